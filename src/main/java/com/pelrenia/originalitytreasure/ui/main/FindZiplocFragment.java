/*
 * Starts a password reset by mobile number. Tapping the code button sends the number through
 * APIClient.getVerifyCodeForFindPwdByMobile. After a successful send, the Handler runs a countdown
 * that ticks once a second and keeps the button disabled and relabelled. The confirm button passes
 * the typed number and code on to ChangePwdAct in an Intent. onDestroy cancels the request in
 * flight and drops any pending countdown messages.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.BaseFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.ChangePwdAct;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.uimodule.util.HttpStateUtil;

/**
 * 找回密码
 */

public class FindZiplocFragment extends BaseFragment {

	/**
	 * Button for requesting a code. While it is disabled it also serves as the countdown label.
	 */
	@ViewInject(R.id.verification_code_find)
	TextView ver_code;
	@ViewInject(R.id.et_find_ziploc)
	EditText find_ziploc;// 手机号
	@ViewInject(R.id.find_verification)
	EditText find_verification;// 验证码
	private String email;

	@Override
	protected int getContentView() {
		return R.layout.findziploc_fragment;
	}

	// 获取短信验证码
	@OnClick(R.id.verification_code_find)
	public void action2(View view) {
		String find_ziplocs = find_ziploc.getText().toString();
		if (TextUtils.isEmpty(find_ziplocs)) {
			showShortToast("请输入手机号号");
			return;
		} else if (!HttpStateUtil.isConnect(getActivity())) {
			showShortToast("网络未连接！");
			return;
		} else {
			submit2(find_ziplocs);
		}

	}

	private void submit2(String phoneNum) {
		APIClient.getVerifyCodeForFindPwdByMobile(phoneNum,
				new AsyncHttpResponseHandler() {

					@Override
					protected void onPreExecute() {
						HttpHanderUtil.cancel(mHttpHandler);
						mHttpHandler = this;
						showLoadingView();
					}

					@Override
					public void onFinish() {
						mHttpHandler = null;
						hideLoadingView();
					}

					public void onSuccess(int statusCode, String content) {
						StringResponse ra;
						try {
							ra = new Gson().fromJson(content,
									new TypeToken<StringResponse>() {
									}.getType());
							ResponseUtil.checkResponse(ra);
						} catch (Exception e) {
							LogUtils.w(e);
							showShortToast(R.string.data_format_error);
							return;
						}
						if (ra.isSuccess()) {
							// The countdown starts one second after a successful send. The button
							// is disabled right away so no second countdown can start.
							ver_code.setEnabled(false);
							handler.sendEmptyMessageDelayed(0, 1000);
						} else {
							showShortToast(StatusMsg.getStatusMsg(
									ra.getStatus(), ra.getMsg()));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showShortToast(R.string.load_server_failure);
					}
				});
	}

	private AsyncHttpResponseHandler mHttpHandler;

	@Override
	public void onDestroy() {
		HttpHanderUtil.cancel(mHttpHandler);
		// Removes pending countdown ticks (message what 0), so handleMessage stops touching
		// ver_code once the fragment is destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Seconds left in the countdown. The handler resets it to 60 when it reaches zero, so the next
	 * send starts over.
	 */
	private int limitTime = 60;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Decrements before the check, so the first tick, one second after the send, shows 59.
			// The 59th tick brings limitTime to 0, re-enables the button with the resend label and
			// resets the count to 60, about 60 seconds after the send.
			limitTime--;
			if (limitTime > 0) {
				ver_code.setEnabled(false);
				ver_code.setText("还剩" + limitTime + "秒");
				ver_code.setBackgroundColor(Color.GRAY);
				ver_code.setBackgroundResource(R.drawable.bg_textview_wait);
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				ver_code.setBackgroundResource(R.drawable.bg_textview_check);
				ver_code.setEnabled(true);
				ver_code.setText("重发");
				limitTime = 60;
			}
		}

	};

	@OnClick(R.id.btn_ziploc)
	public void ziploc(View v) {
		// The phone number goes under the extra key "code" and the entered verification code under
		// "find_code"; both are trimmed first.
		String mVer_code = find_ziploc.getText().toString().trim();
		String mFind_verification = find_verification.getText().toString()
				.trim();
		Intent intent = new Intent(getActivity(), ChangePwdAct.class);
		intent.putExtra("code", mVer_code);
		intent.putExtra("find_code", mFind_verification);
		startActivity(intent);
	}

}
