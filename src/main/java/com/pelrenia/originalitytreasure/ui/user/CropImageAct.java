/*
 * Loads an image from a path given in the intent, shows it in a cropper the user can rotate, and
 * on save writes the crop as a JPEG to a temp folder, uploads it to OSS and sends the resulting
 * object key to the user-update API as the new avatar. The save path is action, then getOSSInfo
 * only if no OSS info is cached, then fileUpload, then mHandler message 2, then changeUser, which
 * stores the updated user, sets RESULT_OK and finishes. mHandler is shared with the CropImage
 * cropper and the upload callback. mHttpHandler and mTaskHandler hold the running request and
 * upload so that a new one can cancel the old one and onDestroy can cancel both.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.plugin.imageCrop.CropImage;
import com.ixdavan.lib.plugin.imageCrop.CropImageView;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.ixdavan.lib.util.BitmapUtil;
import com.ixdavan.lib.util.LogUtils;
import com.ixdavan.lib.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.HttpHanderUtil;
import com.pelrenia.originalitytreasure.api.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.UserInfoUpdateRequest;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.UpdateUser;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.util.ActionListener;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;

import java.util.Date;

public class CropImageAct extends BaseActivity {

	/**
	 * The initial value is replaced in onCreate by the "path" extra.
	 */
	private String mPath = "CropImageActivity";

	private String fileName;

	private Bitmap mBitmap;

	@ViewInject(R.id.gl_modify_avatar_image)
	CropImageView mImageView;

	private CropImage mCrop;

	private ProgressBar mProgressBar;

	private AsyncHttpResponseHandler mHttpHandler;

	private TaskHandler mTaskHandler;

	/**
	 * The bundle keys here must match the ones onCreate reads; ptWidth and ptHeight are passed on
	 * unchanged to CropImage.
	 */
	public static Intent newIntent(Context context, String path,
			String fileName, int ptWidth, int ptHeight) {
		Intent intent = new Intent(context, CropImageAct.class);
		Bundle bun = new Bundle();
		bun.putString("path", path);
		bun.putInt("ptWidth", ptWidth);
		bun.putInt("ptHeight", ptHeight);
		bun.putString("fileName", fileName);
		intent.putExtras(bun);
		return intent;
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_crop_image;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bun = this.getIntent().getExtras();
		if (bun == null) {
			LogUtils.e("参数未传递！");
			finish();
		} else {
			mPath = bun.getString("path");
			fileName = bun.getString("fileName");
			// Each falls back to 1 when the caller did not put it in the bundle.
			final int ptWidth = bun.getInt("ptWidth", 1);
			final int ptHeight = bun.getInt("ptHeight", 1);

			LogUtils.i("得到的图片的路径是 = " + mPath);

			try {
				// The decode is bounded by the screen size so a large photo is subsampled instead
				// of loaded at full resolution; null or any exception closes the screen with a
				// toast.
				mBitmap = createBitmap(mPath, Constants.screenWidth,
						Constants.screenHeight);

				if (mBitmap == null) {
					showToast("没有找到图片");
					finish();
				} else {
					resetImageView(mBitmap, ptWidth, ptHeight);
				}
				// When the orientation degree read from the file is nonzero, the cropper is
				// rotated by it before the user starts cropping.
				int degree = BitmapUtil.readPictureDegree(mPath);
				LogUtils.e(" 裁剪 degree:" + degree);

				if (degree != 0) {
					mCrop.startRotate(degree);
				}

			} catch (Exception e) {
				showToast("没有找到图片");
				LogUtils.e(e.toString());
				finish();
			}

			// The bar is added here, after the cropper was built, but the cropper's 2000/2001
			// messages are only handled once onCreate has returned, so mProgressBar is set by
			// then.
			addProgressbar();

		}

	}

	private void resetImageView(Bitmap b, int ptWidth, int ptHeight) {
		// The old state is cleared before the bitmap is set again, and a new CropImage is built
		// around the same view and mHandler each time.
		mImageView.clear();

		mImageView.setImageBitmap(b);
		mImageView.setImageBitmapResetBase(b, true);

		mCrop = new CropImage(this, mImageView, mHandler, ptWidth, ptHeight);
		mCrop.crop(b);

	}

	@OnClick({ R.id.gl_modify_avatar_cancel, R.id.gl_modify_avatar_save,
			R.id.gl_modify_avatar_rotate_right })
	public void action(View v) {
		switch (v.getId()) {
		case R.id.gl_modify_avatar_cancel:
			mCrop.cropCancel();
			finish();
			break;
		case R.id.gl_modify_avatar_rotate_right:
			mCrop.startRotate(90.0f);
			break;
		case R.id.gl_modify_avatar_save:

			// The output folder must exist before saveToLocal writes into it.
			Constants.makeDirectoriesIngoreMedia();

			// With fileName "avatar" the crop goes to Constants.Directorys.TEMP + "avatar.jpg";
			// the file is written before the network check, so it is saved even when offline.
			final String path = mCrop.saveToLocal(mCrop.cropAndSave(),
					Constants.Directorys.TEMP + fileName + ".jpg");

			LogUtils.i("截取后图片的路径是 = " + path);

			if (!HttpStateUtil.isConnect(getApplicationContext())) {
				showToast("网络未连接！");
				return;
			}
			// OSS info is cached in Constants after the first fetch, so later saves upload at
			// once.
			if (Constants.getOssInfo() == null) {
				getOSSInfo(new ActionListener() {

					@Override
					public void error() {
						// Upload does not start on this path; the user can tap save again.
						hideLoadingView();
						AlertDialogUtil.showAlert(CropImageAct.this, "提示", "提交失败");

					}

					@Override
					public void action() {
						showLoadingView();
						fileUpload(path);
					}
				});
			} else {
				fileUpload(path);
			}
			break;
		default:
			break;

		}
	}

	/**
	 * The bar floats centred over the content and starts INVISIBLE; mHandler messages 2000 and
	 * 2001 toggle it.
	 */
	protected void addProgressbar() {
		mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		this.addContentView(mProgressBar, params);

		mProgressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * 
	 * @param w
	 *            传入期望输出真实的宽度
	 * @param h
	 *            传入期望输出真实的高度
	 */
	private Bitmap createBitmap(String path, int w, int h) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// First pass reads only the dimensions, without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);

			int srcWidth = opts.outWidth;
			int srcHeight = opts.outHeight;
			double ratio;
			int destWidth = 0;
			int destHeight = 0;
			// Example: a 4000x3000 source with w=1080, h=1920 takes this branch (both dimensions
			// reach the bounds); width is larger, so ratio = 4000/1080 ≈ 3.70 and inSampleSize
			// becomes 4, giving about 1000x750. A source smaller than the bounds in either
			// dimension gets ratio 0, so inSampleSize 1 and full size.
			if (srcWidth >= w && srcHeight >= h) {
				if (srcWidth > srcHeight) {
					ratio = (double) srcWidth / w;
					destWidth = w;
					destHeight = (int) (srcHeight / ratio);
				} else {
					ratio = (double) srcHeight / h;
					destHeight = h;
					destWidth = (int) (srcWidth / ratio);
				}

			} else {
				ratio = 0.0;
				destWidth = srcWidth;
				destHeight = srcHeight;
			}

			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// Only inSampleSize shapes this decode; BitmapFactory fills outWidth and outHeight
			// itself and rounds inSampleSize down to a power of two, so a ratio of 2.5 gives 3,
			// which decodes as 2.
			newOpts.inSampleSize = (int) ratio + 1;
			newOpts.inJustDecodeBounds = false;
			newOpts.outHeight = destHeight;
			newOpts.outWidth = destWidth;

			bitmap = BitmapFactory.decodeFile(path, newOpts);
		} catch (Exception e) {
			LogUtils.w(e);
		}
		// Null when the file cannot be decoded or an exception was logged.
		return bitmap;

	}

	/**
	 * listener.action runs only when the response parses and reports success; every other path,
	 * including a failed request or a not-logged-in status, calls listener.error.
	 */
	private void getOSSInfo(final ActionListener listener) {

		APIClient.getOSSInfo(new AsyncHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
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
					Gson gson = new Gson();
					response = gson
							.fromJson(
									content,
									new TypeToken<BaseDateResponse<OSSInfo>>() {
									}.getType());
					// A response that fails this check throws and is handled as a format error
					// below.
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					listener.error();
					return;
				}
				if (response.isSuccess()) {
					// The OSS info is cached so action can upload straight away.
					Constants.setOssInfo(response.getDate());
					listener.action();
				} else {
					if (StatusMsg.isNoLogin(response.getStatus())) {
						listener.error();
						startActivity(LoginAct.newIntent(CropImageAct.this));
					} else {
						listener.error();
						showToast(StatusMsg.getStatusMsg(response.getStatus(),
								response.getMsg()));
					}
				}
			}

		});
	}

	private void fileUpload(final String path) {
		showLoadingView("正在修改");

		String name;
		int index = path.lastIndexOf(".");
		// The object name is the current epoch milliseconds plus the extension of path, e.g.
		// 123456 and "/tmp/avatar.jpg" give "123456.jpg".
		name = new Date().getTime() + path.substring(index);
		// Only one upload runs at a time; an earlier one still running is cancelled.
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
		}
		mTaskHandler = OSSUtil.uploadFile(name, path, null,
				new SaveCallback() {
					int _totalSize;

					@Override
					public void onProgress(String objectKey, int byteCount,
							int totalSize) {
						_totalSize = totalSize;

						LogUtils.d("progress:: byteCount:" + byteCount
								+ " totalSize:" + totalSize);

					}

					@Override
					public void onFailure(String objectKey, OSSException e) {
						// Results go through mHandler, so hiding the loading view and starting
						// changeUser run in handleMessage on the handler's thread.
						mHandler.sendEmptyMessage(1);
						// Extra detail is logged only for the OSS_EXCEPTION type.
						if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
							String info = e.toString();
							Exception localException = e.getException();
							LogUtils.w("objectKey:" + objectKey);
							LogUtils.w("info:" + info);
							LogUtils.w(localException);

						}
						mTaskHandler = null;

					}

					@Override
					public void onSuccess(String objectkey) {
						LogUtils.d("success::" + objectkey);

						Message msg = new Message();
						// what 2 carries the uploaded object key, which handleMessage passes to
						// changeUser.
						msg.what = 2;
						msg.obj = objectkey;
						mHandler.sendMessage(msg);
						mTaskHandler = null;
					}
				});

	}

	private void changeUser(String avatar) {
		// The request pairs the new avatar key with the stored user info.
		APIClient.userInfoUpdate(
				new UserInfoUpdateRequest(avatar, Constants.getUserInfo()),
				new AsyncHttpResponseHandler() {

					@Override
					protected void onPreExecute() {
						HttpHanderUtil.cancel(mHttpHandler);
						// Registering this request lets a later request or onDestroy cancel it.
						mHttpHandler = this;
						showLoadingView("正在修改");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						LogUtils.d(content);
						BaseResponse<UpdateUser> response;
						try {
							Gson gson = new Gson();
							response = gson
									.fromJson(
											content,
											new TypeToken<BaseResponse<UpdateUser>>() {
											}.getType());
							ResponseUtil.checkResponse(response);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.data_format_error);
							return;
						}
						if (response.isSuccess()) {
							LoginUser user = Constants.getUserInfo();
							// Returned fields are merged into the stored LoginUser and saved
							// before the screen closes with RESULT_OK.
							user.updateUser(response.getData());
							Constants.saveUserInfo(user);
							setResult(RESULT_OK);
							finish();
						} else {
							if (StatusMsg.isNoLogin(response.getStatus())) {
								startActivity(LoginAct.newIntent(CropImageAct.this));
							} else {
								showToast(StatusMsg.getStatusMsg(
										response.getStatus(),
										response.getMsg()));
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showToast(R.string.load_server_failure);
					}

					@Override
					public void onFinish() {
						// Runs after success or failure, so the loading view is always hidden once
						// the request ends.
						mHttpHandler = null;
						hideLoadingView();
					}
				});

	}

	/**
	 * Message codes: 1 means upload failed, 2 means upload succeeded with the object key in obj,
	 * and 2000/2001 show and hide the progress bar.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideLoadingView();
				showToast("图片上传失败");
				break;
			case 2:
				changeUser((String) msg.obj);
				break;
			// progress bar show / hide requests from CropImage
			case 2000:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case 2001:
				// A show request still queued behind this hide is dropped so the bar does not
				// reappear afterwards.
				mHandler.removeMessages(2000);
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The upload and HTTP request still running are cancelled and queued messages are dropped,
		// so no callback or message work runs after the screen is destroyed.
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		HttpHanderUtil.cancel(mHttpHandler);
		// Releases the decoded bitmap's pixel memory once the screen is gone; while it is only
		// hidden, the image view and the cropper still draw it.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

}
