/*
 * Walks each account job through the real activities with Driver, then checks the outcome on the
 * device (the user saved by Constants, shown text, toasts) and on the server through direct
 * APIClient calls or a fresh login. Verification codes are read back from the server with
 * lastCode, never hard-coded. The first group covers the jobs themselves and the second the
 * refusals and error paths they rest on. setUp logs out and mounts external storage before every
 * test, and each test uses its own phone number because accounts stay on the shared server between
 * tests.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.Driver;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.multimedia.CropImageAct;
import com.pelrenia.originalitytreasure.multimedia.WebAct;
import com.pelrenia.originalitytreasure.service.UpdateVersionService;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.main.mine.personal.PersonalInfoAct;
import com.pelrenia.originalitytreasure.ui.setting.ModifyPwdAct;
import com.pelrenia.originalitytreasure.ui.setting.SettingAct;
import com.pelrenia.originalitytreasure.ui.user.EmailAuthenticationAct;
import com.pelrenia.originalitytreasure.ui.user.FindPwdAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.ui.user.MobileAuthenticationAct;
import com.pelrenia.originalitytreasure.ui.user.RegisterAct;
import com.pelrenia.originalitytreasure.util.UpdateVersionUtil;
import com.pelrenia.uimodule.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

import static com.pelrenia.originalitytreasure.TestSupport.call;
import static com.pelrenia.originalitytreasure.TestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: launch and update, log in, register, reset the password, log out, profile, mobile, e-mail, password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Used to read sent codes, publish a version and build download URLs.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Also rewrites the base-URL preference, which each test's fresh application needs.
        server = TestSupport.server();
        // Starting logged out makes the Mine tab lead to LoginAct in every test.
        Constants.logout();
        // Robolectric's external storage state is set to mounted so app code that checks it goes
        // on to write its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A registered user (password secret1), not logged in on the device. */
    private static void registered(String phone) {
        // Registration and login here go straight through APIClient and do not save the user;
        // logout makes sure the device still starts signed out.
        TestSupport.registerAndLogin(phone, "secret1");
        Constants.logout();
    }

    /** The app from its start, the user logged in through LoginAct from the Mine tab, which then shows. */
    private static Driver loginThroughMine(String name, String pwd) {
        // Tapping Mine while signed out opens LoginAct; a successful login goes back to MainAct,
        // and a second tap on Mine shows that tab, so callers continue from it.
        Driver d = Driver.startMain();
        d.click(R.id.widget_bottom_tabs_mine);
        d.until(LoginAct.class);
        d.type(R.id.et_login_name, name).type(R.id.et_login_pwd, pwd).click(R.id.btn_login_login);
        d.until(MainAct.class);
        return d.click(R.id.widget_bottom_tabs_mine);
    }

    /**
     * Reads the raw status field, where 1 means success; a body that is not JSON fails the test
     * rather than counting as a refusal.
     */
    private static boolean ok(String body) {
        try {
            return new JSONObject(body).getInt("status") == 1;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Types into the input of the open dialog and confirms it. */
    private static void answerDialog(Driver d, String text) {
        ((EditText) d.window().findViewById(R.id.et_dialog_custom)).setText(text);
        // Confirming the dialog by its button text sends the typed value to the screen.
        d.clickText("确定");
    }

    /** Waits for the toast, which may come with the server's answer. */
    private static void assertToast(Driver d, String text) {
        // If waiting times out, the last toast is compared directly so the failure shows the
        // expected and actual text rather than only a timeout.
        try {
            d.until(() -> text.equals(Driver.toast()));
        } catch (AssertionError e) {
            assertEquals(text, Driver.toast());
        }
    }

    /** The code the server sent to the phone or e-mail, once the screen says it was sent. */
    private String sentCode(Driver d, String target) {
        // An e-mail code is announced in a dialog that has to be dismissed, a phone code by a
        // toast; either way the code itself comes from the server's record of the last one it sent
        // to that target.
        if (target.contains("@")) {
            d.until(() -> d.shows("验证邮件已发送至" + target + "，请查收"));
            d.clickText("确定");
        } else {
            assertToast(d, "验证码已发送");
        }
        return server.lastCode(target);
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole body, used to compare downloaded files with what the server serves.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    // ---- the jobs ----

    @Test
    public void launchOffersANewerVersionWhoseDownloadEndsInTheInstallNotice() throws Exception {
        // Publishing version 2 makes the server offer an update newer than the app; finally puts
        // back version 1 so the other tests, including the no-update one, are not offered it.
        server.publishVersion(2);
        try {
            Driver d = Driver.startMain();
            d.until(() -> d.shows("立即更新"));
            assertTrue(d.shows("修复已知问题，提升稳定性"));
            // Robolectric records the started service instead of running it, so the test builds it
            // from that same intent and runs its start command.
            d.clickText("立即更新");

            Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(UpdateVersionService.class.getName(), start.getComponent().getClassName());
            UpdateVersionService service = Robolectric.buildService(UpdateVersionService.class, start)
                    .create().startCommand(0, 0).get();
            // The service stops itself after the download, which marks the end of the transfer.
            d.until(() -> shadowOf(service).isStoppedBySelf());

            File apk = UpdateVersionUtil.updateFile;
            // The saved file must match byte for byte what the server serves at the download path.
            assertArrayEquals(get(server.getBaseUrl() + "/download/originality.apk"), Files.readAllBytes(apk.toPath()));
            NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The finished-download notice is looked up under the id
            // R.layout.notification_update_version; its content intent must view the saved file as
            // an Android package so tapping it starts the install.
            Notification done = shadowOf(notices).getNotification(R.layout.notification_update_version);
            Intent install = shadowOf(done.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(apk), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            server.publishVersion(1);
        }
    }

    @Test
    public void logInWithPhoneAndPassword() {
        registered("13500000001");
        Driver d = loginThroughMine("13500000001", "secret1");

        assertEquals("13500000001", Constants.getUserInfo().getUserName());
        // The saved id must equal the id of a fresh server login, so the device holds the server's
        // account and not a copy built locally.
        assertEquals(login("13500000001", "secret1").getData().getId(), Constants.getUserInfo().getId());
        // The Mine tab fills the score from the server; waiting for "5" shows the request went out
        // as the logged-in user, and the direct getUserScore call confirms the saved user is
        // accepted.
        d.until(() -> "5".contentEquals(((TextView) d.view(R.id.tv_mine_score)).getText()));
        assertTrue(ok(call(h -> APIClient.getUserScore(h))));
    }

    @Test
    public void registerWithTheServersCodeThenLoggedIn() {
        Driver d = Driver.startMain();
        d.click(R.id.widget_bottom_tabs_mine);
        d.until(LoginAct.class);
        d.click(R.id.widget_header_right_tv);
        d.until(RegisterAct.class);
        d.click(R.id.tv_register_user_agreement);
        // The agreement link opens WebAct on the URL from APIClient.getUserAgreement; back returns
        // to RegisterAct.
        WebAct agreement = d.until(WebAct.class);
        assertEquals(APIClient.getUserAgreement(), shadowOf((WebView) agreement.findViewById(R.id.wv_web)).getLastLoadedUrl());
        d.back();

        d.type(R.id.et_register_mobile, "13500000002").click(R.id.tv_register_send_verify);
        // First send, before the countdown has begun.
        sentCode(d, "13500000002");
        // tapped again before the countdown starts
        int toasts = ShadowToast.shownToastCount();
        // A second tap in that gap must answer with a new toast, counted by the shown-toast total
        // rising.
        d.click(R.id.tv_register_send_verify).until(() -> ShadowToast.shownToastCount() > toasts);
        TextView send = (TextView) d.view(R.id.tv_register_send_verify);
        d.until(() -> send.getText().toString().endsWith("秒后重发"));
        // The countdown label is a number followed by the suffix; advancing the main looper one
        // second must lower it by exactly one, for example 60 to 59.
        int left = Integer.parseInt(send.getText().toString().replace("秒后重发", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals((left - 1) + "秒后重发", send.getText().toString());
        // The code is read after the second send, so it is the latest one the server issued for
        // this phone.
        d.type(R.id.et_register_verify, sentCode(d, "13500000002")).type(R.id.et_register_pwd, "secret1");
        d.click(R.id.btn_register_register);
        // A successful registration also logs the user in and returns to MainAct.
        d.until(MainAct.class);

        assertEquals("13500000002", Constants.getUserInfo().getUserName());
        d.click(R.id.widget_bottom_tabs_mine);
        d.until(() -> "5".contentEquals(((TextView) d.view(R.id.tv_mine_score)).getText()));
        assertTrue(login("13500000002", "secret1").isSuccess());
    }

    /** From the login screen to the new-password step of FindPwdAct, by mobile. */
    private Driver toNewPasswordByMobile(String phone) {
        // Stops with the code typed but not confirmed, so a caller can confirm it or replace it
        // with a wrong one.
        Driver d = Driver.startMain();
        d.click(R.id.widget_bottom_tabs_mine);
        d.until(LoginAct.class);
        d.click(R.id.tv_login_forget_pwd);
        d.until(FindPwdAct.class);
        d.type(R.id.et_frag_find_pwd_mobile_mobile, phone).click(R.id.tv_frag_find_pwd_mobile_send_verify);
        d.type(R.id.et_frag_find_pwd_mobile_verify, sentCode(d, phone));
        return d;
    }

    @Test
    public void resetTheForgottenPasswordByMobileCode() {
        registered("13500000003");
        Driver d = toNewPasswordByMobile("13500000003");
        // Confirming the code moves the form to the new-password step.
        d.click(R.id.btn_frag_find_pwd_mobile_confirm);
        d.type(R.id.et_stub_input_new_pwd_new, "secret2").type(R.id.et_stub_input_new_pwd_check, "secret2");
        d.click(R.id.btn_stub_input_new_pwd_confirm);

        // After the reset the app goes back to LoginAct; the old password is refused by the server
        // and the new one logs in through the screen.
        d.until(LoginAct.class);
        assertToast(d, "密码修改成功");
        assertFalse(login("13500000003", "secret1").isSuccess());
        d.type(R.id.et_login_name, "13500000003").type(R.id.et_login_pwd, "secret2").click(R.id.btn_login_login);
        d.until(MainAct.class);
        assertTrue(Constants.hashLogin());
    }

    @Test
    public void resetTheForgottenPasswordByEmailCodeThenLogInByEmail() {
        TestSupport.loginNewUser("13500000004");
        // The e-mail is bound through the API while this user is saved, so it belongs to account
        // 13500000004 before logout.
        call(h -> APIClient.getVerifyCodeForActiveEmail("reset@a7.cn", h));
        assertTrue(ok(call(h -> APIClient.updateUserEmailByPwd("", "reset@a7.cn", server.lastCode("reset@a7.cn"), "0", h))));
        Constants.logout();

        Driver d = Driver.startMain();
        d.click(R.id.widget_bottom_tabs_mine);
        d.until(LoginAct.class);
        d.click(R.id.tv_login_forget_pwd);
        d.until(FindPwdAct.class);
        // Switches the reset form to the e-mail tab.
        d.click(R.id.tv_find_pwd_email);
        d.type(R.id.et_frag_find_pwd_email_email, "reset@a7.cn").click(R.id.tv_frag_find_pwd_email_send_verify);
        d.type(R.id.et_frag_find_pwd_email_verify, sentCode(d, "reset@a7.cn")).click(R.id.btn_frag_find_pwd_email_confirm);
        d.type(R.id.et_stub_input_new_pwd_new, "secret3").type(R.id.et_stub_input_new_pwd_check, "secret3");
        d.click(R.id.btn_stub_input_new_pwd_confirm);

        d.until(LoginAct.class);
        assertToast(d, "密码修改成功");
        // Logging in by e-mail reaches the same account, whose user name is still the phone
        // number.
        d.type(R.id.et_login_name, "reset@a7.cn").type(R.id.et_login_pwd, "secret3").click(R.id.btn_login_login);
        d.until(MainAct.class);
        assertEquals("13500000004", Constants.getUserInfo().getUserName());
    }

    @Test
    public void logOutFromTheMineTabThenGatedTabsAskForLogin() {
        registered("13500000005");
        Driver d = loginThroughMine("13500000005", "secret1");
        d.click(R.id.mine_exit);
        // Logging out asks for confirmation first.
        d.clickText("确定");

        d.until(LoginAct.class);
        assertFalse(Constants.hashLogin());
        // The server no longer accepts the score request once the device has logged out.
        assertFalse(ok(call(h -> APIClient.getUserScore(h))));
        // Browsing without login returns to MainAct, but the originalities tab is gated and sends
        // the user to LoginAct again.
        d.click(R.id.btn_login_just_look);
        d.until(MainAct.class);
        d.click(R.id.widget_bottom_tabs_originalities);
        d.until(LoginAct.class);
    }

    @Test
    public void changeTheAvatarFromTheGalleryCroppedAndUploaded() throws Exception {
        registered("13500000006");
        Driver d = loginThroughMine("13500000006", "secret1");
        d.click(R.id.ll_mine_info);
        d.until(PersonalInfoAct.class);
        d.click(R.id.iv_personal_avatar);
        d.until(() -> d.shows("从相册选择"));
        // Choosing the gallery fires an intent outside the app, which Driver keeps in its outside
        // list instead of starting it.
        d.clickText("从相册选择");

        // the gallery app's answer: the picked picture
        Intent pick = d.outside.get(d.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 200 by 150 PNG written to the temp directory acts as the picture the gallery returned.
        File picture = new File(Constants.Directorys.TEMP, "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered to the top activity as the gallery's answer, carrying a file
        // URI.
        shadowOf(d.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        d.until(CropImageAct.class);
        d.leaveAndReturn();
        ImageView cropped = (ImageView) d.view(R.id.gl_modify_avatar_image);
        // After leaving the crop screen and returning, its preview bitmap must still be usable,
        // not recycled.
        assertFalse(((BitmapDrawable) cropped.getDrawable()).getBitmap().isRecycled());
        d.click(R.id.gl_modify_avatar_save);
        d.until(PersonalInfoAct.class);
        // Saving uploads the crop and then stores the new key in the saved user, which is what is
        // waited for.
        d.until(() -> !Constants.getUserInfo().getHeadphotoOri().isEmpty());

        // the server keeps the cropped picture, under the key the app sent
        String key = Constants.getUserInfo().getHeadphotoOri();
        String url = login("13500000006", "secret1").getData().getHeadphotoOri();
        // The server's avatar URL must end with the key the app sent.
        assertTrue(url, url.endsWith("/" + key));
        File[] crops = new File(Constants.Directorys.TEMP).listFiles((dir, name) -> name.startsWith("crop_"));
        // The bytes served at that URL must equal the last crop_ file listed in the temp
        // directory, the one the app uploaded.
        assertArrayEquals(Files.readAllBytes(crops[crops.length - 1].toPath()), get(url));

        // and the Mine tab shows it from the server at the next login
        d.back();
        d.until(MainAct.class);
        d.click(R.id.mine_exit);
        d.clickText("确定");
        d.until(LoginAct.class);
        d.type(R.id.et_login_name, "13500000006").type(R.id.et_login_pwd, "secret1").click(R.id.btn_login_login);
        d.until(MainAct.class);
        d.click(R.id.widget_bottom_tabs_mine);
        // The image cache keys start with the URL they were loaded from.
        MemoryCache loaded = ImageLoader.getInstance().getMemoryCache();
        d.until(() -> loaded.keys().stream().anyMatch(k -> k.startsWith(url)));
        String shown = loaded.keys().stream().filter(k -> k.startsWith(url)).findFirst().get();
        // The Mine avatar must be the very bitmap cached from the server URL, so the picture came
        // from the server at this login and not from a local file.
        assertSame(loaded.get(shown), ((BitmapDrawable) ((ImageView) d.view(R.id.iv_mine_avatar)).getDrawable()).getBitmap());
    }

    @Test
    public void editNicknameQqAndWechatOnThePersonalInfoScreen() {
        registered("13500000007");
        Driver d = loginThroughMine("13500000007", "secret1");
        d.click(R.id.ll_mine_info);
        d.until(PersonalInfoAct.class);
        // Each field is edited by tapping its label and answering the dialog, then waiting for the
        // new value to appear on the screen.
        d.clickText("昵称");
        answerDialog(d, "七号用户");
        d.until(() -> d.shows("七号用户"));
        d.clickText("QQ");
        answerDialog(d, "12345678");
        d.until(() -> d.shows("12345678"));
        d.clickText("微信");
        answerDialog(d, "wx_seven");
        d.until(() -> d.shows("wx_seven"));

        // A fresh login shows that all three values were stored on the server, not only shown.
        LoginUser onServer = login("13500000007", "secret1").getData();
        assertEquals("七号用户", onServer.getNickName());
        assertEquals("12345678", onServer.getQq());
        assertEquals("wx_seven", onServer.getWechatNum());
        d.back();
        d.until(MainAct.class);
        // Returning to MainAct, the Mine tab shows the new nickname.
        assertTrue(d.shows("七号用户"));
    }

    @Test
    public void bindAnotherMobileWithItsCodeAndThePassword() {
        registered("13500000008");
        Driver d = loginThroughMine("13500000008", "secret1");
        d.click(R.id.ll_mine_info);
        d.until(PersonalInfoAct.class);
        d.clickText("手机");
        d.until(MobileAuthenticationAct.class);
        // Binding needs the code sent to the new number and the account password.
        d.type(R.id.et_mobile_authentication_mobile, "13500000009").click(R.id.et_mobile_authentication_send_verify);
        d.type(R.id.et_mobile_authentication_verify, sentCode(d, "13500000009"))
                .type(R.id.et_mobile_authentication_pwd, "secret1").click(R.id.btn_mobile_authentication_verify);

        d.until(PersonalInfoAct.class);
        assertTrue(d.shows("13500000009"));
        // After binding, the new number logs in with the same password and is the account's
        // mobile.
        assertEquals("13500000009", login("13500000009", "secret1").getData().getMobile());
    }

    @Test
    public void bindAnEmailWithItsCode() {
        registered("13500000010");
        Driver d = loginThroughMine("13500000010", "secret1");
        d.click(R.id.ll_mine_info);
        d.until(PersonalInfoAct.class);
        d.clickText("邮箱");
        d.until(EmailAuthenticationAct.class);
        d.type(R.id.et_email_authentication_email, "ten@a7.cn").click(R.id.tv_email_authentication_send_verify);
        // sentCode takes the e-mail branch here and dismisses the dialog that says the mail was
        // sent.
        d.type(R.id.et_email_authentication_verify, sentCode(d, "ten@a7.cn")).click(R.id.btn_email_authentication_verify);

        d.until(PersonalInfoAct.class);
        assertTrue(d.shows("ten@a7.cn"));
        // The bound e-mail is accepted as a login name.
        LoginUser onServer = login("ten@a7.cn", "secret1").getData();
        assertEquals("ten@a7.cn", onServer.getEmail());
    }

    @Test
    public void changeThePasswordSoTheOldOneNoLongerLogsIn() {
        registered("13500000011");
        Driver d = loginThroughMine("13500000011", "secret1");
        d.clickText("设置");
        d.until(SettingAct.class);
        d.clickText("修改密码");
        d.until(ModifyPwdAct.class);
        d.type(R.id.modify_pwd_old, "secret1").type(R.id.modify_pwd_new, "secret9").type(R.id.modify_pwd_new_check, "secret9");
        d.click(R.id.modify_pwd_confirm);

        d.until(SettingAct.class);
        assertToast(d, "密码修改成功");
        // The saved user's password becomes the MD5 of the new one, which later requests rely on.
        assertEquals(MD5.getMd5("secret9"), Constants.getUserInfo().getPasswd());
        assertFalse(login("13500000011", "secret1").isSuccess());
        assertTrue(login("13500000011", "secret9").isSuccess());
    }

    // ---- the rules and error paths they rest on ----

    @Test
    public void noUpdateIsOfferedWhenTheServersVersionIsNotNewer() {
        Driver d = Driver.startMain();
        // The server's answer for the app's own version code and platform must carry version code
        // 1, so no newer version is offered.
        String answer = call(h -> APIClient.androidAPKDownLoad(Constants.AppInfo.getVsersionCode(), Constants.AppInfo.getPlatform(), h));
        assertTrue(answer, answer.contains("\"versioncode\":1,"));
        // Once the app settles, no update dialog shows and no download service is started.
        d.settle();
        assertFalse(d.shows("立即更新"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void loginRefusesAnEmptyOrMalformedNameAndShowsTheServersWrongPasswordMessage() {
        registered("13500000012");
        Driver d = Driver.startMain();
        d.click(R.id.widget_bottom_tabs_mine);
        d.until(LoginAct.class);
        // The empty and the too-short name are refused on the device; the toast is read at once,
        // before any server answer could arrive.
        d.type(R.id.et_login_name, "").type(R.id.et_login_pwd, "secret1").click(R.id.btn_login_login);
        assertEquals("内容不能为空", Driver.toast());
        d.type(R.id.et_login_name, "1350000").click(R.id.btn_login_login);
        assertEquals("请输入正确的手机号或邮箱", Driver.toast());
        // A wrong password does reach the server, whose message is shown as a toast, and nothing
        // is saved.
        d.type(R.id.et_login_name, "13500000012").type(R.id.et_login_pwd, "secret2").click(R.id.btn_login_login);
        assertToast(d, "用户名或密码错误");
        assertFalse(Constants.hashLogin());
    }

    @Test
    public void registerRefusesATakenPhoneAShortCodeAndAnUncheckedAgreement() {
        registered("13500000013");
        Driver d = Driver.startMain();
        d.click(R.id.widget_bottom_tabs_mine);
        d.until(LoginAct.class);
        d.click(R.id.widget_header_right_tv);
        d.until(RegisterAct.class);
        d.type(R.id.et_register_mobile, "13500000013").click(R.id.tv_register_send_verify);
        // A taken number is refused when the code is requested.
        assertToast(d, "该手机号已注册");

        d.type(R.id.et_register_mobile, "13500000014").click(R.id.tv_register_send_verify);
        String code = sentCode(d, "13500000014");
        // Dropping the first digit leaves the code one character short, which fails the
        // code-format check before any request.
        d.type(R.id.et_register_verify, code.substring(1)).type(R.id.et_register_pwd, "secret1");
        d.click(R.id.btn_register_register);
        assertEquals("验证码格式不正确", Driver.toast());
        // Tapping the checkbox clears the agreement, and registration is then refused, so the
        // account never exists on the server.
        d.type(R.id.et_register_verify, code).click(R.id.cb_register_check).click(R.id.btn_register_register);
        assertEquals("请先阅读并同意用户协议", Driver.toast());
        assertFalse(login("13500000014", "secret1").isSuccess());
    }

    @Test
    public void aWrongResetCodeBringsTheFormBackForAnotherTry() {
        registered("13500000015");
        Driver d = toNewPasswordByMobile("13500000015");
        String code = server.lastCode("13500000015");
        // A wrong code always differs from the real one: 000000, or 111111 if the real code
        // happens to be 000000.
        d.type(R.id.et_frag_find_pwd_mobile_verify, code.equals("000000") ? "111111" : "000000")
                .click(R.id.btn_frag_find_pwd_mobile_confirm);
        d.type(R.id.et_stub_input_new_pwd_new, "secret2").type(R.id.et_stub_input_new_pwd_check, "secret2");
        d.click(R.id.btn_stub_input_new_pwd_confirm);
        // The wrong code is only caught at the final step, where the server's error comes back as
        // a dialog.
        d.until(() -> d.shows("验证码错误，请重新输入"));
        d.clickText("确定");

        // Dismissing the error shows the reset form again for another try.
        assertTrue(d.view(R.id.vp_find_pwd).isShown());
        d.type(R.id.et_frag_find_pwd_mobile_verify, code).click(R.id.btn_frag_find_pwd_mobile_confirm);
        // Only the code is retyped; confirming again uses the new password already typed, so
        // secret2 becomes the password.
        d.click(R.id.btn_stub_input_new_pwd_confirm);
        d.until(LoginAct.class);
        assertTrue(login("13500000015", "secret2").isSuccess());
    }

    @Test
    public void profileRefusesATakenNicknameAndAMalformedWechat() {
        TestSupport.loginNewUser("13500000016");
        // Another user takes the nickname through the API first.
        assertTrue(ok(call(h -> APIClient.updateUserIofo("", "十六号", "", "", h))));
        registered("13500000017");
        Driver d = loginThroughMine("13500000017", "secret1");
        d.click(R.id.ll_mine_info);
        d.until(PersonalInfoAct.class);
        d.clickText("昵称");
        answerDialog(d, "十六号");
        assertToast(d, "该昵称已被使用");
        d.clickText("微信");
        // The server refuses this WeChat value as malformed.
        answerDialog(d, "9wx");
        assertToast(d, "微信号格式不正确");
        // After both refusals the nickname stays empty on the server.
        assertEquals("", login("13500000017", "secret1").getData().getNickName());
    }

    @Test
    public void bindingRefusesAWrongPasswordAndPasswordChangeAWrongOldOne() {
        registered("13500000018");
        Driver d = loginThroughMine("13500000018", "secret1");
        d.click(R.id.ll_mine_info);
        d.until(PersonalInfoAct.class);
        d.clickText("手机");
        d.until(MobileAuthenticationAct.class);
        d.type(R.id.et_mobile_authentication_mobile, "13500000019").click(R.id.et_mobile_authentication_send_verify);
        d.type(R.id.et_mobile_authentication_verify, sentCode(d, "13500000019"))
                .type(R.id.et_mobile_authentication_pwd, "secret7").click(R.id.btn_mobile_authentication_verify);
        // A wrong account password makes the binding fail.
        assertToast(d, "密码错误");
        d.back();
        // Two backs leave the binding screen and the profile screen and return to MainAct.
        d.back();

        d.until(MainAct.class);
        d.clickText("设置");
        d.until(SettingAct.class);
        d.clickText("修改密码");
        d.until(ModifyPwdAct.class);
        d.type(R.id.modify_pwd_old, "secret7").type(R.id.modify_pwd_new, "secret9").type(R.id.modify_pwd_new_check, "secret8");
        d.click(R.id.modify_pwd_confirm);
        // The mismatch between the two new passwords is caught on the device before any request.
        assertEquals("两次输入的新密码不一致", Driver.toast());
        d.type(R.id.modify_pwd_new_check, "secret9").click(R.id.modify_pwd_confirm);
        // The wrong old password is refused by the server, so the original password still logs in.
        assertToast(d, "原密码错误");
        assertTrue(login("13500000018", "secret1").isSuccess());
    }
}
