/*
 * Robolectric tests that drive the settings screens end to end against a stub server. Each test
 * gets a freshly registered user through openSettings, then moves through the app with Driver
 * clicks and waits. It asserts on shown text, toasts, the stored gesture preference, what the
 * server recorded and the intents sent outside the app. Gesture patterns are entered by
 * dispatching synthetic touches to the GestureDrawline in the top window. setUp runs before every
 * test, and each test uses its own phone number so their accounts never collide.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.Driver;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.multimedia.WebAct;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.lockpattern.GestureDrawline;
import com.pelrenia.originalitytreasure.ui.lockpattern.GestureEditAct;
import com.pelrenia.originalitytreasure.ui.lockpattern.GestureModifyAct;
import com.pelrenia.originalitytreasure.ui.lockpattern.GestureVerifyAct;
import com.pelrenia.originalitytreasure.ui.lockpattern.ManagerLockPatternAct;
import com.pelrenia.originalitytreasure.ui.setting.AboutUsAct;
import com.pelrenia.originalitytreasure.ui.setting.ContactCustomerServiceAct;
import com.pelrenia.originalitytreasure.ui.setting.FeedbackAct;
import com.pelrenia.originalitytreasure.ui.setting.SettingAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings jobs: gesture lock, about, agreement, FAQ, customer service, feedback, update, clear cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Stub backend shared by the app and the tests; tests read what it received (lastFeedback) and
     * change what it announces (publishVersion).
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Clears any session left by an earlier test, so the app starts logged out and the first
        // Mine click leads to LoginAct.
        Constants.logout();
        // Reports external storage as mounted, so code that checks the storage state finds it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A new user (password secret1) logged in through LoginAct from the Mine tab, on the settings screen. */
    private static Driver openSettings(String phone) {
        // The account is created and logged in outside the UI, then logged out again, so the login
        // below goes through the real LoginAct screen.
        TestSupport.registerAndLogin(phone, "secret1");
        Constants.logout();
        Driver d = Driver.startMain();
        d.click(R.id.widget_bottom_tabs_mine);
        d.until(LoginAct.class);
        d.type(R.id.et_login_name, phone).type(R.id.et_login_pwd, "secret1").click(R.id.btn_login_login);
        d.until(MainAct.class);
        d.click(R.id.widget_bottom_tabs_mine).clickText("设置");
        d.until(SettingAct.class);
        return d;
    }

    /** Draws a pattern on the gesture pad of the screen, through the points numbered 1-9 row by row. */
    private static void draw(Driver d, String code) {
        View pad = find(d.top().getWindow().getDecorView());
        // The 3x3 grid is taken as a square from the shorter side and centred in the pad. Example:
        // a 300x450 pad gives cell 100, left 0, top 75, so point '5' (index 4, column 1, row 1) is
        // touched at (150, 225).
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = (pad.getWidth() - cell * 3) / 2;
        float top = (pad.getHeight() - cell * 3) / 2;
        long t = SystemClock.uptimeMillis();
        // The loop runs one step more than the code has digits: step 0 is ACTION_DOWN on the first
        // point, middle steps are ACTION_MOVE, and the extra last step is ACTION_UP. For that step
        // the Math.min clamp reuses the last digit, so the finger lifts where it stopped.
        for (int i = 0; i <= code.length(); i++) {
            int point = code.charAt(Math.min(i, code.length() - 1)) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == code.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events share one down time and are spaced 50 ms apart in event time, forming one
            // continuous stroke.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action,
                    left + cell * (point % 3) + cell / 2, top + cell * (point / 3) + cell / 2, 0));
        }
        // Lets the UI handle the finished stroke before the caller checks what is shown.
        d.settle();
    }

    /**
     * Depth-first search of the view tree that returns the first GestureDrawline found, or null if
     * there is none. A null result makes draw fail on pad.getWidth().
     */
    private static View find(View view) {
        if (view instanceof GestureDrawline) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view that is not the pad ends
        // the loop at once and returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** From the settings screen: turns the gesture lock on with this pattern; ends on ManagerLockPatternAct. */
    private static void setLock(Driver d, String code) {
        d.clickText("手势密码");
        d.until(ManagerLockPatternAct.class);
        d.click(R.id.setting_lock_toggle_button);
        d.until(GestureEditAct.class);
        draw(d, code);
        // The first drawing only leads to the prompt to draw again; the pattern is saved after the
        // second, matching drawing.
        assertTrue(d.shows("请再次绘制手势密码"));
        draw(d, code);
        d.until(ManagerLockPatternAct.class);
    }

    private static String gesture() {
        // Per-user preference that holds the pattern digits; an empty value means no lock, which
        // the tests check after turning the lock off.
        return App.getPreferencesManager().userGet("gesture_password", "");
    }

    /**
     * Writes straight into the dialog's EditText instead of typing, then confirms the dialog.
     */
    private static void answerDialog(Driver d, String text) {
        ((EditText) d.window().findViewById(R.id.et_dialog_custom)).setText(text);
        d.clickText("确定");
    }

    /**
     * Fetches the URL over the network and decodes it as UTF-8, showing that the stub server
     * really serves the page the WebView was pointed at.
     */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- gesture lock ----

    @Test
    public void setAPatternThatTheNextStartAsksFor() {
        Driver d = openSettings("13500000020");
        setLock(d, "1235");
        assertTrue(d.view(R.id.setting_modify_gesture_pwd).isShown());
        assertEquals("1235", gesture());

        // A new start of the main screen stands for the next app launch. With a pattern saved, it
        // must ask for the pattern first and show the phone number masked to its first three and
        // last four digits.
        Driver next = Driver.startMain();
        next.until(GestureVerifyAct.class);
        assertTrue(next.shows("135****0020"));
        draw(next, "1235");
        next.until(MainAct.class);
    }

    @Test
    public void modifyThePatternAfterDrawingTheOldOne() {
        Driver d = openSettings("13500000021");
        setLock(d, "1235");
        d.clickText("修改手势密码");
        d.until(GestureModifyAct.class);
        d.clickText("用登录密码验证");
        // Three wrong login passwords in a row lock this route. After that, the route only toasts
        // a wait message, while drawing the old pattern still leads to editing a new one.
        answerDialog(d, "secret2");
        d.clickText("确定");
        answerDialog(d, "secret2");
        d.clickText("确定");
        answerDialog(d, "secret2");
        assertTrue(d.shows("登录密码已连续输错3次，请3小时后再试"));
        d.alert().onBackPressed();
        d.settle().clickText("用登录密码验证");
        assertEquals("请3小时后再试", Driver.toast());
        draw(d, "1235");
        d.until(GestureEditAct.class);
        draw(d, "7895");
        draw(d, "7895");
        d.until(ManagerLockPatternAct.class);
        assertEquals("7895", gesture());

        Driver next = Driver.startMain();
        next.until(GestureVerifyAct.class);
        draw(next, "1235");
        // One wrong pattern leaves 4 tries, so 5 wrong tries in all are allowed (see
        // patternRulesAndWrongTriesCountDownToLoggingOut).
        assertTrue(next.shows("密码错误，还可以再输入4次"));
        draw(next, "7895");
        next.until(MainAct.class);
    }

    @Test
    public void turnTheLockOffWithThePattern() {
        Driver d = openSettings("13500000022");
        setLock(d, "1478");
        // Toggling while the lock is on asks for the current pattern before clearing it.
        d.click(R.id.setting_lock_toggle_button);
        d.until(GestureVerifyAct.class);
        draw(d, "1478");
        d.until(SettingAct.class);
        assertEquals("", gesture());

        Driver next = Driver.startMain();
        assertTrue(next.top() instanceof MainAct);
    }

    @Test
    public void forgotThePatternAtTheStartTheLoginPasswordTurnsTheLockOff() {
        Driver d = openSettings("13500000023");
        setLock(d, "3578");

        Driver next = Driver.startMain();
        next.until(GestureVerifyAct.class);
        next.clickText("管理手势密码");
        next.until(ManagerLockPatternAct.class);
        next.click(R.id.setting_lock_toggle_button);
        next.until(GestureVerifyAct.class);
        next.clickText("用登录密码验证");
        answerDialog(next, "secret2");
        // One wrong login password leaves 2 of 3 tries. The correct password clears the pattern
        // but keeps the user logged in.
        assertTrue(next.shows("登录密码错误，还可以再输入2次"));
        next.clickText("确定");
        answerDialog(next, "secret1");

        next.until(MainAct.class);
        assertEquals("", gesture());
        assertTrue(Constants.hashLogin());
    }

    // ---- about, agreement, FAQ, feedback, update, cache ----

    @Test
    public void aboutShowsTheVersion() {
        Driver d = openSettings("13500000024");
        d.clickText("关于我们");
        d.until(AboutUsAct.class);
        assertTrue(d.shows("版本：1.0.20151215"));
    }

    @Test
    public void theUserAgreementIsTheServersPage() throws Exception {
        Driver d = openSettings("13500000025");
        d.clickText("用户协议");
        WebAct web = d.until(WebAct.class);
        String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
        // The WebView must load exactly the agreement URL from APIClient, and that page must exist
        // on the stub server.
        assertEquals(APIClient.getUserAgreement(), url);
        assertTrue(d.shows("用户协议"));
        assertTrue(page(url).contains("<title>用户服务协议</title>"));
    }

    @Test
    public void customerServiceOpensTheServersFaq() throws Exception {
        Driver d = openSettings("13500000026");
        d.clickText("联系我们");
        d.until(ContactCustomerServiceAct.class);
        d.click(R.id.ly_problems);
        WebAct web = d.until(WebAct.class);
        String url = shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl();
        assertEquals(APIClient.getYinanjiedaUrl(), url);
        assertTrue(d.shows("常见问题"));
        assertTrue(page(url).contains("<title>常见问题</title>"));
    }

    @Test
    public void sendFeedback() {
        Driver d = openSettings("13500000027");
        d.clickText("意见反馈");
        d.until(FeedbackAct.class);
        d.type(R.id.et_feedback_input, "希望增加夜间模式");
        // The 8 typed characters leave 292, so the input limit is 300 characters.
        assertTrue(d.shows("还可以输入292个字"));
        d.click(R.id.widget_header_right_tv);

        d.until(SettingAct.class);
        assertEquals("提交成功，感谢您的反馈", Driver.toast());
        // Checks that the text reached the server and did not only produce the success toast.
        assertEquals("希望增加夜间模式", server.lastFeedback());
    }

    @Test
    public void checkForAnUpdateByHandDownloadsItForInstall() throws Exception {
        Driver d = openSettings("13500000028");
        // Makes the server announce a newer version than the app's. The finally block restores
        // version 1, so later tests, including the no-update check, see no update.
        server.publishVersion(2);
        try {
            d.clickText("检查更新");
            d.until(() -> d.shows("发现新版本"));
            d.clickText("立即更新");
            // d.outside holds intents sent outside the app; the first one is expected to be the
            // install request for the downloaded package.
            d.until(() -> !d.outside.isEmpty());

            Intent install = d.outside.get(0);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(Uri.parse(install.getDataString()).getPath());
            try (InputStream in = new URL(server.getBaseUrl() + "/download/originality.apk").openStream()) {
                // The downloaded file must match the server's package byte for byte.
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
            }
        } finally {
            server.publishVersion(1);
        }
    }

    @Test
    public void clearTheCache() throws Exception {
        // The 4096-byte file is written before the settings screen opens, so the cache size shown
        // there is not 0B.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feed-image");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        Driver d = openSettings("13500000029");
        assertFalse(d.shows("0B"));
        d.clickText("清除缓存");
        d.clickText("确定");

        assertTrue(d.shows("0B"));
        assertFalse(cached.exists());
    }

    // ---- the rules they rest on ----

    @Test
    public void patternRulesAndWrongTriesCountDownToLoggingOut() {
        Driver d = openSettings("13500000030");
        d.clickText("手势密码");
        d.until(ManagerLockPatternAct.class);
        d.click(R.id.setting_lock_toggle_button);
        d.until(GestureEditAct.class);
        draw(d, "12");
        assertTrue(d.shows("至少连接4个点，请重新绘制"));
        // After a mismatch, the first drawing is kept and nothing is saved; a single drawing that
        // matches it then finishes the setup.
        draw(d, "1236");
        draw(d, "1239");
        assertTrue(d.shows("与上次绘制不一致，请重新绘制"));
        assertEquals("", gesture());
        draw(d, "1236");
        d.until(ManagerLockPatternAct.class);

        Driver next = Driver.startMain();
        next.until(GestureVerifyAct.class);
        // Wrong tries count down 4, 3, 2, 1. The fifth wrong try voids the pattern and logs the
        // user out, and confirming leads to LoginAct.
        for (int left = 4; left > 0; left--) {
            draw(next, "9876");
            assertTrue(next.shows("密码错误，还可以再输入" + left + "次"));
        }
        draw(next, "9876");
        assertTrue(next.shows("手势密码已失效，请重新登录"));
        assertFalse(Constants.hashLogin());
        next.clickText("确定");
        next.until(LoginAct.class);
    }

    @Test
    public void feedbackMustNotBeEmptyAndNoUpdateIsOfferedForTheSameVersion() {
        Driver d = openSettings("13500000031");
        d.clickText("意见反馈");
        d.until(FeedbackAct.class);
        // Submitting with an empty input only toasts and stays on the feedback screen, so the test
        // goes back by hand.
        d.click(R.id.widget_header_right_tv);
        assertEquals("请输入反馈内容", Driver.toast());
        d.back();

        d.until(SettingAct.class);
        d.clickText("检查更新");
        // With the server still at version 1, the check only toasts that the app is up to date and
        // starts no download or install intent.
        d.until(() -> "已是最新版本".equals(Driver.toast()));
        assertTrue(d.outside.isEmpty());
    }
}
