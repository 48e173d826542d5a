/*
 * Tests booking end to end: choosing dates on the calendar; the order screen's prices, coupons,
 * checks and contract; order creation on the test server; and the payment result screen. The
 * helpers share state through UserInfoContext: store() writes the check-in and check-out that the
 * detail and order screens read, and stored() reads them back. calendar() opens RiLiActivity from
 * room 1's detail screen, and day() maps a date to its calendar cell so that tap() can pick dates
 * as offsets from TODAY. WXAPIFactory.paidForTests chooses the payment outcome and is reset after
 * every test.
 */
package m.sevenheart.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.identity.IdentityActivity;
import m.sevenheart.person.OrderListDetailActivity;
import m.sevenheart.person.PayUtilActivity;
import m.sevenheart.person.YHQActivity;
import m.sevenheart.rili.RiLiActivity;
import m.sevenheart.utils.UserInfoContext;
import m.sevenheart.wxapi.WXPayEntryActivity;
import sevenheart.server.Store;

public class BookingTest extends StayTest {
    /**
     * Taken once when the class loads; every date in these tests is an offset from it.
     */
    static final LocalDate TODAY = LocalDate.now();

    @After
    public void unpaid() {
        // paidForTests is static, so the paid outcome set in the last test would otherwise reach
        // later tests.
        WXAPIFactory.paidForTests = false;
    }

    /** The calendar cell of that day (this month or the next). */
    public static View day(RiLiActivity rili, LocalDate d) {
        LocalDate first = TODAY.withDayOfMonth(1);
        // Weeks in the grid start on Sunday: getValue() gives 1 for Monday to 7 for Sunday, and %
        // 7 turns that into 0 to 6 blank cells before the 1st, after one leading cell. If the 1st
        // is a Wednesday (3), day 10 sits at 1 + 3 + 9 = 13.
        int position = 1 + first.getDayOfWeek().getValue() % 7 + d.getDayOfMonth() - 1;
        if (d.getMonthValue() != TODAY.getMonthValue())
            position += first.lengthOfMonth() + 1 + first.plusMonths(1).getDayOfWeek().getValue() % 7;
        return row((RecyclerView) rili.findViewById(R.id.rv_rili), position);
    }

    public static void tap(RiLiActivity rili, int daysFromToday) {
        day(rili, TODAY.plusDays(daysFromToday)).performClick();
    }

    static String stored(String key) {
        // Any key other than "dateIn" reads the check-out date.
        return "dateIn".equals(key) ? UserInfoContext.getDatein(RuntimeEnvironment.getApplication())
                : UserInfoContext.getDateout(RuntimeEnvironment.getApplication());
    }

    static void store(LocalDate in, LocalDate out) {
        // Dates are stored in LocalDate's yyyy-MM-dd form, and null as an empty string, which the
        // order screen treats as not chosen.
        UserInfoContext.setUserInfoForm(RuntimeEnvironment.getApplication(), "dateIn", in == null ? "" : "" + in);
        UserInfoContext.setUserInfoForm(RuntimeEnvironment.getApplication(), "dateOut", out == null ? "" : "" + out);
    }

    /** The date row of room 1's detail opens the calendar, once its taken days are in. */
    static RiLiActivity calendar(GoodDetailActivity detail) {
        click(detail, R.id.linear_seldate);
        Intent pick = nextStarted();
        assertEquals("1", pick.getStringExtra("room_id"));
        RiLiActivity rili = open(RiLiActivity.class, pick);
        // Day +5 is taken by a seed order; waiting until its cell ends in 已租 makes sure the taken
        // days are in before any tap.
        waitFor(() -> ((TextView) day(rili, TODAY.plusDays(5))).getText().toString().endsWith("已租"));
        return rili;
    }

    static String dialogText(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    @Test
    public void bookingWithACouponCreatesTheOrderAndOpensPayment() {
        login("13800000001", "123456");
        GoodDetailActivity detail = RoomDetailTest.detail("1");
        RiLiActivity rili = calendar(detail);
        // Check-in on day +1 and check-out on day +3 make two nights, and the check-out cell gets
        // the 退租 suffix.
        tap(rili, 1);
        tap(rili, 3);
        assertTrue(((TextView) day(rili, TODAY.plusDays(3))).getText().toString().endsWith("退租"));
        click(rili, R.id.tv_rili_sure);
        assertTrue(rili.isFinishing());
        LocalDate in = TODAY.plusDays(1), out = TODAY.plusDays(3);
        // Confirming writes the picked dates where the detail and order screens read them.
        assertEquals("" + out, stored("dateOut"));

        click(detail, R.id.tv_rz_hy);
        Intent sure = nextStarted();
        // The member button passes the member price, 298.
        assertEquals("298", sure.getStringExtra("price"));
        OrderSureActivity order = open(OrderSureActivity.class, sure);
        assertEquals("西湖畔·湖景大床房", text(order, R.id.tv_roomname));
        assertEquals("大床房-宜住2人", text(order, R.id.tv_roomdetail));
        assertEquals("" + in, text(order, R.id.tv_rztime));
        // Two nights at 298 give 596.
        assertEquals("2天", text(order, R.id.tv_zzday));
        assertEquals("总金额￥596", text(order, R.id.tv_zje));
        waitFor(() -> text(order, R.id.tv_yhq).equals("有1张优惠券可用"));

        click(order, R.id.tv_yhq);
        Intent pickCoupon = nextStarted();
        // The coupon list receives the order total, against which a coupon's threshold is checked
        // in aCouponBelowItsThresholdIsRefused.
        assertEquals("596", pickCoupon.getStringExtra("price"));
        YHQActivity coupons = open(YHQActivity.class, pickCoupon);
        RecyclerView list = coupons.findViewById(R.id.rv_colllist);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        click(row(list, 0), R.id.tv_yhq_sy);
        assertTrue(coupons.isFinishing());
        // The coupon screen's result is relayed by hand; 50 off turns 596 into 546.0, the total
        // now shown with a decimal part.
        shadowOf(order).receiveResult(pickCoupon, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("总金额￥546.0", text(order, R.id.tv_zje));
        assertEquals("优惠50.0元", text(order, R.id.tv_yhq));

        click(order, R.id.tv_moneydetail);
        // The price breakdown dialog repeats the dates, unit price, nights, subtotal and
        // discounted total.
        assertEquals(in + "-" + out, dialogText(R.id.tv_orderdetail_rq));
        assertEquals("298", dialogText(R.id.tv_orderdetail_dj));
        assertEquals("2", dialogText(R.id.tv_orderdetail_sl));
        assertEquals("￥596", dialogText(R.id.tv_orderdetail_xj));
        assertEquals("￥546.0", dialogText(R.id.tv_orderdetail_zj));
        dialog().findViewById(R.id.linear_dismiss).performClick();

        type(order, R.id.edit_username, "张三");
        type(order, R.id.edit_tel, "13912345678");
        click(order, R.id.tv_yy);
        RZYYActivity contract = open(RZYYActivity.class, nextStarted());
        String terms = text(contract, R.id.tv_htcontent);
        DateTimeFormatter cn = DateTimeFormatter.ofPattern("yyyy年MM月dd日");
        // The contract is filled from the shop and from the guest's typed name and phone; its
        // dates use the year-month-day pattern above.
        assertTrue(terms, terms.startsWith("甲方：七心公寓西湖店\n电话：4008008888\n乙方：张三\n电话：13912345678"));
        assertTrue(terms, terms.contains("自 " + in.format(cn) + " 至 " + out.format(cn) + " 止，共计 2 天"));
        assertTrue(terms, terms.contains("¥: 298 元/天），乙方一次性付清 2 日租金合计（¥: 596 元）"));

        click(order, R.id.checkBox_xy);
        click(order, R.id.btn_commitorder);
        // Committing creates the order, goes to payment and closes the order screen.
        Intent pay = started();
        assertEquals(PayUtilActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(order.isFinishing());
        // The newest server order is the one just made. Its amount is compared with compareTo, so
        // 546 and 546.00 count as equal, while the intent carries "546" with no decimal part.
        Store.Order made = server.orders().get(server.orders().size() - 1);
        assertEquals(made.sn, pay.getStringExtra("order_sn"));
        assertEquals("546", pay.getStringExtra("order_amount"));
        assertEquals(0, new BigDecimal(546).compareTo(made.amount));
        assertEquals(1, made.couponId);
        assertEquals("张三", made.userName);
        assertEquals(in, made.checkIn);
        assertEquals(out, made.checkOut);
        // The order is created unpaid and the coupon is spent at once.
        assertFalse(made.paid);
        assertTrue(server.coupons().get(0).used);
    }

    @Test
    public void takenAndPastDaysCannotBePickedAndBookingNeedsACheckOut() {
        login("13800000001", "123456");
        GoodDetailActivity detail = RoomDetailTest.detail("1");
        // Without a check-out date the member button refuses and starts nothing.
        click(detail, R.id.tv_rz_hy);
        assertEquals("请选择退租时间", toast());
        assertNull(nextStarted());

        RiLiActivity rili = calendar(detail);
        tap(rili, 5); // taken by seed order 3
        // Yesterday is tapped only when it falls in this month, since day() covers no earlier
        // month.
        if (TODAY.getDayOfMonth() > 1) tap(rili, -1); // past
        // Both taps were ignored, so confirming still finds no check-in.
        click(rili, R.id.tv_rili_sure);
        assertEquals("请选择入住时间", toast());
        tap(rili, 1);
        click(rili, R.id.tv_rili_sure);
        assertEquals("请选择退租时间", toast());
        // Tapping the check-in day again is refused as a check-out.
        tap(rili, 1);
        assertEquals("退租日期须晚于入住日期", toast());
        // Day +7 would span the taken day +5, so the range is refused.
        tap(rili, 7); // over the taken days
        assertEquals("所选时间段内有已出租的日期", toast());
        assertFalse(rili.isFinishing());
        // Nothing is stored while the calendar holds refused choices.
        assertEquals("", stored("dateIn"));
        // Day +3 is accepted as check-out for the +1 check-in.
        tap(rili, 3);
        tap(rili, 2); // both chosen: a tap starts over
        tap(rili, 4);
        click(rili, R.id.tv_rili_sure);
        assertEquals("" + TODAY.plusDays(2), stored("dateIn"));
        assertEquals("" + TODAY.plusDays(4), stored("dateOut"));

        // With dates stored, the guest button opens the order screen for a logged-in user too.
        click(detail, R.id.tv_rz_yk);
        assertEquals(OrderSureActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aGuestBooksAtMarketPriceAndIsSentToLogin() {
        GoodDetailActivity detail = RoomDetailTest.detail("1");
        click(detail, R.id.tv_rz_hy);
        // A guest's tap on the member button sends them to login.
        assertEquals(IdentityActivity.class.getName(), nextStarted().getComponent().getClassName());

        store(TODAY.plusDays(1), TODAY.plusDays(2));
        click(detail, R.id.tv_rz_yk);
        Intent sure = nextStarted();
        // The guest button passes the market price, 368, and the stored stay is one night.
        assertEquals("368", sure.getStringExtra("price"));
        OrderSureActivity order = open(OrderSureActivity.class, sure);
        // A guest is offered no coupon, and the total is one night at 368.
        assertEquals("暂无可用优惠券", text(order, R.id.tv_yhq));
        assertEquals("总金额￥368", text(order, R.id.tv_zje));
        fill(order);
        click(order, R.id.btn_commitorder);
        // Committing as a guest sends them to login and creates no order: the server still holds
        // its 3 orders.
        assertEquals(IdentityActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(3, server.orders().size());
    }

    static void fill(OrderSureActivity order) {
        type(order, R.id.edit_username, "张三");
        type(order, R.id.edit_tel, "13912345678");
        click(order, R.id.checkBox_xy);
    }

    /** The order screen as the detail's member button opens it for that room and vip price. */
    static OrderSureActivity confirm(String roomId, String price, LocalDate in, LocalDate out) {
        // The dates are stored first because the order screen reads them; is_hy marks the member
        // booking that the detail's member button would make.
        store(in, out);
        Intent intent = intent(OrderSureActivity.class).putExtra("room_id", roomId).putExtra("price", price).putExtra("is_hy", true);
        return open(OrderSureActivity.class, intent);
    }

    @Test
    public void theOrderChecksRunInTheirOrderAndTheServerRefusesTakenDays() {
        login("13800000001", "123456");
        OrderSureActivity order = confirm("1", "298", TODAY.plusDays(5), TODAY.plusDays(6));
        // The checks run one at a time: each commit gets the next message, then the matching fix
        // clears that check, so moving a check earlier or later breaks the loop. "1391234" is not
        // empty but too short, which is how the format check is reached.
        String[] expected = {"请输入姓名", "请输入手机号", "请输入正确手机号格式", "请勾选确认已阅读租住协议"};
        Runnable[] fix = {() -> type(order, R.id.edit_username, "张三"), () -> type(order, R.id.edit_tel, "1391234"),
                () -> type(order, R.id.edit_tel, "13912345678"), () -> click(order, R.id.checkBox_xy)};
        for (int i = 0; i < expected.length; i++) {
            click(order, R.id.btn_commitorder);
            assertEquals(expected[i], toast());
            fix[i].run();
        }
        // With check-in cleared the commit asks for a stay time, and with check-out cleared it
        // asks for check-out; neither makes an order.
        store(null, TODAY.plusDays(6));
        click(order, R.id.btn_commitorder);
        assertEquals("请选择租住时间", toast());
        store(TODAY.plusDays(5), null);
        click(order, R.id.btn_commitorder);
        assertEquals("请选择退租时间", toast());
        assertEquals(3, server.orders().size());

        // Days +5 to +6 pass every local check, but seed order 3 already holds day +5, so the
        // server refuses, naming the date, and no order or payment starts.
        store(TODAY.plusDays(5), TODAY.plusDays(6));
        click(order, R.id.btn_commitorder);
        waitFor(() -> (TODAY.plusDays(5) + " 已被预订，请重新选择日期").equals(toast()));
        assertEquals(3, server.orders().size());
        assertNull(nextStarted());
    }

    @Test
    public void aCouponBelowItsThresholdIsRefused() {
        login("13800000001", "123456");
        OrderSureActivity order = confirm("2", "128", TODAY.plusDays(1), TODAY.plusDays(1)); // same day: one night
        assertEquals("1天", text(order, R.id.tv_zzday));
        waitFor(() -> text(order, R.id.tv_yhq).equals("有1张优惠券可用"));
        click(order, R.id.tv_yhq);
        YHQActivity coupons = open(YHQActivity.class, nextStarted());
        RecyclerView list = coupons.findViewById(R.id.rv_colllist);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        click(row(list, 0), R.id.tv_yhq_sy); // 满200
        // 128 for one night is below the coupon's 200 threshold, so it is refused and the coupon
        // screen stays open.
        assertEquals("此优惠券不足满减金额，不能使用", toast());
        assertFalse(coupons.isFinishing());
    }

    @Test
    public void payingReachesTheResultScreenWithItsButtons() {
        login("13800000001", "123456");
        // The payment screen is opened directly for the third seed order, with amount 596.
        Intent intent = intent(PayUtilActivity.class).putExtra("order_amount", "596").putExtra("order_sn", "100000000000003");
        PayUtilActivity pay = open(PayUtilActivity.class, intent);
        assertEquals("596元", text(pay, R.id.moneys));
        click(pay, R.id.tv_ljpay);
        // With paidForTests false the result screen reports a cancelled payment and the order
        // stays unpaid.
        WXPayEntryActivity result = open(WXPayEntryActivity.class, started());
        assertEquals("取消支付", text(result, R.id.tv_pay_success));
        assertFalse(server.orders().get(2).paid);

        // The result screen has two buttons: one goes back to MainActivity, and one opens the
        // order's detail with its serial; the second also closes the result screen.
        click(result, R.id.btn_exc);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(result, R.id.btn_order);
        Intent detail = nextStarted();
        assertEquals(OrderListDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("100000000000003", detail.getStringExtra("order_sn"));
        assertTrue(result.isFinishing());

        // Setting the flag makes the next payment from the same pay screen succeed.
        WXAPIFactory.paidForTests = true;
        click(pay, R.id.tv_ljpay);
        assertEquals("支付成功", text(open(WXPayEntryActivity.class, started()), R.id.tv_pay_success));
    }
}
