/*
 * Logs in with seeded clinic and doctor accounts and checks the home fragment chosen, the values
 * kept in Config.SP and the chat login. It also checks that refused logins keep the login screen
 * and leave the user id empty. setUp only accepts the service notice, without the allow() step
 * that AccountTest adds.
 */
package com.dorvino.phone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.jpush.im.android.api.JMessageClient;
import com.dorvino.phone.AppDriver;
import com.dorvino.phone.clinic.ClinicMainFragment;
import com.dorvino.phone.config.Config;
import com.dorvino.phone.doctor.DoctorMainFragment;
import com.dorvino.phone.main.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in from the start's login screen, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        app.launch().click("btnOk");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private MainActivity login(String account, String password) {
        app.login(account, password);
        return (MainActivity) app.top();
    }

    /**
     * Reads a preference with "" as the default, so an unset key compares equal to an empty value.
     */
    private static Object sp(String key) {
        return Config.SP.INSTANCE.get(key, "");
    }

    @Test
    public void clinicLogsInToItsHomeAndTheChatService() {
        MainActivity main = login("13800001001", "a123456");
        assertNotNull(main.findFragment(ClinicMainFragment.class));
        assertEquals("c1001", sp("user_Id"));
        // login_type is "0" for a clinic and "1" for a doctor. The chat account is clinic_
        // followed by the user id.
        assertEquals("0", sp("login_type"));
        assertEquals("clinic_c1001", sp("jMessage_account"));
        assertEquals("13800001001", sp("account"));
        assertEquals("440000", sp("location"));
        assertEquals("KN8T2Q", sp("inviteCode"));
        assertEquals("clinic_c1001", JMessageClient.INSTANCE.getMyInfo().getUserName());
    }

    @Test
    public void doctorLogsInToTheDoctorsPage() {
        MainActivity main = login("13900002001", "b123456");
        assertNotNull(main.findFragment(DoctorMainFragment.class));
        assertEquals("1", sp("login_type"));
        assertEquals("d2001", sp("user_Id"));
    }

    @Test
    public void refusedLoginsStayOnTheLoginScreen() {
        // A wrong password gets the server's refusal message, and an emptied account field gets
        // its own message on the form.
        app.login("13900002001", "bad");
        assertEquals("账号或密码错误", app.lastToast());
        app.type("userAccountV", "").click("btnLogin");
        assertEquals("请填写登录帐号", app.lastToast());
        assertTrue(app.top() instanceof LoginAndRegisterActivity);
        assertEquals("", sp("user_Id"));
    }
}
