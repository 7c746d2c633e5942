/*
 * Lets a user apply for company verification with a company name, a business licence number and a
 * photo of the licence. The photo comes from the app's camera activity or the system picker and is
 * kept as a local file path in mPicPath. On submit, the fields are validated and the file is
 * uploaded to OSS, first fetching OSS credentials when none are cached. Upload callbacks reach
 * mHandler, which hides the loading view or calls submit with the object key; a successful submit
 * chains into checkRealInfo, whose dialog closes the screen. onDestroy cancels the upload, the
 * queued messages and both HTTP handlers.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdavan.lib.BaseFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.RealInfoUpdateRequest;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.multimedia.camera.CameraActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.ImageUtil;

import java.util.Date;

/**
 * 企业认证
 * ClassName: CompanyAuthenticationFrag
 */
public class CompanyAuthenticationFrag extends BaseFragment{

	@ViewInject(R.id.et_name)
	EditText mName;

	@ViewInject(R.id.et_number)
	EditText mNumber;

	@ViewInject(R.id.iv_pic1)
	ImageView mPic1;

	@ViewInject(R.id.tv_pictureinfo1)
	TextView mInfo1;

	@ViewInject(R.id.iv_pic_select1)
	View mPicSelect1;

	/**
	 * Holds whichever getOSSInfo or submit request is in flight: each request cancels the previous
	 * one in onPreExecute and clears this field in onFinish.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	/**
	 * Tracks checkRealInfo's request on its own. That request starts inside submit's onSuccess,
	 * while submit's handler is still held in mHttpHandler, so sharing the field would cancel it.
	 */
	private AsyncHttpResponseHandler mHttpCheckHandler;

	/**
	 * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_SELECT_PICTURE = 2;

	/**
	 * File path the camera activity is told to write to; onActivityResult reads it back as the
	 * chosen picture.
	 */
	private String mTmpFile;

	private Handler mHandler;
	/**
	 * Set while an OSS upload runs. Every mHandler message clears it, so onDestroy only cancels an
	 * upload that has not reported back.
	 */
	private TaskHandler mTaskHandler;

	/**
	 * Local file to upload. It stays empty until a picture is chosen, and the submit checks refuse
	 * to go on while it is empty.
	 */
	private String mPicPath;

	@Override
	protected int getContentView() {
		return R.layout.authentication_company_frag;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cached user's real-name and passport-id fields are pre-filled as company name and
		// licence number; submit sends the same two fields back.
		LoginUser info = Constants.getUserInfo();
		mName.setHint("企业名称");
		mNumber.setHint("营业执照号码");
		mInfo1.setText("营业执照正面照片");

		mName.setText(info.getRealName());
		mNumber.setText(info.getPassportId());
		// The message protocol between upload callbacks and the UI. Value 1 means the upload
		// failed, so only the loading view is hidden. Value 2 means it succeeded, and obj holds
		// the OSS object key passed to submit as the picture reference.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mTaskHandler = null;
				switch (msg.what) {
				case 1:
					hideLoadingView();
					break;
				case 2:
					String data = (String)msg.obj;
					submit(data);
					break;
				}
			}
		};
	}

	@OnClick({ R.id.ly_proportion1, R.id.btn_submit })
	public void action(View v) {
		switch (v.getId()) {
		// Sheet index 0 opens the camera and index 1 the gallery; index 2 ("cancel") matches no
		// case and does nothing.
		case R.id.ly_proportion1:
			KeyboardUtil.hideSoftInput(getActivity());
			ActionSheet sheet = ActionSheet.getInstance(getActivity());
			sheet.setItems(new String[] { "拍照", "相册", "取消" });
			sheet.setListener(new ActionSheet.IListener() {
				@Override
				public void onItemClicked(int index, int item) {
					switch (index) {
					case 0:
						takePhotoNew();
						break;
					case 1:
						pickPhoto();
						break;
					}
				}
			});
			sheet.show();
			break;
		case R.id.btn_submit:
			String realname = mName.getText().toString().trim();
			String licenseid = mNumber.getText().toString().trim();

			// Checks run in order and stop at the first failure, so only one toast shows. Name
			// errors refocus mName and licence errors refocus mNumber through KeyboardUtil.
			if (TextUtils.isEmpty(realname)) {
				showShortToast("请输入公司名称");
				KeyboardUtil.showSoftInputDelay(mName, 0);
			} else if (!RegexUtil.isCompanyName(realname)) {
				showShortToast("企业名称只支持1-60个字母、汉字和小括号");
				KeyboardUtil.showSoftInputDelay(mName, realname.length());
			} else if (TextUtils.isEmpty(licenseid)) {
				showShortToast("请输入营业执照号码");
				KeyboardUtil.showSoftInputDelay(mNumber, 0);
			} else if (!RegexUtil.isLicenseId(licenseid)) {
				showShortToast("营业执照号码格式有误");
				KeyboardUtil.showSoftInputDelay(mNumber, licenseid.length());
			} else if (TextUtils.isEmpty(mPicPath)) {
				showShortToast("请选择营业执照照片");
			}else if (!HttpStateUtil.isConnect(getActivity())) {
				showShortToast("网络未连接！");
			} else {
				
				if (mPicPath == null) {
					submit(null);
				} else {
					// OSS credentials are cached in Constants after the first fetch. Without them,
					// the upload starts only from the fetch's success callback, and the error
					// callback just hides the loading view.
					if (Constants.getOssInfo() != null) {
						fileUpload(mPicPath);
					} else {
						getOSSInfo(new ActionListener() {
							@Override
							public void action() {
								fileUpload(mPicPath);
							}

							@Override
							public void error() {
								hideLoadingView();
							}
						});
					}
				}

			}
		}
	}
	
	/**
	 * 启动新的摄像Activity
	 */
	private void takePhotoNew(){
		 // The camera is launched only when external storage is mounted; otherwise the user is
		 // asked to insert an SD card.
		 String status = Environment.getExternalStorageState();
		    if (status.equals(Environment.MEDIA_MOUNTED)) {
		    	Intent intent = CameraActivity.newIntent(getActivity());
		    	Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
				// A millisecond timestamp gives each capture its own file, for example TEMP +
				// "123456789.jpg", and the same path is passed to the camera as an extra.
				mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
				intent.putExtra("PATH_PHTOT", mTmpFile);
				intent.putExtra("TYPE_PHTOT", "1");
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
		    }else{
		    	showShortToast("请安装sd卡");
		    }
	}

	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so any earlier picture stays selected.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				String path = mTmpFile;
				mPicPath = path;
				mPicSelect1.setVisibility(View.GONE);
				mInfo1.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("file://" + path, mPic1);
				break;

			case REQUEST_CODE_SELECT_PICTURE:
				if (data != null) {
					Uri uri = data.getData();
					// A URI with an authority is a content URI, resolved to a file path through
					// MediaStore's DATA column. A URI without one, such as a file URI, is used by
					// its path directly.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						Cursor cursor = getActivity().getContentResolver().query( uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						if (null == cursor) {
							showShortToast("图片没找到");
							return;
						}
						int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						// A missing DATA column (-1) or an empty cursor both yield null, which
						// shows the "not found" toast below.
						path = (column >= 0 && cursor.moveToFirst()) ? cursor.getString(column) : null;
						cursor.close();
						if (path == null) {
							showShortToast("图片没找到");
							return;
						}
						LogUtils.i("path="+path);
					} else {
						path = uri.getPath();
					}
					
					// copy into the temp directory and compress the copy before upload
					String tmp = Constants.Directorys.TEMP + "tmp.jpg";
					// Every gallery pick writes to the same tmp.jpg, so a later pick replaces the
					// earlier file. ImageUtil.getImage is given that path as both source and
					// destination.
					FileUtil.copy(path, tmp);
					ImageUtil.getImage(tmp, tmp);
					
					mPicPath = tmp;
					mPicSelect1.setVisibility(View.GONE);
					mInfo1.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage("file://" + path, mPic1);
				}
			}
		}
	}

	/**
	 * Fetches OSS upload info, caches it with Constants.setOssInfo and then calls listener.action.
	 * Every failure path (network, parse, not logged in, server status) calls listener.error, so
	 * the caller can hide its loading view.
	 */
	private void getOSSInfo(final ActionListener listener) {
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
				showShortToast(R.string.load_server_failure);
				listener.error();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseDateResponse<OSSInfo> response = null;
				try {
					response = new Gson().fromJson(content,
							new TypeToken<BaseDateResponse<OSSInfo>>() {
							}.getType());
					// Malformed JSON and a response rejected by checkResponse both end in the same
					// catch: a format-error toast and listener.error.
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					listener.error();
					showShortToast(R.string.data_format_error);
					return;
				}

				if (response.isSuccess()) {
					Constants.setOssInfo(response.getDate());
					listener.action();
				} else if (StatusMsg.isNoLogin(response.getStatus())){
					listener.error();
					startActivity(LoginAct.newIntent(getActivity()));
				} else {
					listener.error();
					showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}
		});
	}

	private void fileUpload(String path) {
		showLoadingView("正在上传文件");
		// The object key is the current time in milliseconds plus the file's extension. For
		// example, ".../tmp.jpg" becomes "123456789.jpg".
		int index = path.lastIndexOf(".");
		String name = new Date().getTime() + path.substring(index);
		mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
				LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
			}

			@Override
			public void onFailure(String objectKey, OSSException e) {
				// Both outcomes go through mHandler instead of touching the fragment directly.
				// This failure sends message 1, which only hides the loading view.
				mHandler.sendEmptyMessage(1);
				if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
					String info = e.toString();
					Exception localException = e.getException();
					LogUtils.w( "objectKey:" + objectKey);
					LogUtils.w( "info:" + info);
					LogUtils.w(localException);
				}
				showShortToast("上传失败，请重试！");
			}

			@Override
			public void onSuccess(String objectkey) {
				LogUtils.d("success::" + objectkey);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = objectkey;
				// Message 2 carries the object key; handleMessage passes it to submit.
				mHandler.sendMessage(msg);
			}
		});
	}

	private void submit(String idpicture) {
		LoginUser user = Constants.getUserInfo();
		String realname = mName.getText().toString().trim();
		String passportId = mNumber.getText().toString().trim();
		RealInfoUpdateRequest params = RealInfoUpdateRequest.createCompany(user.getId(), "1",
				realname, passportId, idpicture);

		// Both requests share mHttpHandler, so a new submit cancels a pending OSS-info fetch and
		// the other way round.
		APIClient.realInfoUpdate(params, new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView("正在保存");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				StringResponse response = null;
				try {
					response = new Gson().fromJson(content, StringResponse.class);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showShortToast(R.string.data_format_error);
					return;
				}

				// On success the cached user type is set to "2" and saved locally. checkRealInfo
				// then fetches the server's full record.
				if (response.isSuccess()) {
					LoginUser user = Constants.getUserInfo();
					user.setUserType("2");
					Constants.saveUserInfo(user);
					checkRealInfo();
				} else if (StatusMsg.isNoLogin(response.getStatus())){
					startActivity(LoginAct.newIntent(getActivity()));
				} else {
					showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showShortToast(R.string.load_server_failure);
			}

			@Override
			public void onFinish() {
				// Hides the loading view on both outcomes. After a success, checkRealInfo has
				// already started its own request and loading view.
				mHttpHandler = null;
				hideLoadingView();
			}
		});
	}

	private void checkRealInfo() {
		APIClient.realInfoSearch(new AsyncHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpCheckHandler);
				mHttpCheckHandler = this;
				showLoadingView();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse<LoginUser> response = null;
				try {
					response = new Gson().fromJson(content,
							new TypeToken<BaseResponse<LoginUser>>() {
							}.getType());
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showShortToast(R.string.data_format_error);
					return;
				}

				// Only a successful response with data is merged into the cached user; otherwise
				// the cached user is left as it was.
				if (response.isSuccess() && response.getData() != null) {
					LoginUser user = Constants.getUserInfo();
					user.updateUser(response.getData());
					Constants.saveUserInfo(user);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showShortToast(R.string.load_server_failure);
			}

			// The dialog is shown from onFinish, so it appears whether or not the lookup
			// succeeded, because the submission itself already did. Confirming it returns
			// RESULT_OK, opens MyInfoAct and finishes the screen.
			@Override
			public void onFinish() {
				mHttpCheckHandler = null;
				hideLoadingView();
				AlertDialogUtil.showAlert2(getActivity(), "提示", "提交成功！", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						startActivity(MyInfoAct.newIntent(getActivity())); 
						finish();
					}
				});
			}
		});
	}

	@Override
	public void onDestroy() {
		// Cancelling the upload and clearing queued messages keeps submit and hideLoadingView from
		// running after the fragment is gone.
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		HttpHanderUtil.cancel(mHttpHandler, mHttpCheckHandler);
		super.onDestroy();
	}
}
