/*
 * Drives the my-routes screen through the taxi tab's top bar. Rides are first made on the server
 * through its HTTP API, and only then does the app log in, so the screen's first load already sees
 * them. The static helpers open the screen, find its list and count its rows. The first test
 * covers a passenger's history in pages, the booked tab, calling the driver and pull-to-refresh.
 * The second covers a logged-out tap, an empty history, a driver's view and a refresh after the
 * server has dropped the token.
 */
package m.sevenheart.rentcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.time.LocalDate;

import m.sevenheart.R;
import m.sevenheart.identity.IdentityActivity;

/** My routes, opened from the taxi tab's top bar. */
public class MyRouteTest extends RideTest {

    /** Taps 我的行程 on the taxi tab and opens the screen the app starts. */
    static MyRouteActivity routes(int isUser) {
        // The intent's "is_user" extra must equal the argument, 0 for a passenger and 1 for a
        // driver; the default -1 makes a missing extra fail the check.
        RentCarActivity taxi = taxi();
        click(taxi, R.id.header_title_right_linear);
        Intent started = started();
        assertEquals(isUser, started.getIntExtra("is_user", -1));
        return open(MyRouteActivity.class, started);
    }

    static RecyclerView list(MyRouteActivity routes) {
        return routes.findViewById(R.id.rv_routelist);
    }

    static int rows(MyRouteActivity routes) {
        // Counts adapter items, which include rows not laid out on screen, unlike the list's child
        // count.
        return list(routes).getAdapter().getItemCount();
    }

    static String booked() {
        // Tomorrow's ISO date followed by " 09:30", the timing form the server takes for a
        // booking.
        return LocalDate.now().plusDays(1) + " 09:30";
    }

    @Test
    public void passengerSeesRidesPagedByTabRefreshedAndCallsTheDriver() {
        String driver = onDuty(DRIVER), passenger = tokenOf(PASSENGER);
        // Each call is stopped right after it is made, leaving twelve cancelled immediate rides
        // ("0" timing) for the history.
        for (int i = 1; i <= 12; i++) {
            callRide(passenger, "起点" + i, "0");
            post("/api/rentcar/stopcalling", "token", passenger);
        }
        post("/api/chauffeur/acceptorder", "token", driver, "order_sn", callRide(passenger, "西湖", booked()));
        login(PASSENGER, "123456");
        MyRouteActivity routes = routes(0);
        // The first page holds at least ten rows, newest first, so 起点12 heads the list.
        waitFor(() -> rows(routes) >= 10);
        RecyclerView list = list(routes);
        assertEquals("起点12|已取消", text(list.getChildAt(0), R.id.tv_rentcarlist_origin) + "|"
                + text(list.getChildAt(0), R.id.tv_rentcarlist_orderstatus));
        // Scrolling to the last loaded row asks for the next page until all twelve rides are in,
        // and the oldest, 起点1, ends up at position 11.
        list.scrollToPosition(rows(routes) - 1);
        waitFor(() -> rows(routes) == 12);
        list.scrollToPosition(11);
        waitFor(() -> list.findViewHolderForAdapterPosition(11) != null);
        assertEquals("起点1", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.tv_rentcarlist_origin));

        // The booked tab lists only the accepted booking, whose row offers to call the driver.
        routes.findViewById(R.id.rbt_yyorder).performClick();
        waitFor(() -> rows(routes) == 1 && list.getChildCount() == 1);
        assertEquals("联系司机", text(list.getChildAt(0), R.id.tv_lxck));
        allowCalls();
        click(list.getChildAt(0), R.id.linear_lxck);
        assertEquals(DRIVER, dialled());

        post("/api/rentcar/stopcalling", "token", passenger);
        post("/api/chauffeur/acceptorder", "token", driver, "order_sn", callRide(passenger, "灵隐寺", booked()));
        // Pulling reloads the booked tab, and the newer booking (灵隐寺) comes first.
        pull(routes.findViewById(R.id.srl_route));
        waitFor(() -> rows(routes) == 2 && list.getChildCount() == 2);
        assertEquals("灵隐寺", text(list.getChildAt(0), R.id.tv_rentcarlist_origin));
    }

    @Test
    public void loggedOutOpensLoginEmptyShowsNoDataAndDriverSeesHisRides() {
        // With no one logged in, the tap starts the login screen instead of the routes.
        taxi().findViewById(R.id.header_title_right_linear).performClick();
        assertEquals(IdentityActivity.class.getName(), nextStarted().getComponent().getClassName());

        // This account has no rides, so the screen shows its no-data layout.
        login("13800000004", "123456");
        MyRouteActivity empty = routes(0);
        waitFor(() -> shown(empty.getWindow().getDecorView(), R.id.layout_nodata));

        String driver = onDuty(DRIVER);
        post("/api/chauffeur/acceptorder", "token", driver, "order_sn", callRide(tokenOf(PASSENGER), "西湖", booked()));
        login(DRIVER, "123456");
        // Logged in as the driver, the screen is opened with is_user 1, and the row's button calls
        // the passenger instead.
        MyRouteActivity routes = routes(1);
        routes.findViewById(R.id.rbt_yyorder).performClick();
        waitFor(() -> list(routes).getChildCount() == 1);
        assertEquals("联系乘客", text(list(routes).getChildAt(0), R.id.tv_lxck));
        allowCalls();
        click(list(routes).getChildAt(0), R.id.linear_lxck);
        assertEquals(PASSENGER, dialled());
        assertTrue(shown(routes.getWindow().getDecorView(), R.id.rv_routelist));

        // Once the server has logged the token out, a refresh is answered with 请先登录, the spinner
        // stops and the list is emptied.
        post("/api/login/logout", "token", token());
        SwipeRefreshLayout srl = routes.findViewById(R.id.srl_route);
        pull(srl);
        waitFor(() -> "请先登录".equals(toast()));
        assertFalse(srl.isRefreshing());
        assertEquals(0, list(routes).getChildCount());
    }
}
