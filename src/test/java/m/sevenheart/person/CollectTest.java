/*
 * Tests the favourites list reached from the Me screen, seeding favourites straight into the
 * server's list through held. One test opens a room from a row and deletes a favourite through the
 * confirm dialog. It then checks that pull-to-refresh clears the rows while its answer is pending.
 * The other test checks the login redirect, the empty state, and the paging of twelve favourites
 * as ten plus two.
 */
package m.sevenheart.person;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import m.sevenheart.R;
import m.sevenheart.home.GoodDetailActivity;
import m.sevenheart.home.StayTest;
import m.sevenheart.identity.IdentityActivity;
import sevenheart.server.Store;

public class CollectTest extends StayTest {

    /** Me → 我的收藏. */
    static CollectActivity favourites() {
        PersonActivity person = open(PersonActivity.class);
        click(person, R.id.linear_mycoll);
        return open(CollectActivity.class, nextStarted());
    }

    static RecyclerView list(CollectActivity c) {
        return c.findViewById(R.id.rv_colllist);
    }

    /**
     * Adds one favourite per room id for that user, in the given order; the ids need not be seed
     * rooms, as the ids 100 to 106 from addRooms are used below.
     */
    void collect(int userId, int... roomIds) {
        List<Store.Collect> collects = held("collects");
        for (int id : roomIds) {
            Store.Collect c = new Store.Collect();
            c.userId = userId; c.roomId = id;
            collects.add(c);
        }
    }

    @Test
    public void favouritesOpenARoomAndRemoveOneAfterConfirming() {
        collect(1, 1, 4);
        login("13800000001", "123456");
        CollectActivity coll = favourites();
        // The favourites of rooms 1 and 4 load asynchronously, and the rows come in the order they
        // were added.
        waitFor(() -> list(coll).getAdapter().getItemCount() == 2);
        assertEquals("西湖畔·湖景大床房", text(row(list(coll), 0), R.id.tv_home_adess));
        assertEquals("玄武湖·双床房", text(row(list(coll), 1), R.id.tv_home_adess));

        // Tapping the second row starts the room detail with that room's id passed as a string
        // extra.
        click(row(list(coll), 1), R.id.linaer_home);
        Intent room = nextStarted();
        assertEquals(GoodDetailActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("4", room.getStringExtra("room_id"));

        // A long press asks for confirmation first; dismissing the dialog leaves both favourites
        // on the server.
        row(list(coll), 0).performLongClick();
        assertEquals("确认是否删除？", text(dialog().getWindow().getDecorView(), R.id.edit_msg));
        dialog().findViewById(R.id.dismiss).performClick(); // cancelled: nothing goes
        assertEquals(2, server.collects().size());
        row(list(coll), 0).performLongClick();
        // Confirming deletes room 1's favourite on the server and reloads, leaving only room 4.
        dialog().findViewById(R.id.commit).performClick();
        waitFor(() -> list(coll).getAdapter().getItemCount() == 1);
        assertEquals("玄武湖·双床房", text(row(list(coll), 0), R.id.tv_home_adess));
        assertEquals(1, server.collects().size());
        assertEquals(4, server.collects().get(0).roomId);
        // While this block holds the store's monitor the refresh cannot be answered, so the check
        // inside sees the list as the pull left it; once the block ends, the one remaining row
        // returns.
        synchronized (ReflectionHelpers.getField(server, "store")) { // a pull's answer held back
            pull(coll.findViewById(R.id.srl_coll));
            assertEquals(0, list(coll).getChildCount()); // no stale row to tap
        }
        waitFor(() -> list(coll).getChildCount() == 1);
    }

    @Test
    public void favouritesArePagedAndNeedLogin() {
        open(CollectActivity.class); // logged out: the server answers -9
        // Logged out, the screen starts the login activity instead.
        assertEquals(IdentityActivity.class.getName(), started().getComponent().getClassName());
        login("13800000004", "123456"); // 阿心 has none
        CollectActivity none = favourites();
        // With no favourites the no-data layout shows and the list is hidden.
        waitFor(() -> none.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(none).getVisibility());

        // Rooms 1 to 5 plus the new rooms 100 to 106 make twelve favourites for user 4: ten on
        // page one and two on page two.
        addRooms(7);
        collect(4, 1, 2, 3, 4, 5, 100, 101, 102, 103, 104, 105, 106);
        CollectActivity coll = favourites();
        waitFor(() -> list(coll).getAdapter().getItemCount() == 10);
        row(list(coll), 9); // scrolled to the end: page 2
        waitFor(() -> list(coll).getAdapter().getItemCount() == 12);
        // The last row is the last favourite added, room 106, named 新房6.
        assertEquals("新房6", text(row(list(coll), 11), R.id.tv_home_adess));
    }
}
