/*
 * Exercises log-in and registration on the identity screen against the test server, checking what
 * lands in the app's SharedPreferences and the token. The login tests cover the stored profile,
 * the remembered credentials prefilled on the next open, the keyboard Go action as a second way to
 * submit, and each refusal message. The registration tests request an SMS code, read it back from
 * the server, and check that a user is created only when the code matched.
 */
package m.sevenheart.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import m.sevenheart.AppTest;
import m.sevenheart.R;
import m.sevenheart.SHApplication;
import sevenheart.server.Store;

/** Log in and register on IdentityActivity. */
public class LoginTest extends AppTest {

    /**
     * Reads the app's private preferences through the Robolectric application, the same store the
     * app writes to.
     */
    private static SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string for a missing key, so asserting "" covers both an absent and an
     * empty value.
     */
    private static String stored(String key) {
        return prefs("SevenHeaert_UserInfo").getString(key, "");
    }

    /**
     * Null when no user has that mobile, which registerRefusesEachMistake uses to show no account
     * was made.
     */
    private Store.User user(String mobile) {
        return server.users().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    @Test
    public void loginStoresUserAndIsRemembered() {
        IdentityActivity identity = open(IdentityActivity.class);
        type(identity, R.id.edit_login_uname, "13800000001");
        type(identity, R.id.et_login_pass, "123456");
        click(identity, R.id.btn_identity_commit);
        // The screen finishing is the sign that login succeeded; the stored values are only
        // checked after it.
        waitFor(identity::isFinishing);

        assertEquals("1", stored("user_id"));
        assertEquals("小七", stored("user_name"));
        assertEquals("http://images.example/img/avatar.png", stored("photo"));
        assertEquals("13800000001", stored("phone"));
        assertEquals("2", stored("gender"));
        assertEquals("1995-06-18", stored("birth"));
        assertEquals("", stored("car_id"));
        // Only the length of the token is checked, 32 characters, since its content comes from the
        // server.
        assertEquals(32, token().length());
        // After a login the remember flag is on and the password is kept as typed; the next open
        // uses both to prefill the form.
        assertTrue(prefs("SevenHeaert_UserInfo").getBoolean("IsRememberPsw", false));
        assertEquals("123456", stored("password"));

        // A second open shows the remembered mobile and password without any typing.
        IdentityActivity again = open(IdentityActivity.class);
        assertEquals("13800000001", text(again, R.id.edit_login_uname));
        assertEquals("123456", text(again, R.id.et_login_pass));
        click(again, R.id.btn_identity_commit); // no field has focus
        waitFor(again::isFinishing);
        // the alias is set: a driver taking 小七's call reaches the app as a push
        post("/api/chauffeur/acceptorder", "token", onDuty("13800000002"), "order_sn", callRide(token(), "西湖", "0"));
        // The push carries the driver's car data into SHApplication.user_get_map; waiting for 浙A
        // 12345, the plate the next test finds stored for 13800000002, shows the push arrived.
        waitFor(() -> "浙A 12345".equals(SHApplication.user_get_map.get("car_number")));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPasswordAndGoLogsIn() {
        IdentityActivity identity = open(IdentityActivity.class);
        // Empty fields are refused on the screen before any request, so those toasts are checked
        // at once; only the wrong password needs the server and a wait.
        click(identity, R.id.btn_identity_commit);
        assertEquals("请输入手机号码！", toast());
        type(identity, R.id.edit_login_uname, "13800000002");
        click(identity, R.id.btn_identity_commit);
        assertEquals("请输入密码！", toast());
        type(identity, R.id.et_login_pass, "654321");
        click(identity, R.id.btn_identity_commit);
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(identity.isFinishing());
        // A refused login leaves the token empty.
        assertEquals("", token());

        // The Go key on the password field also submits, and it has its own message for an empty
        // mobile, 请输入登录账号！, different from the button's.
        EditText password = identity.findViewById(R.id.et_login_pass);
        type(identity, R.id.edit_login_uname, "");
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("请输入登录账号！", toast());
        type(identity, R.id.edit_login_uname, "13800000002");
        type(identity, R.id.et_login_pass, "123456");
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor(identity::isFinishing);
        // Unlike user 1, whose car_id is stored empty, user 2 is stored with a car number.
        assertEquals("2", stored("user_id"));
        assertEquals("浙A 12345", stored("car_number"));
    }

    @Test
    public void registerWithCodeLogsIn() {
        IdentityActivity identity = open(IdentityActivity.class);
        // The register link switches this same activity to its sign-up form; the fields used below
        // belong to that form.
        click(identity, R.id.linear_regist);
        type(identity, R.id.edit_regist_uname, "13900000009");
        click(identity, R.id.tv_regist_yzm);
        waitFor(() -> server.smsCode("13900000009") != null && text(identity, R.id.tv_regist_yzm).matches("\\d+S"));
        // The code button stays disabled while its countdown runs.
        assertFalse(identity.findViewById(R.id.tv_regist_yzm).isEnabled());

        type(identity, R.id.et_regist_pass, "abc123");
        type(identity, R.id.et_regist_relpass, "abc123");
        type(identity, R.id.et_regist_yzm, server.smsCode("13900000009"));
        // The commit button is shared by both forms and submits whichever one is showing.
        click(identity, R.id.btn_identity_commit);
        waitFor(identity::isFinishing);

        Store.User made = user("13900000009");
        assertEquals("abc123", made.password);
        // The new user's server id is stored locally and a token is issued, so registration ends
        // logged in.
        assertEquals("" + made.id, stored("user_id"));
        assertEquals(32, token().length());
    }

    @Test
    public void registerRefusesEachMistake() {
        IdentityActivity identity = open(IdentityActivity.class);
        click(identity, R.id.linear_regist);
        click(identity, R.id.tv_regist_yzm);
        assertEquals("请输入手机号码！", toast());
        type(identity, R.id.edit_regist_uname, "13800000001");
        click(identity, R.id.tv_regist_yzm);
        waitFor(() -> "该手机号已注册，请直接登录".equals(toast()));
        // A registered number is refused by the server and no countdown starts, so the button
        // stays enabled.
        assertTrue(identity.findViewById(R.id.tv_regist_yzm).isEnabled());

        type(identity, R.id.edit_regist_uname, "13900000009");
        click(identity, R.id.tv_regist_yzm);
        waitFor(() -> server.smsCode("13900000009") != null);
        // Rows are mobile, password, repeat, code and the expected toast, each with exactly one
        // field wrong.
        String[][] steps = {
                {"", "abc123", "abc123", "1", "请输入手机号码！"},
                {"13900000009", "", "abc123", "1", "请输入密码！"},
                {"13900000009", "abc123", "", "1", "请输入确认密码！"},
                {"13900000009", "abc123", "abc124", "1", "两次密码输入不一致！"},
                {"13900000009", "abc123", "abc123", "", "请输入验证码！"}};
        for (String[] s : steps) {
            type(identity, R.id.edit_regist_uname, s[0]);
            type(identity, R.id.et_regist_pass, s[1]);
            type(identity, R.id.et_regist_relpass, s[2]);
            type(identity, R.id.et_regist_yzm, s[3]);
            click(identity, R.id.btn_identity_commit);
            assertEquals(s[4], toast());
        }
        // Picks a code sure to differ from the server's: 111111 if that code is 000000, otherwise
        // 000000.
        String wrong = server.smsCode("13900000009").equals("000000") ? "111111" : "000000";
        type(identity, R.id.et_regist_yzm, wrong);
        click(identity, R.id.btn_identity_commit);
        waitFor(() -> "验证码错误".equals(toast()));
        // A wrong code creates no user and leaves the form open.
        assertNull(user("13900000009"));
        assertFalse(identity.isFinishing());
    }
}
