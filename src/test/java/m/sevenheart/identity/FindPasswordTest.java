/*
 * Drives the forgotten-password screen against the test server, reaching it through the login
 * screen's link. Each attempt requests an SMS code, fills the four fields through fill, and checks
 * both the toast shown and the password the server holds. The first test follows the successful
 * path through to a fresh login. The second walks through each validation message and then a wrong
 * code, and confirms the stored password stays as seeded.
 */
package m.sevenheart.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import m.sevenheart.AppTest;
import m.sevenheart.R;

/** Reset password on FindPasswordActivity, opened from the login screen. */
public class FindPasswordTest extends AppTest {

    /**
     * Goes the way a user would: the login screen's forget link starts the activity, and that same
     * started intent is used to open it, so any extras the login screen adds come along.
     */
    private FindPasswordActivity openFromLogin() {
        IdentityActivity identity = open(IdentityActivity.class);
        click(identity, R.id.tv_identity_forgetpas);
        return open(FindPasswordActivity.class, nextStarted());
    }

    /**
     * Overwrites all four fields, empty strings included, and always ends with the commit click,
     * so each call is one submit attempt.
     */
    private static void fill(FindPasswordActivity find, String mobile, String code, String password, String repeat) {
        type(find, R.id.edit_identity_findpass_uname, mobile);
        type(find, R.id.et_identity_findpass_yzm, code);
        type(find, R.id.et_identity_findpass_pass, password);
        type(find, R.id.et_identity_findpass_relpass, repeat);
        click(find, R.id.btn_identity_findpass_commit);
    }

    /**
     * Reads the password straight from the server's user list; get() throws if no user has that
     * mobile, and the tests here only use numbers that exist.
     */
    private String password(String mobile) {
        return server.users().stream().filter(u -> u.mobile.equals(mobile)).findFirst().get().password;
    }

    @Test
    public void resetWithCodeChangesThePassword() {
        FindPasswordActivity find = openFromLogin();
        type(find, R.id.edit_identity_findpass_uname, "13800000004");
        click(find, R.id.tv_identity_findpass_yzm);
        // Both conditions are needed before reading the code: the server must have recorded one,
        // and the button must show a countdown of digits followed by S, which starts only once the
        // request went through.
        waitFor(() -> server.smsCode("13800000004") != null && text(find, R.id.tv_identity_findpass_yzm).matches("\\d+S"));
        fill(find, "13800000004", server.smsCode("13800000004"), "newpw88", "newpw88");
        waitFor(find::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("newpw88", password("13800000004"));
        // Logging in with the new password and getting a 32-character token shows the change
        // reached the server, not just the screen.
        login("13800000004", "newpw88");
        assertEquals(32, token().length());
    }

    @Test
    public void resetRefusesEachMistake() {
        FindPasswordActivity find = openFromLogin();
        // With the mobile empty the screen refuses before any request, so the toast is checked at
        // once; the unregistered number below needs a server round trip, hence the wait.
        click(find, R.id.tv_identity_findpass_yzm);
        assertEquals("请输入手机号码！", toast());
        type(find, R.id.edit_identity_findpass_uname, "13900000009");
        click(find, R.id.tv_identity_findpass_yzm);
        waitFor(() -> "该手机号尚未注册".equals(toast()));

        // A code must exist on the server before the table runs, so the last row, with every other
        // field right, fails only on the empty code.
        type(find, R.id.edit_identity_findpass_uname, "13800000001");
        click(find, R.id.tv_identity_findpass_yzm);
        waitFor(() -> server.smsCode("13800000001") != null);
        // Each row is mobile, code, password, repeat and the expected toast; in every row exactly
        // one field is wrong, so the toast names that field.
        String[][] steps = {
                {"", "1", "abc123", "abc123", "请输入手机号码！"},
                {"13800000001", "1", "", "abc123", "请输入密码！"},
                {"13800000001", "1", "abc123", "", "请输入确认密码！"},
                {"13800000001", "1", "abc123", "abc124", "两次密码输入不一致！"},
                {"13800000001", "", "abc123", "abc123", "请输入验证码！"}};
        for (String[] s : steps) {
            fill(find, s[0], s[1], s[2], s[3]);
            assertEquals(s[4], toast());
        }
        // Picks a code sure to differ from the real one: 111111 if the server's code happens to be
        // 000000, otherwise 000000.
        String wrong = server.smsCode("13800000001").equals("000000") ? "111111" : "000000";
        fill(find, "13800000001", wrong, "abc123", "abc123");
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(find.isFinishing());
        // 123456 is this user's seeded password, so the refused attempt left it unchanged.
        assertEquals("123456", password("13800000001"));
    }
}
