/*
 * Drives the logged-in clinic app through AppDriver to check medical news, video courses and my
 * courses. Each test checks both the screen's texts and the JSON state that app.server holds.
 * setUp launches the app, dismisses the first dialog and logs in as the clinic, and tearDown stops
 * the app after each test. The helpers item and lastOrder read records back from the server state,
 * so a test can confirm what a screen action actually stored.
 */
package com.dorvino.phone.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.jzvd.Jzvd;
import com.dorvino.phone.AppDriver;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Medical news, video courses (trial, purchase) and my courses, from the app's start as a seeded clinic. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CourseTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        // Every test depends on this login: comments are checked against the clinic's display
        // name, and video orders are placed as this user.
        app.launch().click("btnOk").login("13800001001", "a123456");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Returns the first record in the state list key whose idField equals id; get(0) throws
     * IndexOutOfBoundsException when nothing matches, so a missing seed fails the test right here.
     */
    private JsonObject item(String key, String id, String idField) {
        return app.entries(key, idField, id).get(0);
    }

    /**
     * Treats the last element of videoOrders as the order the latest pay click created; on an
     * empty array, size() - 1 is -1 and get throws.
     */
    private JsonObject lastOrder() {
        JsonArray orders = app.server.getState().getAsJsonArray("videoOrders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    @Test
    public void medicalNewsByCategorySearchAndComment() {
        app.click("informationBtn").tap("用药指南");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("行业动态", "健康科普", "儿童退热药的合理使用", "高血压患者联合用药要点")));
        assertFalse(texts.toString(), texts.contains("抗菌药物分级管理常见问题"));

        // the search reloads the tab that shows
        app.type("searchBtn#0", "高血压").enter("searchBtn", null);
        texts = app.texts();
        assertTrue(texts.toString(), texts.contains("高血压患者联合用药要点"));
        assertFalse(texts.toString(), texts.contains("儿童退热药的合理使用"));

        // The first upload click sends an empty message and must be refused with a toast, so
        // nothing is stored before the second, filled-in click.
        app.tap("高血压患者联合用药要点").click("btnUpload", 0);
        assertEquals("请输入留言", app.lastToast());
        app.type("tvContent#0", "老年患者首选哪种联合方案？").click("btnUpload", 0);
        assertEquals("留言成功", app.lastToast());
        // Exactly one discussion on record a5 shows that only the filled-in attempt reached the
        // server.
        JsonArray discuss = item("information", "a5", "id").getAsJsonArray("discussList");
        assertEquals(1, discuss.size());
        assertEquals("康宁社区诊所", discuss.get(0).getAsJsonObject().get("discussUserName").getAsString());

        // Going back and reopening the article reloads it, so the comment must now come from the
        // server and not from the screen just edited.
        app.back().tap("高血压患者联合用药要点");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("康宁社区诊所", "老年患者首选哪种联合方案？")));
    }

    @Test
    public void courseTrialThenUnpaidOrderKeepsTheChapterLocked() {
        app.click("videoBtn");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("中医经典", "临床技能", "诊所管理", "伤寒论临证精讲", "讲师：周明德")));
        assertFalse(texts.toString(), texts.contains("经方医案评析"));
        assertFalse(texts.toString(), texts.contains("江南温病学派讲坛"));
        app.server.stop(); // the network fails on the first load-more
        // The first bottom() runs while the server is down; after the restart, a second bottom()
        // must load the page again, and scrollToEnd reaches the appended course.
        app.bottom();
        app.server.start();
        app.bottom().scrollToEnd();
        assertTrue(app.texts().toString(), app.texts().contains("经方医案评析"));

        // the free first chapter plays, as long as its file says
        app.back().click("videoBtn").tap("伤寒论临证精讲").waitSeconds(1);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("伤寒论临证精讲", "免费", "试听", "付费", "第三讲 麻黄汤证")));
        // Jzvd reports duration in milliseconds, so 1100000 is 1100 s; a learning count above 128
        // for series s1 shows the opening was recorded at the server.
        assertEquals(Jzvd.STATE_PLAYING, Jzvd.CURRENT_JZVD.state);
        assertEquals(1100000, Jzvd.CURRENT_JZVD.getDuration());
        assertTrue(item("series", "s1", "id").get("curriculumLearningNum").getAsInt() > 128);

        // a paid chapter plays up to its free limit (10 s), then the pay prompt
        app.tap("第二讲 桂枝汤证").waitSeconds(5);
        // Five seconds in, the paid chapter still plays; after six more, 11 s in all, the 10 s
        // free limit has passed, so the pay dialog is on top and the player is paused.
        assertEquals(Jzvd.STATE_PLAYING, Jzvd.CURRENT_JZVD.state);
        app.waitSeconds(6);
        assertTrue(app.describe().endsWith("PayDialog"));
        assertEquals(Jzvd.STATE_PAUSE, Jzvd.CURRENT_JZVD.state);
        app.click("btnOk");

        // With the first chapter box clicked once, no chapter is selected and pay is refused;
        // clicking it again selects v102, the only id the order then carries.
        app.click("ckContainer", 0).click("btnPay", 0);
        assertEquals("请选择课程章节", app.lastToast());
        // Coupon cp1 brings the shown total to 15.92, the same value the order stores as
        // totalPrice.
        app.click("ckContainer", 0).click("couponChose").tap("全系列八折券");
        assertTrue(app.texts().toString(), app.texts().contains("15.92"));
        app.click("btnPay", 0);
        // Without WeChat on the device the app stops at a toast, but the order has already reached
        // the server, which is why lastOrder can be checked next.
        assertEquals("请先安装微信应用", app.lastToast());
        JsonObject order = lastOrder();
        assertEquals("[\"v102\"]", order.get("videoIds").toString());
        assertEquals("cp1", order.get("couponId").getAsString());
        assertEquals(15.92, order.get("totalPrice").getAsDouble(), 0.001);

        // weChatPaid reports a payment while the server order still has status 0, so the app shows
        // the in-progress toast and the labels stay on trial and paid, with no purchased label.
        app.weChatPaid().waitSeconds(3);
        assertEquals("支付中", app.lastToast());
        assertEquals("0", lastOrder().get("status").getAsString());
        app.back();
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("试听", "付费")));
        assertFalse(app.texts().toString(), app.texts().contains("已购买"));
    }

    @Test
    public void paidCourseOrderUnlocksItsChaptersAndShowsInMyCourses() {
        // The two btnPay clicks order without touching the chapter boxes, and the order then holds
        // both paid chapters, v102 and v103.
        app.click("videoBtn").tap("伤寒论临证精讲").click("btnPay", 0).click("btnPay", 0);
        JsonObject order = lastOrder();
        assertEquals("[\"v102\",\"v103\"]", order.get("videoIds").toString());
        // Setting status 1 on the server record before WeChat's answer arrives makes the app's
        // check find a paid order, which is what turns the labels to purchased.
        order.addProperty("status", "1");

        app.weChatPaid().waitSeconds(3);
        assertEquals("支付成功", app.lastToast());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("已购买"));
        assertFalse(texts.toString(), texts.contains("试听"));
        assertFalse(texts.toString(), texts.contains("付费"));

        // My courses must list the newly paid series next to a seeded one and leave out a series
        // that was not bought.
        app.back().back().click("myPage").click("myClass");
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("我的课程", "伤寒论临证精讲", "基层常见急症处置")));
        assertFalse(app.texts().toString(), app.texts().contains("诊所医保合规实务"));
        app.tap("伤寒论临证精讲");
        texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("免费", "已购买", "第二讲 桂枝汤证")));
        assertFalse(texts.toString(), texts.contains("付费"));
    }
}
