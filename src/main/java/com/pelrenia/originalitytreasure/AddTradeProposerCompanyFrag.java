/*
 * Collects a company applicant's name and a photo of the front of its business license, then saves
 * the applicant and attaches it to a trademark business. The photo is taken with the camera or
 * picked from the gallery, and its local path is kept in mPicPath. On submit, the name and photo
 * are validated. If OSS credentials are not cached they are fetched, then the photo is uploaded.
 * The upload result reaches mHandler, which calls submit(); its success calls
 * submitTrademarkProposer(), which finishes with RESULT_OK. Each request stores itself in
 * mHttpHandler so the next request or onDestroy can cancel it.
 */
package com.pelrenia.originalitytreasure;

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
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.multimedia.camera.CameraActivity;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.ImageUtil;

import java.util.Date;

/**
 * 添加企业商标代理申请人
 * 
 */

public class AddTradeProposerCompanyFrag extends BaseFragment {
	/** 打开照相机应用程序的请求码 */
	private static final int REQUEST_CODE_CAMERA = 1;
	/** 本地选择照片的请求码 */
	private static final int REQUEST_CODE_SELECT_PICTURE = 2;
	/** 企业名称 */
	@ViewInject(R.id.et_name)
	EditText mName;
	/** 营业执照正面照片 */
	@ViewInject(R.id.tv_pictureinfo1)
	TextView mInfo1;
	/**
	 * Preview of the chosen license photo, filled by onActivityResult once a camera or gallery
	 * result arrives.
	 */
	@ViewInject(R.id.iv_pic1)
	ImageView mPic1;
	/**
	 * Placeholder shown until a photo is chosen; onActivityResult hides it together with mInfo1.
	 */
	@ViewInject(R.id.iv_pic_select1)
	View mPicSelect1;
	/** 营业执照照片路径 */
	private String mPicPath;
	/** 临时使用的图片存放路径 */
	private String mTmpFile;
	/**
	 * The single HTTP request in flight: each request's onPreExecute cancels the previous one and
	 * stores itself here, onFinish clears it, and onDestroy cancels it.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	private AsyncHttpResponseHandler mHttpCheckHandler;
	/**
	 * Carries the OSS upload outcome: what 1 means failure, and what 2 means success with the
	 * object key in obj.
	 */
	private Handler mHandler;
	/**
	 * Pending OSS upload, cleared when its result is handled so that onDestroy only cancels an
	 * upload still running.
	 */
	private TaskHandler mTaskHandler;
	/**
	 * Taken from the fragment arguments and sent with the trademark submission after the applicant
	 * is saved.
	 */
	private String businessId;
	/**
	 * Filled in two stages: name, type and user id on submit, then the license URL when the upload
	 * succeeds.
	 */
	private Applicant proposer;

	@Override
	protected int getContentView() {
		return R.layout.frag_trademark_proposer_company;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The arguments bundle must be set before this runs, or getArguments() returns null and
		// this line throws.
		businessId = getArguments().getString("businessId");
		proposer = new Applicant();
		mName.setHint("企业名称");
		mInfo1.setText("营业执照正面照片");

		// Created on the thread running onViewCreated, so upload callbacks are handled on that
		// thread, where the view calls below may run.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mTaskHandler = null;
				switch (msg.what) {
				case 1:// failure

					hideLoadingView();
					break;
				case 2:// success
					// The uploaded object's key is stored as the license URL before the save chain
					// starts.
					String objectkey = (String) msg.obj;
					proposer.setLiceurl(objectkey);
					submit(proposer);
					break;
				}
			}

		};

	}

	@OnClick({ R.id.ly_proportion1, R.id.btn_submit })
	public void action(View v) {
		switch (v.getId()) {
		case R.id.ly_proportion1:
			KeyboardUtil.hideSoftInput(getActivity());
			// Index 0 opens the camera and 1 the gallery; index 2 ("cancel") matches no case, so
			// the sheet just closes.
			ActionSheet actionSheet = ActionSheet.getInstance(getActivity());
			actionSheet.setItems(new String[] { "拍照", "本地选择图片", "取消" });
			actionSheet.setListener(new ActionSheet.IListener() {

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
			actionSheet.show();
			break;

		case R.id.btn_submit:

			// Checks run in order and stop at the first failure: empty name, bad format, over 60
			// characters, no photo, no network. For example, a 61-character name that passes the
			// format check gets the 60-character toast.
			String realname = mName.getText().toString().trim();
			if (TextUtils.isEmpty(realname)) {
				showShortToast("请输入企业名称");
				KeyboardUtil.showSoftInputDelay(mName, 0);
			} else if (!RegexUtil.isCompanyName(realname)) {
				showShortToast(getString(R.string.company_name_format_tip));
				// Reopens the keyboard with the cursor at the end of the rejected name, while the
				// empty and too-long cases place it at 0.
				KeyboardUtil.showSoftInputDelay(mName, realname.length());
			} else if (realname.length() > 60) {
				showShortToast("企业名称最多60个字");
				KeyboardUtil.showSoftInputDelay(mName, 0);
			} else if (TextUtils.isEmpty(mPicPath)) {
				showShortToast("请上传营业执照正面照片");
			} else if (!HttpStateUtil.isConnect(getActivity())) {
				showShortToast("网络未连接！");
			} else {
				proposer.setApplicantName(realname);
				proposer.setType("2");
				proposer.setUserid(Constants.getUserInfo().getId());
				if (mPicPath == null) {
					submit(proposer);
				} else if (Constants.getOssInfo() != null) {
					fileUpload(mPicPath);// 上传图片
				} else {
					getOSSInfo(new ActionListener() {

						@Override
						public void action() {
							fileUpload(mPicPath);// 上传图片
						}

						@Override
						public void error() {
							hideLoadingView();
						}

					});
				}
			}

			break;

		default:
			break;
		}

	}
	
    /**
     * Requires mounted external storage. The target file is named from the current milliseconds
     * inside the TEMP directory and kept in mTmpFile, because the camera result is read back from
     * that field, not from the result Intent.
     */
    private void takePhotoNew() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent it = CameraActivity.newIntent(getActivity());
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
            it.putExtra("PATH_PHTOT", mTmpFile);
            it.putExtra("TYPE_PHTOT", "1");
            startActivityForResult(it, REQUEST_CODE_CAMERA);
        } else {
            showShortToast("请安装SD卡");
        }
    }

    // 获取手机上的照片
    private void pickPhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);

        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so a cancelled pick keeps the previous
        // photo.
        if (resultCode == RESULT_OK) {
            String path;
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    path = mTmpFile;
                    mPicPath = path;
                    mPicSelect1.setVisibility(View.GONE);
                    mInfo1.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("file://" + path, mPic1);
                    break;
                case REQUEST_CODE_SELECT_PICTURE:
                    if (data == null) {
                        return;
                    }
                    Uri selectedImageUri = data.getData();
                    // A URI with no authority is treated as a plain file path. Otherwise the file
                    // path is read from the MediaStore DATA column.
                    if (TextUtils.isEmpty(selectedImageUri.getAuthority())) {
                        path = selectedImageUri.getPath();
                    } else {
                        @SuppressWarnings("deprecation")
                        Cursor cursor =
                        getActivity().getContentResolver().query(selectedImageUri,
                                                             new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor == null) {
                            showShortToast("图片没找到");
                            return;
                        } else {
                            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            // Null when the cursor has no rows or lacks the DATA column; both
                            // cases end with the "not found" toast.
                            path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
                            cursor.close();
                            LogUtils.i("path=" + path);
                            if (path == null) {
                                showShortToast("图片没找到");
                                return;
                            }
                        }
                    }
                    // The picked image is copied to the fixed name "tmp.jpg" and compressed in
                    // place, so the original file is not modified and each new pick overwrites the
                    // previous copy.
                    String tmpfile = Constants.Directorys.TEMP + "tmp" + ".jpg";
                    FileUtil.copy(path, tmpfile); // 复制到临时目录
                    ImageUtil.getImage(tmpfile, tmpfile); // 图片压缩
                    mPicPath = tmpfile;
                    mPicSelect1.setVisibility(View.GONE);
                    mInfo1.setVisibility(View.GONE);
                    // The preview loads the original path, while mPicPath, which is uploaded,
                    // points to the compressed copy.
                    ImageLoader.getInstance().displayImage("file://" + path, mPic1);
                    break;
            }
        }
    }
    
	/**
	 * Fetches OSS credentials, caches them in Constants and reports through the listener: action()
	 * on success, error() on network, parse or status failure.
	 */
	private void getOSSInfo(final ActionListener listener) {
		APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				// Cancels any other request still running, then shows a loading view that the
				// listener's caller is expected to continue or hide.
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
				BaseDateResponse<OSSInfo> dataResponse;
				try {
					dataResponse = new Gson().fromJson(content, new TypeToken<BaseDateResponse<OSSInfo>>() {
					}.getType());
					ResponseUtil.checkResponse(dataResponse);
				} catch (Exception e) {
					LogUtils.w(e);
					listener.error();
					showShortToast(R.string.data_format_error);
					return;
				}

				if (dataResponse.isSuccess()) {
					Constants.setOssInfo(dataResponse.getDate());
					listener.action();
				} else if (StatusMsg.isNoLogin(dataResponse.getStatus())) {
					listener.error();
					startActivity(LoginAct.newIntent(getActivity()));
				} else {
					listener.error();
					showShortToast(StatusMsg.getStatusMsg(dataResponse.getStatus(), dataResponse.getMsg()));
				}
			}
		});
	}
	
	/**
	 * Builds the object key from the upload time in milliseconds plus the file's extension from
	 * its last dot. For example, ".../tmp.jpg" at time 1000 gives "1000.jpg". Both photo sources
	 * produce ".jpg" paths; a path with no dot would make substring(-1) throw.
	 */
	private void fileUpload(String filePath) {
		showLoadingView("正在上传文件");

		int index = filePath.lastIndexOf(".");
		String objectKey = new Date().getTime() + filePath.substring(index);
		// 上传文件
		mTaskHandler = OSSUtil.getInstance().uploadFile(
				objectKey,
				filePath,
				null,
				new SaveCallback() {

					@Override
					public void onProgress(String objectKey, int byteCount,
							int totalSize) {
						LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
					}

					@Override
					public void onFailure(String objectKey, OSSException e) {
						// Views are not touched here; the failure is posted to mHandler, which
						// hides the loading view.
						mHandler.sendEmptyMessage(1);
						// Only errors of type OSS_EXCEPTION are logged in detail; other failures
						// just post the message.
						if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
							String info = e.toString();
							Exception exception = e.getException();
							LogUtils.w("objectKey:" + objectKey);
							LogUtils.w("info:" + info);
							LogUtils.w(exception);
						}
					}

					@Override
					public void onSuccess(String objectKey) {
						LogUtils.d("success::" + objectKey);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = objectKey;
						mHandler.sendMessage(msg);
					}
				});
	}
	/**
	 * Second step of the save: links the saved applicant to businessId. On success the fragment's
	 * host gets RESULT_OK and is finished.
	 */
	private void submitTrademarkProposer(Applicant proposer, String businessId) {
		APIClient.submitApplicantTrademark(proposer,
				businessId, new AsyncHttpResponseHandler() {
					@Override
					protected void onPreExecute() {
						// Shares the mHttpHandler slot, so starting this request cancels any other
						// one that is still pending.
						HttpHanderUtil.cancel(mHttpHandler);
						mHttpHandler = this;
					}

					@Override
					public void onFinish() {
						mHttpHandler = null;
					}

					@Override
					public void onSuccess(int statusCode, String json) {
						StringResponse response;
						try {
							response = new Gson().fromJson(json,
									StringResponse.class);
							ResponseUtil.checkResponse(response);
						} catch (Exception e) {
							LogUtils.w(e);
							showShortToast(R.string.data_format_error);
							return;
						}

						// Only this branch closes the screen; on any error the form stays open and
						// the user can retry.
						if (response.isSuccess()) {
							setResult(RESULT_OK);
							finish();
						} else if (StatusMsg.isNoLogin(response.getStatus())) {
							startActivity(LoginAct.newIntent(getActivity()));
						} else {
							showShortToast(StatusMsg.getStatusMsg(
									response.getStatus(), response.getMsg()));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtils.d(content);
						showShortToast(R.string.load_server_failure);
					}
				});
	}
	/**
	 * First step of the save: posts the applicant, including the uploaded license key. On success
	 * it starts submitTrademarkProposer with the same applicant and the businessId from the
	 * arguments.
	 */
	private void submit(Applicant proposer) {
		APIClient.addApplicant(proposer,
				new AsyncHttpResponseHandler() {
					@Override
					protected void onPreExecute() {

						HttpHanderUtil.cancel(mHttpHandler);
						mHttpHandler = this;
						showLoadingView("正在保存");
					}

					@Override
					public void onSuccess(int statusCode, String json) {
						StringResponse response;
						try {
							response = new Gson().fromJson(json, StringResponse.class);
							ResponseUtil.checkResponse(response);
						} catch (Exception e) {
							LogUtils.w(e);
							showShortToast(R.string.data_format_error);
							return;
						}

						if (response.isSuccess()) {

							submitTrademarkProposer(proposer, businessId);
						} else if (StatusMsg.isNoLogin(response.getStatus())) {
							startActivity(LoginAct.newIntent(getActivity()));
						} else {
							showShortToast(StatusMsg.getStatusMsg(
									response.getStatus(), response.getMsg()));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showShortToast(R.string.load_server_failure);
					}

					@Override
					public void onFinish() {
						mHttpHandler = null;
						// The loading view shown by the upload or the OSS fetch is hidden here,
						// whatever the outcome of this request.
						hideLoadingView();
					}
				});
	}

	@Override
	public void onDestroy() {
		// Cancels a running upload and drops queued upload messages, so handleMessage cannot start
		// a save after the fragment is destroyed, then cancels pending HTTP requests.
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
