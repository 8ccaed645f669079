// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers, on the main thread,
// with the fields named in its "fields" parameter, taken from the profile its token was granted for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken m_Token;
    private final GraphJSONObjectCallback m_Callback;
    private Bundle m_Parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        m_Token = token;
        m_Callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        m_Parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            for (String field : m_Parameters.getString("fields", "id").split(",")) {
                if (m_Token.m_Profile.has(field.trim())) {
                    me.put(field.trim(), m_Token.m_Profile.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                m_Callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
