/*
 * Tests the driver side of the taxi tab, using RideTest's helpers for login, the tab, the fake
 * location and ride calls. A test logs the driver in, goes on duty and has a passenger's call
 * pushed into the route list. It then accepts, cancels or ends the trip through dialogs, checking
 * the server's Ride and User records and the row count of the local jpush_info table. Position
 * uploads are checked by moving the fake location and letting five seconds pass before reading the
 * server.
 */
package m.sevenheart.rentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.db.DBDao;
import sevenheart.server.Store.Ride;
import sevenheart.server.Store.User;

/** The driver's side of the taxi tab: duty, position, the ride requests pushed to him and his trip dialogs. */
public class DriverTest extends RideTest {

    /**
     * Index 1 is the driver account, so its duty and position fields show what the app has sent.
     */
    User me() {
        return server.users().get(1);
    }

    /** Taps 上班 and waits for the server to hold it. */
    void goOnDuty(RentCarActivity taxi) {
        click(taxi, R.id.btn_driver_sb);
        // The click only starts the request, so later steps wait for the server to record duty
        // "1".
        waitFor(() -> "1".equals(me().duty));
    }

    /** The passenger's phone calls a ride; the request's row as it shows in the driver's list. */
    View called(RentCarActivity taxi, String timing) {
        callRide(tokenOf(PASSENGER), "环城西路1号", timing);
        RecyclerView list = taxi.findViewById(R.id.rv_routelist);
        waitFor(() -> list.getChildCount() == 1 && list.isShown());
        return list.getChildAt(0);
    }

    /** The latest dialog once it holds the view. */
    static Dialog dialogWith(int id) {
        // The view id is checked too, because dialog() alone could still be the previous dialog.
        waitFor(() -> dialog() != null && dialog().isShowing() && decor(dialog()).findViewById(id) != null);
        return dialog();
    }

    static int stored() {
        // try-with-resources closes the cursor after counting the stored push rows.
        try (Cursor c = new DBDao(RuntimeEnvironment.getApplication()).select("select * from jpush_info", null)) {
            return c.getCount();
        }
    }

    @Test
    public void onDutyDriverSendsPositionAcceptsACallAndEndsTheTrip() {
        login(DRIVER, "123456");
        RentCarActivity taxi = taxi();
        assertTrue(shown(taxi, R.id.linear_driver));
        assertFalse(shown(taxi, R.id.linear_chengker));
        assertTrue(shown(taxi, R.id.layout_nodata));
        goOnDuty(taxi);
        assertEquals("开始接单了！", toast());
        // The passing time lets the periodic upload run; positions reach the server cut to four
        // decimals, so 30.263600 arrives as 30.2636.
        pass(5000);
        waitFor(() -> "120.1551,30.2741".equals(me().lng + "," + me().lat));
        locate("30.263600,120.147800");
        pass(5000);
        waitFor(() -> "120.1478,30.2636".equals(me().lng + "," + me().lat));

        View row = called(taxi, "0");
        Ride ride = lastRide();
        // The row is compared as one joined string of add time, origin and destination.
        assertEquals(ride.addTime + "|环城西路1号|杭州东站", text(row, R.id.tv_rentcarlist_time) + "|"
                + text(row, R.id.tv_rentcarlist_origin) + "|" + text(row, R.id.tv_rentcarlist_destination));
        assertFalse(shown(row, R.id.tv_yy_bs));
        // The pushed request is kept as one row in jpush_info until it is taken.
        assertEquals(1, stored());

        click(row, R.id.tv_rentcarlist_go);
        Dialog trip = dialogWith(R.id.tv_rentcar_driver_over);
        assertEquals(2, ride.driverId);
        // Accepting removes the request from the list and from the local table.
        assertEquals(0, ((RecyclerView) taxi.findViewById(R.id.rv_routelist)).getAdapter().getItemCount());
        assertEquals(0, stored());
        assertEquals("环城西路1号", text(decor(trip), R.id.tv_rentcar_driver_origin));
        // allowCalls lets the contact button reach the dialer, whose number dialled() reads.
        allowCalls();
        click(decor(trip), R.id.linear_lxck);
        assertEquals(PASSENGER, dialled());
        click(decor(trip), R.id.tv_rentcar_driver_over);
        assertEquals("确认是否结束行程？", text(decor(dialog()), R.id.edit_msg));
        click(decor(dialog()), R.id.commit);
        waitFor(() -> "已经成功结束行程".equals(toast()));
        assertEquals(2, ride.state);
        assertFalse(trip.isShowing());
        // Ending the trip closes the trip dialog and opens one that shows the amount 5.
        assertEquals("5", text(decor(dialog()), R.id.tv_rentcar_yhq_money));

        click(taxi, R.id.btn_driver_xb);
        assertEquals("结束接单了！", toast());
        waitFor(() -> "0".equals(me().duty));
        locate("30.274100,120.155100");
        pass(5000);
        // Off duty, the new location is not uploaded, so the last uploaded longitude stays.
        assertEquals("120.1478", me().lng);
    }

    @Test
    public void bookedCallShowsItsUseTimeComesBackAfterRestartAndGoSendsTheTrip() {
        login(DRIVER, "123456");
        RentCarActivity taxi = taxi();
        goOnDuty(taxi);
        // The booked time is tomorrow at 09:30, in the form the row prints after 用车时间：.
        String timing = java.time.LocalDate.now().plusDays(1) + " 09:30";
        View row = called(taxi, timing);
        assertEquals("用车时间：" + timing, text(row, R.id.tv_yy_bs));
        assertTrue(shown(row, R.id.tv_yy_bs));

        // A second RentCarActivity must list the same pending call again.
        RentCarActivity again = taxi();
        RecyclerView list = again.findViewById(R.id.rv_routelist);
        waitFor(() -> list.getChildCount() == 1);
        click(list.getChildAt(0), R.id.tv_rentcarlist_go);
        Ride ride = lastRide();
        Dialog booking = dialogWith(R.id.tv_rentcar_driver_go);
        assertEquals(timing, text(decor(booking), R.id.tv_rentcar_driver_time));
        click(decor(booking), R.id.tv_rentcar_driver_go);
        // Go moves the ride to state 2 and closes the booking dialog.
        waitFor(() -> ride.state == 2);
        assertFalse(booking.isShowing());
    }

    @Test
    public void orderTakenByAnotherIsRemovedAndCancelAsksFirst() {
        String other = onDuty(DRIVER2);
        login(DRIVER, "123456");
        RentCarActivity taxi = taxi();
        goOnDuty(taxi);
        View row = called(taxi, "0");
        Ride taken = lastRide();
        // A second driver takes the ride first, so this driver's accept is refused and the row and
        // stored push are dropped.
        post("/api/chauffeur/acceptorder", "token", other, "order_sn", taken.sn);
        click(row, R.id.tv_rentcarlist_go);
        waitFor(() -> "该订单已被抢或已取消".equals(toast()));
        assertEquals(0, ((RecyclerView) taxi.findViewById(R.id.rv_routelist)).getAdapter().getItemCount());
        assertEquals(0, stored());
        assertEquals(3, taken.driverId);

        // The other driver's trip is moved to status 1 before the next call comes in.
        post("/api/chauffeur/changeorderstatus", "token", other, "order_sn", taken.sn, "status", "1");
        row = called(taxi, "0");
        Ride ride = lastRide();
        click(row, R.id.tv_rentcarlist_go);
        View trip = decor(dialogWith(R.id.tv_rentcar_driver_diss));
        click(trip, R.id.tv_rentcar_driver_diss);
        assertEquals("确认是否取消行程？", text(decor(dialog()), R.id.edit_msg));
        // Dismissing the first confirm keeps the trip; only the confirmed second cancel sets state
        // 3.
        click(decor(dialog()), R.id.dismiss);
        click(trip, R.id.tv_rentcar_driver_diss);
        click(decor(dialog()), R.id.commit);
        waitFor(() -> "已经成功取消行程".equals(toast()));
        assertEquals(3, ride.state);
    }

    @Test
    public void closedScreenStopsUploadsAndTheLocationClient() {
        login(DRIVER, "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity hosts the taxi screen under local activity id "1".
        RentCarActivity taxi = (RentCarActivity) main.get().getLocalActivityManager().getActivity("1");
        goOnDuty(taxi);
        // After the host is destroyed, no further position may reach the server.
        main.pause().stop().destroy();
        // Clearing lng makes any later upload visible.
        me().lng = "";
        locate(null);
        pass(6000);
        assertEquals("", me().lng);
        assertEquals("环城西路附近(请填写详细位置)", hint(taxi));
    }
}
