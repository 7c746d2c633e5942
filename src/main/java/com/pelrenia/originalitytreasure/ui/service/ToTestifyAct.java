/*
 * Collects the details needed to register one work, identified by the name and id in the launch
 * intent, for certification, then submits the request and moves on to payment. The name is shown
 * in findViews, so initData must run before it. showContent wires the pay button and starts
 * loading the two certification options and their prices from the server. Those options fill a
 * radio group, and the selected one decides whether an email row or a postal address row is shown.
 * Sub-screens return the applicant, address, invoice, email and mobile details through
 * onActivityResult into fields, which the pay handler checks in order before calling submit. A
 * successful submit opens PayAct, and a RESULT_OK from payment finishes this screen.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.CertificationPrices;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.mine.address.ReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.MyApplicantsAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.MyInvoicesAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.EmailAuthenticationAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.ui.user.MobileAuthenticationAct;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.TitleValuePairView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请存证
 */
public class ToTestifyAct extends BaseActivity {
    /*申请人*/
    private String applicant_name;
    /*身份证*/
    private String applicant_card;
    /*类型 1:个人  2:企业*/
    private String applicant_type;
    /*收件人*/
    private String receive_name;
    /*收件人电话*/
    private String receive_tel;
    /*收件人邮编*/
    private String receive_postcode;
    /*收件人地址*/
    private String address_name;
    /*发票抬头*/
    private String curInvoice;
    /**
     * Shows the loading, error or data state in place of contentLL, and retries the price load
     * when tapped in the error state.
     */
    private DefaultView mDefaultView;
    /**
     * Handler of the submit request now in flight, or null when none is running; a new submit and
     * onDestroy both cancel it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Request codes that tell onActivityResult which sub-screen returned; each value must stay
     * distinct.
     */
    private final static int TESTIFY_REQUEST_PAY = 1;
    private final static int TESTIFY_REQUEST_MOBILE = 2;
    private final static int TESTIFY_REQUEST_EMAIL = 3;
    private final static int TESTIFY_REQUEST_ADDRESS = 4;
    private final static int TESTIFY_REQUEST_APPLICANT = 5;
    private final static int TESTIFY_REQUEST_INVOICE = 6;
    private LinearLayout contentLL;
    private RadioGroup menuRG;
    private RadioButton electronRB;
    private RadioButton paperyRB;
    private TitleValuePairView applicantTVPair;
    private TitleValuePairView addressTVPair;
    private TitleValuePairView invoiceTVPair;
    private TitleValuePairView emailTVPair;
    private TextView priceTV;
    private Button payBtn;

    /**
     * Options returned by the server, matched to the radio buttons by position only: index 0 to
     * electronRB, index 1 to paperyRB.
     */
    private List<CertificationPrices> mCertificationPrices;
    /**
     * Currently selected option, set only by changeCertification; it stays null until the first
     * price load succeeds, and the pay handler reads it.
     */
    private CertificationPrices curCertification;

    private String originalityName;
    private String originalityId;

    /**
     * The extras keys "name" and "id" must match the keys read in initData.
     */
    public static Intent newIntent(Context context, String name, String id) {
        Intent intent = new Intent(context, ToTestifyAct.class);
        intent.putExtra("name", name);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_to_testify;
    }

    @Override
    protected void initData() {
        // Either value is null if the activity was started without these extras; the name becomes
        // the title text and the id is sent with submit.
        originalityName = getIntent().getStringExtra("name");
        originalityId = getIntent().getStringExtra("id");
    }

    @Override
    protected void findViews() {

        //Header栏
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(R.string.header_title_to_testify);
        mHeaderView.setLeftListener(new BackListener());
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        contentLL = (LinearLayout) findViewById(R.id.ll_to_testify_content);
        // Keeps the form hidden until the status changes to showData after the prices arrive.
        mDefaultView.setHidenOtherView(contentLL);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Retrying after an error repeats the whole price request.
                getCertificationPrices();
            }
        });
        TextView nameTV = (TextView) findViewById(R.id.tv_to_testify_name);
        nameTV.setText(originalityName);
        //选择存证方式
        menuRG = (RadioGroup) findViewById(R.id.rg_to_testify_choose_type);
        electronRB = (RadioButton) findViewById(R.id.rb_to_testify_type_election);
        paperyRB = (RadioButton) findViewById(R.id.rb_to_testify_type_papery);
        //选择存证类型
        menuRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to a list position, and so to the option label
                // showPriceMenu placed on that button.
                if (electronRB.getId() == checkedId) {
                    changeCertification(0);
                } else if (paperyRB.getId() == checkedId) {
                    changeCertification(1);
                }
            }
        });

        applicantTVPair = (TitleValuePairView) findViewById(R.id.to_testify_applicant);
        // Stays INCOMPLETE until MyApplicantsAct returns a result under TESTIFY_REQUEST_APPLICANT,
        // which fills the applicant_* fields.
        applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        applicantTVPair.setTitleValueClick(R.string.service_applicant, R.string.service_info_to_be_perfect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                Intent intent = MyApplicantsAct.newIntent(ToTestifyAct.this, "certification", "");
                startActivityForResult(intent, TESTIFY_REQUEST_APPLICANT);
            }
        });

        addressTVPair = (TitleValuePairView) findViewById(R.id.to_testify_address);
        addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        // Hidden at first; changeCertification shows it only when a non-electronic option is
        // selected.
        addressTVPair.setVisibility(View.GONE);
        addressTVPair.setTitleValueClick(R.string.service_address, R.string.service_info_to_be_perfect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                Intent intent = ReceiveAddressAct.newIntent(ToTestifyAct.this, 1, "", "to_testify");
                startActivityForResult(intent, TESTIFY_REQUEST_ADDRESS);
            }
        });

        emailTVPair = (TitleValuePairView) findViewById(R.id.to_testify_email);
        // Tapping the title opens email verification, and its result arrives as
        // TESTIFY_REQUEST_EMAIL.
        emailTVPair.setTitleClick(R.string.service_email, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                startActivityForResult(EmailAuthenticationAct.newIntent(ToTestifyAct.this), TESTIFY_REQUEST_EMAIL);
            }
        });
        emailTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        // Reads the email from the stored user info, not from a field; the pay handler reads it
        // again on each tap, so an email verified later is picked up.
        if (TextUtils.isEmpty(Constants.getUserInfo().getEmail())) {
            emailTVPair.setValue(R.string.service_info_to_be_perfect);
            emailTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        } else {
            emailTVPair.setTitleValue(R.string.service_email, Constants.getUserInfo().getEmail());
            emailTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }

        invoiceTVPair = (TitleValuePairView) findViewById(R.id.to_testify_invoice);
        invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        invoiceTVPair.setTitleValueClick(R.string.service_invoice, R.string.service_info_to_be_perfect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The picker's result comes back under TESTIFY_REQUEST_INVOICE with the chosen
                // title in the "bill_name" extra.
                Intent intent = MyInvoicesAct.newIntent(ToTestifyAct.this, true, " ", "to_testify");
                startActivityForResult(intent, TESTIFY_REQUEST_INVOICE);
            }
        });
        priceTV = (TextView) findViewById(R.id.tv_to_testify_price);
        payBtn = (Button) findViewById(R.id.btn_to_testify_pay);
    }

    @Override
    protected void showContent() {
        // Checks run in a fixed order: applicant name, applicant card, email or address, invoice,
        // mobile. The first failing check shows its toast and returns, so a request is sent only
        // when all of them pass.
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (TextUtils.isEmpty(applicant_name)) {
                    showToast(R.string.testify_select_person);
                    return;
                }
                if (TextUtils.isEmpty(applicant_card)) {
                    // Per the field comment, "1" is a person and "2" a business, and each gets its
                    // own toast; any other type returns without a message.
                    if (applicant_type.equals("1")) {
                        showToast(R.string.testify_person_idcard_not_null);
                        return;
                    } else if (applicant_type.equals("2")) {
                        showToast(R.string.testify_business_license_not_null);
                        return;
                    }
                    return;
                }
                // The delivery check follows the selected option: an electronic one needs a stored
                // email, any other needs a chosen address.
                boolean isElection = isElectionCertification(curCertification.getIsElectron());
                if (isElection) {
                    if (TextUtils.isEmpty(Constants.getUserInfo().getEmail())) {
                        showToast(R.string.email_not_null);
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(address_name)) {
                        showToast(R.string.testify_address_not_null);
                        return;
                    }
                }
                if (TextUtils.isEmpty(curInvoice)) {
                    showToast(R.string.testify_bill_not_null);
                    return;
                }

                // With no mobile on record, the user goes to mobile verification instead of
                // submitting; that result only shows a toast, so pay must be tapped again
                // afterwards.
                if (TextUtils.isEmpty(Constants.getUserInfo().getMobile())) {
                    startActivityForResult(MobileAuthenticationAct.newIntent(ToTestifyAct.this), TESTIFY_REQUEST_MOBILE);
                    return;
                }
                // The option's type string is sent as the certification type id.
                String testify_type_id = curCertification.getType();
                if (isElection) {
                    String email = Constants.getUserInfo().getEmail();
                    // The electronic branch sends the email with empty receiver name and address,
                    // and the paper branch does the reverse. Both send receive_tel and
                    // receive_postcode, which stay null unless an address was picked. Receipt type
                    // is "2" when curInvoice equals the fixed escaped literal, and "1" otherwise;
                    // curInvoice is also sent as the receipt company.
                    submit(originalityId, testify_type_id, applicant_name, applicant_card, applicant_type,
                            email, "", "", "\u4e2a\u4eba".equals(curInvoice) ? "2" : "1", curInvoice, receive_tel, receive_postcode);
                } else {
                    submit(originalityId, testify_type_id, applicant_name, applicant_card, applicant_type,
                            "", receive_name, address_name, "\u4e2a\u4eba".equals(curInvoice) ? "2" : "1", curInvoice, receive_tel, receive_postcode);
                }
            }
        });
        // Starts the first price load only after the pay listener is in place.
        getCertificationPrices();
    }

    private boolean isElectionCertification(String isElectron) {
        // Only the exact lowercase string "yes" counts as electronic; null or any other value is
        // treated as paper.
        return "yes".equals(isElectron);
    }

    /**
     * 改变存证方式
     */
    private void changeCertification(int index) {
        // index is a position (0 or 1) in mCertificationPrices. The prices list must already be
        // loaded by showPriceMenu.
        curCertification = mCertificationPrices.get(index);
        // The price arrives as a string and is parsed before formatting; for example "30" becomes
        // 30.0 and is passed to format_order_price. A non-numeric string throws
        // NumberFormatException here.
        Double price = Double.parseDouble(curCertification.getPrice());
        String priceText = String.format(getString(R.string.format_order_price), price);
        priceTV.setText(priceText);

        // Exactly one of the email and address rows is visible after each change.
        if (isElectionCertification(curCertification.getIsElectron())) {
            addressTVPair.setVisibility(View.GONE);
            emailTVPair.setVisibility(View.VISIBLE);
        } else {
            emailTVPair.setVisibility(View.GONE);
            addressTVPair.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取存证方式和价格
     */
    private void getCertificationPrices() {
        APIClient.getCertificationPrices(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on every attempt, retries included, so the error view is replaced by the
                // loading view.
                mDefaultView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // The failure body may be null, so it is logged only when present.
                if (s != null) {
                    LogUtils.w(s);
                }
                mDefaultView.setStatus(DefaultView.Status.error);
            }

            @Override
            public void onSuccess(int i, String s) {
                BaseResponse<List<CertificationPrices>> mBaseResponse = null;
                try {

                    Gson gson = new Gson();
                    // The TypeToken keeps the List<CertificationPrices> element type, which a
                    // plain class literal would lose to erasure; any exception from parsing or
                    // from checkResponse shows the format error and stops.
                    Type type = new TypeToken<BaseResponse<List<CertificationPrices>>>() {
                    }.getType();
                    mBaseResponse = (BaseResponse<List<CertificationPrices>>) NBSGsonInstrumentation.fromJson(gson, s, type);
                    ResponseUtil.checkResponse(mBaseResponse);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                // On success the buttons are labelled first, because changeCertification(0) reads
                // the list that showPriceMenu stores.
                if (mBaseResponse.isSuccess()) {
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    showPriceMenu(mBaseResponse.getData());
                    changeCertification(0);
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(mBaseResponse.getStatus(), mBaseResponse.getMsg()));
                }
            }

        });
    }

    private void showPriceMenu(List<CertificationPrices> certificationPrices) {
        mCertificationPrices = certificationPrices;

        // Labels exactly the first two children of the group from the first two list entries. Each
        // label is type, two spaces, price and unit; for example type "X", price "30" and unit "Y"
        // give "X  30Y".
        for (int i = 0; i < 2; i++) {
            RadioButton menuItemRB = (RadioButton) menuRG.getChildAt(i);
            CertificationPrices price = certificationPrices.get(i);
            menuItemRB.setText(price.getType() + "  " + price.getPrice() + price.getPriceunit());
        }
    }

    /**
     * 提交申请存证
     */
    private void submit(String originalityId, String testify_type_id, String applicant_name, String applicant_card, String applicant_type, String email,
                        String receive_name, String address_name, String receipt_type, String receipt_company,
                        String receive_tel, String receive_postcode) {
        APIClient.toTestifyRegister(originalityId, testify_type_id, applicant_name, applicant_card, applicant_type, email,
                receive_name, address_name, receipt_type, receipt_company, receive_tel, receive_postcode, new TextHttpResponseHandler() {
                    @Override
                    protected void onPreExecute() {
                        // Cancels any earlier submit and registers this handler, so at most one
                        // submit runs at a time; onFinish clears it again.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                        showLoadingView();
                    }

                    @Override
                    public void onFinish() {
                        mHttpHandler = null;
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(int i, String s) {
                        BaseResponse mBaseResponse = null;
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseResponse>() {
                            }.getType();
                            // Parsed as a raw BaseResponse only to read the status and message;
                            // the order fields are read from the raw JSON below.
                            mBaseResponse = (BaseResponse) NBSGsonInstrumentation.fromJson(gson, s, type);
                            ResponseUtil.checkResponse(mBaseResponse);

                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.tip_data_format_error);
                            return;
                        }
                        if (mBaseResponse.isSuccess()) {
                            try {
                                // orderno and trade_flag are read from the top level of the body.
                                // If either key is missing, the JSONException is only printed and
                                // no payment screen opens.
                                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(s);
                                String orderno = jsonObject.getString("orderno");
                                String trade_flag = jsonObject.getString("trade_flag");
                                startActivityForResult(PayAct.newIntent(ToTestifyAct.this, trade_flag, orderno), TESTIFY_REQUEST_PAY);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (StatusMsg.isNoLogin(mBaseResponse.getStatus())) {
                            // A not-logged-in status opens the login screen instead of showing a
                            // toast.
                            startActivity(LoginAct.newIntent(ToTestifyAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(mBaseResponse.getStatus(), mBaseResponse.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        // Any transport failure is reported to the user with the same format-error
                        // toast.
                        LogUtils.d(s);
                        showToast(R.string.tip_data_format_error);
                    }
                });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled sub-screen leaves every field and row
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TESTIFY_REQUEST_PAY:
                    // A successful payment closes this screen.
                    finish();
                    break;
                case TESTIFY_REQUEST_MOBILE:
                    if (data == null) return;
                    String successIdentity = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(successIdentity)) {
                        showToast(R.string.mobile_success_identity);
                    }
                    break;
                case TESTIFY_REQUEST_EMAIL:
                    if (data == null) return;
                    String emailIdentity = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(emailIdentity)) {
                        LoginUser loginUser = Constants.getUserInfo();
                        // Saves the verified email into the stored user info, which the pay
                        // handler and electronic submit read from later.
                        loginUser.setEmail(data.getStringExtra("result"));
                        Constants.saveUserInfo(loginUser);
                        emailTVPair.setValue(loginUser.getEmail());
                        emailTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                        showToast(R.string.email_success_identity);
                    }
                    break;
                case TESTIFY_REQUEST_ADDRESS:
                    // Stores the receiver name, phone and postcode along with the address, and all
                    // of them go into submit.
                    address_name = data.getStringExtra("address_name");
                    addressTVPair.setValue(address_name);
                    addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                    receive_name = data.getStringExtra("receive_name");
                    receive_tel = data.getStringExtra("receiveTel");
                    receive_postcode = data.getStringExtra("receivePostCode");
                    break;
                case TESTIFY_REQUEST_APPLICANT:
                    // The stored applicant_type later picks which card toast the pay handler
                    // shows.
                    applicant_name = data.getStringExtra("applicant_name");
                    applicant_card = data.getStringExtra("applicant_card");
                    applicant_type = data.getStringExtra("applicant_type");
                    applicantTVPair.setValue(data.getStringExtra("applicant_name"));
                    applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                    break;
                case TESTIFY_REQUEST_INVOICE:
                    curInvoice = data.getStringExtra("bill_name");
                    // An empty bill_name shows the personal-invoice string resource as the row
                    // value.
                    if (TextUtils.isEmpty(curInvoice)) {
                        invoiceTVPair.setValue(R.string.service_invoice_personal);
                        invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                    } else {
                        invoiceTVPair.setValue(data.getStringExtra("bill_name"));
                        invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                    }
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes any submit still in flight to HttpHanderUtil.cancel; mHttpHandler is null when no
        // submit is running.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
