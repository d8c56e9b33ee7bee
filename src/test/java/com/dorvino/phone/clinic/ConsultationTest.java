/*
 * Runs consultation flows as two clinic accounts against the "orders" array in app.server's state.
 * Most steps go through app.steps strings of ';'-separated actions. After each flow the tests read
 * the matching order objects back and check their fields. Because those objects are the live
 * state, later changes the app makes show without reading them again. One test binds
 * ClinicOrderAdapter directly to check that a reused row resets its buttons.
 */
package com.dorvino.phone.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.majiaqi.lib.ui.recycle.holder.XViewHolder;
import android.view.View;
import com.dorvino.phone.AppDriver;
import com.dorvino.phone.R;
import com.dorvino.phone.bean.Order;
import com.dorvino.phone.clinic.home.order.WaitFragment;
import com.dorvino.phone.clinic.order.client.ClinicOrderAdapter;
import com.dorvino.phone.clinic.order.client.OrderDetailActivity;
import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A clinic finds a doctor, starts, waits on, withdraws, lists, pays and rates consultations. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {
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

    private void login(String account) {
        app.login(account, "a123456");
    }

    private JsonObject order(String key, String value) {
        // Takes the last matching order, so the most recently added one wins. Returns null when
        // nothing matches.
        java.util.List<JsonObject> found = app.entries("orders", key, value);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private JsonObject newest() {
        // The last element of "orders". An empty array would make get(-1) throw.
        int n = app.server.getState().getAsJsonArray("orders").size();
        return app.server.getState().getAsJsonArray("orders").get(n - 1).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        // A missing key gives null from get, so getAsString throws NullPointerException instead of
        // returning a default.
        return o.get(key).getAsString();
    }

    @Test
    public void searchFindsTheAreasDoctorsByNameAndOpensTheChosenEditor() {
        login("13800001001");
        app.steps("searchBtn;searchKey=孙;btnSearch");
        assertEquals("未查询到相关结果", app.lastToast()); // 孙建国 works in the other area
        app.steps("searchKey=刘;btnSearch");
        assertTrue(app.texts().contains("刘医生"));
        app.steps("@刘医生;@经方交流");
        assertTrue(app.texts().contains("患者照片（至少一张）"));
    }

    @Test
    public void tongueConsultationWaitsForTheChosenDoctor() {
        login("13800001001");
        app.steps("btnClient;btnTongue");
        // The tongue-consultation list holds only doctors offering it.
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("王医生", "刘医生")));
        assertFalse(app.texts().contains("赵医生")); // prescriptions only
        app.steps("@王医生;nameView=何美玲;ageView=41;btnUpload");
        // Gender is required, so uploading without it shows a toast and creates no order.
        assertEquals("请选择患者性别", app.lastToast());
        // After two photos the upload creates an order with patientsType "0" and orderType "0".
        // tongueImg is a comma-separated list with one entry per picked photo, hence 2 parts.
        app.steps("genderView;@女;imgLink1;allow;pick=0;imgLink2;pick=1;symptomView=舌苔白厚;btnUpload");
        assertTrue(app.top() instanceof WaitFragment);
        assertTrue(app.texts().contains("王医生"));
        JsonObject order = newest();
        assertEquals("何美玲", str(order, "name"));
        assertEquals("c1001", str(order, "clinicId"));
        assertEquals("d2001", str(order, "doctorId"));
        assertEquals("0", str(order, "patientsType"));
        assertEquals("0", str(order, "orderType"));
        assertEquals(2, str(order, "tongueImg").split(",").length);
    }

    @Test
    public void prescriptionConsultationSwitchesDoctorThenIsWithdrawn() {
        login("13800001001");
        app.steps("btnClient;btnPrescription;@赵医生;nameView=孙立平;genderView;@男;ageView=58;imgLink1;allow;pick=0;btnUpload");
        JsonObject order = newest();
        // A prescription consultation is stored with patientsType "1".
        assertEquals("1", str(order, "patientsType"));
        app.steps("btnChange");
        assertTrue(app.texts().contains("刘医生"));
        assertFalse(app.texts().contains("赵医生")); // the current one
        assertFalse(app.texts().contains("王医生")); // tongue only
        app.steps("@刘医生;@确认");
        assertTrue(app.texts().contains("刘医生"));
        // order is the live server object, so the doctor switch and the later withdrawal
        // (orderType "4") show on it directly.
        assertEquals("d2004", str(order, "doctorId"));
        app.steps("btnCancel");
        assertFalse(app.top() instanceof WaitFragment);
        assertEquals("4", str(order, "orderType"));
    }

    @Test
    public void aReusedOrderRowShowsItsButtonsAgain() {
        // A no-op click listener is enough. One holder is bound first to a withdrawn order, then
        // to a waiting one, and the buttons must be visible again after the second bind.
        ClinicOrderAdapter adapter = new ClinicOrderAdapter((resId, data, position) -> { });
        Order withdrawn = new Order();
        withdrawn.setOrderType("4");
        Order waiting = new Order();
        waiting.setOrderType("0");
        adapter.refresh(new java.util.ArrayList<>(java.util.List.of(withdrawn, waiting)));
        // The parent FrameLayout uses the top activity as its context, and view type 0 is
        // requested.
        XViewHolder row = adapter.onCreateViewHolder(new android.widget.FrameLayout(app.top()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.btns).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.btnWithdraw).getVisibility());
    }

    @Test
    public void ordersByStatusWithdrawShowPayAndChat() {
        login("13800001002");
        app.steps("myPage;patientsType0;btnWithdraw#0");
        // Withdrawing the first listed order sets its orderType to "4", and it then appears under
        // the cancelled tab.
        assertEquals("4", str(order("orderId", "P202612030009"), "orderType"));
        app.steps("@已取消");
        // One text view joins patient and symptom, separated by a newline.
        assertEquals("患者：冯志军\n症状：胃脘胀痛，嗳气", app.<android.widget.TextView>onScreen("textView6", 0).getText().toString());
        assertEquals("已取消", app.<android.widget.TextView>onScreen("tvType", 0).getText().toString());
        app.steps("@全部;~钱文静");
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("订单详情", "P202611120008", "待支付", "银翘散加减，三剂")));
        app.steps("back;btnPay#0");
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("( 孙医生 )", "立即支付")));
        app.steps("back;back;patientsType1;btnContact#0");
        assertTrue(app.texts().contains("患者姓名：卫兰芳"));
    }

    @Test
    public void aFinishedPaidOrderIsRated() {
        login("13800001002");
        app.steps("myPage;patientsType0;btnEvaluate#0;touch=evaluateView,0.7;contentView=很好;btnUpload");
        // The comment is too short, so it is refused with a toast and the order stays unrated.
        assertEquals("请填写至少6个字评价", app.lastToast());
        app.steps("contentView=医生很耐心，回复及时;btnUpload");
        JsonObject order = order("orderId", "P202611260012");
        assertEquals("3", str(order, "orderType"));
        // The touch at 0.7 on evaluateView is stored as satisfaction "4.0", and rating moves the
        // order to type "3".
        assertEquals("4.0", str(order, "satisfaction"));
        assertEquals("医生很耐心，回复及时", str(order, "evaluate"));
        app.steps("@已评价");
        assertTrue(app.texts().contains("患者：蒋振宇\n症状：舌边齿痕，乏力"));
    }

    @Test
    public void aConsultationStaysUnpaidUntilPaidThenShowsItsDetail() {
        login("13800001002");
        app.steps("btnClient;btnTongue;@钱医生;@去支付");
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("舌诊交流", "( 孙医生 )", "25.0")));
        app.steps("btnPay;await"); // Alipay preselected: its SDK can't reach Alipay here
        assertEquals("支付宝系统繁忙，请稍后再试", app.lastToast());
        app.steps("wxPay;btnPay");
        assertEquals("请先安装微信应用", app.lastToast());
        // Neither failed payment changes isPay on the server.
        assertEquals("0", str(order("orderId", "P202611120008"), "isPay"));
        app.steps("back;@钱医生");
        assertTrue(app.texts().contains("发现订单：P202611120008未支付，请前往完成支付"));
        app.steps("@去支付");
        // Marks the order paid on the server before weChatPaid signals the app, so the server
        // already shows it paid. wait=3 then leaves time for the success toast and the detail
        // page.
        order("orderId", "P202611120008").addProperty("isPay", "1");
        app.weChatPaid();
        app.steps("wait=3");
        assertEquals("支付成功", app.lastToast());
        assertTrue(app.top() instanceof OrderDetailActivity);
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("订单详情", "P202611120008", "已完成", "\uffe525.0")));
        app.steps("back;@钱医生"); // nothing left to pay: the editor opens
        assertTrue(app.texts().contains("舌象照片（至少一张）"));
    }

    @Test
    public void paidFromTheOrderListTheListShowsItDone() {
        login("13800001002");
        app.steps("myPage;patientsType0;@已完成");
        assertTrue(app.texts().contains("待支付")); // 钱文静's order
        app.steps("btnPay#0");
        order("orderId", "P202611120008").addProperty("isPay", "1");
        app.weChatPaid();
        app.steps("wait=3");
        assertTrue(app.top() instanceof OrderDetailActivity);
        app.steps("back"); // the pay page has left the main screen, and its list was told of the payment
        assertTrue(app.texts().stream().anyMatch(t -> t.contains("钱文静")));
        // Once paid, the unpaid label no longer appears in the list.
        assertFalse(app.texts().contains("待支付"));
    }
}
