/*
 * Drives the Facebook SDK login and collects the user's profile. Tapping btnLogin shows a progress
 * dialog and triggers the SDK login button. onActivityResult forwards the SDK's result to
 * callbackManager, which calls mCallBack. On success, a Graph "me" request fills the static fd_
 * fields, then PlayIDActivity is started and this activity finishes.
 */
package com.ralvitec.android.playparkid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookSigninActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;
    public TextView btnLogin;
    public LoginButton loginButton;
    public CallbackManager callbackManager;

    public static String fd_FBID, fd_FBToken, fd_name, fd_firstName, fd_lastName, fd_link, fd_birthday, fd_gender, fd_email, fd_timezone, fd_locale, fd_verify, fd_ipAddress;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the SDK never delivers the login outcome to mCallBack.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_signin);

        callbackManager = CallbackManager.Factory.create();

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new manager is made on each resume, replacing the one from onCreate. The click
        // registers mCallBack with whichever manager is current, and onActivityResult forwards to
        // that same field.
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);
        // Requested permissions; birthday, gender and email are read later only when granted.
        loginButton.setPermissions(Arrays.asList("email", "public_profile", "user_birthday", "gender"));

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog = new ProgressDialog(FacebookSigninActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();

                // performClick starts the SDK login flow. The callback registered just after is in
                // place before the result comes back through onActivityResult.
                loginButton.performClick();
                loginButton.setPressed(true);
                loginButton.invalidate();
                loginButton.registerCallback(callbackManager, mCallBack);
                loginButton.setPressed(false);
                loginButton.invalidate();
            }
        });
    }

    public FacebookCallback<LoginResult> mCallBack = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            // progressDialog is created only in the click handler, so this callback relies on
            // login having started from btnLogin.
            progressDialog.dismiss();

            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject, GraphResponse response) {

                            Log.e("response: ", response + "");

                            try {
                                // A missing id, name, first_name or last_name makes getString
                                // throw, and the catch returns without navigating. optString
                                // yields "" for an absent birthday, gender or email. Link is left
                                // empty, and timezone, locale, verify and IP are set to "0".
                                fd_FBID = jsonObject.getString("id");
                                // the Graph response carries no token; it comes from the login result
                                fd_FBToken = loginResult.getAccessToken().getToken();
                                fd_name = jsonObject.getString("name");
                                fd_firstName = jsonObject.getString("first_name");
                                fd_lastName = jsonObject.getString("last_name");
                                fd_link = "";
                                fd_birthday = jsonObject.optString("birthday");
                                fd_gender = jsonObject.optString("gender");
                                fd_email = jsonObject.optString("email");
                                fd_timezone = "0";
                                fd_locale = "0";
                                fd_verify = "0";
                                fd_ipAddress = "0";

                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            Toast.makeText(FacebookSigninActivity.this, "welcome " + fd_name, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(FacebookSigninActivity.this, PlayIDActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
            Bundle parameters = new Bundle();
            // The field list has to include every key read in onCompleted, or the getString calls
            // above throw.
            parameters.putString("fields", "id,name,first_name,last_name,email,gender,birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            // Cancel and error only close the dialog, leaving the activity open so the user can
            // tap again.
            progressDialog.dismiss();
        }

        @Override
        public void onError(FacebookException e) {
            progressDialog.dismiss();
        }
    };

}
