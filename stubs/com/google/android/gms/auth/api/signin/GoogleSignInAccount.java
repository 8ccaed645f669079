// Stand-in for Google Sign-In's GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

public class GoogleSignInAccount {
    private final String m_Id, m_Email, m_DisplayName, m_GivenName, m_FamilyName;
    private final Uri m_PhotoUrl;
    private final Account m_Account;

    public GoogleSignInAccount(String id, String email, String displayName, String givenName, String familyName, Uri photoUrl, Account account) {
        m_Id = id;
        m_Email = email;
        m_DisplayName = displayName;
        m_GivenName = givenName;
        m_FamilyName = familyName;
        m_PhotoUrl = photoUrl;
        m_Account = account;
    }

    public String getId() { return m_Id; }
    public String getEmail() { return m_Email; }
    public String getDisplayName() { return m_DisplayName; }
    public String getGivenName() { return m_GivenName; }
    public String getFamilyName() { return m_FamilyName; }
    public Uri getPhotoUrl() { return m_PhotoUrl; }
    public Account getAccount() { return m_Account; }
}
