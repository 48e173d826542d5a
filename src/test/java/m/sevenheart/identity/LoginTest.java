package m.sevenheart.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import m.sevenheart.AppTest;
import m.sevenheart.utils.UserInfoContext;

public class LoginTest extends AppTest {

    @Test
    public void loginStoresTheUserAndCloses() {
        login("13800000001", "123456");
        assertFalse(token().isEmpty());
        assertEquals("13800000001", UserInfoContext.getMobile(RuntimeEnvironment.getApplication()));
    }
}
