/*
 * Binds or changes the user's email through a verification code sent by the server. initData marks
 * a first-time binding when the stored user has no email; that hides the password field and sends
 * an empty password with userPwdNeed 0, while otherwise the password must pass checkPwd and is
 * sent as its MD5 hash with userPwdNeed 1. After the server confirms that a code was sent,
 * VerifyCodeSecondHandler runs a one-second countdown that keeps the send button disabled. Both
 * requests share mHttpHandler, so starting one cancels the other if it is still running.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.lang.reflect.Type;

/**
 * @describe 类描述：邮箱认证页面
 */
public class EmailAuthenticationAct extends BaseActivity {
	/**
	 * Countdown length in seconds; each tick lasts one second, so the send button is enabled again
	 * about 60 seconds after a code is sent.
	 */
	private static final int EFFECTIVE_TIME = 60;
	private EditText pwdET;
	private EditText emailET;
	private EditText verifyCodeET;
	private TextView sendVerifyTV;
	private LinearLayout pwdLL;

	private boolean isFirstTime = false;
	private int limitTime = 0;
	private Handler handler;
	/**
	 * Checked on every tick; setting it to false makes the next tick do nothing, which ends the
	 * chain of delayed messages.
	 */
	private boolean isTimerAlive;
	/**
	 * The request now in flight, cleared in onFinish and cancelled when a newer request starts or
	 * the screen is destroyed.
	 */
	private AsyncHttpResponseHandler mHttpHandler;

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, EmailAuthenticationAct.class);
		return intent;
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.act_email_authentication;
	}

	@Override
	protected void initData() {
		// Read once at start, so isFirstTime stays fixed while this screen is open.
		if (TextUtils.isEmpty(Constants.getUserInfo().getEmail())) {
			isFirstTime = true;
		}
	}

	@Override
	protected void findViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.header);
		headerView.init(HeaderView.HeaderStyle.THREE_TEXT);
		headerView.setTitle(R.string.header_title_email_authentication);
		headerView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Stops the countdown so a pending tick does not update views after finish.
				isTimerAlive = false;
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		pwdLL = ((LinearLayout) findViewById(R.id.ll_email_authentication_pwd));
		pwdET = ((EditText) findViewById(R.id.et_email_authentication_password));
		emailET = ((EditText) findViewById(R.id.et_email_authentication_email));
		verifyCodeET = ((EditText) findViewById(R.id.et_email_authentication_verify));
		sendVerifyTV = ((TextView) findViewById(R.id.tv_email_authentication_send_verify));
		sendVerifyTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				String email = emailET.getText().toString();
				if (checkEmail(email)) {
					// The handler is created once and the count reset before the request. The
					// countdown only starts once the server confirms the code was sent.
					initVerifyCodeSecondHandler();
					getVerifyCode(email);
				}
			}
		});
		Button authenticateBtn = (Button) findViewById(R.id.btn_email_authentication_verify);
		authenticateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				String pwd = "";
				if(!isFirstTime){
					pwd = pwdET.getText().toString();
					if (checkPwd(pwd)) {
						// Only the hash of a valid password is sent; an invalid one has already
						// shown a toast and ends the submit.
						pwd = MD5.getMd5(pwd);
					} else {
						return;
					}
				}
				String email = emailET.getText().toString();
				String verifyCode = verifyCodeET.getText().toString();
				if (checkEmail(email) && checkVerifyCode(verifyCode)) {

					String userPwdNeed = isFirstTime ? "0" : "1";
					authenticateEmail(pwd, email, verifyCode, userPwdNeed);
				}
			}
		});
	}

	@Override
	protected void showContent() {
		if (isFirstTime) {
			pwdLL.setVisibility(View.GONE);
			emailET.setHint(R.string.email_address_hint);
		}
	}

	/**
	 * Shows a toast for the first rule that fails, checking empty before format, and returns
	 * false; checkVerifyCode and checkPwd follow the same pattern.
	 */
	private boolean checkEmail(String email) {
		boolean result = false;
		if (TextUtils.isEmpty(email)) {
			showToast(R.string.tip_empty);
		} else if (!RegexUtil.isEmail(email)) {
			showToast(R.string.tip_format_email);
		} else {
			result = true;
		}
		return result;
	}

	private boolean checkVerifyCode(String verifyCode) {
		boolean result = false;
		if (TextUtils.isEmpty(verifyCode)) {
			showToast(R.string.tip_empty);
		} else if (!RegexUtil.isVerifyCode(verifyCode)) {
			showToast(R.string.tip_format_verify_code);
		} else {
			result = true;
		}
		return result;
	}

	private boolean checkPwd(String pwd) {
		boolean result = false;
		if (TextUtils.isEmpty(pwd)) {
			showToast(R.string.tip_empty);
		} else if (!RegexUtil.isPassword(pwd)) {
			showToast(R.string.tip_format_pwd);
		} else {
			result = true;
		}
		return result;
	}

	private void authenticateEmail(String pwd, final String email, String verifyCode, String userPwdNeed) {
		APIClient.updateUserEmailByPwd(pwd, email, verifyCode, userPwdNeed, new TextHttpResponseHandler() {
			public void onFinish() {
				super.onFinish();
				mHttpHandler = null;
			};

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingView();
				// Cancels any earlier request, such as a pending code send, before this one
				// becomes the current handler.
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
			}

			@Override
			public void onFailure(Throwable throwable, String content) {
				hideLoadingView();
				showToast(R.string.tip_http_request_error);

				LogUtils.d(content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				hideLoadingView();
				StringResponse response;
				try {
					Gson gson = new Gson();
					response = NBSGsonInstrumentation.fromJson(gson, content, StringResponse.class);
					// Any exception from parsing or from checkResponse counts as malformed data,
					// and the method returns before the response is read.
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.tip_data_format_error);
					return;
				}
				if (response.isSuccess()) {
					isTimerAlive = false;
					Intent intent = new Intent();
					// The verified address goes back to the caller under the result key.
					intent.putExtra("result", email);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}
		});
	}

	/**
	 * Tells the user that a code went to this address; the confirm callback does nothing, so the
	 * dialog only informs.
	 */
	private void sendVerifyCodeSuccess(String email) {
		// 提示文字
		String verifyMsg = String.format(getString(R.string.personal_email_authentication_success), email);
		// 显示确定弹框，点击确定后，输入验证码
		AlertDialogUtil.showMsgConfirmDialog(this, verifyMsg, new AlertDialogUtil.ConfirmListener() {

			@Override
			public void success() {

			}
		});
	}

	private class VerifyCodeSecondHandler extends Handler {
		public void handleMessage(Message msg) {
			if (isTimerAlive) {
				// Worked count: limitTime starts at 60, so the first tick shows 59 and the
				// sixtieth tick reaches 0, which enables the button again and resets the count.
				limitTime--;
				if (limitTime > 0) {
					sendVerifyTV.setEnabled(false);
					sendVerifyTV.setText(String.format(getString(R.string.verify_code_surplus_second), limitTime));
					sendVerifyTV.setBackgroundColor(Color.GRAY);
					// Each tick schedules the next one, so the countdown continues only while
					// isTimerAlive stays true.
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					sendVerifyTV.setEnabled(true);
					sendVerifyTV.setText(R.string.verify_code_send_again);
					sendVerifyTV.setBackgroundResource(R.drawable.blue_btn_small_bg);
					limitTime = EFFECTIVE_TIME;
					isTimerAlive = false;
				}
			}
		}
	}

	private void initVerifyCodeSecondHandler() {
		if (handler == null) {
			handler = new VerifyCodeSecondHandler();
		}
		// Every send starts the count again at the full 60 seconds.
		limitTime = EFFECTIVE_TIME;
	}

	/**
	 * 验证码
	 */
	private void getVerifyCode(final String email) {
		APIClient.getVerifyCodeForActiveEmail(email, new TextHttpResponseHandler() {
			public void onFinish() {
				mHttpHandler = null;
			};

			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView();
			}

			@Override
			public void onSuccess(int statusCode, String responseString) {
				hideLoadingView();
				StringResponse response;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<StringResponse>() {
					}.getType();
					response = (StringResponse) NBSGsonInstrumentation.fromJson(gson, responseString, type);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.tip_data_format_error);
					return;
				}
				if (response.isSuccess()) {
					isTimerAlive = true;
					// The first tick comes one second after success. A tick still pending from an
					// earlier send is dropped, so only one countdown runs.
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 1000);
					sendVerifyCodeSuccess(email);
				} else {
					showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// On a network failure the countdown never starts, so the button stays usable for
				// another try.
				hideLoadingView();
				showToast(R.string.tip_http_request_error);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending tick messages stay queued but are ignored once isTimerAlive is false.
		isTimerAlive = false;
		HttpHanderUtil.cancel(mHttpHandler);
		mHttpHandler = null;
	}
}
