/*
 * Checks the edge rules of the screens: failure callbacks for a refused key, an unreachable
 * server, a cancel or an error in the guest, Google, Facebook and bind flows; saving of login
 * codes 100, 200 and 201; the local IP address reported; bind input checks that send nothing; and
 * toUnicode and MD5 output. With unitySDK set, failures are read back from the log through
 * unity().
 */
package com.ralvitec.android.playparkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import accountserver.AccountServer;

import java.net.InetAddress;
import java.net.NetworkInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class RulesTest extends LoginTestBase {

    /** A server address where nothing answers. */
    static String noServer() throws Exception {
        // A server is started and stopped at once to get a local port where nothing listens, so a
        // request to it gets no answer.
        HttpServer closed = AccountServer.start(0, SECRET);
        closed.stop(0);
        return "http://127.0.0.1:" + closed.getAddress().getPort() + "/";
    }

    static String failure(String callback) throws Exception {
        // Reads the first failure message of the callback and requires error_code "ext" in it.
        JSONObject json = unity(callback).get(0);
        assertEquals("ext", json.getString("error_code"));
        return json.getString("errorMessage");
    }

    @Test
    public void guestLoginFailsOnARefusedKeyAndWithoutServer() throws Exception {
        // Unity mode makes answers go out as "Unity" log lines that unity() can read.
        ActivityController.unitySDK = true;
        // The wrong key makes the server refuse the guest login; the message carries the server's
        // code 10002.
        AutoLoginActivity guest = Robolectric.buildActivity(AutoLoginActivity.class,
                settings("Light").putExtra("md_secretKey", "wrong")).setup().get();
        awaitServer();
        assertEquals("Guest Login : Key Miss Match  (10002)", failure("loginCallBackFailure"));
        assertTrue(guest.isFinishing());
        // A failed login starts no CheckLogin answer.
        assertNull(started("CheckLogin"));

        // Clearing the log lets failure() read the second case's message at index 0.
        ShadowLog.clear();
        Robolectric.buildActivity(AutoLoginActivity.class, settings("Light").putExtra("md_serverURL", noServer())).setup();
        awaitServer();
        assertEquals("Guest Login : No data from server.", failure("loginCallBackFailure"));
    }

    @Test
    public void googleFailuresAnswerLoginCallBackFailure() throws Exception {
        ActivityController.unitySDK = true;
        RalvitecLoginActivity window = window(settings("Light"));
        SignInActivity signIn = open(window, R.id.btn_Google, SignInActivity.class);
        // A canceled account chooser with no data produces the sign-in error message, and both the
        // window and the sign-in screen close.
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(failure("loginCallBackFailure").startsWith("Google Sign In : ApiException with : "));
        assertTrue(window.isFinishing() && signIn.isFinishing());

        ShadowLog.clear();
        // A chosen account with no server behind the URL gives exactly one failure callback.
        signIn = open(window(settings("Light").putExtra("md_serverURL", noServer())), R.id.btn_Google, SignInActivity.class);
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK, ScreensTest.googleAccount());
        awaitServer();
        assertEquals(1, unity("loginCallBackFailure").size());

        ShadowLog.clear();
        // GoogleActivity started directly, without the chooser, also gives one failure when
        // nothing answers.
        Robolectric.buildActivity(GoogleActivity.class, settings("Light").putExtra("md_serverURL", noServer())).setup();
        awaitServer();
        assertEquals(1, unity("loginCallBackFailure").size());

        ShadowLog.clear();
        Robolectric.buildActivity(GoogleActivity.class, settings("Light").putExtra("md_secretKey", "wrong")).setup();
        awaitServer();
        // With a refused key the Google screen reports unexpected data rather than the server's
        // code.
        assertEquals("Google Signin  : Unexpected data.", failure("loginCallBackFailure"));
    }

    @Test
    public void facebookFailures() throws Exception {
        ActivityController.unitySDK = true;
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, settings("Light")).setup().get();
        // Waiting first lets the screen's own request finish before Back is pressed, so only the
        // cancel is reported.
        awaitServer();
        facebook.findViewById(R.id.btn_Back).performClick();
        assertEquals("Facebook ID : Cancel by user", failure("loginCallBackFailure"));
        assertTrue(facebook.isFinishing());

        ShadowLog.clear();
        Robolectric.buildActivity(FacebookActivity.class, settings("Light").putExtra("md_serverURL", noServer())).setup();
        awaitServer();
        assertTrue(failure("loginCallBackFailure").startsWith("Facebook ID : "));
        // Exactly one callback: an unreachable server does not report its failure twice.
        assertEquals(1, unity("loginCallBackFailure").size());

        // Built with no intent, so the sign-in screen runs without host settings.
        FacebookSigninActivity signIn = Robolectric.buildActivity(FacebookSigninActivity.class).setup().get();
        // Two kinds of canceled result, one with no data and one with an error extra; each click
        // shows the dialog and each result must dismiss it.
        for (Intent result : new Intent[]{null, new Intent().putExtra("error", "network")}) {
            signIn.findViewById(R.id.btnLogin).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, result);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Creating a window sets playpasssdk, which PlayIDActivity needs to copy the host extras.
        window(settings("Light"));
        signIn.findViewById(R.id.btnLogin).performClick();
        String profile = "{\"id\":\"9\",\"name\":\"Di Wu\",\"first_name\":\"Di\",\"last_name\":\"Wu\"}";
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("token", "tok9").putExtra("profile", profile));
        // Runs the work posted on the main thread after the result, including the start of
        // PlayIDActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(PlayIDActivity.class, started(PlayIDActivity.class.getName())).setup();
        Intent profileIntent = started(FacebookActivity.class.getName());
        assertEquals("9", profileIntent.getStringExtra("f_FBID"));
        // The profile has no email, and the screen forwards an empty string rather than null.
        assertEquals("", profileIntent.getStringExtra("f_email"));
    }

    @Test
    public void loginAnswers100To201SaveTheWholeAnswer() throws Exception {
        // A window is created first, so playpasssdk is set for the screens built below.
        window(settings("Light"));
        Class<?>[] screens = {AutoLoginActivity.class, SignInActivity.class, GoogleActivity.class, FacebookActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), settings("Light")).setup().get();
            // Waiting lets each screen's own login finish first, so it cannot overwrite the file
            // after the codes written below.
            awaitServer();
            for (String code : new String[]{"100", "200", "201"}) {
                // f_LoginResult is called by reflection with each code; the saved file must hold
                // that code, showing the whole answer was written.
                screen.getMethod("f_LoginResult", String.class).invoke(activity, "{\"error_code\":\"" + code + "\"}");
                assertEquals(screen + " " + code, code, new JSONObject(savedLogin(activity)).getString("error_code"));
            }
        }
    }

    @Test
    public void theLocalIpAddressSentIsThisMachines() throws Exception {
        Class<?>[] screens = {SignInActivity.class, GoogleActivity.class, FacebookActivity.class};
        for (Class<?> screen : screens) {
            // Built without setup, so onCreate never runs and no request is sent.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).get();
            String ip = (String) screen.getMethod("getLocalIpAddress").invoke(activity);
            // getByInetAddress gives null when no local interface has the address, so a non-null
            // result shows the address belongs to this machine.
            assertNotNull(screen.getName() + " " + ip, NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));
        }
    }

    @Test
    public void bindInputChecksShowTheirAlertAndSendNothing() throws Exception {
        BindIDActivity bind = Robolectric.buildActivity(BindIDActivity.class, settings("Light")).setup().get();
        // Each row holds a phone, a password and the name of the alert string expected: an empty
        // phone, a phone with a dash, and a password with a space and "!".
        String[][] cases = {
                {"", "pass_1", "bindid_phone_boxempty"},
                {"08-1234", "pass_1", "bindid_phone_failcharacter"},
                {"0812345678", "bad pass!", "bindid_password_failcharacter"},
        };
        for (String[] input : cases) {
            ((EditText) bind.findViewById(R.id.txt_Phone)).setText(input[0]);
            ((EditText) bind.findViewById(R.id.txt_Password)).setText(input[1]);
            bind.findViewById(R.id.btn_BindPlayID).performClick();
            awaitServer();
            // The expected text is looked up by resource name, so it follows the current locale.
            int text = bind.getResources().getIdentifier(input[2], "string", bind.getPackageName());
            assertEquals(bind.getString(text), ((TextView) bind.findViewById(R.id.lbl_bindid_alert)).getText().toString());
            // In all three cases the test expects the password border to show the alert drawable.
            assertEquals(R.drawable.lp_border_alert, drawableOf(bind.findViewById(R.id.border_password)));
        }
        // Switching to the email tab leaves the email box empty, which must give its own alert and
        // border.
        bind.findViewById(R.id.fl_bindid_type_email).performClick();
        bind.findViewById(R.id.btn_BindPlayID).performClick();
        awaitServer();
        assertEquals(bind.getString(R.string.bindid_email_boxempty), ((TextView) bind.findViewById(R.id.lbl_bindid_alert)).getText().toString());
        assertEquals(R.drawable.lp_border_alert, drawableOf(bind.findViewById(R.id.border_email)));
        // None of these checks starts a BindAccount answer or closes the screen.
        assertNull(started("BindAccount"));
        assertFalse(bind.isFinishing());
    }

    static BindIDActivity bindWith(Intent settings, String phone) {
        BindIDActivity bind = Robolectric.buildActivity(BindIDActivity.class, settings).setup().get();
        ((EditText) bind.findViewById(R.id.txt_Phone)).setText(phone);
        ((EditText) bind.findViewById(R.id.txt_Password)).setText("pass_1");
        bind.findViewById(R.id.btn_BindPlayID).performClick();
        return bind;
    }

    @Test
    public void bindAnswersAlertOnServerErrorAndUnityCallbacks() throws Exception {
        // A refused key with unitySDK left false.
        BindIDActivity bind = bindWith(settings("Light").putExtra("md_secretKey", "wrong"), "0811111111");
        awaitServer();
        TextView alert = bind.findViewById(R.id.lbl_bindid_alert);
        // The server's message and code are shown in the alert label.
        assertEquals("10002: invalid Key. ( code : 10002 )", alert.getText().toString());
        assertEquals(View.VISIBLE, alert.getVisibility());
        bind.findViewById(R.id.btn_CancleBindPlayID).performClick();
        // Outside Unity mode, canceling after a server error sends no Unity failure callback but
        // still closes the screen.
        assertTrue(unity("bindingAccountFailureCallback").isEmpty());
        assertTrue(bind.isFinishing());

        // In Unity mode a successful bind both logs bindingAccountCallback with the phone as
        // user_id and starts a BindAccount intent.
        ActivityController.unitySDK = true;
        bindWith(settings("Light"), "0822222222");
        awaitServer();
        assertEquals("0822222222", unity("bindingAccountCallback").get(0).getString("user_id"));
        assertEquals("BindAccount", started("BindAccount").getAction());
        // Back on a fresh bind screen reports a cancel through bindingAccountFailureCallback.
        Robolectric.buildActivity(BindIDActivity.class, settings("Dark")).setup().get().findViewById(R.id.btn_Back).performClick();
        assertEquals("Binding Account : Press Cancel Button By User", failure("bindingAccountFailureCallback"));
    }

    @Test
    public void toUnicodeDecodesEscapesAndKeysAreMd5OfUtf8() {
        assertEquals("\u0e2a\u0e21 Lee", ActivityController.toUnicode("\\u0e2a\\u0e21 Lee"));
        assertEquals("C:\\users\\u12G4 \\u00", ActivityController.toUnicode("C:\\users\\u12G4 \\u00"));
        assertNull(ActivityController.toUnicode(null));
        // Compares the hex output with a known MD5 of empty input, showing lowercase two-digit
        // formatting.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Tools.f_MD5Hash(""));
        // Non-ASCII input is hashed from its UTF-8 bytes.
        assertEquals("9e6b19e1bfaccfe11a3a9741068f2d18", Tools.f_MD5Hash("\u0e2a\u0e21"));
    }
}
