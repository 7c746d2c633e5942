/*
 * Edits one user profile field, chosen by an integer type code from the intent, in a single
 * EditText. init sets the hint and keyboard for that code and wires one action. Types 3 and 4 get
 * a phone-change button with an SMS code row, or an email activation button. Every other known
 * type gets a header save button that runs submit, which validates the text through getChangetUser
 * and sends the whole user object. All requests share mHttpHandler: each one's onPreExecute
 * cancels and replaces the previous handler, and its onFinish clears it. Success hands a "result"
 * string back through setResult before finishing.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.UserInfoUpdateRequest;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.uimodule.util.HttpStateUtil;

/**
 * @Description 修改昵称，手机号，固定电话，邮箱，邮编，地址，微信号
 */
public class EditTextUserInfoAct extends BaseActivity {
    /**
     * The one input used by every type; it is also where the phone and email buttons read the
     * number or address they send.
     */
    @ViewInject(R.id.et_text)
    EditText mText;
    @ViewInject(R.id.tv_text)
    TextView showEmail;

    /**
     * These are found in init only for type 3 (activateBtn also for type 4) and stay null
     * otherwise, so their listeners and the countdown are only wired on the mobile screen.
     */
    private EditText verifiCodeInput;
    private LinearLayout verifiCodeLL;
    private TextView veriCodeSend;
    private Button activateBtn;
    /**
     * Handler of the request in flight, or null. A new request cancels the previous one before
     * storing itself, and onDestroy cancels whatever is left.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Only the int code of the type goes into the intent. onCreate reads it back under the same
     * "type" key, and the save button compares against the "value" extra to detect an unchanged
     * entry.
     */
    public static Intent newIntent(Context context, Type type, String value, String emailActivate) {
        Intent intent = new Intent(context, EditTextUserInfoAct.class);
        intent.putExtra("type", type.value);
        intent.putExtra("value", value);
        intent.putExtra("emailActivate", emailActivate);
        return intent;
    }

    /**
     * Same as the four-argument form with a null emailActivate extra.
     */
    public static Intent newIntent(Context context, Type type, String value) {
        return EditTextUserInfoAct.newIntent(context, type, value, null);
    }

    public int getContentViewResId() {
        return R.layout.act_edit_text_user_info;
    }

    /**
     * Seconds left before a new code may be requested. It is reset to 60 when a countdown ends, so
     * the next successful request starts again from 60.
     */
    private int limitTime = 60;
    /**
     * Each message is one tick. The first tick arrives one second after a successful code request
     * and turns 60 into 59, showing 59 seconds left. The handler reposts itself every 1000 ms
     * until the 60th tick brings limitTime to 0, when the view is re-enabled with the resend
     * label.
     */
    private Handler updateTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            limitTime--;
            if(limitTime > 0){
                veriCodeSend.setEnabled(false);
                veriCodeSend.setText("还剩"+ limitTime +"秒");
                veriCodeSend.setBackgroundColor(Color.GRAY);
                veriCodeSend.setBackgroundResource(R.drawable.bg_textview_wait);
                updateTimeHandler.sendEmptyMessageDelayed(0, 1000);
            }else{
                veriCodeSend.setBackgroundResource(R.drawable.bg_textview_check);
                veriCodeSend.setEnabled(true);
                veriCodeSend.setText("重发");
                limitTime = 60;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String value = getIntent().getStringExtra("value");
        // A missing type extra gives 0, which init's default case treats as unknown.
        int type = getIntent().getIntExtra("type", 0);
        String emailActivate = getIntent().getStringExtra("emailActivate");
        init(value, type, emailActivate);
    }

    /**
     * The first switch picks title, hint and input type per code, and the second switch wires the
     * action. The order matters because the header title comes from the first switch.
     */
    private void init(String text, int type, String emailActivate) {
        String title = "";
        int inputType = InputType.TYPE_CLASS_TEXT;
        // hint starts as the empty title. Cases 1 and 3 to 7 reuse the title, and only case 2
        // shows a format sample.
        String hint = title;
        switch (type) {
            case 1:
                title = "昵称";
                hint = title;
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
            case 2:
                title = "固定电话";
                hint = "固定电话(010-XXXXXXXX)";
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            case 3:
                title = "手机号";
                hint = title;
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            case 4:
                title = "邮箱";
                hint = title;
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case 5:
                title = "邮编";
                hint = title;
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case 6:
                title = "地址";
                hint = title;
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
            case 7:
                title = "微信号";
                hint = title;
                inputType = InputType.TYPE_CLASS_TEXT;
                break;
            // An unknown code returns here, so no hint, input type, header or button is set.
            default:
                return;
        }
        mText.setHint(hint);
        mText.setText(text);
        mText.setInputType(inputType);
        KeyboardUtil.showSoftInputDelay(mText, mText.getText().length());

        switch (type){
            case 3:
                initHeader("手机号");
                mText.setText(text);
                activateBtn = (Button)findViewById(R.id.btn_activate);
                activateBtn.setVisibility(View.VISIBLE);
                activateBtn.setOnClickListener(new UpdatePhoneClick());//激活绑定监听

                verifiCodeLL = (LinearLayout)findViewById(R.id.edit_user_info_verifi_code);//验证码输入布局绑定
                verifiCodeLL.setVisibility(View.VISIBLE);
                verifiCodeInput = (EditText)verifiCodeLL.findViewById(R.id.find_verification);//验证码输入界面控件获取
                veriCodeSend = (TextView)verifiCodeLL.findViewById(R.id.verification_code_find);
                veriCodeSend.setOnClickListener(new RequestVeriCodeClick());//请求验证码发送绑定
                break;
            case 4:
                initHeader("邮箱");
                mText.setText(text);
                activateBtn = (Button)findViewById(R.id.btn_activate);
                activateBtn.setVisibility(View.VISIBLE);
                activateBtn.setOnClickListener(new ActivateClick());//邮箱验证绑定
                break;
            default:
                    initHeaderRightText(title, "保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares against the value the screen opened with. If that extra is null
                        // the check is skipped, and even empty text goes on to submit, where
                        // getChangetUser rejects it.
                        String value = getIntent().getStringExtra("value");
                        String change = mText.getText().toString();
                        if(value != null && value.equals(change)){
                            showToast("请修改内容");
                        }else{
                            // The connectivity check happens before any validation, so offline
                            // input is never checked.
                            if(!HttpStateUtil.isConnect(getApplicationContext())){
                                showToast("网络未连接！");
                            }else{
                                submit(change);
                            }
                        }

                    }
                });
                break;
        }

    }

    /**
     * @Description 获取修改的用户对象，对输入的内容合法性进行验证
     * @param change 修改的值
     * @return
     */
    private LoginUser getChangetUser(String change){
        // The type is reread from the intent rather than passed in. Empty or null text is rejected
        // before the switch, so every case sees non-empty input.
        int type = getIntent().getIntExtra("type", 0);
        // Each rejection shows a toast and returns null before any setter runs, leaving the object
        // from Constants.getUserInfo() unchanged. On success the one matching field is set on that
        // object before the server answers.
        LoginUser user = Constants.getUserInfo();
        if (TextUtils.isEmpty(change)) {
            showToast("内容为空！");
            return null;
        }
        switch (type) {
            case 1:
                // Length counts Java chars: 15 passes and 16 is rejected.
                if(change.length() > 15){
                    showToast("昵称长度最多为15个字");
                    return null;
                }
                user.setNickName(change);
                break;
            case 2:
                if (!RegexUtil.isPhone(change)) {
                    showToast("固定电话格式不正确");
                    return null;
                }
                user.setPhone(change);
                break;
            case 3:
                if (!RegexUtil.isMobileNum(change)) {
                    showToast("手机号格式不正确");
                    return null;
                }
                user.setMobile(change);
                break;
            case 4:
                if (!RegexUtil.isEmail(change)) {
                    showToast("邮箱格式不正确");
                    return null;
                }
                user.setEmail(change);
                break;
            case 5:
                if (!RegexUtil.isZipCode(change)) {
                    showToast("邮编格式不正确");
                    return null;
                }
                user.setZipCode(change);
                break;
            case 6:
                // The same char count as the nickname: 200 passes and 201 is rejected.
                if(change.length() > 200){
                    showToast("地址长度最多为200个字");
                    return null;
                }
                user.setAddress(change);
                break;
            case 7:
                if (!RegexUtil.isWeiXinNum(change)) {
                    showToast("微信号仅支持6-20个字母，数字，下划线或减号，以字母开头");
                    return null;
                }
                user.setWechatNum(change);
            default:
                break;
        }
        return user;
    }

    /**
     * @Description 提交修改后的信息到服务器做用户信息更新
     * @param change
     *            修改后的内容
     */
    private void submit(final String change) {
        // A null user means getChangetUser has already shown its toast, so submit only returns and
        // sends nothing.
        KeyboardUtil.hideKeyboard(this, mText);
        LoginUser user = getChangetUser(change);
        if (user == null) {
            return;
        }
        // The request carries the whole validated user object with the changed field set, plus a
        // null first argument.
        APIClient.userInfoUpdate(new UserInfoUpdateRequest(null, user), new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // The previous request is cancelled before this handler becomes current, so a late
                // reply from an older request cannot overwrite this one's state.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在保存");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<LoginUser> response;
                Gson gson = new Gson();
                try {
                    // The TypeToken keeps the generic type, so getData() yields a LoginUser for
                    // updateUser. An exception from fromJson or checkResponse ends in the
                    // data-format toast with no result set.
                    response = gson.fromJson(content, new TypeToken<BaseResponse<LoginUser>>(){}.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                // The server's LoginUser data is merged into the stored user and saved. The
                // result extra carries the raw input text, not the server's value.
                if (response.isSuccess()) {
                    LoginUser user = Constants.getUserInfo();//更新内存中的用户对象
                    user.updateUser(response.getData());
                    Constants.saveUserInfo(user);

                    Intent intent = new Intent();
                    intent.putExtra("result", change);
                    setResult(RESULT_OK, intent);
                    finish();
                }else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // Opens login on top of this screen without finishing it or setting a result,
                    // so the edit can be retried afterwards.
                    startActivity(LoginAct.newIntent(EditTextUserInfoAct.this));
                }else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(),response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure and clears the shared handler, so onDestroy has
                // nothing left to cancel.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still running so its callbacks do not touch this finished screen.
        HttpHanderUtil.cancel(mHttpHandler);

        // Drops pending ticks so the countdown does not keep updating veriCodeSend after the
        // activity is gone.
        updateTimeHandler.removeMessages(0);
    }

    /**
     * Maps each editable field to the int code that travels in the intent and that init and
     * getChangetUser switch on.
     */
    public enum Type {
        NICK_NAME(1),
        PHONE(2),
        MOBILE(3),
        EMAIL(4),
        ZIP_CODE(5),
        ADDR(6),
        WEIXIN(7)
        ;
        private int value = 0;

        private Type(int value) {
            this.value = value;
        }

        /**
         * Reverse lookup from the int code, returning null for anything outside 1 to 7. This int
         * overload sits beside the String valueOf that every enum has.
         */
        public static Type valueOf(int value) {
            switch (value) {
                case 1:
                    return NICK_NAME;
                case 2:
                    return PHONE;
                case 3:
                    return MOBILE;
                case 4:
                    return EMAIL;
                case 5:
                    return ZIP_CODE;
                case 6:
                    return ADDR;
                case 7:
                    return WEIXIN;
                default:
                    return null;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * @Description 邮箱激活绑定监听
     */
    private class ActivateClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unlike UpdatePhoneClick, connectivity is checked before the address is read or
            // validated.
            if(!HttpStateUtil.isConnect(getApplicationContext())){
                showToast("网络未连接！");
            }else{
                final String change = mText.getText().toString();
                KeyboardUtil.hideKeyboard(EditTextUserInfoAct.this, mText);
                if (!RegexUtil.isEmail(change)) {
                    showToast("邮箱格式不正确");
                }else{
                    // Sends the typed address, which may differ from the opening value. The stored
                    // user object is not changed on this path.
                    APIClient.activateEmail(change, new AsyncHttpResponseHandler() {
                        @Override
                        protected void onPreExecute() {
                            HttpHanderUtil.cancel(mHttpHandler);
                            mHttpHandler = this;
                            showLoadingView("正在激活");
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            BaseResponse<LoginUser> response;
                            Gson gson = new Gson();
                            try {
                                // Parsed as raw BaseResponse.class, so the data field is not typed
                                // as LoginUser. Only status and msg are used here.
                                response = gson.fromJson(content, BaseResponse.class);
                                ResponseUtil.checkResponse(response);
                            } catch (Exception e) {
                                LogUtils.w(e);
                                showToast(R.string.data_format_error);
                                return;
                            }
                            // On success the server's message, not the address, is shown and
                            // returned as the "result" extra.
                            if (response.isSuccess()) {
                                String msg = response.getMsg();
                                showMessage(msg);

                                Intent intent = new Intent();
                                intent.putExtra("result", msg);
                                setResult(RESULT_OK, intent);
                                finish();
                            }else if (StatusMsg.isNoLogin(response.getStatus())) {
                                startActivity(LoginAct.newIntent(EditTextUserInfoAct.this));
                            }else {
                                showToast(StatusMsg.getStatusMsg(response.getStatus(),response.getMsg()));
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            showToast(R.string.load_server_failure);
                        }

                        @Override
                        public void onFinish() {
                            mHttpHandler = null;
                            hideLoadingView();
                        }
                    });
                }
            }
        }
    }

    /**
     * @Description 请求验证码发送绑定监听
     */
    private class RequestVeriCodeClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(!HttpStateUtil.isConnect(getApplicationContext())){
                showToast("网络未连接！");
            }else{
                // Empty input is reported separately from a bad format, so the user sees which one
                // failed.
                String phone = mText.getText().toString();
                KeyboardUtil.hideKeyboard(EditTextUserInfoAct.this, mText);
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                } else if (!RegexUtil.isMobileNum(phone)) {
                    showToast("手机号格式不正确");
                } else{
                    /* 发送网络请求 */
                    APIClient.getActivePhoneNumber(phone, new AsyncHttpResponseHandler(){

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            HttpHanderUtil.cancel(mHttpHandler);
                            mHttpHandler = this;
                            showLoadingView("正在请求验证码");
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            mHttpHandler = null;
                            hideLoadingView();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            StringResponse response;
                            Gson gson = new Gson();
                            try {
                                response = gson.fromJson(content, new TypeToken<StringResponse>(){}.getType());
                                ResponseUtil.checkResponse(response);
                            } catch (Exception e) {
                                LogUtils.w(e);
                                showToast(R.string.data_format_error);
                                return;
                            }
                            if (response.isSuccess()) {
                                // Clearing pending ticks first keeps one countdown chain running.
                                // Two chains would each decrement limitTime, and the label would
                                // drop two seconds per second.
                                updateTimeHandler.removeMessages(0);
                                updateTimeHandler.sendEmptyMessageDelayed(0, 1000);
                            }else{
                                showToast(StatusMsg.getStatusMsg(response.getStatus(),response.getMsg()));
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            showToast(R.string.load_server_failure);
                        }

                    });
                }
            }
        }
    }

    /**
     * @Description 修改手机号激活绑定监听
     */
    private class UpdatePhoneClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Checks run in order: empty phone, empty code, phone format, then connectivity. Only
            // the first one that fails is reported.
            String newPhoneNumber = mText.getText().toString();
            // verifiCodeInput is only found for type 3, the only type that attaches this listener.
            String vci = verifiCodeInput.getText().toString();
            if (TextUtils.isEmpty(newPhoneNumber)) {
                showToast("请输入手机号");
            }else if (TextUtils.isEmpty(vci)) {
                showToast("请输入验证码");
            } else if (!RegexUtil.isMobileNum(newPhoneNumber)) {
                showToast("手机号格式不正确");
            } else {
                if(!HttpStateUtil.isConnect(getApplicationContext())){
                    showToast("网络未连接！");
                }else{
                    // The typed number and code are the second and third arguments. The first and
                    // fourth are fixed literals passed as they are.
                    APIClient.updatePhoneByPwd("", newPhoneNumber, vci, "0", new AsyncHttpResponseHandler() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            HttpHanderUtil.cancel(mHttpHandler);
                            mHttpHandler = this;
                            showLoadingView("正在变更手机号");
                        }
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            mHttpHandler = null;
                            hideLoadingView();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            BaseResponse<LoginUser> response;
                            Gson gson = new Gson();
                            try {
                                // Parsed as raw BaseResponse.class, like the email path, because
                                // only status and msg are read.
                                response = gson.fromJson(content, BaseResponse.class);
                                ResponseUtil.checkResponse(response);
                            } catch (Exception e) {
                                LogUtils.w(e);
                                showToast(R.string.data_format_error);
                                return;
                            }
                            // The result extra carries the server's message, not the new number,
                            // and the stored user object is not updated here.
                            if (response.isSuccess()) {
                                String msg = response.getMsg();
                                showMessage(msg);

                                Intent intent = new Intent();
                                intent.putExtra("result", msg);
                                setResult(RESULT_OK, intent);
                                finish();
                            }else if (StatusMsg.isNoLogin(response.getStatus())) {
                                startActivity(LoginAct.newIntent(EditTextUserInfoAct.this));
                            }else {
                                showToast(StatusMsg.getStatusMsg(response.getStatus(),response.getMsg()));
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // Calls super first, then reports any transport failure with the same
                            // server-failure toast as the other requests.
                            showToast(R.string.load_server_failure);
                        }
                    });
                }
            }
        }
    }
}
