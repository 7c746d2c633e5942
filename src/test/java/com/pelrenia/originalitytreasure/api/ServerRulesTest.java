/*
 * Exercises the test server through the app's own APIClient calls and its Gson parsing into
 * BaseResponse, StringResponse and PayResponse, covering login, the not-logged-in status, paging
 * and payment. Before each test, setUp points the app at the shared server and logs out locally,
 * so calls are anonymous until a test logs in with loginNewUser or registerAndLogin. Each test
 * uses its own phone number because accounts stay on the server for the whole run.
 */
package com.pelrenia.originalitytreasure.api;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.PayResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.model.Invoice;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.PayResult;
import com.pelrenia.originalitytreasure.model.Space;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.uimodule.util.MD5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.List;

import stubserver.StubServer;

import static com.pelrenia.originalitytreasure.TestSupport.call;
import static com.pelrenia.originalitytreasure.TestSupport.login;
import static com.pelrenia.originalitytreasure.TestSupport.loginNewUser;
import static com.pelrenia.originalitytreasure.TestSupport.registerAndLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The server's rules that the jobs rest on, through APIClient and the app's response parsing. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    /**
     * Kept for the server-side controls, here markPaid.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // TestSupport.server starts the server only once but writes its base URL into the app's
        // preference every time, so each test's application points at it.
        server = TestSupport.server();
        // Clearing the saved user makes the next calls go out with no login until the test logs
        // one in.
        Constants.logout();
    }

    /**
     * A Type rather than a Class is needed so Gson keeps the generic argument, such as
     * List<Invoice>.
     */
    private static <T> BaseResponse<T> parse(String body, Type type) {
        return new Gson().fromJson(body, type);
    }

    @Test
    public void registeredUserLogsInAndAWrongPasswordIsRefused() {
        // registerAndLogin already asserts that registration succeeded, so a failure there ends
        // the test before these checks.
        BaseResponse<LoginUser> ok = registerAndLogin("13800000001", "secret1");
        assertTrue(ok.isSuccess());
        assertEquals("13800000001", ok.getData().getUserName());
        // The server keeps and returns the MD5 the client sent, not the plain password.
        assertEquals(MD5.getMd5("secret1"), ok.getData().getPasswd());

        BaseResponse<LoginUser> wrong = login("13800000001", "secret2");
        assertFalse(wrong.isSuccess());
        // A wrong password must not be reported as not logged in, and StatusMsg must still turn
        // its status into a non-empty message.
        assertFalse(StatusMsg.isNoLogin(wrong.getStatus()));
        assertFalse(StatusMsg.getStatusMsg(wrong.getStatus(), wrong.getMsg()).isEmpty());
    }

    @Test
    public void callWithoutLoginGetsTheNotLoggedInStatus() {
        // With no saved user, getInvoices must fail with the status StatusMsg.isNoLogin
        // recognises.
        StringResponse response = new Gson().fromJson(
                call(h -> APIClient.getInvoices(1, 10, h)), StringResponse.class);
        assertFalse(response.isSuccess());
        assertTrue(StatusMsg.isNoLogin(response.getStatus()));
    }

    @Test
    public void listsPageByPageAndSize() {
        loginNewUser("13800000002");
        // Twelve invoices with a page size of 10 give 10 on page 1 and the remaining 2 on page 2,
        // while total counts all pages as the string "12".
        for (int i = 0; i < 12; i++) {
            String title = "发票抬头" + i;
            assertTrue(new Gson().fromJson(call(h -> APIClient.addInvoice(title, h)), StringResponse.class).isSuccess());
        }
        Type type = new TypeToken<BaseResponse<List<Invoice>>>() {}.getType();
        BaseResponse<List<Invoice>> first = parse(call(h -> APIClient.getInvoices(1, 10, h)), type);
        BaseResponse<List<Invoice>> second = parse(call(h -> APIClient.getInvoices(2, 10, h)), type);
        assertEquals(10, first.getData().size());
        assertEquals(2, second.getData().size());
        assertEquals("12", first.getTotal());
        // Different first ids show page 2 is not a repeat of page 1.
        assertNotEquals(first.getData().get(0).getId(), second.getData().get(0).getId());
    }

    @Test
    public void anOrderIsPaidOnlyThroughThePaidPath() {
        loginNewUser("13800000003");
        Type spaceType = new TypeToken<BaseResponse<List<Space>>>() {}.getType();
        // The space total before ordering, compared after the failed and the real payment.
        String totalBefore = parse(call(h -> APIClient.getSpace(h)), spaceType).getTotal();

        StringResponse order = new Gson().fromJson(call(h -> APIClient.getServiceOrder("1", "100",
                h)), StringResponse.class);
        assertTrue(order.isSuccess());
        // The trade flag and order number from the order answer are what the pay-string request
        // needs.
        PayResponse pay = new Gson().fromJson(call(h -> APIClient.getPayActionAlipayStr(order.getTrade_flag(),
                order.getOrderNo(), h)), PayResponse.class);
        assertTrue(pay.getPayinfo().contains(order.getOrderNo()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Running the payment SDK's PayTask here does not finish a payment, so its result status
        // must differ from 9000 and the space total must stay as it was.
        PayResult result = new PayResult(new PayTask(activity).pay(pay.getPayinfo()));
        assertNotEquals("9000", result.getResultStatus());
        assertEquals(totalBefore, parse(call(h -> APIClient.getSpace(h)), spaceType).getTotal());

        // Only the server marking the order paid changes the total, so a client-side pay result
        // alone never grants the space.
        server.markPaid(order.getOrderNo());
        assertNotEquals(totalBefore, parse(call(h -> APIClient.getSpace(h)), spaceType).getTotal());
    }
}
