/*
 * Binds or re-verifies the user's mobile number with an SMS verification code, asking for the
 * account password too when a number is already stored. initData sets isFirstTime from the stored
 * user info, and showContent and the verify button both read it. The send button validates the
 * number, lazily creates the countdown handler and requests a code; only a successful reply starts
 * the 60-second countdown. The verify button validates its inputs and submits them; on success the
 * new number is saved locally and returned to the caller. Both requests share mHttpHandler, so
 * starting one cancels any request still in flight.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;

/**
 * 手机验证
 */
public class MobileAuthenticationAct extends BaseActivity {

    /**
     * Holds the request in progress so that a new request, or onDestroy, can cancel it; it is
     * cleared in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private EditText mobileET, verifyCodeET, pwdET;
    /**
     * Set once in initData when the stored mobile is empty. It decides whether the password row is
     * hidden and whether a password is checked and sent.
     */
    private boolean isFirstTime = false;//是否第一次绑定手机号
    private LinearLayout headerLL;

    /* 发送验证码 -> 发送验证码倒计时的start */
    private TextView sendVerifyTV;// 发送验证码
    private Handler handler;
    /**
     * Acts as the countdown's on/off switch. When it is false, a pending tick is ignored and
     * nothing is rescheduled, so the loop stops.
     */
    private boolean isTimerAlive;// 是否正在计时
    /**
     * Seconds left on the countdown, reset to 60 when it runs out. Each tick decrements before
     * displaying, so the label shows 59 down to 1, and the tick that reaches 0 re-enables the
     * button.
     */
    private int limitTime = 60;

    /**
     * Each message is one tick, and a tick re-posts itself one second later while time remains.
     * The chain is started by getVerifyCode and stopped by clearing isTimerAlive.
     */
    private class VerifyCodeSecondHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (isTimerAlive) {
                limitTime--;
                if (limitTime > 0) {
                    sendVerifyTV.setEnabled(false);
                    sendVerifyTV.setText(String.format(getString(R.string.verify_code_surplus_second), limitTime));
                    sendVerifyTV.setBackgroundColor(Color.GRAY);
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    sendVerifyTV.setEnabled(true);
                    sendVerifyTV.setText(R.string.verify_code_send_again);
                    sendVerifyTV.setBackgroundResource(R.drawable.blue_btn_small_bg);
                    limitTime = 60;
                    isTimerAlive = false;
                }
            }
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, MobileAuthenticationAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_mobile_authentication;
    }

    @Override
    protected void initData() {
        // A stored user with no mobile has never bound a number, so the flow switches to
        // first-time binding.
        if (TextUtils.isEmpty(Constants.getUserInfo().getMobile())) {
            isFirstTime = true;
        }
    }

    @Override
    protected void findViews() {
        final HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.THREE_TEXT);
        headerView.setTitle(R.string.header_title_mobile_authentication);
        headerView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown before leaving so that no queued tick keeps rescheduling
                // itself.
                isTimerAlive = false;
                finish();
            }
        });

        headerLL = (LinearLayout) findViewById(R.id.ll_mobile_authentication_header);

        pwdET = (EditText) findViewById(R.id.et_mobile_authentication_pwd);
        mobileET = (EditText) findViewById(R.id.et_mobile_authentication_mobile);
        verifyCodeET = (EditText) findViewById(R.id.et_mobile_authentication_verify);
        sendVerifyTV = (TextView) findViewById(R.id.et_mobile_authentication_send_verify);// 发送验证码
        sendVerifyTV.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mobileNum = mobileET.getText().toString();
                        if (checkMobile(mobileNum)) {
                            // The handler must exist before getVerifyCode, whose success callback
                            // posts to it without a null check.
                            initVerifyCodeSecondHandler();
                            getVerifyCode(mobileNum);
                        }
                    }
                }
        );
        Button authenticateBtn = (Button) findViewById(R.id.btn_mobile_authentication_verify);
        authenticateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mobileNum = mobileET.getText().toString();
                String verifyCode = verifyCodeET.getText().toString();
                String pwd = pwdET.getText().toString();
                // The flag sent to the server says whether a password accompanies the request.
                String userPwdNeed = "0";//手机号未绑定
                if (!isFirstTime) {
                    userPwdNeed = "1";//手机号已绑定
                    if (checkPwd(pwd)) {
                        // In the bound-number case only the MD5 digest of the password is sent.
                        // For a first-time binding, pwd is passed on as typed and is not checked.
                        pwd = MD5.getMd5(pwd);
                    } else {
                        return;
                    }
                }
                // Both checks show their own toast on failure. Because of the short-circuit, the
                // verify code is not checked while the number is invalid.
                if (checkMobile(mobileNum) && checkVerifyCode(verifyCode)) {
                    authenticateMobile(pwd, mobileNum, verifyCode, userPwdNeed);
                }
            }
        });

    }

    //更新UI
    @Override
    protected void showContent() {
        // With no bound number there is no password to confirm, so the password header is hidden.
        if (isFirstTime) {
            headerLL.setVisibility(View.GONE);
            mobileET.setHint(R.string.mobile_hint);
        }
    }

    /**
     * 检查手机
     *
     * @param mobileNum 手机号
     * @return boolean true：格式正确，false：格式错误
     */
    private boolean checkMobile(String mobileNum) {
        boolean result = false;
        // Validates in this order and returns at the first failure, showing that failure's toast:
        // first emptiness, then the mobile pattern.
        if (TextUtils.isEmpty(mobileNum)) {
            showToast(R.string.tip_empty);//不能为空，请重新输入！
        } else if (!RegexUtil.isMobileNum(mobileNum)) {
            showToast(R.string.tip_format_mobile);//手机号格式错误
        } else {
            result = true;
        }
        return result;
    }


    private boolean checkPwd(String pwd) {
        boolean result = false;
        // Checks the same way as checkMobile, but against the password pattern.
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.tip_empty);
        } else if (!RegexUtil.isPassword(pwd)) {
            showToast(R.string.tip_format_pwd);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 检查验证码
     *
     * @param verifyCode 验证码
     * @return boolean true：格式正确，false：格式错误
     */
    private boolean checkVerifyCode(String verifyCode) {
        boolean result = false;
        // Checks in the same order as checkMobile, but against the verify-code pattern.
        if (TextUtils.isEmpty(verifyCode)) {
            showToast(R.string.tip_empty);//不能为空，请重新输入！
        } else if (!RegexUtil.isVerifyCode(verifyCode)) {
            showToast(R.string.tip_format_verify_code);//验证码格式错误
        } else {
            result = true;
        }
        return result;
    }

    //获取验证码
    private void getVerifyCode(String mobileNum) {
        APIClient.getActivePhoneNumber(mobileNum, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any earlier request and registers this one, so at most one request runs
                // at a time.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                hideLoadingView();
                StringResponse response;
                // Any exception from parsing or from ResponseUtil.checkResponse is shown as a
                // data-format error, and the countdown is not started.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    response = gson.fromJson(responseString, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    showToast(R.string.tip_send_verify_code_success);
                    isTimerAlive = true;
                    // Clears any pending tick before starting a new one. A second successful send
                    // during a countdown would otherwise run two tick chains, and the countdown
                    // would drop two seconds per real second.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // Shows a server-side rejection as the message that StatusMsg maps from the
                    // status and message fields.
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                hideLoadingView();
                // On a network or HTTP failure the countdown is not started, so the send button
                // stays enabled for a retry.
                showToast(R.string.tip_http_request_error);
                LogUtils.d(responseString);
            }
        });

    }

    private void initVerifyCodeSecondHandler() {
        // Created once and reused for later sends, so every tick goes through the same queue that
        // removeMessages clears.
        if (handler == null) {
            handler = new VerifyCodeSecondHandler();
        }
    }

    //认证
    private void authenticateMobile(String pwd, final String mobileNum, String verifyCode, String userPwdNeed) {

        APIClient.updatePhoneByPwd(pwd, mobileNum, verifyCode, userPwdNeed, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shares mHttpHandler with getVerifyCode, so submitting cancels a code request
                // that is still pending, and the reverse.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                hideLoadingView();
                showToast(R.string.tip_http_request_error);
                LogUtils.d(responseString);
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                hideLoadingView();
                StringResponse response;
                try {
                    Gson gson = new Gson();
                    // Parses straight to the class, giving the same result as the TypeToken form
                    // used in getVerifyCode.
                    response = gson.fromJson(responseString, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    authenticateSuccess(mobileNum);
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }


            }
        });
    }

    private void authenticateSuccess(String mobileNum) {
        // Stops the countdown, because the activity finishes right after this.
        isTimerAlive = false;
        LoginUser loginUser = Constants.getUserInfo();
        // mobileNum comes from input that checkMobile accepted, so the stored user is updated with
        // the newly verified number.
        if (null != mobileNum) {
            loginUser.setMobile(mobileNum);
        }
        Constants.saveUserInfo(loginUser);
        Intent intent = new Intent();
        // Returns the verified number under the key "result" with RESULT_OK, so the calling screen
        // can read it in onActivityResult.
        intent.putExtra("result", mobileNum);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown loop and cancels any pending request, so that no callback updates
        // views after the activity is destroyed.
        isTimerAlive = false;
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
