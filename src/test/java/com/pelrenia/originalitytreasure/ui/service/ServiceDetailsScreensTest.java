package com.pelrenia.originalitytreasure.ui.service;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.model.TrademarkType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;


import static com.pelrenia.originalitytreasure.TestSupport.await;
import static com.pelrenia.originalitytreasure.TestSupport.addWork;
import static com.pelrenia.originalitytreasure.TestSupport.call;
import static com.pelrenia.originalitytreasure.TestSupport.loginNewUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The trademark, patent and copyright details screens and the trademark class chooser of an order. */
@RunWith(RobolectricTestRunner.class)
public class ServiceDetailsScreensTest {


    @Before
    public void setUp() {
        // Runs before each test, so every test begins after server() has been reached and after
        // Constants.logout(). The trademark test then logs in its own new user.
        TestSupport.server();
        Constants.logout();
    }

    /** The value column of a TitleValuePairView row. */
    private static String value(Activity activity, int rowId) {
        // The inner value id repeats in every row, so the lookup starts from the row's id and only
        // then finds the value view, which keeps rows apart.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.widget_title_value_pair_value)).getText().toString();
    }

    @Test
    public void trademarkDetailsShowTheOrderResponse() {
        // The activity parses this string itself. The test checks that name, number, ctime and md5
        // from data each land in their own row.
        String contents = "{\"status\":1,\"msg\":\"ok\",\"data\":{\"id\":\"7\",\"name\":\"商标A\",\"number\":\"TM2016001\","
                + "\"ctime\":\"2016-05-01 10:00\",\"md5\":\"abc123\"}}";
        // setup() takes the activity through create, start and resume, so the rows are already
        // filled when get() returns.
        Activity a = Robolectric.buildActivity(TrademarkDetailsAct.class, TrademarkDetailsAct.newIntent(
                RuntimeEnvironment.getApplication(), "商标A", contents)).setup().get();
        assertEquals("商标A", value(a, R.id.trademark_details_name));
        assertEquals("TM2016001", value(a, R.id.trademark_details_number));
        assertEquals("2016-05-01 10:00", value(a, R.id.trademark_details_time));
        assertEquals("abc123", value(a, R.id.trademark_details_md5));
    }

    @Test
    public void patentDetailsShowTheOrderResponse() {
        // Same shape as the trademark case plus patentgenreStr, shown in the genre row. No row is
        // checked for id or confmoney.
        String json = "{\"status\":1,\"msg\":\"ok\",\"data\":{\"id\":\"8\",\"name\":\"专利B\",\"patentgenreStr\":\"实用新型专利\","
                + "\"number\":\"ZL2016002\",\"ctime\":\"2016-05-02 11:00\",\"md5\":\"def456\",\"confmoney\":\"2000\"}}";
        Activity a = Robolectric.buildActivity(PatentDetailsAct.class, PatentDetailsAct.newIntent(
                RuntimeEnvironment.getApplication(), "专利B", json)).setup().get();
        assertEquals("专利B", value(a, R.id.patent_details_name));
        assertEquals("实用新型专利", value(a, R.id.patent_details_genre));
        assertEquals("ZL2016002", value(a, R.id.patent_details_number));
        assertEquals("2016-05-02 11:00", value(a, R.id.patent_details_time));
        assertEquals("def456", value(a, R.id.patent_details_md5));
    }

    @Test
    public void copyrightDetailsShowTheOrderResponse() {
        String contents = "{\"status\":1,\"msg\":\"ok\",\"data\":{\"id\":\"9\",\"copyrightName\":\"作品C\","
                + "\"copyrightserve\":\"著作权登记\",\"ctime\":\"2016-05-03 12:00\",\"md5\":\"789abc\"}}";
        Activity a = Robolectric.buildActivity(CopyrightDetailsAct.class, CopyrightDetailsAct.newIntent(
                RuntimeEnvironment.getApplication(), "作品C", contents)).setup().get();
        assertEquals("作品C", value(a, R.id.copyright_details_work_name));
        assertEquals("著作权登记", value(a, R.id.copyright_details_serve));
        assertEquals("2016-05-03 12:00", value(a, R.id.copyright_details_time));
        assertEquals("789abc", value(a, R.id.copyright_details_md5));
    }

    @Test
    public void trademarkClassesLoadFromTheServerAndTheChoiceIsSaved() throws Exception {
        String trademarkId = newTrademarkOrder("13800000101");

        Activity a = Robolectric.buildActivity(TradeMarkCategoryAct.class, TradeMarkCategoryAct.newIntent(
                RuntimeEnvironment.getApplication(), trademarkId, "")).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lv_trademark_category);
        // The list's adapter is set only after the classes arrive from the server, so the test
        // waits for it before counting three rows.
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        // all proposed classes start ticked: a tap on the second unticks it
        list.performItemClick(null, 1, 1);
        // The header's right text saves the choice. The activity then finishes with RESULT_OK,
        // which await(a::isFinishing) waits for.
        a.findViewById(R.id.widget_header_right_tv).performClick();
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        BaseResponse<TrademarkDetails> info = new Gson().fromJson(call(h -> APIClient.trademarkInfo(trademarkId, h)),
                new TypeToken<BaseResponse<TrademarkDetails>>() {}.getType());
        // Three classes were loaded and the second was unticked, so two are saved. Their first
        // fields are "9" and "42", the first and third rows.
        assertEquals("1", info.getData().getClassifystate());
        BaseResponse<List<TrademarkType>> chosen = new Gson().fromJson(call(h -> APIClient.getTrademarkCategory(trademarkId, h)),
                new TypeToken<BaseResponse<List<TrademarkType>>>() {}.getType());
        assertEquals("3", chosen.getMsg());
        assertEquals(2, chosen.getData().size());
        assertEquals("9", chosen.getData().get(0).getFirst());
        assertEquals("42", chosen.getData().get(1).getFirst());
    }

    /** Registers and logs in a user, saves a work and applies for a trademark with it; returns the order id. */
    private String newTrademarkOrder(String phone) throws Exception {
        loginNewUser(phone);
        String creationId = addWork("作品");
        // The order id is read from the top-level "id" of the response, not from a data object.
        // getString throws if it is missing.
        return new JSONObject(call(h -> APIClient.registTrademark(creationId, "商标A", "软件", "a@b.cn", "", h)))
                .getString("id");
    }
}
