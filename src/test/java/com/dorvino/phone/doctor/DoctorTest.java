package com.dorvino.phone.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import cn.jpush.im.android.api.JMessageClient;
import com.dorvino.phone.AppDriver;
import com.dorvino.phone.config.Config;
import com.dorvino.phone.im.ClientActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J36-J40, J13, J44: the doctor's home (and its refresh on a clinic's withdraw), accepting or refusing an order (and the clinic's notice), online state and its push, orders, totals. */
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

    private void login(String account, String password) {
        app.type("userAccountV", account).type("userPasswordV", password).click("btnLogin");
    }

    /** The other side takes the device: the login is cleared and the app started again, as after a logout. */
    private void switchTo(String account, String password) {
        JMessageClient.INSTANCE.logout();
        Config.SP.INSTANCE.put("user_Id", "");
        app.launch();
        login(account, password);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.settle();
    }

    private void steps(String steps) {
        for (String step : steps.split(";")) {
            app.step(step);
        }
    }

    private JsonObject order(String orderId) {
        for (JsonElement e : app.server.getState().getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject doctor(String id) {
        for (JsonElement e : app.server.getState().getAsJsonArray("doctors")) {
            if (e.getAsJsonObject().get("doctorId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void homeShowsTheBannerTheHeaderAndTheWaitingOrders() {
        login("13900002001", "b123456");
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("在线", "郑小燕", "接诊", "拒绝")));
        assertFalse(app.texts().contains("吴国平")); // under consultation, not waiting
        assertEquals(2, Config.AD.INSTANCE.getBannerData().size());
    }

    @Test
    public void aClinicsWithdrawRefreshesTheWaitingList() {
        login("13800001001", "a123456");
        steps("myPage;patientsType0;btnWithdraw#0");
        assertEquals("4", order("P202612020005").get("orderType").getAsString());
        switchTo("13900002001", "b123456");
        assertEquals("患者：郑小燕已撤回咨询", ShadowToast.getTextOfLatestToast());
        assertFalse(app.texts().contains("郑小燕"));
    }

    @Test
    public void acceptOpensTheGroupChatOnBothSides() {
        login("13900002001", "b123456");
        steps("btnAgree#0");
        assertTrue(app.top() instanceof ClientActivity);
        JsonObject order = order("P202612020005");
        assertEquals("1", order.get("orderType").getAsString());
        long groupId = order.get("groupId").getAsLong();
        assertNotEquals(0, groupId);
        switchTo("13800001001", "a123456");
        assertTrue(app.top() instanceof ClientActivity);
        assertEquals(groupId, app.top().getIntent().getLongExtra("groupId", 0));
        assertTrue(app.texts().contains("患者姓名：郑小燕"));
    }

    @Test
    public void refuseRemovesTheRowAndTellsTheClinic() {
        login("13900002002", "b123456");
        steps("btnRefuse#0");
        assertEquals("5", order("P202612090006").get("orderType").getAsString());
        assertFalse(app.texts().contains("马振华"));
        switchTo("13800001001", "a123456");
        assertTrue(app.texts().contains("医生拒单通知"));
    }

    @Test
    public void goingOfflineIsStoredAndShownInTheClinicsList() {
        login("13900002001", "b123456");
        steps("online");
        assertEquals(0, doctor("d2001").get("online").getAsInt());
        assertTrue(app.texts().contains("离线"));
        switchTo("13800001001", "a123456");
        steps("homePage;btnClient;btnTongue");
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("离线", "在线"))); // 王 offline, 刘 online
    }

    @Test
    public void theOnlinePushUpdatesTheClinicsBadge() {
        login("13800001001", "a123456");
        steps("btnClient;btnTongue");
        assertFalse(app.texts().contains("离线"));
        app.post("/port/updateDoctor", "{\"doctorId\":\"d2001\",\"online\":0}"); // the doctor's phone
        assertTrue(app.texts().contains("离线"));
    }

    @Test
    public void ordersByStatusAndTotals() {
        login("13900002001", "b123456");
        steps("btnOrder");
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("黄晓明", "郑小燕", "待处理")));
        steps("back;headView");
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("2", "30.00")));
        steps("btnOrder");
        assertEquals("0", app.<android.widget.TextView>view("orderTotal").getText().toString()); // this month
        steps("startTimeView;wheels=2026,10;@确定");
        assertEquals("2", app.<android.widget.TextView>view("orderTotal").getText().toString());
        assertEquals("30.00", app.<android.widget.TextView>view("orderAmount").getText().toString());
        steps("resetTimeView");
        assertEquals("0", app.<android.widget.TextView>view("orderTotal").getText().toString());
    }
}
