/*
 * Runs a guest login as soon as the screen is created: onCreate copies the launch extras into
 * static fields, then picks a light or dark layout and the server base URL. f_OnClickGuestLogin
 * then builds a signed parameter map and posts it through f_TaskInstantiate_Post. When the post
 * finishes, f_LoginResult parses the reply, adds appKey, isGuest and isLogin, and branches on
 * error_code. Code 0 saves the reply and goes through SendLoginResult to Unity and the root
 * intent; codes 100, 200 and 201 only save it and set flags; every other code goes through
 * LoginFailed and callbackFail, which report to Unity and close the activity.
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
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginActivity extends Activity {
    /**
     * Set to the running instance in onCreate, so it stays null until the first screen has been
     * created.
     */
    public static AutoLoginActivity autologinActivity = null;
    public static String m_sceneName;
    /**
     * Pending async tasks; each task's onPostExecute removes itself and handles the result only
     * once the list is empty. Removing a task that was never added changes nothing, so an empty
     * list lets the result through at once.
     */
    public List<f_TaskInstantiate_Post> tasks;
    public String appkeys, URLPath, ms_appKey;
    public static String m_OrientationPrefix;
    public static boolean isStart = false;
    public static String m_theme;
    public static String m_ThemePrefix;
    public static String m_ThemeColor;
    public static String m_GetExecuteText;
    /**
     * Login state flags; f_LoginResult sets them from error_code. isGuestLoggedIn starts true and
     * is set true again before each guest request.
     */
    public boolean isRalviTecLoggedIn = false, isIsStart = false, isGuestLoggedIn = true;
    public ImageView mainBackground;
    public RelativeLayout frame_loading;
    /**
     * Filled from the launch extras in onCreate; m_masterID is read from the md_inmd key, not from
     * a key of its own name.
     */
    public static String m_action, m_masterID, m_partnerCode, m_serviceID,
            m_secretKey, m_appKey, m_inmd, m_serverType;
    public RelativeLayout activity_autologin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read only when present; with no extras these statics keep whatever a previous
        // launch left in them.
        Bundle m_Bundle = getIntent().getExtras();
        if (m_Bundle != null) {
            m_partnerCode = m_Bundle.getString("md_partnerCode");
            m_serviceID = m_Bundle.getString("md_serviceID");
            m_secretKey = m_Bundle.getString("md_secretKey");
            m_theme = m_Bundle.getString("md_theme");
            m_sceneName = m_Bundle.getString("md_scenename");
            m_serverType = m_Bundle.getString("md_serverType");
            m_action = m_Bundle.getString("md_action");
            m_masterID = m_Bundle.getString("md_inmd");
            m_appKey = m_Bundle.getString("md_appKey");
        }

        // Any theme other than exactly Light, case included, selects the d layout variant.
        if (m_theme.equals("Light")) {
            m_ThemePrefix = "l";
        }
        else {
            m_ThemePrefix = "d";
        }

        // The layout is looked up by name, so activity_autologin_l or activity_autologin_d must
        // exist in the package resources.
        setContentView(getResources().getIdentifier("layout/activity_autologin_" + m_ThemePrefix, "layout", getPackageName()));
        autologinActivity = this;
        activity_autologin = findViewById(getResources().getIdentifier("layout/activity_autologin_" + m_ThemePrefix, "layout", getPackageName()));
        Tools.loadLocale(AutoLoginActivity.this);
        mainBackground = findViewById(R.id.mainBackground);
        frame_loading = findViewById(R.id.frame_loading);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Only the exact string Live uses the fixed endpoint; any other server type takes
        // md_serverURL from the extras, falling back to the default when that extra is absent.
        if (m_serverType.equals("Live")) {
            URLPath = "https://api.loginhost.example:50500/";
        } else {
            URLPath = m_Bundle.getString("md_serverURL", "http://203.0.113.10:50500/");
        }

        tasks = new ArrayList<>();
        m_GetExecuteText = "App Start";
        // Sets the prefix from the current orientation; onConfigurationChanged keeps it current
        // afterwards while the activity stays alive.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            m_OrientationPrefix = "p";
        } else {
            m_OrientationPrefix = "l";
        }

        // m_ThemeColor is static and separate from m_theme, so it keeps any value set earlier and
        // defaults to Light only when nothing has set it.
        if (m_ThemeColor == null) {
            m_ThemeColor = "Light";
        }

        ActivityController.themeData.f_SetTextColor(m_ThemeColor);

        // The login starts here, directly from onCreate, without any user action.
        debugHashKey();
        f_OnClickGuestLogin ();

        Log.d("PlaypassSDK", ActivityController.textVersion);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Square or undefined orientations leave the previous prefix unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                m_OrientationPrefix = "l";
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                m_OrientationPrefix = "p";
                break;

            default:
                break;
        }
    }

    private void debugHashKey()
    {
        try {
            // Logs a Base64 SHA digest of each signing certificate; if the package or the digest
            // algorithm is not found, nothing is logged and the error is ignored.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String str = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", str);
            }
        } catch(PackageManager.NameNotFoundException e) {} catch (NoSuchAlgorithmException e) {}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void f_OnClickGuestLogin ()
    {
        HashMap<String, String> params;

        Calendar calendar = Calendar.getInstance();
        // Locale.ENGLISH keeps the date text the same whatever the device locale, which matters
        // because the same string goes both into the hash and into the date parameter.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        String date = simpleDateFormat.format(calendar.getTime());

        // The device id and the formatted date are joined with no separator, so the app key
        // changes every second.
        String appKey = UniqueID.getDeviceId(AutoLoginActivity.this) + date;
        // Request signature: MD5 over the login fields followed by the secret key
        String key = Tools.f_MD5Hash("guest" + ":" + "guest" + ":" + appKey + ":" + AutoLoginActivity.m_partnerCode + ":" + AutoLoginActivity.m_serviceID + ":" + date + AutoLoginActivity.m_secretKey);

        params = new HashMap<>();
        params.put("action", "LOGIN");
        params.put("id", "guest");
        params.put("token", "guest");
        params.put("appkey", appKey);
        params.put("partnercode", AutoLoginActivity.m_partnerCode);
        params.put("date", date);
        params.put("serviceid", AutoLoginActivity.m_serviceID);
        params.put("key", key);

        // Kept so f_LoginResult can add the app key to the server reply.
        ms_appKey = appKey;
        isGuestLoggedIn = true;
        // An empty action means the request is posted to URLPath itself.
        f_SendLogin("", params);

        Log.d("PlaypassSDK", "App Key =  " + appKey);
    }

    public void f_SendLogin (String action, HashMap<String, String> params)
    {
        requestData_Post(URLPath + action, params);
    }

    public void f_LoginResult (final String fData)
    {
        Log.d("PlaypassSDK", "Connected String data : " + fData);
        String error_code = "";
        String tempData = fData;

        // If the reply is not JSON or lacks error_code, finish() is called but the method goes on:
        // error_code stays empty and the switch reports No data from server, even for a non-empty
        // reply.
        try {
            JSONObject jsonObject = new JSONObject(fData);
            error_code = jsonObject.getString("error_code");
            jsonObject.put("appKey", ms_appKey);
            jsonObject.put("isGuest", "true");
            jsonObject.put("isLogin", "true");
            tempData = jsonObject.toString();
        } catch (Exception e) {
            Log.d("PlaypassSDK", "Connected Error Exception data : " + e);
            finish();
        }

        // Only code 0 sends the reply onward; 100, 200 and 201 save it and change flags but
        // neither notify anyone nor close the screen.
        switch (error_code) {
            // For example, a reply with error_code 0 gets appKey, isGuest true and isLogin true
            // added, is written with Tools.writeToFile and then passed to SendLoginResult.
            case "0":
                isGuestLoggedIn = true;
                isRalviTecLoggedIn = true;
                Tools.writeToFile(tempData, AutoLoginActivity.this);
                SendLoginResult(tempData, "Guest Login Success");
                break;
            case "200":
                Tools.writeToFile(tempData, AutoLoginActivity.this);
                isGuestLoggedIn = true;
                break;
            case "100":
                Tools.writeToFile(tempData, AutoLoginActivity.this);
                isRalviTecLoggedIn = true;
                break;
            case "201":
                Tools.writeToFile(tempData, AutoLoginActivity.this);
                isGuestLoggedIn = false;
                break;

            /*ERROR*/
            case "10001":
                // Each known error code maps to a fixed message with the code appended in
                // brackets; for example 10002 gives Key Miss Match  (10002).
                LoginFailed(tempData, "Invalid request parameters. (" + error_code + ")");
                break;
            case "10002":
                LoginFailed(tempData, "Key Miss Match  (" + error_code + ")");
                break;
            case "10003":
                LoginFailed(tempData, "Invalid Key/ServiceID. (" + error_code + ")");
                break;
            case "10004":
                LoginFailed(tempData, "Invalid Time Format. (" + error_code + ")");
                break;
            case "10005":
                LoginFailed(tempData, "Invalid Game Service ID Format. (" + error_code + ")");
                break;
            case "20001":
                LoginFailed(tempData, "Mobile Account not use. (" + error_code + ")");
                break;
            case "20002":
                LoginFailed(tempData, "Mobile Account  not found. (" + error_code + ")");
                break;
            case "20003":
                LoginFailed(tempData, "Game ServiceID not found. (" + error_code + ")");
                break;
            case "20004":
                LoginFailed(tempData, "Appkey not found. (" + error_code + ")");
                break;
            case "40000":
                LoginFailed(tempData, "Unexpected error. (" + error_code + ")");
                break;
            case "":
                LoginFailed(tempData, "No data from server.");
                break;
            default:
                LoginFailed(tempData, "Unexpected data.");
                break;
        }
    }

    /**
     * Runs a GET for the URL passed to execute through HttpManager.getData and feeds the reply to
     * f_LoginResult; doInBackground runs off the main thread and the other two callbacks on it,
     * which is why the loading frame is toggled only there.
     */
    public class f_TaskInstantiate extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute () {
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground (String... params)
        {
            // The reply is also kept in the static m_GetExecuteText.
            m_GetExecuteText = HttpManager.getData(params[0]);
            return m_GetExecuteText;
        }

        @Override
        public void onPostExecute (String result)
        {
            tasks.remove(this);
            if (tasks.size() == 0) {
                frame_loading.setVisibility(View.GONE);
                f_LoginResult(result);
            }
        }
    }

    /**
     * Same flow as f_TaskInstantiate, but posts m_HashMap to m_Url, both fixed at construction, so
     * execute takes no arguments.
     */
    public class f_TaskInstantiate_Post extends AsyncTask<String, Integer, String> {
        public String m_Url;
        public HashMap m_HashMap;

        public f_TaskInstantiate_Post(String url,HashMap<String,String> hashMap) {
            this.m_Url = url;
            this.m_HashMap = hashMap;
        }

        @Override
        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... values) {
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
     * Returns an empty string without making any request, so f_LoginResult always ends in the No
     * data from server failure; the argument given to execute is ignored.
     */
    public class f_CheckLoginStatus extends AsyncTask<String, Integer, String> {
        @Override
        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String result) {
            tasks.remove(this);
            if (tasks.size() == 0) {
                frame_loading.setVisibility(View.GONE);
                f_LoginResult(result);
            }
        }

        @Override
        public String doInBackground(String... values) {
            return "";
        }
    }

    public void f_AT_CheckLogin (final String fLogin)
    {
        f_CheckLoginStatus lCheckLogin = new f_CheckLoginStatus();
        lCheckLogin.execute(fLogin);
    }

    public void requestData (String url)
    {
        f_TaskInstantiate taskRead = new f_TaskInstantiate();
        taskRead.execute(url);
    }

    /**
     * Each call creates a new task, since an AsyncTask can be executed only once.
     */
    public void requestData_Post (String url, HashMap params)
    {
        f_TaskInstantiate_Post taskRead = new f_TaskInstantiate_Post(url, params);
        taskRead.execute();
    }

    /**
     * Only Error subclasses are caught here, not Exception; on an Error the message is logged and
     * the screen is closed.
     */
    public void LoginFailed (String data, String message)
    {
        try {
            callbackFail(message);
        }
        catch(Error e) {
            Log.d("PlaypassSDK", "Login Error :" +  message);
            finish();
        }
    }

    /**
     * Builds a failure JSON with error_code ext, the device id, the current date in the same
     * format as the request, isGuest false and the message prefixed with Guest Login, then closes
     * this screen.
     */
    public void callbackFail (String message){

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        String date = simpleDateFormat.format(calendar.getTime());

        JSONObject jsonObjectParams = new JSONObject();
        try {
            jsonObjectParams.put("error_code", "ext");
            jsonObjectParams.put("inmd", "");
            jsonObjectParams.put("master_id", "");
            jsonObjectParams.put("user_id", "");
            jsonObjectParams.put("uuid", UniqueID.getDeviceId(this));
            jsonObjectParams.put("date", date);
            jsonObjectParams.put("key", "");
            jsonObjectParams.put("isGuest", "false");
            jsonObjectParams.put("errorMessage", "Guest Login : " + message);
        }
        catch (JSONException e) {
            Log.d("PlaypassSDK", "Ralvitec Guest JSONException" + e);
            e.printStackTrace();
            finish();
        }

        try {
            // Unity is messaged only when ActivityController.unitySDK is set; finish() runs either
            // way.
            if (ActivityController.unitySDK) {
                UnityPlayer.UnitySendMessage("PlaypassSDK", "loginCallBackFailure", String.valueOf(jsonObjectParams));
            }

            Log.d("PlaypassSDK", "Guest Login : " + message);
            finish();
        }
        catch(Error e)
        {
            Log.d("PlaypassSDK", "Guest Login : " + e.getMessage());
            finish();
        }
    }

    /**
     * data is the annotated reply from f_LoginResult; it is passed unchanged both to Unity and as
     * the loginCallBack extra.
     */
    public void SendLoginResult (String data, String message)
    {
        try {
            if (ActivityController.unitySDK) {
                UnityPlayer.UnitySendMessage("PlaypassSDK", "loginCallBack", data);
            }

            Toast.makeText(AutoLoginActivity.this, "Guest Login : " + message, Toast.LENGTH_LONG).show();

            // Outside Unity the RalvitecLoginActivity instance held in playpasssdk is closed, so
            // that static must be set before a successful login.
            if (!ActivityController.unitySDK) {
                RalvitecLoginActivity.playpasssdk.finish();
            }

            // Starts a copy of the root activity's intent with action CheckLogin, the reply and
            // LOGIN_INT_KEY 1; this screen itself is not finished on the success path.
            Intent resultIntent = new Intent(ActivityController.root.getIntent());
            resultIntent.putExtra("loginCallBack", data);
            resultIntent.putExtra("LOGIN_INT_KEY", 1);
            resultIntent.setAction("CheckLogin");
            startActivity(resultIntent);
        }
        catch(Error e)
        {
            Log.d("PlaypassSDK", "Login Error :" +  e.getMessage());
            finish();
        }
    }
}
