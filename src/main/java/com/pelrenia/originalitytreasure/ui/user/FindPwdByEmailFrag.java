/*
 * Collects an email address and a verification code as the email page of FindPwdAct. Tapping the
 * send label validates the address, arms a countdown Handler and requests a code. Only a
 * successful reply starts the one-second ticks, which keep the label disabled and show the seconds
 * left until the countdown ends. Tapping confirm validates both fields, stops the countdown and
 * passes the address and code to FindPwdAct.setNewPwdView with isMobile false. mHttpHandler holds
 * the code request in flight, so a new request cancels the old one and onDestroy can cancel it
 * too.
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
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;

public class FindPwdByEmailFrag extends BaseFragment {
    /**
     * 重发验证码间隔时间60s
     */
    private static final int EFFECTIVE_TIME = 60;

    /**
     * The hosting activity, cast in onViewCreated; the cast throws ClassCastException if this
     * fragment is placed in any other activity.
     */
    private FindPwdAct findPwdAct;

    private EditText emailET;
    private EditText verifyCodeET;
    private TextView sendVerifyTV;

    /**
     * Countdown handler; null until the first send tap, and set back to null on confirm or detach.
     */
    private Handler handler;
    /**
     * 要求验证码过期剩余时间
     */
    private int limitTime = 0;

    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected int getContentView() {
        return R.layout.frag_find_pwd_email;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findPwdAct = (FindPwdAct) getActivity();

        emailET = (EditText) view.findViewById(R.id.et_frag_find_pwd_email_email);
        verifyCodeET = (EditText) view.findViewById(R.id.et_frag_find_pwd_email_verify);

        sendVerifyTV = (TextView) view.findViewById(R.id.tv_frag_find_pwd_email_send_verify);
        sendVerifyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailET.getText().toString();
                if (checkEmail(email)) {
                    // Resets the countdown to 60 before the request is made, but ticks start only
                    // in the request's success callback.
                    initVerifyCodeSecondHandler();
                    getVerifyCode(email);
                }
            }
        });

        Button confirmBtn = (Button) view.findViewById(R.id.btn_frag_find_pwd_email_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are removed from the address before it is checked and passed on.
                String email = emailET.getText().toString().replace(" ", "");
                String verifyCode = verifyCodeET.getText().toString();

                if (checkEmail(email) && checkVerifyCode(verifyCode)) {
                    // Pending ticks are removed before the field is dropped, because a tick that
                    // ran afterwards would call sendEmptyMessageDelayed on the null field.
                    if (handler != null) {
                        handler.removeMessages(0);
                    }
                    handler = null;
                    confirm(email, verifyCode);
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty address that RegexUtil.isEmail accepts; otherwise it shows
     * the matching tip and returns false.
     */
    private boolean checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            showShortToast(R.string.tip_empty);
        } else if (!RegexUtil.isEmail(email)) {
            showShortToast(R.string.tip_format_email);
        } else {

            return true;
        }

        return false;
    }

    /**
     * Returns true only for a non-empty code that RegexUtil.isVerifyCode accepts; otherwise it
     * shows the matching tip.
     */
    private boolean checkVerifyCode(String verifyCode) {
        if (TextUtils.isEmpty(verifyCode)) {
            showShortToast(R.string.tip_empty);
        } else if (!RegexUtil.isVerifyCode(verifyCode)) {
            showShortToast(R.string.tip_format_verify_code);
        } else {

            return true;
        }

        return false;
    }

    private void confirm(String email, String verifyCode) {
        // Passing false makes the activity use the email reset call once the new password is
        // submitted.
        findPwdAct.setNewPwdView(email, verifyCode, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops the countdown when the fragment leaves its activity, so no later tick updates the
        // label.
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }

    /**
     * 初始化请求获取重发验证码间隔时间Handler
     */
    private void initVerifyCodeSecondHandler() {
        // Reuses an existing handler, so repeated taps share one message queue; limitTime restarts
        // at EFFECTIVE_TIME on every call.
        if (handler == null) {
            handler = new VerifyCodeSecondHandler();
        }
        limitTime = EFFECTIVE_TIME;
    }

    /**
     * Requests a code for the address; the countdown starts only when the server reports success.
     */
    private void getVerifyCode(final String email) {
        APIClient.forgetPwdAchieveEmailCheckcode(email, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;

                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int errorCode, String content) {
                hideLoadingView();

                StringResponse response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showShortToast(R.string.tip_data_format_error);

                    return;
                }

                if (response.isSuccess()) {
                    // The handler is null if confirm or detach ran while the request was in
                    // flight, and then no countdown starts. Dropping queued ticks first keeps a
                    // single one-second chain running.
                    if (handler != null) {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    sendVerifyCodeSuccess(email);
                } else {
                    showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();

                // Network errors show a generic tip and leave the label enabled, because no tick
                // was queued.
                showShortToast(R.string.tip_http_request_error);
            }
        });
    }

    /*
      * 向指定邮箱发送验证码成功提示
      */
    private void sendVerifyCodeSuccess(String email) {
        // Puts the address into the success text and shows it in a dialog whose confirm does
        // nothing further.
        String tip = String.format(getString(R.string.personal_email_authentication_success), email);
        AlertDialogUtil.showMsgConfirmDialog(getActivity(), tip, new AlertDialogUtil.ConfirmListener() {

            @Override
            public void success() {

            }
        });
    }

    /*
    * 验证码获取失效时间处理
    */
    private class VerifyCodeSecondHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Each tick lowers limitTime by one: starting from 60, the first tick, one second
            // after success, shows 59, and the tick that reaches 0 re-enables the label.
            limitTime--;

            if (limitTime > 0) {
                sendVerifyTV.setEnabled(false);
                sendVerifyTV.setText(String.format(getString(R.string.verify_code_surplus_second), limitTime));
                sendVerifyTV.setBackgroundColor(Color.GRAY);

                // Queues the next tick through the field, so the field must still be set whenever
                // a tick runs.
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                sendVerifyTV.setEnabled(true);
                sendVerifyTV.setText(R.string.verify_code_send_again);
                sendVerifyTV.setBackgroundResource(R.drawable.blue_btn_small_bg);

                // Restores the full interval so that the next countdown starts from 60 again.
                limitTime = EFFECTIVE_TIME;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a code request that is still in flight when the fragment is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);

        super.onDestroy();
    }
}
