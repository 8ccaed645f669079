/*
 * Runs a sign-in handshake with a login server, using identity fields passed in as intent extras,
 * and for success or failure reports back to Unity and finishes. onCreate copies the extras into
 * static fields, picks a themed layout and a server base URL, then calls f_GoogleSignin.
 * f_GoogleSignin builds a hashed request key and a form map and posts them through f_SendLogin and
 * requestData_Post. The post runs in an AsyncTask whose onPostExecute passes the server text to
 * f_LoginResult. That method either forwards the augmented JSON to Unity, records a login state,
 * or falls into callbackFailed, which sends an error JSON. The static fields keep their values
 * across activity instances.
 */
package com.ralvitec.android.playparkid;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class GoogleActivity extends Activity {

    /**
     * Session settings copied from the launching intent in onCreate; m_ThemeColor is never read
     * from the bundle and keeps its value from earlier instances.
     */
    public static String m_partnerCode,
            m_serviceID,
            m_action,
            m_ThemePrefix,
            m_OrientationPrefix,
        	m_ThemeColor,
            m_secretKey,
            m_theme,
            m_sceneName,
            m_serverType,
            m_GetExecuteText;

    /**
     * Identity fields taken from the extras; each feeds both the request-key string and the posted
     * form in f_GoogleSignin, so a missing extra appears as the text "null" in the key.
     */
    public static String g_ipAddress;
    public static String g_GGID;
    public static String g_email;
    public static String g_verified_email;
    public static String g_name;
    public static String g_given_name;
    public static String g_family_name;
    public static String g_link;
    public static String g_Picture;
    public static String g_gender;
    public static String g_locale;
    public static String g_mobile;
    public static String g_mobile_country;
    public static String g_mobile_status;
    public static String g_access_token;

    /**
     * Base URL chosen in onCreate; f_SendLogin prefixes every request path with it.
     */
    public String URLPath;
    /**
     * onPostExecute of each task removes the task from this list and only forwards its result once
     * the list is empty.
     */
    public List<f_TaskInstantiate_Post> tasks;

    /**
     * Static handle to the latest created instance, set in onCreate after the layout is inflated.
     */
    public static GoogleActivity googleActivity;
    public RelativeLayout activity_autologin;
    public ImageView mainBackground;
    public RelativeLayout frame_loading;
    /**
     * App key from the last f_GoogleSignin call, echoed back to Unity inside the success JSON as
     * appKey.
     */
    public String ms_appKey;
    /**
     * Set by f_LoginResult for response codes 100, 200 and 201 instead of finishing the activity.
     */
    public boolean isRalviTecLoggedIn;
    public boolean isGuestLoggedIn;
    public static boolean isStart;
    public boolean isIsStart;


    /**
     * Reads the signing certificates of a fixed package and feeds each into a fresh SHA
     * MessageDigest; a missing package or algorithm is silently ignored.
     */
    private  void debugHashKey(){

        try {

            String packageName = "com.ralvitec.tsm";
            PackageInfo info = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are copied only when present; m_theme and m_serverType are dereferenced below
        // whether or not this block ran.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            m_partnerCode = bundle.getString("md_partnerCode");
            m_serviceID = bundle.getString("md_serviceID");
            m_secretKey = bundle.getString("md_secretKey");
            m_theme = bundle.getString("md_theme");
            m_sceneName = bundle.getString("md_scenename");
            m_serverType = bundle.getString("md_serverType");
            m_action = bundle.getString("md_action");

            g_GGID = bundle.getString("g_GGID");
            g_email = bundle.getString("g_email");
            g_verified_email = bundle.getString("g_verified_email");
            g_name = bundle.getString("g_name");
            g_given_name = bundle.getString("g_given_name");
            g_family_name = bundle.getString("g_family_name");
            g_link = bundle.getString("g_link");
            g_Picture = bundle.getString("g_Picture");
            g_gender = bundle.getString("g_gender");
            g_locale = bundle.getString("g_locale");
            g_mobile = bundle.getString("g_mobile");
            g_mobile_country = bundle.getString("g_mobile_country");
            g_mobile_status = bundle.getString("g_mobile_status");
            g_access_token = bundle.getString("g_access_token");
            g_ipAddress = bundle.getString("g_ipAddress");
        }

        // Any theme other than exactly "Light" selects the dark prefix "d".
        if (m_theme.equals("Light")) {
            m_ThemePrefix = "l";
        } else {
            m_ThemePrefix = "d";
        }


        // The layout is looked up by name, so a theme prefix of "l" resolves to
        // activity_autologin_l; setContentView must run before the findViewById calls below.
        setContentView(getResources().getIdentifier("layout/activity_autologin_" + m_ThemePrefix, "layout", getPackageName()));

        googleActivity = this;

        activity_autologin = findViewById(getResources().getIdentifier("layout/activity_autologin_" + m_ThemePrefix, "layout", getPackageName()));

        Tools.loadLocale(this);
        mainBackground = findViewById(R.id.mainBackground);
        frame_loading = findViewById(R.id.frame_loading);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);


        // Only the exact value "Live" selects the fixed production URL; any other value uses the
        // md_serverURL extra, falling back to a default address.
        if (m_serverType.equals("Live")) {
            URLPath = "https://api.sdk-service.example:50500/";
        } else {
            URLPath = bundle.getString("md_serverURL", "http://203.0.113.10:50500/");

        }

        tasks = new ArrayList<>();
        m_GetExecuteText = "App Start";
        // Initial orientation prefix, "p" for portrait and "l" for anything else;
        // onConfigurationChanged keeps it current.
        m_OrientationPrefix = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "p" : "l";

        if (m_ThemeColor == null) {
        	m_ThemeColor = "Light";
        }

        Toast.makeText(this, "Action is : " + m_action, Toast.LENGTH_LONG).show();
        // The text colour follows m_ThemeColor, which defaults to "Light" only when no earlier
        // value exists.
        ActivityController.themeData.f_SetTextColor(m_ThemeColor);
        // Sign-in starts last, because it needs the static fields, URLPath and frame_loading that
        // the lines above set.
        f_GoogleSignin();

    }

    /**
     * Only landscape and portrait update the prefix; any other orientation value leaves the
     * previous one in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                m_OrientationPrefix = "l";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                m_OrientationPrefix = "p";
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Starts an f_CheckLoginStatus task; its result still goes through f_LoginResult.
     */
    public void f_AT_CheckLogin(String partnerCode) {
        new f_CheckLoginStatus().execute(partnerCode);

    }

    /**
     * Builds and sends the login request on the UI thread; the network work itself runs in the
     * AsyncTask started by requestData_Post.
     */
    public void f_GoogleSignin() {

        //> Get Current Date
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        String t_Current_Date = simpleDateFormat.format(calendar.getTime());

        //> Values for the request key hash
        String t_requestKey, t_MasterID, t_appKey;
        // The same device ID appears in three places: in the master ID, in the app key, and inside
        // the hashed key string.
        String t_unique_ID = UniqueID.getDeviceId(this);
        String m_ip_address = getLocalIpAddress();

        t_MasterID = "INGG." + t_unique_ID;
        // The app key is the device ID followed directly by the formatted timestamp, with no
        // separator.
        t_appKey = t_unique_ID + t_Current_Date;

        // Fields are joined with ":" in a fixed order that must match what the server hashes; the
        // secret key is appended directly to the app key with no separator and is never sent as
        // its own field.
        t_requestKey  = g_GGID + ":"
                        + g_email +":"
                        + g_verified_email +":"
                        + g_name + ":"
                        + g_given_name+":"
                        + g_family_name+":"
                        + g_link+":"
                        + g_Picture+":"
                        + g_gender+":"
                        + g_locale+":"
                        + g_mobile+":"
                        + g_mobile_country+":"
                        + g_mobile_status+":"
                        + g_access_token+":"
                        + m_ip_address + ":"
                        + t_Current_Date+":"
                        + m_serviceID+":"
                        + t_MasterID + ":"
                        + t_appKey+ m_secretKey;


        // Only the hashed form of the key string is posted, under the name "key".
        t_requestKey = Tools.f_MD5Hash(t_requestKey);
        HashMap<String, String> t_Hashmap = new HashMap<>();
        t_Hashmap.put("action", "GGLOGIN");
        t_Hashmap.put("ggID", g_GGID);
        t_Hashmap.put("email", g_email);
        t_Hashmap.put("verified_email", g_verified_email);
        t_Hashmap.put("name", g_name);
        t_Hashmap.put("given_name", g_given_name);
        t_Hashmap.put("family_name", g_family_name);
        t_Hashmap.put("link", g_link);
        t_Hashmap.put("picture", g_Picture);
        t_Hashmap.put("gender", g_gender);
        t_Hashmap.put("locale", g_locale);
        t_Hashmap.put("mobile", g_mobile);
        t_Hashmap.put("mobile_country", g_mobile_country);
        t_Hashmap.put("mobile_status", g_mobile_status);
        t_Hashmap.put("access_token", g_access_token);
        t_Hashmap.put("ip_address", m_ip_address);
        t_Hashmap.put("login_date", t_Current_Date);
        t_Hashmap.put("gameid", m_serviceID);
        t_Hashmap.put("masterid", t_MasterID);
        t_Hashmap.put("appkey", t_appKey);
        t_Hashmap.put("key", t_requestKey);
        // Kept so that f_LoginResult can add it to the success JSON.
        ms_appKey = t_appKey;
        f_SendLogin("", t_Hashmap);

    }

    /**
     * Parses the server reply, adds appKey, isGuest and isLogin, and branches on error_code. A
     * parse failure or a missing error_code calls callbackFailed and returns at once. Every other
     * path ends with the toast and log below.
     */
    public void f_LoginResult(String param) {

        String error_code = "";
        String t_StringValue = param;

        try {
            JSONObject json = new JSONObject(param);
            error_code = json.getString("error_code");

            // Added after error_code is read, so the server's own fields stay untouched and the
            // Unity callback receives the augmented string.
            json.put("appKey", ms_appKey);
            json.put("isGuest", "false");
            json.put("isLogin", "true");
            t_StringValue = json.toString();
        } catch (Exception exception) {
            Log.d("PlaypassSDK", "Exception with : " + exception);
            callbackFailed(exception.getMessage());
            return;
        }

        String t_DebugText = "";
        switch (error_code) {
            case "0":

                t_DebugText = "Google Login Success";
                try {
                    // Unity is notified only when ActivityController.unitySDK is set, but the
                    // activity finishes in either case.
                    if (ActivityController.unitySDK){
                        UnityPlayer.UnitySendMessage("PlaypassSDK", "loginCallBack", t_StringValue);
                    }
                    Log.d("PlaypassSDK", "Google Login Success");
                    finish();
                } catch (Error e) {
                    t_DebugText = "Missing or Null Pointer Function On Unity3d";
                    Log.d("PlaypassSDK","Missing or Null Pointer Function On Unity3d");
                    finish();
                }

                break;

            case "20003":

                t_DebugText = "Authentication failed with unexpected result.(20003)";
                Toast.makeText(this, t_DebugText, Toast.LENGTH_LONG).show();
                callbackFailed(t_DebugText);
                break;

            // Codes 100, 200 and 201 write the augmented JSON through Tools.writeToFile and leave
            // the activity open.
            case "100":

                Tools.writeToFile(t_StringValue,this);
                isRalviTecLoggedIn = true;
                t_DebugText = "Guest Login";

                break;

            case "200":

                Tools.writeToFile(t_StringValue,this);
                isGuestLoggedIn = true;
                t_DebugText = "Guest Login";

                break;

            case "201":

                Tools.writeToFile(t_StringValue,this);
                isGuestLoggedIn = false;

                t_DebugText = "Guest Delete Data";

                break;

            // Reached only when the reply holds error_code as an empty string, because an absent
            // code already returned through the catch.
            case "":

                t_DebugText = "Authentication failed with unexpected result.";
                callbackFailed(t_DebugText);
                break;

            // Any unlisted code is reported as a failure, which finishes the activity before the
            // toast below is shown.
            default:
            	t_DebugText = "Unexpected data.";
                callbackFailed(t_DebugText);
                break;
        }

        // Runs after every branch, including those that already called finish.
        Toast.makeText(this, "Google : " + t_DebugText, Toast.LENGTH_LONG).show();
        Log.d("PlaypassSDK", t_DebugText);

    }

    /**
     * The path is appended to URLPath; f_GoogleSignin passes "" and so posts to the base URL
     * itself.
     */
    public void f_SendLogin(String param, HashMap<String, String> hashMap) {
        param = URLPath + param;
        requestData_Post(param, hashMap);

    }


    /**
     * Its doInBackground does no network work and always returns "", which then fails JSON parsing
     * in f_LoginResult and goes to callbackFailed.
     */
    public class f_CheckLoginStatus extends AsyncTask<String, Integer, String> {

        // Gets called just before thread begins
        @Override
        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
            Toast.makeText(GoogleActivity.this, "Start Task onPreExecute", Toast.LENGTH_SHORT).show();
        }

        // Called once the thread is complete
        @Override
        public void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so touching tasks and the views here needs no
            // extra locking.
            tasks.remove(this);

            if (tasks.size() == 0) {
                frame_loading.setVisibility(View.GONE);
                f_LoginResult(result);

            }
        }

        @Override
        public String doInBackground(String... partCode) {


            return "";

        }
    }

    /**
     * Starts a GET request whose response body goes to f_LoginResult.
     */
    public void requestData(String uri) {
        new f_TaskInstantiate().execute(uri);

    }

    public class f_TaskInstantiate extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on a worker thread and also writes the shared static m_GetExecuteText; a null
         * result means HttpManager caught an exception.
         */
        @Override
        public String doInBackground(String... params) {
            m_GetExecuteText = HttpManager.getData(params[0]);
            return m_GetExecuteText;
        }

        @Override
        public void onPostExecute(String result) {
            tasks.remove(this);

            if (tasks.size() == 0) {
                frame_loading.setVisibility(View.GONE);
                f_LoginResult(result);

            }
        }
    }

    /**
     * Each call creates a new task, because an AsyncTask instance can be executed only once.
     */
    public void requestData_Post(String uri, HashMap<String, String> hashMap) {
        new f_TaskInstantiate_Post(uri, hashMap).execute();

    }

    /**
     * Carries the URL and form map in its fields, so execute() is called with no arguments.
     */
    public class f_TaskInstantiate_Post extends AsyncTask<String, Integer, String> {
        public String m_Url;
        public HashMap m_HashMap;

        public f_TaskInstantiate_Post(String p_Url, HashMap<String, String> p_HashMap) {
            m_Url = p_Url;
            m_HashMap = p_HashMap;
        }

        @Override
        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            // A null return, meaning any network or HTTP failure inside getDataPost, is passed on
            // to f_LoginResult, whose parse step sends it to callbackFailed.
            m_GetExecuteText = HttpManager.getDataPost(m_Url, m_HashMap);
            return m_GetExecuteText;
        }

        @Override
        public void onPostExecute(String result) {
            tasks.remove(this);

            if (tasks.size() == 0) {
                frame_loading.setVisibility(View.GONE);
                f_LoginResult(result);
            }
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null if none
     * is found or listing the interfaces fails.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String ip = inetAddress.getHostAddress();
                        Log.i(TAG, "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }

    /**
     * Builds an error JSON with error_code "ext", blank identifiers, the device ID and the current
     * timestamp, sends it to Unity's loginCallBackFailure and finishes. Unlike the success path,
     * it does not check ActivityController.unitySDK.
     */
    public void callbackFailed(String errorMessage) {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        String t_Current_Date = simpleDateFormat.format(calendar.getTime());

        JSONObject jsonObject = new JSONObject();
        try {
            /** Defining the Json object to pass the parameters **/
            jsonObject.put("error_code", "ext");
            jsonObject.put("inmd", "");
            jsonObject.put("master_id", "");
            jsonObject.put("user_id", "");
            jsonObject.put("uuid", UniqueID.getDeviceId(this));
            jsonObject.put("date", t_Current_Date);
            jsonObject.put("key", "");
            jsonObject.put("isGuest", "false");
            jsonObject.put("errorMessage", "Google Signin  : " + errorMessage);

        } catch (JSONException e) {
            Log.d("PlaypassSDK", "Ralvitec ID JSON Exception" + e.getMessage());
            e.printStackTrace();
            finish();
        }

        try {
            // finish is called in both the normal path and the catch, so the activity closes even
            // when the Unity call throws an Error.
            UnityPlayer.UnitySendMessage("PlaypassSDK", "loginCallBackFailure", String.valueOf(jsonObject));
            Log.d("PlaypassSDK", "Google Signin  : " + errorMessage);
            finish();
        } catch (Error e) {
            Log.d("PlaypassSDK", "Google Signin  Missing or Null Pointer Function On Unity3d");
            finish();
        }

    }


}
