/*
 * Blocking HTTP helpers that return a whole response body as text, or null on any exception:
 * getData issues a plain GET and getDataPost sends a form-encoded POST. Both read the body line by
 * line and close the reader in finally. The shown callers invoke them from
 * AsyncTask.doInBackground, because they block on the network.
 */
package com.ralvitec.android.playparkid;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpManager {
    public static String getData(String uri) {
        BufferedReader reader = null;
        try {
            URL url = new URL(uri);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line;

            // readLine strips line endings and each line gets "\n" appended, so a non-empty body
            // always ends with a newline.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            return sb.toString();

        } catch (Exception e) {
            // Any failure, including a malformed URI or an HTTP error status that makes
            // getInputStream throw, is turned into null.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getDataPost(String uri, HashMap<String, String> hashMap) {
        Log.d("PlaypassSDK", "getDataPost Start");
        BufferedReader reader = null;
        try {
            URL url = new URL(uri);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            Log.d("PlaypassSDK", "Setting Post Start");
            StringBuilder postData = new StringBuilder();
            // Pairs are joined as key=value with "&" in HashMap iteration order, which is
            // unspecified, so the server must not rely on parameter order.
            for (Map.Entry<String, String> param : hashMap.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                // Only the parameter name is logged; values include tokens and keys
                Log.d("POST_SEND_PACK", param.getKey());
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                // String.valueOf turns a null value into the literal text "null" before it is
                // encoded.
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            con.setUseCaches(false);
            con.setDoOutput(true);
            Log.d("PlaypassSDK", "Send Post");
            // The body must be written and the stream closed before getInputStream is called,
            // because reading the response completes the request.
            try (OutputStream out = con.getOutputStream()) {
                out.write(postDataBytes);
            }
            Log.d("PlaypassSDK", "Setting Post End");
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            // The whole response body is logged at debug level.
            Log.d("POST_SEND_END",sb.toString());
            return sb.toString();

        } catch (Exception e) {
            Log.d("PlaypassSDK", e.toString());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
