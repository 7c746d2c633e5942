/*
 * Sends a password-reset request for an email address. A click on the submit button checks the
 * input and the network, then submit1 sends the address through APIClient.forgetPwd. The response
 * handler parses the reply and either shows a dialog that closes the screen or shows a toast. The
 * handler of the request in flight is kept in mHttpHandler so that a newer request or onDestroy
 * can cancel it.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.BaseFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.uimodule.util.HttpStateUtil;

public class FindPwdFragment extends BaseFragment {

	@ViewInject(R.id.et_find_emil)EditText find_emil;
	@Override
	protected int getContentView() {
		return R.layout.findpwd_fragment;
	}
	@OnClick(R.id.btn_find_pwd)
	public void action1(View v){
		String username = find_emil.getText().toString();
		if (TextUtils.isEmpty(username)) {
			showShortToast("请输入邮箱账号");
			return;
		} else if (!RegexUtil.isEmail(username)) {
			showShortToast(getString(R.string.email_format_tip));
			return;
		}
		if (!HttpStateUtil.isConnect(getActivity())) {
			showShortToast("网络未连接！");
			return;
		}
		submit1(username);
	}
	
	private void submit1(String username) {
		APIClient.forgetPwd(username, new AsyncHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView();
			}

			@Override
			public void onFinish() {
				// Cleared on finish, so onDestroy has nothing left to cancel once this request is
				// done.
				mHttpHandler = null;
				hideLoadingView();
			}

			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				StringResponse response;
				// A parse error or a rejection by checkResponse ends here with the data-format
				// toast; response is never used in that case.
				try {
					response = new Gson().fromJson(content,
							new TypeToken<StringResponse>() {
							}.getType());
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showShortToast(R.string.data_format_error);
					return;
				}

				// On success the server's message is shown if there is one, otherwise a fixed
				// notice that the email was sent. Pressing the dialog button closes the screen.
				if (response.isSuccess()) {
					String msg;
					if (TextUtils.isEmpty(response.getMsg())) {
						msg = "重置邮件已发送，请注意查收";
					} else {
						msg = response.getMsg();
					}
					AlertDialogUtil.showAlert2(getActivity(), "提示", msg,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
				} else {
					showShortToast(
							StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showShortToast(R.string.load_server_failure);
			}
		});
	}
	
	/**
	 * Handler of the current request, or null. It is set in onPreExecute and cleared in onFinish.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	
	@Override
	public void onDestroy() {
		HttpHanderUtil.cancel(mHttpHandler);
		super.onDestroy();
	}
	
}
