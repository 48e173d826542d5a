/*
 * Sends feedback from the feedback screen. The app itself stops empty content, the server refuses
 * a guest, and a logged-in send is stored with the user's id and the typed contact. Tapping the
 * service number asks for confirmation before dialling, through FranchiseTest's shared check.
 */
package m.sevenheart.saq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import m.sevenheart.AppTest;
import m.sevenheart.R;
import m.sevenheart.addmeng.FranchiseTest;
import sevenheart.server.Store.Feedback;

public class FeedbackTest extends AppTest {

    @Test
    public void sendsFeedbackToTheServer() {
        login("13800000001", "123456");
        SAQActivity saq = open(SAQActivity.class);
        type(saq, R.id.et_saq_content, "房间很干净");
        type(saq, R.id.et_saq_phone, "13900000009");
        click(saq, R.id.btn_login_commit);
        waitFor(() -> !server.feedback().isEmpty() && "提交成功，我们已经收到您的意见！".equals(toast()));
        Feedback f = server.feedback().get(0);
        // User id 1 is the account logged in above.
        assertEquals("房间很干净|13900000009|1", f.content + "|" + f.contact + "|" + f.userId);
    }

    /** Empty content stops in the app; a guest is refused by the server; the phone text asks, then dials. */
    @Test
    public void checksRefusalsAndPhone() {
        SAQActivity saq = open(SAQActivity.class);
        click(saq, R.id.btn_login_commit);
        assertEquals("意见不能为空！", toast());
        type(saq, R.id.et_saq_content, "房间很干净");
        click(saq, R.id.btn_login_commit);
        // Content alone passes the app's check, but the server answers a guest with 请先登录 and
        // stores nothing.
        waitFor(() -> "请先登录".equals(toast()));
        assertTrue(server.feedback().isEmpty());

        assertEquals("4008008888", text(saq, R.id.tv_kftel));
        click(saq, R.id.tv_kftel);
        FranchiseTest.assertDials("是否联系客服？");
    }
}
