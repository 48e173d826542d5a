/*
 * Sends WeChat's refresh broadcast to the app and expects its receiver to register
 * Constants.APP_ID with the stubbed WXAPIFactory.
 */
package m.sevenheart.wxapi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import m.sevenheart.AppTest;
import m.sevenheart.wx_pay.simcpux.Constants;

public class WeChatEntryTest extends AppTest {

    @Test
    public void appRegisterRegistersTheAppIdOnWeChatsBroadcast() {
        // Cleared first so that the wait sees only a registration made by this broadcast.
        WXAPIFactory.registeredAppId = null;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        waitFor(() -> WXAPIFactory.registeredAppId != null);
        assertEquals(Constants.APP_ID, WXAPIFactory.registeredAppId);
    }
}
