/*
 * Second step of a trademark registration: it shows the mailing address and zip code from the data
 * handed over by the first step, then submits the registration. On submit, if a pending license
 * image path is set, the image is uploaded to OSS first, fetching and caching OSS credentials
 * beforehand when none are cached. The upload callback reports through mHandler, whose message 2
 * stores the object key as the ID picture and continues into submit. mHttpHandler tracks the one
 * HTTP request running for this screen, mTaskHandler the running upload, and onDestroy cancels
 * both and drops pending messages.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.TrademarkRegistrationData;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.uimodule.util.HttpStateUtil;

import java.util.Date;

public class TrademarkRegistration2Act extends BaseActivity {

	public static Intent newIntent(Context context,
			TrademarkRegistrationData mData) {
		Intent intent = new Intent(context, TrademarkRegistration2Act.class);
		// Stored under "obj", the key onCreate reads back with getSerializableExtra, so the data
		// must be Serializable.
		intent.putExtra("obj", mData);
		return intent;
	}

	@ViewInject(R.id.tv_info)
	TextView mDescribe;
	private TrademarkRegistrationData mData;
	private AsyncHttpResponseHandler mHttpHandler;

	@Override
	public int getContentViewResId() {
		return R.layout.act_trademark_registration_2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader(R.string.trademark_registration);
		// The activity must be started through newIntent: without the "obj" extra mData is null
		// and the getAddress call below throws.
		mData = (TrademarkRegistrationData) (getIntent()
				.getSerializableExtra("obj"));
		String info = getString(R.string.email_info, mData.getAddress(),
				mData.getZipCode());
		mDescribe.setText(info);
		// 上传附件用
		mHandler = new Handler() {
			// Created in onCreate on the main thread, so upload results posted from the
			// SaveCallback are handled on the UI thread.
			@Override
			public void handleMessage(Message msg) {
				// Either message means the upload has ended, so the task handle is dropped before
				// dispatching.
				mTaskHandler = null;
				// Code 2 is sent by the upload's onSuccess with the object key in obj; code 1 by
				// its onFailure.
				switch (msg.what) {
					case 2:
						// 成功，继续执行
						String url = (String) msg.obj;
						mData.setIdPicture(url);
						// Clearing the pending path makes a second tap after a failed submit go
						// straight to submit instead of uploading again.
						mData.setmTmpLicenseurl(null);
						submit(mData);
						break;
					case 1:
						// 上传失败，隐藏加载框
						hideLoadingView();
						break;
					default:
						break;
				}
			}
		};
	}

	@OnClick(R.id.btn_submit)
	public void action(View v) {
		if(!HttpStateUtil.isConnect(getApplicationContext())){
			showToast("网络未连接！");
			return;
		}

		// Three paths: a pending image with cached OSS info uploads at once, a pending image
		// without it fetches the info first, and no image submits directly.
		if(mData.getmTmpLicenseurl() != null){
			if(Constants.getOssInfo() != null){
				fileUpload(mData.getmTmpLicenseurl());
			}else{
				getOSSInfo(new ActionListener() {
					@Override
					public void error() {
						hideLoadingView();
					}

					@Override
					public void action() {
						fileUpload(mData.getmTmpLicenseurl());
					}
				});
			}
		}else{
			hideLoadingView();
			submit(mData);
		}
	}


	public void submit(TrademarkRegistrationData mData) {
		String creationid = mData.getCreationid();
		String use = mData.getUse();
		String tel = mData.getTel();
		String email = mData.getEmail();
		String country = mData.getCountry();
		String address = mData.getAddress();
		String postcode = mData.getZipCode();
		String desc = mData.getSoundRecordUrl();
		String ideaName = mData.getIdeaname();
		String applyUser = mData.getApplyuser();
		// Note the argument order: the sound record URL is passed as the description, ahead of the
		// postcode.
		APIClient.registTrademark(mData.getIdPicture(),creationid, use, tel,
				email, country, address, desc,postcode,ideaName,applyUser,
				new AsyncHttpResponseHandler() {

					@Override
					protected void onPreExecute() {
						// Cancels any request still tracked, so only one request of this screen
						// runs and onDestroy can cancel this one.
						HttpHanderUtil.cancel(mHttpHandler);
						mHttpHandler = this;
						showLoadingView();
					};

					@Override
					public void onFinish() {
						mHttpHandler = null;
						hideLoadingView();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtils.d(content);
						BaseResponse baseResponse;
						try {
							baseResponse = new Gson().fromJson(content,
									BaseResponse.class);
							ResponseUtil.checkResponse(baseResponse);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.data_format_error);
							return;
						}

						// On success the caller gets RESULT_OK, the trademark list opens and this
						// screen closes; a not-logged-in status opens login but keeps this screen,
						// so the user can submit again.
						if (baseResponse.isSuccess()) {
							setResult(RESULT_OK);
							showToast("提交成功");
							startActivity(TrademarkListAct.newIntent(TrademarkRegistration2Act.this));
							finish();
						} else if (StatusMsg.isNoLogin(baseResponse.getStatus())) {
							startActivity(LoginAct
									.newIntent(TrademarkRegistration2Act.this));
						} else {
							showToast(StatusMsg.getStatusMsg(
									baseResponse.getStatus(),
									baseResponse.getMsg()));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showToast(R.string.load_server_failure);
					}
				});
	}

	// 获取认证信息

	private void getOSSInfo(final ActionListener listener) {
		// Shows its own loading message; onFinish does not hide it, since success leads into
		// fileUpload, which replaces it, and every failure path calls listener.error, which hides
		// it.
		APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView("正在获取认证信息");
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseDateResponse<OSSInfo> obj;
				try {
					obj = new Gson().fromJson(content,
							new TypeToken<BaseDateResponse<OSSInfo>>() {
							}.getType());
					ResponseUtil.checkResponse(obj);
				} catch (Exception e) {
					LogUtils.w(e);
					listener.error();
					showToast(R.string.data_format_error);
					return;
				}
				if (obj.isSuccess()) {
					// Caching the info in Constants lets later submits skip this request and
					// upload at once.
					Constants.setOssInfo(obj.getDate());
					listener.action();
				} else if (StatusMsg.isNoLogin(obj.getStatus())) {
					listener.error();
					startActivity(LoginAct.newIntent(TrademarkRegistration2Act.this));
				} else {
					listener.error();
					showToast(StatusMsg.getStatusMsg(obj.getStatus(),
							obj.getMsg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.load_server_failure);
				listener.error();
			}
		});
	}

	private TaskHandler mTaskHandler;

	private Handler mHandler;

	private void fileUpload(String path) {
		showLoadingView("正在上传文件");
		// The object key is the current time in milliseconds plus the file extension, e.g.
		// "/sdcard/a.jpg" at time 1000 gives "1000.jpg"; a path with no "." makes lastIndexOf
		// return -1 and substring throw.
		int index = path.lastIndexOf(".");
		String fileExt = path.substring(index);

		String objectkey = new Date().getTime() + fileExt;
		mTaskHandler = OSSUtil.getInstance().uploadFile(objectkey, path, null,
				new SaveCallback() {
					@Override
					public void onProgress(String objectKey, int byteCount,
										   int totalSize) {
						LogUtils.d("progress:: byteCount:" + byteCount
								+ "totalSize:" + totalSize);
					}

					@Override
					public void onFailure(final String objectKey,
										  OSSException cause) {
						// Results go through mHandler rather than touching views here; the null
						// check covers callbacks that arrive after onDestroy has cleared it.
						if (mHandler != null) {
							mHandler.sendEmptyMessage(1);
						}
						if (cause != null) {
							// Only OSS-type exceptions are logged in detail; other failure types
							// only trigger the message above.
							if (cause.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
								String info = cause.toString();
								Exception e = cause.getException();
								LogUtils.w("objectKey:" + objectKey);
								LogUtils.w("info:" + info);
								LogUtils.w(e);
							}
						}

					}

					@Override
					public void onSuccess(String objectkey) {
						LogUtils.d("success::" + objectkey);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = objectkey;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpHanderUtil.cancel(mHttpHandler);
		// Cancelling the upload and clearing mHandler together ensure no late result calls submit
		// on a destroyed activity.
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}
}
