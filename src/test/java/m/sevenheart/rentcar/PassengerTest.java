/*
 * Exercises the passenger's side of the taxi tab against the test server. The qualifiers fix a
 * Chinese locale and a 360x640dp xhdpi screen. call() fills the pickup and destination, taps the
 * call button and returns the ride the server stored. The tests then play the driver through the
 * HTTP API (accepting, finishing or cancelling) and check which panels, texts and dialogs the app
 * shows, and what the server recorded. views() flattens a view tree so that a dialog's wheels and
 * buttons can be found.
 */
package m.sevenheart.rentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.support.v7.widget.RecyclerView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import m.sevenheart.R;
import m.sevenheart.identity.IdentityActivity;
import sevenheart.server.Store.Ride;

/** The passenger's side of the taxi tab: calling, booking, and the driver's pushes. */
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class PassengerTest extends RideTest {

    /** Fills the form and taps the call button; waits for the ride on the server. */
    Ride call(RentCarActivity taxi) {
        // The ride count is taken before the tap, so the wait also works when earlier rides exist,
        // as in the test that calls twice.
        int before = server.rides().size();
        type(taxi, R.id.edit_rent_now, "环城西路1号");
        type(taxi, R.id.edit_rent_go, "杭州东站");
        click(taxi, R.id.btn_gocar);
        waitFor(() -> server.rides().size() > before);
        // The new ride is taken to be the last one in the server's list.
        return lastRide();
    }

    @Test
    public void callNowComesBackAfterRestartAndCancelStopsIt() {
        onDuty(DRIVER);
        login(PASSENGER, "123456");
        RentCarActivity taxi = taxi();
        // The hint comes from the fix at 30.274100,120.155100 that RideTest sets before each test.
        assertEquals("环城西路附近(请填写详细位置)", hint(taxi));
        Ride ride = call(taxi);
        assertEquals("正在为您叫车中...", text(taxi, R.id.btn_gocar));
        assertTrue(shown(taxi, R.id.btn_disjc));
        // An immediate call is stored with timing "0", the fix's coordinates to six decimals and
        // state 0.
        assertEquals("环城西路1号|杭州东站|0|120.155100|30.274100|0",
                String.join("|", ride.origin, ride.destination, ride.timing, ride.lng, ride.lat, "" + ride.state));

        // A fresh taxi tab finds the pending call on the server and refills both addresses and the
        // button text.
        RentCarActivity again = taxi();
        waitFor(() -> text(again, R.id.edit_rent_go).equals("杭州东站"));
        assertEquals("环城西路1号", text(again, R.id.edit_rent_now));
        assertEquals("正在为您叫车中...", text(again, R.id.btn_gocar));
        click(again, R.id.btn_disjc);
        // Cancelling sets the ride's state on the server to 4, and the button returns to 立即叫车.
        waitFor(() -> ride.state == 4);
        waitFor(() -> text(again, R.id.btn_gocar).equals("立即叫车"));
        assertFalse(shown(again, R.id.btn_disjc));
    }

    @Test
    public void callRefusals() {
        // Without a fix the hint reads 定位失败; without a login, tapping the call button starts the
        // login screen.
        locate(null);
        RentCarActivity out = taxi();
        assertEquals("定位失败", hint(out));
        click(out, R.id.btn_gocar);
        assertEquals(IdentityActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Restores the fix, because locate(null) cleared the one set before the test.
        gpsFix();
        login(PASSENGER, "123456");
        RentCarActivity taxi = taxi();
        click(taxi, R.id.btn_gocar);
        assertEquals("请输入出发地！", toast());
        type(taxi, R.id.edit_rent_now, "环城西路1号");
        click(taxi, R.id.btn_gocar);
        assertEquals("请输入目的地！", toast());
        type(taxi, R.id.edit_rent_go, "杭州东站");
        click(taxi, R.id.btn_gocar);
        // No driver is on duty, so the server refuses the call and the button keeps its text.
        waitFor(() -> "附近暂无司机，请稍后再试".equals(toast()));
        assertEquals("立即叫车", text(taxi, R.id.btn_gocar));
        ((RadioButton) taxi.findViewById(R.id.rb_rentcar_yuyue)).performClick();
        click(taxi, R.id.btn_gocar);
        assertEquals("请选择预约时间！", toast());
        assertEquals("立即预约", text(taxi, R.id.btn_gocar));
        // Not one of the refusals above reached the server as a ride.
        assertTrue(server.rides().isEmpty());
    }

    @Test
    public void callSendsTheDraggedPickupPointNotLaterFixes() {
        onDuty(DRIVER);
        login(PASSENGER, "123456");
        RentCarActivity taxi = taxi();
        ((MapView) taxi.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.2636, 120.1478)));
        pass(5000);
        Ride ride = call(taxi);
        assertEquals("120.147800,30.263600", ride.lng + "," + ride.lat);
    }

    @Test
    public void bookingSendsPickedTimeAndAcceptedBookingOpensBookedRoutes() {
        String driver = onDuty(DRIVER);
        login(PASSENGER, "123456");
        RentCarActivity taxi = taxi();
        ((RadioButton) taxi.findViewById(R.id.rb_rentcar_yuyue)).performClick();
        assertTrue(shown(taxi, R.id.linear_yetime));
        assertEquals("立即预约", text(taxi, R.id.btn_gocar));

        click(taxi, R.id.linear_yetime);
        Dialog picker = dialog();
        List<View> views = views(decor(picker));
        NumberPicker[] wheels = views.stream().filter(v -> v instanceof NumberPicker).toArray(NumberPicker[]::new);
        // The picker's three wheels are taken in view-tree order as day, hour and minute.
        wheels[0].setValue(1);  // the second day
        wheels[1].setValue(1);  // its second hour
        wheels[2].setValue(2);  // 20分
        views.stream().filter(v -> v instanceof Button && "确定".equals(((Button) v).getText().toString()))
                .findFirst().get().performClick();
        LocalDateTime now = LocalDateTime.now();
        // Rebuilds the expected slot the way the picker offers it: late evenings push the second
        // day one further, and a current minute of 50 or more shifts the second hour from 1 to 2.
        // At 22:55, for example, late is true and the minute is at least 50, so the day is two
        // days ahead, the label ends "2点20分" and the timing is "<day> 02:20".
        boolean late = now.getHour() == 23 || now.getHour() == 22 && now.getMinute() >= 50;
        LocalDate day = now.toLocalDate().plusDays(late ? 2 : 1);
        int hour = now.getMinute() >= 50 ? 2 : 1;
        String label = new SimpleDateFormat("M月dd日 E").format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        assertEquals(label + " " + hour + "点20分", text(taxi, R.id.tv_yetime));

        Ride ride = call(taxi);
        // The hour is only ever 1 or 2, so a leading "0" gives the server's two-digit hour.
        assertEquals(day + " 0" + hour + ":20", ride.timing);

        // Accepting the booking shows the booked-success panel; tapping it opens the routes screen
        // on the booked tab, showing the booking's timing.
        post("/api/chauffeur/acceptorder", "token", driver, "order_sn", ride.sn);
        waitFor(() -> shown(taxi, R.id.linear_rentcar_yuyue_success));
        click(taxi, R.id.linear_rentcar_yuyue_success);
        Intent started = nextStarted();
        assertEquals(MyRouteActivity.class.getName(), started.getComponent().getClassName());
        MyRouteActivity routes = open(MyRouteActivity.class, started);
        RecyclerView list = routes.findViewById(R.id.rv_routelist);
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(((RadioButton) routes.findViewById(R.id.rbt_yyorder)).isChecked());
        assertEquals(ride.timing, text(list.getChildAt(0), R.id.tv_rentcarlist_time));
    }

    @Test
    public void driverAcceptingAndFinishingShowPanelsAndGoodRatingIsSent() {
        String driver = onDuty(DRIVER);
        login(PASSENGER, "123456");
        RentCarActivity taxi = taxi();
        Ride ride = call(taxi);
        // An accepted immediate call swaps the form for the driver panel, which shows name,
        // rating, order count and plate.
        post("/api/chauffeur/acceptorder", "token", driver, "order_sn", ride.sn);
        waitFor(() -> shown(taxi, R.id.linear_rentcar_userget_success));
        assertFalse(shown(taxi, R.id.linear_content));
        assertEquals("王师傅|5.0|0单|浙A 12345", String.join("|", text(taxi, R.id.tv_rentcar_name),
                text(taxi, R.id.tv_rentcar_xj), text(taxi, R.id.tv_rentcar_ordercount), text(taxi, R.id.tv_rentcar_carnum)));
        allowCalls();
        click(taxi, R.id.linear_lxck);
        assertEquals(DRIVER, dialled());

        // Status 1 finishes the trip: the rating panel replaces the driver panel, and a dialog
        // shows a coupon of 10.
        post("/api/chauffeur/changeorderstatus", "token", driver, "order_sn", ride.sn, "status", "1");
        waitFor(() -> shown(taxi, R.id.linear_rentcar_df));
        assertFalse(shown(taxi, R.id.linear_rentcar_userget_success));
        assertEquals("10", text(decor(dialog()), R.id.tv_rentcar_yhq_money));
        click(taxi, R.id.linear_df_good);
        waitFor(() -> "感谢您的评价！".equals(toast()));
        // The good rating is sent as grade 5 for this ride.
        assertEquals(ride.sn + ":5", server.comments().get(0).orderSn + ":" + server.comments().get(0).grade);
    }

    @Test
    public void driverCancellingRestoresTheCallButtonAndBadRatingIsSent() {
        String driver = onDuty(DRIVER);
        login(PASSENGER, "123456");
        RentCarActivity taxi = taxi();
        Ride first = call(taxi);
        post("/api/chauffeur/acceptorder", "token", driver, "order_sn", first.sn);
        waitFor(() -> shown(taxi, R.id.linear_rentcar_userget_success));
        // Status 2 is the driver cancelling: a dialog explains it, and the call button returns
        // with no cancel button.
        post("/api/chauffeur/changeorderstatus", "token", driver, "order_sn", first.sn, "status", "2");
        waitFor(() -> shown(taxi, R.id.linear_content));
        assertEquals("您的行程已被司机取消，请重新叫车", text(decor(dialog()), R.id.tv_content_msg));
        assertEquals("立即叫车", text(taxi, R.id.btn_gocar));
        assertFalse(shown(taxi, R.id.btn_disjc));

        // A second call goes through after the cancellation, and the bad rating is sent as grade 1
        // for that ride only.
        Ride second = call(taxi);
        post("/api/chauffeur/acceptorder", "token", driver, "order_sn", second.sn);
        post("/api/chauffeur/changeorderstatus", "token", driver, "order_sn", second.sn, "status", "1");
        waitFor(() -> shown(taxi, R.id.linear_rentcar_df));
        click(taxi, R.id.linear_df_bad);
        waitFor(() -> server.comments().size() == 1);
        assertEquals(second.sn + ":1", server.comments().get(0).orderSn + ":" + server.comments().get(0).grade);
    }

    /**
     * Pre-order walk: each view comes before its children's subtrees, so views come out in layout
     * order, which is the order the wheel indexes rely on.
     */
    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all.addAll(views(((ViewGroup) root).getChildAt(i)));
        return all;
    }
}
