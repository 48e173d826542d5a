/*
 * Tests the order detail screen against the seed orders. It is opened by order number, either
 * through an intent built here or the one the order list starts, and the tests wait until the
 * amount line is filled. They check each field's text, how a discount shows in the amount line,
 * when the key, pay and renew buttons appear and what they do, and the guide and phone dialogs.
 * Some tests change a seed order on the server before opening, so the screen shows the changed
 * data.
 */
package m.sevenheart.person;

import static m.sevenheart.person.OrderListTest.answer;
import static m.sevenheart.person.OrderListTest.day;
import static m.sevenheart.person.OrderListTest.row;
import static m.sevenheart.person.OrderListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.math.BigDecimal;

import org.junit.Test;

import com.jude.rollviewpager.RollPagerView;

import m.sevenheart.R;
import m.sevenheart.AppTest;
import m.sevenheart.rili.RiLiActivity;
import sevenheart.server.Store;

/** The order detail screen (seed orders of 小七: 1 paid and living in room 4, 2 paid and ended, 3 unpaid). */
public class OrderDetailTest extends AppTest {

    /** Opens the detail of the order the way its opener does, and waits until it is filled. */
    private static OrderListDetailActivity detail(Intent intent) {
        OrderListDetailActivity detail = open(OrderListDetailActivity.class, intent);
        // The 实付款 prefix appears only once the detail has loaded, so this wait covers the request.
        waitFor(() -> text(detail, R.id.tv_zje).startsWith("实付款"));
        return detail;
    }

    private static OrderListDetailActivity detail(int order) {
        // The order number is 10000000000000 followed by the order id, e.g. order 1 gives
        // 100000000000001.
        return detail(intent(OrderListDetailActivity.class).putExtra("order_sn", "10000000000000" + order));
    }

    /**
     * Returns the server's own order object, so assigning its fields changes what the next load
     * sees.
     */
    private Store.Order order(int id) {
        return server.orders().stream().filter(o -> o.id == id).findFirst().get();
    }

    private static boolean shown(OrderListDetailActivity detail, int id) {
        return detail.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rowOpensTheOrderAndItsKey() {
        login("13800000001", "123456");
        OrderListActivity list = rows(open(OrderListActivity.class), 3);
        // Row 2 of the order list opens order 1, as the 订单号 line below shows.
        click(row(list, 2), R.id.linaer_orderlist);
        OrderListDetailActivity detail = detail(started());
        assertEquals("玄武湖·双床房", text(detail, R.id.tv_roomname));
        assertEquals("双床房-宜住2人", text(detail, R.id.tv_roomdetail));
        // Order 1 runs from yesterday to two days ahead, three days, with dates formatted by
        // OrderListTest.day.
        assertEquals("租住时间：" + day(-1) + "-" + day(2) + " 共3天", text(detail, R.id.tv_rztime));
        assertEquals("租住人：小七", text(detail, R.id.tv_rzperson));
        assertEquals("联系电话：13800000001", text(detail, R.id.tv_rztel));
        assertEquals("订单号：100000000000001", text(detail, R.id.tv_ordersn));
        assertEquals("订单状态：已支付", text(detail, R.id.tv_orderstatus));
        assertEquals("南京市玄武区玄武巷8号0810室", text(detail, R.id.tv_orderdetail_address));
        assertEquals("客服电话：4008008888", text(detail, R.id.tv_orderdetail_tel));
        // With nothing off, the order amount and the paid amount are both 654.
        assertEquals("订单金额：￥654", text(detail, R.id.tv_yje));
        assertEquals("实付款：￥654", text(detail, R.id.tv_zje));
        assertTrue(shown(detail, R.id.btn_againorder));

        assertEquals("获取电子钥匙", text(detail, R.id.tv_get_pass));
        // Order 1 is paid and under way, so the key button fetches the key and shows it as a
        // toast.
        click(detail, R.id.tv_get_pass);
        waitFor(() -> "电子钥匙：561382".equals(toast()));
    }

    @Test
    public void amountsKeyAndButtonsFollowTheOrder() {
        login("13800000001", "123456");
        // Lowering the paid amount from 654 to 600 shows the difference, 54.0, as a discount.
        order(1).amount = new BigDecimal("600"); // paid with a coupon
        assertEquals("实付款：￥600（已优惠54.0元）", text(detail(1), R.id.tv_zje));

        OrderListDetailActivity ended = detail(2);
        // An ended order has no key button but can still be renewed.
        assertFalse(shown(ended, R.id.tv_get_pass));
        assertTrue(shown(ended, R.id.btn_againorder));
        assertEquals("杭州市西湖区文三路90号", text(ended, R.id.tv_orderdetail_address));

        // Once order 3 is marked paid, the key button asks the server, which refuses because the
        // stay has not begun.
        order(3).paid = true; // paid, but the stay has not begun
        OrderListDetailActivity early = detail(3);
        click(early, R.id.tv_get_pass);
        waitFor(() -> "不在入住期内，不能获取电子钥匙".equals(toast()));
    }

    @Test
    public void unpaidOrderOpensPaymentWithItsAmount() {
        login("13800000001", "123456");
        OrderListDetailActivity unpaid = detail(3);
        // An unpaid order shows its status, hides renew, and turns the key button into a pay
        // button.
        assertEquals("未支付", text(unpaid, R.id.tv_pay_status));
        assertEquals("杭州市西湖区北山街18号", text(unpaid, R.id.tv_orderdetail_address));
        assertFalse(shown(unpaid, R.id.btn_againorder));
        assertEquals("立即支付", text(unpaid, R.id.tv_get_pass));
        click(unpaid, R.id.tv_get_pass);
        Intent pay = started();
        // The payment screen gets the order's amount, 596, as a string extra.
        assertEquals("596", pay.getStringExtra("order_amount"));
    }

    @Test
    public void renewChecksTheRoomThenOpensTheCalendar() {
        login("13800000001", "123456");
        // Renewing order 1 checks room 4 on the server, then starts the calendar with is_xz set
        // and the room id, vip price 218, the guest's name and phone, and the first image.
        click(detail(1), R.id.btn_againorder);
        Intent calendar = started();
        assertEquals(RiLiActivity.class.getName(), calendar.getComponent().getClassName());
        assertTrue(calendar.getBooleanExtra("is_xz", false));
        assertEquals("4 218 小七 13800000001 http://images.example/img/room4_1.png",
                calendar.getStringExtra("room_id") + " " + calendar.getStringExtra("vip_price") + " "
                        + calendar.getStringExtra("user_name") + " " + calendar.getStringExtra("tel") + " "
                        + calendar.getStringExtra("thumb"));

        // Moving order 1 to room 3, which is under repair, makes the check refuse and start
        // nothing.
        order(1).roomId = 3; // the room under repair
        click(detail(1), R.id.btn_againorder);
        waitFor(() -> "该房间维修中，不能续租".equals(toast()));
        assertNull(nextStarted());
    }

    @Test
    public void phoneAsksThenDialsAndTheGuideShowsPictures() {
        // No login is needed here, and the guide dialog appears as the screen opens.
        OrderListDetailActivity detail = detail(1);
        Dialog guide = dialog(); // shown on opening
        RollPagerView pager = guide.findViewById(R.id.roll_view_pager);
        // The roll pager's first child is its ViewPager, which holds four guide pictures.
        assertEquals(4, ((ViewPager) pager.getChildAt(0)).getAdapter().getCount());
        click(guide.getWindow().getDecorView(), R.id.img_close);
        assertFalse(guide.isShowing());
        // The padding image reopens the guide as a new dialog.
        click(detail, R.id.img_padding);
        assertTrue(dialog().isShowing());
        assertTrue(dialog() != guide);

        // The right header button asks before dialling; answer confirms, and the dial intent uses
        // the customer service number shown on the screen.
        click(detail, R.id.header_title_right_linear);
        assertEquals("是否联系租住？", text(dialog().getWindow().getDecorView(), R.id.edit_msg));
        answer(R.id.commit);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008008888", dial.getDataString());
    }
}
