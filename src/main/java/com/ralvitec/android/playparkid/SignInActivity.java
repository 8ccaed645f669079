/*
 * Signs the user in with Google, exchanges the account for a login on the game's server, and
 * reports the outcome to the host app or to Unity. onCreate reads the launch extras into fields,
 * mostly static ones, inflates the themed layout and starts the Google sign-in intent straight
 * away. onActivityResult passes the account to updateUI, which builds a signed form and posts it
 * on an AsyncTask. onPostExecute hands the server's JSON to f_LoginResult, which branches on
 * error_code either to SendLoginResult or to the failure path through LoginFailed and
 * callbackFail. The failure paths finish this activity and, where they reach it,
 * RalvitecLoginActivity.playpasssdk as well.
 */
package com.ralvitec.android.playparkid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields below keep their values after an instance is destroyed, so a later launch
 * without extras reuses the last configuration; signinActivity points at the newest instance.
 */
public class SignInActivity extends Activity {


    public Button btn_ShowData, btn_AlertClose;
    public EditText txt_Email, txt_Phone, txt_Password;
    public Button btn_Back;
    public Button close_btn, btn_ChangeLanguage, btn_ChangeTheme;
    public Button btn_GuestDelete;

    public Button custom_fb, custom_gg;
    public String DataPack;
    /**
     * Holds the raw text of the most recent HTTP response, written from a background thread in
     * doInBackground.
     */
    public static String m_GetExecuteText;
    /**
     * Chosen in onCreate from m_serverType and used by f_SendLogin as the POST target.
     */
    public String URLPath;
    public String m_flag_buffer;
    public String m_image64;

    /**
     * Pending request tasks; each onPostExecute removes itself and only handles the result once
     * the list is empty.
     */
    public List<f_TaskInstantiate_Post> tasks;
    public FrameLayout fl_email_input, fl_phone_input;
    public RelativeLayout process_done, process_fail, process_cancel, activity_log_in;
    public ImageView btn_LoginPlayID_BG, headerimg, border_email,border_phone,border_password,img_Icon_Email,img_Icon_Phone,img_Icon_Password;
    /**
     * Set in updateUI to deviceId plus the login timestamp, then added to the server's JSON as
     * appKey in f_LoginResult.
     */
    public String ms_appKey;
    public static String m_partnerCode;
    public static String m_serviceID;
    public static String m_secretKey;
    public static String m_theme;
    public static String m_action;
    public static String m_ThemeColor;
    /**
     * Set to "p" or "l" from the current orientation in onCreate and kept current by
     * onConfigurationChanged.
     */
    public static String m_OrientationPrefix;
    public Button btn_LoginPlayID;
    public RelativeLayout frame_loading, frame_AlertPopup, frame_flag;
    public ImageView mainBackground, img_loading_lock, img_flag_close,img_typelogin;
    public static String g_ipAddress;
    public TextView btn_ForgotPassword, lbl_URLCheck, btn_LoginGuest, btn_SignUp, lbl_login_type_email,lbl_login_type_phone, lbl_AlertDetail, lbl_login_alert,lbl_split_panel;

    public ProgressBar pg_Loading_Login;
    public static String m_serverType;
    public boolean isLoginEmailType, isRalviTecLoggedIn = false, isGuestLoggedIn = false;

    public static boolean isStart = false;
    /**
     * Set to "l" when m_theme is "Light" and "d" otherwise; it selects both the layout and the
     * background drawable by name.
     */
    public static String m_ThemePrefix;
    public static SignInActivity signinActivity;
    public static String m_sceneName;

    /**
     * Request code passed to startActivityForResult; onActivityResult treats any other code as a
     * failed callback.
     */
    public int RC_SIGN_IN = 777;
    public GoogleSignInClient mGoogleSignInClient;
    /**
     * Starts true and is cleared only when updateUI receives no account.
     */
    public boolean isGGLoggedIn = true;

    /**
     * Called at the end of onCreate, so frame_loading and process_done must already be bound.
     * Requesting email makes account.getEmail() available to updateUI. The loading frame is shown
     * before the sign-in activity opens and is hidden again in onActivityResult.
     */
    private void configureGoogleSignIn() {

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        //Try to Login using GoogleLib
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        Log.d("PlaypassSDK", "configureGoogleSignIn finnish!");
        frame_loading.setVisibility(View.VISIBLE);
        process_done.setVisibility(View.GONE);
        f_GoogleLogin();

    }


    /**
     * Called from f_LoginResult after a server response has been parsed. On a successful sign-out
     * the completion runs updateUI(null), which finishes this activity; this happens
     * asynchronously, after f_LoginResult has already dispatched the result.
     */
    private void f_GoogleLogOut() {

        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.d("PlaypassSDK", "Prepare Google Signin");
                if (task.isSuccessful()) {
                    updateUI(null);
                }
            }
        });
    }

    /**
     * The result comes back through onActivityResult with RC_SIGN_IN.
     */
    private void f_GoogleLogin() {

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * getResult throws ApiException when the sign-in did not yield an account, for example when
     * the user backs out of the picker. In that case updateUI(null) finishes the activity and
     * callbackFail then reports the message.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {

            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account);
            //Try to Login using GoogleLib apply data to Server Using For Get Play Park ID
        } catch (ApiException e) {
            updateUI(null);
            Log.d("PlaypassSDK", e.getMessage());
            callbackFail("ApiException with : " + e.getMessage());

        }
    }


    /**
     * A non-null account starts the server login; null marks the sign-in as failed and closes the
     * activity.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {

            if (m_serverType.equals("Test"))
                Log.d("PlaypassSDK", " Google Sign In : " + account);

            Calendar calendar = Calendar.getInstance();
            // The same timestamp string appears in access_token, login_date, appkey and the hashed
            // key, so all of them carry one identical value.
            String m_datetime = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH).format(calendar.getTime());
            String deviceId = UniqueID.getDeviceId(SignInActivity.this);
            String ggid = account.getId();
            String email = account.getEmail();
            String name;
            String given_name;
            String family_name;
            String picture = String.valueOf(account.getPhotoUrl());
            // The fields below have no source in the Google account and are sent as fixed
            // defaults.
            String verified_email = "0";
            String link = "No Link grant Permission";
            String locale = "TH";
            String gender = "0";
            String mobile = "0";
            String mobile_country = "TH";
            String mobile_status = "0";
            // account.getAccount() is an android.accounts.Account, so its string form is joined
            // with "@", the device id and the timestamp.
            String access_token = account.getAccount() + "@" + deviceId + m_datetime;

            // The fallback applies only to an empty string; a null display name stays null,
            // because Objects.equals(null, "") is false. The same holds for the given and family
            // names below.
            if (!Objects.equals(account.getDisplayName(), "")) {
                name = account.getDisplayName();
            } else {
                name = "Not-SetName";
            }
            if (!Objects.equals(account.getGivenName(), "")) {
                given_name = account.getGivenName();
            } else {
                given_name = "NotSet-GivenName";
            }
            if (!Objects.equals(account.getFamilyName(), "")) {
                family_name = account.getFamilyName();
            } else {
                family_name = "NotSet-FamilyName";
            }
            Log.d("PlaypassSDK", " Google Login data : " + name);
            // May be null when no non-loopback IPv4 address exists; it then appears as "null"
            // inside the key string.
            String ip_address = getLocalIpAddress();
            if (m_serverType.equals("Test"))
                Log.d("PlaypassSDK", " Google Login Ip : " + ip_address + "data : " + name);
            // The fields are joined with ":" in a fixed order, and the last field, deviceId plus
            // the timestamp, is followed directly by m_secretKey with no separator. The digest
            // covers the same values that are posted below, so changing a value or the order on
            // one side only makes key disagree with the posted fields.
            String key = ggid + ":" + email + ":" + verified_email + ":" + name + ":" + given_name + ":" + family_name + ":" + link + ":" + picture + ":" + gender + ":" + locale + ":" + mobile + ":" + mobile_country + ":" + mobile_status + ":" + access_token + ":" + ip_address + ":" + m_datetime + ":" + m_serviceID + ":" + ("INGG." + account.getId()) + ":" + deviceId + m_datetime + m_secretKey;
            key = Tools.f_MD5Hash(key);
            HashMap<String, String> postDataParams = new HashMap<>();
            // "GGLOGIN" selects the Google login action in the posted form.
            postDataParams.put("action", "GGLOGIN");
            postDataParams.put("ggID", ggid);
            postDataParams.put("email", email);
            postDataParams.put("verified_email", verified_email);
            postDataParams.put("name", name);
            postDataParams.put("given_name", given_name);
            postDataParams.put("family_name", family_name);
            postDataParams.put("link", link);
            postDataParams.put("picture", picture);
            postDataParams.put("gender", gender);
            postDataParams.put("locale", locale);
            postDataParams.put("mobile", mobile);
            postDataParams.put("mobile_country", mobile_country);
            postDataParams.put("mobile_status", mobile_status);
            postDataParams.put("access_token", access_token);
            postDataParams.put("ip_address", ip_address);
            postDataParams.put("login_date", m_datetime);
            postDataParams.put("gameid", m_serviceID);
            postDataParams.put("masterid", ("INGG." + account.getId()));
            postDataParams.put("appkey", deviceId + m_datetime);
            postDataParams.put("key", key);

            // Kept so that f_LoginResult can add it to the server's response before the response
            // is stored or forwarded.
            ms_appKey = deviceId + m_datetime;

            f_SendLogin(postDataParams);
            // execute() ran onPreExecute synchronously on this thread, so this line hides the
            // loading frame that onPreExecute just showed.
            frame_loading.setVisibility(View.GONE);


        } else {
            // Reached when sign-in fails and also from the sign-out completion in f_GoogleLogOut,
            // so every successful sign-out ends here and finishes the activity.
            isGGLoggedIn = false;
            frame_loading.setVisibility(View.GONE);
            if (m_serverType.equals("Test"))
                Log.d("PlaypassSDK", "Cannot Sign In Google");
            finish();
        }

    }


    /**
     * Runs f_CheckLoginStatus, whose background step returns an empty string; f_LoginResult cannot
     * parse that as JSON and so takes its callbackFail branch.
     */
    public void f_AT_CheckLogin(String UrlLink) {

        new f_CheckLoginStatus().execute(UrlLink);
    }

    /**
     * The task is not added to tasks here, so its onPostExecute finds the list empty and handles
     * the result at once.
     */
    public void requestData_Post(String uri, HashMap<String, String> Data) {
        f_TaskInstantiate_Post task = new f_TaskInstantiate_Post(uri, Data);
        Log.d("PlaypassSDK", " Send Data:" + Data.toString());
        task.execute();
    }

    public void f_AlertMessage(String m_alertMessage) {
        lbl_AlertDetail.setText(m_alertMessage);
        frame_AlertPopup.setVisibility(View.VISIBLE);
    }

    public void f_InitializeUI() {

        // Resolves the background drawable by name, for example "d_bgmaincolor" for a dark theme;
        // getIdentifier returns 0 if no such drawable exists.
        int rsrc = this.getResources().getIdentifier("drawable/" + m_ThemePrefix + "_bgmaincolor", "drawable", this.getPackageName());
        mainBackground.setImageResource(rsrc);


    }


    /**
     * m_Result is not used; only the message reaches callbackFail. catch (Error) handles JVM
     * Errors only, not exceptions.
     */
    public void LoginFailed(String m_Result, String errormessage) {

        try {
            callbackFail(errormessage);

        } catch (Error e) {
            Log.d("PlaypassSDK", "Google Signin Failure data Test:" + errormessage + " With Error:" + e.getMessage().toUpperCase());
            RalvitecLoginActivity.playpasssdk.finish();
            finish();

        }
    }

    /**
     * With unitySDK set, the result goes to the Unity object "PlaypassSDK" through loginCallBack.
     * Without it, playpasssdk is finished instead. In both cases the activity named by
     * ActivityController.root's intent is restarted with the result and action "CheckLogin".
     */
    public void SendLoginResult(String m_Result, String errormessage) {

        try {
            if (ActivityController.unitySDK)
                UnityPlayer.UnitySendMessage("PlaypassSDK", "loginCallBack", m_Result);

            Toast.makeText(this, "Google Sign In : " + errormessage, Toast.LENGTH_LONG).show();
            if (!ActivityController.unitySDK) RalvitecLoginActivity.playpasssdk.finish();
            // Copying root's intent keeps its component and existing extras; the extras and the
            // action added below travel with it.
            Intent intent = new Intent(ActivityController.root.getIntent());
            intent.putExtra("loginCallBack", m_Result);
            intent.putExtra("LOGIN_INT_KEY", 1);
            intent.setAction("CheckLogin");
            startActivity(intent);
        } catch (Error e) {
            Log.d("PlaypassSDK", "Send Login Result - Missing or Null Pointer Function On Unity3d With Error:" + e.getMessage().toUpperCase());
            LoginFailed("", "Send Login Result - Missing or Null Pointer Function On Unity3d");
        }
    }

    /**
     * Builds a failure JSON with error_code "ext", empty identity fields and the message prefixed
     * with "Google Sign In : ", sends it to Unity when unitySDK is set, and then closes both login
     * activities.
     */
    public void callbackFail(String message) {
        Calendar calendar = Calendar.getInstance();
        String m_datetime = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH).format(calendar.getTime());
        String deviceId = UniqueID.getDeviceId(SignInActivity.this);
        JSONObject respondata = new JSONObject();
        try {


            respondata.put("error_code", "ext");
            respondata.put("inmd", "");
            respondata.put("master_id", "");
            respondata.put("user_id", "");
            respondata.put("uuid", deviceId);
            respondata.put("date", m_datetime);
            respondata.put("key", "");
            respondata.put("isGuest", "false");
            respondata.put("errorMessage", "Google Sign In : " + message);


        } catch (JSONException e) {
            Log.d("PlaypassSDK", "RalvitecID JSONException" + e);
            e.printStackTrace();
            finish();
        }

        try {
            if (ActivityController.unitySDK)
                UnityPlayer.UnitySendMessage("PlaypassSDK", "loginCallBackFailure", String.valueOf(respondata));
            Log.d("PlaypassSDK", "Google Sign In : " + message);
            RalvitecLoginActivity.playpasssdk.finish();
            finish();
        } catch (Error e) {
            Log.d("PlaypassSDK", "Google Sign In : " + e.getMessage());
            finish();
        }

    }

    /**
     * The response must be a JSON object with an error_code field. A missing field, a non-JSON
     * body or an empty string throws, which leads to callbackFail and an early return before the
     * switch.
     */
    public void f_LoginResult(String m_Result) {
        String m_ErrorCode = "";
        try {
            JSONObject respondata = new JSONObject(m_Result);
            m_ErrorCode = respondata.getString("error_code");
            // appKey, isGuest and isLogin are added before m_Result is serialised again, so the
            // stored file and the forwarded string include them.
            respondata.put("appKey", ms_appKey);
            respondata.put("isGuest", "false");
            respondata.put("isLogin", "true");
            m_Result = respondata.toString();
            f_GoogleLogOut();

        } catch (Exception e) {

            Log.d("PlaypassSDK", "Exception with : " + e);
            callbackFail("Exception with : " + e);
            return;

        }

        // Only "0" is reported as a success. The server codes 10001–20004 and the unknown codes go
        // through LoginFailed, while "40000" goes straight to callbackFail with its own prefix.
        switch (m_ErrorCode) {
            case "0":
                isGuestLoggedIn = true;
                isRalviTecLoggedIn = true;
                Tools.writeToFile(m_Result, this);
                m_ErrorCode = "Google Login Success";
                SendLoginResult(m_Result, m_ErrorCode);
                break;
            case "10001":
                m_ErrorCode = "Invalid request parameters. (" + m_ErrorCode + ")";
                LoginFailed(m_Result, m_ErrorCode);
                break;
            case "10002":
                m_ErrorCode = "Key Miss Match  (" + m_ErrorCode + ")";
                LoginFailed(m_Result, m_ErrorCode);
                break;
            case "10003":
                m_ErrorCode = "Invalid Key/ServiceID. (" + m_ErrorCode + ")";
                LoginFailed(m_Result, m_ErrorCode);
                break;
            case "10004":
                m_ErrorCode = "Invalid Time Format. (" + m_ErrorCode + ")";
                LoginFailed(m_Result, m_ErrorCode);
                break;
            case "10005":
                m_ErrorCode = "Invalid Game Service ID Format. (" + m_ErrorCode + ")";
                LoginFailed(m_Result, m_ErrorCode);
                break;
            case "20001":
                m_ErrorCode = "Mobile Account not use. (" + m_ErrorCode + ")";
                LoginFailed(m_Result, m_ErrorCode);
                break;
            case "20002":
                m_ErrorCode = "Mobile Account  not found. (" + m_ErrorCode + ")";
                LoginFailed(m_Result, m_ErrorCode);
                break;
            case "20003":
                m_ErrorCode = "Game ServiceID not found. (" + m_ErrorCode + ")";
                LoginFailed(m_Result, m_ErrorCode);
                break;
            case "20004":
                m_ErrorCode = "Appkey not found. (" + m_ErrorCode + ")";
                LoginFailed(m_Result, m_ErrorCode);
                break;
            case "40000":
                m_ErrorCode = "Unexpected error. (" + m_ErrorCode + ")";
                callbackFail("Error Exception with : " + m_ErrorCode);
                break;
            // Codes 100, 200 and 201 store the augmented response with Tools.writeToFile first and
            // are then reported through LoginFailed with their own message.
            case "100":
                Tools.writeToFile(m_Result, this);
                m_ErrorCode = "Guest Login";
                LoginFailed(m_Result, m_ErrorCode);
                isRalviTecLoggedIn = true;
                break;
            case "200":
                Tools.writeToFile(m_Result, this);
                m_ErrorCode = "Guest Login";
                LoginFailed(m_Result, m_ErrorCode);
                isGuestLoggedIn = true;
                break;
            case "201":
                Tools.writeToFile(m_Result, this);
                m_ErrorCode = "Guest Delete Data";
                LoginFailed(m_Result, m_ErrorCode);
                isGuestLoggedIn = false;

                break;

            // Reached only when error_code is present but empty; an empty response body fails
            // earlier, in the JSON parse.
            case "":
                m_ErrorCode = "Unable connect to server or no internet connection";
                Toast.makeText(this, m_ErrorCode, Toast.LENGTH_LONG).show();
                LoginFailed(m_Result, m_ErrorCode);
                break;

            default:
                m_ErrorCode = "Unexpected data.";
                LoginFailed(m_Result, m_ErrorCode);
                break;
        }


    }

    /**
     * Sends a GET through f_TaskInstantiate; its result also goes to f_LoginResult.
     */
    public void requestData(String uri) {
        f_TaskInstantiate task = new f_TaskInstantiate();
        task.execute(uri);
    }

    public void f_SendLogin(HashMap<String, String> Data) {
        requestData_Post(URLPath, Data);
    }

    /**
     * The background step returns an empty string without a request, so onPostExecute always
     * passes "" on.
     */
    @SuppressLint("StaticFieldLeak")
    public class f_CheckLoginStatus extends AsyncTask<String, Integer, String> {

        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {


            return "";
        }

        public void onPostExecute(String result) {

            // Removing a task that was never added leaves the list unchanged, so the size check
            // still passes.
            tasks.remove(this);

            if (tasks.size() == 0) {
                frame_loading.setVisibility(View.GONE);
                f_LoginResult(result);
            }
        }
    }

    public class g_CheckLoginStatus extends AsyncTask<String, Integer, String> {

        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {


            return "";
        }

        public void onPostExecute(String result) {

            tasks.remove(this);

            if (tasks.size() == 0) {
                frame_loading.setVisibility(View.GONE);
                f_LoginResult(result);
            }
        }
    }

    /* Creating TaskInstantiate POST */
    @SuppressLint("StaticFieldLeak")
    public class f_TaskInstantiate_Post extends AsyncTask<String, Integer, String> {

        public HashMap<String, String> m_HashMap;
        public String m_Url;

        public f_TaskInstantiate_Post(String m_Url, HashMap<String, String> m_HashMap) {
            this.m_Url = m_Url;
            this.m_HashMap = m_HashMap;
        }

        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {

            // Runs off the UI thread; the static m_GetExecuteText is written here and read by
            // nothing shown.
            m_GetExecuteText = HttpManager.getDataPost(m_Url, m_HashMap);
            return m_GetExecuteText;
        }

        @Override
        public void onPostExecute(String result) {


            tasks.remove(this);

            // With several tasks registered in tasks, only the last one to finish shows its result
            // and the earlier results are dropped.
            if (tasks.size() == 0) {

                frame_loading.setVisibility(View.GONE);
                f_LoginResult(result);
            }
        }


    }

    /* Creating TaskInstantiate */
    @SuppressLint("StaticFieldLeak")
    public class f_TaskInstantiate extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {

            // params[0] is the URL given to execute() in requestData, so calling execute() with no
            // arguments would throw.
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
     * Returns the first IPv4 address that is not loopback, in the order the interfaces are listed,
     * or null when there is none or when the enumeration throws.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String ip = inetAddress.getHostAddress();
                        Log.i("ContentValues", "***** IP=" + ip);
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("ContentValues", ex.toString());
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loading frame is hidden before the result is handled, so the failure paths do not
        // leave it visible.
        if (requestCode == RC_SIGN_IN) {
            frame_loading.setVisibility(View.GONE);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            // Anything besides ApiException thrown while handling the result, such as a runtime
            // exception from updateUI, is reported as a failure here rather than crashing the
            // activity.
            try {
                handleSignInResult(task);
            } catch (Exception e) {
                callbackFail(" Google handleSignInResult Null" + e.getMessage());
            }


        } else {
            callbackFail(" Google Callback onActivityResult Null RC_SIGN_IN");
        }
    }

    /**
     * Closes the activity without sending any callback to Unity or to the host app.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)

    {

        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape or portrait leave the previous prefix unchanged.
        switch (newConfig.orientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE: {
                m_OrientationPrefix ="l";
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT:
            {
                m_OrientationPrefix="p";
                break;
            }

        }
}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // With no extras the static fields keep the values from a previous launch; on a first
        // launch without extras m_theme is null and the equals call below throws.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            m_partnerCode = bundle.getString("md_partnerCode");
            m_serviceID = bundle.getString("md_serviceID");
            m_secretKey = bundle.getString("md_secretKey");
            m_theme = bundle.getString("md_theme");
            m_image64 = bundle.getString("md_image64");
            m_sceneName = bundle.getString("md_scenename");
            m_serverType = bundle.getString("md_serverType");
            m_action = bundle.getString("md_action");
        }
        if (m_theme.equals("Light")) {
            m_ThemePrefix = "l";

        } else {
            m_ThemePrefix = "d";
        }

        // The layout name is built from the theme prefix, so a "Light" theme loads
        // activity_log_in_l and any other value loads activity_log_in_d.
        setContentView(this.getResources().getIdentifier("layout/activity_log_in_" + m_ThemePrefix, "layout", this.getPackageName()));

        signinActivity = this;
        activity_log_in = findViewById(this.getResources()
                .getIdentifier("layout/activity_log_in_" + m_ThemePrefix, "layout", this.getPackageName()));
        Tools.loadLocale(this);

        mainBackground = findViewById(R.id.mainBackground);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Any server type other than "Live" uses the md_serverURL extra, falling back to a
        // built-in address when the extra is absent.
        if (m_serverType.equals("Live"))
            URLPath = "https://api.gamelogin.example:50500/";
        else {
            URLPath = bundle.getString("md_serverURL", "http://203.0.113.10:50500/");
            Log.d("PlaypassSDK", "Server Url :" + URLPath);
        }
        DataPack = "";
        tasks = new ArrayList<>();

        btn_ShowData = findViewById(R.id.btn_ShowData);
        btn_SignUp = findViewById(R.id.btn_SignUp);
        btn_ForgotPassword = findViewById(R.id.btn_ForgotPassword);


        btn_Back = findViewById(R.id.btn_Back);

        btn_LoginPlayID = findViewById(R.id.btn_LoginPlayID);
        btn_LoginPlayID_BG = findViewById(R.id.btn_LoginPlayID_BG);


        frame_loading = findViewById(R.id.frame_loading);
        process_done = findViewById(R.id.process_done);
        process_fail = findViewById(R.id.process_fail);
        img_loading_lock = findViewById(R.id.img_loading_lock);
        pg_Loading_Login = findViewById(R.id.pg_Loading_Login);


        txt_Email = findViewById(R.id.txt_Email);
        txt_Phone = findViewById(R.id.txt_Phone);
        txt_Password = findViewById(R.id.txt_Password);
        border_email = findViewById(R.id.border_email);
        border_phone = findViewById(R.id.border_phone);
        border_password = findViewById(R.id.border_password);
        lbl_split_panel = findViewById(R.id.lbl_split_panel);
        headerimg = findViewById(R.id.headerimg);
        img_Icon_Email = findViewById(R.id.img_Icon_Email);
        img_Icon_Phone = findViewById(R.id.img_Icon_Phone);
        img_Icon_Password = findViewById(R.id.img_Icon_Password);

        // Tapping the failure panel restarts the Google sign-in intent.
        process_fail.setVisibility(View.GONE);
        process_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                f_GoogleLogin();
            }
        });


        frame_AlertPopup = findViewById(R.id.frame_AlertPopup);
        btn_AlertClose = findViewById(R.id.btn_AlertClose);
        lbl_AlertDetail = findViewById(R.id.lbl_AlertDetail);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            m_OrientationPrefix="p";
        }else
            {
            m_OrientationPrefix="l";
            }

        m_ThemeColor =  m_theme;

        // close_btn and the first btn_Back reference the same view; btn_Back is then rebound to
        // the failure panel's close button, and both simply finish the activity.
        close_btn = findViewById(R.id.btn_Back);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_Back = findViewById(R.id.fail_btn_Close);
        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The empty listener makes the overlay clickable, so taps on the loading screen are
        // consumed and do not reach the views beneath it.
        img_loading_lock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        frame_loading.setVisibility(View.GONE);
        Log.d("PlaypassSDK", "Google Sign in Activity!");
        // Must run after every view lookup above, since configureGoogleSignIn uses frame_loading
        // and process_done straight away.
        configureGoogleSignIn();

    }

    /**
     * Inflates R.menu.main; the activity has no item handling of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


}
