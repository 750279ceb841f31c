package com.sytadex.noc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralnoza.net.OkHttpUtils;
import com.ralnoza.utils.LPPrefsUtil;
import com.sytadex.noc.activity.LoginActivity;
import com.sytadex.noc.widgets.DateDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import nocstub.NocServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app in Robolectric against the NOC server stand-in (stubs/), one per test JVM:
 * all tests share one sandbox, whose first test starts it and points the noc.server setting at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class NocTestBase {

    public static final String DEMO_ACCOUNT = "demo@sytadex.com";
    public static final String DEMO_PASSWORD = "noc123456";

    protected static final NocServer server;

    static {
        try {
            // Port 0 lets the OS pick a free port, and getPort() reads back the real one.
            server = NocServer.start(0);
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions. A failure here fails every
            // test class that loads this base.
            throw new IllegalStateException(e);
        }
        // This must be set before the app first reads noc.server, which is why it sits in the
        // static initializer.
        System.setProperty("noc.server", "http://127.0.0.1:" + server.getPort() + "/");
    }

    /** Runs the main looper until the condition holds (requests come back on OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Every wait is limited to 15 s, after which the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle() runs the callbacks that OkHttp's threads have posted to the main looper, and
            // the condition is checked only after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // The short sleep gives the network threads time to finish between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Requests still in flight come back within their own test, not in the next one's set-up. */
    @After
    public void letRequestsComeBack() throws Exception {
        // The client is read from OkHttpUtils's private field each time, because offline() swaps
        // it.
        Dispatcher loDispatcher = ((OkHttpClient) client().get(OkHttpUtils.getInstance())).dispatcher();
        waitFor(() -> loDispatcher.runningCallsCount() == 0);
        // The final idle delivers the callbacks of the calls that have just finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field client() throws Exception {
        Field loClient = OkHttpUtils.class.getDeclaredField("moClient");
        loClient.setAccessible(true);
        return loClient;
    }

    /** Runs the step with the network down: the requests it sends fail, and their errors come back before it returns. */
    protected void offline(Runnable poStep) throws Exception {
        OkHttpClient loClient = (OkHttpClient) client().get(OkHttpUtils.getInstance());
        // This installs a copy of the client whose interceptor throws for every request, so each
        // call fails with an IOException without reaching the server.
        client().set(OkHttpUtils.getInstance(), loClient.newBuilder().addInterceptor(poChain -> {
            throw new IOException("offline");
        }).build());
        try {
            poStep.run();
            // The failing calls are awaited while the swapped client is still in place, so their
            // errors arrive before the real one returns.
            letRequestsComeBack();
        } finally {
            // The original client is always restored, even when the step throws.
            client().set(OkHttpUtils.getInstance(), loClient);
        }
    }

    /** Lets requests in flight come back, for checks that something did not happen. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        // This idles the main looper for a fixed half second and checks nothing.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T start(Class<T> poClass, Intent poIntent) {
        ActivityController<T> loController = Robolectric.buildActivity(poClass, poIntent);
        // setup() runs create, start and resume, and visible() attaches the window so that views
        // are laid out and drawn.
        return loController.setup().visible().get();
    }

    /** The activity that the given one started last, started in its turn. */
    protected static <T extends Activity> T next(Activity poFrom, Class<T> poClass) {
        Intent loIntent = shadowOf(poFrom).getNextStartedActivity();
        assertNotNull("nothing was started", loIntent);
        // The failure message names the class that was actually started.
        if (!poClass.getName().equals(loIntent.getComponent().getClassName())) {
            fail("started " + loIntent.getComponent().getClassName());
        }
        return start(poClass, loIntent);
    }

    protected static void type(Activity poAct, int piId, String psText) {
        ((EditText) poAct.findViewById(piId)).setText(psText);
    }

    protected static void click(Activity poAct, int piId) {
        View loView = poAct.findViewById(piId);
        assertNotNull(loView);
        loView.performClick();
    }

    protected static String text(Activity poAct, int piId) {
        return text(poAct.getWindow().getDecorView(), piId);
    }

    protected static String text(View poView, int piId) {
        return ((TextView) poView.findViewById(piId)).getText().toString();
    }

    /** Clicks the field and picks in the DateDialog it opens: the values fill its last pickers (year .. second). */
    protected static void pick(View poField, int... piValues) {
        poField.performClick();
        Dialog loDialog = ShadowDialog.getLatestDialog();
        assertTrue(loDialog instanceof DateDialog);
        int[] liPickers = {R.id.wv_year, R.id.wv_month, R.id.wv_day, R.id.wv_hour, R.id.wv_minute, R.id.wv_second};
        // The values fill the last pickers. For example, pick(f, 9, 30, 0) sets hour 9, minute 30
        // and second 0, while six values set year through second.
        for (int i = 0; i < piValues.length; i++) {
            ((NumberPicker) loDialog.findViewById(liPickers[liPickers.length - piValues.length + i])).setValue(piValues[i]);
        }
        loDialog.findViewById(R.id.btn_sure).performClick();
        // The dialog must close once it is confirmed.
        assertFalse(loDialog.isShowing());
    }

    /** The test's own call to the stand-in: a form POST, the answer's text. */
    protected static String post(String psUrl, String psForm) throws Exception {
        HttpURLConnection loConn = (HttpURLConnection) new URL(psUrl).openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        loConn.setDoOutput(true);
        loConn.getOutputStream().write(psForm.getBytes(StandardCharsets.UTF_8));
        // A non-2xx status makes getInputStream throw, failing the test.
        try (InputStream loIn = loConn.getInputStream()) {
            return new String(loIn.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Signs in as the demo user through the login screen; returns the login activity. */
    protected static LoginActivity signIn() {
        return signIn(DEMO_ACCOUNT, DEMO_PASSWORD);
    }

    /** Signs in through the login screen; returns the login activity. */
    protected static LoginActivity signIn(String psAccount, String psPassword) {
        LoginActivity loLogin = start(LoginActivity.class, null);
        type(loLogin, R.id.moEtAccount, psAccount);
        type(loLogin, R.id.moEtPassword, psPassword);
        click(loLogin, R.id.moTvLogin);
        // Sign-in counts as done once a session token is stored. A rejected account times out
        // here.
        waitFor(() -> !LPPrefsUtil.getInstance().getString("session_token").isEmpty());
        return loLogin;
    }
}
