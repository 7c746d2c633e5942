/*
 * Lets the user change their nickname. The submit button hides the keyboard, checks that the text
 * is non-empty and at most 15 characters, and then posts it with APIClient.editNickName. On a
 * successful status the reply's msg decides the outcome: "true" shows the personal_nick_has_exist
 * toast, while "false" updates the cached LoginUser, returns RESULT_OK and closes the screen.
 * mHttpHandler holds the running request so that a newer submit or onDestroy can cancel it.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.personal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;

/**
 * 修改昵称
 */
public class EditNickNameAct extends BaseActivity {
    private HeaderView mHeaderView;
    private EditText mNickName;
    private Button submitView;
    /**
     * Request in flight. A newer submit or onDestroy cancels it, and onFinish sets it back to
     * null.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, EditNickNameAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_edit_nick_name;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        // The left header button, labelled cancel, closes the screen without setting a result.
        mHeaderView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                finish();
            }
        });
        mHeaderView.setTitle(R.string.header_title_edit_nickname);
        mNickName = (EditText) this.findViewById(R.id.et_edit_nick_name);
        submitView = (Button) this.findViewById(R.id.btn_submit_eidt);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                KeyboardUtil.hideKeyboard(EditNickNameAct.this, mNickName);
                String nickName = mNickName.getText().toString();
                // Validation failures show their own toast and send nothing.
                if (checkNickName(nickName)) {
                    submitUserInfo(nickName);
                }
            }
        });
    }

    @Override
    protected void showContent() {

    }


    /**
     * Length counts Java chars. A 15-char name passes, and 16 chars fail with tip_format_nickname.
     * Text made only of spaces is not empty, so it passes.
     */
    private boolean checkNickName(String nickName) {
        if (TextUtils.isEmpty(nickName)) {
            showToast(R.string.tip_empty);
            return false;
        } else if (nickName.length() > 15) {
            showToast(R.string.tip_format_nickname);
            return false;
        } else {
            return true;
        }
    }

    private void submitUserInfo(final String nickName) {
        APIClient.editNickName(nickName, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                showLoadingView();
                // Cancels an earlier pending submit before tracking this one.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                hideLoadingView();
                StringResponse baseResp;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<StringResponse>() {
                    }.getType();
                    baseResp = (StringResponse) NBSGsonInstrumentation.fromJson(gson,responseString, type);
                    ResponseUtil.checkResponse(baseResp);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                // A success status alone does not close the screen: msg must be "false". Any msg
                // other than "true" or "false" leaves the screen open with no toast.
                if (baseResp.isSuccess()) {
                    String msg = baseResp.getMsg();
                    if ("true".equals(msg)) {
                        showToast(R.string.personal_nick_has_exist);
                    } else if ("false".equals(msg)) {
                        showToast(R.string.personal_edit_nick_success);
                        // Writes the new name into the cached user and saves it back through
                        // Constants, so later reads of the user info see it.
                        LoginUser user = Constants.getUserInfo();
                        if (nickName != null) {
                            user.setNickName(nickName);
                        }
                        Constants.saveUserInfo(user);
                        // The activity that started this one for a result receives RESULT_OK
                        // before the screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                } else if (StatusMsg.isNoLogin(baseResp.getStatus())) {
                    // When the status means not logged in, the login screen opens and this screen
                    // stays beneath it.
                    startActivity(LoginAct.newIntent(EditNickNameAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(baseResp.getStatus(), baseResp.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String responseString) {
                hideLoadingView();
                LogUtils.d(responseString);
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending submit so its callbacks do not run against a finished activity.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
