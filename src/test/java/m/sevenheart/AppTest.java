package m.sevenheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.utils.UserInfoContext;
import sevenheart.server.ReplacementServer;

/**
 * Base of the job tests: a fresh replacement server per test, and the few steps every test takes
 * (wait for a request's answer, type, click, read toasts and dialogs, log in through the login screen).
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected ReplacementServer server;
    private final String location = System.getProperty("amap.location");

    @Before
    public void startServer() {
        server = ReplacementServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        locate(location);
    }

    /** The location setting the AMap stand-in reports (null: no fix). */
    protected static void locate(String latLng) {
        if (latLng == null) System.clearProperty("amap.location");
        else System.setProperty("amap.location", latLng);
    }

    /** Runs the main looper and lets background requests run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached in 10 s");
            sleep(20);
        }
    }

    /** Runs the main looper's clock forward while background work goes on. */
    protected static void pass(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The next Activity the app started (null when none). */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next Activity the app starts (after a request's answer). */
    protected static Intent started() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Forgets the Activities started so far. */
    protected static void drain() {
        while (nextStarted() != null) ;
    }

    protected static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Drags the list down the way a finger does, then lets the spinner settle (its end starts the refresh). */
    protected static void pull(SwipeRefreshLayout srl) {
        // a request still in flight (its progress dialog shows) would end the spinner when it is answered
        waitFor(() -> dialog() == null || !dialog().isShowing()); // also lays out a list just scrolled back to the top
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 70; y <= 650; y += 40) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 650, 0));
        // the spinner's animation runs on drawn frames; the host draws none, so draw three
        Canvas canvas = new Canvas(Bitmap.createBitmap(srl.getWidth(), srl.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 3; frame++) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(srl, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            srl.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Logs in the way a user does: the login screen, mobile and password, the login button. */
    protected static void login(String mobile, String password) {
        IdentityActivity identity = open(IdentityActivity.class);
        type(identity, R.id.edit_login_uname, mobile);
        type(identity, R.id.et_login_pass, password);
        click(identity, R.id.btn_identity_commit);
        waitFor(identity::isFinishing);
    }

    protected static String token() {
        return UserInfoContext.getToken(RuntimeEnvironment.getApplication());
    }

    /** A form post to the server, as the other phone sends it. */
    protected static JSONObject post(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2)
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.example" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(answer);
            }
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The other phone logs in; its token. */
    protected static String tokenOf(String mobile) {
        return post("/api/login/login", "mobile", mobile, "password", "123456").optString("token");
    }

    protected static String onDuty(String mobile) {
        String token = tokenOf(mobile);
        assertEquals(200, post("/api/chauffeur/statusline", "token", token, "status", "1").optInt("status"));
        return token;
    }

    /** The passenger's phone calls a ride from origin to 杭州东站; the order number. */
    protected static String callRide(String passenger, String origin, String timing) {
        return post("/api/rentcar/callcar", "token", passenger, "origin", origin, "destination", "杭州东站",
                "longitude", "120.155100", "latitude", "30.274100", "timing", timing).optJSONObject("data").optString("order_sn");
    }
}
