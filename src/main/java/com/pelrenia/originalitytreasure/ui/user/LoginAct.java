/*
 * Signs a user in with a mobile number or email and a password. The login button validates both
 * fields, hashes the password with MD5.getMd5 and posts it through APIClient.login; a successful
 * reply stores the user and the login name, then either opens MainAct or returns a result to the
 * caller. The "message" extra set by newIntent decides the fromErrorPwd and fromMainAct flags, and
 * these two flags steer the back, just-look and success paths. Forgot-password opens FindPwdAct
 * for a result, and a reset reported back shows a toast, while mLoginHandler holds the running
 * login so that a newer attempt or onDestroy can cancel it.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.Context;
import android.content.Intent;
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
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;

/**
 * 登录
 */
public class LoginAct extends BaseActivity {

    /**
     * 从MainAct的登录进入
     */
    private static final String KEY_FROM_MAIN_ACT_LOGIN = "main_act_login";
    /**
     * Value sent to MainAct, or put in the "login_result" extra of the result, after a successful
     * login.
     */
    private static final String BROADCAST_LOGIN_SUCCESS = "login_success";

    /**
     * Preferences key for the last name that logged in successfully; showContent prefills the name
     * field from it.
     */
    private static final String KEY_LOGIN_NAME = "login_name";

    /**
     * Request code for FindPwdAct, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_FIND_PWD = 2;

    private EditText nameET;
    private EditText pwdET;

    private AsyncHttpResponseHandler mLoginHandler;

    /**
     * Set when the "message" extra is "1007"; back and just-look then start MainAct instead of
     * finishing.
     */
    private boolean fromErrorPwd;
    /**
     * Set when opened with KEY_FROM_MAIN_ACT_LOGIN; success then opens MainAct directly, and
     * leaving returns RESULT_OK.
     */
    private boolean fromMainAct;

    public static Intent newIntent(Context context) {
        // The default origin "no_login" matches neither flag, so this screen just finishes on back
        // and returns a result on success.
        return newIntent(context, "no_login");
    }

    public static Intent newIntent(Context context, String from) {
        Intent intent = new Intent(context, LoginAct.class);
        intent.putExtra("message", from);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_login;
    }

    @Override
    protected void initData() {
        String from = getIntent().getStringExtra("message");
        // The two checks exclude each other; any other value, a missing extra included, leaves
        // both flags false.
        if ("1007".equals(from)) {
            fromErrorPwd = true;
        } else if (KEY_FROM_MAIN_ACT_LOGIN.equals(from)) {
            fromMainAct = true;
        }
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_login);
        headerView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                // Back follows the same rules as the just-look button below.
                if (fromErrorPwd) {
                    startActivity(MainAct.newIntent(LoginAct.this));
                } else {
                    if (fromMainAct) {
                        // Only a MainAct caller gets RESULT_OK from this handler; other callers
                        // get no result set here.
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        });

        TextView rightHeaderTV = (TextView) headerView.findViewByHeaderId(R.id.widget_header_right_tv);
        rightHeaderTV.setText(R.string.header_view_fast_register);
        rightHeaderTV.setTextColor(getResources().getColor(R.color.widget_header_login_right));
        rightHeaderTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                startActivity(RegisterAct.newIntent(LoginAct.this));
            }
        });

        nameET = (EditText) findViewById(R.id.et_login_name);
        pwdET = (EditText) findViewById(R.id.et_login_pwd);
        Button loginBtn = (Button) findViewById(R.id.btn_login_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                KeyboardUtil.hideSoftInput(LoginAct.this);

                String name = Util.getEditTextContent(nameET.getText());
                String pwd = Util.getEditTextContent(pwdET.getText());
                // checkPwd runs only when the name passes, so a tap shows at most one error toast.
                if (checkName(name) && checkPwd(pwd)) {
                    login(name, pwd);
                }
            }
        });

        Button justSeeBtn = (Button) findViewById(R.id.btn_login_just_look);
        justSeeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (fromErrorPwd) {
                    startActivity(MainAct.newIntent(LoginAct.this));
                } else {
                    if (fromMainAct) {
                        setResult(RESULT_OK);
                    }

                    finish();
                }
            }
        });

        TextView forgetPwdTV = (TextView) findViewById(R.id.tv_login_forget_pwd);
        forgetPwdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                startActivityForResult(FindPwdAct.newIntent(LoginAct.this), REQUEST_CODE_FIND_PWD);
            }
        });
    }

    @Override
    protected void showContent() {
        // Relies on findViews having already assigned nameET; an empty string is used when no name
        // has been saved.
        nameET.setText(App.getPreferencesManager().commonGet(KEY_LOGIN_NAME, ""));
    }

    /**
     * Accepts a name that RegexUtil treats as either a mobile number or an email; empty input and
     * anything else each show their own toast.
     */
    private boolean checkName(String name) {
        boolean pass = false;
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.tip_empty);
        } else if (RegexUtil.isMobileNum(name) || RegexUtil.isEmail(name)) {
            pass = true;
        } else {
            showToast(R.string.tip_format_username);
        }
        return pass;
    }

    private boolean checkPwd(String pwd) {
        boolean pass = false;
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.tip_empty);
        } else if (RegexUtil.isPassword(pwd)) {
            pass = true;
        } else {
            showToast(R.string.tip_format_pwd);
        }
        return pass;
    }

    private void login(final String name, String pwd) {
        // The parameter is reassigned, so only the MD5.getMd5 result of the password is passed to
        // APIClient.login.
        pwd = MD5.getMd5(pwd);
        APIClient.login(name, pwd, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                showLoadingView();

                // A previous login still running is cancelled and replaced, so only the latest
                // tap's request is tracked.
                HttpHanderUtil.cancel(mLoginHandler);
                mLoginHandler = this;
            }

            @Override
            public void onFinish() {
                // Loading is hidden in onFinish, so it closes after both success and failure.
                hideLoadingView();

                mLoginHandler = null;
            }

            @Override
            public void onSuccess(int i, String responseString) {
                BaseResponse<LoginUser> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<LoginUser>>() {
                    }.getType();
                    response = (BaseResponse<LoginUser>) NBSGsonInstrumentation
                            .fromJson(gson, responseString, type);
                    // Any parse error or exception from ResponseUtil.checkResponse ends in a
                    // format-error toast and no login.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    // The name is saved only on success, so a failed attempt doesn't replace the
                    // prefilled name.
                    App.getPreferencesManager().commonSave(KEY_LOGIN_NAME, name);
                    Constants.saveLoginDate();
                    // The score toast appears only when the flag is the string "1", with the score
                    // filled into the tip_login_score format.
                    if ("1".equals(response.getLoginScoreFlag())) {
                        String str = getString(R.string.tip_login_score);
                        showToast(String.format(str, response.getLoginScore()));
                    }
                    loginSuccess(response.getData());
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    private void loginSuccess(LoginUser loginUser) {
        // User info is stored before either branch, so MainAct or the caller can read it.
        Constants.saveUserInfo(loginUser);

        if (fromMainAct) {
            // MainAct is started with the success value instead of a result being returned, and
            // this activity is not finished here.
            Intent intent = MainAct.newIntent(this, BROADCAST_LOGIN_SUCCESS);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            // The caller gets RESULT_OK together with BROADCAST_LOGIN_SUCCESS in the
            // "login_result" extra.
            intent.putExtra("login_result", BROADCAST_LOGIN_SUCCESS);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from FindPwdAct with any result code other than RESULT_OK are ignored.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_FIND_PWD:
                    if (isResetPwdSuccess(data)) {
                        showToast(R.string.tip_modify_pwd_success);
                    }
                    break;
            }
        }
    }

    private boolean isResetPwdSuccess(Intent data) {
        // True only when data is present and its "result" extra equals "reset_pwd_success"; a null
        // intent counts as no reset.
        return (data != null && "reset_pwd_success".equals(data.getStringExtra("result")));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any login still tracked is handed to HttpHanderUtil.cancel, and the reference is
        // dropped.
        HttpHanderUtil.cancel(mLoginHandler);
        mLoginHandler = null;
    }
}
