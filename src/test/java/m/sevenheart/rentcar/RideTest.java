package m.sevenheart.rentcar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import m.sevenheart.AppTest;
import m.sevenheart.MainActivity;
import m.sevenheart.R;
import sevenheart.server.Store;

/**
 * Taxi tests' common steps: a GPS fix in Hangzhou, the taxi tab as MainActivity opens it, and the other
 * phone of a ride (driver or passenger) played through the server's HTTP API.
 */
public abstract class RideTest extends AppTest {
    static final String PASSENGER = "13800000001", DRIVER = "13800000002", DRIVER2 = "13800000003";

    @Before
    public void gpsFix() {
        locate("30.274100,120.155100");
    }

    /** The taxi tab: MainActivity opens on tab 1; waits for the first fix's place hint. */
    static RentCarActivity taxi() {
        MainActivity main = open(MainActivity.class);
        RentCarActivity taxi = (RentCarActivity) main.getLocalActivityManager().getActivity("1");
        waitFor(() -> hint(taxi).endsWith("(请填写详细位置)") || System.getProperty("amap.location") == null);
        pass(300);
        return taxi;
    }

    static String hint(RentCarActivity taxi) {
        return "" + ((EditText) taxi.findViewById(R.id.edit_rent_now)).getHint();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean shown(RentCarActivity taxi, int id) {
        return shown(taxi.getWindow().getDecorView(), id);
    }

    static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    Store.Ride lastRide() {
        List<Store.Ride> rides = server.rides();
        return rides.get(rides.size() - 1);
    }

    static void allowCalls() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /** The number the app dialled last. */
    static String dialled() {
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().getSchemeSpecificPart();
    }
}
