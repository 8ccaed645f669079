/*
 * Static helpers shared by the screens: the preferences and login-file names, a lowercase hex MD5
 * of UTF-8 text, writing text to an app-private file, and applying a language saved in preferences
 * to a context's resources.
 */
package com.ralvitec.android.playparkid;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Tools {
    public static final String m_PrefsName = "PlaypassSDK";
    public static final String m_LoginFile = "login_result.txt";

    public static String f_MD5Hash(String text) {
        try {
            // The text is hashed as UTF-8 bytes, so non-ASCII input gives the same digest on every
            // device.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to 0..255 and printed as two hex digits, so byte -1 becomes
                // "ff" and the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Every Java platform must support MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked and callers need no handler.
            throw new IllegalStateException(e);
        }
    }

    public static void writeToFile(String data, Context context) {
        // MODE_PRIVATE replaces the file on each call, so it holds only the last data written;
        // try-with-resources closes the stream.
        try (FileOutputStream out = context.openFileOutput(m_LoginFile, Context.MODE_PRIVATE)) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            // A failed write is only logged, and the caller gets no sign of it.
            Log.d("PlaypassSDK", "File write failed: " + e);
        }
    }

    public static void loadLocale(Context context) {
        String language = context.getSharedPreferences(m_PrefsName, Context.MODE_PRIVATE).getString("language", "");
        // With no saved language the current locale is left as it is.
        if (language.equals("")) {
            return;
        }
        Resources resources = context.getResources();
        // The current configuration is copied, so only the locale changes and every other setting
        // is kept.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(new Locale(language));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
