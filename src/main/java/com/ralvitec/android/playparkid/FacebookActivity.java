/*
 * Runs a Facebook-based sign-in against the game's login server and reports the outcome either to
 * Unity or to the launching activity. onCreate copies partner settings and Facebook profile fields
 * from the intent extras into static fields, then picks a themed layout and a server base URL, and
 * calls f_facebookLogin. That method builds a keyed form map and posts it through f_SendLogin and
 * an AsyncTask. The task's onPostExecute hands the response to f_LoginResult, which branches on
 * the server's error_code. Failures go through callbackFail, which packages a JSON error for Unity
 * and closes the activity.
 */
package com.ralvitec.android.playparkid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class FacebookActivity extends Activity
{
    public static FacebookActivity facebookActivity;
    public RelativeLayout activity_facebook;

    //database server variable
    public static String m_partnerCode, m_serviceID, m_secretKey, m_theme, m_sceneName, m_serverType, m_action;
    /**
     * Holds the last raw server response written by either task's doInBackground, and "App Start"
     * once onCreate has run.
     */
    public static String m_GetExecuteText;
    public static String m_ThemePrefix, m_ThemeColor;
    public static String m_OrientationPrefix;
    public static boolean isStart;

    //Background and Loading Process Frame
    public ImageView mainBackground;
    public RelativeLayout frame_loading;

    public RelativeLayout process_done;
    public RelativeLayout process_fail;
    public Button btn_Back;
    public Button btn_Close;

    public String URLPath;
    public boolean isGGLoggedIn = true;
    public boolean isRalviTecLoggedIn;
    public boolean isGuestLoggedIn;

    public String ms_appKey;
    /**
     * Request tasks in flight; a task hands its result to f_LoginResult only when removing itself
     * leaves this list empty. onCreate replaces it with a new empty list.
     */
    public List<f_TaskInstantiate_Post> tasks;
    public boolean isIsStart;

    //facebook data
    public static String fd_FBID, fd_FBToken, fd_name, fd_firstName, fd_lastName, fd_link, fd_birthday, fd_gender, fd_email, fd_timezone, fd_locale, fd_verify, fd_ipAddress;

    public static String g_ipAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

            // Extras carry partner settings (md_ keys) and the Facebook profile (f_ keys). Only
            // the three name fields pass through ActivityController.toUnicode; the rest are stored
            // as given.
            Bundle bundle = getIntent().getExtras();

                if (bundle != null) {
                    m_partnerCode = bundle.getString("md_partnerCode");
                    m_serviceID = bundle.getString("md_serviceID");
                    m_secretKey = bundle.getString("md_secretKey");
                    m_theme = bundle.getString("md_theme");
                    m_sceneName = bundle.getString("md_scenename");
                    m_serverType = bundle.getString("md_serverType");
                    m_action = bundle.getString("md_action");

                    //Facebook data initialize
                    fd_FBID = bundle.getString("f_FBID");
                    fd_FBToken = bundle.getString("f_FBToken");
                    fd_name = ActivityController.toUnicode(bundle.getString("f_name"));
                    fd_firstName = ActivityController.toUnicode(bundle.getString("f_firstName"));
                    fd_lastName = ActivityController.toUnicode(bundle.getString("f_lastName"));
                    fd_link = bundle.getString("f_link");
                    fd_birthday = bundle.getString("f_birthday");
                    fd_gender = bundle.getString("f_gender");
                    fd_email = bundle.getString("f_email");
                    fd_timezone = bundle.getString("f_timezone");
                    fd_locale = bundle.getString("f_locale");
                    fd_verify = bundle.getString("f_verify");
                    fd_ipAddress = bundle.getString("f_ipAddress");

                }
                isGGLoggedIn = false;
                // md_theme must be present because equals is called on it. "Light" gives prefix l
                // and any other value gives d, so the layout is looked up by name as
                // activity_face_l or activity_face_d.
                if(m_theme.equals("Light")){
                    m_ThemePrefix = "l"; //-- theme : light
                }
                else{
                    m_ThemePrefix = "d"; //-- theme : dark
                }
                setContentView(getResources().getIdentifier("layout/activity_face_" + m_ThemePrefix, "layout", getPackageName()));
                FacebookActivity.facebookActivity = this;
                activity_facebook = findViewById(getResources().getIdentifier("layout/activity_face_" + m_ThemePrefix, "layout", getPackageName()));
                Tools.loadLocale(this);


        //UI Settings
        mainBackground = findViewById(R.id.mainBackground);
        frame_loading = findViewById(R.id.frame_loading);
        process_done = findViewById(R.id.process_done);
        process_fail = findViewById(R.id.process_fail);
        btn_Back = findViewById(R.id.btn_Back);

        // The on-screen back button reports "Cancel by user" through callbackFail, so Unity is
        // told; the system back key in onBackPressed only finishes.
        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackFail("Cancel by user");
            }
        });

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // md_serverType must be present. "Live" selects the fixed production URL; any other value
        // reads md_serverURL from the extras and falls back to a built-in test address, which
        // requires a non-null bundle.
        if (m_serverType.equals("Live")) {
            this.URLPath = "https://api.example:50500/";
        } else {
            this.URLPath = bundle.getString("md_serverURL", "http://203.0.113.10:50500/");
        }

        this.tasks = new ArrayList<f_TaskInstantiate_Post>();

        m_GetExecuteText = "App Start";

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            m_OrientationPrefix = "p"; //-- layoutrait : portrait
        }
        else
        {
            m_OrientationPrefix = "l"; //-- layoutrait : landscape
        }

        // m_ThemeColor is static and not read from the extras, so it is "Light" unless a value was
        // stored earlier in the process.
        if(this.m_ThemeColor == null){
            this.m_ThemeColor = "Light";
        }

        ActivityController.themeData.f_SetTextColor(this.m_ThemeColor);

        // The login request is sent straight from onCreate, with no user action needed.
        this.f_facebookLogin();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Only the orientation prefix is updated; the layout is not reloaded, and orientations other
     * than the two handled leave the prefix unchanged.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.m_OrientationPrefix = "l"; //-- layoutrait : landscape
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.m_OrientationPrefix = "p"; //-- layoutrait : portrait
        }
    }

    /**
     * Builds the FBLOGIN form from the static Facebook fields, keys it with the partner secret and
     * posts it to the server root.
     */
    public void f_facebookLogin(){
        frame_loading.setVisibility(View.VISIBLE);
        process_done.setVisibility(View.GONE);

        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        // appKey is the device ID followed directly by the local time in MM-dd-yyyy HH:mm:ss, so
        // it changes every second.
        String appKey = UniqueID.getDeviceId(this) + formatter.format(currentDate.getTime());

        String fb_fbid = FacebookActivity.fd_FBID;
        String fb_FBToken = FacebookActivity.fd_FBToken;
        String fb_name = FacebookActivity.fd_name;
        String fb_firstName = FacebookActivity.fd_firstName;
        String fb_lastName = FacebookActivity.fd_lastName;
        String fb_link = FacebookActivity.fd_link;
        String fb_birthday = FacebookActivity.fd_birthday;
        String fb_gender = FacebookActivity.fd_gender;
        String fb_email = FacebookActivity.fd_email;
        String fb_timezone = FacebookActivity.fd_timezone;
        String fb_locale = FacebookActivity.fd_locale;
        String fb_verify = FacebookActivity.fd_verify;
        // If no non-loopback IPv4 address is found this is null.
        String ipaddress = this.getLocalIpAddress();

        String gameID = m_serviceID;
        // For example, fbid "12345" gives masterID "INFB.12345".
        String masterID = "INFB." + fb_fbid;
        // Fields are joined with ":" in this fixed order, but appKey and m_secretKey are
        // concatenated with no separator between them. A null field enters the string as the text
        // null. The secret key goes only into the hash and is never posted.
        String masterKey = Tools.f_MD5Hash((fb_fbid + ":" + fb_name + ":" + fb_firstName + ":" + fb_lastName + ":" + fb_link + ":" + fb_birthday + ":" + fb_gender
                + ":" + fb_email + ":" + fb_timezone + ":" + fb_locale + ":" + fb_verify + ":" + ipaddress + ":" + gameID + ":" + masterID + ":" + appKey + m_secretKey));

        HashMap<String, String> dataPost = new HashMap<String, String>();
        dataPost.put("action", "FBLOGIN");
        dataPost.put("fbid", fb_fbid);
        dataPost.put("FBToken", fb_FBToken);
        dataPost.put("name", fb_name);
        dataPost.put("firstname", fb_firstName);
        dataPost.put("lastname", fb_lastName);
        dataPost.put("link", fb_link);
        dataPost.put("birthday", fb_birthday);
        dataPost.put("gender", fb_gender);
        dataPost.put("email", fb_email);
        dataPost.put("timezone", fb_timezone);
        dataPost.put("locale", fb_locale);
        dataPost.put("verify", fb_verify);
        dataPost.put("ip", ipaddress);
        dataPost.put("gameid", gameID);
        dataPost.put("masterid", masterID);
        dataPost.put("appkey", appKey);
        dataPost.put("key", masterKey);
        // Kept so f_LoginResult can add it to the server's response.
        this.ms_appKey = appKey;
        // An empty path posts to URLPath itself.
        f_SendLogin("", dataPost);
        // execute runs onPreExecute on this thread before returning, so this hides the loading
        // frame that task just showed, while the request is still pending.
        frame_loading.setVisibility(View.GONE);
    }

    private void debugHashKey() {
        try
        {
            PackageInfo info = getPackageManager().getPackageInfo("com.ralvitec.tsm", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }
        catch (NoSuchAlgorithmException e)
        {

        }
    }

    public void requestData(String uri){
        f_TaskInstantiate task = new f_TaskInstantiate();
        task.execute(uri);
    }

    public void requestData_Post(String url, HashMap data){
        f_TaskInstantiate_Post task = new f_TaskInstantiate_Post(url, data);
        task.execute();
    }


    /**
     * GET counterpart of the POST task; its response also goes to f_LoginResult.
     */
    public class f_TaskInstantiate extends AsyncTask<String, String, String>{

        @Override
        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... uri) {
            String responseString = HttpManager.getData(uri[0]);
            m_GetExecuteText = responseString;
            return responseString;
        }


        @Override
        public void onPostExecute(String result) {


            // The result is delivered only when this was the last pending task.
            tasks.remove(this);
            if(tasks.size() == 0){
                frame_loading.setVisibility(View.GONE);
                f_LoginResult(result);
            }
        }
    }

    /**
     * Stores the URL and form map at construction; doInBackground ignores its varargs and posts
     * the map through HttpManager.getDataPost.
     */
    public class f_TaskInstantiate_Post extends AsyncTask<String, Integer, String> {

        public String m_Url;
        public HashMap m_HashMap;

        public f_TaskInstantiate_Post(String url, HashMap<String, String> hashMap){
            m_Url = url;
            m_HashMap = hashMap;
        }

        @Override
        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            String responseString = HttpManager.getDataPost(m_Url, m_HashMap);
            m_GetExecuteText = responseString;
            return responseString;
        }

        @Override
        public void onPostExecute(String result) {
            tasks.remove(this);
            if(tasks.size() == 0){
                frame_loading.setVisibility(View.GONE);
                f_LoginResult(result);
                }
        }
    }

    public void f_SendLogin(String url, HashMap data){
        requestData_Post(this.URLPath + url, data);
    }

    /**
     * Any exception while parsing, including a null or non-JSON response or a missing error_code,
     * goes to callbackFail and stops here. On success the response gains appKey, isGuest "false"
     * and isLogin "true" as string values before the switch.
     */
    public void f_LoginResult(String result){
        JSONObject reader = null;
        String errorCode = "";
        String resultTxt = result;

        try {
            reader = new JSONObject(resultTxt);
            errorCode = reader.getString("error_code");
            reader.put("appKey", this.ms_appKey);
            reader.put("isGuest", "false");
            reader.put("isLogin", "true");
            resultTxt = reader.toString();
        } catch (Exception e) {
            Log.d("PlaypassSDK", "Exception with : " + e);
            callbackFail("Error Exception JSONObject");
            return;
        }

        // errorCode is non-null at this point, because the exception path has already returned.
        switch (errorCode) {
            case "0":
                isGuestLoggedIn = false;
                //Auto login and authentication be in order
                frame_loading.setVisibility(View.GONE);
                try {
                    // Under Unity the result goes to the PlaypassSDK object's loginCallBack.
                    // Otherwise RalvitecLoginActivity.playpasssdk is finished instead.
                    if(ActivityController.unitySDK){
                        UnityPlayer.UnitySendMessage ("PlaypassSDK", "loginCallBack", resultTxt);
                    }

                    if(!ActivityController.unitySDK){
                        RalvitecLoginActivity.playpasssdk.finish();
                    }
                    // Relaunches a copy of the root activity's intent with action CheckLogin,
                    // carrying the JSON result and LOGIN_INT_KEY 1.
                    Intent i = new Intent(ActivityController.root.getIntent());
                    i.putExtra("loginCallBack",resultTxt);
                    i.putExtra("LOGIN_INT_KEY",1);
                    i.setAction("CheckLogin");
                    startActivity(i);
                    Log.d("PlaypassSDK", "Facebook Login Success.");
                    finish();
                } catch (Error e){
                    Log.d("PlaypassSDK", "Exception with : " + e.getMessage());
                    finish();
                }
                finish();
                break;
            // Codes 100, 200 and 201 store the JSON through Tools.writeToFile and set a flag. They
            // send no callback and leave the activity open.
            case "100":
                Tools.writeToFile(resultTxt,this);
                isRalviTecLoggedIn = true;
                break;
            case "200":
                Tools.writeToFile(resultTxt,this);
                isGuestLoggedIn = true;
                break;
            case "201":
                Tools.writeToFile(resultTxt,this);
                isGuestLoggedIn = false;
                break;
            // An error_code present but empty.
            case "" :
                callbackFail("Authentication failed with (Null) result.");
                break;
            case "20901":
                callbackFail("Authentication failed , please try again later. (" + errorCode + ")");
                break;
            case "40000":
                callbackFail("40000 Authentication failed with unexpected result.");
                break;
            case "20003":
                callbackFail("20003 Authentication failed , please try again later.");
                break;
            default:
                callbackFail("Error : Unexpected data.");
                break;
        }
    }

    /**
     * Sends Unity a failure JSON with error_code "ext", empty IDs and key, the device ID and the
     * current time, with the message prefixed "Facebook ID : ".
     */
    public void callbackFail(String errorMessage) {
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        String nowDate = formatter.format(currentDate.getTime());
        JSONObject job = new JSONObject();
        try {
            job.put("error_code", "ext");
            job.put("inmd", "");
            job.put("master_id", "");
            job.put("user_id", "");
            job.put("uuid", UniqueID.getDeviceId(this));
            job.put("date", nowDate);
            job.put("key", "");
            job.put("isGuest", "false");
            job.put("errorMessage",  "Facebook ID : "+ errorMessage);
        } catch (JSONException e) {
            Log.d("PlaypassSDK", "Ralvitec ID JSON Exception" + e.getMessage());
            e.printStackTrace();
            finish();
        }

        // The activity finishes in every path; Unity receives loginCallBackFailure only when
        // unitySDK is set.
        try {
            if(ActivityController.unitySDK){
                UnityPlayer.UnitySendMessage ("PlaypassSDK", "loginCallBackFailure", String.valueOf(job));
            }
            Log.d("PlaypassSDK",  "Facebook ID : "+ errorMessage);
            finish();
        } catch (Error e){
            Log.d("PlaypassSDK",  "Facebook ID Missing or Null Pointer Function On Unity3d");
            finish();
        }
    }

    /**
     * doInBackground ignores the URL and returns "". f_LoginResult then fails to parse that text
     * as JSON and ends in callbackFail("Error Exception JSONObject").
     */
    public class f_CheckLoginStatus extends AsyncTask<String, Integer, String> {
        @Override
        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            return "";
        }

        @Override
        public void onPostExecute(String result)
        {
            tasks.remove(this);
            if(tasks.size() == 0){
                f_LoginResult(result);
            }
        }
    }

    public void f_AT_CheckLogin(String url){
        f_CheckLoginStatus t = new f_CheckLoginStatus();
        t.execute(url);
    }

    /**
     * Finishes without calling callbackFail, so no failure message reaches Unity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Walks every network interface and returns the first address that is IPv4 and not loopback.
     * It returns null when there is none or when listing interfaces throws SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String ip = inetAddress.getHostAddress();
                        Log.i("ContentValues", "***** IP="+ ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("ContentValues", ex.toString());
        }
        return null;
    }
}
