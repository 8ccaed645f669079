/*
 * Holds four text color strings for the screens; f_SetTextColor picks one set for "Dark" and the
 * other set for any other value, including "Light" or an unknown name.
 */
package com.ralvitec.android.playparkid;

public class ThemeData {
    public String m_ColorTextHighlight, m_ColorTextBacklight, m_ColorTextNormal, m_ColorTextAlert;

    /**
     * _theme must not be null, because equals is called on it.
     */
    public void f_SetTextColor(String _theme) {
        if (_theme.equals("Dark")) {
            m_ColorTextHighlight = "#64B5F6";
            m_ColorTextBacklight = "#9E9E9E";
            m_ColorTextNormal = "#EEEEEE";
            m_ColorTextAlert = "#FF8A80";
        } else {
            m_ColorTextHighlight = "#1565C0";
            m_ColorTextBacklight = "#757575";
            m_ColorTextNormal = "#212121";
            m_ColorTextAlert = "#B71C1C";
        }
    }
}
