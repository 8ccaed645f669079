/*
 * Robolectric base that plays the host app. Before each test it starts a local account server with
 * the shared key, gives the package a signature, creates a plain host activity and resets the
 * SDK's static state; after each test it stops the server. Its helpers build the md_* settings,
 * open screens by clicking, wait for background requests, and read what the screens answered
 * through started intents, "Unity" log lines and the saved login file.
 */
package com.ralvitec.android.playparkid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import accountserver.AccountServer;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host's part: an account server on 127.0.0.1, a host activity, and the md_* extras it starts screens with. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {
    /**
     * Key shared by the server and md_secretKey; tests put another value in md_secretKey to make
     * the server refuse the key.
     */
    static final String SECRET = "s3cret";
    HttpServer server;
    Activity host;

    @Before
    public void startHost() throws Exception {
        // Port 0 is requested, and serverURL reads the port the server actually bound.
        server = AccountServer.start(0, SECRET);
        Application app = RuntimeEnvironment.getApplication();
        // Gives the app package one signature in the shadowed package manager, so code that reads
        // the package's signatures finds an entry.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201")};
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Statics can keep values from an earlier test in the same run, so each one is set again
        // here.
        ActivityController.root = host;
        ActivityController.unitySDK = false;
        // Cleared so that no window from an earlier test is found; window() sets it again.
        RalvitecLoginActivity.playpasssdk = null;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    String serverURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    Intent settings(String theme) {
        Intent intent = new Intent();
        intent.putExtra("md_partnerCode", "P01");
        intent.putExtra("md_serviceID", "S01");
        intent.putExtra("md_secretKey", SECRET);
        intent.putExtra("md_theme", theme);
        intent.putExtra("md_scenename", "Main");
        intent.putExtra("md_serverType", "Test");
        intent.putExtra("md_action", "login");
        intent.putExtra("md_INMD", "IN123");
        intent.putExtra("md_serverURL", serverURL());
        return intent;
    }

    RalvitecLoginActivity window(Intent settings) {
        return Robolectric.buildActivity(RalvitecLoginActivity.class, settings).setup().get();
    }

    /** Clicks a button of the window and starts the screen it asked for. */
    <T extends Activity> T open(RalvitecLoginActivity window, int button, Class<T> screen) {
        window.findViewById(button).performClick();
        // The screen is built from the intent the click actually started, so it gets the same
        // extras the window forwarded.
        return Robolectric.buildActivity(screen, started(screen.getName())).setup().get();
    }

    /** Waits until every request sent so far has its answer, then runs the main thread. */
    static void awaitServer() throws Exception {
        // The marker is queued on AsyncTask's serial executor, which runs tasks one at a time in
        // order, so it finishes only after every task queued before it; this covers only requests
        // run on that executor, and get throws TimeoutException after 20 seconds.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        // Runs the work that the finished tasks posted to the main thread, such as their result
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started with the given action or class name, or null. */
    static Intent started(String what) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents skipped before a match
        // are lost and the order of started() calls matters.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // && binds tighter than ||, so an intent matches on its action or, when it has a
            // component, on that component's class name.
            if (what.equals(intent.getAction()) || intent.getComponent() != null && what.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    static JSONObject callback(Intent answer) throws Exception {
        // The screens put the answer JSON as a string under "loginCallBack".
        return new JSONObject(answer.getStringExtra("loginCallBack"));
    }

    /** The messages the Unity game got through the given callback. */
    static List<JSONObject> unity(String callback) throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("PlaypassSDK/" + callback + ": ")) {
                // A line reads "PlaypassSDK/<callback>: <json>", so the JSON starts after 12 +
                // callback length + 2 characters; for "loginCallBack" (13 characters) that is
                // index 27.
                messages.add(new JSONObject(item.msg.substring(callback.length() + 14)));
            }
        }
        return messages;
    }

    /** What the screens saved with Tools.writeToFile. */
    static String savedLogin(Context context) throws Exception {
        try (FileInputStream in = context.openFileInput(Tools.m_LoginFile)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static int drawableOf(View view) {
        // The view must be an ImageView; the result is the R.drawable id its image was created
        // from, so tests compare it with resource ids.
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
