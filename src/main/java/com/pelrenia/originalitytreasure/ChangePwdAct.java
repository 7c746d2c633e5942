/*
 * Lets the user set a new password by validating two entries locally, then sending it with a phone
 * number and check code taken from the launching intent. changePassword runs the checks in order
 * and stops at the first failure with a toast. resetPassword then posts the MD5 of the password
 * and, on success, opens the login screen.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.HttpStateUtil;

/**
 * 修改密码
 */
public class ChangePwdAct extends BaseActivity {


    /**
     * Adds no extras. changePassword reads "code" and "find_code" from the intent, so a launcher
     * that needs them must put them in itself.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ChangePwdAct.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.change_pwd, menu);
        return true;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_change_pwd;
    }

    /**
     * The reset request in flight. A new request cancels the previous one, so repeated taps leave
     * only the latest running.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    @ViewInject(R.id.et_pwd_new)
    EditText pwd_new;
    @ViewInject(R.id.et_pwd_new_2)
    EditText pwd_new_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.password_modification);
    }

    @OnClick(R.id.btn_change_pwd)
    public void changePassword(View view) {
        // Checks run in a fixed order: empty new password, the RegexUtil length rule, empty
        // confirmation, mismatch, then network. The first failure shows its toast and stops.
        String firstpwd = pwd_new.getText().toString();
        if (TextUtils.isEmpty(firstpwd)) {
            showToast("密码不能为空！");
            return;
        }
        if (!RegexUtil.checkPasswordLength(firstpwd)) {
            showToast(getString(R.string.password_format_tip));
            return;
        }
        String secondpwd = pwd_new_2.getText().toString();
        if (TextUtils.isEmpty(secondpwd)) {
            showToast("确认密码不能为空！");
            return;
        }
        if (!firstpwd.equals(secondpwd)) {
            showToast("新密码与确认密码不一致");
            return;
        }
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
            return;
        }
        Intent intent = getIntent();
        // The "code" extra is used as the phone number and "find_code" as the check code.
        String phone = intent.getStringExtra("code");
        String checkCode = intent.getStringExtra("find_code");
        resetPassword(phone, secondpwd, checkCode);
    }

    public void resetPassword(String phone, String secondpwd, String checkCode) {

        // Only the MD5 of the confirmed password is sent, not the plain text.
        APIClient.forgetPwdByPhone(phone, MD5.getMd5(secondpwd), checkCode, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                // The loading view stays up from here until onFinish hides it.
                showLoadingView();
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                try {
                    BaseResponse<LoginUser> stringResponse = new Gson().fromJson(content, new TypeToken<BaseResponse<LoginUser>>() {
                    }.getType());
                    ResponseUtil.checkResponse(stringResponse);
                    // On success, the server message is shown only when non-empty and then login
                    // opens; this screen is not finished. Other statuses show their message, and
                    // any exception while parsing or checking shows a format-error toast.
                    if (stringResponse.isSuccess()) {
                        if (!TextUtils.isEmpty(stringResponse.getMsg())) {
                            showToast(stringResponse.getMsg());
                        }
                        startActivity(LoginAct.newIntent(ChangePwdAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(stringResponse.getStatus(), stringResponse.getMsg()));
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                }
            }
        });


    }
}
