/*
 * Runs the screen that binds a game account to an account identified by e-mail or phone plus
 * password, and reports the outcome either to the Unity side or to the root activity. onCreate
 * copies configuration from the launching intent's extras into static fields, picks theme and
 * orientation prefixes, looks up every view and wires the click handlers. Drawable and layout
 * names are built at run time from those prefixes, so every theming method depends on them being
 * set first. A bind click validates the input, hashes the password and a checksum, and posts them
 * through an AsyncTask. The server's JSON reply goes to f_BindIDResult, which either forwards
 * success and finishes or shows a coded alert.
 */
package com.ralvitec.android.playparkid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the bind form; cancel paths report failure through callbackFail, and a
 * successful bind relaunches the root activity's intent.
 */
public class BindIDActivity extends Activity {

    public RelativeLayout activity_bind_id;

    public ImageView mainBackground;

    public ImageView img_Icon_Flag;
    public ImageView img_flag_close;
    public ImageView img_Icon_FlagSelect;

    public TextView btn_SignUp, btn_ForgotPassword;
    public RelativeLayout frame_loading;

    public TextView lbl_bindid_alert;
    public ImageView border_email, border_phone, border_password;

    /**
     * True while the e-mail form is shown, false for the phone form; it starts false, so
     * f_InitializeUI first highlights the phone tab, and only f_ChangeTypeLogin flips it.
     */
    public boolean isBindIDEmailType;
    public ImageView img_typebindid;
    public FrameLayout fl_email_input, fl_phone_input, fl_password_input;
    public FrameLayout fl_bindid_type_email, fl_bindid_type_phone;
    public ImageView btn_bindid_type_email, btn_bindid_type_phone;
    public TextView lbl_bindid_type_email, lbl_bindid_type_phone;
    public EditText txt_Email, txt_Phone, txt_Password;

    public RelativeLayout frame_AlertPopup;
    public Button btn_AlertClose;
    public TextView lbl_AlertDetail, lbl_URLCheck;

    public ImageView btn_BindPlayID_BG;
    public Button btn_BindPlayID;

    public ImageView btn_CancleBindPlayID_BG;
    public Button btn_CancleBindPlayID;
    public Button btn_Back;

    public TextView lbl_split_panel;

    public TextView lbl_DetailPage;
    public ImageView headerimg;
    public ImageView img_Icon_Email, img_Icon_Phone, img_Icon_Password;
    public RelativeLayout frame_flag;

    /**
     * Holds the first comma-separated field of the country item last chosen in the flag list;
     * onCreate sets its starting value.
     */
    public String m_flag_buffer;

    /**
     * These statics are written in onCreate from intent extras and shared by every instance, so a
     * launch without extras keeps the values of the previous launch.
     */
    public static String m_partnerCode;
    public static String m_serviceID;
    public static String m_secretKey;
    public static String m_ThemeColor;
    public static String m_theme;
    public static String m_serverType;
    public static String m_ThemePrefix;
    public static String m_GetExecuteText;

    /**
     * Either "p" (portrait) or "l" (any other orientation), joined after the theme prefix in
     * drawable names.
     */
    public static String m_OrientationPrefix;

    public static String m_inmd;

    public static String m_sceneName;

    /**
     * Read from ActivityController when the instance is created, and checked before each
     * UnityPlayer message in this class.
     */
    public boolean unitySDK = ActivityController.unitySDK;    //Is call from UnitySDK?

    public String m_image64;

    public BindIDActivity bindIDActivity;

    /**
     * Pending post tasks; onPostExecute removes itself from this list and handles the reply only
     * when the list is then empty.
     */
    public List<f_TaskInstantiate_Post> tasks;

    public static boolean isStart;

    /**
     * Base server address chosen in onCreate; f_SendBindID appends the command path to it.
     */
    public String URLPath;
    public String DataPack;
    /**
     * The appkey sent with the last bind request, kept so f_BindIDResult can add it to the server
     * reply.
     */
    public String ms_appKey;

    /**
     * Reports a cancelled or failed bind by building a JSON object with error_code "ext", empty
     * ids and key, the device id and the current time, sending it to Unity when unitySDK is set,
     * and then closing the screen.
     */
    public void callbackFail(String string) {

        Calendar cal = Calendar.getInstance();
        String d_time = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH).format(cal.getTime());
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", "ext");
            json.put("inmd", "");
            json.put("master_id", "");
            json.put("user_id", "");
            json.put("uuid", UniqueID.getDeviceId(this));
            json.put("date", d_time);
            json.put("key", "");
            json.put("errorMessage", "Binding Account : " + string);
        } catch (JSONException e) {
            Log.d("PlaypassSDK", "Ralvitec ID JSONException"+e);
            e.printStackTrace();
        }
        // Outside Unity no failure payload is passed anywhere; the message is only logged.
        if (unitySDK) {
            UnityPlayer.UnitySendMessage("PlaypassSDK", "bindingAccountFailureCallback", String.valueOf(json));
        }
        Log.d("PlaypassSDK", "Binding Account : " + string);
        // onBackPressed here only finishes, so the root activity gets no result intent on this
        // path.
        onBackPressed();
    }

    /**
     * The back key just finishes the activity, unlike btn_Back, which goes through callbackFail
     * and notifies Unity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows the given text in the inline alert label and switches the e-mail and password borders
     * to the alert drawable; the phone border is left as it is.
     */
    public void f_AlertMessage(String data) {
        lbl_bindid_alert.setText(data);
        lbl_bindid_alert.setVisibility(View.VISIBLE);

        // With theme "d" and portrait orientation this resolves "drawable/dp_border_alert".
        border_email.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_border_alert", "drawable", getPackageName()));
        border_password.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_border_alert", "drawable", getPackageName()));


    }

    /**
     * Reads error_code from the server reply and maps it to an action and a message; every branch
     * ends by logging and by showing the message with its code through f_AlertMessage.
     */
    public void f_BindIDResult(String data) {
        String message;
        String errorCode = "";
        // If the reply is not JSON or has no error_code, errorCode stays "" and data is left
        // unchanged, so the "" case below handles it.
        try {
            JSONObject jsonObject = new JSONObject(data);
            errorCode = jsonObject.getString("error_code");
            // The appkey sent with the request is added to the reply before it is forwarded, so
            // receivers get it with the server fields.
            jsonObject.put("appKey", ms_appKey);
            data=jsonObject.toString();
        } catch (Exception e) {
            Log.d("PlaypassSDK", "Bind Exception with : " + e);
        }
        switch (errorCode) {
            case "0":
                try {
                    // Unity receives the full reply JSON, including the added appKey, on its
                    // success callback.
                    if (unitySDK) {
                        UnityPlayer.UnitySendMessage("PlaypassSDK", "bindingAccountCallback", data);
                    }
                    if (!unitySDK) {
                        RalvitecLoginActivity.playpasssdk.finish();
                    }
                    // Copies the root activity's launching intent, attaches the reply under
                    // "loginCallBack" with LOGIN_INT_KEY 2 and action "BindAccount", and starts it
                    // so the root side sees the bind result.
                    Intent resultIntent = new Intent(ActivityController.root.getIntent());
                    resultIntent.putExtra("loginCallBack", data);
                    resultIntent.putExtra("LOGIN_INT_KEY", 2);
                    resultIntent.setAction("BindAccount");
                    startActivity(resultIntent);
                } catch (Error e) {
                    Log.d("PlaypassSDK", "Exception with : " + e.getMessage());
                }
                // Finishes even when the block above failed; the alert below is still set on the
                // closing screen.
                finish();
                message = "Bind Account Success.";
                break;
            // Reached when the reply could not be parsed; f_InputWrong re-checks the fields, but
            // its alert text is replaced by the "Input Wrong!" message set after the switch.
            case "":
                f_InputWrong();
                message = "Input Wrong!";
                break;
            case "10001":
                message = "10001: invalid requested parameters.";
                break;
            case "10002":
                message = "10002: invalid Key.";
                break;
            case "10003":
                message = "10003: invalid Key / Service ID.";
                break;
            case "20001":
                message = "20001: invalid input format.";
                break;
            case "20002":
                message = "20002: e-mail is in duplicate.";
                break;
            case "20003":
                message = "20003: e-mail not found!";
                break;
            case "20004":
                message = "20004: username / password incorrect!.";
                break;
            case "20008":
                message = "20008: e-mail not verify.";
                break;
            case "20009":
                message = "20009: Mobile not verify.";
                break;
            case "2xxxx":
                message = "2xxxx: another error with update Database.";
                break;
            case "30001":
                message = "30001: mobile account not found!";
                break;
            case "30002":
                message = "30002: update data failed!";
                break;
            case "30003":
                message = "30003: This PlayID Account already Map with other mobile game account.";
                break;
            case "30090":
                message = "30090: bind account an error on mobile-database.";
                break;
            // Any code not listed closes the screen first, then sets the alert. For example,
            // {"error_code":"99999"} gives "Unexpected data. ( code : 99999 )".
            default:
                onBackPressed();
                message = "Unexpected data.";
        }
        Log.d("PlaypassSDK", "Binding Account with : " + message);
        // For a reply of {"error_code":"20004"} this shows "20004: username / password incorrect!.
        // ( code : 20004 )".
        f_AlertMessage(message + " ( code : " + errorCode + " )");
    }

    /**
     * Only "Light" and "Dark" change the prefix, update the theme text colours and redraw the UI;
     * any other value only logs, leaving the prefix and views unchanged.
     */
    public void f_ChangeTheme(String _theme) {
        if (_theme.equals("Light")) {
            m_ThemePrefix = "l";
            ActivityController.themeData.f_SetTextColor(_theme);
            f_InitializeUI();
        } else if (_theme.equals("Dark")) {
            m_ThemePrefix = "d";
            ActivityController.themeData.f_SetTextColor(_theme);
            f_InitializeUI();
        }
        Log.d("PlaypassSDK", "f_ChangeTheme End : " + m_ThemePrefix + " " + _theme);
    }

    /**
     * Switches between the e-mail and phone forms. The branch is chosen by the current value of
     * isBindIDEmailType, which is flipped only at the end, so a false value leads into the e-mail
     * layout.
     */
    public void f_ChangeTypeLogin() {

        // Moving to e-mail mode: highlight the e-mail tab, clear the e-mail and password boxes,
        // show the e-mail input and reset the borders.
        if (!isBindIDEmailType) {
            lbl_bindid_type_email.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextHighlight));
            lbl_bindid_type_phone.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextBacklight));
            // Textbox data resetting

            txt_Email.setText("");
            txt_Password.setText("");

            img_typebindid.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_typelogin_left", "drawable", getPackageName()));
            fl_email_input.setVisibility(View.VISIBLE);
            fl_phone_input.setVisibility(View.GONE);

            border_email.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_border_normal", "drawable", getPackageName()));
            border_password.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_border_normal", "drawable", getPackageName()));

            // The country picker only belongs to the phone form, so it and its close button are
            // hidden when leaving it.
            frame_flag.setVisibility(View.GONE);
            img_flag_close.setVisibility(View.GONE);

        } else {
            // Moving to phone mode: the same steps, mirrored for the phone input.
            lbl_bindid_type_phone.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextHighlight));
            lbl_bindid_type_email.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextBacklight));
            // Textbox data resetting
            txt_Phone.setText("");
            txt_Password.setText("");

            img_typebindid.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_typelogin_right", "drawable", getPackageName()));
            fl_email_input.setVisibility(View.GONE);
            fl_phone_input.setVisibility(View.VISIBLE);

            border_phone.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_border_normal", "drawable", getPackageName()));
            border_password.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_border_normal", "drawable", getPackageName()));
        }
        lbl_bindid_alert.setVisibility(View.GONE);
        // Flipping last keeps the branch above tied to the mode being left.
        isBindIDEmailType = !isBindIDEmailType;
    }

    /**
     * Applies the current theme and orientation prefixes to the background, tabs, buttons, icons,
     * alert label and borders. It uses views found in onCreate, so it must not run before those
     * lookups.
     */
    public void f_InitializeUI() {

        // The background drawable uses only the theme prefix, so it is the same in both
        // orientations.
        mainBackground.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + "_bgmaincolor", "drawable", getPackageName()));
        // Tab colours and the tab image follow the current mode: the left image for e-mail, the
        // right image for phone.
        if (isBindIDEmailType) {
            lbl_bindid_type_email.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextHighlight));
            lbl_bindid_type_phone.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextBacklight));
            img_typebindid.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_typelogin_left", "drawable", getPackageName()));
        } else {
            lbl_bindid_type_phone.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextHighlight));
            lbl_bindid_type_email.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextBacklight));
            img_typebindid.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_typelogin_right", "drawable", getPackageName()));
        }
        btn_BindPlayID.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextHighlight));
        btn_BindPlayID_BG.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_login", "drawable", getPackageName()));

        lbl_DetailPage.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextNormal));
        btn_ForgotPassword.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextNormal));
        btn_SignUp.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextNormal));
        headerimg.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_ralvitec", "drawable", getPackageName()));

        img_Icon_Email.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_email", "drawable", getPackageName()));
        img_Icon_Phone.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_mobile", "drawable", getPackageName()));
        img_Icon_Password.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_pass", "drawable", getPackageName()));

        lbl_bindid_alert.setBackgroundResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + "_bgalertcolor", "drawable", getPackageName()));
        lbl_bindid_alert.setTextColor(Color.parseColor(ActivityController.themeData.m_ColorTextAlert));

        // All three borders are reset to normal, which clears any alert styling left from an
        // earlier check.
        border_email.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_border_normal", "drawable", getPackageName()));
        border_phone.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_border_normal", "drawable", getPackageName()));
        border_password.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix+ "_border_normal", "drawable", getPackageName()));
    }

    /**
     * Checks the active form and returns true after showing an alert and marking borders for the
     * first problem found. The order is: empty phone or password, empty e-mail or password, phone
     * not digits, password format. It returns false only when all checks pass.
     */
    public boolean f_InputWrong() {
        // In phone mode an empty phone or password box is reported before any format check.
        if (!isBindIDEmailType && (txt_Phone.getText().toString().equals("") || txt_Password.getText().toString().equals(""))) {
            lbl_bindid_alert.setText(getString(R.string.bindid_phone_boxempty));
            lbl_bindid_alert.setVisibility(View.VISIBLE);

            border_phone.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_border_alert", "drawable", getPackageName() ) );
            border_password.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_border_alert", "drawable", getPackageName() ) );
            return true;
        }

        // In e-mail mode the e-mail box is only checked for being empty; its format is not tested
        // in this method.
        if (isBindIDEmailType && (txt_Email.getText().toString().equals("") || txt_Password.getText().toString().equals(""))) {
            lbl_bindid_alert.setText(getString(R.string.bindid_email_boxempty));
            lbl_bindid_alert.setVisibility(View.VISIBLE);

            border_email.setImageResource(getResources().getIdentifier("drawable/"  + m_ThemePrefix + m_OrientationPrefix + "_border_alert", "drawable", getPackageName() ) );
            border_password.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_border_alert", "drawable", getPackageName() ) );
            return true;
        } else if (!isBindIDEmailType && !validatePhone(txt_Phone.getText().toString())) {
            lbl_bindid_alert.setText(getString(R.string.bindid_phone_failcharacter));
            lbl_bindid_alert.setVisibility(View.VISIBLE);

            border_phone.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_border_alert", "drawable", getPackageName() ) );
            border_password.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_border_alert", "drawable", getPackageName() ) );
            return true;

        } else {
            // Reached in either mode once the earlier checks pass; the password border and the
            // active ID border are marked on failure.
            if (!validatePassword(txt_Password.getText().toString())) {
                lbl_bindid_alert.setText(getString(R.string.bindid_password_failcharacter));
                lbl_bindid_alert.setVisibility(View.VISIBLE);

                (isBindIDEmailType ? border_email : border_phone).setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_border_alert", "drawable", getPackageName() ) );
                border_password.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_border_alert", "drawable", getPackageName() ) );
                return true;
            }
            return false;
        }
    }

    /**
     * Handles the bind button: clears old alerts, validates, builds the signed request map and
     * posts it.
     */
    public void f_OnClickRalviTecBindID() {

        // Each attempt starts from a clean state so only the current attempt's errors stay
        // visible.
        lbl_bindid_alert.setVisibility(View.GONE);

        border_email.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_border_normal", "drawable", getPackageName() ) );
        border_phone.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_border_normal", "drawable", getPackageName() ) );
        border_password.setImageResource(getResources().getIdentifier("drawable/" + m_ThemePrefix + m_OrientationPrefix + "_border_normal", "drawable", getPackageName() ) );


        // The time is read once, so the date field, the appkey and the checksum all carry the same
        // timestamp.
        Calendar cal = Calendar.getInstance();
        String d_time = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH).format(cal.getTime());
        // The ID comes from whichever box matches the current mode.
        String ID = (isBindIDEmailType ? txt_Email.getText().toString() : txt_Phone.getText().toString());

        if (f_InputWrong())
            return;

        // Only the MD5 hash of the password is sent, under the "token" key.
        String PASS = Tools.f_MD5Hash(txt_Password.getText().toString());
        String SVID = m_serviceID;
        String d_inmd = m_inmd;
        String d_partnercode = m_partnerCode;
        // Device id followed directly by the formatted time, so each second yields a new appkey.
        String d_appkey = UniqueID.getDeviceId(this) + d_time;
        String d_secretkey = m_secretKey;

        // request checksum: fields joined by ':' with the secret key appended
        String d_key = Tools.f_MD5Hash(ID + ":" + PASS + ":" + d_appkey + ":" + d_partnercode + ":" + SVID + ":" + d_time + ":" + d_inmd + d_secretkey);

        // Every map value is also part of the checksum in d_key, except the secret key, which goes
        // only into the hash.
        HashMap<String, String> data = new HashMap<String, String>();

        data.put("id", ID);
        data.put("token", PASS);
        data.put("appkey", d_appkey);
        data.put("partnercode", d_partnercode);
        data.put("serviceid", SVID);
        data.put("date", d_time);
        data.put("inmd", d_inmd);
        data.put("key", d_key);

        // Saved so f_BindIDResult can attach it to the reply.
        ms_appKey = d_appkey;

        // The command path is appended to URLPath, so the post goes to the base chosen in
        // onCreate.
        f_SendBindID("PlayMobileLogin/CheckSumbinddingaccount.ashx", data);
    }

    /**
     * Joins the base URL with the command path and starts the asynchronous post.
     */
    public void f_SendBindID(String cmdAdd, HashMap data) {
        requestData_Post(URLPath + cmdAdd, data);
    }

    /**
     * Setup order matters: statics from extras, then prefixes, then the layout, then the view
     * lookups, then the theme, because each later step reads what the earlier ones set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra read below is stored in a static field; missing keys give null values.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            BindIDActivity.m_partnerCode = extras.getString("md_partnerCode");
            BindIDActivity.m_serviceID = extras.getString("md_serviceID");
            BindIDActivity.m_secretKey = extras.getString("md_secretKey");
            BindIDActivity.m_theme = extras.getString("md_theme");
            BindIDActivity.m_inmd = extras.getString("md_INMD");
            BindIDActivity.m_sceneName = extras.getString("md_scenename");
            BindIDActivity.m_serverType = extras.getString("md_serverType");

        }

        // m_ThemeColor gets a default here, but the theme actually used comes from m_theme below.
        if( BindIDActivity.m_ThemeColor == null) {
            BindIDActivity.m_ThemeColor = "Light";
        }

        // "Light" selects the "l" prefix; any other value selects "d".
        if (m_theme.equals("Light")) {
            m_ThemePrefix = "l";
        } else {
            m_ThemePrefix = "d";
        }
        BindIDActivity.m_GetExecuteText = "App Start";

        // The orientation is read once here, so drawables keep this prefix until the activity is
        // recreated.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            m_OrientationPrefix = "p";
        }
        else
        {
            m_OrientationPrefix = "l";
        }

        // The layout is found by name, for example "activity_bind_id_l" for the light theme.
        setContentView(getResources().getIdentifier("layout/activity_bind_id_" + m_ThemePrefix, "layout", getPackageName()));
        bindIDActivity = this;
        activity_bind_id = findViewById(getResources().getIdentifier("layout/activity_bind_id_" + m_ThemePrefix, "layout", getPackageName()));

        Tools.loadLocale(this);

        mainBackground = findViewById(R.id.mainBackground);
        // country code picker
        frame_flag = findViewById(R.id.frame_flag);
        img_Icon_Flag = findViewById(R.id.img_Icon_Flag);
        img_flag_close = findViewById(R.id.img_flag_close);
        img_Icon_FlagSelect = findViewById(R.id.img_Icon_FlagSelect);

        // Starting values for the picker: the buffer and the default flag image before any item is
        // chosen.
        m_flag_buffer = "66";
        img_Icon_Flag.setImageResource(getResources().getIdentifier("drawable/flag_th", "drawable", getPackageName() ) );

        // Each string in the countrycodes array feeds the list adapter, which is built with
        // ActivityController.root as its context.
        String[] m_countrycodearray = getResources().getStringArray(R.array.countrycodes);
        final ListView list = findViewById(R.id.list_flag);
        list.setAdapter(new CountriesListAdapter(ActivityController.root, m_countrycodearray));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                frame_flag.setVisibility(View.GONE);
                img_flag_close.setVisibility(View.GONE);
                // An item whose text is "12,AB" shows drawable "flag_ab" and sets m_flag_buffer to
                // "12"; field 1 is lower-cased with the English locale so resource lookup does not
                // depend on the device locale.
                img_Icon_Flag.setImageResource(getResources().getIdentifier("drawable/flag_" + parent.getItemAtPosition(position).toString().split(",")[1].toLowerCase(Locale.ENGLISH), "drawable", getPackageName() ) );
                m_flag_buffer = parent.getItemAtPosition(position).toString().split(",")[0];
            }
        });

        img_Icon_FlagSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frame_flag.setVisibility(View.VISIBLE);
                img_flag_close.setVisibility(View.VISIBLE);
            }
        });

        // Close the flag popup
        img_flag_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frame_flag.setVisibility(View.GONE);
                img_flag_close.setVisibility(View.GONE);
            }
        });

        // "Live" selects the fixed base address; any other server type reads md_serverURL from the
        // extras, with a default when that key is absent.
        if ( BindIDActivity.m_serverType.equals("Live")) {
            URLPath = "https://api.example/";
        } else {
            URLPath = extras.getString("md_serverURL", "http://203.0.113.10/");
        }
        DataPack = "";
        // The list is created empty here.
        tasks = new ArrayList<f_TaskInstantiate_Post>();

        btn_SignUp = findViewById(R.id.btn_SignUp);
        btn_ForgotPassword = findViewById(R.id.btn_ForgotPassword);
        frame_loading = findViewById(R.id.frame_loading);
        lbl_bindid_alert = findViewById(R.id.lbl_bindid_alert);
        img_typebindid = findViewById(R.id.img_typebindid);
        fl_email_input = findViewById(R.id.fl_email_input);
        fl_phone_input = findViewById(R.id.fl_phone_input);
        fl_password_input = findViewById(R.id.fl_password_input);
        fl_bindid_type_email = findViewById(R.id.fl_bindid_type_email);
        btn_bindid_type_email = findViewById(R.id.btn_bindid_type_email);
        lbl_bindid_type_email = findViewById(R.id.lbl_bindid_type_email);
        fl_bindid_type_phone = findViewById(R.id.fl_bindid_type_phone);
        btn_bindid_type_phone = findViewById(R.id.btn_bindid_type_phone);
        lbl_bindid_type_phone = findViewById(R.id.lbl_bindid_type_phone);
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
        frame_AlertPopup = findViewById(R.id.frame_AlertPopup);
        btn_AlertClose = findViewById(R.id.btn_AlertClose);
        lbl_AlertDetail = findViewById(R.id.lbl_AlertDetail);
        lbl_URLCheck = findViewById(R.id.lbl_URLCheck);
        btn_BindPlayID = findViewById(R.id.btn_BindPlayID);
        btn_BindPlayID_BG = findViewById(R.id.btn_BindPlayID_BG);
        btn_CancleBindPlayID = findViewById(R.id.btn_CancleBindPlayID);
        btn_CancleBindPlayID_BG = findViewById(R.id.btn_CancleBindPlayID_BG);
        btn_Back = findViewById(R.id.btn_Back);

        lbl_DetailPage = findViewById(R.id.lbl_DetailPage);

        // Called after all view lookups because f_ChangeTheme calls f_InitializeUI, which touches
        // those views.
        f_ChangeTheme(m_theme);
        btn_BindPlayID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f_OnClickRalviTecBindID();
            }
        });
        btn_SignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the registration page in a browser and closes this screen without any bind
                // callback.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://secure.example/register/registSelect.aspx?game=RalvitecIDAndroid"));
                startActivity(intent);
                onBackPressed();
            }
        });
        btn_ForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as sign-up: open the reset page in a browser, then finish with no
                // callback.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://secure.example/MemberRalvitec/resetSelect.aspx?game=RalvitecIDAndroid"));
                startActivity(intent);
                onBackPressed();
            }
        });
        // Cancel and back both report "Press Cancel Button By User" through callbackFail.
        btn_CancleBindPlayID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackFail("Press Cancel Button By User");
            }
        });
        btn_AlertClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is made invisible rather than gone, so it keeps its place in the
                // layout.
                frame_AlertPopup.setVisibility(View.INVISIBLE);
            }
        });

        // Clicking the tab that is already active does nothing, so f_ChangeTypeLogin only ever
        // runs as a real switch.
        fl_bindid_type_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBindIDEmailType) {
                    return;
                }
                f_ChangeTypeLogin();
            }
        });
        fl_bindid_type_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBindIDEmailType)

                {
                    return;

                }
                f_ChangeTypeLogin();
            }
        });

        btn_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackFail("Press Cancel Button By User");
            }
        });

        Log.d("PlaypassSDK", "Bind ID");

    }

    /**
     * Builds a post task for the full URL and parameter map and starts it; the task is not stored
     * in tasks.
     */
    public void requestData_Post(String cmdAdd, HashMap data) {
        final f_TaskInstantiate_Post instantiate_Post = new f_TaskInstantiate_Post(cmdAdd, data);
        instantiate_Post.execute();
    }

    /**
     * Posts the request off the UI thread and passes the reply back to f_BindIDResult on the UI
     * thread.
     */
    public class f_TaskInstantiate_Post extends AsyncTask<String, Integer, String> {
        public String m_Url;
        public HashMap m_HashMap;

        public f_TaskInstantiate_Post(String url, HashMap<String, String> hashMap) {
            m_Url = url;
            m_HashMap = hashMap;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the request, showing the loading overlay.
            frame_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... strings) {
            // Runs on a worker thread; the reply is also stored in the static m_GetExecuteText
            // before it is returned to onPostExecute.
            return BindIDActivity.m_GetExecuteText = HttpManager.getDataPost(m_Url, m_HashMap);

        }

        @Override
        public void onPostExecute(String data) {
            // Back on the UI thread: the overlay is hidden and the reply handled only when no
            // other tracked task remains.
            tasks.remove(this);
            if (tasks.size() == 0) {
                frame_loading.setVisibility(View.GONE);
                f_BindIDResult(data);
            }
        }
    }

    public boolean validateEmail(String email) {
        String Regex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(Regex);
        Matcher m = pattern.matcher(email);
        if (!m.matches()) {
            return false;
        }
        return true;
    }

    /**
     * One to twenty characters, each a letter, digit, '_' or '-'; "abc_123" passes, while "abc
     * 123" and any 21-character string fail.
     */
    public boolean validatePassword(String pass) {
        String Regex = "^([_A-Za-z0-9-]{1,20})$";
        Pattern pattern = Pattern.compile(Regex);
        Matcher m = pattern.matcher(pass);
        if (!m.matches()) {
            return false;
        }
        return true;
    }

    /**
     * matches() needs the whole string to be 1 to 15 digits; "0812345678" passes, while "" and
     * "081-234" fail.
     */
    public boolean validatePhone(String phone) {
        String Regex = "\\d{1,15}";
        Pattern pattern = Pattern.compile(Regex);
        Matcher m = pattern.matcher(phone);
        if (!m.matches()) {
            return false;
        }
        return true;
    }
}
