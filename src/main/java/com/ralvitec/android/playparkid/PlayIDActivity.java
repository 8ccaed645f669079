/*
 * Passes a finished Facebook sign-in on to FacebookActivity. It copies the extras that opened the
 * login window, adds the profile held in FacebookSigninActivity's static fd_* fields under f_*
 * keys, starts the next screen and closes itself without showing anything. It reads
 * RalvitecLoginActivity.playpasssdk, so that window must already have been created in this
 * process.
 */
package com.ralvitec.android.playparkid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PlayIDActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, FacebookActivity.class);
        Bundle settings = RalvitecLoginActivity.playpasssdk.getIntent().getExtras();
        if (settings != null) {
            // The host's md_* settings are copied first, so each f_* value put afterwards replaces
            // any extra of the same name.
            intent.putExtras(settings);
        }
        intent.putExtra("f_FBID", FacebookSigninActivity.fd_FBID);
        intent.putExtra("f_FBToken", FacebookSigninActivity.fd_FBToken);
        intent.putExtra("f_name", FacebookSigninActivity.fd_name);
        intent.putExtra("f_firstName", FacebookSigninActivity.fd_firstName);
        intent.putExtra("f_lastName", FacebookSigninActivity.fd_lastName);
        intent.putExtra("f_link", FacebookSigninActivity.fd_link);
        intent.putExtra("f_birthday", FacebookSigninActivity.fd_birthday);
        intent.putExtra("f_gender", FacebookSigninActivity.fd_gender);
        intent.putExtra("f_email", FacebookSigninActivity.fd_email);
        intent.putExtra("f_timezone", FacebookSigninActivity.fd_timezone);
        intent.putExtra("f_locale", FacebookSigninActivity.fd_locale);
        intent.putExtra("f_verify", FacebookSigninActivity.fd_verify);
        intent.putExtra("f_ipAddress", FacebookSigninActivity.fd_ipAddress);
        startActivity(intent);
        // Finishing right after the start keeps this screen, which has no content view, out of the
        // back stack.
        finish();
    }
}
