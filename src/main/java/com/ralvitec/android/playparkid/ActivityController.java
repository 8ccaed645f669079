package com.ralvitec.android.playparkid;

import android.app.Activity;

public class ActivityController {
    public static Activity root;                 //Host activity that gets the answer
    public static boolean unitySDK = false;      //Is call from UnitySDK?
    public static ThemeData themeData = new ThemeData();
    public static String textVersion = "Version 1.0.0";

    public static String toUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            if (text.startsWith("\\u", i) && i + 6 <= text.length() && text.substring(i + 2, i + 6).matches("[0-9A-Fa-f]{4}")) {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(text.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }
}
