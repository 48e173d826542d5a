/*
 * Exercises the franchise flows: applying through the franchise tab, the application form's field
 * checks and the server's refusal, and the contact screen's call dialog. pickRegion drives the
 * three-level region picker, which is started for a result, and hands its answer back to the form.
 * assertDials confirms a call dialog and inspects the dial intent. Submitted applications are read
 * back from the test server to check every stored field.
 */
package m.sevenheart.addmeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import m.sevenheart.AppTest;
import m.sevenheart.MainActivity;
import m.sevenheart.R;
import sevenheart.server.Store.Application;

public class FranchiseTest extends AppTest {

    @Test
    public void applyOnlineFromTheFranchiseTab() {
        login("13800000001", "123456");
        MainActivity main = open(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.main_bottombar)).getChildAt(2).performClick();
        // The tab's embedded activity is looked up by the id "2" under which LocalActivityManager
        // holds it; drain() then lets its set-up finish before buttons are clicked.
        Activity am = main.getLocalActivityManager().getActivity("2");
        drain();
        click(am, R.id.btn_dhzx);
        assertDials("是否联系加盟？");

        click(am, R.id.btn_zxjm);
        NewAMActivity_Add add = open(NewAMActivity_Add.class, nextStarted());
        type(add, R.id.cedit_name, "张三");
        type(add, R.id.cedit_phone, "13900000009");
        pickRegion(add);
        // The region row shows the three picked names joined by hyphens.
        assertEquals("浙江省-杭州市-西湖区", text(add, R.id.address_tv_pro));
        type(add, R.id.edit_xxaddress, "文三路1号");
        type(add, R.id.edit_bz, "想开一家店");
        click(add, R.id.address_btn_save);
        waitFor(add::isFinishing);
        assertEquals("提交成功", toast());
        Application a = server.applications().get(0);
        // The fields are joined into one string so a mismatch shows every value at once; 1, 11 and
        // 111 are the ids stored for the picked province, city and district, and the trailing 1 is
        // the logged-in user.
        assertEquals("张三|13900000009|1|11|111|文三路1号|想开一家店|1", a.name + "|" + a.tel + "|" + a.province + "|"
                + a.city + "|" + a.county + "|" + a.address + "|" + a.remarks + "|" + a.userId);
    }

    /** The checks stop at the first empty field in order; a bad phone is refused by the server and the form stays. */
    @Test
    public void formChecksInOrderAndServerRefusal() {
        login("13800000001", "123456");
        NewAMActivity_Add add = open(NewAMActivity_Add.class);
        save(add, "请输入姓名！");
        type(add, R.id.cedit_name, "张三");
        save(add, "请输入手机号！");
        // "12345" is not empty, so it passes the form's own checks; only the server refuses its
        // format.
        type(add, R.id.cedit_phone, "12345");
        save(add, "请选择地区！");
        pickRegion(add);
        save(add, "请输入详细地址！");
        type(add, R.id.edit_xxaddress, "文三路1号");
        // Every field but the remarks is now filled, so this save goes to the server, whose
        // refusal arrives later and is awaited by waitFor.
        click(add, R.id.address_btn_save);
        waitFor(() -> "请输入正确的手机号".equals(toast()));
        // After the refusal the form stays open, the server holds no application and the typed
        // address is kept.
        assertFalse(add.isFinishing());
        assertTrue(server.applications().isEmpty());
        assertEquals("文三路1号", text(add, R.id.edit_xxaddress));
    }

    /** The contact screen: the image asks and dials; the text asks too, and cancelling starts nothing. */
    @Test
    public void contactScreenAsksThenDials() {
        AddMengActivity am = open(AddMengActivity.class);
        assertEquals("加盟电话：4008008888", text(am, R.id.tv_addmeng_tel));
        click(am, R.id.img_addmeng_tel);
        assertDials("是否联系加盟？");
        click(am, R.id.tv_addmeng_tel);
        assertEquals("是否联系加盟？", text(dialog().getWindow().getDecorView(), R.id.edit_msg));
        click(dialog().getWindow().getDecorView(), R.id.dismiss);
        assertFalse(dialog().isShowing());
        assertNull(nextStarted());
    }

    /**
     * For checks the form makes itself: the toast is read right after the click, with no waitFor,
     * so these refusals must come without a server round trip.
     */
    private static void save(Activity add, String toast) {
        click(add, R.id.address_btn_save);
        assertEquals(toast, toast());
    }

    /** Confirms the latest dialog (checking its question) and expects the dialer with the franchise number. */
    public static void assertDials(String question) {
        View d = dialog().getWindow().getDecorView();
        assertEquals(question, text(d, R.id.edit_msg));
        // Confirming must start a dial intent (not a call) with the franchise number and close the
        // dialog.
        click(d, R.id.commit);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008008888", dial.getDataString());
        assertFalse(dialog().isShowing());
    }

    /** Region row → picker: 浙江省, then 杭州市, then 西湖区; the picker's result goes back to the form. */
    private static void pickRegion(Activity add) {
        click(add, R.id.address_linear_selpro);
        // The picker is started for a result; the recorded request intent is kept so the answer
        // can be delivered back under the same request.
        ShadowActivity.IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
        SelectProCollectAddress picker = open(SelectProCollectAddress.class, req.intent);
        ListView lv = picker.findViewById(R.id.select_lv);
        String[][] steps = {{"选择省", "浙江省"}, {"选择市", "杭州市"}, {"选择区", "西湖区"}};
        for (String[] step : steps) {
            // Each level's list loads asynchronously, so the wait needs both the new header title
            // and the wanted row on screen before clicking.
            waitFor(() -> step[0].equals(text(picker, R.id.header_title)) && row(lv, step[1]) >= 0);
            int i = row(lv, step[1]);
            // The click passes the adapter position, first visible position plus child index,
            // since getChildAt counts only the rows laid out.
            lv.performItemClick(lv.getChildAt(i), lv.getFirstVisiblePosition() + i, 0);
        }
        assertTrue(picker.isFinishing());
        // Choosing the district ends the picker; its result code and intent are relayed to the
        // form through receiveResult.
        shadowOf(add).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static int row(ListView lv, String name) {
        // Scans only the rows currently laid out and returns -1 when the name is missing, which
        // lets the caller's waitFor keep polling.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (name.equals(text(lv.getChildAt(i), R.id.popuview_tv))) return i;
        }
        return -1;
    }
}
