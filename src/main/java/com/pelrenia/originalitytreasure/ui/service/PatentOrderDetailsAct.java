/*
 * Shows one patent order and lets the user pay for it. The order is loaded by the "id" extra and
 * parsed with Gson into a BaseResponse of PatentDetails. The fields are then drawn into status
 * rows and a PayPopup, whose fee and total texts are picked from the order's genre, pay states and
 * fee amounts. The screen shares four pieces of state: mInfo, the raw JSON in contents, the
 * payType kept in step with the popup checkbox, and the one request tracked in mHttpHandler.
 * findViews binds the views and starts loadData, and setContentData runs after each successful
 * load. Payment goes through checkPay, then buyPatent, then PayAct, and any RESULT_OK coming back
 * reloads the order.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.model.BuyPatentResponse;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.model.ReceiveAddress;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.mine.address.CheckReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.address.ReceiveAddressAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.MyApplicantsAct;
import com.pelrenia.originalitytreasure.ui.main.mine.applicant.check.ApplicantAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.CheckInvoiceAct;
import com.pelrenia.originalitytreasure.ui.main.mine.invoice.MyInvoicesAct;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.FormatMoneyUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.pop.PayPopup;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.TitleValuePairView;

import java.text.DecimalFormat;

/**
 * One screen per order. Every reload rebuilds the texts, statuses and click listeners from the
 * fresh PatentDetails, so nothing on screen has to be reset by hand.
 */
public class PatentOrderDetailsAct extends BaseActivity {
    private static final int REQUEST_POWER_CODE = 0x01; // 查看专利权委托书
    private static final int REQUEST_CODE_PAY = 0x03;//支付
    private static final int REQUEST_BILL_CODE = 0x02; // 编辑发票信息
    private static final int REQUEST_ADDRESS_CODE = 0x04; // 编辑收件人
    private static final int REQUEST_APP_CODE = 0x05; // 编辑申请人







    /**
     * Pay bar on the page. It is set to GONE together with the popup's own layout in each case
     * where there is nothing payable yet or the order is already paid.
     */
    private LinearLayout layout;
    /**
     * Tapping this view opens the pay popup. The listener is attached in showContent.
     */
    private LinearLayout top;
    /**
     * Always switched to the up icon once data has been drawn.
     */
    private ImageView upordown;
    private TextView nameTV; // 专利名称
    private TextView orderNumTV; // 订单号
    private LinearLayout contentLL;
    private TextView dateTV; // 下单时间
    private TitleValuePairView stateTVPair; // 订单状态
    private TitleValuePairView serviceTVPair; // 所选服务
    private TitleValuePairView applicantTVPair; // 申请人信息
    private TitleValuePairView addressTVPair; // 收件信息
    private TitleValuePairView invoiceTVPair; // 发票信息
    private TitleValuePairView proxyTVPair; // 委托书
    private DefaultView mDefaultView;
    // 请求网络的handler
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Stays null until the first successful load. checkPay and the popup's pay callback both
     * return early while it is null.
     */
    private PatentDetails mInfo;

    /**
     * Overwritten on every load. It is only read inside the load callback that set it.
     */
    private BaseResponse<PatentDetails> response;
    /**
     * Raw JSON body of the last successful load, passed unchanged to PatentDetailsAct. It is null
     * until a load succeeds.
     */
    private String contents;

    /**
     * On-page total. Every branch of setContentData writes the same text into it as into the
     * popup's total, so the two always show the same value.
     */
    private TextView sums;
    private PayPopup mPopup;
    /**
     * Matches the total on screen. It is "2" while the popup checkbox is unchecked and only the
     * service fee is totalled. It is empty while the box is checked and both fees are totalled.
     */
    private String payType="2";

    /**
     * The "id" extra is used both as the request key and as the order number shown. The "name"
     * extra is shown as the title and forwarded to the details screen.
     */
    public static Intent newIntent(Context context, final String patentId, String name) {
        Intent intent = new Intent(context, PatentOrderDetailsAct.class);
        intent.putExtra("id", patentId);
        intent.putExtra("name", name);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_patent_order_details;
    }

    @Override
    protected void initData() {
               // The popup is built once and reused. setContentData rewrites its texts and
               // listeners on each load, so it has to exist before the first response arrives.
               mPopup = new PayPopup(this, getWindow(),0,1);
    }

    @Override
    protected void findViews() {
        // 头部
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_order_detail);
        headerView.setLeftListener(new BackListener());

        // 虚拟界面
        mDefaultView = (DefaultView) findViewById(R.id.default_view);

        // 真实内容界面
        contentLL = (LinearLayout) findViewById(R.id.ll_patent_order_details_content);
        mDefaultView.setHidenOtherView(contentLL);

        // 设置错误界面点击监听接口
        mDefaultView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                // Tapping the error view retries the same request with the same "id" extra.
                loadData();
            }
        });

        // 头栏，点击进入专利详情界面
        RelativeLayout headRL = (RelativeLayout) findViewById(R.id.rl_patent_order_details_header);
        headRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before any load succeeds, contents is null and is passed as it is.
                startActivity(PatentDetailsAct.newIntent(
                        PatentOrderDetailsAct.this, getIntent()
                                .getStringExtra("name"),contents));
            }
        });
        nameTV = (TextView) findViewById(R.id.patent_order_details_name);
        orderNumTV = (TextView) findViewById(R.id.patent_order_details_id);
        dateTV = (TextView) findViewById(R.id.patent_order_details_date);
        stateTVPair = (TitleValuePairView) findViewById(R.id.patent_order_details_state);
        serviceTVPair = (TitleValuePairView) findViewById(R.id.patent_choose_service);
        serviceTVPair.setTitle(R.string.patent_choose_service);
        applicantTVPair = (TitleValuePairView) findViewById(R.id.patent_order_details_applicant);
        addressTVPair = (TitleValuePairView) findViewById(R.id.patent_address);
        invoiceTVPair = (TitleValuePairView) findViewById(R.id.patent_order_details_invoice);
        proxyTVPair = (TitleValuePairView) findViewById(R.id.patent_power);
        upordown = (ImageView) findViewById(R.id.upordown);
        sums = (TextView) findViewById(R.id.sum);
        top = (LinearLayout) findViewById(R.id.top);
        layout = (LinearLayout) findViewById(R.id.layout);


        TextView payTV = (TextView) findViewById(R.id.btn_patent_pay);


        payTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                checkPay();

            }
        });
        // Runs last, after every view above is bound, because the success callback writes into all
        // of them.
        loadData();
    }
    @Override
    protected void showContent() {
        // The invoice and proxy listeners set here stay in place while the order is unpaid. When
        // the order shows as paid, setContentData replaces both with read-only versions.
        top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mPopup.show(v);


            }
        });
        stateTVPair.setTitle(R.string.service_order_state);
        invoiceTVPair.setTitleClick(R.string.service_invoice_info,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Passes this order's id and the "patent" kind. Because it is started for
                        // a result, a RESULT_OK coming back reloads the order.
                        startActivityForResult(MyInvoicesAct.newIntent(
                                PatentOrderDetailsAct.this, true, mInfo.getId(), "patent"),
                                REQUEST_BILL_CODE);
                    }
                });
        proxyTVPair.setTitleClick(R.string.header_title_service_upload_proxy,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (mInfo != null) {
                            // A non-empty liceurl means there is something to show, so
                            // PatentShowPowerAct opens. Otherwise PatentPowerAct opens with
                            // REQUEST_POWER_CODE, so a successful upload triggers a reload.
                            if (!TextUtils.isEmpty(mInfo.getLiceurl())) {
                                startActivity(PatentShowPowerAct.newIntent(
                                        PatentOrderDetailsAct.this, mInfo));
                            } else {
                                startActivityForResult(
                                        PatentPowerAct.newIntent(
                                                PatentOrderDetailsAct.this,
                                                mInfo), REQUEST_POWER_CODE);
                            }
                        } else {
                            showToast(R.string.no_power_info);
                        }

                    }
                });
    }

    // 请求网络，加载数据
    private void loadData() {
        // Read on every call, so retries and reloads always ask for the same order.
        final String id = getIntent().getStringExtra("id");
        APIClient.patentInfo(id, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels whatever request is still registered, then registers this one. The field
                // is shared with buyPatent, so starting a load also cancels a pending purchase
                // request, and the reverse is true too.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                mDefaultView.setStatus(DefaultView.Status.loading);
            }

            @Override
            public void onFinish() {
                // Clears the tracked handler whether the request succeeded or failed, so onDestroy
                // has nothing left to cancel.
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // Parsing and checkResponse share one try block. A malformed body or a
                    // rejected response both end in the error view, and the return keeps the code
                    // below from reading a response it could not trust.
                    response = new Gson().fromJson(content,
                            new TypeToken<BaseResponse<PatentDetails>>() {
                            }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                // There are three outcomes. Success stores the data and draws it. A not-logged-in
                // status opens login and leaves the error view up, so the user can retry by
                // tapping it. Any other status shows the server's message.
                if (response.isSuccess()) {
                    mInfo = response.getData();
                    // Stored only on success, so the details screen never receives the body of a
                    // failed request.
                    contents= content;
                    mDefaultView.setStatus(DefaultView.Status.showData);
                    setContentData(response.getData());
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(PatentOrderDetailsAct.this));
                    mDefaultView.setStatus(DefaultView.Status.error);

                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(),
                            response.getMsg()));
                    mDefaultView.setStatus(DefaultView.Status.error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failure. Both the error view and a toast are shown, and the body is
                // logged at debug level.
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
                LogUtils.d(content);
            }
        });
    }

    // 显示数据
    private void setContentData(final PatentDetails info) {

        // checkPay and the click handlers read mInfo rather than info, so it is kept equal to the
        // data being drawn.
        mInfo = info;

        // Name and order number come from the launching intent, not from the response.
        nameTV.setText(getIntent().getStringExtra("name"));
        orderNumTV.setText(getIntent().getStringExtra("id"));
        dateTV.setText(info.getCtime());
        upordown.setImageResource(R.mipmap.up);
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        // Genre "5" with a positive official fee shows confmoney as the total and sets payType
        // from the checkbox. A negative official fee shows the need-confirm text. Exactly 0 matches neither
        // branch and leaves the popup texts as they were.
        if ("5".equals(info.getPatentgenre())) {
            // For genre "5" the service fee is always written, whatever the official fee turns out
            // to be.
            mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()));
            if (Util.String2Double(info.getMoneyofficial()) > 0) {
                mPopup.getTax_gov_money().setText(formatMoney(info.getMoneyofficial()));
                sums.setText(formatMoney(info.getConfmoney()));
                mPopup.getmTotalCost().setText(formatMoney(info.getConfmoney()));
                payType = mPopup.getCheckBox().isChecked() ? "" : "2";
            }
            if (Util.String2Double(info.getMoneyofficial()) < 0) {
                mPopup.getTax_gov_money().setText(R.string.order_need_confirm);
                sums.setText(R.string.order_need_confirm);
                mPopup.getmTotalCost().setText(R.string.order_need_confirm);
            }
            // An official pay state of "2" replaces the total with confmoney even when the
            // official fee was below zero above. For example, a moneyofficial of "-1" first shows
            // the need-confirm text, and then confmoney is shown here.
            if ("2".equals(info.getPaystateofficial())){
                sums.setText(formatMoney(info.getConfmoney()));
                mPopup.getmTotalCost().setText(formatMoney(info.getConfmoney()));
            }
        }

        // The fee blocks below run one after another, and later matches overwrite earlier texts.
        // For example, genre "5" with both pay states "2" shows confmoney from the block above,
        // but the both-paid block further down replaces it with the sum of the two fees.
        if (!"4".equals(info.getPatentgenre()) && "3".equals(info.getPaystateofficial())) {
            mPopup.getTax_gov_money().setText(formatMoney(info.getMoneyofficial())
                    + getString(R.string.patent_pay_finish_2));
            // A service fee of exactly 0 with state "2" matches this test and the next one. The
            // next one runs later, so need-confirm is what stays on screen.
            if ("2".equals(info.getPaystateserve()) && Util.String2Double(info.getMoneyserve())>=0) {
                mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve())
                    + getString(R.string.patent_pay_finish_1));
                sums.setText(formatMoney(info.getMoneyserve()));
                mPopup.getmTotalCost().setText(formatMoney(info.getMoneyserve()));
                mPopup.getLayout().setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
            }
            // A zero or negative service fee means the amount is not settled. The total turns red
            // and both pay layouts are hidden, so no payment can start.
            if (Util.String2Double(info.getMoneyserve())<=0) {
                mPopup.getmServiceCost().setValue(R.string.order_need_confirm);
                sums.setText(R.string.order_need_confirm);
                mPopup.getmTotalCost().setText(R.string.order_need_confirm);
                sums.setTextColor(Color.parseColor("#fc0101"));
                mPopup.getmTotalCost().setTextColor(Color.parseColor("#fc0101"));
                mPopup.getLayout().setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
            }
            // A positive service fee in state "1" is still unpaid, so the total shown is confmoney
            // rather than the service fee alone.
            if (Util.String2Double(info.getMoneyserve())>0 &&("1".equals(info.getPaystateserve()))) {
                mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()));
                sums.setText(formatMoney(info.getConfmoney()));
                mPopup.getmTotalCost().setText(formatMoney(info.getConfmoney()));

            }
        }
                //服务费和官费都已支付
        if ("2".equals(info.getPaystateserve()) && "2".equals(info.getPaystateofficial())){
            mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()) +
                    getString(R.string.patent_pay_finish_1));
            mPopup.getTax_gov_money().setText(formatMoney(info.getMoneyofficial())
                    + getString(R.string.patent_pay_finish_1));
            sums.setText(formatMoney(Util.String2Double(info.getMoneyofficial())
                    + Util.String2Double(info.getMoneyserve())));

            mPopup.getmTotalCost().setText(formatMoney(Util.String2Double(info.getMoneyofficial())
                    + Util.String2Double(info.getMoneyserve())));
        }

        //服务费已经支付了，官费待确认
        if ("2".equals(info.getPaystateserve()) && Util.String2Double(info.getMoneyofficial())<=0 && "1".equals(info.getPaystateofficial())){
            mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()) +
                    getString(R.string.patent_pay_finish_1));
            mPopup.getTax_gov_money().setText(R.string.order_need_confirm);
            sums.setText(R.string.order_need_confirm);
            sums.setTextColor(Color.parseColor("#fc0101"));
            mPopup.getmTotalCost().setTextColor(Color.parseColor("#fc0101"));
            mPopup.getmTotalCost().setText(R.string.order_need_confirm);
            mPopup.getLayout().setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }

        //服务费以支付，官费未缴费
        if ("2".equals(info.getPaystateserve()) && "1".equals(info.getPaystateofficial()) && Util.String2Double(info.getMoneyofficial())>0){
            mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()) +
                    getString(R.string.patent_pay_finish_1));
            mPopup.getTax_gov_money().setText(formatMoney(info.getMoneyofficial()));
            sums.setText(formatMoney(info.getMoneyofficial()));
            mPopup.getmTotalCost().setText(formatMoney(info.getMoneyofficial()));
            mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()) +
                    getString(R.string.patent_pay_finish_1));
            mPopup.getTax_gov_money().setText(formatMoney(info.getMoneyofficial()));
            sums.setText(formatMoney(info.getMoneyofficial()));
            mPopup.getmTotalCost().setText(formatMoney(info.getMoneyofficial()));
        }
        //服务费和官费都未缴费
        if ("1".equals(info.getPaystateofficial()) && "1".equals(info.getPaystateserve())) {
            if (Util.String2Double(info.getMoneyofficial()) <= 0 && Double.parseDouble(info.getMoneyserve())>0) {
                mPopup.getTax_gov_money().setText(R.string.order_need_confirm);
                mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()));
                sums.setText(formatMoney(Double.parseDouble(info.getMoneyserve())));
                mPopup.getmTotalCost().setText(formatMoney(Double.parseDouble(info.getMoneyserve())));

            } else if (Double.parseDouble(info.getMoneyofficial()) <= 0 && Double.parseDouble(info.getMoneyserve()) <= 0) {
                mPopup.getTax_gov_money().setText(R.string.order_need_confirm);
                mPopup.getmServiceCost().setValue(R.string.order_need_confirm);
                mPopup.getLayout().setVisibility(View.GONE);
                sums.setText(R.string.order_need_confirm);
                layout.setVisibility(View.GONE);
                sums.setTextColor(Color.parseColor("#fc0101"));
                mPopup.getmTotalCost().setTextColor(Color.parseColor("#fc0101"));
                mPopup.getLayout().setVisibility(View.GONE);
                mPopup.getmTotalCost().setText(R.string.order_need_confirm);

            } else if ("5".equals(info.getPatentgenre()) && Double.parseDouble(info.getMoneyofficial()) <= 0) {
                mPopup.getTax_gov_money().setText(R.string.order_need_confirm);
                mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()));
                sums.setText(R.string.order_need_confirm);
                sums.setTextColor(Color.parseColor("#fc0101"));
                mPopup.getmTotalCost().setTextColor(Color.parseColor("#fc0101"));
                mPopup.getLayout().setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                mPopup.getmTotalCost().setText(R.string.order_need_confirm);
            } else if ("4".equals(info.getPatentgenre()) && Double.parseDouble(info.getMoneyofficial()) <= 0) {
                mPopup.getTax_gov_money().setText(R.string.order_need_confirm);
                mPopup.getmServiceCost().setValue(R.string.order_need_confirm);
                mPopup.getLayout().setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                mPopup.getmTotalCost().setText(R.string.order_need_confirm);
                sums.setTextColor(Color.parseColor("#fc0101"));
                mPopup.getmTotalCost().setTextColor(Color.parseColor("#fc0101"));
                sums.setText(R.string.order_need_confirm);


            } else {
                // Reached when the official fee is positive. The checkbox is shown and the total
                // follows its current state. For example, an official fee of 200 with a service
                // fee of 80 totals 280 when checked and 80 when unchecked.
                mPopup.getCheckBox().setVisibility(View.VISIBLE);
                mPopup.getTax_gov_money().setText(formatMoney(info.getMoneyofficial()));
                mPopup.getmServiceCost().setValue(formatMoney(info.getMoneyserve()));
                if (mPopup.getCheckBox().isChecked()) {
                    sums.setText(formatMoney(Util.String2Double(info.getMoneyofficial()) + Util.String2Double(info.getMoneyserve())));

                    mPopup.getmTotalCost().setText(
                            formatMoney(Util.String2Double(info.getMoneyofficial()) + Util.String2Double(info.getMoneyserve())));
                } else {
                    sums.setText(formatMoney(info.getMoneyserve()));

                    mPopup.getmTotalCost().setText(formatMoney(info.getMoneyserve()));
                }
            }
        }
        // Registered again on every load, replacing the old listener. It captures this load's
        // info, so the totals it writes always use the latest fees, and it keeps payType in step
        // with the total shown.
        mPopup.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mPopup.getCheckBox().isChecked()){
                    sums.setText(formatMoney(Util.String2Double(info.getMoneyofficial()) + Util.String2Double(info.getMoneyserve())));
                    mPopup.getmTotalCost().setText(formatMoney(Util.String2Double(info.getMoneyofficial()) + Util.String2Double(info.getMoneyserve())));
                    payType ="";
                }else{
                    sums.setText(formatMoney(info.getMoneyserve()));
                    mPopup.getmTotalCost().setText(formatMoney(info.getMoneyserve()));
                    payType="2";
                }
            }
        });
        // The popup's pay button goes through the same checkPay as the page's pay button, after
        // the same null guard.
        mPopup.setmListener(new PayPopup.OnViewClickListener() {
            @Override
            public void goToPay() {
                if (mInfo!=null) {
                    checkPay();
                }

            }
        });

        // Compares the label returned by Util.getPayState with the fixed paid label. An unpaid
        // order is marked incomplete. A paid order is marked complete and both pay layouts are
        // hidden.
        if (!"已支付".equals(Util.getPayState(info.getPaystates()))){
            stateTVPair.setValue(Util.getPayState(info.getPaystates()));
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        } else {
            stateTVPair.setValue(Util.getPayState(info.getPaystates()));
            stateTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
            mPopup.getLayout().setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
        // The same comparison picks the row style. An unpaid order gets editable rows that open
        // pickers for a result. A paid order gets read-only rows that only show what was saved.
        if (!"已支付".equals(Util.getPayState(info.getPaystates()))){

        // Started for a result with this order's id, so choosing an applicant comes back as
        // RESULT_OK and reloads the order.
        applicantTVPair.setTitleClick(R.string.service_applicant,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        startActivityForResult(
                                MyApplicantsAct.newIntent(
                                        PatentOrderDetailsAct.this, "patent",
                                        mInfo.getId()), REQUEST_APP_CODE);
                    }
                });





        // An empty applicant shows the to-be-completed text and an incomplete status, so the row
        // shows what is still missing.
        if (TextUtils.isEmpty(info.getApplicant())) {
            applicantTVPair.setValue(R.string.service_info_to_be_perfect);
            applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        } else {
            applicantTVPair.setValue(info.getApplicant());
            applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
        addressTVPair.setTitleClick(R.string.service_address,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The 1 and the "patent" kind are passed unchanged to ReceiveAddressAct.
                        // REQUEST_ADDRESS_CODE makes a saved address reload the order.
                        startActivityForResult(ReceiveAddressAct.newIntent(
                                PatentOrderDetailsAct.this, 1, mInfo.getId(),
                                "patent"), REQUEST_ADDRESS_CODE);
                    }
                });


        if (TextUtils.isEmpty(info.getAddress())) {
            addressTVPair.setValue(R.string.service_info_to_be_perfect);
            addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        } else {
            addressTVPair.setValue(info.getAddress());
            addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }



        // With no invoice name, type "1" still counts as complete and shows the personal label.
        // Any other type is marked incomplete.
        if (TextUtils.isEmpty(info.getInvoicename())) {
            if ("1".equals(info.getInvoicetype())) {
                invoiceTVPair.setValue(R.string.service_invoice_personal);
                invoiceTVPair
                        .setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

            } else {
                invoiceTVPair.setValue(R.string.service_info_to_be_perfect);
                invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);

            }

        } else {
            invoiceTVPair.setValue(info.getInvoicename());
            invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

        }
        } else {

            // Read-only branch. Missing values are replaced by the not-edited text, and every row
            // is marked complete whatever it holds.
            String applicantName = info.getApplicant();
            if (TextUtils.isEmpty(applicantName)) {
                applicantName = getString(R.string.order_info_has_not_edited);
            }
            applicantTVPair.setTitleValueClick(R.string.service_applicant,
                    applicantName, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Checked in order: no applicant, then no person-or-company type. Only
                            // when both are present is an Applicant built from the order's own
                            // fields and shown.
                            if (TextUtils.isEmpty(info.getApplicant())) {
                                showToast(R.string.tip_order_info_has_not_edited);
                            } else if (TextUtils.isEmpty(info
                                    .getPersonorcompany())) {
                                showToast(R.string.tip_order_applicant_data_error);
                            } else {

                                Applicant applicant = new Applicant();
                                applicant.setApplicantName(info.getApplicant());
                                applicant.setCardnum(info.getPerorcompidcard());
                                applicant.setType(info.getPersonorcompany());

                                startActivity(ApplicantAct.newIntent(
                                        PatentOrderDetailsAct.this, applicant,
                                        "patent"));
                            }

                        }
                    });
            applicantTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

            String receiveAddress = info.getAddress();
            if (TextUtils.isEmpty(receiveAddress)) {
                receiveAddress = getString(R.string.order_info_has_not_edited);
            }

            addressTVPair.setTitleValueClick(R.string.service_address,
                    receiveAddress, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (TextUtils.isEmpty(info.getAddress())) {
                                showToast(R.string.tip_order_info_has_not_edited);

                            } else {
                                // The address view gets a ReceiveAddress built from the receiver
                                // fields stored on the order, not loaded separately.
                                ReceiveAddress address = new ReceiveAddress();
                                address.setName(info.getReceivername());
                                address.setTel(info.getMobile());
                                address.setAddress(info.getAddress());
                                address.setPostcode(info.getZipcode());

                                startActivity(CheckReceiveAddressAct
                                        .newIntent(PatentOrderDetailsAct.this,
                                                address));

                            }
                        }
                    });
            addressTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

            if (TextUtils.isEmpty(info.getInvoicename())) {
                if ("1".equals(info.getInvoicetype())) {
                    invoiceTVPair.setValue(R.string.service_invoice_personal);

                } else {
                    invoiceTVPair.setValue(R.string.order_info_has_not_edited);

                }
            } else {
                invoiceTVPair.setValue(info.getInvoicename());

            }
            // Replaces the invoice listener from showContent, which opened the invoice list for a
            // result. Once the order is paid, the invoice can only be viewed.
            invoiceTVPair.setTitleClick(
                    R.string.service_invoice_info, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // In this branch, type "1" with no name opens the invoice view with
                            // the personal label, matching the label shown on the row.
                            if (TextUtils.isEmpty(info.getInvoicename())) {
                                if ("1".equals(info.getInvoicetype())) {
                                    startActivity(CheckInvoiceAct
                                            .newIntent(
                                                    PatentOrderDetailsAct.this,
                                                    getString(R.string.service_invoice_personal)));

                                } else {
                                    showToast(R.string.tip_order_info_has_not_edited);
                                }

                            } else {
                                startActivity(CheckInvoiceAct.newIntent(
                                        PatentOrderDetailsAct.this,
                                        info.getInvoicename()));
                            }

                        }
                    });
            invoiceTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);

            // The value text written here is replaced again below. Only the complete status set
            // for an empty liceurl carries through.
            if (TextUtils.isEmpty(mInfo.getLiceurl())) {
                proxyTVPair.setValue("");
                proxyTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
            } else {
                proxyTVPair.setValue(R.string.trademark_look);
            }
            // Replaces the listener from showContent. Without a liceurl this version shows a toast
            // instead of opening the upload screen.
            proxyTVPair.setTitleClick(R.string.header_title_service_upload_proxy,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (mInfo != null) {
                                if (!TextUtils
                                        .isEmpty(mInfo.getLiceurl())) {
                                    startActivity(PatentShowPowerAct
                                            .newIntent(
                                                    PatentOrderDetailsAct.this,
                                                    mInfo));
                                } else {
                                    showToast(R.string.tip_order_info_has_not_edited);
                                }
                            } else {
                                showToast(R.string.no_power_info);
                            }
                        }
                    });
        }

        // Runs for paid and unpaid orders alike. State "4" without a liceurl shows the export
        // text. Otherwise the text depends only on whether a liceurl is present.
        if ("4".equals(mInfo.getState()) && TextUtils.isEmpty(mInfo.getLiceurl())) {
            proxyTVPair.setValue(R.string.trademark_detail_export);

        } else {
            proxyTVPair.setValue(TextUtils.isEmpty(mInfo.getLiceurl()) ? getString(R.string.trademark_detail_click)
                    : getString(R.string.trademark_look));
        }
        // The service row shows the genre text from the response, not the raw genre code.
        serviceTVPair.setValue(info.getPatentgenreStr());

    }

    //格式化金额
    private String formatMoney(String money){
        // For raw amount strings as they come from the server.
        return FormatMoneyUtil.formatMoney(this, money);
    }

    private String formatMoney(double money){
        // For totals computed in doubles, such as the sum of the two fees.
        return FormatMoneyUtil.formatMoney(this, money);
    }

    //判断是否可以缴费
    private void checkPay(){
        // 数据尚未加载完成
        if (mInfo == null) {
            // Returns without any toast, so a tap before the data has arrived does nothing.
            return;
        }
        //判断是否已经缴费
        String payState = mInfo.getPaystates();
        // The checks run in order. First, a paystates value of "2" means already paid. Next,
        // stategenre "2" and a confmoney that is empty or zero or below both show wait_ok. Only
        // after that is an order placed. A service fee at state "2" forces payType "3" (the
        // official fee alone), and otherwise the checkbox's payType is used.
        if ("2".equals(payState)) {
            showToast(R.string.patent_pay_finish);
            //判断是否已经出金额
        } else if ("2".equals(mInfo.getStategenre())){
            showToast(R.string.wait_ok);
            //判断金额是否出全
        } else if (Util.String2Double(mInfo.getConfmoney()) <= 0d ){
            showToast(R.string.wait_ok);
        }else {
            //判断服务费是否缴纳
            if ("2".equals(mInfo.getPaystateserve())){
                //服务费已经缴纳，官费单独缴纳
                buyPatent(mInfo.getId(), "3");
            }else {
                //按所选方式缴纳
                buyPatent(mInfo.getId(), payType);
            }
        }
    }

    //购买专利（提交订单）
    private void buyPatent(String tradeId, String payType){
        // The payType parameter hides the field of the same name. checkPay has already picked
        // between the forced "3" and the checkbox value.
        APIClient.buyPatent(tradeId, payType, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Shares mHttpHandler with loadData, so submitting an order cancels a load that is
                // still running.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                // Paired with hideLoadingView in onFinish, which runs after both success and
                // failure.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // 对提交订单返回的结果进行解析

                BuyPatentResponse response;
                try {
                    // A parse error or a rejected response shows the generic request-error toast
                    // and stops before any field is read.
                    response = new Gson().fromJson(content,
                                    BuyPatentResponse.class);
                            ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_http_request_error);
                    return;
                }

                // On success the trade flag and order number from the reply are handed to PayAct.
                // The result code REQUEST_CODE_PAY makes a completed payment reload the order.
                if (response.isSuccess()) {
                    // 启动到支付界面
                    startActivityForResult(PayAct.newIntent(
                            PatentOrderDetailsAct.this, response.getTrade_flag(),
                            response.getOrderNo()), REQUEST_CODE_PAY);


                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // Unlike loadData, no view status changes here, so the order stays on screen
                    // behind the login page.
                    startActivity(LoginAct.newIntent(PatentOrderDetailsAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(),
                            response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_http_request_error);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from one of the four edit screens or the pay screen triggers a reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAY:
                case REQUEST_POWER_CODE:
                case REQUEST_BILL_CODE:
                case REQUEST_ADDRESS_CODE:
                case REQUEST_APP_CODE:
                    // A full reload redraws every row and re-registers the popup and row listeners
                    // from the fresh data.
                    loadData();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any load or purchase request still tracked when the screen goes away.
        HttpHanderUtil.cancel(mHttpHandler);
    }

}
