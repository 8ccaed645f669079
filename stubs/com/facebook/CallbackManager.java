// Stand-in for the Facebook SDK's CallbackManager: hands the login activity's result to the callback
// that a LoginButton registered. A result intent carries "token" and "profile" (a JSON object) on
// success, or "error" (a message) on failure; one with neither is a cancel.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<Integer, FacebookCallback<LoginResult>> m_Callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        m_Callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = m_Callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (data != null && data.getStringExtra("error") != null) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else if (data == null || data.getStringExtra("token") == null) {
            callback.onCancel();
        } else {
            try {
                JSONObject profile = new JSONObject(data.getStringExtra("profile"));
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), profile)));
            } catch (JSONException | NullPointerException e) {
                callback.onError(new FacebookException("Bad profile: " + e.getMessage()));
            }
        }
        return true;
    }
}
