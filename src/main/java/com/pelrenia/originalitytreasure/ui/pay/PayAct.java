/*
 * Pays an existing order through the Alipay SDK. The caller supplies the order number and trade
 * flag as intent extras; without an order number the screen shows a toast and closes. Pressing pay
 * asks the server for a pay string for that order and hands it to PayTask on a background thread.
 * The SDK's raw result comes back through a main-thread Handler, which parses the status and, on
 * success, sets RESULT_OK and disables the button. A failed server request offers a retry dialog,
 * and a not-logged-in status opens the login screen.
 */
package com.pelrenia.originalitytreasure.ui.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.PayResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.PayResult;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

/**
  * 支付页面
  */
public class PayAct extends BaseActivity {

    /**
     * Message code that marks pay results posted from the worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private HeaderView mHeaderView;
    Button mPay;

    /**
     * Server request in flight, or null; cancelled when a new one starts and on destroy.
     */
    private TextHttpResponseHandler mHttpHander;

    /**
     * Parameters come in as tradeFlag then orderNo; both are read back from the intent each time
     * the pay button is pressed.
     */
    public static Intent newIntent(Context context, String tradeFlag, String orderNo) {
        Intent i = new Intent(context, PayAct.class);
        i.putExtra("orderNo", orderNo);
        i.putExtra("tradeFlag", tradeFlag);
        return i;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_pay;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mPay = (Button) findViewById(R.id.btn_expand_space_pay);

        String orderNo = getIntent().getStringExtra("orderNo");
        // Without an order number nothing can be paid, so setView is skipped and the listeners are
        // never attached.
        if (TextUtils.isEmpty(orderNo)) {
            showToast(R.string.my_expand_no_order);
            finish();
        } else
            setView();
    }

    private void setView() {
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });
        mHeaderView.setTitle(R.string.common_pay);

        mPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                getPayActionAlipayStr();
            }
        });
    }

    private void getPayActionAlipayStr() {
        // Both values are read from the launching intent on every call, so a retry sends the same
        // order.
        String tradeFlag = getIntent().getStringExtra("tradeFlag");
        String orderNo = getIntent().getStringExtra("orderNo");

        TextHttpResponseHandler mHander = new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any earlier request and registers this one, then covers the screen with
                // a loading view until onFinish.
                HttpHanderUtil.cancel(mHttpHander);
                mHttpHander = this;
                showLoadingView(R.string.is_loading_pay_info);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                PayResponse response;
                try {
                    Gson gson = new Gson();
                    response = NBSGsonInstrumentation.fromJson(gson, content, PayResponse.class);

                    ResponseUtil.checkResponse(response);
                } catch (Exception ex) {
                    LogUtils.w(ex);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {

                    String payinfo = response.getPayinfo();
                    alipay(payinfo);

                } else {
                    // Any other status either sends the user to log in or shows the message mapped
                    // from the status code and the server's text.
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(PayAct.this));
                    } else
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On network failure the dialog lets the user retry the request for the same
                // order, or give up and close the screen.
                new AlertDialog.Builder(PayAct.this)
                        .setTitle(R.string.common_tip)
                        .setMessage(R.string.pay_obtain_address_failure)
                        .setPositiveButton(getResources().getString(R.string.pay_obtain_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPayActionAlipayStr();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create().show();
            }

            @Override
            public void onFinish() {
                // Runs after success and after failure, so the loading view is removed in both
                // cases.
                mHttpHander = null;
                hideLoadingView();
            }
        };

        APIClient.getPayActionAlipayStr(tradeFlag, orderNo, mHander);
    }

    private void alipay(final String payInfo) {
        // PayTask.pay blocks, so it runs off the UI thread and reports back through mHandler
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask is given the activity so the SDK can show its own payment screens; pay()
                // returns the raw result string when that flow ends.
                PayTask alipay = new PayTask(PayAct.this);
                String result = alipay.pay(payInfo);

                // The result is handed to the main thread through mHandler because views and
                // dialogs must not be touched from this worker thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created without an explicit looper during construction of the activity on the main thread,
     * so handleMessage runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string; only resultStatus decides the outcome here.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // Only "9000" counts as paid: the button is disabled so the order is not paid
                    // again, RESULT_OK is recorded for the caller, and dismissing the alert
                    // finishes the screen. "8000" only shows a checking notice and keeps the
                    // screen open; any other status shows a failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        mPay.setEnabled(false);
                        setResult(RESULT_OK);
                        AlertDialogUtil.showAlert2(PayAct.this, getResources().getString(R.string.common_tip), getResources().getString(R.string.common_pay_success), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    } else if (TextUtils.equals(resultStatus, "8000"))
                        showToast(R.string.common_pay_checking);
                    else
                        showToast(R.string.common_pay_failure);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void showContent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pay-string request still in flight when the activity is destroyed.
        HttpHanderUtil.cancel(mHttpHander);
    }
}
