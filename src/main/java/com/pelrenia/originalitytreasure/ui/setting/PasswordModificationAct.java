/*
 * Screen where a logged-in user changes their password. Pressing commit hides the keyboard, trims
 * and checks the three fields, and then passwordModification checks login and network state. It
 * hashes the old and new passwords with MD5 and sends them through APIClient.modifyPwd. The
 * response handler keeps itself in mHttpHandler while it runs, so a newer submit cancels an older
 * request and onDestroy cancels whatever is still pending. On success the local session is
 * cleared, a LOGOUT event is posted, and the login screen replaces this one.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.event.EventAction;
import com.pelrenia.originalitytreasure.event.EventType;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.HttpStateUtil;

import de.greenrobot.event.EventBus;

/**
 * 描述：修改密码
 */
public class PasswordModificationAct extends BaseActivity {

    @ViewInject(R.id.et_old_pwd)
    EditText mOld;
    @ViewInject(R.id.et_pwd)
    EditText mPwd;
    @ViewInject(R.id.et_pwd_2)
    EditText mPwd2;

    /**
     * Handler of the request now in flight, or null. onPreExecute sets it and onFinish clears it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    public static Intent newIntent(Context context) {
        return new Intent(context, PasswordModificationAct.class);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_password_modification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.password_modification);
    }

    /**
     * Checks run in order and the first failure shows its toast and returns, so the user sees only
     * one message at a time. Both the old and the new password must pass the length rule.
     */
    @OnClick(R.id.btn_commit)
    public void registerAction(View view) {
        KeyboardUtil.hideSoftInput(this);

        // Values are trimmed, so surrounding spaces are dropped. For example, "abc123 " and
        // "abc123" count as the same password in the equality check below.
        String oldPwd = mOld.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();
        String pwd2 = mPwd2.getText().toString().trim();

        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        } else if (!RegexUtil.checkPasswordLength(oldPwd)) {
            showToast(getString(R.string.password_format_tip));
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            showToast("请输入新密码");
            return;
        } else if (!RegexUtil.checkPasswordLength(pwd)) {
            showToast(getString(R.string.password_format_tip));
            return;
        } else if (!pwd.equals(pwd2)) {
            showToast("新密码与确认密码不一致");
            return;
        }

        passwordModification(oldPwd, pwd);
    }

    private void passwordModification(String oldPwd, String pwd) {

        // The login check happens only here, after the fields pass, because the user id sent below
        // comes from Constants.getUserInfo().
        if (!Constants.hashLogin()) {
            showToast("用户未登录");
            return;
        }

        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
            return ;
        }
        // Only MD5 hashes leave the device. modifyPwd takes the new hash before the old one, which
        // is the reverse of this method's parameter order.
        String OLDMD5PWD = MD5.getMd5(oldPwd);
        String NEWMD5PWD = MD5.getMd5(pwd);
        APIClient.modifyPwd(
                Constants.getUserInfo().getId(),NEWMD5PWD,OLDMD5PWD,
                new AsyncHttpResponseHandler() {

                    @Override
                    protected void onPreExecute() {
                        // Cancels any earlier pending request before this handler takes its place,
                        // so at most one modification runs at a time.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                        showLoadingView();
                    }

                    @Override
                    public void onFinish() {
                        // Cleared when the request ends, so a later cancel in onDestroy does not
                        // act on a finished handler.
                        mHttpHandler = null;
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        StringResponse response;
                        // An exception from either Gson parsing or ResponseUtil.checkResponse is
                        // logged and shown as a data format error. Nothing else in this handler
                        // then runs.
                        try {
                            response = new Gson().fromJson(content, StringResponse.class);
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.data_format_error);
                            return;
                        }
                        if (response.isSuccess()) {
                            showToast(getString(R.string.modify_pwd_success));
                            // Clears the stored login and broadcasts LOGOUT to event subscribers.
                            // It then opens the login screen and finishes this one, so Back does
                            // not return to it.
                            Constants.logout();
                            EventBus.getDefault().post(new EventAction(EventType.LOGOUT));
                            startActivity(LoginAct.newIntent(PasswordModificationAct.this));
                            finish();
                        } else if (StatusMsg.isNoLogin(response.getStatus())){
                            startActivity(LoginAct.newIntent(PasswordModificationAct.this));
                        }else {
                            showToast(StatusMsg.getStatusMsg(
                                    response.getStatus(), response.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        LogUtils.d(content);
                        showToast(R.string.load_server_failure);
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request, if any, and drops the reference as the screen is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
