/*
 * Shows a screen where the user photographs a document and submits it for the trademark record
 * passed to newIntent. On submit, the photo is processed into a temp file, hashed and copied into
 * the document directory, uploaded to object storage, and the returned object key is posted to the
 * server with the record's id. The record sits in a static field and is changed along the way
 * (hash, key, size). Upload callbacks reach the UI through mHandler: what 1 hides loading, 2
 * starts uploadProxy, 3 updates the progress text. If storage credentials are not cached, they are
 * fetched first and the upload resumes in the callback.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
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
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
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
 * 上传委托书
 * 
 */
public class ProxyActivity extends BaseActivity {

	/**
	 * Passed when the no-login dialog in uploadProxy opens the login screen; onActivityResult has
	 * a branch only for REQUEST_CODE_CAMERA.
	 */
	private static final int REQEUST_CODE_LOGIN=7;
	
	private static final int REQUEST_CODE_CAMERA = 1;

	/**
	 * Static, so newIntent must be called just before the returned intent is started; a later
	 * newIntent call replaces the record for every instance. fileUpload and its callbacks write
	 * md5, liceurl and size into this same object.
	 */
	private static TrademarkDetails info;

	/**
	 * The record is not put into the intent's extras; it travels only through the static field
	 * above.
	 */
	public static Intent newIntent(Context context, TrademarkDetails mInfo) {
		Intent intent = new Intent(context, ProxyActivity.class);
		info = mInfo;
		return intent;
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_no_proxy;
	}

	private Handler mHandler;
	private Intent intent;
	private AsyncHttpResponseHandler mHttpHandler, mHttpCheckHandler,
			mHttpLoadHandler;
	private TaskHandler mTaskHandler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader("委托书信息");
		// Created in onCreate, so it is bound to the main looper, and messages posted from upload
		// callbacks run on the UI thread.
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Only what 3 is a progress update; 1 (failure) and 2 (success) mean the upload is
				// over, so there is no task left to cancel.
				if (msg.what != 3) {
					mTaskHandler = null;
				}
				switch (msg.what) {
				case 1:
					hideLoadingView();
					break;
				case 2:
					TrademarkDetails mDetails = (TrademarkDetails) msg.obj;
					uploadProxy(mDetails);
					break;
				case 3:
					String data = (String) msg.obj;
					updateLoadingMsg(data);
					break;
				default:
					break;
				}
			}
		};
	}

	protected void
	onResume() {
		super.onResume();
		// Runs on every return to the foreground, so user data is refreshed, for example after
		// coming back from the login screen.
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
		// Drops queued messages so that a pending what 2 cannot start uploadProxy after the screen
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		HttpHanderUtil.cancel(mHttpHandler, mHttpCheckHandler, mHttpLoadHandler);
	}

	private AsyncHttpResponseHandler mUpdateUser;

	/**
	 * 获取用户信息
	 */
	private void loadUserInfo() {
		if (Constants.hashLogin()) {
			APIClient
					.userInfoSearch(new AsyncHttpResponseHandler() {
						@Override
						protected void onPreExecute() {
							// Cancels any earlier user-info request still running, so mUpdateUser
							// tracks only the newest one.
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
								Gson gson = new Gson();
								response = gson
										.fromJson(
												content,
												new TypeToken<BaseResponse<LoginUser>>() {
												}.getType());
								// A parse error or a failed check is only logged; the user sees
								// nothing and the stored user is left unchanged.
								ResponseUtil.checkResponse(response);
							} catch (Exception e) {
								LogUtils.w(e);
								return;
							}
							if (response.isSuccess()) {
								// Checked again because the user may have logged out while the
								// request was running.
								if (Constants.hashLogin()) {
									LoginUser user = Constants.getUserInfo();
									user.updateUser(response.getData());
									Constants.saveUserInfo(user);
									EventBus.getDefault().post(
											new EventAction(
													EventType.UPDATE_USER));
								}
							}
						}
					});
		}
	}

	@OnClick({ R.id.ly_proportion_proxy,R.id.btn_submit_proxy })
	public void action(View v) {
		switch (v.getId()) {
		case R.id.ly_proportion_proxy:// 上传图片
			if (!Environment.getExternalStorageDirectory().exists()) {

				showToast("无SD卡");
				return;
			}
			takePhotoNew();
			break;
		case R.id.btn_submit_proxy:// 提交委托书

			// mPicPath is set only when the camera returns RESULT_OK, so tapping submit before
			// taking a photo does nothing.
			if (mPicPath != null) {
				showLoadingView("正在处理图片");
				TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, String>() {

					protected String doInBackground(Void... params) {
						try {
							// The fixed name uploadTmp.jpg is reused on each submit, so any old
							// copy is deleted first and cannot be uploaded by mistake. Any
							// exception returns null, which onPostExecute reports as a failed
							// image.
							String tmpPic = new StringBuilder(
									String.valueOf(Constants.Directorys.TEMP))
									.append("uploadTmp.jpg").toString();
							File file = new File(tmpPic);
							if (file.exists()) {
								file.delete();
							}
							ImageUtil.getImage(mPicPath, tmpPic);
							return tmpPic;
						} catch (Exception e) {
							LogUtils.w(e);
							return null;
						}
					};

					@Override
					protected void onPostExecute(String tmpPic) {
						hideLoadingView();
						if (TextUtils.isEmpty(tmpPic)) {
							showToast("图片获取失败");
						} else {
							fileUpload(tmpPic, info);
						}
					}
				}, new Void[0]);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * mTmpFile is the path chosen before the camera starts. It is copied into mPicPath only after
	 * a successful capture.
	 */
	private String mTmpFile, mPicPath;

	@ViewInject(R.id.iv_pic_proxy)
	private ImageView mPic;
	@ViewInject(R.id.iv_pic_select_proxy_temp)
	private ImageView mPicSelect;

	/**
	 * 
	 * 功能描述：拍照
	 * 
	 */
	private void takePhotoNew() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			Intent intent = CameraActivity.newIntent(this);

			Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
			// The file name is built from the current time in milliseconds, so each capture gets a
			// new file in the temp directory.
			mTmpFile = new StringBuilder(Constants.Directorys.TEMP)
					.append(System.currentTimeMillis()).append(".jpg")
					.toString();
			// The target path and type are passed to CameraActivity as extras under these exact
			// keys.
			intent.putExtra("PATH_PHTOT", mTmpFile);
			intent.putExtra("TYPE_PHTOT", "1");
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			showToast("请安装sd卡");
		}
	}

	/**
	 * 
	 * 功能描述：拍照
	 * 
	 */
	private void takePhoto() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			// Uses the system capture action. EXTRA_OUTPUT makes the camera write the full image
			// to mTmpFile, and the shared request code means the same result branch handles it.
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

			Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
			mTmpFile = new StringBuilder(Constants.Directorys.TEMP)
					.append(System.currentTimeMillis()).append(".jpg")
					.toString();
			Uri uri = Uri.fromFile(new File(mTmpFile));
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			showToast("请安装sd卡");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled capture leaves the previous mPicPath and preview as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:// 从相机中取出东西
				String path = mTmpFile;
				mPicPath = path;
				mPicSelect.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage("file://" + path, mPic);

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param path
	 *            文件路径
	 * @param info
	 *            商标详情
	 */
	private void fileUpload(final String path,
			final TrademarkDetails info) {
		// Credentials cached by an earlier getOSSInfo call. When they are null, the same hash,
		// copy and upload steps run inside the action callback instead.
		OSSInfo ossInfo = Constants.getOssInfo();
		if (ossInfo != null) {
			showLoadingView("正在处理图片");
			TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// 开始拷贝到document保存
					info.setMd5(MD5.toFileMD5(path));
					// A failed copy is only printed; the upload still starts in onPostExecute.
					try {
						Util.copyFile(info.getMd5(), path,
								Constants.Directorys.DOCUMENT);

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
							// Routed through mHandler so that uploadProxy runs on the UI thread,
							// whichever thread calls this listener.
							Message msg = new Message();
							msg.what = 2;
							info.setLiceurl(objectkey);
							// Bytes are turned into megabytes as text, e.g. 2097152 / 1024.0 /
							// 1024.0 gives "2.0".
							info.setSize(totalSize / 1024.0 / 1024.0 + "");
							msg.obj = info;
							mHandler.sendMessage(msg);

						}
					});
				}
			}, new Void[0]);

		} else {// 没有oss信息
			// 获取oss信息
			getOSSInfo(new ActionListener() {
				@Override
				public void action() {
					showLoadingView("正在处理图片");
					TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// 开始拷贝到document保存
							info.setMd5(MD5.toFileMD5(path));
							try {
								Util.copyFile(info.getMd5(), path,
										Constants.Directorys.DOCUMENT);
								
							} catch (IOException e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							upload("正在上传图片", path, new OSSUtil.Listener() {
								@Override
								public void onSuccess(int totalSize,
										String objectkey) {
									Message msg = new Message();
									msg.what = 2;
									info.setLiceurl(objectkey);
									info.setSize(totalSize / 1024.0 / 1024.0
											+ "");
									msg.obj = info;
									mHandler.sendMessage(msg);
								}
							});
						}
					}, new Void[0]);
				}

				@Override
				public void error() {
					// The retry button calls fileUpload again, which checks the cached credentials
					// once more and fetches them if they are still missing.
					hideLoadingView();
					AlertDialogUtil.showAlert(ProxyActivity.this,
							"提交失败", "重新提交", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							fileUpload(path, info);
							dialog.dismiss();
						}
					});
				}
			});
		}
	}

	/**
	 * 
	 * 功能描述：传图片到阿里云
	 * 
	 */
	private void upload(final String title, final String path,
			final OSSUtil.Listener listener) {
		// 文件名
		int index = path.lastIndexOf(".");
		// The object name is the current millis plus the path's extension, e.g.
		// ".../uploadTmp.jpg" gives "<millis>.jpg". With no dot after position 0, no extension is
		// added.
		String name;
		if (index > 0) {
			name = new StringBuilder(String.valueOf(new Date().getTime()))
					.append(path.substring(index)).toString();
		} else {
			name = String.valueOf(new Date().getTime());
		}
		// Cancels any earlier upload so that only one task is tracked and cancelled in onDestroy.
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null,
				new SaveCallback() {
					// Set only in onProgress, so a success with no progress call before it reports
					// a size of 0.
					int _totalSize;

					@Override
					public void onProgress(String objectKey, int byteCount,
							int totalSize) {
						_totalSize = totalSize;
						LogUtils.d("progress:: byteCount:" + byteCount
								+ " totalSize:" + totalSize);
						Message msg = new Message();
						msg.what = 3;
						// Integer division truncates, e.g. 51200 of 204800 bytes shows title +
						// "50KB/200KB".
						msg.obj = new StringBuilder(title)
								.append(byteCount / 1024).append("KB/")
								.append(totalSize / 1024).append("KB")
								.toString();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String objectKey, OSSException e) {
						// Hides loading only. Details are logged for OSS_EXCEPTION failures only,
						// and no message or retry is offered.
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
						listener.onSuccess(_totalSize, objectkey);
					}
				});
	}

	/**
	 * 获取oss信息
	 */
	private void getOSSInfo(final ActionListener listener) {
		APIClient
				.getOSSInfo(new AsyncHttpResponseHandler() {

					@Override
					protected void onPreExecute() {
						// mHttpHandler is shared with uploadProxy, so starting either request
						// cancels the other if it is still running.
						HttpHanderUtil.cancel(mHttpHandler);
						mHttpHandler = this;
						showLoadingView("正在获取认证信息");
					}

					@Override
					public void onFinish() {
						// Loading is not hidden here. On success, action() shows it again; on
						// every failure path, error() hides it.
						mHttpHandler = null;
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showToast(R.string.load_server_failure);
						listener.error();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						BaseDateResponse<OSSInfo> response;
						try {
							Gson gson = new Gson();
							response = gson
									.fromJson(
											content,
											new TypeToken<BaseDateResponse<OSSInfo>>() {
											}.getType());
							ResponseUtil.checkResponse(response);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.data_format_error);
							listener.error();
							return;
						}
						if (response.isSuccess()) {
							// Caches the credentials so later fileUpload calls skip this request.
							Constants.setOssInfo(response.getDate());
							listener.action();
						} else if (StatusMsg.isNoLogin(response.getStatus())) {
							// 需要登录，跳转到登录，请再次提交
							listener.error();
							// error() shows the retry dialog, and the login screen opens on top of
							// it; the user can retry after logging in.
							startActivity(LoginAct.newIntent(ProxyActivity.this));
						} else {
							listener.error();
							showToast(StatusMsg.getStatusMsg(
									response.getStatus(), response.getMsg()));
						}
					}
				});
	}
	
	
	/**
	 * 上传委托书
	 */
	private void uploadProxy(final TrademarkDetails info) {
		// Sends the record id together with the object key stored by the upload listener.
		UploadProxyRequest params = new UploadProxyRequest(info.getId(),info.getLiceurl());
		APIClient

				.uploadProxy(params, new AsyncHttpResponseHandler() {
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
							Gson gson = new Gson();
							response = gson
									.fromJson(
											content,
											new TypeToken<BaseResponse>() {
											}.getType());
							ResponseUtil.checkResponse(response);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.data_format_error);
							AlertDialogUtil.showAlert(ProxyActivity.this,
									"提交失败", "重新提交", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											uploadProxy(info);
											dialog.dismiss();
										}
									});
							return;
						}
						if (response.isSuccess()) {
							// 检查是否导出过
							if(response.isExported())
							{
								AlertDialogUtil
								.showAlert2(
										ProxyActivity.this,
										"修改失败",
										response.getMsg(),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										});
								return;
							}
							AlertDialogUtil
									.showAlert2(
											ProxyActivity.this,
											"添加成功",
											response.getMsg(),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Opens the order details, then returns RESULT_OK
													// with result=ok to the caller before closing.
													startActivity(TrademarkOrderDetailsAct.newIntent(ProxyActivity.this,info.getId(),info.getName()));
													
													 Intent intent = new Intent();
														intent.putExtra("result", "ok");
														setResult(RESULT_OK, intent);
													
													finish();
												}
											});

						} else if (StatusMsg.isNoLogin(response.getStatus())) {

							AlertDialogUtil.showAlert(ProxyActivity.this,
									"您还尚未登录或登录过期", "登录",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Opens login for a result. The stored object key
											// stays on info, so submitting again can reuse it.
											startActivityForResult(
													LoginAct.newIntent(ProxyActivity.this),
													REQEUST_CODE_LOGIN);
											dialog.dismiss();
										}
									});
						} else {
							AlertDialogUtil.showAlert(ProxyActivity.this,
									StatusMsg.getStatusMsg(
											response.getStatus(), response.getMsg()),"重新提交",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											uploadProxy(info);
											dialog.dismiss();
										}
									});
							
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showToast(R.string.load_server_failure);
						// The retry calls uploadProxy with the same info, so the already uploaded
						// object is reused and not sent again.
						AlertDialogUtil.showAlert(ProxyActivity.this,
								"提交失败", "重新提交", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										uploadProxy(info);
										dialog.dismiss();
									}
								});
					}

					@Override
					public void onFinish() {
						// Runs after success and failure alike, so the loading view shown in
						// onPreExecute is always hidden.
						mHttpHandler = null;
						hideLoadingView();
					}
				});
	}
}
