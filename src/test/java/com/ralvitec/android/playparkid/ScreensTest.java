/*
 * Checks the success paths and screen behaviour: the window forwarding the host extras; guest,
 * Google and Facebook logins answering CheckLogin and saving that answer; binding answering
 * BindAccount; bind screen tabs, theme, link and country picker; answers fetched by GET; every
 * screen in both themes and orientations; and the saved language being applied.
 */
package com.ralvitec.android.playparkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends LoginTestBase {

    /**
     * The result data the account chooser returns: the account name and type plus the id and name
     * fields the screen reads.
     */
    static Intent googleAccount() {
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google").putExtra("id", "1001")
                .putExtra("displayName", "Ann Lee").putExtra("givenName", "Ann").putExtra("familyName", "Lee");
    }

    @Test
    public void windowOpensEachScreenWithItsOwnExtras() {
        RalvitecLoginActivity window = window(settings("Light"));
        // onCreate publishes the window in playpasssdk.
        assertEquals(window, RalvitecLoginActivity.playpasssdk);
        int[] buttons = {R.id.btn_Guest, R.id.btn_Google, R.id.btn_Facebook, R.id.btn_BindID};
        Class<?>[] screens = {AutoLoginActivity.class, SignInActivity.class, FacebookSigninActivity.class, BindIDActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            window.findViewById(buttons[i]).performClick();
            // started() removes the intent it finds, so each click's intent is looked up fresh.
            Intent intent = started(screens[i].getName());
            assertEquals(serverURL(), intent.getStringExtra("md_serverURL"));
            assertEquals("IN123", intent.getStringExtra("md_INMD"));
        }
        // Opening screens does not close the window.
        assertFalse(window.isFinishing());
    }

    @Test
    public void guestLoginAnswersCheckLoginAndSavesTheAnswer() throws Exception {
        RalvitecLoginActivity window = window(settings("Light"));
        AutoLoginActivity guest = open(window, R.id.btn_Guest, AutoLoginActivity.class);
        awaitServer();
        Intent answer = started("CheckLogin");
        // LOGIN_INT_KEY is 1 for a login answer; the bind answer below uses 2.
        assertEquals(1, answer.getIntExtra("LOGIN_INT_KEY", 0));
        JSONObject json = callback(answer);
        assertEquals("0", json.getString("error_code"));
        assertEquals("guest", json.getString("user_id"));
        assertEquals("true", json.getString("isGuest"));
        assertEquals("true", json.getString("isLogin"));
        // appKey begins with the device id from UniqueID, which stays the same across calls.
        assertTrue(json.getString("appKey").startsWith(UniqueID.getDeviceId(guest)));
        // After a successful login the window closes, and the saved file holds exactly the JSON
        // the host received.
        assertTrue(window.isFinishing());
        assertEquals(json.toString(), savedLogin(guest));
    }

    @Test
    public void googleSignInPostsTheChosenAccount() throws Exception {
        RalvitecLoginActivity window = window(settings("Dark"));
        SignInActivity signIn = open(window, R.id.btn_Google, SignInActivity.class);
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(signIn).getNextStartedActivityForResult();
        // The account chooser is started with request code 777.
        assertEquals(777, chooser.requestCode);
        shadowOf(signIn).receiveResult(chooser.intent, Activity.RESULT_OK, googleAccount());
        awaitServer();
        JSONObject json = callback(started("CheckLogin"));
        assertEquals("0", json.getString("error_code"));
        // master_id is "INGG." followed by the account id, 1001 here; Facebook uses "INFB." with
        // the Facebook id.
        assertEquals("INGG.1001", json.getString("master_id"));
        assertEquals("false", json.getString("isGuest"));
        assertEquals(json.toString(), savedLogin(signIn));
        assertTrue(window.isFinishing());
    }

    @Test
    public void googleLoginWithTheHostsData() throws Exception {
        ActivityController.unitySDK = true;
        // The host supplies g_* account data itself, so GoogleActivity logs in without the
        // chooser.
        Intent intent = settings("Light").putExtra("g_GGID", "2002").putExtra("g_email", "bo@example.com").putExtra("g_name", "Bo");
        Robolectric.buildActivity(GoogleActivity.class, intent).setup();
        awaitServer();
        JSONObject json = unity("loginCallBack").get(0);
        assertEquals("0", json.getString("error_code"));
        assertEquals("2002", json.getString("user_id"));
        assertEquals("false", json.getString("isGuest"));
    }

    @Test
    public void facebookLoginWithTheHostsDataDecodesNames() throws Exception {
        ActivityController.unitySDK = true;
        Intent intent = settings("Dark").putExtra("f_FBID", "77").putExtra("f_FBToken", "tok")
                .putExtra("f_name", "\\u0e2a\\u0e21 Lee").putExtra("f_firstName", "\\u0e2a\\u0e21").putExtra("f_lastName", "Lee");
        Robolectric.buildActivity(FacebookActivity.class, intent).setup();
        // The escaped names are already decoded into fd_name right after setup, before the server
        // answers.
        assertEquals("\u0e2a\u0e21 Lee", FacebookActivity.fd_name);
        awaitServer();
        assertEquals("INFB.77", unity("loginCallBack").get(0).getString("master_id"));
        // In Unity mode the answer goes to the log callback and also to a CheckLogin intent.
        assertEquals("INFB.77", callback(started("CheckLogin")).getString("master_id"));
    }

    @Test
    public void facebookSignInHandsTheProfileToTheLogin() throws Exception {
        RalvitecLoginActivity window = window(settings("Light"));
        FacebookSigninActivity signIn = open(window, R.id.btn_Facebook, FacebookSigninActivity.class);
        signIn.findViewById(R.id.btnLogin).performClick();
        // btnLogin starts the login for a result, which returns a token and the profile JSON.
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(signIn).getNextStartedActivityForResult();
        String profile = "{\"id\":\"88\",\"name\":\"Cy Ng\",\"first_name\":\"Cy\",\"last_name\":\"Ng\",\"email\":\"cy@example.com\",\"gender\":\"male\",\"birthday\":\"01/02/1990\"}";
        shadowOf(signIn).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("token", "tok88").putExtra("profile", profile));
        // Runs the posted work: the welcome toast and the start of PlayIDActivity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("welcome Cy Ng", ShadowToast.getTextOfLatestToast());
        // PlayIDActivity copies the profile into the intent for FacebookActivity and starts it.
        Robolectric.buildActivity(PlayIDActivity.class, started(PlayIDActivity.class.getName())).setup();
        Intent facebook = started(FacebookActivity.class.getName());
        assertEquals("tok88", facebook.getStringExtra("f_FBToken"));
        assertEquals("cy@example.com", facebook.getStringExtra("f_email"));
        assertEquals("Cy", facebook.getStringExtra("f_firstName"));
        assertEquals("Ng", facebook.getStringExtra("f_lastName"));
        // That intent then drives the server login, which ends with CheckLogin and the window
        // closing.
        Robolectric.buildActivity(FacebookActivity.class, facebook).setup();
        awaitServer();
        assertEquals("INFB.88", callback(started("CheckLogin")).getString("master_id"));
        assertTrue(window.isFinishing());
    }

    @Test
    public void bindingAGuestAnswersBindAccount() throws Exception {
        RalvitecLoginActivity window = window(settings("Light"));
        BindIDActivity bind = open(window, R.id.btn_BindID, BindIDActivity.class);
        ((EditText) bind.findViewById(R.id.txt_Phone)).setText("0812345678");
        ((EditText) bind.findViewById(R.id.txt_Password)).setText("pass_1");
        bind.findViewById(R.id.btn_BindPlayID).performClick();
        awaitServer();
        Intent answer = started("BindAccount");
        // The bind answer uses LOGIN_INT_KEY 2 and the BindAccount action.
        assertEquals(2, answer.getIntExtra("LOGIN_INT_KEY", 0));
        JSONObject json = callback(answer);
        assertEquals("0", json.getString("error_code"));
        // inmd echoes the host's md_INMD extra.
        assertEquals("IN123", json.getString("inmd"));
        assertEquals("0812345678", json.getString("user_id"));
        assertTrue(window.isFinishing() && bind.isFinishing());
    }

    @Test
    public void bindScreenTabsThemeAndLinks() {
        BindIDActivity bind = Robolectric.buildActivity(BindIDActivity.class, settings("Light")).setup().get();
        // The phone tab is shown first and the email input is hidden.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.fl_phone_input).getVisibility());
        assertEquals(View.GONE, bind.findViewById(R.id.fl_email_input).getVisibility());
        ((EditText) bind.findViewById(R.id.txt_Password)).setText("pass_1");
        bind.findViewById(R.id.fl_bindid_type_email).performClick();
        assertEquals(View.VISIBLE, bind.findViewById(R.id.fl_email_input).getVisibility());
        assertEquals(View.GONE, bind.findViewById(R.id.fl_phone_input).getVisibility());
        // Switching tabs clears the password and swaps the tab image.
        assertEquals("", ((EditText) bind.findViewById(R.id.txt_Password)).getText().toString());
        assertEquals(R.drawable.lp_typelogin_left, drawableOf(bind.findViewById(R.id.img_typebindid)));

        TextView detail = bind.findViewById(R.id.lbl_DetailPage);
        int light = detail.getCurrentTextColor();
        // f_ChangeTheme switches backgrounds, tab images and text colors; the detail text must
        // take themeData's normal color and differ from its Light color.
        bind.f_ChangeTheme("Dark");
        assertEquals(R.drawable.d_bgmaincolor, drawableOf(bind.findViewById(R.id.mainBackground)));
        assertEquals(R.drawable.dp_typelogin_left, drawableOf(bind.findViewById(R.id.img_typebindid)));
        assertEquals(Color.parseColor(ActivityController.themeData.m_ColorTextNormal), detail.getCurrentTextColor());
        assertNotEquals(light, detail.getCurrentTextColor());

        // The forgot-password link opens an https address with ACTION_VIEW and closes the bind
        // screen.
        bind.findViewById(R.id.btn_ForgotPassword).performClick();
        Intent link = started(Intent.ACTION_VIEW);
        assertTrue(link.getData().toString().startsWith("https://"));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void countryCodePicker() {
        BindIDActivity bind = Robolectric.buildActivity(BindIDActivity.class, settings("Light")).setup().get();
        ListView list = bind.findViewById(R.id.list_flag);
        // Row views come straight from the adapter, so the first row can be checked before the
        // list is shown.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("+66 Thailand", ((TextView) row.findViewById(R.id.txtViewCountryName)).getText().toString());
        assertEquals(R.drawable.flag_th, drawableOf(row.findViewById(R.id.imgViewFlag)));

        // The flag icon opens the picker; clicking row 1 stores "1" in m_flag_buffer, shows that
        // row's flag and hides the picker.
        bind.findViewById(R.id.img_Icon_FlagSelect).performClick();
        assertEquals(View.VISIBLE, bind.findViewById(R.id.frame_flag).getVisibility());
        shadowOf(list).performItemClick(1);
        assertEquals("1", bind.m_flag_buffer);
        assertEquals(R.drawable.flag_us, drawableOf(bind.findViewById(R.id.img_Icon_Flag)));
        assertEquals(View.GONE, bind.findViewById(R.id.frame_flag).getVisibility());
    }

    @Test
    public void answerFetchedByGetIsHandledAsALogin() throws Exception {
        ActivityController.unitySDK = true;
        String date = "12-17-2026 10:00:00";
        // Builds a LOGIN request by GET: the key is the MD5 of id, token, appkey, partnercode and
        // serviceid joined by ":", a trailing ":", then the date and the secret; the space in the
        // date is sent as %20.
        String url = serverURL() + "?action=LOGIN&id=viaGet&token=t&appkey=A1&partnercode=P01&serviceid=S01&date="
                + date.replace(" ", "%20") + "&key=" + Tools.f_MD5Hash("viaGet:t:A1:P01:S01:" + date + SECRET);
        Class<?>[] screens = {AutoLoginActivity.class, SignInActivity.class, GoogleActivity.class, FacebookActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), settings("Light")).setup().get();
            // Each screen's own login finishes first, so the GET answer comes in as a separate
            // request.
            awaitServer();
            // requestData is called by reflection with the prepared URL, and its answer must go
            // through the normal login handling.
            activity.getClass().getMethod("requestData", String.class).invoke(activity, url);
            awaitServer();
        }
        int viaGet = 0;
        for (JSONObject json : unity("loginCallBack")) {
            viaGet += json.getString("user_id").equals("viaGet") ? 1 : 0;
        }
        // One loginCallBack with user_id "viaGet" per screen, four in total.
        assertEquals(4, viaGet);
    }

    @Test
    public void everyScreenOpensInBothThemesAndOrientations() throws Exception {
        ActivityController.unitySDK = true;
        for (String orientation : new String[]{"port", "land"}) {
            // setQualifiers switches the orientation, and o keeps its first letter, "p" or "l".
            RuntimeEnvironment.setQualifiers(orientation);
            String o = orientation.substring(0, 1);
            for (String theme : new String[]{"Light", "Dark"}) {
                int background = theme.equals("Light") ? R.drawable.l_bgmaincolor : R.drawable.d_bgmaincolor;
                Class<?>[] screens = {AutoLoginActivity.class, SignInActivity.class, GoogleActivity.class, FacebookActivity.class};
                for (Class<?> screen : screens) {
                    Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), settings(theme)).setup().get();
                    // Each screen must show the background drawable of the theme it was started
                    // with.
                    assertEquals(screen + " " + theme, background, drawableOf(activity.findViewById(R.id.mainBackground)));
                    awaitServer();
                }
                // AutoLoginActivity stores the orientation letter in its static
                // m_OrientationPrefix.
                assertEquals(o, AutoLoginActivity.m_OrientationPrefix);
                BindIDActivity bind = Robolectric.buildActivity(BindIDActivity.class, settings(theme)).setup().get();
                // The expected border name is the theme letter, the orientation letter and
                // "_border_normal", so Dark in landscape looks for "dl_border_normal".
                assertEquals(bind.getResources().getIdentifier(theme.substring(0, 1).toLowerCase() + o + "_border_normal", "drawable", bind.getPackageName()),
                        drawableOf(bind.findViewById(R.id.border_phone)));
                // The window and the Facebook sign-in screen only need to open without throwing in
                // each combination.
                window(settings(theme));
                Robolectric.buildActivity(FacebookSigninActivity.class, settings(theme)).setup();
            }
        }
    }

    @Test
    public void savedLanguageIsAppliedToTheScreen() {
        BindIDActivity bind = Robolectric.buildActivity(BindIDActivity.class, settings("Light")).setup().get();
        // Without a saved language the screen keeps the default "en".
        assertEquals("en", bind.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // commit writes the preference at once, so the next screen's loadLocale reads "th".
        bind.getSharedPreferences(Tools.m_PrefsName, Context.MODE_PRIVATE).edit().putString("language", "th").commit();
        bind = Robolectric.buildActivity(BindIDActivity.class, settings("Light")).setup().get();
        assertEquals("th", bind.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
