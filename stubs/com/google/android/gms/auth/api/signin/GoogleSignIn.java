// Stand-in for Google Sign-In's GoogleSignIn: reads the account that the chooser's result intent carries.
// The result holds AccountManager.KEY_ACCOUNT_NAME and KEY_ACCOUNT_TYPE, and the extras
// "id" (the account name where it is missing), "displayName", "givenName", "familyName" and "photoUrl";
// the account name is the e-mail address.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException("12501: sign-in cancelled, no account chosen"));
        }
        String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String type = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        String photo = data.getStringExtra("photoUrl");
        String id = data.getStringExtra("id") == null ? name : data.getStringExtra("id");
        GoogleSignInAccount account = new GoogleSignInAccount(id, name,
                data.getStringExtra("displayName"), data.getStringExtra("givenName"), data.getStringExtra("familyName"),
                photo == null ? null : Uri.parse(photo), new Account(name, type == null ? GoogleSignInClient.ACCOUNT_TYPE : type));
        return new Task<GoogleSignInAccount>(account, null);
    }
}
