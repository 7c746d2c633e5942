/*
 * Robolectric tests for the Mine tab screens. Each test makes a fresh account through TestSupport,
 * often seeds data through APIClient, then starts the app logged in through
 * ServiceJobsTest.startLoggedIn. After driving the screens with Driver, it checks the server
 * through APIClient calls that data() unwraps. Validation tests assert a toast right after the
 * tap, while server-side refusals are waited for with until. One test points the app at a second
 * stub server through shared preferences and must restore the test server afterwards; another
 * swaps in a shadowed Alipay pay task through @Config.
 */
package com.pelrenia.originalitytreasure.jobs;

import android.content.Context;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.Driver;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.TestSupport;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.Invoice;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.model.PatentApplication;
import com.pelrenia.originalitytreasure.model.PublishOriginality;
import com.pelrenia.originalitytreasure.ui.main.mine.address.CheckReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.MyApplicantsAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.add.AddApplicantAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.check.ApplicantAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.edit.EditApplicantAct;
import com.pelrenia.originalitytreasure.ui.main.mine.collection.MyCollectionsAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.CheckInvoiceAct;
import com.pelrenia.originalitytreasure.ui.main.mine.order.Order;
import com.pelrenia.originalitytreasure.ui.main.mine.order.OrdersAct;
import com.pelrenia.originalitytreasure.ui.service.CopyrightOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.PatentOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkOrderDetailsAct;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.model.Space;
import com.pelrenia.originalitytreasure.model.UserScore;
import com.pelrenia.originalitytreasure.multimedia.WebAct;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.main.mine.address.AddReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.address.EditReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.address.ReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.appreciation.ExpandSpaceAct;
import com.pelrenia.originalitytreasure.ui.main.mine.appreciation.MyAppreciationAct;
import com.pelrenia.originalitytreasure.ui.main.mine.appreciation.SecrecyServiceAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.AddInvoiceAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.MyInvoicesAct;
import com.pelrenia.originalitytreasure.ui.main.mine.score.MyScoresAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.URL;
import java.util.List;

import stubserver.StubServer;

import static com.pelrenia.originalitytreasure.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab: orders, applicants, addresses, invoices, collections, scores, storage space and secrecy. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * As in the other job tests, the test server is reached before anything else and every test
     * starts logged out; external storage is then reported as mounted.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        Constants.logout();
        // the device: storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A new user, logged in through the app. */
    private static Driver login(String phone) {
        // The account is registered and logged in with the password secret1, then the app is
        // started already signed in as it.
        TestSupport.registerAndLogin(phone, "secret1");
        return ServiceJobsTest.startLoggedIn(phone);
    }

    /**
     * Returns only the data field of the response envelope. The caller passes an anonymous
     * TypeToken subclass so that T, such as List<Invoice>, survives erasure and Gson builds real
     * model objects.
     */
    private static <T> T data(String body, TypeToken<BaseResponse<T>> type) {
        return new Gson().<BaseResponse<T>>fromJson(body, type.getType()).getData();
    }

    /** The user's applicants on the server, as MyApplicantsAct parses them. */
    private static List<Applicant> applicants() {
        // Page 1 with up to 15 applicants and an empty keyword; the server lists the newest first,
        // which the index checks below rely on.
        return data(call(h -> APIClient.getApplicantPerson(1, 15, "", h)), new TypeToken<BaseResponse<List<Applicant>>>() {});
    }

    @Test
    public void addressesAreAddedEditedAndDeleted() {
        Driver d = login("15000000021");
        d.clickText("收货地址").until(ReceiveAddressAct.class);
        d.clickText("添加收货地址").until(AddReceiveAddressAct.class);
        d.type(R.id.add_receive_address_name, "李四").type(R.id.add_receive_address_address, "北京市海淀区一号")
                .type(R.id.add_receive_address_tel, "13912345678").type(R.id.add_receive_address_postcode, "100080");
        d.click(R.id.widget_header_right_tv).until(ReceiveAddressAct.class);
        // Tapping a row opens the edit form, and saving returns to the list with the new address.
        d.until(() -> d.shows("北京市海淀区一号")).clickRow("李四").until(EditReceiveAddressAct.class);
        d.type(R.id.edit_receive_address_address, "上海市浦东新区二号").click(R.id.widget_header_right_tv);
        d.until(ReceiveAddressAct.class);
        d.until(() -> d.shows("上海市浦东新区二号"));
        // Editing must update the one stored address and keep the postcode that was not retyped.
        List<ReceiveAddress> saved = data(call(h -> APIClient.getReceivers(1, 10, h)), new TypeToken<BaseResponse<List<ReceiveAddress>>>() {});
        assertEquals(1, saved.size());
        assertEquals("上海市浦东新区二号", saved.get(0).getAddress());
        assertEquals("100080", saved.get(0).getPostcode());

        // A long press on a row offers 删除, and the address must then be gone from the server too.
        d.longClickRow("李四").clickText("删除");
        d.until(() -> !d.shows("李四"));
        assertTrue(data(call(h -> APIClient.getReceivers(1, 10, h)), new TypeToken<BaseResponse<List<ReceiveAddress>>>() {}).isEmpty());
    }

    @Test
    public void invoiceTitlesAreAddedAndDeleted() {
        Driver d = login("15000000022");
        d.clickText("发票信息").until(MyInvoicesAct.class);
        d.clickText("添加发票").until(AddInvoiceAct.class);
        d.type(R.id.et_add_receipts_input, "某某公司").click(R.id.btn_add_receipts_save).until(MyInvoicesAct.class);
        d.until(() -> d.shows("某某公司"));
        List<Invoice> saved = data(call(h -> APIClient.getInvoices(1, 15, h)), new TypeToken<BaseResponse<List<Invoice>>>() {});
        assertEquals("某某公司", saved.get(0).getName());

        // As with addresses, a long press deletes, and the server's invoice list must end up
        // empty.
        d.longClickRow("某某公司").clickText("删除");
        d.until(() -> !d.shows("某某公司"));
        assertTrue(data(call(h -> APIClient.getInvoices(1, 15, h)), new TypeToken<BaseResponse<List<Invoice>>>() {}).isEmpty());
    }

    @Test
    public void scoreShowsItsTotalAndDetailsAndTheRules() {
        Driver d = login("15000000023");
        d.click(R.id.tv_mine_score_detail).until(MyScoresAct.class);
        d.until(() -> d.shows("每日登录"));
        // A fresh account already shows 5 points, and the server's score must match the screen.
        assertEquals("5", ((TextView) d.view(R.id.tv_my_scores_header_score)).getText().toString());
        assertEquals("5", data(call(h -> APIClient.getUserScore(h)), new TypeToken<BaseResponse<UserScore>>() {}).getScore());
        d.click(R.id.ll_my_scores_rule).until(WebAct.class);
        // The rules link must load exactly the URL that APIClient.getScoreRule() returns into
        // WebAct's WebView.
        assertEquals(APIClient.getScoreRule(), shadowOf((WebView) d.view(R.id.wv_web)).getLastLoadedUrl());
    }

    @Test
    public void storageSpaceIsOrderedAndPayTaskAnswersNotPaid() throws Exception {
        Driver d = login("15000000024");
        // the app sends a work's size in megabytes: 1 MB and 3 MB are used of the free 1 GB
        TestSupport.addWork("文档");
        TestSupport.addWork("图片", "2");
        OriginalityInfo big = new OriginalityInfo();
        big.name = "超出空间";
        big.type = "1";
        // Adding 1021 MB to the 4 MB already used gives 1025 MB, which is over the free 1024 MB,
        // so the server refuses it and used space stays at 4MB.
        big.size = "1021";
        big.userId = Constants.getUserInfo().getId();
        assertEquals("存储空间不足，请先扩充空间", new JSONObject(call(h -> APIClient.addCreation(big, "2", "", h))).getString("msg"));
        d.clickText("增值服务").until(MyAppreciationAct.class);
        d.until(() -> d.shows("已使用：4MB"));
        d.until(() -> d.shows("扩充存储空间（每10GB/年）")).clickText("扩充存储空间（每10GB/年）").until(ExpandSpaceAct.class);
        // The more button must offer a larger size, here 20GB.
        d.click(R.id.iv_expand_space_more);
        assertTrue(d.shows("20GB"));
        d.click(R.id.btn_expand_space_pay).until(PayAct.class);
        // PayAct uses the same button id. Without a shadowed pay task the payment answers not
        // paid, so 支付失败 is shown and PayAct stays on top.
        d.click(R.id.btn_expand_space_pay).until(() -> "支付失败".equals(Driver.toast()));
        assertTrue(d.top() instanceof PayAct);
        BaseResponse<List<Space>> space = new Gson().fromJson(call(h -> APIClient.getSpace(h)),
                new TypeToken<BaseResponse<List<Space>>>() {}.getType());
        // Nothing was bought, so the total is still 1 GiB in bytes: 1024 × 1024 × 1024 =
        // 1073741824.
        assertEquals(String.valueOf(1024L * 1024 * 1024), space.getTotal());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void secrecyServiceIsPaidAndThenShowsOpened() {
        Driver d = login("15000000025");
        d.clickText("增值服务").until(MyAppreciationAct.class);
        d.until(() -> d.shows("作品保密服务")).clickText("作品保密服务").until(SecrecyServiceAct.class);
        d.click(R.id.secrecy_service_pay).until(PayAct.class);
        // The order number is read from PayAct's intent so the same order can be marked paid on
        // the server.
        String orderNo = d.top().getIntent().getStringExtra("orderNo");
        d.click(R.id.btn_expand_space_pay).until(() -> d.alert() != null && d.shows("支付成功"));
        // Alipay tells the server, which marks the order paid
        TestSupport.server().markPaid(orderNo);
        d.clickText("确定").until(MyAppreciationAct.class);
        d.back().until(MainAct.class);
        d.clickText("增值服务").until(MyAppreciationAct.class);
        // The service shows as opened only because the order was marked paid before the list
        // loaded again.
        d.until(() -> d.shows("作品保密服务（已开通）"));
    }

    @Test
    public void applicantsOfEachKindAreAddedWithTheirPhotosThenEditedAndDeleted() throws Exception {
        Driver d = login("15000000028");
        d.clickText("申请人").until(MyApplicantsAct.class);
        d.clickText("添加申请人").until(AddApplicantAct.class);
        // Three applicants are added, one of each kind: a person with no photo, an enterprise with
        // a camera photo, and an individual business with a gallery picture and a camera photo.
        d.type(R.id.et_applicant_person_name, "王五").type(R.id.et_applicant_person_card_id, "110101199001011234");
        d.click(R.id.btn_applicant_person_save).until(MyApplicantsAct.class);
        d.until(() -> d.shows("王五"));
        d.clickText("添加申请人").until(AddApplicantAct.class);
        d.clickText("企业");
        d.type(R.id.et_applicant_enterprise_name, "青禾科技").type(R.id.et_applicant_enterprise_license_num, "110000000000001");
        d.click(R.id.ll_applicant_enterprise_business_license).clickText("拍照");
        ServiceJobsTest.takePhoto(d);
        d.until(AddApplicantAct.class);
        d.click(R.id.btn_applicant_enterprise_save).until(MyApplicantsAct.class);
        d.until(() -> d.shows("青禾科技"));
        d.clickText("添加申请人").until(AddApplicantAct.class);
        d.clickText("个体工商户");
        d.type(R.id.et_applicant_individual_business_name, "赵六小吃店");
        d.click(R.id.rl_applicant_individual_business_license).clickText("从相册选择");
        ServiceJobsTest.pickPicture(d);
        d.click(R.id.rl_applicant_individual_business_card).clickText("拍照");
        ServiceJobsTest.takePhoto(d);
        d.until(AddApplicantAct.class);
        d.click(R.id.btn_applicant_individual_business_save).until(MyApplicantsAct.class);
        d.until(() -> d.shows("赵六小吃店"));

        // The list is newest first, so index 0 is the individual business (type "3"), 1 the
        // enterprise (type "2") and 2 the person (type "1"). Opening each photo URL throws if the
        // server does not serve the uploaded file.
        List<Applicant> saved = applicants();
        assertEquals(3, saved.size());
        assertEquals("3", saved.get(0).getType());
        new URL(saved.get(0).getLiceurl()).openStream().close();
        new URL(saved.get(0).getFrontcardurl()).openStream().close();
        assertEquals("2", saved.get(1).getType());
        assertEquals("110000000000001", saved.get(1).getCardnum());
        new URL(saved.get(1).getLiceurl()).openStream().close();
        assertEquals("1", saved.get(2).getType());

        d.clickRow("王五").until(EditApplicantAct.class);
        d.type(R.id.et_applicant_person_name, "王小五").click(R.id.btn_applicant_person_save).until(MyApplicantsAct.class);
        d.until(() -> d.shows("王小五"));
        // The edited person stays at index 2, so editing changed the name without reordering the
        // list.
        assertEquals("王小五", applicants().get(2).getApplicantName());
        d.longClickRow("王小五").clickText("删除");
        d.until(() -> !d.shows("王小五"));
        assertEquals(2, applicants().size());
    }

    @Test
    public void applicantsOfALoginTheServerNoLongerKnowsOfferARetry() {
        Driver d = login("15000000036");
        // Port 0 lets the new server take any free port. The app reads its base URL from the
        // test_url preference, and the new server does not know this login, so 申请人 leads to
        // LoginAct. Backing out must leave MyApplicantsAct offering a retry.
        StubServer restarted = StubServer.start(0);
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("test_url", Context.MODE_PRIVATE)
                    .edit().putString("url", restarted.getBaseUrl()).commit();
            d.clickText("申请人").until(LoginAct.class);
            d.back().until(MyApplicantsAct.class);
            d.until(() -> d.shows("加载失败，点击重试"));
        } finally {
            // The replacement server is stopped and TestSupport.server() is called again, as in
            // setUp.
            restarted.stop();
            TestSupport.server();
        }
    }

    @Test
    public void ordersAreListedByKindFilteredByPaymentOpenedAndCancelled() throws Exception {
        TestSupport.loginNewUser("15000000029");
        String work = TestSupport.addWork("作品一");
        call(h -> APIClient.toTestifyRegister(work, "电子证书", "张三", "110101199001011234", "1", "a@b.cn", "", "", "2", "个人",
                "", "", h));
        String trademark = new JSONObject(call(h -> APIClient.registTrademark(work, "青禾", "软件", "a@b.cn", "", h))).getString("id");
        TestSupport.server().markPaid(new JSONObject(call(h -> APIClient.buyTrademark(trademark, h))).getString("orderNo"));
        PatentApplication patent = new PatentApplication();
        patent.setCreationid(work);
        patent.setPatentName("节水阀");
        patent.setServetype("2");
        patent.setPatentGenre("4");
        call(h -> APIClient.applyForPatent(patent, h));
        call(h -> APIClient.copyrightRegister(work, "版权作品", "", "a@b.cn", "", h));
        Driver d = ServiceJobsTest.startLoggedIn("15000000029");

        // each tab lists the unpaid orders of its kind first
        d.click(R.id.tv_mine_certificates).until(OrdersAct.class);
        d.until(() -> d.shows("作品一")).clickInRow("作品一", R.id.item_my_order_action_info).until(ToTestifyOrderDetailsAct.class);
        d.back().until(OrdersAct.class);
        d.clickText("专利").until(() -> d.shows("节水阀")).clickInRow("节水阀", R.id.item_my_order_action_info).until(PatentOrderDetailsAct.class);
        d.back().until(OrdersAct.class);
        d.clickText("版权").until(() -> d.shows("版权作品")).clickInRow("版权作品", R.id.item_my_order_action_info).until(CopyrightOrderDetailsAct.class);
        d.back().until(OrdersAct.class);
        // The paid trademark appears under 商标 only once the header filter is set to 已支付.
        d.clickText("商标").click(R.id.widget_header_right_iv).clickRow("已支付").until(() -> d.shows("青禾"));
        d.clickInRow("青禾", R.id.item_my_order_action_info).until(TrademarkOrderDetailsAct.class);
        d.until(() -> d.shows("已支付")).back().until(OrdersAct.class);

        d.clickText("全部").until(() -> d.shows("作品一") && d.shows("节水阀") && d.shows("版权作品"));
        // Under 全部 the default filter hides the paid trademark, and choosing 全部订单 brings it back.
        assertFalse(d.shows("青禾"));
        d.click(R.id.widget_header_right_iv).clickRow("全部订单").until(() -> d.shows("青禾"));
        // Cancelling the patent order removes it from the list and from the server, which is why
        // the server count at the end is 3 and not 4.
        d.clickInRow("节水阀", R.id.item_my_order_action_cancel).clickText("确定").until(() -> !d.shows("节水阀"));
        // The 已支付 filter must show only the paid trademark.
        d.click(R.id.widget_header_right_iv).clickRow("已支付").until(() -> !d.shows("作品一"));
        assertTrue(d.shows("青禾") && !d.shows("版权作品"));
        assertEquals(3, data(call(h -> APIClient.getAllOrders(1, 10, "", h)), new TypeToken<BaseResponse<List<Order>>>() {}).size());
    }

    @Test
    public void orderDetailsShowTheApplicantAddressAndInvoiceInTheirViewers() {
        TestSupport.loginNewUser("15000000030");
        String work = TestSupport.addWork("作品一");
        // The certificate order is placed with a paper certificate, an address and an invoice
        // title, so the details screen has data for all three viewers.
        call(h -> APIClient.toTestifyRegister(work, "纸质证书", "张三", "110101199001011234", "1", "", "李四", "北京市海淀区一号",
                "1", "某某公司", "13912345678", "100080", h));
        Driver d = ServiceJobsTest.startLoggedIn("15000000030");
        d.click(R.id.tv_mine_certificates).until(OrdersAct.class);
        d.until(() -> d.shows("作品一")).clickInRow("作品一", R.id.item_my_order_action_info).until(ToTestifyOrderDetailsAct.class);
        d.clickText("申请人").until(ApplicantAct.class);
        assertEquals("张三", ((TextView) d.view(R.id.et_applicant_person_name)).getText().toString());
        assertEquals("110101199001011234", ((TextView) d.view(R.id.et_applicant_person_card_id)).getText().toString());
        d.back().until(ToTestifyOrderDetailsAct.class);
        d.clickText("收货地址").until(CheckReceiveAddressAct.class);
        assertEquals("北京市海淀区一号", ((TextView) d.view(R.id.add_receive_address_address)).getText().toString());
        assertEquals("13912345678", ((TextView) d.view(R.id.add_receive_address_tel)).getText().toString());
        d.back().until(ToTestifyOrderDetailsAct.class);
        d.clickText("发票信息").until(CheckInvoiceAct.class);
        assertEquals("某某公司", ((TextView) d.view(R.id.tv_check_invoice_invoice)).getText().toString());
    }

    @Test
    public void collectedFeedItemIsListedAndUncollected() throws Exception {
        TestSupport.loginNewUser("15000000031");
        // The work is published by one account and collected through the API by a second account,
        // which then sees it in 我的收藏.
        PublishOriginality publish = new PublishOriginality();
        publish.setIds(TestSupport.addWork("晨曦"));
        publish.setDescription("清晨的第一缕光");
        publish.setCreationType("1");
        publish.setPublicType("1");
        call(h -> APIClient.publishOriginality(publish, h));
        TestSupport.loginNewUser("15000000032");
        String item = new JSONObject(call(h -> APIClient.getDiscoveries(1, 10, "", "01", "清晨的第一缕光", h)))
                .getJSONArray("data").getJSONObject(0).getString("id");
        call(h -> APIClient.collectDiscoveryItem(item, h));
        Driver d = ServiceJobsTest.startLoggedIn("15000000032");
        d.clickText("我的收藏").until(MyCollectionsAct.class);
        d.until(() -> d.shows("清晨的第一缕光"));
        // Tapping the collect button in the collections list uncollects the item, and the server's
        // list must then be empty.
        d.clickInRow("清晨的第一缕光", R.id.ll_discoveries_item_footer_collect).until(() -> !d.shows("清晨的第一缕光"));
        assertEquals(0, new JSONObject(call(h -> APIClient.getMyCollections(1, 10, h))).getJSONArray("data").length());
    }

    @Test
    public void applicantAndAddressFormsCheckTheirFields() {
        Driver d = login("15000000033");
        d.clickText("申请人").until(MyApplicantsAct.class);
        d.clickText("添加申请人").until(AddApplicantAct.class);
        // Each form check below runs before any request: the toast is asserted at once, and no
        // applicant or address reaches the server.
        d.click(R.id.btn_applicant_person_save);
        assertEquals("内容不能为空", Driver.toast());
        d.type(R.id.et_applicant_person_name, "王五").type(R.id.et_applicant_person_card_id, "123").click(R.id.btn_applicant_person_save);
        assertEquals("身份证号格式不正确", Driver.toast());
        d.clickText("企业");
        d.type(R.id.et_applicant_enterprise_name, "青禾科技").type(R.id.et_applicant_enterprise_license_num, "12345");
        d.click(R.id.btn_applicant_enterprise_save);
        assertEquals("营业执照号格式不正确", Driver.toast());
        // Two back presses leave the add form and the applicant list to return to MainAct.
        d.back().back().until(MainAct.class);
        d.clickText("收货地址").until(ReceiveAddressAct.class);
        d.clickText("添加收货地址").until(AddReceiveAddressAct.class);
        d.type(R.id.add_receive_address_name, "李四").type(R.id.add_receive_address_address, "北京市海淀区一号")
                .type(R.id.add_receive_address_tel, "电话").type(R.id.add_receive_address_postcode, "1000800");
        d.click(R.id.widget_header_right_tv);
        assertEquals("电话号码格式不正确", Driver.toast());
        d.type(R.id.add_receive_address_tel, "13912345678").click(R.id.widget_header_right_tv);
        assertEquals("邮编不能超过6位", Driver.toast());
        assertTrue(applicants().isEmpty());
        assertTrue(data(call(h -> APIClient.getReceivers(1, 10, h)), new TypeToken<BaseResponse<List<ReceiveAddress>>>() {}).isEmpty());
    }

    @Test
    public void emptyInvoiceTitleIsRefusedByTheServer() {
        Driver d = login("15000000034");
        d.clickText("发票信息").until(MyInvoicesAct.class);
        d.clickText("添加发票").until(AddInvoiceAct.class);
        // An empty title gets past the form and is refused by the server, so the toast is waited
        // for, AddInvoiceAct stays on top and nothing is stored.
        d.click(R.id.btn_add_receipts_save).until(() -> "请输入发票抬头".equals(Driver.toast()));
        assertTrue(d.top() instanceof AddInvoiceAct);
        assertTrue(data(call(h -> APIClient.getInvoices(1, 15, h)), new TypeToken<BaseResponse<List<Invoice>>>() {}).isEmpty());
    }

    @Test
    public void secrecyServiceOpenedBeforeIsNotSoldAgain() throws Exception {
        TestSupport.loginNewUser("15000000035");
        // The secrecy order is paid through the API before the app starts, so the screen loads the
        // service as already opened.
        TestSupport.server().markPaid(new JSONObject(call(h -> APIClient.getServiceOrder("2", "50", h))).getString("orderNo"));
        Driver d = ServiceJobsTest.startLoggedIn("15000000035");
        d.clickText("增值服务").until(MyAppreciationAct.class);
        d.until(() -> d.shows("作品保密服务（已开通）")).clickText("作品保密服务（已开通）").until(SecrecyServiceAct.class);
        // Paying again must be refused with a toast, and SecrecyServiceAct stays on top.
        d.click(R.id.secrecy_service_pay).until(() -> "您已开通保密服务".equals(Driver.toast()));
        assertTrue(d.top() instanceof SecrecyServiceAct);
    }
}
