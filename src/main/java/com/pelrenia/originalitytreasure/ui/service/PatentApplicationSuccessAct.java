/*
 * Shows the result screen after a patent application, using the id, patent name and service price
 * passed as Intent extras. One button opens the order details and closes this screen. The other
 * asks the server for an order number and then starts PayAct for a result. The screen closes when
 * payment returns RESULT_OK. mResponseHandler holds the order request that is in flight, which is
 * cancelled when a new one starts or when the screen is destroyed.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

public class PatentApplicationSuccessAct extends BaseActivity {
    private Button waitForExpertBtn,payBtn;

    private TextHttpResponseHandler mResponseHandler;

    /**
     * This builds an Intent without extras, so id, patentName and servicePrice are read back as
     * null, and the pay button stays visible.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, PatentApplicationSuccessAct.class);
    }

    /**
     * Ties the PayAct result back to this screen in onActivityResult.
     */
    private final static int REQUEST_CODE_PAY = 0;

    private String id;
    private String patentName;
    private String servicePrice;

    public static Intent newIntent(Context context, String id, String patentName,String servicePrice) {
        Intent intent = new Intent(context, PatentApplicationSuccessAct.class);
        intent.putExtra("id", id);
        intent.putExtra("patentName", patentName);
        intent.putExtra("servicePrice",servicePrice);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_patent_application_success;
    }

    @Override
    protected void initData() {
        // The names read here must match the keys written by the three-argument newIntent.
        id = getIntent().getStringExtra("id");
        patentName = getIntent().getStringExtra("patentName");
        servicePrice = getIntent().getStringExtra("servicePrice");
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_patent_application);
        headerView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        waitForExpertBtn = (Button) findViewById(R.id.btn_contact_expert);
        payBtn = (Button) findViewById(R.id.btn_patent_pay);
    }

    @Override
    protected void showContent() {

        // Opening the details finishes this screen, so Back does not return to it.
        waitForExpertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看专家应答
                startActivity(PatentOrderDetailsAct.newIntent(PatentApplicationSuccessAct.this, id, patentName));
                finish();
            }
        });

        // The button is hidden only when a price is present and parses to zero or less. For
        // example, "0" hides it, while "12.5", an empty string or a missing extra leaves it shown
        // with its listener.
        if (!TextUtils.isEmpty(servicePrice)&&Util.String2Double(servicePrice)<=0) {
            payBtn.setVisibility(View.GONE);
        } else {
            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 马上支付
                    getOrderNumber(id, "2");
                }
            });
        }
    }

    /**
     * 获取订单号
     */
    private void getOrderNumber(final String businessId, final String type) {
        APIClient.getOrderNumber(businessId, type, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Any earlier order request is cancelled before this one is recorded, so repeated
                // taps leave only the newest request live.
                HttpHanderUtil.cancel(mResponseHandler);
                mResponseHandler = this;
                showLoadingView();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onSuccess(int i, String s) {
                BaseResponse response;
                // Parse errors and failures from checkResponse both end here with a format-error
                // toast, so response is set whenever the code below runs.
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(s, BaseResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {

                    // Passes the server's trade flag and order number to PayAct, and its outcome
                    // arrives in onActivityResult.
                    startActivityForResult(PayAct.newIntent( PatentApplicationSuccessAct.this,
                            response.getTrade_flag(), response.getOrderNo()),REQUEST_CODE_PAY);
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, clearing the record of the finished request and
                // hiding the loading view shown in onPreExecute.
                mResponseHandler = null;
                hideLoadingView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful payment closes the screen, so the user stays here if they back out of
        // PayAct.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAY:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any outstanding order request so that its callbacks are not left pending for a
        // destroyed screen.
        HttpHanderUtil.cancel(mResponseHandler);
    }
}
