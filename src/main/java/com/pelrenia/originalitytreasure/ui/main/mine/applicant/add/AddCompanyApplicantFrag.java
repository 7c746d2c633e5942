/*
 * Form for adding an enterprise applicant, where business_type from the arguments decides whether
 * a license number ("certification", "mine") and a business license picture ("brand", "mine") are
 * asked for. On save the name and the license number are checked. If a picture was taken or
 * picked, it is first uploaded to OSS and the returned object key is passed through MyHandler; the
 * applicant is then posted with APIClient.addApplicant. A success status finishes the host with
 * RESULT_OK. Pictures come from CameraActivity or the system picker, and onActivityResult stores
 * the file to upload in mPicPath.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant.add;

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

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.Applicant;
import com.pelrenia.originalitytreasure.multimedia.camera.CameraActivity;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.uimodule.util.ImageUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

/**
 * 添加企业申请人
 */
public class AddCompanyApplicantFrag extends BaseFragment implements View.OnClickListener {
	/**请求码*/
	private static final int REQUEST_CODE_CAMERA = 1;
	/**
	 * Both request codes are told apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_SELECT_PICTURE = 2;

	/**
	 * Message codes for MyHandler; they share values with the request codes but travel on a
	 * separate channel.
	 */
	private static final int UPLOAD_LICENSE_SUCCESS = 1;
	private static final int UPLOAD_LICENSE_FAILED = 2;
	
	/**
	 * Set in initData from business_type: true for brand and mine.
	 */
	private boolean isNeedLicense;
	/**
	 * Set in initData from business_type: true for certification and mine.
	 */
	private boolean isNeedLicenseNum;
	
	private EditText nameET;
	private EditText licenseNumET;
	private ImageView licenseIV;
	
	/**
	 * Path handed to the camera; it is copied into mPicPath only when the camera returns
	 * RESULT_OK.
	 */
	private String mTmpFile;
	/**
	 * File to upload; null until a picture is taken or picked, after which save goes through the
	 * upload path.
	 */
	private String mPicPath;
	private Handler mHandler;
	/**
	 * The request in flight, set in onPreExecute and cleared in onFinish, so a new save or
	 * onDestroy can cancel it.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	/**业务类型*/
	private String businessType;

	@Override
	protected int getContentView() {
		return R.layout.frag_applicant_company;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData must run first, because initView reads both flags it sets.
		initData();
		initView(view);
	}
	
	private void initData() {
		businessType = getArguments().getString("business_type");
		//品牌中添加,个人中心添加时需要营业执照
		if ("brand".equals(businessType) || "mine".equals(businessType))
			isNeedLicense = true;
		//认证中添加,个人中心添加时需要执照号
		if ("certification".equals(businessType) || "mine".equals(businessType))
			isNeedLicenseNum = true;
		// Created on the thread running onViewCreated, so upload results are handled there
		// whatever thread OSS calls back on.
		mHandler = new MyHandler();
	}

	private void initView(View view) {
		nameET = (EditText) view.findViewById(R.id.et_applicant_enterprise_name);
		licenseNumET = (EditText) view.findViewById(R.id.et_applicant_enterprise_license_num);
		//根据类别判断是否需要执照号
		if (isNeedLicenseNum)
			view.findViewById(R.id.ll_applicant_enterprise_license_num).setVisibility(View.VISIBLE);
		
		//根据类别判断是否需要营业执照图
		View licenseV = view.findViewById(R.id.ll_applicant_enterprise_business_license);
		// licenseIV is looked up only here, so it stays null when no picture is needed; the
		// listener that leads to onActivityResult is attached in the same branch.
		if (isNeedLicense) {
			licenseIV = (ImageView) view.findViewById(R.id.iv_applicant_enterprise_license);
			licenseV.setOnClickListener(new LicenseClick());
		} else {
		    licenseV.setVisibility(View.GONE);
		}
		
		//保存
		View saveV = view.findViewById(R.id.btn_applicant_enterprise_save);
		saveV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		String name = nameET.getText().toString();
		if (!checkName(name))
			return;
		String licenseNum = licenseNumET.getText().toString();
		if (isNeedLicenseNum) {
			if (!checkLicenseNum(licenseNum))
				return;
		}
		// The picture is optional: with mPicPath null the applicant is saved at once without a
		// license URL, even where the picture row is shown.
		if (isNeedLicense && mPicPath != null) {
			uploadLicense();
		} else {
			Applicant applicant = new Applicant();
			applicant.setApplicantName(name);
			if (isNeedLicenseNum) {
				applicant.setCardnum(licenseNum);
			}
			applicant.setType(AddApplicantAct.ADD_COMPANY);
			save(applicant);
		}
	}

	/**上传营业执照*/
	private void uploadLicense() {
		showLoadingView(R.string.tip_uploading_license);
		int index = mPicPath.lastIndexOf(".");
		// The key is the current millisecond count plus the extension from the last dot, so a path
		// ending in .jpg gives a key like 1234567890123.jpg.
		String key = new Date().getTime() + mPicPath.substring(index);
		OSSUtil.getInstance().uploadFile(key, mPicPath, null, new SaveCallback() {
			
			@Override
			public void onSuccess(String objectKey) {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = UPLOAD_LICENSE_SUCCESS;
					msg.obj = objectKey;
					mHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onProgress(String objectKey, int current, int total) {
			}
			
			@Override
			public void onFailure(String objectKey, OSSException exception) {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = UPLOAD_LICENSE_FAILED;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_LICENSE_SUCCESS:
				String licenseKey = (String) msg.obj;
				// The form is read again at this point, so any edits made during the upload are
				// what get saved.
				saveNeedLicense(licenseKey);
				break;
			case UPLOAD_LICENSE_FAILED:
				// The loading view and toast are skipped when the activity is gone or finishing.
				if (getActivity() != null && !getActivity().isFinishing()) {
					hideLoadingView();
					showShortToast(R.string.tip_upload_license_failed);
				}
				break;
			}
		}
	}
	
	private boolean checkName(String name) {
		if (TextUtils.isEmpty(name)) {
			showShortToast(R.string.tip_empty);
			return false;
		} else if (name.length() > 60) {
			showShortToast(R.string.tip_length_company_name);
			return false;
		} else if (!RegexUtil.isCompanyName(name)) {
			showShortToast(R.string.tip_format_company_name);
			return false;
		}
		return true;
	}

	private boolean checkLicenseNum(String licenseNum) {
		// Certification requires a number, while other types accept an empty one: with "mine" an
		// empty field returns true with no toast, but certification shows tip_empty. Any non-empty
		// value must pass isLicenseId.
		if ("certification".equals(businessType)) {
			if (TextUtils.isEmpty(licenseNum)) {
				showShortToast(R.string.tip_empty);
				return false;
			}
		} else if (TextUtils.isEmpty(licenseNum)) {
			return true;
		}
		if (!RegexUtil.isLicenseId(licenseNum)) {
			showShortToast(R.string.tip_format_license_id);
			return false;
		}
		return true;
	}
	
	/**营业执照*/
	private void saveNeedLicense(String key) {
		String name = nameET.getText().toString();
		String licenseNum = licenseNumET.getText().toString();
		Applicant applicant = new Applicant();
		applicant.setApplicantName(name);
		if (isNeedLicenseNum) {
			applicant.setCardnum(licenseNum);
		}
		applicant.setLiceurl(key);
		applicant.setType(AddApplicantAct.ADD_COMPANY);
		save(applicant);
	}

	private void save(Applicant applicant) {
		APIClient.addApplicant(applicant, new AddResponseHandler());
	}
	
	private class AddResponseHandler extends TextHttpResponseHandler {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any earlier request still pending is cancelled, so only the latest save reports
			// back.
			HttpHanderUtil.cancel(mHttpHandler);
			mHttpHandler = this;
			showLoadingView(R.string.is_saving);
		}
		
		@Override
		public void onFailure(Throwable throwable, String content) {
			LogUtils.d(content);
			hideLoadingView();
			showShortToast(R.string.tip_http_request_error);
			
		}

		@Override
		public void onFinish() {
			super.onFinish();
			mHttpHandler = null;
		}
		
		@Override
		public void onSuccess(int statusCode, String content) {
			hideLoadingView();
			try {
				JSONObject json = new JSONObject(content);
				// Status "1" means success. Other values are parsed as an int for StatusMsg, so a
				// non-numeric status or a missing msg lands in the catch and shows the format
				// error.
				if ("1".equals(json.getString("status"))) {
					setResult(RESULT_OK);
					finish();
				} else {
					showShortToast(StatusMsg.getStatusMsg(Integer.parseInt(json.getString("status")), json.getString("msg")));
				}
			} catch (Exception e) {
				LogUtils.w(e);
				showShortToast(R.string.tip_data_format_error);
			}
		}
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// The camera writes to the temp directory, which needs mounted external storage.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			Intent i = CameraActivity.newIntent(getActivity());
			Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
			// The timestamped name gives each capture a new file; it is kept in mTmpFile because
			// the camera result intent is not read.
			mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
			i.putExtra("PATH_PHTOT", mTmpFile);
			i.putExtra("TYPE_PHTOT", "0");
			startActivityForResult(i, REQUEST_CODE_CAMERA);
		} else {
			showShortToast(R.string.tensity_no_sdcard);
		}
	}
	
	/**
	 * 打开相册
	 */
	private void pickPhoto() {
		final Intent i = new Intent();
        i.setAction(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, REQUEST_CODE_SELECT_PICTURE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave mPicPath as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				mPicPath = mTmpFile;
				licenseIV.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("file://" + mPicPath, licenseIV);
				break;
			case REQUEST_CODE_SELECT_PICTURE:
				if (data == null)
					break;
				Uri uri = data.getData();
				String path;
				// A URI with an authority is resolved to a file path through the MediaStore DATA
				// column; one without is used as a path directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getActivity().getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (cursor == null) {
						showShortToast(R.string.fail_to_get_picture);
					    break;
					}
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// No rows or a missing column gives null, which the empty check below turns
					// into a toast.
					path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
					cursor.close();
					LogUtils.i("path=" + path);
				} else {
					path = uri.getPath();
				}
				if (TextUtils.isEmpty(path)) {
					showShortToast(R.string.fail_to_get_picture);
					break;
				}
				File f = new File(path);
				if (!f.exists()) {
					showShortToast(R.string.fail_to_get_picture);
					break;
				}
				// The picked file is copied to a fixed tmp.jpg, overwritten on every pick, and
				// then ImageUtil writes a new timestamped file that becomes mPicPath; the preview
				// still shows the original path.
				String tmpPath = Constants.Directorys.TEMP + "tmp.jpg";
				FileUtil.copy(path, tmpPath);
				String compressPath = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
				ImageUtil.getImage(tmpPath, compressPath);
				mPicPath = compressPath;
				licenseIV.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("file://" + path, licenseIV);
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any save still in flight is cancelled when the fragment is destroyed.
		HttpHanderUtil.cancel(mHttpHandler);
		mHttpHandler = null;
	}

	private class LicenseClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NBSEventTrace.onClickEvent(v);
			ActionSheet as = ActionSheet.getInstance(getActivity());
			as.setItems(new int[] { R.string.tensity_take_photo, R.string.tensity_select_from_album, R.string.cancel });
			as.setListener(new ActionSheet.IListener() {
				
				@Override
				public void onItemClicked(int position, int itemId) {
					// Position 2 is the cancel item, which matches no case and does nothing.
					switch (position) {
					case 0:
						takePhoto();
						break;
					case 1:
						pickPhoto();
						break;
					}
				}
			});
			as.show();
		}
		
	}

}
