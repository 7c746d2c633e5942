/*
 * Shows the secrecy service offer, with its original price struck through beside the offer price,
 * and places the order. newIntent packs businessId, price and costprice. findViews reads them back
 * and wires the pay button, and showContent formats both prices. pay sends businessId and the
 * offer price to the order API and, on success, opens the payment screen for a result; an OK
 * result closes this screen. mHttpHandler holds the request in flight, so a new request or
 * onDestroy can cancel it.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.appreciation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;

public class SecrecyServiceAct extends BaseActivity {

    /**
     * Request code for PayAct; only an OK result with this code closes the screen.
     */
    private static final int REQUEST_CODE_RESULT = 0;

    private TextView oldPriceTV;
    private TextView newPriceTV;

    private String businessId;
    private String oldPrice;
    private String newPrice;

    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * The extra keys here must match those read in findViews: costprice feeds the struck-through
     * text, and price feeds both the shown offer and the order amount.
     */
    public static Intent newIntent(Context context, String businessId, String costprice, String price) {
        Intent intent = new Intent(context, SecrecyServiceAct.class);
        intent.putExtra("businessId", businessId);
        intent.putExtra("price", price);
        intent.putExtra("costprice", costprice);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_secrecy_service;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_secrecy_service);
        headerView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldPriceTV = (TextView) findViewById(R.id.secrecy_service_old_price);
        newPriceTV = (TextView) findViewById(R.id.secrecy_service_new_price);
        // The extras are stored before the pay button is wired, and pay reads them from these
        // fields.
        oldPrice = getIntent().getStringExtra("costprice");
        newPrice = getIntent().getStringExtra("price");
        businessId = getIntent().getStringExtra("businessId");
        findViewById(R.id.secrecy_service_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    @Override
    protected void showContent() {
        // showContent depends on oldPrice and newPrice having been read in findViews.
        String oldPri = String.format(getString(R.string.secrecy_old_price), oldPrice);
        Spannable spannable = new SpannableString(oldPri);
        // The strikethrough runs from the fourth character to the end, so the first three
        // characters of the formatted string stay plain; changing the secrecy_old_price text
        // shifts where the line starts.
        spannable.setSpan(new StrikethroughSpan(), 3, oldPri.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        oldPriceTV.setText(spannable);
        newPriceTV.setText(String.format(getString(R.string.secrecy_price_discount), newPrice));
    }

    private void pay() {
        // The order amount is the price extra string passed on unchanged, whereas ExpandSpaceAct
        // sends a computed total.
        APIClient.getServiceOrder(businessId, newPrice, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancels an earlier order request still pending, so repeated taps leave one live
                // request.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The loader is hidden up front here, so none of the branches below need to hide
                // it again.
                hideLoadingView();
                try {
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    StringResponse response = new Gson().fromJson(content, type);
                    // Any exception from parsing or checking goes to the catch and shows the data
                    // format message.
                    ResponseUtil.checkResponse(response);

                    if (response.isSuccess()) {
                        String oriNumber = response.getOrderNo();
                        String tradeFlag = response.getTrade_flag();
                        // The order number and trade flag from the reply open PayAct, and its
                        // result comes back to onActivityResult.
                        startActivityForResult(PayAct.newIntent(SecrecyServiceAct.this, tradeFlag, oriNumber), REQUEST_CODE_RESULT);
                    } else if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(SecrecyServiceAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Clears the handler so that onDestroy has nothing to cancel for a finished
                // request.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK leaves the screen open so the user can pay again.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESULT:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands any request still in flight to HttpHanderUtil.cancel when the screen is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
