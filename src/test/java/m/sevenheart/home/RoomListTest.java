/*
 * Tests the room list on HomeActivity: locating the district, sorting and filtering through the
 * price and type menus, paging and pull-to-refresh, server failures, and choosing a city in
 * SelectAddressActivity. home() sets the location, opens the screen, dismisses the update dialog
 * shown at start and waits for an exact row count, so a test starts from a loaded first page.
 * row() gives a row's room name, and menu() picks a line from the popup that a header opens.
 */
package m.sevenheart.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import m.sevenheart.MainActivity;
import m.sevenheart.R;
import m.sevenheart.home.address.SelectAddressActivity;

public class RoomListTest extends StayTest {
    /**
     * A latitude,longitude pair for locate(); the list then names 西湖区.
     */
    static final String WEST_LAKE = "30.274100,120.155100";

    /** Closes the update dialog HomeActivity asks for at start ("以后再说"). */
    static void later() {
        // The dialog appears asynchronously, so the wait comes first; then each AlertDialog still
        // showing gets its negative button pressed.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()));
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing()) ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    static HomeActivity home(String location, int rows) {
        locate(location);
        HomeActivity home = open(HomeActivity.class);
        later();
        // Waiting for an exact count, not just any rows, keeps a test from starting before the
        // page it expects is in.
        waitFor(() -> list(home).getAdapter().getItemCount() == rows);
        return home;
    }

    static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.rv_homelist);
    }

    /** The room name of the row at that adapter position (scrolled into view). */
    static String row(HomeActivity home, int position) {
        return text(row(list(home), position), R.id.tv_home_adess);
    }

    /** Picks a line of the price or type menu (the header opens it). */
    static void menu(HomeActivity home, int header, int line) {
        click(home, header);
        // The popup is a static field on MainActivity; the chosen line's view is built fresh from
        // the adapter and clicked, so the adapter's getView must attach the click handling.
        ListView lv = MainActivity.sp_popupwindow.getContentView().findViewById(R.id.lv_pop_left);
        lv.getAdapter().getView(line, null, lv).performClick();
    }

    @Test
    public void roomTabListsTheLocatedDistrictAndOpensARoom() {
        locate(WEST_LAKE);
        MainActivity main = open(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_bottombar)).getChildAt(0).performClick();
        // The home tab's embedded activity is held under the id "0".
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getActivity("0");
        later();
        waitFor(() -> list(home).getAdapter().getItemCount() == 2);
        assertEquals("西湖区", text(home, R.id.tv_address_name));
        // 西湖区 (region 111) holds rooms 2 and 1, cheapest first
        View first = row(list(home), 0);
        assertEquals("文三路·精致单人间", text(first, R.id.tv_home_adess));
        assertEquals("单人间-宜住1人 杭州市-西湖区", text(first, R.id.tv_home_name));
        // Room 2's member price, 128, puts it first.
        assertEquals("会员价：¥128", text(first, R.id.tv_home_hyj));
        assertEquals("打扫中", text(first, R.id.tv_home_tips));
        assertEquals("西湖畔·湖景大床房", row(home, 1));
        // With rows present, the no-data layout stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.layout_nodata).getVisibility());

        click(row(list(home), 1), R.id.linaer_home);
        Intent detail = nextStarted();
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("room_id"));
    }

    @Test
    public void withoutFixTheDefaultListPagesAndRefreshes() {
        // With ten added rooms the default list spans two pages: the first brings 10 rows and the
        // second 5 more, 15 in all.
        addRooms(10);
        HomeActivity home = home(null, 10);
        assertEquals("默认地区", text(home, R.id.tv_address_name));
        assertEquals("文三路·精致单人间", row(home, 0));

        row(list(home), 9); // scrolled to the end: page 2
        waitFor(() -> list(home).getAdapter().getItemCount() == 15);
        assertEquals("河坊街·家庭套房", row(home, 14)); // dearest last

        list(home).scrollToPosition(0);
        pull(home.findViewById(R.id.srl_home));
        // Refresh loads the first page in place of the old rows, so the count falls back to 10.
        waitFor(() -> list(home).getAdapter().getItemCount() == 10);
        assertEquals("文三路·精致单人间", row(home, 0));
    }

    @Test
    public void aFailedPageOrRefreshStopsTheSpinnerAndPagingGoesOn() {
        addRooms(10);
        HomeActivity home = home(null, 10);
        // The test server's route table is reached by reflection; giving the index route the
        // region route's handler makes list requests fail.
        Map<String, Object> routes = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "api"), "routes");
        Object index = routes.put("/api/index/index", routes.get("/api/index/region")); // answers status 0
        row(list(home), 9); // page 2 fails
        // The failed page shows the server's message as a toast.
        waitFor(() -> "该地区暂未开通".equals(toast()));
        routes.put("/api/index/index", index);
        // Scrolling to the top and back to row 9 triggers page 2 again, showing that paging
        // resumes after a failure.
        row(list(home), 0);
        row(list(home), 9); // page 2 again
        waitFor(() -> list(home).getAdapter().getItemCount() == 15);
        assertEquals("河坊街·家庭套房", row(home, 14));

        routes.put("/api/index/index", routes.get("/api/index/region"));
        list(home).scrollToPosition(0);
        SwipeRefreshLayout srl = home.findViewById(R.id.srl_home);
        pull(srl);
        // A failed refresh must still stop the spinner.
        waitFor(() -> !srl.isRefreshing());
        assertEquals(0, list(home).getChildCount()); // no rows of the emptied list left to tap
    }

    @Test
    public void priceAndTypeMenusOrderAndFilter() {
        HomeActivity home = home(WEST_LAKE, 2);
        menu(home, R.id.rl_price_radio, 1);
        waitFor(() -> "西湖畔·湖景大床房".equals(row(home, 0)));
        assertEquals("由高到低", text(home, R.id.tv_price_radio));
        assertEquals(2, list(home).getAdapter().getItemCount());
        menu(home, R.id.rl_price_radio, 0);
        waitFor(() -> "文三路·精致单人间".equals(row(home, 0)));

        menu(home, R.id.rl_fx_radio, 1); // the server's types: 单人间, 大床房, 双床房, 家庭套房
        waitFor(() -> list(home).getAdapter().getItemCount() == 1);
        assertEquals("大床房", text(home, R.id.tv_fx_radio));
        assertEquals("西湖畔·湖景大床房", row(home, 0));

        menu(home, R.id.rl_fx_radio, 2); // no 双床房 in 西湖区
        // An empty result shows the no-data layout and hides the list.
        waitFor(() -> home.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(home).getVisibility());
    }

    @Test
    public void aCityWithoutDistrictsNamesTheRegionAndANotOpenOneShowsTheServersAnswer() {
        locate("23.020700,113.751800"); // 东莞市, a city without districts
        HomeActivity home = open(HomeActivity.class);
        waitFor(() -> "该地区暂未开通".equals(toast()));
        // For a city without districts, the label is the city's name without 市, and the list stays
        // empty.
        assertEquals("东莞", text(home, R.id.tv_address_name));
        assertEquals(0, list(home).getAdapter().getItemCount());
    }

    @Test
    public void aChosenCityReloadsTheList() {
        HomeActivity home = home(WEST_LAKE, 2);
        click(home, R.id.linear_address);
        Intent pick = nextStarted();
        // The picker is handed the current region's name and id.
        assertEquals("西湖区", pick.getStringExtra("region_name"));
        assertEquals("111", pick.getStringExtra("region_id"));
        SelectAddressActivity select = open(SelectAddressActivity.class, pick);
        GridView hot = select.findViewById(R.id.city_hot_gv), opened = select.findViewById(R.id.ex_provider);
        waitFor(() -> opened.getAdapter() != null);
        assertEquals("西湖区", text(select, R.id.city_name));
        assertEquals(2, hot.getCount()); // 杭州市, 南京市
        assertEquals(3, opened.getCount()); // 杭州市, 南京市, 苏州市
        // populateItems lays out the grid's children so getChildAt can reach the third city.
        shadowOf(opened).populateItems();
        assertEquals("苏州市", text(opened.getChildAt(2), R.id.city_name_tx));

        // Choosing hot city 1, 南京市, finishes the picker with result code 2 and region id 21.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        assertTrue(select.isFinishing());
        assertEquals(2, shadowOf(select).getResultCode());
        Intent back = shadowOf(select).getResultIntent();
        assertEquals("21", back.getStringExtra("region_id"));
        // The result is relayed under the original request intent, and the list reloads with the
        // new city's single room.
        shadowOf(home).receiveResult(pick, 2, back);
        waitFor(() -> list(home).getAdapter().getItemCount() == 1 && "玄武湖·双床房".equals(row(home, 0)));
        assertEquals("南京市", text(home, R.id.tv_address_name));
    }

    @Test
    public void currentCityRowAndBackReturnTheRegionUnchanged() {
        HomeActivity home = home(WEST_LAKE, 2);
        click(home, R.id.linear_address);
        Intent pick = nextStarted();
        SelectAddressActivity select = open(SelectAddressActivity.class, pick);
        click(select, R.id.city_linlayout);
        // The current-city row returns the unchanged region 111 with the same result code 2.
        assertEquals(2, shadowOf(select).getResultCode());
        assertEquals("111", shadowOf(select).getResultIntent().getStringExtra("region_id"));
        shadowOf(home).receiveResult(pick, 2, shadowOf(select).getResultIntent());
        // Time is let pass first so the count is read after the reload has had its chance to run.
        pass(300);
        waitFor(() -> list(home).getAdapter().getItemCount() == 2); // reloaded, not appended
        assertEquals("西湖区", text(home, R.id.tv_address_name));

        SelectAddressActivity topBack = open(SelectAddressActivity.class, pick);
        // Both the header back and the hardware Back finish the picker with the region it was
        // given.
        click(topBack, R.id.header_title_left_linear);
        assertTrue(topBack.isFinishing());
        assertEquals("111", shadowOf(topBack).getResultIntent().getStringExtra("region_id"));
        SelectAddressActivity again = open(SelectAddressActivity.class, pick);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertEquals("西湖区", shadowOf(again).getResultIntent().getStringExtra("region_name"));
        assertEquals("111", shadowOf(again).getResultIntent().getStringExtra("region_id"));
    }
}
