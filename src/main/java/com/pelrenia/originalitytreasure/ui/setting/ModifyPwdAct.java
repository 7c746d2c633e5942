/*
 * Lets a logged-in user change the password. The confirm button reads the three fields and checks
 * them in order: old password, new password, then the repeat. Only when all three pass does it
 * call passwordModification. That method passes both passwords through MD5.getMd5 and sends them
 * with the current user id through APIClient.modifyPwd. The reply either saves the new hash and
 * closes the screen, opens the login screen when the server reports no login, or shows a status
 * message; mHttpHandler tracks the running request so a newer one or onDestroy can cancel it.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;

/**
 * 修改密码界面
 */
public class ModifyPwdAct extends BaseActivity {
    @Override
    protected int getContentViewResId() {
        return R.layout.act_setting_modify_pwd;
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ModifyPwdAct.class);
    }

    private EditText oldPwdET, newPwdET, checkNewPwdET;
    private HeaderView headerView;

    @Override
    public void initData() {

    }

    @Override
    public void findViews() {
        headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_modify_pwd);
        headerView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });

        oldPwdET = (EditText) findViewById(R.id.modify_pwd_old);
        newPwdET = (EditText) findViewById(R.id.modify_pwd_new);
        checkNewPwdET = (EditText) findViewById(R.id.modify_pwd_new_check);
        Button confirmBtn = (Button) findViewById(R.id.modify_pwd_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                String oldPwd = oldPwdET.getText().toString();
                String newPwd = newPwdET.getText().toString();
                String checkNewPwd = checkNewPwdET.getText().toString();

                // && short-circuits, so checking stops at the first failure and only one toast
                // appears; for example, an empty old password stops before the new password is
                // examined.
                if (checkOldPwd(oldPwd) && checkNewPwd(newPwd) && checkNewPwd(newPwd, checkNewPwd)) {
                    passwordModification(oldPwd, newPwd);
                }
            }
        });
    }

    @Override
    public void showContent() {

    }

    /**
     * 检查旧密码
     *
     * @return 信息格式正确返回true，错误返回false
     */
    private boolean checkOldPwd(String content) {

        // Empty input gets its own toast before the RegexUtil.isPassword format test runs.
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.setting_hint_input_old_pwd);
            return false;
        } else if (!RegexUtil.isPassword(content)) {
            showToast(R.string.setting_hint_input_old_pwd_false);
            return false;
        }
        return true;
    }

    /**
     * 检查新密码
     *
     * @return 信息格式正确返回true，错误返回false
     */
    private boolean checkNewPwd(String content) {
        // This one-argument overload checks a single password's format; the two-argument overload
        // below compares the two entries.
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.setting_hint_input_new_pwd);
            return false;
        } else if (!RegexUtil.isPassword(content)) {
            showToast(R.string.setting_hint_input_new_pwd_false);
            return false;
        }
        return true;
    }

    /**
     * 检查两次输入的新密码是否一致
     */
    private boolean checkNewPwd(String newPwd, String checkNewPwd) {
        // Exact, case-sensitive String.equals; newPwd is non-null because it comes from
        // getText().toString().
        if (!newPwd.equals(checkNewPwd)) {
            showToast(R.string.setting_hint_input_new_pwd_not_equal);
            return false;
        }
        return true;
    }

    private AsyncHttpResponseHandler mHttpHandler;

    private void passwordModification(final String oldPwd, String pwd) {
        if (!Constants.hashLogin())
            startActivity(LoginAct.newIntent(this));
        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
        } else {
            // newPwdMd5 is final so the success callback can store the same hash that was sent.
            final String oldPwdMd5 = MD5.getMd5(oldPwd);
            final String newPwdMd5 = MD5.getMd5(pwd);
            // Arguments go in the order user id, new hash, old hash; Constants.getUserInfo() must
            // return a user here because getId is called on it.
            APIClient.modifyPwd(Constants.getUserInfo().getId(), newPwdMd5, oldPwdMd5, new TextHttpResponseHandler() {
                @Override
                protected void onPreExecute() {
                    showLoadingView();
                    // Cancels any earlier modification request before this one is recorded as the
                    // current one.
                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;
                }

                @Override
                public void onFinish() {
                    mHttpHandler = null;
                    hideLoadingView();
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        Gson gson = new Gson();
                        StringResponse response = NBSGsonInstrumentation.fromJson(gson, content, StringResponse.class);
                        ResponseUtil.checkResponse(response);
                        if (response.isSuccess()) {
                            showToast(getString(R.string.tip_modify_pwd_success));
                            // Writes the sent hash into the saved user info, so the stored user
                            // carries the password hash the server accepted.
                            LoginUser loginUser = Constants.getUserInfo();
                            loginUser.setPasswd(newPwdMd5);
                            Constants.saveUserInfo(loginUser);
                            finish();
                        } else if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(ModifyPwdAct.this));
                        } else {
                            // Any other status becomes a toast built by StatusMsg.getStatusMsg
                            // from the status and the server's message.
                            showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                        }
                    } catch (Exception e) {
                        LogUtils.w(e);
                        showToast(R.string.tip_data_format_error);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    LogUtils.d(content);
                    showToast(R.string.tip_http_request_error);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tracked when the screen is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }
}
