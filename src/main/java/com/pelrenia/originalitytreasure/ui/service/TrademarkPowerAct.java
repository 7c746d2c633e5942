/*
 * Lets the user photograph or pick a trademark authorization image, previews it, and on submit
 * compresses it, uploads it to Alibaba OSS and then sends the resulting object key to the server.
 * Control runs from the submit button through a background compression task to fileUpload, then
 * upload, whose OSS callbacks post messages to mHandler; the success message (code 2) starts
 * uploadProxy, which finishes the screen with RESULT_OK. mPicPath, mTaskHandler and mHttpHandler
 * are shared between the UI thread, background tasks and network callbacks. initData must run
 * before any upload, because it creates the mHandler that every callback posts to. If no OSS
 * configuration is cached yet, getOSSInfo fetches it before the upload starts.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.multimedia.camera.CameraActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.ImageUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * 商标授权书
 */
public class TrademarkPowerAct extends BaseActivity {

	/**
	 * 拍照的标识
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	/**
	 * 从相册获取图片的标识
	 */
	private static final int REQUEST_CODE_SELECT_PICTURE = 2;
	/**
	 * Request code for the login screen opened from uploadProxy's not-logged-in dialog;
	 * onActivityResult's switch has no branch for it, so a login result leaves the screen
	 * unchanged.
	 */
	private static final int REQEUST_CODE_LOGIN = 7;

	/**
	 * Set by newIntent and read back from the Intent's "info" extra in initData, so a recreated
	 * screen still has its details.
	 */
	static TrademarkDetails info;

	private HeaderView mHeaderView;
	/**
	 * Volatile because upload assigns it from a background thread, while the UI-thread handler and
	 * onDestroy read and clear it.
	 */
	private volatile TaskHandler mTaskHandler;
	/**
	 * The HTTP request in flight; each new request cancels the previous one in onPreExecute, and
	 * onFinish clears the field.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	/**
	 * Turns OSS callbacks into UI-thread work: code 1 means failure, 2 means success, 3 carries
	 * progress text.
	 */
	Handler mHandler;
	private ImageView power;
	private Button submit_power;
	/**
	 * Path of the image to upload; onActivityResult sets it, and the submit task may replace it
	 * with a compressed copy.
	 */
	String mPicPath;
	private ImageView upload;
	private TextView tv_power;

	public static Intent newIntent(Context context, TrademarkDetails mInfo) {
		Intent mIntent = new Intent(context, TrademarkPowerAct.class);
		// Both the static field and the extra carry the details; initData later overwrites the
		// static field from the extra.
		info = mInfo;
		mIntent.putExtra("info", mInfo);
		return mIntent;
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.act_trademark_power;
	}

	@Override
	protected void initData() {
		info = (TrademarkDetails) getIntent().getSerializableExtra("info");
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				// Only a failure or a success drops the reference to the running upload task.
				switch (msg.what) {
				// Sent by upload's onFailure.
				case 1:
					mTaskHandler = null;
					hideLoadingView();
					showToast(R.string.tip_data_format_error);
					break;

				// Sent by fileUpload's listener; obj is the details with the object key and size
				// already filled in.
				case 2:
					mTaskHandler = null;
					TrademarkDetails mDetails = (TrademarkDetails)msg.obj;
					uploadProxy(mDetails);
					break;
					
				// Sent by upload's onProgress; obj is a text such as "Name50KB/200KB".
				case 3:
					String data = (String)msg.obj;
					updateLoadingMsg(data);
					break;
					
				default:
					break;
				}
			};
		};
	}

	@Override
	protected void findViews() {
		mHeaderView = (HeaderView) findViewById(R.id.header);
		mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
		mHeaderView.setTitle(R.string.trademark_power);
		mHeaderView.setLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		power = (ImageView) findViewById(R.id.img_trademark_power);
		upload= (ImageView) findViewById(R.id.trademark_power_upload);
		power.setOnClickListener(new LicenseClick());

		submit_power = (Button) findViewById(R.id.submit_power_trademark);
		tv_power = (TextView) findViewById(R.id.tv_trademark_power);
		
		submit_power.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a chosen picture, the button does nothing.
				if (mPicPath!=null) {
					showLoadingView(getString(R.string.is_handling_picture));
					TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, TrademarkDetails>(){
	
						@Override
						protected TrademarkDetails doInBackground(Void... args) {
							File file = new File(mPicPath);
							// Compression runs only for an existing file; if compressImage returns
							// null, mPicPath keeps the uncompressed path and the upload still goes
							// ahead.
							if (file.exists()) {
								File dstFile = null;
								dstFile = ImageUtil.compressImage(mPicPath);
								if (dstFile==null) {
									return null;
								}else {
									mPicPath = dstFile.getAbsolutePath();
								}
							}
							// Both branches return null; onPostExecute ignores the result and
							// reads mPicPath.
							return null;
						}
						
						/* 
						 * (non-Javadoc)
						 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
						 */
						@Override
						protected void onPostExecute(TrademarkDetails result) {
							hideLoadingView();
							// Runs on the UI thread after compression and hands the current path
							// and the static details to fileUpload.
							fileUpload(mPicPath,info);		
						}
						
					});
				}
			}
		});
	}

	@Override
	protected void showContent() {

	}

	/**
	 * 从相册选取图片
	 */
	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}

	/**
	 * 拍照保存路径
	 */
	private String mTmpFile;

	/**
	 * 拍照
	 */
	private void takePhotoNew() {
		// The camera is offered only when external storage is mounted, because the photo is
		// written to a file under the temp directory.
		boolean bSDMount = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (bSDMount) {
			Intent intent = CameraActivity.newIntent(TrademarkPowerAct.this);

			Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
			// The millisecond timestamp gives each photo its own name, e.g. TEMP + "<millis>.jpg".
			mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
			intent.putExtra("PATH_PHTOT", mTmpFile);
			intent.putExtra("TYPE_PHTOT", "1");

			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			showToast(R.string.download_tip_install_sdcard);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				// The camera result is read from the path this screen chose in takePhotoNew, not
				// from the returned Intent.
				String mCameraPic = mTmpFile;
				
				mPicPath = mCameraPic;
				tv_power.setVisibility(View.INVISIBLE);
				upload.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage("file://"+mCameraPic, power);
				break;
				
			case REQUEST_CODE_SELECT_PICTURE:
				if (data != null) {
					Uri uri = data.getData();
					String pickPath;
					// A URI with an authority (a content URI) is resolved through the MediaStore
					// DATA column; a URI without one is treated as a plain file path.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						if (null == cursor) {
							showToast(R.string.image_notfound);
							return;
						}
						// An empty cursor means the image has no row, so the cursor is closed and
						// the pick is abandoned.
						if (!cursor.moveToFirst()) {
							cursor.close();
							showToast(R.string.image_notfound);
							return;
						}
						pickPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						LogUtils.i("path=" + pickPath);
					} else {
						pickPath = uri.getPath();
					}

					if (TextUtils.isEmpty(pickPath)) {
						showToast(R.string.image_notfound);
						return;
					}

					File file = new File(pickPath);
					if (!file.exists()) {
						showToast(R.string.image_notfound);
						return;
					}
					// The picked file is copied to a fixed tmp.jpg, which each pick overwrites,
					// and then reduced into a timestamped file; the upload uses the reduced file
					// while the preview shows the original.
					String tmpPath = Constants.Directorys.TEMP + "tmp.jpg";
					FileUtil.copy(pickPath, tmpPath);

					String smallPath = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
					ImageUtil.getImage(tmpPath, smallPath);

					mPicPath = smallPath;
						
					tv_power.setVisibility(View.INVISIBLE);
					upload.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage("file://"+pickPath, power);
				}
				break;
			}
		}
	}

	/**
	 * Uploads straight away when OSS configuration is cached; otherwise it first fetches that
	 * configuration, and on failure offers a dialog whose confirm button calls fileUpload again
	 * with the same arguments.
	 */
	final void fileUpload(final String path,final TrademarkDetails info) {
		
		if (Constants.getOssInfo() != null) {
			showLoadingView(getString(R.string.is_handling_picture));
			TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... args) {
					
					// upload only starts the OSS transfer from this background thread; its results
					// come back through the listener and mHandler.
					upload(info.getName(), path, new OSSUtil.Listener() {
						
						@Override
						public void onSuccess(int byteCount, String objectkey) {
							Message msg = new Message();
							msg.what = 2;
							info.setLiceurl(objectkey);
							// Stores the size in megabytes as text: a byteCount of 2097152 gives
							// "2.0". The value comes from the last total that upload's progress
							// callback reported.
							info.setSize(String.valueOf((byteCount/1024.0)/1024.0));
							msg.obj = info;
							mHandler.sendMessage(msg);
							
						}
					});
					return null;
				}
				
			});
		} else {
			getOSSInfo(new ActionListener() {

				@Override
				public void action() {
					showLoadingView(getString(R.string.is_handling_picture));
					TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>(){
	
						@Override
						protected Void doInBackground(Void... args) {
							
							upload(info.getName(), path, new OSSUtil.Listener() {
								
								@Override
								public void onSuccess(int byteCount, String objectkey) {
									Message msg = new Message();
									msg.what = 2;
									info.setLiceurl(objectkey);
									info.setSize(String.valueOf((byteCount/1024.0)/1024.0));
									msg.obj = info;
									mHandler.sendMessage(msg);
									
								}
							});
							return null;
						}
						
					});
					
				}

				@Override
				public void error() {
					hideLoadingView();
					AlertDialogUtil.showTitleMsgDialog(TrademarkPowerAct.this,getString(R.string.tensity_submit_failure),getString(R.string.tensity_submit_again),new AlertDialogUtil.ConfirmListener() {
						
						@Override
						public void success() {
							fileUpload(path,info);
						}
					});
				}
			});
		}
	}
	
	/**
	 * Builds the object key as userID/timestamp plus the path's extension: for "/tmp/a.jpg" a
	 * logged-out user gets "tmp/<millis>.jpg". The key is uploaded through OSSUtil, and only the
	 * success path reaches the listener.
	 */
	final void upload(final String title,String path, final OSSUtil.Listener listener) {
		String userID;
		if (Constants.hashLogin()) {
			userID = Constants.getUserInfo().getId();
		}else {
			userID = "tmp";
		}
		
		int index = path.lastIndexOf(".");
		final String randStr;
		// With no dot, or a dot only at index 0, the key gets no extension.
		if(index > 0) {
			randStr = String.valueOf(new Date().getTime()) + path.substring(index);
		} else{
			randStr = String.valueOf(new Date().getTime());
		}
		
		// Any earlier upload is cancelled first, so at most one task is tracked in mTaskHandler.
		TaskHandler previousTask = mTaskHandler;
		if (previousTask != null) {
			previousTask.cancel();
			mTaskHandler = null;
		}
		String bucketName = null;
		if(Constants.getOssInfo() != null){
			bucketName = Constants.getOssInfo().getBucketName();
		}
		
		mTaskHandler = OSSUtil.getInstance().uploadFile(userID + "/" + randStr, path,null,new SaveCallback() {
			// Remembers the last total size reported so onSuccess can pass it on; it stays 0 if no
			// progress was reported.
			int _totalSize;
			
			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
				_totalSize = totalSize;
				LogUtils.d("progress:: byteCount:" + byteCount+ " totalSize:" + totalSize);
				Message msg = new Message();
				msg.what = 3;
				// Integer division truncates to whole KB: a byteCount of 51200 and a totalSize of
				// 204800 give "50KB/200KB" after the title.
				msg.obj = title+byteCount/1024+"KB"+"/"+totalSize/1024+"KB";
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				// Failure is reported to the UI first; detailed logging happens only for the
				// OSS_EXCEPTION type.
				mHandler.sendEmptyMessage(1);
				if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
					String errInfo = ossException.toString();
					Exception exception = ossException.getException();
					
					LogUtils.w("objectKey:" + objectKey);
					LogUtils.w("info:" + errInfo);
					LogUtils.w(exception);
				}
			}

			@Override
			public void onSuccess(String objectKey) {
				listener.onSuccess(_totalSize,objectKey);
			}
		});
	}

	
	/**
	 * Parses the reply as BaseResponse<OSSInfo>; on success it caches the config through
	 * Constants.setOssInfo and calls action, and in every other case it calls error.
	 */
	private void getOSSInfo(final ActionListener listener) {
		APIClient.getOSSInfo(new TextHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				// Cancels any request still running before this one becomes the tracked request.
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView(getString(R.string.loading_certify_info));

			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.tip_data_format_error);
				listener.error();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				BaseResponse<OSSInfo> response;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<OSSInfo>>() {
					}.getType();
					response = gson.fromJson(content, type);
					// A parse or check failure counts the same as a transport failure: a toast,
					// then error().
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.tip_data_format_error);
					listener.error();
					return;
				}

				if (response.isSuccess()) {
					OSSInfo info = response.getData();
					Constants.setOssInfo(info);
					listener.action();
				} else if (StatusMsg.isNoLogin(response.getStatus())) {
					listener.error();
					startActivity(LoginAct.newIntent(TrademarkPowerAct.this));
				} else {
					listener.error();
					showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}
		});
	}
	
	/**
	 * Sends the business id and the uploaded object key to the server; success closes the screen
	 * with RESULT_OK, and the other outcomes show a dialog that can retry with the same details.
	 */
	private void uploadProxy(final TrademarkDetails info) {
		RequestParams params = new RequestParams();
		params.put("bussinessId",info.getId());
		params.put("liceUrl", info.getLiceurl());
		APIClient.uploadProxy(params, new TextHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView(getString(R.string.is_saving));
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);

				BaseResponse response;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse>() {
					}.getType();
					response = gson.fromJson(content, type);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.tip_http_request_error);
					// A reply that cannot be parsed lets the user resend the same details through
					// the dialog's confirm button.
					AlertDialogUtil.showTitleMsgDialog(TrademarkPowerAct.this,getString(R.string.tensity_submit_failure),getString(R.string.tensity_submit_again),new AlertDialogUtil.ConfirmListener() {
						
						@Override
						public void success() {
							uploadProxy(info);
						}
					});
					return;
				}

				if (response.isSuccess()) {
					showToast(R.string.power_uploding_finish);
					setResult(RESULT_OK);
					finish();

				} else if (StatusMsg.isNoLogin(response.getStatus())) {
					// The not-logged-in status offers a login screen instead of a retry.
					AlertDialogUtil.showTitleMsgDialog(TrademarkPowerAct.this, getString(R.string.no_login_or_overdue),getString(R.string.header_title_login), new AlertDialogUtil.ConfirmListener() {

						@Override
						public void success() {
							Intent intent = LoginAct.newIntent(TrademarkPowerAct.this);
							startActivityForResult(intent, REQEUST_CODE_LOGIN);
						}
					});
				} else {
					AlertDialogUtil.showTitleMsgDialog(TrademarkPowerAct.this, StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()),getString(R.string.tensity_submit_again), new AlertDialogUtil.ConfirmListener() {
						
						@Override
						public void success() {
							uploadProxy(info);
						}
					});
					
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.tip_http_request_error);
				// Loading is hidden here so the dialog is not covered; onFinish hides it again in
				// every case.
				hideLoadingView();
				AlertDialogUtil.showTitleMsgDialog(TrademarkPowerAct.this,getString(R.string.tensity_submit_failure),getString(R.string.tensity_submit_again),new AlertDialogUtil.ConfirmListener() {
					
					@Override
					public void success() {
						uploadProxy(info);
					}
				});
				
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
				hideLoadingView();
			}
		});
	}

	/**
	 * Action sheet items map by position: 0 opens the camera, 1 the gallery, and 2 (cancel) does
	 * nothing.
	 */
	private class LicenseClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ActionSheet actionSheet = ActionSheet.getInstance(TrademarkPowerAct.this);
			actionSheet.setItems(new int[]{R.string.tensity_take_photo,R.string.tensity_select_from_album,R.string.cancel});
			actionSheet.setListener(new ActionSheet.IListener()  {

				@Override
				public void onItemClicked(int index, int item) {
					switch (index) {
					case 0:
						takePhotoNew();
						break;
					case 1:
						pickPhoto();
						break;
					case 2:
						break; 
					default:
						break;
					}
				}

			});
			actionSheet.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the HTTP request, the OSS upload and any queued handler messages, so no callback
		// updates this screen after it is destroyed.
		HttpHanderUtil.cancel(mHttpHandler);
		TaskHandler runningTask = mTaskHandler;
		if (runningTask != null) {
			runningTask.cancel();
			mTaskHandler = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}
}
