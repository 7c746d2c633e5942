package com.pelrenia.originalitytreasure.older;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.pelrenia.originalitytreasure.AddAddress;
import com.pelrenia.originalitytreasure.AddTrademarkProposerAct;
import com.pelrenia.originalitytreasure.ApplicantPerAct;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.Driver;
import com.pelrenia.originalitytreasure.PatentDesignerAct;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.TradeMarkCategoryAct;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.copyright.CopyrightAddOwnerAct;
import com.pelrenia.originalitytreasure.copyright.CopyrightDetailesAct;
import com.pelrenia.originalitytreasure.copyright.CopyrightsListAct;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.model.TrademarkRegistrationData;
import com.pelrenia.originalitytreasure.ui.service.TrademarkListAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkRegistration1Act;
import com.pelrenia.originalitytreasure.ui.service.TrademarkRegistration2Act;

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

/** The older trademark, copyright, applicant and address screens open for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class OlderTrademarkCopyrightScreensTest {

    /**
     * Runs before each test, so every test starts logged out against the test server.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        Constants.logout();
    }

    @Test
    public void olderTrademarkCopyrightScreensOpen() throws Exception {
        loginNewUser("13900002011");
        String work = addWork("作品一");
        // The trademark id is read from the "id" field of the registration response.
        String trademarkId = new JSONObject(call(h -> APIClient.registTrademark(work, "商标A", "软件", "a@b.cn", "", h))).getString("id");
        // TestSupport.server() is used here for its return value. The order number from
        // buyTrademark is marked paid on the test server, so the list can then show the paid
        // state.
        TestSupport.server().markPaid(new JSONObject(call(h -> APIClient.buyTrademark(trademarkId, h))).getString("orderNo"));
        String copyrightId = new JSONObject(call(h -> APIClient.copyrightRegister(work, "作品一", "描述", "a@b.cn", "", h))).getString("id");
        // Only the work id, the address and the zip code are set, for the second
        // trademark-registration screen.
        TrademarkRegistrationData data = new TrademarkRegistrationData();
        data.setCreationid(work);
        data.setAddress("北京市海淀区");
        data.setZipCode("100080");

        Application app = RuntimeEnvironment.getApplication();
        // Each row holds the activity class, its intent and the id of a view that must be found.
        // The category screen gets a TrademarkDetails parsed from JSON holding only the trademark
        // id.
        Object[][] screens = {
                {TrademarkListAct.class, TrademarkListAct.newIntent(app), R.id.trademarks_listview},
                {TrademarkRegistration1Act.class, TrademarkRegistration1Act.newIntent(app, work, "作品一", "", 1, "", "", "", "0"), R.id.et_name},
                {TrademarkRegistration2Act.class, TrademarkRegistration2Act.newIntent(app, data), R.id.tv_info},
                {TradeMarkCategoryAct.class, TradeMarkCategoryAct.newIntent(app,
                        new Gson().fromJson("{\"id\":\"" + trademarkId + "\"}", TrademarkDetails.class)), R.id.tv_header_title},
                {AddTrademarkProposerAct.class, AddTrademarkProposerAct.newIntent(app, trademarkId), R.id.viewpager_authentication},
                {CopyrightsListAct.class, CopyrightsListAct.newIntent(app), R.id.act_copyrights_list_listview},
                {CopyrightDetailesAct.class, CopyrightDetailesAct.newIntent(app, copyrightId), R.id.copyright_detail_name},
                {CopyrightAddOwnerAct.class, CopyrightAddOwnerAct.newIntent(app, copyrightId, "copyright"), R.id.viewpager_authentication},
                {ApplicantPerAct.class, ApplicantPerAct.newIntent(app, "copyright", copyrightId), R.id.list_view_applicantPer},
                {AddAddress.class, AddAddress.newIntent(app, copyrightId, "copyright"), R.id.list_view_applicantPer},
                {PatentDesignerAct.class, PatentDesignerAct.newIntent(app, copyrightId, "copyright"), R.id.consignee},
        };
        // the older trademark list shows the server's pay state of each order
        Driver list = Driver.start(TrademarkListAct.newIntent(app));
        // Both texts must appear before the table loop starts, so the paid state is checked once,
        // on a separate list screen.
        list.until(() -> list.shows("商标A") && list.shows("已支付"));
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) screen[0], (Intent) screen[1]).setup().get();
            assertFalse(a.getClass().getSimpleName(), a.isFinishing());
            assertNotNull(a.getClass().getSimpleName(), a.findViewById((Integer) screen[2]));
            if (a instanceof CopyrightDetailesAct) {
                // the copyright loads: the default view gives way to its details
                await(() -> a.findViewById(R.id.act_copyright_details_defult).getVisibility() == View.GONE);
            }
            if (a instanceof TradeMarkCategoryAct) {
                // the proposed categories load, with the agree and disagree buttons
                await(() -> a.findViewById(R.id.btn_agree) != null && a.findViewById(R.id.btn_agree).isShown());
            }
        }
    }
}
