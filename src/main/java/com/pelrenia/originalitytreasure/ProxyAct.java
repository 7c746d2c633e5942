/*
 * Lets the user photograph a document with the camera screen, uploads it, and records it against
 * the PatentDetails handed in through newIntent. On submit, the photo is first re-encoded into a
 * fixed temp file on a background task. fileUpload then computes its MD5 and copies it into the
 * document directory. Once the OSS configuration is present (fetched through getOSSInfo when
 * missing), upload sends the file to OSS. Upload callbacks report back through mHandler, and its
 * success message leads to uploadProxy, which posts the patent id and object key to the server and
 * shows the outcome in dialogs. Each in-flight request or upload is held in a field, so a newer
 * one cancels it and onDestroy cancels them.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.UploadProxyRequest;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.multimedia.camera.CameraActivity;
import com.pelrenia.originalitytreasure.event.EventAction;
import com.pelrenia.originalitytreasure.event.EventType;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.uimodule.util.ImageUtil;
import com.pelrenia.originalitytreasure.util.Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 委托书拍照及上传
 */
public class ProxyAct extends BaseActivity {

	/**
	 * Request code for the camera screen; onActivityResult acts on it only when the result is
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	
	/**
	 * Request code for the login screen opened after the submit call reports a missing login;
	 * onActivityResult has no case for it, so it falls to default.
	 */
	private static final int REQEUST_CODE_LOGIN = 7;
	
	@ViewInject(R.id.iv_pic_proxy)
	private ImageView mPic;
	@ViewInject(R.id.iv_pic_select_proxy_temp)
	private ImageView mPicSelect;
	
	/**
	 * Shared by getOSSInfo and uploadProxy: whichever request starts cancels the other's pending
	 * one, and its onFinish clears the field.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	private AsyncHttpResponseHandler mHttpCheckHandler;
	private AsyncHttpResponseHandler mHttpLoadHandler;
	/**
	 * Tracks the running user refresh, so a refresh started from a later onResume cancels the
	 * previous one.
	 */
	private AsyncHttpResponseHandler mUpdateUser;
	/**
	 * Current OSS upload task. upload cancels any previous task before starting a new one, and
	 * mHandler clears the field on failure or success messages.
	 */
	private TaskHandler mTaskHandler;

	/**
	 * Path of the last photo the camera returned; submit does nothing while this is null.
	 */
	private String mPicPath;
	/**
	 * Path handed to the camera for the next photo; it becomes mPicPath only if the camera returns
	 * RESULT_OK.
	 */
	private String mTmpFile;
	private Intent intent;
	/**
	 * Static, so the details from the most recent newIntent call are shared by every instance of
	 * this screen.
	 */
	private static PatentDetails info;

	private Handler mHandler;
	
	/**
	 * Stores the details in the static field rather than as an extra, so the returned intent must
	 * be started before another call replaces them.
	 */
	public static Intent newIntent(Context context,PatentDetails mInfo){
		Intent intent = new Intent(context, ProxyAct.class);
		info = mInfo;
		return intent;
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_no_proxy;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader("委托书信息");
		
		// Message codes: 1 means the upload failed, so hide the loading view; 2 carries the
		// PatentDetails with its object key set, ready to submit; 3 carries a progress string.
		// Failure and success messages clear mTaskHandler; progress messages keep it.
		mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what != 3) mTaskHandler = null;
				switch (msg.what) {
				case 1:
					hideLoadingView();
					break;
				case 2:
					PatentDetails mDetails = (PatentDetails) msg.obj;
					uploadProxy(mDetails);
					break;
				case 3:
					String data = (String) msg.obj;
					updateLoadingMsg(data);
					break;

				default:
					break;
				}
			};
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the stored user whenever the screen returns to the front, including after the
		// login screen it may open.
		if (Constants.hashLogin()) {
			loadUserInfo();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUpdateUser != null) {
			mUpdateUser.cancel();
			mUpdateUser = null;
		}
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		HttpHanderUtil.cancel(mHttpHandler, mHttpCheckHandler, mHttpLoadHandler);
	}
	
	/**
	 * Fetches the profile, merges it into the stored LoginUser, saves it and posts UPDATE_USER on
	 * the event bus; parse or check failures are only logged.
	 */
	private void loadUserInfo() {
		if (Constants.hashLogin()) {
			APIClient.userInfoSearch(new AsyncHttpResponseHandler() {

				@Override
				protected void onPreExecute() {
					// Cancels an earlier refresh still in flight, so only one is tracked.
					HttpHanderUtil.cancel(mUpdateUser);
					mUpdateUser = this;
				}

				@Override
				public void onFinish() {
					super.onFinish();
					mUpdateUser = null;
				}

				@Override
				public void onSuccess(String content) {
					LogUtils.d(content);
					BaseResponse<LoginUser> response;
					try {
						response = new Gson().fromJson(content, new TypeToken<BaseResponse<LoginUser>>() {
						}.getType());
						ResponseUtil.checkResponse(response);
					} catch (Exception e) {
						LogUtils.w(e);
						return;
					}

					// Login is checked again because the session can change while the request
					// runs.
					if (response.isSuccess() && Constants.hashLogin()) {
						LoginUser user = Constants.getUserInfo();
						user.updateUser(response.getData());
						Constants.saveUserInfo(user);
						EventBus.getDefault().post(new EventAction(EventType.UPDATE_USER));
					}
				}

			});
		}
	}
	
	@OnClick({ R.id.ly_proportion_proxy, R.id.btn_submit_proxy })
	public void action(View v) {
		switch (v.getId()) {
		// 拍照
			case R.id.ly_proportion_proxy:
				// Checks external storage before opening the camera, which writes its photo into
				// the temp directory.
				if (!Environment.getExternalStorageDirectory().exists()) {
					showToast("无SD卡");
					return;
				}
				takePhotoNew();
				
				break;
			case R.id.btn_submit_proxy: // 提交
				if (mPicPath != null) {
					showLoadingView("正在处理图片");
					TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, String>() {

						@Override
						protected String doInBackground(Void... params) {
							// Every submit reuses the same file name and deletes any earlier copy
							// first, so the processed image written next is always fresh.
							String tmpPic = Constants.Directorys.TEMP + "uploadTmp.jpg";
							try {
								File file = new File(tmpPic);
								if (file.exists()){
									file.delete();
								}
								
								// 将图片处理后写入临时文件
								ImageUtil.getImage(mPicPath, tmpPic);
							} catch (Exception e) {
								LogUtils.w(e);
								// A null path tells onPostExecute that processing failed.
								tmpPic = null;
							}
							return tmpPic;
						}

						@Override
						protected void onPostExecute(String tmpPic) {
							hideLoadingView();
							if (TextUtils.isEmpty(tmpPic)) {
								showToast("图片获取失败");
							} else {
								fileUpload(tmpPic,info);
							}
						}

					});
				}
				break;
		}
	}

	/**
	 * 打开相机拍照
	 */
	private void takePhotoNew() {
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = CameraActivity.newIntent(this);
			// Creates the temp directory before the camera is told to save into it.
			Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
			mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
			intent.putExtra("PATH_PHTOT", mTmpFile);
			intent.putExtra("TYPE_PHTOT", "1");
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			showToast("请安装sd卡");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case REQUEST_CODE_CAMERA: // 相机拍照返回结果
				// The returned intent is not read; the photo comes from the path chosen in
				// takePhotoNew.
				final String path = mTmpFile;
				mPicPath = path;
				mPicSelect.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage("file://" + path, mPic);
				break;
			default:
				break;
		}
	}

	/**
	 * 
	 * @Description:图片上传
	 * @param path
	 * @param info
	 */
	private void fileUpload(final String path, final PatentDetails info) {
		// Both branches run the same MD5, copy and upload steps; the second runs them only from
		// getOSSInfo's action callback, after the configuration has been cached.
		if (Constants.getOssInfo() != null) {
			showLoadingView("正在计算文件MD5");
			TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The MD5 is stored on info and passed with the path to Util.copyFile; a
					// failed copy is only printed, and the upload still proceeds.
					info.setMd5(MD5.toFileMD5(path));
					try {
						Util.copyFile(info.getMd5(), path, Constants.Directorys.DOCUMENT);
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {

					upload("正在上传图片", path, new OSSUtil.Listener() {
						@Override
						public void onSuccess(int totalSize, String objectkey) {
							Message msg = new Message();
							msg.what = 2;
							info.setLiceurl(objectkey);
							// Size in megabytes as text, e.g. totalSize 2097152 bytes gives
							// 2097152 / 1024.0 / 1024.0, i.e. "2.0".
							info.setSize(String.valueOf(totalSize / 1024.0 / 1024.0));
							msg.obj = info;
							// mHandler's case 2 picks this up and calls uploadProxy on the main
							// thread.
							mHandler.sendMessage(msg);
						}

					});
				}

			}, new Void[0]);
		} else {
			getOSSInfo(new ActionListener() {

				@Override
				public void action() {
					showLoadingView("正在计算文件MD5");
					TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							info.setMd5(MD5.toFileMD5(path));
							try {
								Util.copyFile(info.getMd5(), path, Constants.Directorys.DOCUMENT);
							} catch (IOException e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							upload("正在上传图片", path, new OSSUtil.Listener() {
								@Override
								public void onSuccess(int totalSize, String objectkey) {
									Message msg = new Message();
									msg.what = 2;
									info.setLiceurl(objectkey);
									info.setSize(String.valueOf(totalSize / 1024.0 / 1024.0));
									msg.obj = info;
									mHandler.sendMessage(msg);
								}

							});
						}

					}, new Void[0]);
					
				}

				@Override
				public void error() {
					hideLoadingView();
					// The retry reruns fileUpload with the same file; if the configuration is
					// still missing, it is fetched again.
					AlertDialogUtil.showAlert(ProxyAct.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							fileUpload(path, info);
							dialog.dismiss();
						}

					});
				}

			});
		}
	}

	/**
	 * Names the object after the current time in milliseconds plus the path's extension, e.g. path
	 * uploadTmp.jpg at 12345 ms gives "12345.jpg". A path whose last dot is missing or at index 0
	 * gets the bare number.
	 */
	private void upload(final String title, final String path, final OSSUtil.Listener lis) {
		String name = null;
		int index = path.lastIndexOf(".");
		if (index > 0) {
			name = String.valueOf(new Date().getTime()) + path.substring(index);
		} else 
			name = String.valueOf(new Date().getTime());
		
		// Cancels any earlier upload so only one task reports into mHandler.
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {
			// Keeps the total from the last progress callback for onSuccess; it stays 0 if no
			// progress was reported.
			int _totalSize;

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
				_totalSize = totalSize;
				LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
				Message msg = new Message();
				msg.what = 3;
				// Integer division gives whole kilobytes, e.g. 51200 of 204800 bytes gives the
				// title followed by "50KB/200KB".
				msg.obj = title + byteCount / 1024 + "KB/" + totalSize / 1024 + "KB";
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String objectKey, OSSException e) {
				// The failure message is sent for every failure type; only OSS_EXCEPTION details
				// are logged.
				mHandler.sendEmptyMessage(1);
				if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
					String info = e.toString();
					Exception localException = e.getException();
					LogUtils.w("objectKey:" + objectKey);
					LogUtils.w("info:" + info);
					LogUtils.w(localException);
				}
			}

			@Override
			public void onSuccess(String objectkey) {
				lis.onSuccess(_totalSize, objectkey);
			}
		});
	}
	
	/**
	 * 获取OSS配置信息，用于上传文件
	 */
	private void getOSSInfo(final ActionListener listener) {
		// On success, caches the configuration in Constants and calls listener.action. Every other
		// outcome calls listener.error, and a not-logged-in status also opens the login screen.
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
			public void onFailure(Throwable error, String content) {
				showToast(R.string.load_server_failure);
				listener.error();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseDateResponse<OSSInfo> response;
				try {
					response = new Gson().fromJson(content, new TypeToken<BaseDateResponse<OSSInfo>>() {
					}.getType());
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					listener.error();
					return;
				}

				if (response.isSuccess()) {
					Constants.setOssInfo(response.getDate());
					listener.action();
				} else if (StatusMsg.isNoLogin(response.getStatus())) {
					listener.error();
					startActivity(LoginAct.newIntent(ProxyAct.this));
				} else {
					listener.error();
					showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}

		});
	}
	
	/**
	 * Sends the patent id and uploaded object key. On success a dialog opens the patent details,
	 * returns result "ok" and finishes; a missing login opens login for a result; hasExport shows
	 * the message and finishes; other errors offer a retry that resends the same details.
	 */
	private void uploadProxy(final PatentDetails info) {
		UploadProxyRequest params = new UploadProxyRequest(info.getId(),info.getLiceurl());
		APIClient.uploadProxys(params, new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView("正在保存");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse response;
				try {
					response = new Gson().fromJson(content, new TypeToken<BaseResponse>() {
					}.getType());
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					AlertDialogUtil.showAlert(ProxyAct.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							uploadProxy(info);
							dialog.dismiss();
						}

					});
					return;
				}

				if (response.isSuccess()) {
					AlertDialogUtil.showAlert2(ProxyAct.this, "添加成功", response.getMsg(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(PatentDetailsAct.newIntent(ProxyAct.this, info.getId()));
							Intent intent = new Intent();
							intent.putExtra("result", "ok");
							setResult(RESULT_OK, intent);
							finish();
						}

					});
				} else if (StatusMsg.isNoLogin(response.getStatus())) {
					AlertDialogUtil.showAlert(ProxyAct.this, "您还尚未登录或登录过期", "登录", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(LoginAct.newIntent(ProxyAct.this), REQEUST_CODE_LOGIN);
							dialog.dismiss();
						}

					});
				} else if (response.hasExport()) {
					AlertDialogUtil.showAlert2(ProxyAct.this, "修改失败", response.getMsg(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}

					});
				} else {
					AlertDialogUtil.showAlert(ProxyAct.this, StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()), "重新提交", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							uploadProxy(info);
							dialog.dismiss();
						}

					});
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.load_server_failure);
				AlertDialogUtil.showAlert(ProxyAct.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						uploadProxy(info);
						dialog.dismiss();
					}

				});
			}

			@Override
			public void onFinish() {
				// Hides the loading view on every outcome, including the text left by upload
				// progress.
				mHttpHandler = null;
				hideLoadingView();
			}

		});
	}
}
