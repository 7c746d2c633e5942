/*
 * Smoke test for the older certificate and storage screens: it logs in, adds a work, registers a
 * certificate for it, then opens each screen from a table. Each screen must stay open and contain
 * a known view. The details screen must also load the registered certificate from the server.
 * setUp resets the test server and the session before each test.
 */
package com.pelrenia.originalitytreasure.older;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.ui.service.PaySpaceAct;
import com.pelrenia.originalitytreasure.ui.service.ReceiptInfoAct;
import com.pelrenia.originalitytreasure.ui.service.SpaceInfoAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyListAct;
import com.pelrenia.originalitytreasure.ui.setting.BussIntroductAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.pelrenia.originalitytreasure.TestSupport.addWork;
import static com.pelrenia.originalitytreasure.TestSupport.await;
import static com.pelrenia.originalitytreasure.TestSupport.call;
import static com.pelrenia.originalitytreasure.TestSupport.loginNewUser;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The older certificate list and details, storage, receipt and business-introduction screens open for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class OlderCertificateScreensTest {

    /**
     * Runs before each test, so every test starts logged out against the test server.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        Constants.logout();
    }

    @Test
    public void olderCertificateScreensOpen() throws Exception {
        loginNewUser("13900001811");
        // addWork returns the new work's id, which the certificate registration below refers to.
        String work = addWork("作品一");
        // call runs the APIClient request and returns the raw response body. The certificate id is
        // read from its "id" field and used to open the details screen.
        String cert = new JSONObject(call(h -> APIClient.toTestifyRegister(work, "电子证书", "张三", "110101199001011234", "1",
                "a@b.cn", "", "", "2", "个人", "", "", h))).getString("id");

        Application app = RuntimeEnvironment.getApplication();
        // Each row holds the activity class, its intent and the id of a view that must be found.
        Object[][] screens = {
                {ToTestifyListAct.class, ToTestifyListAct.newIntent(app), R.id.to_testify_listview},
                {ToTestifyDetailsAct.class, ToTestifyDetailsAct.newIntent(app, "", cert), R.id.testify_detail_name},
                {SpaceInfoAct.class, SpaceInfoAct.newIntent(app), R.id.tv_total},
                {PaySpaceAct.class, PaySpaceAct.newIntent(app), R.id.def_view},
                {ReceiptInfoAct.class, ReceiptInfoAct.newIntent(app), R.id.receipt_list_view},
                {BussIntroductAct.class, BussIntroductAct.newIntent(app), R.id.list_view},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) screen[0], (Intent) screen[1]).setup().get();
            assertFalse(a.getClass().getSimpleName(), a.isFinishing());
            assertNotNull(a.getClass().getSimpleName(), a.findViewById((Integer) screen[2]));
            // Only the details screen waits for server data. The other rows are checked for their
            // layout alone.
            if (a instanceof ToTestifyDetailsAct) {
                // the certificate loads: the default view gives way to its details
                await(() -> a.findViewById(R.id.testify_detail_def_view).getVisibility() == View.GONE);
            }
        }
    }
}
