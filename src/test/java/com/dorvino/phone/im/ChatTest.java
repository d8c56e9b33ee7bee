/*
 * Plays out a consultation's chat, with the doctor and the clinic taking turns on one device
 * through AppDriver step strings that chain view ids, typed values and commands. The history
 * helpers read what the JMessage client keeps for the order's group, keyed by the groupId stored
 * on the server order, so a test can check what was actually sent as well as what the screen
 * shows. The tests cover text and picture delivery, the refusal of phone numbers, the prescription
 * note, and ending the consultation, which sends the clinic to pay.
 */
package com.dorvino.phone.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Message;
import com.dorvino.phone.AppDriver;
import com.dorvino.phone.clinic.pay.ClinicPayActivity;
import com.dorvino.phone.doctor.PreviewActivity;
import com.google.gson.JsonObject;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat in a consultation's group, the prescription note, the end; doctor and clinic take turns on one device. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Login step strings for each side, chained into steps after a logout and relaunch.
     */
    private static final String DOCTOR = "userAccountV=13900002001;userPasswordV=b123456;btnLogin";
    private static final String CLINIC = "userAccountV=13800001001;userPasswordV=a123456;btnLogin";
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

    /** The seeded waiting order of 郑小燕 (clinic c1001, doctor d2001). */
    private JsonObject order() {
        return order("P202612020005");
    }

    private JsonObject order(String orderId) {
        return app.entries("orders", "orderId", orderId).get(0);
    }

    private List<String> history() {
        return history(order());
    }

    /** The texts of the logged-in user's history of the order's group, as the IM keeps it. */
    private List<String> history(JsonObject order) {
        List<String> texts = new ArrayList<>();
        // A null conversation, as after the consultation has ended, yields an empty list instead
        // of failing.
        cn.jpush.im.android.api.model.Conversation chat = JMessageClient.INSTANCE.getGroupConversation(order.get("groupId").getAsLong());
        for (Message m : chat == null ? new ArrayList<Message>() : chat.getAllMessage()) {
            // Non-text content is recorded as "[image]" so a picture message can be matched in the
            // expected list.
            texts.add(m.getContent() instanceof TextContent ? ((TextContent) m.getContent()).getText() : "[image]");
        }
        return texts;
    }

    @Test
    public void textsAndAPictureReachTheOtherSide() {
        app.steps(DOCTOR + ";btnAgree#0;btnOpen");
        assertTrue(app.texts().containsAll(Arrays.asList("舌诊在线咨询", "患者姓名：郑小燕", "咽喉肿痛两天")));
        // A hyphenated number is refused before sending, so the history later holds only the text
        // and the picture.
        app.steps("btnOpen;contentView=我的手机 138-0013-8000;sendBtn");
        assertEquals("请勿发送联系方式", app.lastToast());
        assertFalse(app.texts().contains("咽喉肿痛两天")); // folded again
        app.steps("contentView=舌苔薄白，最近睡眠怎样？;sendBtn;sendPic;allow;pick=0");
        assertTrue(app.texts().contains("舌苔薄白，最近睡眠怎样？"));
        assertEquals(Arrays.asList("舌苔薄白，最近睡眠怎样？", "[image]"), history());

        // Logging out and back in as the clinic, with a 2 s wait, lands it in the chat; tapping
        // the second message row opens the picture preview, whose file lies in the clinic's
        // JMessage folder.
        app.steps("back;headView;btnLogin;@确认;launch;" + CLINIC + ";wait=2");
        assertTrue(app.top() instanceof ClientActivity);
        assertTrue(app.texts().contains("舌苔薄白，最近睡眠怎样？"));
        app.steps("contentView=睡得不好，多梦;sendBtn;row=msgTextView#1");
        assertTrue(app.top() instanceof PreviewActivity);
        File picture = new File(app.top().getIntent().getStringExtra("mFilePath"));
        assertTrue(picture.isFile() && picture.getPath().contains("jmessage/clinic_c1001"));

        // Back as the doctor, ~ opens the order by patient name, and the group history holds all
        // three messages in the order they were sent.
        app.steps("back;back;myPage;settingBtn;btnLogin;@确认;launch;" + DOCTOR + ";btnOrder;~郑小燕");
        assertTrue(app.top() instanceof ClientActivity);
        assertTrue(app.texts().contains("睡得不好，多梦"));
        assertEquals(Arrays.asList("舌苔薄白，最近睡眠怎样？", "[image]", "睡得不好，多梦"), history());
    }

    @Test
    public void aPrescriptionCardFoldsAndPhoneNumbersAreRefusedWhereverTheirDigitsStand() {
        // a seeded prescription consultation under way, opened from the doctor's list: its card unfolds and folds
        app.steps("userAccountV=13900002002;userPasswordV=b123456;btnLogin;btnOrder;@处理中;~周丽娟;btnOpen");
        assertTrue(app.texts().containsAll(Arrays.asList("经方在线咨询", "是否发热", "月经不调，手脚冰凉")));
        app.steps("btnOpen");
        assertFalse(app.texts().contains("月经不调，手脚冰凉"));
        JsonObject order = order("P202611050003");
        // A landline with dashes and a mobile number spaced out digit by digit are both refused:
        // two toasts, and nothing in the group history.
        app.steps("contentView=座机 020-8765 4321;sendBtn");
        assertEquals("请勿发送联系方式", app.lastToast());
        app.steps("contentView=加微信1 3 9 0 0 0 0 2 0 0 1;sendBtn");
        assertEquals(2, org.robolectric.shadows.ShadowToast.shownToastCount());
        assertTrue(history(order).isEmpty());
        app.steps("contentView=连服3剂，7天后复诊;sendBtn");
        assertTrue(app.texts().contains("连服3剂，7天后复诊"));
        assertEquals(Arrays.asList("连服3剂，7天后复诊"), history(order));
    }

    @Test
    public void thePrescriptionNoteIsStoredAndShownToTheClinic() {
        // An empty note is refused; a filled one is saved as the order's remark and shown in the
        // chat.
        app.steps(DOCTOR + ";btnAgree#0;remarkBtn;btnUpload");
        assertEquals("请填写处方后操作", app.lastToast());
        app.steps("remarkView=桑菊饮加减，三剂;btnUpload");
        assertEquals("桑菊饮加减，三剂", order().get("remark").getAsString());
        assertTrue(app.texts().contains("建议处方：\n桑菊饮加减，三剂"));

        // The clinic sees the note through showRemarkBtn and again in its prescription list.
        app.steps("back;headView;btnLogin;@确认;launch;" + CLINIC + ";wait=2;showRemarkBtn");
        assertTrue(app.texts().containsAll(Arrays.asList("处方：", "桑菊饮加减，三剂")));
        app.steps("@知道了;back;myPage;mPrescient");
        assertTrue(app.texts().containsAll(Arrays.asList("郑小燕", "桑菊饮加减，三剂")));
    }

    @Test
    public void endingTheConsultationSendsTheClinicToPay() {
        // as= switches accounts; the clinic's chat activity is kept so the test can check later
        // that ending the consultation finishes it.
        app.steps(DOCTOR + ";btnAgree#0;back;as=13800001001,a123456");
        ClientActivity clinicChat = (ClientActivity) app.top();
        app.steps("as=13900002001,b123456;btnOrder;~郑小燕;btnFinish");
        // Ending without a prescription asks for confirmation; continuing sets type 2, leaves the
        // chat, shows awaiting payment, and removes the group conversation.
        assertTrue(app.texts().contains("本次咨询尚未填写处方，是否继续当前操作"));
        app.steps("@继续");
        assertEquals("2", order().get("orderType").getAsString());
        assertFalse(app.top() instanceof ClientActivity);
        assertTrue(app.texts().contains("待付款"));
        assertNull(JMessageClient.INSTANCE.getGroupConversation(order().get("groupId").getAsLong()));

        // Back as the clinic, its old chat is finishing and ClinicPayActivity opens for this
        // order.
        app.steps("as=13800001001,a123456");
        assertTrue(clinicChat.isFinishing());
        assertTrue(app.top() instanceof ClinicPayActivity);
        assertEquals("P202612020005", app.top().getIntent().getStringExtra("orderId"));
    }
}
