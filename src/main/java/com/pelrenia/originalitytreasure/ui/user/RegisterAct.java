/*
 * Screen for creating an account by mobile number. The user asks for a verification code, enters
 * it with a password, ticks the agreement box, and the app registers and then logs in at once with
 * the same credentials. Control runs from the click listeners set up in findViews, through the
 * check* validators, to register, then registerSuccess, login and loginSuccess, which stores the
 * session and opens the main screen. All three network calls share mHttpHandler, so starting one
 * cancels whichever request is still recorded there. A successful code request starts a
 * once-per-second countdown on VerifyCodeSecondHandler that keeps the send button disabled until
 * it runs out.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.multimedia.WebAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;

/**
 * 注册的界面  页面
 *  <br> 包名：com.pelrenia.originalitytreasure.ui.user
 */
public class RegisterAct extends BaseActivity {
    /**
     * Request code for the forgot-password screen; onActivityResult matches on it to show the
     * reset-success toast.
     */
    private static final int REGISTER_REQUEST_FIND_PWD = 1;

    private EditText mobileET;
    private EditText verifyET;
    private TextView sendVerifyTV;
    private CheckBox checkCB;
    private EditText pwdET;
    /**
     * Drives the resend countdown; its pending messages are removed in onDestroy.
     */
    private Handler handler;
    /**
     * Seconds left before the code can be requested again; counts down from 60 and is set back to
     * 60 when the countdown ends.
     */
    private int limitTime = 60;

    /**
     * The request currently in flight, if any; each request sets it in onPreExecute and clears it
     * in onFinish, so a new request or onDestroy can cancel the previous one.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context context) {
        return new Intent(context, RegisterAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_register;
    }

    @Override
    protected void initData() {
        handler = new VerifyCodeSecondHandler();
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_register);
        headerView.setLeftListener(new BackListener());
        //手机号码
        mobileET = (EditText) findViewById(R.id.et_register_mobile);
        verifyET = (EditText) findViewById(R.id.et_register_verify);
        sendVerifyTV = (TextView) findViewById(R.id.tv_register_send_verify);
        sendVerifyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                String mobile = mobileET.getText().toString();
                // A code is requested only for a number that passes checkMobile; otherwise
                // checkMobile has already shown the reason.
                if (checkMobile(mobile)) {
                    getVerifyCode(mobile);
                }
            }
        });

        pwdET = (EditText) findViewById(R.id.et_register_pwd);
        Button registerBtn = (Button) findViewById(R.id.btn_register_register);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                KeyboardUtil.hideSoftInput(RegisterAct.this);
                String mobile = Util.getEditTextContent(mobileET.getText());
                String verifyCode = Util.getEditTextContent(verifyET.getText());
                String pwd = Util.getEditTextContent(pwdET.getText());
                // The checks run left to right and stop at the first failure, so at most one
                // validation toast appears per click; the agreement box is tested only after all
                // three fields pass.
                if (checkMobile(mobile) && checkVerifyCode(verifyCode) && checkPwd(pwd)) {
                    // checkCB is read only when this click runs, by which time findViews has
                    // assigned it further down.
                    if (!checkCB.isChecked()) {
                        showToast(R.string.tip_check_user_protocol);
                    } else {
                        register(mobile, pwd, verifyCode);
                    }
                }
            }
        });

        checkCB = (CheckBox) findViewById(R.id.cb_register_check);
        TextView agreementTV = (TextView) findViewById(R.id.tv_register_user_agreement);
        agreementTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Without a connection the agreement page is not opened and a toast is shown
                // instead; otherwise WebAct loads the address from APIClient.getUserAgreement.
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast(R.string.tip_net_no_collect);
                } else {
                    startActivity(WebAct.newIntent(RegisterAct.this,
                            getString(R.string.header_title_user_agreement),
                            APIClient.getUserAgreement()));
                }
            }
        });

        TextView forgetPwdTV = (TextView) findViewById(R.id.tv_register_forget_pwd);
        forgetPwdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Started for a result so that a successful password reset can be announced when
                // the user returns; see onActivityResult.
                startActivityForResult(FindPwdAct.newIntent(RegisterAct.this), REGISTER_REQUEST_FIND_PWD);
            }
        });
    }

    @Override
    protected void showContent() {

    }

    //验证码重发倒计时，每秒更新一次按钮
    private class VerifyCodeSecondHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Each message is one tick. With limitTime at 60 the first tick shows 59, and ticks
            // continue until the decrement reaches 0, so the button stays disabled for about 60
            // seconds while showing 59 down to 1.
            limitTime--;
            if (limitTime > 0) {
                sendVerifyTV.setEnabled(false);
                // verify_code_surplus_second is a format string that receives the remaining
                // seconds.
                sendVerifyTV.setText(String.format(getString(R.string.verify_code_surplus_second), limitTime));
                sendVerifyTV.setBackgroundColor(Color.GRAY);
                // Schedules the next tick; the chain stops only in the else branch or when
                // onDestroy removes pending messages.
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                sendVerifyTV.setEnabled(true);
                sendVerifyTV.setText(R.string.verify_code_send_again);
                sendVerifyTV.setBackgroundResource(R.drawable.blue_btn_small_bg);
                // Reset so the next successful code request counts down from 60 again.
                limitTime = 60;
            }
        }
    }

    /**
     * Shows a toast for an empty or malformed number and returns false; returns true only when
     * RegexUtil.isMobileNum accepts it. Both the send-code and register buttons use it.
     */
    private boolean checkMobile(String mobile) {
        boolean check = false;
        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.tip_empty);
        } else if (!RegexUtil.isMobileNum(mobile)) {  //正则表达式 验证手机号
            showToast(R.string.tip_format_mobile);
        } else {
            check = true;
        }
        return check;
    }

    /**
     * 检查密码的正则表达式
     */
    private boolean checkPwd(String pwd) {
        // Returns true only for a non-empty password that RegexUtil.isPassword accepts; otherwise
        // one toast says which rule failed.
        boolean check = false;
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.tip_empty);
        } else if (!RegexUtil.isPassword(pwd)) {
            showToast(R.string.tip_format_pwd);
        } else {
            check = true;
        }
        return check;
    }

    /**
     * 检查验证码的正则表达式
     */
    private boolean checkVerifyCode(String verifyCode) {
        // Returns true only for a non-empty code that RegexUtil.isVerifyCode accepts; otherwise
        // one toast says which rule failed.
        boolean check = false;
        if (TextUtils.isEmpty(verifyCode)) {
            showToast(R.string.tip_empty);
        } else if (!RegexUtil.isVerifyCode(verifyCode)) {
            showToast(R.string.tip_format_verify_code);
        } else {
            check = true;
        }
        return check;
    }

    /**
     * The password goes out as MD5.getMd5(pwd), not as typed, and the username is the mobile
     * number. A successful reply's data is not used; it only triggers registerSuccess, which logs
     * in.
     */
    private void register(final String username, final String pwd, final String verifyCode) {
        APIClient.register(username,
                           MD5.getMd5(pwd),
                           verifyCode,
                           new TextHttpResponseHandler() {

                               @Override
                               protected void onPreExecute() {
                                   showLoadingView();
                                   // Cancel the request recorded earlier before recording this
                                   // one, so a new request replaces any older one still running.
                                   HttpHanderUtil.cancel(mHttpHandler);
                                   mHttpHandler = this;
                               }

                               @Override
                               public void onFinish() {
                                   // Cleared so later cancel calls do not target a request that
                                   // has already finished.
                                   mHttpHandler = null;
                               }

                               @Override
                               public void onSuccess(int statusCode, String responseStr) {
                                   hideLoadingView();
                                   BaseResponse<LoginUser> response;
                                   try {
                                       Gson gson = new Gson();
                                       Type type = new TypeToken<BaseResponse<LoginUser>>() {
                                       }.getType();
                                       response = (BaseResponse<LoginUser>) NBSGsonInstrumentation.fromJson(gson, responseStr, type);
                                       // A parse error or any exception from
                                       // ResponseUtil.checkResponse is caught below and ends in a
                                       // format-error toast with no further action.
                                       ResponseUtil.checkResponse(response);
                                   } catch (Exception e) {
                                       LogUtils.w(e);
                                       showToast(R.string.tip_data_format_error);
                                       return;
                                   }
                                   if (response.isSuccess()) {
                                       registerSuccess();
                                   } else {
                                       // Server refusal: the toast text comes from StatusMsg,
                                       // using the reply's status code and message.
                                       showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                                   }
                               }

                               @Override
                               public void onFailure(Throwable throwable, String responseStr) {
                                   hideLoadingView();
                                   showToast(R.string.tip_http_request_error);
                                   LogUtils.d(responseStr);
                               }
                           });
    }

    /**
     * Called after registration with the same mobile and password, hashed the same way as in
     * register. While it runs, the loading view shows the registration-success text.
     */
    private void login(final String name, String pwd) {
        APIClient.login(name, MD5.getMd5(pwd), new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                showLoadingView(R.string.tip_register_success);
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                hideLoadingView();
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String responseStr) {
                hideLoadingView();
                BaseResponse<LoginUser> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<LoginUser>>() {
                    }.getType();
                    response = (BaseResponse<LoginUser>) NBSGsonInstrumentation.fromJson(gson, responseStr, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // The name saved later is the mobile number the user typed, not a value from
                    // the response.
                    loginSuccess(name, response.getData());
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseStr) {
                hideLoadingView();
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    /**
     * Asks the server to send a verification code to the mobile number; only a success reply
     * starts the resend countdown.
     */
    private void getVerifyCode(String mobile) {
        APIClient.getVerifyCode(mobile, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                showLoadingView();
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String responseStr) {
                hideLoadingView();
                StringResponse response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    response = (StringResponse) NBSGsonInstrumentation.fromJson(gson, responseStr, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    showToast(R.string.tip_send_verify_code_success);
                    // Removing pending tick messages first keeps a repeated success from running
                    // two one-second chains at once.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseStr) {
                hideLoadingView();
                LogUtils.d(responseStr);
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    private void registerSuccess() {
        // Reads the fields again instead of reusing register's arguments; both come from the same
        // EditTexts through Util.getEditTextContent.
        String mobile = Util.getEditTextContent(mobileET.getText());
        String pwd = Util.getEditTextContent(pwdET.getText());
        login(mobile, pwd);
    }

    private void loginSuccess(String name, LoginUser user) {
        // The login name is saved under the "login_name" key, and MainAct is started with the
        // "login_success" marker only after the user data and login date are stored.
        App.getPreferencesManager().commonSave("login_name", name);
        Constants.saveUserInfo(user);
        Constants.saveLoginDate();
        startActivity(MainAct.newIntent(this, "login_success"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed return from FindPwdAct shows nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case REGISTER_REQUEST_FIND_PWD:
                if (isResetPwdSuccess(data)) {
                    showToast(R.string.tip_modify_pwd_success);
                }
                break;
        }
    }

    private boolean isResetPwdSuccess(Intent intent) {
        // True only when an Intent came back and its "result" extra equals "reset_pwd_success"; a
        // null Intent gives false.
        return null != intent && "reset_pwd_success".equals(intent
                                                            .getStringExtra("result"));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still recorded and removes all pending countdown messages, so the
        // tick chain stops once the screen is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        handler.removeCallbacksAndMessages(null);
    }
}
