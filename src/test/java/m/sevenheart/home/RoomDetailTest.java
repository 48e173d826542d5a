/*
 * Checks the room detail screen: its texts, map bubble, pictures, services and call dialog; how
 * room status switches the booking controls; what a failed load still allows; and the favourite
 * heart. detail() opens GoodDetailActivity for a room id and waits until the services grid has an
 * adapter, taken here as the sign that the room has loaded. shown() reads a view's visibility, so
 * the tests can compare it with View.GONE or View.VISIBLE.
 */
package m.sevenheart.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.time.LocalDate;

import org.junit.Test;

import m.sevenheart.R;
import m.sevenheart.identity.IdentityActivity;
import sevenheart.server.Store;

public class RoomDetailTest extends StayTest {

    static GoodDetailActivity detail(String roomId) {
        Intent intent = intent(GoodDetailActivity.class).putExtra("room_id", roomId);
        GoodDetailActivity detail = open(GoodDetailActivity.class, intent);
        waitFor(() -> ((GridView) detail.findViewById(R.id.nogv_cat)).getAdapter() != null);
        return detail;
    }

    static int shown(GoodDetailActivity detail, int id) {
        return detail.findViewById(id).getVisibility();
    }

    @Test
    public void aRowOpensTheRoomWithMapPicturesServicesAndPhone() {
        HomeActivity home = RoomListTest.home(RoomListTest.WEST_LAKE, 2);
        // Row 1 of the West Lake list is room 1, the dearer of the district's two rooms.
        click(RoomListTest.row(RoomListTest.list(home), 1), R.id.linaer_home);
        GoodDetailActivity detail = open(GoodDetailActivity.class, nextStarted());
        waitFor(() -> ((GridView) detail.findViewById(R.id.nogv_cat)).getAdapter() != null);
        assertEquals("西湖畔·湖景大床房", text(detail, R.id.tv_home_adess));
        assertEquals("大床房-宜住2人", text(detail, R.id.tv_home_name));
        assertEquals("市场价：¥368", text(detail, R.id.tv_home_scj));
        assertEquals("会员价：¥298", text(detail, R.id.tv_home_hyj));
        assertEquals("杭州市西湖区北山街18号", text(detail, R.id.tv_good_adess));
        // A room open for booking hides both status tips and shows the date row and both booking
        // buttons.
        assertEquals(View.GONE, shown(detail, R.id.tv_home_tips));
        assertEquals(View.GONE, shown(detail, R.id.tv_rz_tips));
        assertEquals(View.VISIBLE, shown(detail, R.id.linear_seldate));
        assertEquals(View.VISIBLE, shown(detail, R.id.tv_rz_yk));
        assertEquals(View.VISIBLE, shown(detail, R.id.tv_rz_hy));
        // the marker's bubble, open at once
        assertEquals("西湖畔·湖景大床房", text(detail.findViewById(R.id.map), R.id.infowin_title));
        assertEquals("杭州市西湖区北山街18号", text(detail.findViewById(R.id.map), R.id.infowin_snippet));
        ViewGroup pager = detail.findViewById(R.id.roll_view_pager);
        // The banner's first child is its ViewPager, whose adapter holds the room's two pictures.
        assertEquals(2, ((ViewPager) pager.getChildAt(0)).getAdapter().getCount());
        GridView services = detail.findViewById(R.id.nogv_cat);
        // The service string splits into six grid cells; the first cell's view is built straight
        // from the adapter.
        assertEquals(6, services.getCount());
        assertEquals("无线网络", text(services.getAdapter().getView(0, null, services), R.id.good_8grid_name));

        click(detail, R.id.linear_tel);
        assertEquals("是否联系租住？", text(dialog().getWindow().getDecorView(), R.id.edit_msg));
        // The tap only asks; the dial intent comes only after confirming.
        assertNull(nextStarted());
        dialog().findViewById(R.id.commit).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008008888", dial.getDataString());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void theStatusDecidesTextsAndBookingControls() {
        GoodDetailActivity repair = detail("3");
        assertEquals("维修中", text(repair, R.id.tv_home_tips));
        assertEquals("房间维修中", text(repair, R.id.tv_rz_tips));
        // Under repair, the date row and both booking buttons are gone.
        assertEquals(View.GONE, shown(repair, R.id.linear_seldate));
        assertEquals(View.GONE, shown(repair, R.id.tv_rz_yk));
        assertEquals(View.GONE, shown(repair, R.id.tv_rz_hy));
        assertEquals(4, ((GridView) repair.findViewById(R.id.nogv_cat)).getCount()); // full-width commas

        GoodDetailActivity rented = detail("4"); // seed order 1 lives there from yesterday
        assertEquals("已出租", text(rented, R.id.tv_home_tips));
        LocalDate today = LocalDate.now();
        // The rented tip shows the stay from yesterday to day +2, with check-out at 12:00.
        assertEquals("已出租日期：" + today.minusDays(1) + "至" + today.plusDays(2) + " 12:00", text(rented, R.id.tv_rz_tips));
        assertEquals(View.GONE, shown(rented, R.id.tv_rz_hy));

        // Index 1 of the server's held rooms is changed before room 2 is opened, so the detail
        // loads the edited service string.
        this.<Store.Room>held("rooms").get(1).service = "无线网络"; // one service, no comma
        GoodDetailActivity cleaning = detail("2");
        assertEquals(1, ((GridView) cleaning.findViewById(R.id.nogv_cat)).getCount());
        assertEquals("打扫中", text(cleaning, R.id.tv_home_tips));
        // Cleaning shows its tip but leaves booking open: the status tip is hidden and the member
        // button stays.
        assertEquals(View.GONE, shown(cleaning, R.id.tv_rz_tips));
        assertEquals(View.VISIBLE, shown(cleaning, R.id.tv_rz_hy));
    }

    @Test
    public void aRoomThatFailedToLoadStillTakesTheBookingButton() {
        GoodDetailActivity gone = open(GoodDetailActivity.class, intent(GoodDetailActivity.class).putExtra("room_id", "99"));
        // Room 99 does not exist; the failure arrives as a toast, and the screen stays usable.
        waitFor(() -> "房间不存在".equals(toast()));
        BookingTest.store(BookingTest.TODAY, BookingTest.TODAY.plusDays(1));
        click(gone, R.id.tv_rz_yk);
        Intent order = nextStarted();
        assertEquals(OrderSureActivity.class.getName(), order.getComponent().getClassName());
        // With no room data loaded, the order intent lacks the thumbnail extra.
        assertFalse(order.hasExtra("img_thumb"));
    }

    @Test
    public void theHeartNeedsLoginThenAddsAndRemovesTheFavourite() {
        GoodDetailActivity guest = detail("1");
        // A guest's tap on the heart opens login and stores nothing.
        click(guest, R.id.linear_coll);
        assertEquals(IdentityActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(server.collects().isEmpty());

        login("13800000001", "123456");
        GoodDetailActivity detail = detail("1");
        View heart = detail.findViewById(R.id.img_coll);
        assertFalse(heart.isSelected());
        click(detail, R.id.linear_coll);
        // The heart's selected state follows the server's answer, so the test waits for it.
        waitFor(heart::isSelected);
        assertEquals("收藏成功", toast());
        assertEquals(1, server.collects().size());
        assertEquals(1, server.collects().get(0).roomId);
        assertEquals(1, server.collects().get(0).userId);

        click(detail, R.id.linear_coll); // the server answers 重复收藏, so the app removes it
        waitFor(() -> !heart.isSelected());
        assertEquals("取消收藏", toast());
        assertTrue(server.collects().isEmpty());
        // Neither toggle starts another screen.
        assertNull(nextStarted());
    }
}
