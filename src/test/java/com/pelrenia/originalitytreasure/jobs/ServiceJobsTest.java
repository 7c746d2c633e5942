package com.pelrenia.originalitytreasure.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.Driver;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.model.PatentApplication;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.multimedia.camera.CameraActivity;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.main.mine.address.ReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.MyApplicantsAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.MyInvoicesAct;
import com.pelrenia.originalitytreasure.ui.main.mine.order.Order;
import com.pelrenia.originalitytreasure.ui.main.mine.order.OrdersAct;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityDetailsAct;
import com.pelrenia.originalitytreasure.ui.main.originalities.SearchOriginalityAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.service.CopyrightOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.CopyrightRegisterAct;
import com.pelrenia.originalitytreasure.ui.service.PatentApplicationAct;
import com.pelrenia.originalitytreasure.ui.service.PatentApplicationSuccessAct;
import com.pelrenia.originalitytreasure.ui.service.PatentChooseServiceAct;
import com.pelrenia.originalitytreasure.ui.service.PatentOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.PatentPowerAct;
import com.pelrenia.originalitytreasure.ui.service.PatentShowPowerAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyAct;
import com.pelrenia.originalitytreasure.ui.service.TradeMarkCategoryAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkPowerAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkShowPowerAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkRegisterAct;
import com.pelrenia.originalitytreasure.ui.user.EmailAuthenticationAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static com.pelrenia.originalitytreasure.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Certificates, copyright, patent and trademark applications, completing an order, paying. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    @Before
    public void setUp() {
        // Each test starts logged out against the test server and must log in itself.
        TestSupport.server();
        Constants.logout();
        // the device: storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Id of the seeded work of the test's user. */
    private String workId;

    /**
     * A new user with the work "作品一", the applicant "张三", an address of "李四" and the invoice title
     * "某某公司", seeded through APIClient; withEmail also binds the e-mail "a<phone>@example.com",
     * which the service forms need. The user stays logged in for more seeding.
     */
    private void newUser(String phone, boolean withEmail) {
        // loginNewUser leaves the user logged in, so the API calls below act for this user.
        TestSupport.loginNewUser(phone);
        if (withEmail) {
            String email = "a" + phone + "@example.com";
            // Binding an e-mail needs a code. The code is requested first and then read back from
            // the test server's log of sent codes.
            call(h -> APIClient.getVerifyCodeForActiveEmail(email, h));
            call(h -> APIClient.updateUserEmailByPwd("", email, TestSupport.server().lastCode(email), "0", h));
        }
        // newUser stores the work's id in workId, which tests use for seeding orders through the
        // API.
        workId = TestSupport.addWork("作品一");
        Applicant applicant = new Applicant();
        applicant.setApplicantName("张三");
        applicant.setCardnum("110101199001011234");
        applicant.setType("1");
        // Empty image URLs let the applicant be stored without uploading any pictures.
        applicant.setFrontcardurl("");
        applicant.setReversecardUrl("");
        applicant.setLiceurl("");
        call(h -> APIClient.addApplicant(applicant, h));
        call(h -> APIClient.AddRecAddress(new ReceiveAddress("李四", "北京市海淀区一号", "13912345678", "100080"), h));
        call(h -> APIClient.addInvoice("某某公司", h));
    }

    /** The app started afresh and the user logged in through LoginAct from the Mine tab, which then shows. */
    static Driver startLoggedIn(String phone) {
        // Logging out first makes the Mine tab send the user to LoginAct. After login MainAct
        // returns, and the tab is clicked again.
        Constants.logout();
        Driver d = Driver.startMain();
        d.click(R.id.widget_bottom_tabs_mine).until(LoginAct.class);
        d.type(R.id.et_login_name, phone).type(R.id.et_login_pwd, "secret1").click(R.id.btn_login_login);
        d.until(MainAct.class);
        return d.click(R.id.widget_bottom_tabs_mine);
    }

    private Driver login(String phone, boolean withEmail) {
        // Seeding runs before the app starts, so the first screens already load the seeded data.
        newUser(phone, withEmail);
        return startLoggedIn(phone);
    }

    /** The work's details screen, from the works tab. */
    private static Driver openWork(Driver d) {
        // The works tab lists 作品一 only after loading. The wait comes before the row is clicked.
        d.click(R.id.widget_bottom_tabs_originalities).until(() -> d.shows("作品一"));
        d.clickRow("作品一").until(OriginalityDetailsAct.class);
        return d;
    }

    /** The user's orders on the server (paystate "" all, "1" unpaid, "2" paid), as the order list parses them. */
    private static List<Order> orders(String paystate) {
        // A paystate filter of "" returns every order of the logged-in user, whatever its state.
        BaseResponse<List<Order>> response = new Gson().fromJson(call(h -> APIClient.getAllOrders(1, 50, paystate, h)),
                new TypeToken<BaseResponse<List<Order>>>() {}.getType());
        return response.getData();
    }

    /** CameraActivity: its preview surface comes up, as the platform does, and the shutter is tapped. */
    static void takePhoto(Driver d) {
        // Robolectric does not create a preview surface by itself. Every registered callback is
        // told the surface exists, which lets the camera set up.
        SurfaceView preview = (SurfaceView) d.until(CameraActivity.class).findViewById(R.id.sv_camera_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Activity camera = d.top();
        // The shutter is pressed again on each poll until the camera finishes itself, because it
        // may not take a picture until it is ready.
        d.until(() -> {
            camera.findViewById(R.id.btn_camera_take).performClick();
            return camera.isFinishing();
        });
    }

    /** The system gallery, which is an outside app: the test hands back a small picture as its answer. */
    static void pickPicture(Driver d) throws Exception {
        // An 8×8 JPEG is written to the cache folder so the app gets a real, decodable file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result goes to the pending pick request for images, which is answered as the gallery
        // would answer it.
        shadowOf(d.top()).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Settling lets the app handle the result before the caller goes on.
        d.settle();
    }

    @Test
    public void electronicCertificateIsOrderedWithApplicantEmailAndInvoiceThenNotPaid() {
        // This user has no bound e-mail, so the form's e-mail row leads to EmailAuthenticationAct.
        Driver d = openWork(login("15000000001", false));
        d.click(R.id.ly_to_certificate).until(ToTestifyAct.class);
        d.until(() -> d.shows("电子证书  30元"));
        d.clickText("申请人").until(MyApplicantsAct.class);
        d.until(() -> d.shows("张三")).clickRow("张三").until(ToTestifyAct.class);
        assertTrue(d.shows("张三"));
        d.clickText("邮箱").until(EmailAuthenticationAct.class);
        d.type(R.id.et_email_authentication_email, "a15000000001@example.com").click(R.id.tv_email_authentication_send_verify);
        // The code is read from the test server after sending, as the user would read it from the
        // mail.
        d.type(R.id.et_email_authentication_verify, TestSupport.server().lastCode("a15000000001@example.com"));
        d.click(R.id.btn_email_authentication_verify).until(ToTestifyAct.class);
        assertTrue(d.shows("a15000000001@example.com"));
        d.clickText("发票").until(MyInvoicesAct.class);
        // Choosing the personal invoice type returns to the form without picking a title.
        d.click(R.id.bill_personage).until(ToTestifyAct.class);
        d.click(R.id.btn_to_testify_pay).until(PayAct.class);
        // Without PaidPayTask the payment SDK reports failure. The order is still created and
        // stays unpaid.
        d.click(R.id.btn_expand_space_pay).until(() -> "支付失败".equals(Driver.toast()));

        List<Order> unpaid = orders("1");
        assertEquals(1, unpaid.size());
        assertEquals("作品一", unpaid.get(0).getName());
        // The order carries the price of an electronic certificate, 30.
        assertEquals("30", unpaid.get(0).getTotalMoney());
    }

    @Test
    public void copyrightIsRegisteredWithARecordedVoiceDescription() throws Exception {
        Driver d = openWork(login("15000000002", true));
        d.click(R.id.ly_copyright).until(CopyrightRegisterAct.class);
        d.type(R.id.copyright_register_description, "用于出版");
        // Tapping record shows the finish button while the recording runs.
        d.click(R.id.copyright_transcribe_voice).until(() -> d.shows("完成"));
        // The sleep makes the recording longer than the minimum. A recording finished at once is
        // refused, as the patent test below shows.
        Thread.sleep(2100);
        d.clickText("完成").until(() -> d.view(R.id.copyright_transcribe_finish).isShown());
        // Registering creates an order and opens its details screen.
        d.click(R.id.copyright_register_button).until(CopyrightOrderDetailsAct.class);
        assertTrue(d.shows("作品一"));

        Order order = orders("").get(0);
        assertEquals("4", order.getType());
        JSONObject details = new JSONObject(call(h -> APIClient.getCopyrightDetail(order.getId(), h))).getJSONObject("data");
        assertEquals("用于出版", details.getString("description"));
        // The recording's URL must be served, and its first byte must match the expected value, so
        // an empty or unsaved recording fails here.
        try (InputStream in = new URL(details.getString("soundrecordurl")).openStream()) {
            assertEquals((byte) 0xFF, in.readAllBytes()[0]);
        }
    }

    @Test
    public void patentIsAppliedForWithAServiceThenPayIsOfferedAndItsOrderOpens() {
        Driver d = openWork(login("15000000003", true));
        d.click(R.id.ly_patent_apply).until(PatentApplicationAct.class);
        d.type(R.id.patent_application_name, "节水阀");
        d.click(R.id.patent_register_button).until(PatentChooseServiceAct.class);
        // A service must be picked before submitting; 学生版 is one of those offered.
        d.until(() -> d.shows("学生版")).clickRow("学生版");
        d.click(R.id.tv_select_service_submit).until(PatentApplicationSuccessAct.class);
        d.click(R.id.btn_patent_pay).until(PayAct.class);
        d.click(R.id.btn_expand_space_pay).until(() -> "支付失败".equals(Driver.toast()));
        // After the failed payment, going back leads to the success screen, from which the order
        // details open.
        d.back().until(PatentApplicationSuccessAct.class);
        d.click(R.id.btn_contact_expert).until(PatentOrderDetailsAct.class);
        assertTrue(d.shows("节水阀"));

        Order order = orders("1").get(0);
        assertEquals("3", order.getType());
        assertEquals("节水阀", order.getName());
        // The unpaid patent order totals 2950 with this service.
        assertEquals("2950", order.getTotalMoney());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void trademarkIsAppliedForFromThePlusMenuThenItsOrderOpensAndIsPaid() {
        Driver d = login("15000000004", true);
        // The plus menu starts the trademark flow from a search for a work instead of from the
        // work's details.
        d.click(R.id.widget_bottom_tabs_menu).clickText("商标注册").until(SearchOriginalityAct.class);
        // the keyboard's search key
        ((TextView) d.type(R.id.et_search, "作品").view(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        d.until(() -> d.shows("作品一")).clickRow("作品一").click(R.id.btn_choose_ori_next).until(TrademarkRegisterAct.class);
        d.type(R.id.trademark_name, "青禾").type(R.id.trademark_use, "软件");
        d.click(R.id.trademark_register_button).until(TrademarkOrderDetailsAct.class);
        assertTrue(d.shows("青禾"));

        Order order = orders("1").get(0);
        assertEquals("2", order.getType());
        assertEquals("青禾", order.getName());

        d.click(R.id.btn_patent_pay).until(PayAct.class);
        // PayAct receives the order number in its intent. The test keeps it to mark the order paid
        // on the server.
        String orderNo = d.top().getIntent().getStringExtra("orderNo");
        // PaidPayTask answers a paid status, so the app shows its success alert.
        d.click(R.id.btn_expand_space_pay).until(() -> d.alert() != null && d.shows("支付成功"));
        // The shadow only fakes the SDK's answer. The server learns of the payment only through
        // this call.
        TestSupport.server().markPaid(orderNo);
        d.clickText("确定").until(TrademarkOrderDetailsAct.class);
        // After returning, the details reload, show paid, and hide the pay button.
        d.until(() -> d.shows("已支付"));
        assertFalse(d.view(R.id.btn_patent_pay).isShown());
    }

    @Test
    public void trademarkOrderIsCompletedOnItsDetailsScreen() throws Exception {
        newUser("15000000005", false);
        // The order is created through the API. The id comes from the top-level "id" of the
        // response.
        String id = new JSONObject(call(h -> APIClient.registTrademark(workId, "青禾", "软件", "a@b.cn", "", h))).getString("id");
        Driver d = startLoggedIn("15000000005");
        d.click(R.id.tv_mine_trademarks).until(OrdersAct.class);
        // Each unfinished order in the list offers a button that opens its details for completion.
        d.until(() -> d.shows("青禾")).clickText("完善信息").until(TrademarkOrderDetailsAct.class);
        d.clickText("申请人").until(MyApplicantsAct.class);
        d.until(() -> d.shows("张三")).clickRow("张三").until(TrademarkOrderDetailsAct.class);
        d.clickText("收货地址").until(ReceiveAddressAct.class);
        d.until(() -> d.shows("李四")).clickRow("李四").until(TrademarkOrderDetailsAct.class);
        d.clickText("发票信息").until(MyInvoicesAct.class);
        d.until(() -> d.shows("某某公司")).clickRow("某某公司").until(TrademarkOrderDetailsAct.class);
        d.clickText("商标类别").until(TradeMarkCategoryAct.class);
        // The category screen shows 第9类 once loaded, and the header's right action confirms the
        // choice.
        d.until(() -> d.shows("第9类")).click(R.id.widget_header_right_tv).until(TrademarkOrderDetailsAct.class);
        d.clickText("上传委托书").until(TrademarkPowerAct.class);
        // The power-of-attorney picture is taken with the camera here; the patent test below uses
        // the gallery.
        d.click(R.id.img_trademark_power).clickText("拍照");
        takePhoto(d);
        d.until(TrademarkPowerAct.class);
        d.click(R.id.submit_power_trademark).until(TrademarkOrderDetailsAct.class);
        // Each assertion names the missing text, so a failure shows which field was not filled in.
        for (String shown : new String[]{"张三", "李四", "某某公司", "已选择", "查看"}) {
            assertTrue(shown, d.shows(shown));
        }
        // Once uploaded, the same row opens a screen that shows the power of attorney instead of
        // uploading again.
        d.clickText("上传委托书").until(TrademarkShowPowerAct.class);

        TrademarkDetails info = new Gson().<BaseResponse<TrademarkDetails>>fromJson(call(h -> APIClient.trademarkInfo(id, h)),
                new TypeToken<BaseResponse<TrademarkDetails>>() {}.getType()).getData();
        assertEquals("张三", info.getApplyname());
        assertEquals("北京市海淀区一号", info.getAddress());
        assertEquals("某某公司", info.getInvoicename());
        // Choosing a category sets classifystate to "1" on the server.
        assertEquals("1", info.getClassifystate());
        // Opening the stored URL throws unless the uploaded picture is served, so the upload is
        // checked without comparing bytes.
        new URL(info.getLiceurl()).openStream().close();
    }

    @Test
    public void patentOrderIsCompletedWithAPowerOfAttorneyFromTheGallery() throws Exception {
        newUser("15000000006", false);
        PatentApplication patent = new PatentApplication();
        patent.setCreationid(workId);
        patent.setPatentName("节水阀");
        // Empty recording, use and e-mail fields let the patent order be created without them.
        patent.setSoundrecordurl("");
        patent.setUse("");
        patent.setEmail("");
        patent.setServetype("2");
        patent.setPatentGenre("4");
        String id = new JSONObject(call(h -> APIClient.applyForPatent(patent, h))).getString("id");
        Driver d = startLoggedIn("15000000006");
        d.click(R.id.tv_mine_patents).until(OrdersAct.class);
        d.until(() -> d.shows("节水阀")).clickText("完善信息").until(PatentOrderDetailsAct.class);
        d.clickText("申请人").until(MyApplicantsAct.class);
        d.until(() -> d.shows("张三")).clickRow("张三").until(PatentOrderDetailsAct.class);
        d.clickText("收货地址").until(ReceiveAddressAct.class);
        d.until(() -> d.shows("李四")).clickRow("李四").until(PatentOrderDetailsAct.class);
        d.clickText("发票信息").until(MyInvoicesAct.class);
        // The personal invoice type stores invoicetype "1" and shows "个人" instead of a company
        // title.
        d.click(R.id.bill_personage).until(PatentOrderDetailsAct.class);
        d.clickText("上传委托书").until(PatentPowerAct.class);
        d.click(R.id.img_trademark_power).clickText("从相册选择");
        // The gallery answer is handed back while PatentPowerAct is on top. Picking the menu item
        // started the request.
        pickPicture(d);
        d.click(R.id.submit_power_trademark).until(PatentOrderDetailsAct.class);
        for (String shown : new String[]{"张三", "北京市海淀区一号", "个人", "查看"}) {
            assertTrue(shown, d.shows(shown));
        }
        d.clickText("上传委托书").until(PatentShowPowerAct.class);

        PatentDetails info = new Gson().<BaseResponse<PatentDetails>>fromJson(call(h -> APIClient.patentInfo(id, h)),
                new TypeToken<BaseResponse<PatentDetails>>() {}.getType()).getData();
        assertEquals("张三", info.getApplicant());
        assertEquals("北京市海淀区一号", info.getAddress());
        assertEquals("1", info.getInvoicetype());
        // The uploaded power of attorney must be served at its stored URL.
        new URL(info.getLiceurl()).openStream().close();
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void orderIsPaidFromItsDetailsScreenAndThenShowsPaid() throws Exception {
        newUser("15000000007", false);
        call(h -> APIClient.copyrightRegister(workId, "作品一", "", "a@b.cn", "", h));
        Driver d = startLoggedIn("15000000007");
        d.click(R.id.tv_mine_copyrights).until(OrdersAct.class);
        d.until(() -> d.shows("作品一")).clickText("完善信息").until(CopyrightOrderDetailsAct.class);
        // Payment from the details screen goes through the R.id.top menu and its pay entry.
        d.click(R.id.top).clickText("去支付").until(PayAct.class);
        String orderNo = d.top().getIntent().getStringExtra("orderNo");
        d.click(R.id.btn_expand_space_pay).until(() -> d.alert() != null && d.shows("支付成功"));
        // Alipay tells the server, which marks the order paid
        TestSupport.server().markPaid(orderNo);
        d.clickText("确定").until(CopyrightOrderDetailsAct.class);
        // The screen reloads after the alert and shows the order as paid.
        d.until(() -> d.shows("已支付"));

        // Marking the order paid moves it from the unpaid filter to the paid one.
        assertEquals(1, orders("2").size());
        assertEquals(0, orders("1").size());
    }

    @Test
    public void unpaidOrderIsPaidFromTheOrderListAndStaysUnpaid() {
        newUser("15000000013", false);
        call(h -> APIClient.registTrademark(workId, "青禾", "软件", "a@b.cn", "", h));
        Driver d = startLoggedIn("15000000013");
        d.click(R.id.tv_mine_trademarks).until(OrdersAct.class);
        // The pay button in the order's own row opens PayAct directly from the list.
        d.until(() -> d.shows("青禾")).clickInRow("青禾", R.id.item_my_order_action_pay).until(PayAct.class);
        d.click(R.id.btn_expand_space_pay).until(() -> "支付失败".equals(Driver.toast()));
        d.back().until(OrdersAct.class);
        assertTrue(d.shows("青禾"));
        // The failed payment leaves paystates at "1".
        assertEquals("1", orders("").get(0).getPaystates());
    }

    @Test
    public void paperCertificateIsOrderedWithAMailingAddressAndAnInvoiceTitle() throws Exception {
        Driver d = openWork(login("15000000008", false));
        d.click(R.id.ly_to_certificate).until(ToTestifyAct.class);
        // Switching to the paper certificate, which costs 100, adds the mailing address to the
        // form.
        d.until(() -> d.shows("纸质证书  100元")).click(R.id.rb_to_testify_type_papery);
        d.clickText("申请人").until(MyApplicantsAct.class);
        d.until(() -> d.shows("张三")).clickRow("张三").until(ToTestifyAct.class);
        d.clickText("收货地址").until(ReceiveAddressAct.class);
        d.until(() -> d.shows("李四")).clickRow("李四").until(ToTestifyAct.class);
        d.clickText("发票").until(MyInvoicesAct.class);
        d.until(() -> d.shows("某某公司")).clickRow("某某公司").until(ToTestifyAct.class);
        // The summary shows the chosen address, the invoice title and the paper price.
        assertTrue(d.shows("北京市海淀区一号") && d.shows("某某公司") && d.shows("¥100.00"));
        // Reaching PayAct is enough here. The unpaid order already exists on the server.
        d.click(R.id.btn_to_testify_pay).until(PayAct.class);

        Order order = orders("1").get(0);
        assertEquals("100", order.getTotalMoney());
        // The certificate details keep the applicant, address and invoice title as chosen on the
        // form.
        JSONObject cert = new JSONObject(call(h -> APIClient.getToTestifyDetails(order.getId(), h))).getJSONObject("data");
        assertEquals("张三", cert.getString("applicant"));
        assertEquals("北京市海淀区一号", cert.getString("address"));
        assertEquals("某某公司", cert.getString("invoicename"));
    }

    @Test
    public void certificateFormNamesWhatIsMissing() {
        Driver d = openWork(login("15000000009", false));
        d.click(R.id.ly_to_certificate).until(ToTestifyAct.class);
        // Submitting an empty form names the first missing item, the applicant.
        d.until(() -> d.shows("电子证书  30元")).click(R.id.btn_to_testify_pay);
        assertEquals("请选择申请人", Driver.toast());
        d.clickText("申请人").until(MyApplicantsAct.class);
        d.until(() -> d.shows("张三")).clickRow("张三").until(ToTestifyAct.class);
        d.click(R.id.btn_to_testify_pay);
        // An electronic certificate needs a bound e-mail, and this user has none.
        assertEquals("请先绑定邮箱", Driver.toast());
        // Switching to paper drops the e-mail check but requires an address, and then an invoice.
        d.click(R.id.rb_to_testify_type_papery).click(R.id.btn_to_testify_pay);
        assertEquals("请填写收货地址", Driver.toast());
        d.clickText("收货地址").until(ReceiveAddressAct.class);
        d.until(() -> d.shows("李四")).clickRow("李四").until(ToTestifyAct.class);
        d.click(R.id.btn_to_testify_pay);
        assertEquals("请填写发票信息", Driver.toast());
        // None of the refused submits created an order.
        assertEquals(0, orders("").size());
    }

    @Test
    public void serviceFormsRefuseAMissingNameOrEmail() {
        Driver d = openWork(login("15000000010", false));
        d.click(R.id.ly_trademark_register).until(TrademarkRegisterAct.class);
        // An empty trademark name is refused before the missing e-mail is checked.
        d.type(R.id.trademark_name, "").click(R.id.trademark_register_button);
        assertEquals("请输入商标名称", Driver.toast());
        d.type(R.id.trademark_name, "青禾").click(R.id.trademark_register_button);
        assertEquals("请先绑定邮箱", Driver.toast());
        d.back().until(OriginalityDetailsAct.class);
        d.click(R.id.ly_copyright).until(CopyrightRegisterAct.class);
        // A name of only a space is refused like an empty one.
        d.type(R.id.copyright_register_name, " ").click(R.id.copyright_register_button);
        assertEquals("请输入作品名称", Driver.toast());
        d.back().until(OriginalityDetailsAct.class);
        d.click(R.id.ly_patent_apply).until(PatentApplicationAct.class);
        d.type(R.id.patent_application_name, "").click(R.id.patent_register_button);
        assertEquals("请输入专利名称", Driver.toast());
        // None of the three forms sent an order.
        assertEquals(0, orders("").size());
    }

    @Test
    public void patentNeedsAServiceAndATooShortRecordingIsDropped() {
        Driver d = openWork(login("15000000011", true));
        d.click(R.id.ly_patent_apply).until(PatentApplicationAct.class);
        d.click(R.id.patent_application_instruction_voice).until(() -> d.shows("完成"));
        // Finishing right away makes the recording too short, so it is dropped.
        d.clickText("完成");
        d.until(() -> "录音时间太短".equals(Driver.toast()));
        // The record button stays visible because no recording was kept.
        assertTrue(d.view(R.id.patent_application_instruction_voice).isShown());
        d.type(R.id.patent_application_name, "节水阀").click(R.id.patent_register_button).until(PatentChooseServiceAct.class);
        // Submitting with no service picked is refused.
        d.until(() -> d.shows("学生版")).click(R.id.tv_select_service_submit);
        assertEquals("请选择服务", Driver.toast());
        assertEquals(0, orders("").size());
    }

    @Test
    public void orderDeletedMeanwhileShowsTheServersMessage() throws Exception {
        newUser("15000000012", false);
        String id = new JSONObject(call(h -> APIClient.registTrademark(workId, "青禾", "软件", "a@b.cn", "", h))).getString("id");
        Driver d = startLoggedIn("15000000012");
        d.click(R.id.tv_mine_trademarks).until(OrdersAct.class);
        d.until(() -> d.shows("青禾"));
        // The order is deleted on the server after the list has loaded it. The 2 matches the type
        // trademark orders carry.
        call(h -> APIClient.deleteOrder(id, 2, h));
        d.clickText("完善信息").until(TrademarkOrderDetailsAct.class);
        // Opening the stale row shows the server's message that the order no longer exists.
        d.until(() -> "订单不存在或已删除".equals(Driver.toast()));
    }
}
