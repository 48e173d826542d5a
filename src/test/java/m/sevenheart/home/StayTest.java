package m.sevenheart.home;


import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.math.BigDecimal;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

import m.sevenheart.AppTest;
import sevenheart.server.Store;

/** Base of the room, booking, favourite and coupon tests: the steps they share beyond AppTest's. */
public abstract class StayTest extends AppTest {
    /** The replacement server's own list of that name (a Store field), for more rows than the seed has. */
    protected <T> List<T> held(String name) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), name);
    }

    /** Adds n copies of seed room 1 (西湖区, 大床房, vip price 298) with new ids. */
    protected void addRooms(int n) {
        List<Store.Room> rooms = held("rooms");
        Store.Room first = rooms.get(0);
        for (int i = 0; i < n; i++) {
            Store.Room m = new Store.Room();
            m.id = 100 + i; m.districtId = 111; m.typeId = 2; m.name = "新房" + i; m.status = "0"; m.checkInNum = "2";
            m.price = BigDecimal.valueOf(400 + i); m.vipPrice = m.price; m.images = first.images; m.service = first.service;
            m.address = first.address; m.lng = first.lng; m.lat = first.lat;
            rooms.add(m);
        }
    }

    /** The row at that adapter position, scrolled into view (scrolling to the end asks for the next page). */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null); // a reload may be under way
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
