/*
 * Drives the whole app through AppDriver against the JSON state held by app.server. Every test
 * starts a new driver, clicks btnOk, and in most tests logs in as the clinic account. Views are
 * then reached by id name or shown text, and the tests check screen texts, toasts, intents handed
 * to other apps, and what the server stored. tearDown stops the driver after each test, so no
 * activity or server outlives its test. The cases cover home entries and ads, knowledge-base
 * paging and search, the My tab and its avatar, prescriptions, feedback, settings pages, sharing,
 * the service number and the location stored at boot.
 */
package com.dorvino.phone.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dorvino.phone.AppDriver;
import com.dorvino.phone.base.App;
import com.dorvino.phone.base.BaseWebActivity;
import com.dorvino.phone.bean.LocationInfo;
import com.dorvino.phone.clinic.home.SearchDoctorFragment;
import com.dorvino.phone.clinic.home.order.CaseClientMainFragment;
import com.dorvino.phone.clinic.my.AppRemarkFragment;
import com.dorvino.phone.clinic.product.InformationFragment;
import com.dorvino.phone.clinic.product.ProductMainFragment;
import com.dorvino.phone.clinic.video.VideoCenterFragment;
import com.dorvino.phone.clinic.video.VideoDetailFragment;
import com.dorvino.phone.config.Config;
import com.dorvino.phone.login.ForgetPasswordFragment;
import com.dorvino.phone.main.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/** The clinic's home, knowledge base and My tab with its pages, and the start on the device's boot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClinicHomeTest {
    /**
     * The full address is expected both on the home screen and from LocationInfo.buildFullInfo
     * after boot, so both tests depend on the same reported location.
     */
    private static final String PLACE = "广东省广州市天河区林和西路98号天河体育中心北";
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

    private MainActivity login() {
        // The cast assumes login ends on MainActivity. Any other top activity fails here with
        // ClassCastException.
        app.login("13800001001", "a123456");
        return (MainActivity) app.top();
    }

    private JsonObject clinic() {
        // Reads the first entry of the live "clinics" array, so changes the app makes during the
        // test are visible here without reloading.
        return app.server.getState().getAsJsonArray("clinics").get(0).getAsJsonObject();
    }

    private int rows() {
        // Counts the adapter's items, not the rows laid out on screen, so items scrolled out of
        // view still count.
        return app.<RecyclerView>shown("dataView").getAdapter().getItemCount();
    }

    /** The colour at the middle of what an image view shows. */
    private static int middle(Drawable drawable) {
        // The cast throws if the view holds a non-bitmap drawable, which is why the avatar loop
        // checks instanceof before calling this. For a 600-pixel-wide bitmap the sample column is
        // 300.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void homeShowsTheAreasAdsAndTheDevicesPlaceAndOpensItsEntries() {
        MainActivity main = login();
        assertTrue(app.texts().contains(PLACE));
        List<String> ads = Config.AD.INSTANCE.getBannerData();
        assertEquals(3, ads.size());
        assertTrue(ads.get(2).endsWith("/port/file/clinicAd?id=ad3"));
        // The two arrays are parallel: the button at index i must open the fragment class at index
        // i. back() returns to the home screen before the next entry is clicked.
        String[] entries = {"btnClient", "productCenterBtn", "videoBtn", "informationBtn", "searchBtn"};
        Class<?>[] pages = {CaseClientMainFragment.class, ProductMainFragment.class, VideoCenterFragment.class, InformationFragment.class, SearchDoctorFragment.class};
        for (int i = 0; i < entries.length; i++) {
            app.click(entries[i], 0);
            // asSubclass narrows Class<?> to a Fragment class for findFragment, and the entry name
            // becomes the failure message.
            assertNotNull(entries[i], main.findFragment(pages[i].asSubclass(androidx.fragment.app.Fragment.class)));
            app.back();
        }
        app.tap("伤寒论临证精讲");
        assertNotNull("a recommended course opens its detail", main.findFragment(VideoDetailFragment.class));
    }

    @Test
    public void knowledgeBaseListsTheAreasFormulasAndOpensOne() {
        login();
        app.tap("知识库");
        // The first page of the knowledge base holds 10 rows.
        assertEquals(10, rows());
        app.tap("桂枝汤");
        List<String> texts = app.texts();
        assertTrue(texts.contains("详情信息"));
        assertTrue(texts.contains("【功效】解肌发表，调和营卫"));
        assertTrue(texts.contains("【药品明细】共5味药"));
        TextView firstMedicine = app.shown("tvItemTitle");
        // Compared with getId, so this pins the generated id of the first title view. Regenerated
        // resource ids would break this line.
        assertEquals(2131231336, firstMedicine.getId());
        assertEquals("桂枝", firstMedicine.getText().toString());
        assertTrue(texts.contains("0.12/g"));
    }

    @Test
    public void theTabsStillSwitchOnceTheScreenIsMadeAnew() {
        login();
        // recreate rebuilds the activity as a configuration change would. The clinic name appears
        // only on the My tab, so it disappearing after tapping home shows the tabs still switch.
        app.recreate().tap("我的");
        assertTrue(app.texts().contains("康宁社区诊所"));
        app.tap("首页");
        assertFalse(app.texts().contains("康宁社区诊所"));
    }

    @Test
    public void knowledgeBasePagesAndSearches() {
        login();
        app.tap("知识库");
        // With the server stopped, the first load-more fails. The count staying at 10 shows the
        // failed request added nothing, and the retry then brings the list to 12.
        app.server.stop(); // the network fails on the first load-more
        app.more("dataView");
        app.server.start();
        assertEquals(10, rows());
        app.more("dataView");
        assertEquals("the failed page comes on the next try", 12, rows());
        // Searching narrows the list to 4 matching formulas. A term with no match shows the
        // empty-state text.
        app.enter("searchBtn", "散");
        assertEquals(4, rows());
        assertTrue(app.texts().contains("逍遥散"));
        app.enter("searchBtn", "当归");
        assertTrue(app.texts().contains("暂无数据"));
    }

    @Test
    public void myTabShowsTheClinicAndTakesANewAvatar() {
        login();
        app.tap("我的");
        List<String> texts = app.texts();
        assertTrue(texts.contains("康宁社区诊所"));
        // the ongoing consultations: the paid one only
        assertTrue(texts.contains("赵医生"));
        assertTrue(texts.contains("最近就诊时间：2026-11-05 10:45:00"));
        assertFalse(texts.contains("王医生"));
        // Clicks the avatar, grants the permission, picks the first image and accepts the crop.
        // The server then holds a URL built from the clinic id and the image bytes in Base64.
        app.click("headView").allow().pick("0").crop();
        JsonObject clinic = clinic();
        assertTrue(clinic.get("clinicIcon").getAsString().contains("/port/file/clinicIcon?id=c1001"));
        byte[] stored = Base64.getDecoder().decode(clinic.get("clinicIconData").getAsString());
        Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The stored image is 600 pixels wide, and its colour at (300, 300) becomes the reference
        // for the reload check below.
        assertEquals(600, avatar.getWidth());
        int color = avatar.getPixel(300, 300);

        // The next start loads the tab again: the avatar comes from the stand-in.
        app.launch().tap("我的");
        ImageView head = app.shown("headView");
        // The avatar arrives asynchronously. Up to 10 settle() rounds run until the view shows a
        // bitmap whose centre is near the reference, and the assert after the loop fails if it
        // never does.
        for (int i = 0; i < 10 && !(head.getDrawable() instanceof BitmapDrawable && near(middle(head.getDrawable()), color)); i++) {
            app.settle();
        }
        assertTrue(near(middle(head.getDrawable()), color));
    }

    private static boolean near(int a, int b) {
        // Colours count as equal when red, green and blue each differ by less than 24, with alpha
        // ignored. For example, 200 against 223 passes while 200 against 224 fails.
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24 && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    @Test
    public void prescriptionsListTheClinicsOrdersWithAPrescription() {
        login();
        app.tap("我的").click("mPrescient");
        List<String> texts = app.texts();
        assertTrue(texts.contains("我的处方"));
        assertEquals(10, rows());
        TextView patient = app.shown("tvItemTitle");
        // The same id as the knowledge-base title, so both lists put their title in a view with
        // one shared id.
        assertEquals(2131231336, patient.getId());
        assertEquals("何志强", patient.getText().toString());
        assertTrue(texts.containsAll(List.of("口干口苦，舌苔黄腻", "赵医生", "龙胆泻肝汤加减，五剂", "李春梅", "桑菊饮加减，三剂")));
        assertEquals(2131231183, app.shown("tvRemarkContent").getId());
        app.server.stop(); // the network fails on the first load-more
        app.more("dataView");
        app.server.start();
        app.more("dataView");
        // The first page has 10 rows. After a failed load-more and a retry there are 11, so the
        // second page holds one order and the failure added none.
        assertEquals("the second page follows the first, on the next try", 11, rows());
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneIsRefused() {
        MainActivity main = login();
        app.tap("我的").click("appRemark").click("btnUpload");
        // An empty remark is refused with a toast before anything reaches the server, which the
        // zero count confirms.
        assertEquals("请填写反馈意见", app.lastToast());
        JsonArray feedback = app.server.getState().getAsJsonArray("feedback");
        assertEquals(0, feedback.size());
        app.type("remarkV", "希望增加夜间值班的医生").click("btnUpload");
        assertEquals("感谢您的反馈", app.lastToast());
        assertEquals(1, feedback.size());
        JsonObject stored = feedback.get(0).getAsJsonObject();
        assertEquals("希望增加夜间值班的医生", stored.get("remark").getAsString());
        // The stored feedback carries the clinic id as userId and type "0". After success the
        // feedback fragment is removed.
        assertEquals("c1001", stored.get("userId").getAsString());
        assertEquals("0", stored.get("type").getAsString());
        assertNull(main.findFragment(AppRemarkFragment.class));
    }

    @Test
    public void settingsOpenTheAnswersPagesAndTheSystemsSettings() {
        MainActivity main = login();
        app.tap("我的").click("settingBtn").click("btnQA");
        assertTrue(app.texts().containsAll(List.of("如何发起舌诊问诊？", "问诊费用如何支付？", "忘记密码怎么办？")));
        app.tap("问诊费用如何支付？");
        assertTrue(app.top() instanceof BaseWebActivity);
        assertTrue(app.texts().contains("问诊费用如何支付？"));
        // The answer page passes HTML to loadDataWithBaseURL rather than loading a URL, so the
        // shadow's last data is compared directly.
        String answer = shadowOf(app.<WebView>view("webView")).getLastLoadDataWithBaseURL().data;
        assertEquals("<p>医生接诊并结束问诊后，可在「我的-问诊订单」中使用支付宝或微信支付问诊费用。</p>", answer);
        // The first back() leaves the web activity and the second leaves the question list.
        app.back().back();

        // Each pair holds a button id and the URL path its WebView loads. Matching with endsWith
        // keeps the server host out of the check.
        String[][] pages = {{"aboutUs", "/port/getBasicAbout"}, {"btnService", "/port/getUserAgreement"}, {"btnPrivacy", "/port/privacyRule"}};
        for (String[] page : pages) {
            app.click(page[0], 0);
            assertTrue(shadowOf(app.<WebView>view("webView")).getLastLoadedUrl().endsWith(page[1]));
            app.back();
        }
        app.click("btnForget");
        assertNotNull(main.findFragment(ForgetPasswordFragment.class));
        app.back();

        app.click("btnPower");
        // lastHandedOut is the latest intent the app started. The battery-optimization request
        // names this package through a package: URI.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, app.lastHandedOut().getAction());
        assertEquals("package:com.dorvino.phone", app.lastHandedOut().getDataString());
        // ShadowBuild changes the brand the app reads, so confirming the dialog opens that brand's
        // autostart component instead of a generic page.
        ShadowBuild.setBrand("Xiaomi");
        app.click("btnRun").tap("继续");
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", app.lastHandedOut().getComponent().getClassName());
    }

    @Test
    public void shareShowsTheInviteCodeAndItsQrCodeAndSavesIt() throws Exception {
        login();
        app.tap("我的").click("btnShare", 0);
        assertTrue(app.texts().contains("KN8T2Q"));
        Bitmap qr = ((BitmapDrawable) app.<ImageView>shown("mQrCode").getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Copies the QR bitmap's pixels into an int array and decodes them. PURE_BARCODE tells the
        // reader the image holds only the code, and the link must end with the download path
        // carrying the invite code.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
            Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertTrue(link, link.endsWith("/port/getShare?type=download&id=-1&inviteCode=KN8T2Q"));

        app.longPress("mQrCode");
        // A long press saves the code as <invite code>.jpg under download on external storage. The
        // toast shows the absolute path, and a non-zero length proves bytes were written.
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), "download/KN8T2Q.jpg");
        assertEquals("以保存至" + saved.getAbsolutePath(), app.lastToast());
        assertTrue(saved.length() > 0);

        app.click("btnShare", 0);
        // The second share button opens a picker dialog. Choosing WeChat without the app installed
        // ends in a toast, not a share.
        assertTrue(app.describe().endsWith("SharePickerDialog"));
        app.click("wechat");
        assertEquals("没有安装微信，无法分享", app.lastToast());
    }

    @Test
    public void customerServiceDialsItsNumber() {
        login();
        // allow() grants the permission requested before the intent is sent. ACTION_DIAL only
        // fills in the number and does not place the call.
        app.tap("我的").click("btnService", 0).allow();
        Intent dial = app.lastHandedOut();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345678900", dial.getDataString());
    }

    @Test
    public void bootStartsTheLocationServiceThatStoresTheDevicesPlace() throws Exception {
        // Reflection clears App's static locationInfo first, so a value left from earlier work in
        // the same JVM cannot satisfy the check.
        Field stored = App.class.getDeclaredField("locationInfo");
        stored.setAccessible(true);
        stored.set(null, null);
        app.boot();
        LocationInfo place = (LocationInfo) stored.get(null);
        assertNotNull(place);
        // After boot the stored place builds the same address the home screen shows, and its
        // country name is not empty.
        assertEquals(PLACE, place.buildFullInfo());
        assertFalse(place.getCountryName().isEmpty());
    }
}
