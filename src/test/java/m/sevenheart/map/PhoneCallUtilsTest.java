/*
 * Checks that PhoneCallUtils.call starts an ACTION_CALL intent for a tel: URI with the new-task
 * flag set (the flag is masked out, so other flags may be present), and that an empty number
 * starts nothing.
 */
package m.sevenheart.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;

import m.sevenheart.AppTest;

public class PhoneCallUtilsTest extends AppTest {

    @Test
    public void callsTheNumberAndNothingForAnEmptyOne() {
        PhoneCallUtils.call("13800000002");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        PhoneCallUtils.call("");
        assertNull(nextStarted());
    }
}
