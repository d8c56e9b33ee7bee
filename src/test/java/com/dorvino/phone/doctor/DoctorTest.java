/*
 * Runs doctor-side flows through AppDriver. After launch and the first dialog, each test logs in
 * as a doctor or as the clinic, and often switches accounts with turn to see the other side's
 * reaction on the same device. Results are checked on screen, in toasts, and in the orders and
 * doctors records that the order and doctor helpers read from the server state.
 */
package com.dorvino.phone.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dorvino.phone.AppDriver;
import com.dorvino.phone.config.Config;
import com.dorvino.phone.im.ClientActivity;
import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The doctor's home (and its refresh on a clinic's withdraw), accepting or refusing an order (and the clinic's notice), online state and its push, orders, totals. */
@RunWith(RobolectricTestRunner.class)
public class DoctorTest {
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

    /**
     * Returns the first order with this orderId, and throws when none matches.
     */
    private JsonObject order(String orderId) {
        return app.entries("orders", "orderId", orderId).get(0);
    }

    private JsonObject doctor(String id) {
        return app.entries("doctors", "doctorId", id).get(0);
    }

    @Test
    public void homeShowsTheBannerTheHeaderAndTheWaitingOrders() {
        app.login("13900002001", "b123456");
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("在线", "郑小燕", "接诊", "拒绝")));
        assertFalse(app.texts().contains("吴国平")); // under consultation, not waiting
        // The banner list is read from the Config.AD singleton after the home has loaded, and must
        // hold 2 entries.
        assertEquals(2, Config.AD.INSTANCE.getBannerData().size());
    }

    @Test
    public void aClinicsWithdrawRefreshesTheWaitingList() {
        app.login("13800001001", "a123456");
        // The clinic withdraws its first waiting consultation, which the server marks as orderType
        // 4.
        app.steps("myPage;patientsType0;btnWithdraw#0");
        assertEquals("4", order("P202612020005").get("orderType").getAsString());
        // After turn logs in as the doctor, the withdraw notice arrives as a toast and the
        // patient's row is gone from the waiting list.
        app.turn("13900002001", "b123456");
        assertEquals("患者：郑小燕已撤回咨询", ShadowToast.getTextOfLatestToast());
        assertFalse(app.texts().contains("郑小燕"));
    }

    @Test
    public void acceptOpensTheGroupChatOnBothSides() {
        app.login("13900002001", "b123456");
        // Accepting opens the group chat, sets the order to type 1 with a nonzero groupId, and the
        // clinic, once logged in, lands in the chat whose intent carries that same groupId.
        app.steps("btnAgree#0");
        assertTrue(app.top() instanceof ClientActivity);
        JsonObject order = order("P202612020005");
        assertEquals("1", order.get("orderType").getAsString());
        long groupId = order.get("groupId").getAsLong();
        assertNotEquals(0, groupId);
        app.turn("13800001001", "a123456");
        assertTrue(app.top() instanceof ClientActivity);
        assertEquals(groupId, app.top().getIntent().getLongExtra("groupId", 0));
        assertTrue(app.texts().contains("患者姓名：郑小燕"));
    }

    @Test
    public void acceptWithoutTheClinicsChatAccountSaysSoAndStops() {
        // With the clinic's identifier blanked, accepting stops at a toast, leaves no dialog
        // showing, and keeps orderType at 0.
        app.entries("clinics", "id", "c1001").get(0).addProperty("identifier", "");
        app.login("13900002001", "b123456");
        app.steps("btnAgree#0");
        assertEquals("诊所未开通聊天账号，无法接诊", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", order("P202612020005").get("orderType").getAsString());
    }

    @Test
    public void refuseRemovesTheRowAndTellsTheClinic() {
        app.login("13900002002", "b123456");
        // Refusing sets type 5 and removes the row, and the clinic then sees a refusal notice.
        app.steps("btnRefuse#0");
        assertEquals("5", order("P202612090006").get("orderType").getAsString());
        assertFalse(app.texts().contains("马振华"));
        app.turn("13800001001", "a123456");
        assertTrue(app.texts().contains("医生拒单通知"));
    }

    @Test
    public void goingOfflineIsStoredAndShownInTheClinicsList() {
        app.login("13900002001", "b123456");
        // Toggling online stores 0 at the server, and the clinic's doctor list then shows both
        // states.
        app.steps("online");
        assertEquals(0, doctor("d2001").get("online").getAsInt());
        assertTrue(app.texts().contains("离线"));
        app.turn("13800001001", "a123456");
        app.steps("homePage;btnClient;btnTongue");
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("离线", "在线"))); // 王 offline, 刘 online
    }

    @Test
    public void leavingBeforeTheOnlineAnswerComesDoesNotCrash() {
        app.login("13900002001", "b123456");
        // A one-element array lets the lambda record the crash, since a lambda can only capture
        // effectively final locals.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from these steps go to this handler; finally restores the previous
        // handler even if a step throws.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            // The click is followed by finish before settle, so the online answer can only arrive
            // once the activity is finishing.
            app.view("online").performClick();
            app.top().finish();
            app.settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(null, crash[0]);
    }

    @Test
    public void theOnlinePushUpdatesTheClinicsBadge() {
        app.login("13800001001", "a123456");
        app.steps("btnClient;btnTongue");
        assertFalse(app.texts().contains("离线"));
        // app.post delivers the push the doctor's phone would send, and the badge must update
        // without reloading the list.
        app.post("/port/updateDoctor", "{\"doctorId\":\"d2001\",\"online\":0}"); // the doctor's phone
        assertTrue(app.texts().contains("离线"));
    }

    @Test
    public void ordersByStatusAndTotals() {
        app.login("13900002001", "b123456");
        app.steps("btnOrder");
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("黄晓明", "郑小燕")));
        // Filtering to pending leaves the seeded waiting patient on the first row, with the
        // pending type.
        app.steps("@待处理");
        assertEquals("郑小燕", app.<android.widget.TextView>onScreen("patientsName", 0).getText().toString());
        assertEquals("待处理", app.<android.widget.TextView>onScreen("tvType", 0).getText().toString());
        app.steps("back;headView");
        // The header shows 2 orders totalling 30.00; the orders screen starts on the current month
        // at 0, choosing the earlier month in the wheels brings back 2 and 30.00, and reset
        // returns to 0.
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("2", "30.00")));
        app.steps("btnOrder");
        assertEquals("0", app.<android.widget.TextView>view("orderTotal").getText().toString()); // this month
        app.steps("startTimeView;wheels=2026,10;@确定");
        assertEquals("2", app.<android.widget.TextView>view("orderTotal").getText().toString());
        assertEquals("30.00", app.<android.widget.TextView>view("orderAmount").getText().toString());
        app.steps("resetTimeView");
        assertEquals("0", app.<android.widget.TextView>view("orderTotal").getText().toString());
    }
}
