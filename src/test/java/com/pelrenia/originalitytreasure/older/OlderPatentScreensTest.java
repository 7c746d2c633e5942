/*
 * Smoke test for the older patent and trademark-agency screens: it logs in, adds a work, applies
 * for a patent and registers a trademark on it through APIClient. It then fetches both records
 * back as model objects. Each screen from the table is opened with the id or object it takes, and
 * must stay open and contain a known view. The patent details screen must also show the name the
 * server returns. setUp resets the test server and the session before each test.
 */
package com.pelrenia.originalitytreasure.older;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.CostAct;
import com.pelrenia.originalitytreasure.CostShowAct;
import com.pelrenia.originalitytreasure.PatentDetailsAct;
import com.pelrenia.originalitytreasure.PatentListAct;
import com.pelrenia.originalitytreasure.ProxyAct;
import com.pelrenia.originalitytreasure.ProxyShowAct;
import com.pelrenia.originalitytreasure.ProxyShowPatentAct;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.PatentApplication;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.ui.originality.PatentAct;
import com.pelrenia.originalitytreasure.ui.service.ProxyActivity;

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

/** The older patent screens (apply, list, details, power of attorney, fee reduction) open for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class OlderPatentScreensTest {

    /**
     * Runs before each test, so every test starts logged out against the test server.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        Constants.logout();
    }

    @Test
    public void olderPatentScreensOpen() throws Exception {
        loginNewUser("13900002001");
        String work = addWork("作品一");
        // Only the work id, the name, the service type and the genre are set on the application.
        // The name is the text the details check waits for below.
        PatentApplication patent = new PatentApplication();
        patent.setCreationid(work);
        patent.setPatentName("节水阀");
        patent.setServetype("2");
        patent.setPatentGenre("4");
        // The patent id is read from the "id" field of the raw response to applyForPatent.
        String patentId = new JSONObject(call(h -> APIClient.applyForPatent(patent, h))).getString("id");
        // The patent is read back from the server so that the screens taking PatentDetails get the
        // server's object, not a locally built one. The TypeToken keeps the generic type for Gson.
        PatentDetails patentInfo = new Gson().<BaseResponse<PatentDetails>>fromJson(call(h -> APIClient.patentInfo(patentId, h)),
                new TypeToken<BaseResponse<PatentDetails>>() {}.getType()).getData();
        // The trademark is registered on the same work. Its details are fetched back the same way
        // for the two trademark screens.
        String trademarkId = new JSONObject(call(h -> APIClient.registTrademark(work, "商标A", "软件", "a@b.cn", "", h))).getString("id");
        TrademarkDetails trademarkInfo = new Gson().<BaseResponse<TrademarkDetails>>fromJson(call(h -> APIClient.trademarkInfo(trademarkId, h)),
                new TypeToken<BaseResponse<TrademarkDetails>>() {}.getType()).getData();

        Application app = RuntimeEnvironment.getApplication();
        // Each row holds the activity class, its intent and the id of a view that must be found.
        // Some ids, such as btn_submit_proxy and btn_submit_again, appear in both a patent row and
        // a trademark row, so only the class tells those rows apart.
        Object[][] screens = {
                {PatentAct.class, PatentAct.newIntent(app, work, "作品一", "", 0, "", "", "", ""), R.id.patent_name},
                {PatentListAct.class, PatentListAct.newIntent(app), R.id.list_view_patent},
                {PatentDetailsAct.class, PatentDetailsAct.newIntent(app, patentId), R.id.patent_detail_name},
                {ProxyAct.class, ProxyAct.newIntent(app, patentInfo), R.id.btn_submit_proxy},
                {ProxyShowPatentAct.class, ProxyShowPatentAct.newIntent(app, patentInfo), R.id.btn_submit_again},
                {CostAct.class, CostAct.newIntent(app, patentInfo), R.id.btn_submit_proxy_cost},
                {CostShowAct.class, CostShowAct.newIntent(app, patentInfo), R.id.btn_submit_again_cost},
                {ProxyActivity.class, ProxyActivity.newIntent(app, trademarkInfo), R.id.btn_submit_proxy},
                {ProxyShowAct.class, ProxyShowAct.newIntent(app, trademarkInfo), R.id.btn_submit_again},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) screen[0], (Intent) screen[1]).setup().get();
            assertFalse(a.getClass().getSimpleName(), a.isFinishing());
            assertNotNull(a.getClass().getSimpleName(), a.findViewById((Integer) screen[2]));
            // Only the details screen is checked for loaded data.
            if (a instanceof PatentDetailsAct) {
                // the order the server answered is shown
                TextView name = (TextView) a.findViewById(R.id.patent_detail_name).findViewById(R.id.widget_title_value_pair_value);
                // The expected text is the name set on the application above, so a match shows the
                // screen loaded this patent from the server.
                await(() -> "节水阀".equals(name.getText().toString()));
            }
        }
    }
}
