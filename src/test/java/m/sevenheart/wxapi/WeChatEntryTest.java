package m.sevenheart.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import m.sevenheart.AppTest;
import m.sevenheart.R;
import m.sevenheart.wx_pay.simcpux.Constants;

public class WeChatEntryTest extends AppTest {

    @Test
    public void appRegisterRegistersTheAppIdOnWeChatsBroadcast() {
        WXAPIFactory.registeredAppId = null;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        waitFor(() -> WXAPIFactory.registeredAppId != null);
        assertEquals(Constants.APP_ID, WXAPIFactory.registeredAppId);
    }

    @Test
    public void wxEntryHandlesItsIntentAndFinishes() {
        assertTrue(open(WXEntryActivity.class, intent(WXEntryActivity.class)).isFinishing());
    }

    /** WeChat's answer to a payment: cancelled (guest: no order button), then paid (logged in: order button). */
    @Test
    public void payEntryShowsThePayResponse() {
        WXPayEntryActivity cancelled = payAnswer(false);
        assertEquals("取消支付", text(cancelled, R.id.tv_pay_success));
        assertEquals("取消支付", text(cancelled, R.id.header_title));
        assertEquals(View.GONE, cancelled.findViewById(R.id.btn_order).getVisibility());

        login("13800000001", "123456");
        WXPayEntryActivity paid = payAnswer(true);
        assertEquals("支付成功", text(paid, R.id.tv_pay_success));
        assertEquals("支付成功", text(paid, R.id.header_title));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.btn_order).getVisibility());
    }

    private static WXPayEntryActivity payAnswer(boolean paid) {
        IWXAPI api = WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), null);
        api.registerApp(Constants.APP_ID);
        WXAPIFactory.paidForTests = paid;
        try {
            api.sendReq(new PayReq());
        } finally {
            WXAPIFactory.paidForTests = false;
        }
        return open(WXPayEntryActivity.class, nextStarted());
    }
}
