// Stand-in for the Facebook SDK's AccessToken: the token text and the profile of the user it was granted for.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final String m_Token;
    final JSONObject m_Profile;

    public AccessToken(String token, JSONObject profile) {
        m_Token = token;
        m_Profile = profile;
    }

    public String getToken() {
        return m_Token;
    }
}
