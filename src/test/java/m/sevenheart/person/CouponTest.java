package m.sevenheart.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.home.HomeActivity;
import m.sevenheart.home.StayTest;
import m.sevenheart.identity.IdentityActivity;
import sevenheart.server.Store;

/**
 * Tests the coupon list, both as the user's own list and as the list for one room's booking,
 * seeding coupons into the server through held. The first test reaches the list through
 * MainActivity's Me tab. It checks each coupon's state label, amount, threshold and date range,
 * and that only a usable coupon's button sends the user back to the home tab. The others check
 * that the user's list pages as ten then two, and that a room's list holds only the coupons that
 * fit and does not grow when scrolled to the end.
 */
public class CouponTest extends StayTest {

    static RecyclerView list(YHQActivity yhq) {
        return yhq.findViewById(R.id.rv_colllist);
    }

    @Test
    public void myCouponsShowTheirStateAndUseOpensTheRoomList() {
        login("13800000001", "123456");
        // MainActivity hosts each tab as an activity in its LocalActivityManager; the Me tab is
        // child 3 of the bottom bar, and its activity is registered under the id "3".
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup tabs = main.get().findViewById(R.id.main_bottombar);
        tabs.getChildAt(3).performClick();
        PersonActivity me = (PersonActivity) main.get().getLocalActivityManager().getActivity("3");
        click(me, R.id.linear_yhq);
        YHQActivity yhq = open(YHQActivity.class, nextStarted());
        // The seed gives 小七 four coupons.
        waitFor(() -> list(yhq).getAdapter().getItemCount() == 4);
        // newest first: 4 used, 3 expired, 2 and 1 usable
        assertEquals("已使用", text(row(list(yhq), 0), R.id.tv_yhq_sy));
        assertEquals("已过期", text(row(list(yhq), 1), R.id.tv_yhq_sy));
        assertEquals("立即使用", text(row(list(yhq), 2), R.id.tv_yhq_sy));
        synchronized (ReflectionHelpers.getField(server, "store")) { // a pull's answer held back
            pull(yhq.findViewById(R.id.srl_coll));
            assertEquals(0, list(yhq).getChildCount()); // no stale row to tap
        }
        waitFor(() -> list(yhq).getChildCount() > 0);
        // Row 3 is coupon 1: 50 off orders of 200, valid from ten days ago to thirty days ahead,
        // shown as yyyy.MM.dd-yyyy.MM.dd.
        View first = row(list(yhq), 3);
        assertEquals("￥50", text(first, R.id.tv_yhq_money));
        assertEquals("满200元可用", text(first, R.id.tv_yhq_mj));
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        LocalDate today = LocalDate.now();
        assertEquals(today.minusDays(10).format(f) + "-" + today.plusDays(30).format(f), text(first, R.id.tv_yhq_time));

        click(row(list(yhq), 0), R.id.tv_yhq_sy); // a used one does nothing
        assertNull(nextStarted());
        // A usable coupon starts MainActivity and closes the coupon screen.
        click(first, R.id.tv_yhq_sy);
        Intent use = nextStarted();
        assertEquals(MainActivity.class.getName(), use.getComponent().getClassName());
        assertTrue(yhq.isFinishing());
        main.newIntent(use); // MainActivity is singleTask: the running one gets the intent
        // The new intent switches MainActivity to tab 0, the home activity, which is shown and
        // whose bar button is selected.
        assertTrue(main.get().getLocalActivityManager().getActivity("0") instanceof HomeActivity);
        assertTrue(main.get().getLocalActivityManager().getActivity("0").getWindow().getDecorView().isShown());
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    /** Eight more usable coupons of 小七's, good anywhere: twelve in all, two pages. */
    void addCoupons() {
        List<Store.Coupon> coupons = held("coupons");
        for (int i = 0; i < 8; i++) {
            Store.Coupon c = new Store.Coupon();
            // The new coupons have ids 200 to 207 and thresholds 50 to 57, all starting today;
            // newest first puts id 207, threshold 57, at the top later.
            c.id = 200 + i; c.userId = 1; c.money = BigDecimal.valueOf(5); c.fullMoney = BigDecimal.valueOf(50 + i);
            c.city = "全国通用"; c.start = LocalDate.now(); c.end = c.start.plusDays(9);
            coupons.add(c);
        }
    }

    @Test
    public void aRoomsCouponsStayTheRoomsAtTheEndOfTheList() {
        addCoupons();
        login("13800000001", "123456");
        // Type 1, together with a room id and a price, asks for the coupons that apply to that
        // room's booking instead of all the user's coupons.
        YHQActivity yhq = open(YHQActivity.class, intent(YHQActivity.class).putExtra("type", 1).putExtra("room_id", "1").putExtra("price", "596"));
        waitFor(() -> list(yhq).getAdapter().getItemCount() == 9); // all but 南京's, the used and the expired
        row(list(yhq), 8); // scrolled to the end
        // Waits half a second for any page-2 load; none comes, as all nine fit on one page of ten.
        pass(500);
        assertEquals(9, list(yhq).getAdapter().getItemCount());
    }

    @Test
    public void myCouponsArePagedAndNeedLogin() {
        open(YHQActivity.class);
        assertEquals(IdentityActivity.class.getName(), started().getComponent().getClassName());

        addCoupons();
        login("13800000001", "123456");
        YHQActivity yhq = open(YHQActivity.class);
        // Twelve coupons in all, of which the first page holds ten.
        waitFor(() -> list(yhq).getAdapter().getItemCount() == 10);
        assertEquals("满57元可用", text(row(list(yhq), 0), R.id.tv_yhq_mj));
        row(list(yhq), 9); // scrolled to the end: page 2
        waitFor(() -> list(yhq).getAdapter().getItemCount() == 12);
        assertEquals("满200元可用", text(row(list(yhq), 11), R.id.tv_yhq_mj));
        click(row(list(yhq), 8), R.id.tv_yhq_sy); // used and expired, on rows reused from usable ones
        click(row(list(yhq), 9), R.id.tv_yhq_sy);
        // Neither click starts anything, so a reused row does not keep a usable row's action.
        assertNull(nextStarted());
    }
}
