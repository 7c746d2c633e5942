/*
 * Shows the signed-in user's profile and lets each field be edited. onCreate first fills the views
 * from the cached user via initUser, then loadUserInfo fetches fresh data from the server, merges
 * it into the cached user, saves it and redraws. Row clicks open editor or authentication screens
 * with request codes, and onActivityResult writes the returned text back into the matching row.
 * Avatar changes go camera or gallery, then CropImageAct, then changeUser, which uploads through
 * userInfoUpdate and merges the response. mTmpFile is shared by takePhoto, initUser and the camera
 * crop result, and mHttpHandler tracks the one update request in flight.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.UserInfoUpdateRequest;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.event.EventAction;
import com.pelrenia.originalitytreasure.event.EventType;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.multimedia.CropImageAct;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;

public class MyInfoAct extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct, or one result would be handled as another.
	 */
	private final static int REQUEST_CODE_NICK_NAME = 1;
	private final static int REQUEST_CODE_TEL = 2;
	private final static int REQUEST_CODE_MOBILE = 3;
	private final static int REQUEST_CODE_EMAIL = 4;
	private final static int REQUEST_CODE_ZIP_CODE = 5;
	private final static int REQUEST_CODE_ADDRESS = 6;
	private final static int REQUEST_CODE_TAKE_PHOTO = 7;
	private final static int REQUEST_CODE_PICK_PHOTO = 8;
	private final static int REQUEST_CODE_CROP_IMAGE = 9;
	/**
	 * Crop after a camera shot uses its own code, separate from the gallery crop (9), so that its
	 * result branch can also clear mTmpFile.
	 */
	private final static int REQUEST_CODE_CROP_IMAGE_TAKE_PHOTO = 0;
	private final static int REQUEST_CODE_WEIXIN = 10;
	private final static int REQUEST_CODE_AUTH = 11;


	@ViewInject(R.id.tv_weixin_label)
	TextView weixin;
	@ViewInject(R.id.iv_avatar)
	ImageView mAvatar;// 头像

	@ViewInject(R.id.tv_name_label)
	TextView mName;// 验证

	/**
	 * Handler of the profile update in flight: set in onPreExecute, cleared in onFinish, and
	 * cancelled in onDestroy or when a newer update starts.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	/**
	 * Cancelled and cleared in onDestroy when non-null.
	 */
	private TaskHandler mTaskHandler;
	/**
	 * Camera output path; while it is non-empty, initUser shows this local file as the avatar
	 * instead of the server URL.
	 */
	private String mTmpFile;
	/**
	 * Email activation flag, where "1" means activated; refreshed by initUser and loadUserInfo and
	 * checked by the email row click.
	 */
	private String emailActivate;

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, MyInfoAct.class);
		return intent;
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_my_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int title;

		// Company accounts get a different title and have the nickname row and its divider hidden.
		if (Constants.isCompany()) {
			title = R.string.company_information;
			hindNick();
		} else {
			title = R.string.my_info;

		}
		initHeader(title);


		// The cached user is drawn at once; loadUserInfo then replaces it asynchronously when the
		// server answers.
		initUser(Constants.getUserInfo());
		loadUserInfo();
	}

	private void hindNick() {
		findViewById(R.id.ry_nick_name).setVisibility(View.GONE);
		findViewById(R.id.ly_line_1).setVisibility(View.GONE);
	}

	@OnClick({R.id.ly_avatar, R.id.rl_tel, R.id.ry_nick_name,
			R.id.ly_name_label, R.id.ly_mobile, R.id.ly_email,
			R.id.ly_zip_code, R.id.ly_address, R.id.btn_logout, R.id.ly_weixin})
	public void action(View v) {
		LoginUser user = Constants.getUserInfo();
		switch (v.getId()) {

			case R.id.ly_avatar:// 改头像
				// Index 0 opens the camera and 1 the gallery; index 2 ("取消") matches no case, so
				// the dialog just closes.
				AlertDialogUtil.shoItemOption(this, new String[]{"拍照",
								"从手机相册选取", "取消"}, new DialogInterface.OnClickListener() {


							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										takePhoto();
										break;
									case 1:
										pickPhoto();
										break;
								}
							}
						}

				);
				break;
			case R.id.ly_name_label:
				//未认证过
				if (Constants.isNoAuthenticated() || Constants.isAuthenticatedError()) {
					startActivityForResult(AuthenticationAct.newIntent(this), REQUEST_CODE_AUTH);
				} else {
					//认证过
					startActivity(AuthenticationInfoAct.newIntent(MyInfoAct.this));
				}
				break;
			case R.id.ry_nick_name:

				startActivityForResult(EditTextUserInfoAct.newIntent(this, EditTextUserInfoAct.Type.NICK_NAME, user.getNickName()), REQUEST_CODE_NICK_NAME);
				break;
			case R.id.ly_email:

				// An activated email can't be edited; otherwise the editor also receives the
				// activation flag.
				if ("1".equals(emailActivate)) {
					showMessage("您的邮箱已激活！");
				} else {
					startActivityForResult(EditTextUserInfoAct.newIntent(this, EditTextUserInfoAct.Type.EMAIL, user.getEmail(), emailActivate), REQUEST_CODE_EMAIL);
				}

				break;
			case R.id.ly_mobile:

				startActivityForResult(EditTextUserInfoAct.newIntent(this, EditTextUserInfoAct.Type.MOBILE, user.getMobile()), REQUEST_CODE_MOBILE);
				break;
			case R.id.ly_weixin:

				startActivityForResult(EditTextUserInfoAct.newIntent(this, EditTextUserInfoAct.Type.WEIXIN, user.getWechatNum()), REQUEST_CODE_WEIXIN);
				break;
			case R.id.rl_tel:

				startActivityForResult(EditTextUserInfoAct.newIntent(this, EditTextUserInfoAct.Type.PHONE, user.getPhone()), REQUEST_CODE_TEL);
				break;
			case R.id.ly_zip_code:

				startActivityForResult(EditTextUserInfoAct.newIntent(this, EditTextUserInfoAct.Type.ZIP_CODE, user.getZipCode()), REQUEST_CODE_ZIP_CODE);
				break;
			case R.id.ly_address:

				startActivityForResult(EditTextUserInfoAct.newIntent(this, EditTextUserInfoAct.Type.ADDR, user.getAddress()), REQUEST_CODE_ADDRESS);
				break;
			case R.id.btn_logout:


				AlertDialogUtil.showAlert(this, "是否退出登录", "退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The session is cleared before the LOGOUT event is posted, so listeners
						// already see a logged-out state.
						Constants.logout();
						EventBus.getDefault().post(
								new EventAction(EventType.LOGOUT));

						// Login is started, and this screen finishes so Back cannot return to it
						// after logout.
						startActivity(LoginAct.newIntent(MyInfoAct.this));
						finish();
					}
				});


				break;
		}
	}


	private void takePhoto() {

		// Only runs with mounted external storage; otherwise the tap does nothing.
		final String status = Environment.getExternalStorageState();
		//判断是否有SD卡
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Fixed file name, so each capture overwrites the previous one; it is set before
				// launch so the crop step can read it.
				mTmpFile = Constants.Directorys.TEMP + "userImage.jpg";
				Uri u = Uri.fromFile(new File(mTmpFile));
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
			} catch (ActivityNotFoundException ignored) {

			}
		}
	}

	/**
	 * Opens a picker for any image type; the REQUEST_CODE_PICK_PHOTO branch resolves the chosen
	 * URI to a file path.
	 */
	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
	}

	private void initUser(LoginUser info) {
		// 头像
		if (!TextUtils.isEmpty(mTmpFile)) {
			ImageLoader.getInstance().displayImage("file://" + mTmpFile, mAvatar);
		} else if (!TextUtils.isEmpty(info.getHeadPhoto())) {
			String photoUrl = info.getHeadPhoto();
			// Any query string is cut from the avatar URL before loading, e.g. "a.jpg?v=3" becomes
			// "a.jpg".
			if (photoUrl.contains("?")) {
				photoUrl = photoUrl.substring(0, photoUrl.indexOf("?"));
			}
			ImageLoader.getInstance().displayImage(photoUrl, mAvatar);
		}
		// 昵称
		setTextValue(R.id.tv_username, info.getNickName());

		//真实姓名
		String authStr;
		// Checks run in this order; a status that is none of the three is shown as under review.
		if (Constants.isAuthenticated()) {
			authStr = "验证通过";
		} else if (Constants.isAuthenticatedError()) {
			authStr = "验证失败";
		} else if (Constants.isNoAuthenticated()) {
			authStr = "尚未认证";
		} else {
			authStr = "正在审核";
		}

		setTextValue(R.id.tv_name, authStr);

		emailActivate = info.getEmailActivat();
		// 邮箱
		TextView emailTV = (TextView) findViewById(R.id.tv_email);
		// 1：已激活，0：未激活
		if (!TextUtils.isEmpty(Constants.getUserInfo().getEmail())) {
			if ("1".equals(emailActivate)) {
				emailTV.setText(info.getEmail());
			} else {
				emailTV.setText("未激活");
			}
		}

		// The login name comes from preferences, defaulting to "" when none was stored.
		setTextValue(R.id.username, App.getPreferencesManager().commonGet("login_name", ""));

		//座机
		setTextValue(R.id.tv_tel, info.getPhone());

		setTextValue(R.id.tv_mobile, info.getMobile());
		setTextValue(R.id.tv_zipcode, info.getZipCode());
		setTextValue(R.id.tv_addr, info.getAddress());
		setTextValue(R.id.tv_weixin, info.getWechatNum());
	}

	private void setTextValue(int textId, String value) {
		TextView tv = (TextView) findViewById(textId);
		tv.setText(value);
	}


	private void changeUser(String avatar, LoginUser user) {
		// Without a connection the update is skipped after a toast, so the avatar upload is lost.
		if (!HttpStateUtil.isConnect(getApplicationContext())) {
			showToast("网络未连接！");
			return;
		}
		APIClient.userInfoUpdate(new UserInfoUpdateRequest(avatar, user),
				new AsyncHttpResponseHandler() {

					@Override
					protected void onPreExecute() {
						// Only the latest update may run: any earlier handler is cancelled before
						// this one takes its place.
						HttpHanderUtil.cancel(mHttpHandler);
						mHttpHandler = this;
						showLoadingView("正在修改");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// A response that can't be parsed or fails checkResponse shows a
						// format-error toast and leaves the cached user unchanged.
						BaseResponse<LoginUser> response = null;
						try {
							Gson gson = new Gson();

							Type jsonType = new TypeToken<BaseResponse<LoginUser>>() {
							}.getType();
							response = gson.fromJson(content, jsonType);
							ResponseUtil.checkResponse(response);
						} catch (Exception e) {

							LogUtils.w(e);
							showToast(R.string.data_format_error);
							return;
						}

						// Success merges the returned fields into the cached user, saves and
						// redraws; a not-logged-in status opens login; any other status is turned
						// into a message.
						if (response.isSuccess()) {
							LoginUser user = Constants.getUserInfo();
							user.updateUser(response.getData());
							Constants.saveUserInfo(user);
							initUser(user);
							showToast("修改成功");
						} else if (StatusMsg.isNoLogin(response.getStatus())) {
							startActivity(LoginAct.newIntent(MyInfoAct.this));
						} else {
							String msg = StatusMsg.getStatusMsg(response.getStatus(), response.getMsg());
							showToast(msg);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showToast(R.string.load_server_failure);
					}

					@Override
					public void onFinish() {
						mHttpHandler = null;
						hideLoadingView();
					}

				});
	}

	private void loadUserInfo() {
		// Only runs while logged in; parse or check failures are only logged, so the screen keeps
		// the cached values.
		if (Constants.hashLogin())
			APIClient.userInfoSearch(new AsyncHttpResponseHandler() {


				@Override
				public void onSuccess(String content) {
					try {
						Gson gson = new Gson();

						Type jsonType = new TypeToken<BaseResponse<LoginUser>>() {
						}.getType();
						BaseResponse<LoginUser> response = gson.fromJson(content, jsonType);

						ResponseUtil.checkResponse(response);

						// Login is checked again because the user may have logged out while the
						// request was pending.
						if (response.isSuccess() && Constants.hashLogin()) {

							LoginUser user = Constants.getUserInfo();
							LoginUser updateUserInfo = response.getData();
							user.updateUser(updateUserInfo);
							Constants.saveUserInfo(user);

							// Title and nickname row are recomputed here because the merged data
							// may change whether this is a company account.
							emailActivate = user.getEmailActivat();
							int title;
							if (Constants.isCompany()) {
								title = R.string.company_information;
								hindNick();
							} else {
								title = R.string.my_info;
							}
							initHeader(title);

							initUser(user);
						}

					} catch (Exception e) {

						LogUtils.w(e);

					}

				}
			});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled sub-screens fall through, leaving every row unchanged. Text edits only update
		// the row label from the "result" extra; the cached user is not touched here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_NICK_NAME: {// 昵称
					String result = data.getStringExtra("result");
					setTextValue(R.id.tv_username, result);
					// Nickname and avatar changes also report RESULT_OK to whoever opened this
					// screen.
					setResult(RESULT_OK);
					break;
				}
				case REQUEST_CODE_TEL: {// 电话
					String result = data.getStringExtra("result");
					setTextValue(R.id.tv_tel, result);
					break;
				}
				case REQUEST_CODE_MOBILE: {//手机
					String result = data.getStringExtra("result");
					setTextValue(R.id.tv_mobile, result);
					break;
				}
				case REQUEST_CODE_EMAIL: {//邮箱
					String result = data.getStringExtra("result");
					setTextValue(R.id.tv_email, result);
					break;
				}
				case REQUEST_CODE_ZIP_CODE: {
					String result = data.getStringExtra("result");
					setTextValue(R.id.tv_zipcode, result);
					break;
				}
				case REQUEST_CODE_ADDRESS: {//地址
					String result = data.getStringExtra("result");
					setTextValue(R.id.tv_addr, result);
					break;
				}
				case REQUEST_CODE_TAKE_PHOTO: {//头像相机
					// Crops the camera file at a 1:1 aspect under the fixed name "crop".
					startActivityForResult(CropImageAct.newIntent(this, mTmpFile, "crop", 1, 1), REQUEST_CODE_CROP_IMAGE_TAKE_PHOTO);
					break;
				}
				case REQUEST_CODE_CROP_IMAGE_TAKE_PHOTO: {
					// initUser runs before the upload answers, and mTmpFile is still set, so the
					// avatar briefly shows the local camera file; it is cleared afterwards so
					// later redraws use the server URL.
					changeUser(data.getStringExtra("result"), Constants.getUserInfo());
					initUser(Constants.getUserInfo());
					setResult(RESULT_OK);
					mTmpFile = null;
					break;
				}


				case REQUEST_CODE_PICK_PHOTO: {//头像

					//传递处理后路径
					if (data != null) {
						Uri uri = data.getData();

						// A URI with an authority is a content URI and is queried for the
						// MediaStore DATA path; without one, the URI path is used as a file path.
						if (!TextUtils.isEmpty(uri.getAuthority())) {
							//查询选择图片
							Cursor cursor = getContentResolver().query(
									uri,
									new String[]{MediaStore.Images.Media.DATA},
									null,
									null,
									null);

							if (null == cursor) {
								showToast("图片没找到");
								return;
							}
							//光标移动至开头 获取图片路径
							int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
							// An empty cursor or a missing DATA column both end with the same "not
							// found" toast after closing the cursor.
							if (!cursor.moveToFirst() || columnIndex < 0) {
								cursor.close();
								showToast("图片没找到");
								return;
							}

							String path = cursor.getString(columnIndex);
							cursor.close();
							LogUtils.i("path=" + path);

							startActivityForResult(CropImageAct
											.newIntent(this, path,
													"crop_" + DateUtil.getTime(), 1, 1),
									REQUEST_CODE_CROP_IMAGE);
						} else {
							startActivityForResult(CropImageAct
											.newIntent(this, uri.getPath(),
													"crop_" + DateUtil.getTime(), 1, 1),
									REQUEST_CODE_CROP_IMAGE);
						}
					}


					break;
				}
				case REQUEST_CODE_CROP_IMAGE: {
					// Gallery crop result: uploaded and redrawn like the camera path, but mTmpFile
					// is not involved.
					changeUser(data.getStringExtra("result"), Constants.getUserInfo());
					initUser(Constants.getUserInfo());

					setResult(RESULT_OK);
					break;
				}
				case REQUEST_CODE_WEIXIN: {//微信号
					String result = data.getStringExtra("result");
					setTextValue(R.id.tv_weixin, result);
					break;
				}

				case REQUEST_CODE_AUTH: {//认证个人客户
					// The authentication form reported success, so this screen closes instead of
					// refreshing.
					finish();
					break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// The authentication label is recomputed on every resume because the authentication
		// screens can change the status while this one is hidden.
		super.onResume();
		//真实姓名
		String authStr;
		if (Constants.isAuthenticated()) {
			authStr = "验证通过";
		} else if (Constants.isAuthenticatedError()) {
			authStr = "验证失败";
		} else if (Constants.isNoAuthenticated()) {
			authStr = "尚未认证";
		} else {
			authStr = "正在审核";
		}

		setTextValue(R.id.tv_name, authStr);
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled before super.onDestroy so their callbacks don't touch a
		// destroyed screen.
		HttpHanderUtil.cancel(mHttpHandler);
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		super.onDestroy();
	}
}
