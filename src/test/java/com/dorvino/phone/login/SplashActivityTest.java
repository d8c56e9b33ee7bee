/*
 * Covers the launcher start under different stored states. These are a first start, where the
 * service notice must be accepted; the notice's privacy and service links and its cancel; and a
 * stored login that skips the login screen. setUp only creates the driver, so a test can write
 * Config.SP before it calls launch.
 */
package com.dorvino.phone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.dorvino.phone.AppDriver;
import com.dorvino.phone.base.BaseWebActivity;
import com.dorvino.phone.config.Config;
import com.dorvino.phone.main.MainActivity;
import com.dorvino.phone.widget.ServiceNoticeDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start, from the launcher activity, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void firstStartAsksForAgreementThenChecksVersionAndShowsLogin() {
        app.launch();
        // btnOk accepts the notice, and firstInit is then stored as false. It is read with the
        // default true, so only a written value passes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServiceNoticeDialog);
        app.click("btnOk");
        assertTrue(app.top() instanceof LoginAndRegisterActivity);
        assertEquals(false, Config.SP.INSTANCE.get("firstInit", true));

        // A second launch goes straight to the login screen.
        app.launch();
        assertTrue("a second start asks no more", app.top() instanceof LoginAndRegisterActivity);
    }

    @Test
    public void termsOpenTheStandInPagesAndCancelClosesTheApp() {
        app.launch().click("btnPrivacy");
        BaseWebActivity page = (BaseWebActivity) app.top();
        assertEquals("隐私协议", app.<android.widget.TextView>view("pageTitle").getText().toString());
        // The web page loads exactly the privacy URL taken from Config.
        assertEquals(Config.Companion.getPrivacyRule(), shadowOf(page.<WebView>findViewById(com.dorvino.phone.R.id.webView)).getLastLoadedUrl());
        app.back().click("btnService");
        assertTrue(app.top() instanceof BaseWebActivity);
        // Cancel on the notice leaves no activity on top.
        app.back().click("btnCancel");
        assertNull("the app closes", app.top());
    }

    @Test
    public void aLoggedInUserGoesStraightHome() {
        // These three preferences are enough to open the clinic home directly. The last check
        // passes only if no dialog is showing, neither the notice nor any other.
        Config.SP.INSTANCE.put("firstInit", false);
        Config.SP.INSTANCE.put("user_Id", "c1001");
        Config.SP.INSTANCE.put("login_type", "0");
        app.launch();
        assertTrue(app.top() instanceof MainActivity);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
