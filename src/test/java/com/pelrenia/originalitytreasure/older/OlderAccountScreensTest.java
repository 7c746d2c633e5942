/*
 * Smoke test for the older account screens: it logs in a fresh user, then opens each screen from a
 * table and checks that it stays open and inflated a known view. setUp resets the test server and
 * the session before each test, so loginNewUser starts from a logged-out state. All rows run in
 * one test, one after another, and each uses the same logged-in session.
 */
package com.pelrenia.originalitytreasure.older;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pelrenia.originalitytreasure.ChangePwdAct;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.ui.setting.FindPasswordAct;
import com.pelrenia.originalitytreasure.ui.setting.ZiplocAct;
import com.pelrenia.originalitytreasure.ui.user.AuthenticationAct;
import com.pelrenia.originalitytreasure.ui.user.AuthenticationInfoAct;
import com.pelrenia.originalitytreasure.ui.user.EditTextUserInfoAct;
import com.pelrenia.originalitytreasure.ui.user.MyInfoAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.pelrenia.originalitytreasure.TestSupport.loginNewUser;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The older profile, real-name authentication and password-recovery screens open for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class OlderAccountScreensTest {

    /**
     * Runs before each test. Logging out keeps one test's session from carrying over into the
     * next.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        Constants.logout();
    }

    @Test
    public void olderAccountScreensOpen() {
        // The same number is reused below as the mobile value and as the code extra for
        // ChangePwdAct.
        loginNewUser("13900001901");

        Application app = RuntimeEnvironment.getApplication();
        // Each row holds the activity class at index 0, its intent at 1 and the id of a view that
        // must be found at 2. A new screen is added as a row in that order.
        Object[][] screens = {
                {MyInfoAct.class, MyInfoAct.newIntent(app), R.id.btn_logout},
                {EditTextUserInfoAct.class, EditTextUserInfoAct.newIntent(app, EditTextUserInfoAct.Type.NICK_NAME, "昵称"), R.id.et_text},
                {EditTextUserInfoAct.class, EditTextUserInfoAct.newIntent(app, EditTextUserInfoAct.Type.MOBILE, "13900001901"),
                        R.id.find_verification},
                {AuthenticationAct.class, AuthenticationAct.newIntent(app), R.id.et_name},
                {AuthenticationInfoAct.class, AuthenticationInfoAct.newIntent(app), R.id.tv_num},
                {ChangePwdAct.class, new Intent(app, ChangePwdAct.class).putExtra("code", "13900001901").putExtra("find_code", "123456"),
                        R.id.btn_change_pwd},
                {FindPasswordAct.class, FindPasswordAct.newIntent(app), R.id.et_find_emil},
                {ZiplocAct.class, ZiplocAct.newIntent(app), R.id.zipload_commit},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) screen[0], (Intent) screen[1]).setup().get();
            // The simple class name is the message, so a failure names the row's screen. The
            // screen must not have finished itself during setup.
            assertFalse(a.getClass().getSimpleName(), a.isFinishing());
            // The id must exist in the inflated layout. A null here means the screen showed a
            // different layout or never set one.
            assertNotNull(a.getClass().getSimpleName(), a.findViewById((Integer) screen[2]));
        }
    }
}
