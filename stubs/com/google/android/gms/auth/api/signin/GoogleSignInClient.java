// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in intent is Android's own account chooser.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACCOUNT_TYPE = "com.google";

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE}, null, null, null, null);
    }

    public Task<Void> signOut() {
        return new Task<Void>(null, null);
    }
}
