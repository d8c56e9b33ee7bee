/*
 * Drives the whole app through AppDriver under Robolectric and checks both the screens and the
 * JSON state held by the driver's server. It covers clinic and doctor registration followed by a
 * login with the new account, refused registrations and resets, a successful password reset, the
 * update download and install hand-off, and logging out. Each test starts from a fresh driver that
 * has already accepted the service notice, so the login screen is on top, and tearDown stops it.
 * The helpers last and str read the server's records, and login returns the MainActivity that a
 * successful login leaves on top.
 */
package com.dorvino.phone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import cn.jpush.im.android.api.JMessageClient;
import com.dorvino.phone.AppDriver;
import com.dorvino.phone.clinic.ClinicMainFragment;
import com.dorvino.phone.config.Config;
import com.dorvino.phone.doctor.DoctorMainFragment;
import com.dorvino.phone.main.MainActivity;
import com.dorvino.phone.version.ApkVersionDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.ZipFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Registering, resetting the password, a newer version and logging out, from the start's login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private AppDriver app;

    @Before
    public void setUp() {
        app = new AppDriver();
        // btnOk accepts the service notice shown on a first start, as SplashActivityTest checks,
        // so every test begins on the login screen.
        app.launch().click("btnOk").allow();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String text(String id) {
        return app.<TextView>view(id).getText().toString();
    }

    private JsonObject last(String key) {
        // Returns the newest record of the named array in the server state, at index size - 1. The
        // array must hold at least one element, since an empty one gives index -1 and the get
        // fails.
        return app.server.getState().getAsJsonArray(key).get(app.server.getState().getAsJsonArray(key).size() - 1).getAsJsonObject();
    }

    private String str(JsonObject o, String key) {
        // Throws if the key is absent, because get returns null, so a missing field ends the test
        // instead of being compared.
        return o.get(key).getAsString();
    }

    /**
     * Fills and submits the clinic form on the current screen and returns the driver so calls can
     * chain. The city picker is confirmed as it stands, which the first test shows gives 广东省广州市天河区
     * with code 440000. pick("0") answers the imgLink1 chooser, the same password is typed twice,
     * and ruleBtn is clicked before btnUpload.
     */
    private AppDriver fillClinic(String mobile) {
        return app.click("cityChooseBtn").tap("确定")
                .type("doctorNameView", "赵明远").type("clinicNameView", "明远中医诊所").type("addressView", "体育西路1号")
                .click("imgLink1").pick("0")
                .type("userAccountV", mobile).type("userPasswordV", "m123456").type("passwordConfirmV", "m123456")
                .click("ruleBtn").click("btnUpload");
    }

    /**
     * The cast throws ClassCastException if the login is refused and the login screen stays on
     * top, so this helper is used only for logins expected to succeed.
     */
    private MainActivity login(String account, String password) {
        app.login(account, password);
        return (MainActivity) app.top();
    }

    @Test
    public void aClinicRegistersAndLogsInWithItsNewAccount() {
        app.tap("注册账号");
        fillClinic("13800001003");
        // After registration the login form already holds the new account and password.
        assertEquals("13800001003", text("userAccountV"));
        assertEquals("m123456", text("userPasswordV"));
        JsonObject clinic = last("clinics");
        assertEquals("明远中医诊所", str(clinic, "clinicName"));
        assertEquals("440000", str(clinic, "location"));
        assertEquals("广东省广州市天河区", str(clinic, "province") + str(clinic, "cityName") + str(clinic, "district"));
        // The licence arrives Base64 encoded, and the MIME decoder also accepts line breaks in it.
        // Every JPEG file starts with the byte 0xFF.
        byte[] licence = Base64.getMimeDecoder().decode(str(clinic, "medicalLicense"));
        assertEquals("the licence photo arrives as a JPEG", (byte) 0xFF, licence[0]);

        MainActivity main = login("13800001003", "m123456");
        assertNotNull(main.findFragment(ClinicMainFragment.class));
        // The chat login uses the identifier the server stored for the clinic.
        assertEquals(str(clinic, "identifier"), JMessageClient.INSTANCE.getMyInfo().getUserName());
    }

    @Test
    public void aDoctorRegistersAndLogsInToTheDoctorsPage() {
        app.tap("注册账号").tap("医生注册")
                .type("doctorNameView#1", "周文静").type("doctorSpaceView", "市第一人民医院").type("doctorAddressView", "盘福路1号")
                .click("imgLink1#1").pick("1")
                .type("userAccountV#1", "13900002009").type("userPasswordV#1", "w123456").type("passwordConfirmV#1", "w123456")
                .click("ruleBtn#1").click("btnUpload#1");
        // This reads the login form's plain userAccountV, not the doctor form's userAccountV#1.
        assertEquals("13900002009", text("userAccountV"));
        JsonObject doctor = last("doctors");
        // The server assigns doctorId, and the chat user name below is that id after the prefix
        // doctor_.
        assertEquals("d2007", str(doctor, "doctorId"));
        assertEquals("市第一人民医院", str(doctor, "workUnit"));

        MainActivity main = login("13900002009", "w123456");
        assertNotNull(main.findFragment(DoctorMainFragment.class));
        assertEquals("doctor_d2007", JMessageClient.INSTANCE.getMyInfo().getUserName());
    }

    @Test
    public void registrationAndResetRefusalsShowTheirMessages() {
        // The empty form is refused first on the name, with 请填写姓名.
        app.tap("注册账号").click("btnUpload");
        assertEquals("请填写姓名", app.lastToast());
        // The same form is then filled with a number that a seeded doctor already uses (the one
        // LoginFragmentTest logs in with). Registration is refused, and the clinics array keeps
        // its two records.
        fillClinic("13900002001");
        assertEquals("该手机号已注册", app.lastToast());
        assertEquals(2, app.server.getState().getAsJsonArray("clinics").size());

        // A verification code for an unregistered number fails to send.
        app.back().tap("忘记密码").type("userAccountV", "13700000000").click("btnCode");
        assertEquals("发送失败", app.lastToast());
        // Submits without a code, first for the unregistered number and then for the registered
        // 13800001002. The number is refused before the code is checked, and the stored password
        // of that clinic (index 1) stays a123456.
        app.type("userPasswordV", "n123456").type("passwordConfirmV", "n123456").click("btnUpload");
        assertEquals("该手机号未注册", app.lastToast());
        app.type("userAccountV", "13800001002").click("btnUpload");
        assertEquals("验证码错误", app.lastToast());
        assertEquals("a123456", str(app.server.getState().getAsJsonArray("clinics").get(1).getAsJsonObject(), "password"));
    }

    @Test
    public void aResetPasswordReplacesTheOldOne() {
        // The sent code is kept in the server's codes object, keyed by the number.
        app.tap("忘记密码").type("userAccountV", "13800001002").click("btnCode");
        assertEquals("发送成功", app.lastToast());
        assertTrue(app.server.getState().getAsJsonObject("codes").has("13800001002"));
        app.type("userPasswordV", "n123456").type("passwordConfirmV", "n123456").click("btnUpload");
        // Back on the login form the new password is filled in, and the server record at index 1
        // holds it.
        assertEquals("n123456", text("userPasswordV"));
        assertEquals("n123456", str(app.server.getState().getAsJsonArray("clinics").get(1).getAsJsonObject(), "password"));

        // The old password is refused before the new one logs in.
        app.type("userPasswordV", "a123456").click("btnLogin");
        assertEquals("账号或密码错误", app.lastToast());
        assertNotNull(login("13800001002", "n123456").findFragment(ClinicMainFragment.class));
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Against the seeded version, the check reports the app as current.
        login("13800001001", "a123456");
        app.click("myPage").click("settingBtn").click("version");
        assertEquals("已是最新版本", app.lastToast());

        // Reads the JSON relative to the working directory and adds its version member to the
        // server state. JsonObject.add replaces a member of the same name, so the next check sees
        // 4.9.0.
        String own = new String(Files.readAllBytes(Paths.get("src/test/resources/seed-newer-version.json")), StandardCharsets.UTF_8);
        app.server.getState().add("version", new JsonParser().parse(own).getAsJsonObject().get("version"));
        app.click("version");
        assertEquals("发现新版本 4.9.0", text("tvTitle"));
        assertTrue(text("content").startsWith("1. 处方记录可按月份查看"));
        // Confirming downloads the package into the app's external files directory. Opening it as
        // a zip shows that a complete archive was written.
        app.click("btnOk");
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dorvino_49.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("assets/version.json"));
        }
        // The install intent is the last one the driver saw handed out. It is a view of the
        // package MIME type on a file provider content URI.
        Intent install = app.lastHandedOut();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.dorvino.phone.fileprovider/external_files/dorvino_49.apk", install.getData().toString());

        // The server still offers 4.9.0, so a new start shows the update dialog too.
        app.launch();
        assertTrue("the start's own check shows it too", ShadowDialog.getLatestDialog() instanceof ApkVersionDialog);
    }

    @Test
    public void clinicAndDoctorLogOutAndTheNextStartShowsTheLogin() {
        login("13800001001", "a123456");
        // The clinic reaches logout through myPage and settingBtn, and 确认 confirms the prompt.
        app.click("myPage").click("settingBtn").click("btnLogin").tap("确认");
        assertNull("the app closes", app.top());
        // The default "x" tells a user id cleared to "" apart from a missing key.
        assertEquals("", Config.SP.INSTANCE.get("user_Id", "x"));
        assertNull(JMessageClient.INSTANCE.getMyInfo());

        app.launch();
        assertTrue(app.top() instanceof LoginAndRegisterActivity);
        login("13900002001", "b123456");
        // The doctor's page reaches the same logout through headView.
        app.click("headView").click("btnLogin").tap("确认");
        assertNull(app.top());
        assertEquals("", Config.SP.INSTANCE.get("user_Id", "x"));
        app.launch();
        assertTrue(app.top() instanceof LoginAndRegisterActivity);
    }
}
