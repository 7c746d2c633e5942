/*
 * Lets a user start password recovery by phone number: the send button validates the number, asks
 * APIClient for a verification code and, once the server accepts, runs a one-second countdown on
 * that button through a Handler that posts message 0 to itself. The confirm button validates both
 * fields, stops any countdown and hands the number and code to the hosting FindPwdAct. Countdown
 * state lives in the handler and limitTime fields, which onDetach clears. The request in flight is
 * kept in mHttpHandler so that a newer request or onDestroy can pass it to HttpHanderUtil.cancel.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;

/**
 * 手机找回密码
 */
public class FindPwdByMobileFrag extends BaseFragment {

    /**
     * Host activity, cast in onViewCreated; the fragment must be attached to a FindPwdAct or that
     * cast throws ClassCastException.
     */
    private FindPwdAct findPwdAct;

    private EditText mobileET;
    private EditText verifyET;
    private TextView sendVerifyTV;
    /**
     * Countdown handler, null whenever no countdown may run: a valid send click creates it,
     * confirm and onDetach drop it, and onSuccess starts ticking only if it is still set.
     */
    private Handler handler;

    /**
     * Seconds left, shared across ticks and restored to 60 when the countdown ends; the first tick
     * comes one second after a successful send and decrements to 59 before anything is shown.
     */
    private int limitTime = 60;

    /**
     * Request in flight, set in onPreExecute and cleared in onFinish, so a new code request can
     * cancel the previous one.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected int getContentView() {
        return R.layout.frag_find_pwd_mobile;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findPwdAct = (FindPwdAct) getActivity();

        mobileET = (EditText) view.findViewById(R.id.et_frag_find_pwd_mobile_mobile);
        verifyET = (EditText) view.findViewById(R.id.et_frag_find_pwd_mobile_verify);
        sendVerifyTV = (TextView) view.findViewById(R.id.tv_frag_find_pwd_mobile_send_verify);
        sendVerifyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                String account = mobileET.getText().toString();
                // The handler is created before the request goes out so that onSuccess has one to
                // start; an invalid number only shows a toast and sends nothing.
                if (checkMobile(account)) {
                    initVerifyCodeSecondHandler();
                    getVerifyCode(account);
                }
            }
        });

        Button confirmBtn = (Button) view.findViewById(R.id.btn_frag_find_pwd_mobile_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                String account = mobileET.getText().toString();
                String verify = verifyET.getText().toString();
                if (checkMobile(account) && checkVerifyCode(verify)) {
                    // Nulling the handler here means a code request still in flight will not start
                    // a countdown, because onSuccess checks handler for null.
                    if (handler != null) {
                        handler.removeMessages(0);
                        handler = null;
                    }
                    confirm(account, verify);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Without this, queued ticks would keep posting and updating sendVerifyTV after the
        // fragment has left its activity.
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }

    private void initVerifyCodeSecondHandler() {
        if (handler == null) {
            handler = new VerifyCodeSecondHandler();
        }
    }

    /**
     * Returns true only for a non-empty string that RegexUtil accepts as a mobile number; each
     * failure shows its own toast.
     */
    private boolean checkMobile(String account) {
        boolean pass = false;
        if (TextUtils.isEmpty(account)) {
            showShortToast(R.string.tip_empty);
        } else if (!RegexUtil.isMobileNum(account)) {
            showShortToast(R.string.tip_format_mobile);
        } else {
            pass = true;
        }
        return pass;
    }

    private boolean checkVerifyCode(String verify) {
        boolean pass = false;
        if (TextUtils.isEmpty(verify)) {
            showShortToast(R.string.tip_empty);
        } else if (!RegexUtil.isVerifyCode(verify)) {
            showShortToast(R.string.tip_format_verify_code);
        } else {
            pass = true;
        }
        return pass;
    }

    private void getVerifyCode(String mobile) {
        APIClient.getVerifyCodeForFindPwdByMobile(mobile, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // An earlier code request still running is passed to HttpHanderUtil.cancel before
                // this one takes its place.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;

                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int i, String responseString) {
                hideLoadingView();

                StringResponse response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    response = (StringResponse) NBSGsonInstrumentation.fromJson(gson, responseString, type);
                    // Parse errors and anything ResponseUtil.checkResponse throws both end in a
                    // format-error toast, with no countdown started.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showShortToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    showShortToast(R.string.tip_send_verify_code_success);
                    if (handler != null) {
                        // Clearing pending ticks first keeps a second successful send from running
                        // two chains at once, which would take two seconds off limitTime each
                        // second.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else {
                    showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                hideLoadingView();

                showShortToast(R.string.tip_http_request_error);
            }
        });
    }

    private void confirm(String mobile, String verify) {
        // The code is not checked against the server here; the number, the code and the true flag
        // are handed to FindPwdAct for its new-password step.
        findPwdAct.setNewPwdView(mobile, verify, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
    }

    private class VerifyCodeSecondHandler extends Handler {
        /**
         * Each tick decrements limitTime and, while it stays above zero, disables and greys the
         * button, shows the seconds left and posts the next tick one second later. Starting from
         * 60, the label reads 59 down to 1; the sixtieth tick reaches 0, re-enables the button
         * with its blue background and resets limitTime to 60 for the next send.
         */
        public void handleMessage(Message msg) {
            limitTime--;
            if (limitTime > 0) {
                sendVerifyTV.setEnabled(false);
                sendVerifyTV.setText(String.format(
                        getString(R.string.verify_code_surplus_second), limitTime));
                sendVerifyTV.setBackgroundColor(Color.GRAY);
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                sendVerifyTV.setEnabled(true);
                sendVerifyTV.setText(R.string.verify_code_send_again);
                sendVerifyTV.setBackgroundResource(R.drawable.blue_btn_small_bg);
                limitTime = 60;
            }
        }
    }

}
