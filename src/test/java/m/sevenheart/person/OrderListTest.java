/*
 * Tests the order list screen against the test server. Each test logs in, opens OrderListActivity,
 * waits in rows() until the RecyclerView has settled, then taps row buttons and checks both the
 * rendered text and the server's Store.Order records. Tests change server orders in place (paid,
 * roomId) and reopen or pull the list to see how the app reacts to each server answer. The static
 * helpers need only an Activity or a View, so they hold no per-test state.
 */
package m.sevenheart.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import m.sevenheart.AppTest;
import m.sevenheart.R;
import m.sevenheart.home.BookingTest;
import m.sevenheart.home.OrderSureActivity;
import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.rili.RiLiActivity;
import m.sevenheart.service.SevenHeartService;
import sevenheart.server.Store;

/** The order list of 小七 (seed: order 3 unpaid room 1, order 2 paid and ended, order 1 paid and living in room 4). */
public class OrderListTest extends AppTest {

    /**
     * Formats today plus n days through LocalDate.toString as yyyy-MM-dd, the form the list
     * prints; day(5) is five days after the run date.
     */
    static String day(int n) {
        return "" + LocalDate.now().plusDays(n);
    }

    /** Logs in as 小七 and opens the order list the way the Me tab does. */
    private OrderListActivity fromMe() {
        // Going through the Me tab makes the tab's own intent open the list; nextStarted returns
        // that intent, and the three rows are the seeded orders.
        login("13800000001", "123456");
        PersonActivity me = open(PersonActivity.class);
        click(me, R.id.linear_order);
        return rows(open(OrderListActivity.class, nextStarted()), 3);
    }

    /** Waits until the list shows that many rows and the next-page request their showing sends has come back. */
    static <T extends Activity> T rows(T list, int count) {
        RecyclerView rv = list.findViewById(R.id.rv_orderlist);
        // All three checks are needed: the adapter count can reach count before layout attaches
        // the rows, and a progress dialog still showing would catch later clicks and dialog()
        // checks.
        waitFor(() -> rv.getAdapter().getItemCount() == count && rv.getChildCount() == count && !dialog().isShowing());
        return list;
    }

    static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.rv_orderlist);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws for an off-screen row; the paging test scrolls before reading row 11.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The pay, check-out and renew buttons as the user sees them, empty for a hidden one. */
    static String buttons(View row) {
        // Builds three comma-terminated fields in pay, check-out, renew order, so an unpaid order
        // gives "去支付,,," and a hidden button leaves its field empty.
        String s = "";
        for (int id : new int[]{R.id.tv_orderlist_gopay, R.id.tv_orderlist_tf, R.id.tv_orderlist_xz}) {
            s += (row.findViewById(id).getVisibility() == View.VISIBLE ? text(row, id) : "") + ",";
        }
        return s;
    }

    Store.Order order(int id) {
        // Returns null once the order is deleted, which the delete test relies on; the tests
        // assign this object's fields to change what the server answers next.
        return server.orders().stream().filter(o -> o.id == id).findFirst().orElse(null);
    }

    /** Clicks a button of the confirm dialog now showing. */
    static void answer(int button) {
        // dialog() is the latest shown dialog, so this must run while the confirm dialog is still
        // on top.
        click(dialog().getWindow().getDecorView(), button);
    }

    @Test
    public void listFromMeShowsOrdersNewestFirstAndRefreshes() {
        OrderListActivity list = fromMe();
        // Newest first: position 0 is order 3 (unpaid), 1 is order 2 (ended), 2 is order 1
        // (living).
        View unpaid = row(list, 0), ended = row(list, 1), living = row(list, 2);
        assertEquals("未支付", text(unpaid, R.id.tv_orderlist_status));
        assertEquals("西湖畔·湖景大床房", text(unpaid, R.id.tv_orderlist_roomname));
        assertEquals("大床房-宜住2人 杭州市西湖区", text(unpaid, R.id.tv_orderlist_roomdetail));
        assertEquals(day(5) + "-" + day(7) + " 共2天", text(unpaid, R.id.tv_orderlist_roomdetime));
        assertEquals("总金额：￥596", text(unpaid, R.id.tv_orderlist_zj));
        assertEquals("去支付,,,", buttons(unpaid));
        assertEquals("已支付", text(ended, R.id.tv_orderlist_status));
        assertEquals(",已退租,续租,", buttons(ended));
        assertEquals(",退租,续租,", buttons(living));

        order(3).paid = true; // paid elsewhere; a pull shows it
        // The server's store object is locked for the whole block, so the refresh answer cannot
        // return until the block ends; meanwhile the list must already be empty.
        synchronized (ReflectionHelpers.getField(server, "store")) { // its answer held back
            pull(list.findViewById(R.id.srl_orderlist));
            assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_orderlist)).getChildCount()); // no stale row to tap
        }
        // Releasing the lock lets the reload fill the three rows again.
        rows(list, 3);
        waitFor(() -> "已支付".equals(text(row(list, 0), R.id.tv_orderlist_status)));
        assertEquals("已支付,,续租,", buttons(row(list, 0)));
        click(row(list, 0), R.id.tv_orderlist_gopay); // the reused row's pay listener is gone
        // Half a second gives a stray pay listener time to start an activity, and none may appear.
        pass(500);
        assertNull(nextStarted());
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.rv_orderlist)).getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.srl_orderlist)).isRefreshing());
        server.stop(); // a failed pull stops its spinner too
        pull(list.findViewById(R.id.srl_orderlist));
        waitFor(() -> "请求异常".equals(toast()));
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.srl_orderlist)).isRefreshing());
    }

    @Test
    public void listWithoutLoginOpensTheLoginScreen() {
        // Without a stored login, opening the list sends the user to IdentityActivity instead.
        open(OrderListActivity.class);
        assertEquals(IdentityActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void payChecksTheRoomBeforeOpeningPayment() {
        OrderListActivity list = fromMe();
        click(row(list, 0), R.id.tv_orderlist_gopay);
        Intent pay = started();
        assertEquals(PayUtilActivity.class.getName(), pay.getComponent().getClassName());
        // The unpaid order's sn travels as an extra, and the payment screen shows the amount
        // followed by 元.
        assertEquals("100000000000003", pay.getStringExtra("order_sn"));
        assertEquals("596元", text(open(PayUtilActivity.class, pay), R.id.moneys));

        // Each pair is a room id and the refusal toast the app must show for it; moving order 3
        // onto that room and reopening the list drives the check made before payment.
        String[][] refusals = {{"3", "该房间维修中，不能支付"}, {"4", "该房间已出租，不能支付"}};
        for (String[] room : refusals) {
            order(3).roomId = Integer.parseInt(room[0]);
            list = rows(open(OrderListActivity.class), 3);
            click(row(list, 0), R.id.tv_orderlist_gopay);
            waitFor(() -> room[1].equals(toast()));
            // A refused room must not start the payment screen.
            assertNull(nextStarted());
        }
        order(3).roomId = 2; // being cleaned: the user is told, and pays
        list = rows(open(OrderListActivity.class), 3);
        click(row(list, 0), R.id.tv_orderlist_gopay);
        assertEquals(PayUtilActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("该房间打扫中", toast());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        login("13800000001", "123456");
        // With the three seeded orders this makes twelve, so the first page holds ten and
        // scrolling to row 9 fetches the last two.
        for (int i = 0; i < 9; i++) { // nine more orders, ten a page
            SevenHeartService.getInstance().order_add(new HashMap<>(Map.of("token", token(), "room_id", "5",
                    "check_in", day(2 * i), "check_out", day(2 * i + 1), "user_name", "小七", "tel", "13800000001", "price", "268")));
        }
        OrderListActivity list = open(OrderListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_orderlist);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // The last added order (i = 8) checks in on day(16) and comes first; substring(0, 10)
        // keeps only its check-in date.
        assertEquals(day(16), text(row(list, 0), R.id.tv_orderlist_roomdetime).substring(0, 10));
        rv.scrollToPosition(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollToPosition(11);
        // Row 11 is the oldest seeded order and exists only after the second page has arrived.
        waitFor(() -> rv.findViewHolderForAdapterPosition(11) != null);
        assertEquals("玄武湖·双床房", text(row(list, 11), R.id.tv_orderlist_roomname));
    }

    @Test
    public void checkOutAsksThenEndsTheOrderAndReloads() {
        OrderListActivity list = fromMe();
        click(row(list, 2), R.id.tv_orderlist_tf);
        assertEquals("提前退房可以获取相应的奖励，你确定现在退房吗？", text(dialog().getWindow().getDecorView(), R.id.edit_msg));
        // Dismissing must leave the server order untouched.
        answer(R.id.dismiss);
        assertFalse(dialog().isShowing());
        assertFalse(order(1).checkedOut);

        click(row(list, 2), R.id.tv_orderlist_tf);
        answer(R.id.commit);
        RecyclerView rv = list.findViewById(R.id.rv_orderlist);
        waitFor(() -> rv.getChildCount() == 3 && "已退租".equals(text(rv.getChildAt(2), R.id.tv_orderlist_tf)));
        assertTrue(order(1).checkedOut);
        // Checking out ends the stay today, so the server sets checkOut to the current date.
        assertEquals(LocalDate.now(), order(1).checkOut);
        waitFor(() -> !dialog().isShowing()); // the reload's progress dialog
        click(row(list, 2), R.id.tv_orderlist_tf); // a label now: no second check-out dialog
        assertFalse(dialog().isShowing());
    }

    @Test
    public void deleteAsksThenRemovesEndedOrdersOnly() {
        OrderListActivity list = fromMe();
        click(row(list, 2), R.id.linearDel); // still living in it
        answer(R.id.commit);
        waitFor(() -> "订单尚未结束，不能删除".equals(toast()));
        // The refused delete leaves all three orders on the server.
        assertEquals(3, server.orders().size());

        click(row(list, 1), R.id.linearDel);
        assertEquals("确认是否删除？", text(dialog().getWindow().getDecorView(), R.id.edit_msg));
        answer(R.id.commit);
        // After order 2 is deleted, two rows remain and the living order moves up to position 1.
        rows(list, 2);
        assertNull(order(2));
        assertEquals("玄武湖·双床房", text(row(list, 1), R.id.tv_orderlist_roomname));
        assertEquals(",退租,续租,", buttons(row(list, 1)));
    }

    @Test
    public void renewPicksDatesThenSubmitsANewOrder() {
        OrderListActivity list = fromMe();
        click(row(list, 2), R.id.tv_orderlist_xz);
        Intent calendar = started();
        // The renew path marks the calendar intent with is_xz set to true.
        assertTrue(calendar.getBooleanExtra("is_xz", false));
        RiLiActivity rili = open(RiLiActivity.class, calendar);
        click(rili, R.id.tv_rili_sure);
        // Confirming before any date is picked is refused with a toast.
        assertEquals("请选择入住时间", toast());
        // Tapping offsets 3 and 5 picks the stay's check-in and check-out, as the checks on the
        // new order below confirm.
        BookingTest.tap(rili, 3);
        BookingTest.tap(rili, 5);
        click(rili, R.id.tv_rili_sure);

        OrderSureActivity sure = open(OrderSureActivity.class, started());
        assertEquals("玄武湖·双床房", text(sure, R.id.tv_roomname));
        assertEquals("小七", text(sure, R.id.edit_username));
        assertEquals("13800000001", text(sure, R.id.edit_tel));
        assertEquals(day(3), text(sure, R.id.tv_rztime));
        assertEquals("总金额￥436", text(sure, R.id.tv_zje));
        click(sure, R.id.checkBox_xy);
        click(sure, R.id.btn_commitorder);
        Intent pay = started();
        assertEquals("436", pay.getStringExtra("order_amount"));
        // The renewal is appended after the three seeded orders, hence index 3, and keeps order
        // 1's room 4.
        Store.Order renewal = server.orders().get(3);
        assertEquals(pay.getStringExtra("order_sn"), renewal.sn);
        assertEquals(4, renewal.roomId);
        assertEquals(day(3) + " " + day(5) + " 小七", renewal.checkIn + " " + renewal.checkOut + " " + renewal.userName);

        order(1).roomId = 3; // the room under repair
        // Four rows now, with the living order pushed to position 3 by the newer renewal.
        list = rows(open(OrderListActivity.class), 4);
        click(row(list, 3), R.id.tv_orderlist_xz);
        waitFor(() -> "该房间维修中，不能续租".equals(toast()));
        assertNull(nextStarted());
    }
}
