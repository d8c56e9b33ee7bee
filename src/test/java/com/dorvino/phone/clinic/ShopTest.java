/*
 * Walks the clinic's shop through AppDriver after setUp logs in as the clinic. It covers product
 * lists and search, product detail, spec and quantity into the cart, confirmation and payment, the
 * cart screen, product orders by status, refunds, reviews and addresses. Most tests act on the
 * screen and then read the server's JSON state back through one, status or app.entries; some edit
 * that state directly to set up a case, such as a paid order or a vanished cart line. waitFor and
 * app.settle let asynchronous answers arrive before the asserts run. fragment and locateEditor
 * reach into the running activity and the location manager where the screen alone can't show the
 * result.
 */
package com.dorvino.phone.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.majiaqi.lib.ui.recycle.holder.XViewHolder;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dorvino.phone.AppDriver;
import com.dorvino.phone.bean.Cart;
import com.dorvino.phone.clinic.order.product.CartAdapter;
import com.dorvino.phone.clinic.order.product.ConfirmProductFragment;
import com.dorvino.phone.clinic.order.product.ProductOrderDetailFragment;
import com.dorvino.phone.main.MainActivity;
import com.dorvino.phone.tools.LocationHelper;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/** The shop from the app's start, logged in as the clinic 13800001001, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        app.launch().click("btnOk");
        app.login("13800001001", "a123456");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Returns the first record in list key whose id equals id, or null when none does, which lets
     * a test assert that a delete removed it.
     */
    private JsonObject one(String key, String id) {
        List<JsonObject> found = app.entries(key, "id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Reads orderStatus as an int from the server record; if the order is missing, one returns
     * null and this line throws NullPointerException.
     */
    private int status(String orderId) {
        return one("productOrders", orderId).get("orderStatus").getAsInt();
    }

    /**
     * Returns the text of the first on-screen view with this id name, through onScreen with index
     * 0.
     */
    private String text(String idName) {
        return app.<TextView>onScreen(idName, 0).getText().toString();
    }

    /** The screen's texts once they hold [text] (the stand-in's answer may take a moment on a busy machine). */
    private List<String> waitFor(String text) {
        // Allows up to 20 settle rounds and stops as soon as the text shows; if it never shows,
        // the assert below fails and prints the screen's texts.
        for (int i = 0; i < 20 && !app.texts().contains(text); i++) {
            app.settle();
        }
        assertTrue(text + " in " + app.texts(), app.texts().contains(text));
        return app.texts();
    }

    /**
     * app.top() must be a MainActivity here or the cast throws ClassCastException; the raw Class
     * lets any type through, and the cast to T is unchecked.
     */
    private <T> T fragment(Class<T> type) {
        return (T) ((MainActivity) app.top()).findFragment((Class) type);
    }

    /**
     * LocationHelper keeps the LocationManager of the first app that this JVM ran (Robolectric reuses its
     * classes between tests), where the device's fix doesn't go: the address editor's listener gets it here.
     */
    private void locateEditor() {
        // Reads the static field by name through reflection, so renaming it in LocationHelper
        // breaks this only at run time.
        LocationManager manager = ReflectionHelpers.getStaticField(LocationHelper.class, "locationManager");
        // If the helper already holds this application's manager, the device's fix reaches the
        // editor on its own and nothing is simulated; otherwise the fix is pushed into the held
        // manager.
        if (manager != RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(AppDriver.LATITUDE);
            fix.setLongitude(AppDriver.LONGITUDE);
            fix.setTime(System.currentTimeMillis());
            Shadows.shadowOf(manager).simulateLocation(fix);
            // settle lets the listener's callback run before the test types into the editor.
            app.settle();
        }
    }

    @Test
    public void productsByCategoryAndSearch() {
        app.click("productCenterBtn");
        // Waiting on a product from the default list guards against a late answer; one of the two
        // products absent here shows up after switching category.
        List<String> texts = waitFor("电子血压计");
        assertTrue(texts.contains("黄芪片") && texts.contains("电子血压计") && texts.contains("感冒清热颗粒"));
        assertFalse(texts.contains("浙贝母"));
        assertFalse(texts.contains("当归片"));

        app.click("mClassify1");
        texts = waitFor("当归片");
        assertTrue(texts.contains("根茎类") && texts.contains("花叶类"));
        assertTrue(texts.contains("黄芪片") && texts.contains("当归片"));

        // The search result is already on screen before the search, so the loop waits for the
        // other product to vanish instead of waiting for the match to appear.
        app.enter("searchBtn", "当归");
        for (int i = 0; i < 20 && app.texts().contains("黄芪片"); i++) {
            app.settle();
        }
        texts = app.texts();
        assertTrue(texts.contains("当归片"));
        assertFalse(texts.contains("黄芪片"));

        // A term with no match shows the empty-data text, and the previous match must be gone.
        app.enter("searchBtn", "人参");
        waitFor("暂无数据");
        assertFalse(app.texts().contains("当归片"));
        assertTrue(app.texts().contains("暂无数据"));
    }

    @Test
    public void productDetailWithItsReviewsAndShare() {
        app.click("productCenterBtn").tap("黄芪片");
        List<String> texts = app.texts();
        assertTrue(texts.contains("产品详情") && texts.contains("￥38.0") && texts.contains("产品编号：HQ-250"));
        app.tap("产品评价");
        texts = app.texts();
        assertTrue(texts.contains("饮片干净，包装严实，回购。") && texts.contains("质量稳定，发货很快。"));
        assertFalse(texts.contains("冬季常备，患者反馈不错。"));

        // Sharing to WeChat when it is not installed ends at a toast.
        app.here("btnShare").click("wechat");
        assertEquals("没有安装微信，无法分享", app.lastToast());
    }

    @Test
    public void specAndQuantityIntoTheCartThenBuyNow() {
        // Adding to the cart with no spec picked is refused with a toast.
        app.click("productCenterBtn").tap("黄芪片").click("btnAddCart").click("btnAddCart");
        assertEquals("请选择规格", app.lastToast());
        // Picking the 500g spec sets the unit price to 72.0.
        app.tap("500g");
        assertEquals("￥72.0", text("tvPrice"));
        // Cut at this point leaves 1; then add, add and cut give 1 + 1 + 1 - 1 = 2.
        app.click("btnCut");
        assertEquals("1", text("tvCount"));
        app.click("btnAdd").click("btnAdd").click("btnCut");
        assertEquals("2", text("tvCount"));
        app.click("btnAddCart");
        assertEquals("已加入购物车", app.lastToast());
        // The spec p1s2 has a single cart line, holding the 2 just added.
        List<JsonObject> lines = app.entries("carts", "productStandardId", "p1s2");
        assertEquals(1, lines.size());
        assertEquals(2, lines.get(0).get("producNum").getAsInt());

        // The p1s2 line grows to 4, so a repeated add merges into the existing line instead of
        // making a second one; the user has 3 lines in all.
        app.click("btnAddCart").click("btnAddCart");
        assertEquals(4, app.entries("carts", "productStandardId", "p1s2").get(0).get("producNum").getAsInt());
        assertEquals(3, app.entries("carts", "userId", "c1001").size());

        // Buy-now opens confirmation for just the chosen spec and count: 2 × 72.0 = 144.0 for one
        // kind of goods.
        app.click("btnPay").click("btnPay");
        ConfirmProductFragment confirm = fragment(ConfirmProductFragment.class);
        assertTrue(confirm.isVisible());
        texts = app.texts();
        assertTrue(texts.contains("黄芪片") && texts.contains("500g") && texts.contains("x2") && texts.contains("￥72.0"));
        assertTrue(texts.contains("共1件商品     合计：") && texts.contains("144.0"));
    }

    /**
     * JUnit creates a new instance for each test method, so this field never carries texts from
     * one test into another.
     */
    private List<String> texts;

    @Test
    public void confirmWithAnotherAddressAndPay() {
        // Record a1 is flagged as default on the server before the order screen loads, yet the
        // screen opens with no address chosen and the upload refuses it.
        one("addresses", "a1").addProperty("isDefault", "1");
        app.click("productCenterBtn").tap("电子血压计").click("btnPay").tap("腕式").click("btnPay");
        assertTrue(app.texts().contains("请选择收货地址 >"));
        app.here("btnUpload");
        assertEquals("请选择收货地址", app.lastToast());

        // Picking the second address fills the name line with the name and phone, joined by three
        // spaces.
        app.here("addressBtn").tap("周晓岚");
        assertEquals("周晓岚   13712340001", text("nameInfo"));
        app.here("btnUpload");
        assertEquals("请选择支付方式", app.lastToast());
        // With no payment method the upload is refused; with WeChat chosen, the order is stored
        // with status 0 and the remark, and the app stops at the missing-WeChat toast.
        app.click("wxPay").here("remark=工作日送货").here("btnUpload");
        assertEquals("请先安装微信应用", app.lastToast());

        // The remark is used only by this test, so exactly one order matches it.
        List<JsonObject> orders = app.entries("productOrders", "remarks", "工作日送货");
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0);
        assertEquals(0, order.get("orderStatus").getAsInt());
        assertEquals("周晓岚", order.get("receivingName").getAsString());
        assertEquals("p10s2", order.getAsJsonArray("orderItems").get(0).getAsJsonObject().get("standardId").getAsString());

        // WeChat can't pay here: the test pays the order at the back end, and WeChat's answer reaches the app.
        order.addProperty("orderStatus", 1);
        app.weChatPaid();
        // Allows up to 40 settle rounds for the payment check to come back, twice what waitFor
        // allows.
        for (int i = 0; i < 40 && !"支付完成".equals(app.lastToast()); i++) {
            app.settle();
        }
        assertEquals("支付完成", app.lastToast());
        // After the paid toast, waitFor checks that the product display shows again.
        waitFor("产品展示");
    }

    @Test
    public void cartSelectChangeDeleteAndCheckOut() {
        app.click("productCenterBtn").click("btnCart");
        texts = app.texts();
        // The cart opens with nothing ticked, so submitting is refused.
        assertTrue(texts.contains("金银花") && texts.contains("藿香正气水") && texts.contains("已选：0件"));
        app.click("btnSubmit");
        assertEquals("请选择要结算的商品", app.lastToast());

        // Ticking cart1 and pushing its plus raises it to 3 on the server; the total is 90.0 for
        // those three units, and ticking the second line adds 12.0 for 102.0.
        app.click("ckContainer", 0).click("btnPush", 0);
        assertEquals(3, one("carts", "cart1").get("producNum").getAsInt());
        assertEquals("已选：1件", text("tvCount"));
        assertEquals("￥90.0", text("orderPrice"));
        app.click("ckContainer", 1);
        assertEquals("￥102.0", text("orderPrice"));
        JsonObject line = one("carts", "cart1"); // gone on another device: the change is refused
        app.server.getState().getAsJsonArray("carts").remove(line);
        // The refused change must leave the local count at 3: unticking and reticking the second
        // line recomputes the total, which stays 102.0.
        app.click("btnPush", 0);
        assertEquals("购物车中没有这件商品", app.lastToast());
        app.click("ckContainer", 1).click("ckContainer", 1);
        assertEquals("the count stays 3", "￥102.0", text("orderPrice"));
        // Putting the line back into the server list lets the later steps find cart1 again.
        app.server.getState().getAsJsonArray("carts").add(line);

        // In edit mode, a confirmed delete removes cart2 from the server and from the list.
        app.click("ckContainer", 0).click("toggleBtn").click("btnDelete").tap("移除");
        assertNull(one("carts", "cart2"));
        assertFalse(app.texts().contains("藿香正气水"));

        // After leaving edit mode, ticking the remaining line and submitting opens confirmation
        // with the default address.
        app.click("toggleBtn").click("ckContainer", 0).click("btnSubmit");
        texts = app.texts();
        assertTrue(texts.contains("金银花") && texts.contains("x3") && texts.contains("林志远   13800001001"));
        // Paying by Alipay stores the order and empties cart1; the number of unpaid orders ends
        // one above 3.
        app.click("aliPay").here("btnUpload");
        assertNull(one("carts", "cart1"));
        assertEquals(1, app.entries("productOrders", "orderStatus", "0").size() - 3);
    }

    @Test
    public void aReusedCartRowLeavesThePreviousItemsTickAlone() {
        // Binds one row to a ticked item and then reuses that row for an unticked one; the second
        // bind must not write the row's change back to the first item.
        CartAdapter adapter = new CartAdapter();
        Cart ticked = new Cart();
        ticked.setCheck(true);
        adapter.refresh(new java.util.ArrayList<>(List.of(ticked, new Cart())));
        // A bare FrameLayout on the current activity is enough of a parent for onCreateViewHolder.
        XViewHolder row = adapter.onCreateViewHolder(new android.widget.FrameLayout(app.top()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertTrue(ticked.isCheck());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void productOrdersByStatusPagedAndActions() {
        // The first page shows 10 rows; the load-more that fails while the server is down is
        // retried after the restart and adds 2, for 12 in all.
        app.click("myPage").click("orderCenterBtn");
        RecyclerView list = app.onScreen("dataView", 0);
        assertEquals(10, list.getAdapter().getItemCount());
        app.server.stop(); // the network fails on the first load-more
        app.bottom();
        app.server.start();
        app.bottom();
        assertEquals("the next page follows the first", 12, app.<RecyclerView>onScreen("dataView", 0).getAdapter().getItemCount());

        // Cancelling the first unpaid order removes po3 from the server; paying the next one
        // reopens confirmation with its two products.
        app.tap("待付款");
        app.here("btnCancel#0");
        assertNull(one("productOrders", "po3"));
        app.here("btnPay#0");
        assertTrue(fragment(ConfirmProductFragment.class).isVisible());
        assertTrue(app.texts().contains("感冒清热颗粒") && app.texts().contains("板蓝根颗粒"));
        app.back();

        // Confirming receipt sets status 3, deleting a reviewed order removes it, and cancelling a
        // pending return sets status 7.
        app.tap("待收货").here("btnConfirm#0");
        assertEquals(3, status("po7"));
        app.tap("已评价").here("btnDelete#0");
        assertNull(one("productOrders", "po12"));

        app.tap("我的售后").tap("申请中").here("btnCancelReturn#0");
        assertEquals(7, status("po13"));

        // The detail screen's own confirm button does what the list's button does, moving po6 to
        // status 3.
        app.tap("我的订单").tap("待收货").tap("编号：SP202611060006");
        assertTrue(fragment(ProductOrderDetailFragment.class).isVisible());
        assertEquals("待收货", text("orderStatusName"));
        app.click("btnConfirm2");
        assertEquals(3, status("po6"));
    }

    @Test
    public void refundWithPhotosGoesToAfterSales() {
        app.click("myPage").click("orderCenterBtn").tap("已付款").tap("编号：SP202611050005");
        // The refund screen shows 32.0 for this order, and an empty reason is refused.
        app.click("btnService1");
        assertEquals("退款金额：32.0", text("totalMoney"));
        app.here("btnUpload");
        assertEquals("请输入您的退款原因", app.lastToast());

        // Two photos are picked after granting the permission and one is removed, so refundImg
        // holds a single comma-separated entry; a length over 100 shows something was uploaded.
        app.item("albumResult#0").allow().pick("0", "1");
        app.click("btnRemove", 0);
        app.here("remarkView=外包装破损").here("btnUpload");
        // A submitted refund moves the order to status 5 and makes it appear among pending
        // after-sales.
        assertEquals(5, status("po5"));
        JsonObject refund = app.entries("refunds", "orderId", "po5").get(0);
        assertEquals("外包装破损", refund.get("refundContent").getAsString());
        assertEquals(1, refund.get("refundImg").getAsString().split(",").length);
        assertTrue(refund.get("refundImg").getAsString().length() > 100);

        app.tap("我的售后").tap("申请中");
        assertTrue(app.texts().contains("编号：SP202611050005"));
    }

    @Test
    public void reviewOfAReceivedProductShowsUnderTheProduct() {
        // An empty review is refused; a saved one sets status 4, is stored under the clinic's user
        // name, and then shows under the product's reviews.
        app.click("myPage").click("orderCenterBtn").tap("已收货").here("btnEvaluate#0");
        app.here("btnUpload");
        assertEquals("请填写评价内容", app.lastToast());
        app.here("contentView=花蕾完整，泡水清香").here("btnUpload");
        assertEquals("评价成功", app.lastToast());
        assertEquals(4, status("po10"));
        assertEquals("林志远", app.entries("goodsComments", "commentContent", "花蕾完整，泡水清香").get(0).get("userName").getAsString());

        app.back().click("homePage").click("productCenterBtn").tap("金银花").tap("产品评价");
        assertTrue(app.texts().contains("花蕾完整，泡水清香"));
    }

    @Test
    public void addressesAddEditDeleteOneDefault() {
        app.click("myPage").click("addressBtn");
        assertTrue(app.texts().contains("林志远") && app.texts().contains("周晓岚"));

        app.click("rightBtn");
        // locateEditor runs right after the editor opens, so the fix arrives before the form is
        // filled.
        locateEditor();
        // A 7-digit phone is refused with the check prompt.
        app.here("userNameV=吴思远").here("telV=1380000").here("btnUpload");
        assertEquals("请检查联系人电话", app.lastToast());
        // Picking the city in the region picker stores a site that begins with a space before the
        // province and city.
        app.here("telV=13912345678").click("contactSite").item("@广州市");
        app.here("contactAddress=越秀区中山五路1号").click("defaultAddress").here("btnUpload");
        JsonObject added = app.entries("addresses", "contactName", "吴思远").get(0);
        assertEquals("13912345678", added.get("contactPhone").getAsString());
        assertEquals(" 广东省广州市", added.get("contactSite").getAsString());
        assertEquals("0", added.get("isDefault").getAsString());
        assertEquals("1", one("addresses", "a1").get("isDefault").getAsString());
        assertTrue(app.texts().contains("吴思远"));

        // Editing the second row changes a2, and the editor needs the location again.
        app.click("btnEditor", 1);
        locateEditor();
        app.here("contactAddress=南山区学府路18号").here("btnUpload");
        assertEquals("南山区学府路18号", one("addresses", "a2").get("contactAddress").getAsString());
        // Deleting row 1 removes a2 on the server, and its name leaves the list.
        app.click("delView", 1);
        assertNull(one("addresses", "a2"));
        assertFalse(app.texts().contains("周晓岚"));
    }
}
