/*
 * Tests the Me screen hosted in MainActivity's local activity manager. me() logs in, builds
 * MainActivity, taps tab 3 and returns the hosted PersonActivity; the tests then drive its rows,
 * the customer-service dialog and log-out. me() sets the main field that current() and
 * assertLoggedOut read, so it must run first in each test. Log-out is checked on both sides: the
 * stored login is cleared, the server refuses the old token, and the intent sent back switches
 * MainActivity to tab 0. A driver on a trip and a passenger with a pending call each meet an extra
 * step before logging out.
 */
package m.sevenheart.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import m.sevenheart.AppTest;
import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.home.HomeActivity;
import m.sevenheart.identity.FindPasswordActivity;
import m.sevenheart.utils.UserInfoContext;

/** Me (PersonActivity in MainActivity's tab 3): its rows, customer service and log out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco shows images only with real drawables
public class PersonTest extends AppTest {

    /**
     * Set by me(); null until it runs.
     */
    private ActivityController<MainActivity> main;

    /** Logs in, then opens MainActivity and taps its Me tab. */
    private PersonActivity me(String mobile) {
        login(mobile, "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) main.get().findViewById(R.id.main_bottombar)).getChildAt(3).performClick();
        // Idling the main looper lets the tab switch and the hosted activity's start finish before
        // current() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return (PersonActivity) current();
    }

    private Activity current() {
        return main.get().getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Returns the confirm dialog's decor view because a newer dialog soon replaces dialog(), and
     * callers still need to check whether this one is shown.
     */
    private static View confirmLogout(PersonActivity me) {
        click(me, R.id.btn_logout_commit);
        View confirm = dialog().getWindow().getDecorView();
        assertEquals("确认要退出登录吗？", text(confirm, R.id.edit_msg));
        click(confirm, R.id.commit);
        return confirm;
    }

    /** The stored login is cleared, the token is dead on the server and MainActivity goes to tab 0. */
    private void assertLoggedOut(String oldToken) throws Exception {
        waitFor(() -> token().isEmpty());
        assertEquals("", UserInfoContext.getUser_ID(RuntimeEnvironment.getApplication()));
        assertEquals("", UserInfoContext.getPassword(RuntimeEnvironment.getApplication()));
        assertFalse(UserInfoContext.GetIsRememberPsw(RuntimeEnvironment.getApplication()));
        // The server must answer the old token with status -9, unlike the 200 a live token gets in
        // the driver test.
        assertEquals(-9, post("/api/status/userstatus", "token", oldToken).getInt("status"));
        Intent next = nextStarted();
        assertEquals(0, next.getIntExtra("status", -1));
        // Robolectric records started intents without delivering them, so the intent is handed to
        // the controller by hand; its status extra 0 selects the home tab.
        main.newIntent(next);
        assertEquals(HomeActivity.class, current().getClass());
        assertTrue(((ViewGroup) main.get().findViewById(R.id.main_bottombar)).getChildAt(0).isSelected());
    }

    @Test
    public void meShowsUserAndOpensItsRows() {
        PersonActivity me = me("13800000001");
        assertEquals("小七", text(me, R.id.tv_person_uname));
        // The avatar loads asynchronously, so the test waits until Fresco has it in the memory
        // cache.
        waitFor(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse("http://images.example/img/avatar.png")));

        // Each pair is a row id and the activity its tap must start.
        Object[][] rows = {{R.id.linear_mycoll, CollectActivity.class}, {R.id.linear_yhq, YHQActivity.class},
                {R.id.linear_order, OrderListActivity.class}, {R.id.person_img, UserInfoActivity.class},
                {R.id.linear_updatepass, FindPasswordActivity.class}};
        for (Object[] row : rows) {
            click(me, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), nextStarted().getComponent().getClassName());
        }

        click(me, R.id.linear_kfcenter);
        View ask = dialog().getWindow().getDecorView();
        assertEquals("是否联系客服？", text(ask, R.id.edit_msg));
        click(ask, R.id.dismiss);
        // Dismissing must not start the dialer.
        assertNull(nextStarted());
        click(me, R.id.linear_kfcenter);
        click(dialog().getWindow().getDecorView(), R.id.commit);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + me.getString(R.string.addmeng_tel)), dial.getData());
    }

    @Test
    public void logoutClearsLoginAndEndsToken() throws Exception {
        PersonActivity me = me("13800000001");
        String token = token();
        View confirm = confirmLogout(me);
        assertLoggedOut(token);
        assertFalse(confirm.isShown());
    }

    @Test
    public void driverOnTripMayNotLogOut() throws Exception {
        String passenger = tokenOf("13800000001");
        PersonActivity me = me("13800000002");
        // The driver goes online, the passenger calls a ride and the driver accepts it, so the
        // driver is on an unfinished trip.
        post("/api/chauffeur/statusline", "token", token(), "status", "1");
        String sn = callRide(passenger, "西湖", "0"), token = token();
        post("/api/chauffeur/acceptorder", "token", token, "order_sn", sn);

        View confirm = confirmLogout(me);
        waitFor(() -> "还有未完成订单哦，完成后再退出登录！".equals(toast()));
        // The refused log-out leaves the token live and the confirm dialog open.
        assertEquals(200, post("/api/status/userstatus", "token", token).getInt("status"));
        assertTrue(confirm.isShown());

        // Moving the trip to status 1 on the server lets the second log-out attempt succeed.
        post("/api/chauffeur/changeorderstatus", "token", token, "order_sn", sn, "status", "1");
        click(confirm, R.id.dismiss);
        confirmLogout(me);
        assertLoggedOut(token);
        assertEquals("0", server.users().get(1).duty); // off duty: calls no longer go to him
    }

    @Test
    public void callingPassengerStopsTheCallFirst() throws Exception {
        // Another account goes on duty before the passenger calls.
        onDuty("13800000003");
        PersonActivity me = me("13800000001");
        String token = token();
        callRide(token, "西湖", "0");

        View confirm = confirmLogout(me);
        // Waits until the calling warning replaces the log-out confirm.
        waitFor(() -> dialog().getWindow().getDecorView() != confirm);
        View ask = dialog().getWindow().getDecorView();
        assertEquals("您现在正在叫车中，退出登录后不能保持叫车状态，是否退出？", text(ask, R.id.edit_msg));
        click(ask, R.id.dismiss);
        assertFalse(ask.isShown() || confirm.isShown());
        // Dismissing the warning keeps the ride at state 0 and the login unchanged.
        assertEquals(0, server.rides().get(0).state);
        assertEquals(token, token());

        View again = confirmLogout(me);
        waitFor(() -> dialog().getWindow().getDecorView() != again);
        click(dialog().getWindow().getDecorView(), R.id.commit);
        assertLoggedOut(token);
        // Confirming logs out and moves the ride to state 4 on the server.
        assertEquals(4, server.rides().get(0).state);
    }
}
