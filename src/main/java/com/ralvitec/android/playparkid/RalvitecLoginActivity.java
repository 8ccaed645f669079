/*
 * Login window that the host opens with its md_* settings. It publishes itself in the static
 * playpasssdk, applies the saved language and wires four buttons that open the guest, Google,
 * Facebook and bind screens. Every button goes through f_StartScreen, which forwards the window's
 * own extras, so each screen sees the same host settings.
 */
package com.ralvitec.android.playparkid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RalvitecLoginActivity extends Activity {
    /**
     * Holds the most recently created window; PlayIDActivity reads it to reach the host's extras.
     */
    public static RalvitecLoginActivity playpasssdk;

    public Button btn_Guest, btn_Google, btn_Facebook, btn_BindID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before anything else, so screens started from here can find this instance.
        playpasssdk = this;
        setContentView(R.layout.activity_ralvitec_login);
        Tools.loadLocale(this);

        btn_Guest = findViewById(R.id.btn_Guest);
        btn_Google = findViewById(R.id.btn_Google);
        btn_Facebook = findViewById(R.id.btn_Facebook);
        btn_BindID = findViewById(R.id.btn_BindID);

        btn_Guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f_StartScreen(AutoLoginActivity.class);
            }
        });
        btn_Google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f_StartScreen(SignInActivity.class);
            }
        });
        btn_Facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f_StartScreen(FacebookSigninActivity.class);
            }
        });
        btn_BindID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f_StartScreen(BindIDActivity.class);
            }
        });
    }

    /**
     * Copies the extras only when there are some; the window does not finish, so it stays under
     * the screen it started.
     */
    public void f_StartScreen(Class<? extends Activity> screen) {
        Intent intent = new Intent(this, screen);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
    }
}
