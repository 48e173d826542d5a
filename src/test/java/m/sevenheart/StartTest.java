/*
 * Drives app start-up under Robolectric. start() walks the splash through its timer into
 * MainActivity and keeps the ActivityController, and each test then switches tabs through the
 * bottom bar and inspects the embedded screen that LocalActivityManager holds. tab() clicks a bar
 * item and runs the main looper so the switch completes. assertShown() checks the embedded
 * activity's class and visibility, and that only the given one of the four bar items is selected.
 * Because controller and main are set only by start(), every test calls it first; the second test
 * also sends new intents through the kept controller to check the status extra.
 */
package m.sevenheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import m.sevenheart.addmeng.NewAMActivity;
import m.sevenheart.home.HomeActivity;
import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.person.PersonActivity;
import m.sevenheart.rentcar.RentCarActivity;

/** Start: the splash, MainActivity's tabs, the status extra and Back. */
public class StartTest extends AppTest {

    /**
     * Kept after setup so later steps can deliver new intents to the same MainActivity instead of
     * building a fresh one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The splash as the launcher starts it, then MainActivity as the splash starts it. */
    private void start() {
        // Two looper advances pin the splash's delay: at 2900 ms nothing has been started, and
        // after 100 ms more (3000 ms in all) MainActivity's intent is out and the splash is
        // finishing.
        WelcomeActivity welcome = open(WelcomeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // Back during the splash is swallowed (onKeyDown returns true) and does not finish the
        // activity, so the launch goes on.
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(welcome.isFinishing());
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // MainActivity is built from the very intent the splash started, so any extras it carries
        // reach the tab logic; setup() takes it through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
    }

    private void tab(int index) {
        bar().getChildAt(index).performClick();
        // Idling the main looper lets work posted by the click run before the test looks at the
        // shown tab.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity current() {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    private ViewGroup bar() {
        return main.findViewById(R.id.main_bottombar);
    }

    /** The tab screen shown: its decor view is the one visible in the container, and the bar marks it. */
    private void assertShown(int index, Class<? extends Activity> screen) {
        Activity current = current();
        assertEquals(screen, current.getClass());
        assertTrue(current.getWindow().getDecorView().isShown());
        // Each of the four bar items is checked: only the given index may be selected, and the
        // label names the failing item.
        for (int i = 0; i < 4; i++) assertEquals("tab " + i, i == index, bar().getChildAt(i).isSelected());
    }

    @Test
    public void splashOpensTaxiTabAndTabsSwitch() {
        start();
        // Start-up must leave both an image and an apk folder under SevenHeart in external
        // storage.
        File root = new File(Environment.getExternalStorageDirectory(), "SevenHeart");
        assertTrue(new File(root, "image").isDirectory() && new File(root, "apk").isDirectory());
        // The splash's intent opens tab 1, whereas a MainActivity intent with no status extra
        // lands on tab 0, as the other test shows.
        assertShown(1, RentCarActivity.class);

        tab(0);
        assertShown(0, HomeActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the update offer
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        RecyclerView list = current().findViewById(R.id.rv_homelist);
        // The home list fills asynchronously, so the test polls until the first row is bound
        // before reading it.
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("文三路·精致单人间", text(list.getChildAt(0), R.id.tv_home_adess));

        Activity before = current();
        tab(1);
        tab(0); // the tab's screen is made once and shown again
        assertEquals(before, current());

        // The first Back on MainActivity is consumed and only answers with the press-again toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出七心短租", toast());
    }

    @Test
    public void franchiseAndMeNeedLogin() {
        start();
        // Franchise (2) and Me (3) refuse a guest: each click starts the login screen, and the
        // shown tab falls back to index 0, not to tab 1, which was showing before.
        for (int index = 2; index <= 3; index++) {
            tab(index);
            assertEquals(IdentityActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertShown(0, HomeActivity.class);
        }

        login("13800000001", "123456");
        tab(2);
        // Once logged in, tab 2 starts no login screen and shows the franchise screen in place.
        assertNull(nextStarted());
        assertShown(2, NewAMActivity.class);
        tab(3);
        assertShown(3, PersonActivity.class);
        assertEquals("小七", text(current(), R.id.tv_person_uname));

        // newIntent on the kept controller re-selects the tab: status 1 shows tab 1, and an intent
        // without the extra shows tab 0.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("status", 1));
        assertShown(1, RentCarActivity.class);
        controller.newIntent(new Intent(main, MainActivity.class));
        assertShown(0, HomeActivity.class);
    }
}
