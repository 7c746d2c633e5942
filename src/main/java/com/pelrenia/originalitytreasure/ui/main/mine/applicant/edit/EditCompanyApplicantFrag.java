/*
 * Edits an enterprise applicant: it pre-fills the name, an optional license number and an optional
 * license image from the Applicant in the fragment arguments, checks the input on save and sends
 * the updated applicant to the server. The business type decides which fields appear: the image
 * for "brand" and "mine", the number for "certification" and "mine". When a new image has been
 * chosen, saving first uploads it through OSSUtil; the upload callback goes through MyHandler to
 * updateNeedLicense, which rebuilds the applicant from the current fields and then calls update. A
 * reply with status "1" calls setResult(RESULT_OK) and finish(), and other outcomes show a toast.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.applicant.edit;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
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
 * 编辑企业类型申请人
 */
public class EditCompanyApplicantFrag extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult. They share values with the message codes below but
     * are matched in a different place, onActivityResult rather than MyHandler.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_SELECT_PICTURE = 2;

    /**
     * Message codes posted by the upload callbacks and handled in MyHandler.
     */
    private static final int UPLOAD_LICENSE_SUCCESS = 1;
    private static final int UPLOAD_LICENSE_FAIL = 2;

    private EditText nameET;//企业名称
    private EditText licenseNumET;//营业执照ID
    private ImageView licenseIV;//营业执照

    private boolean isNeedLicense;//是否需要营业执照(商标,我的订单)
    private boolean isNeedLicenseNum;//是否显示营业执照号码(认证，我的订单)
    private String businessType;

    private AsyncHttpResponseHandler mHttpHandler;
    private Applicant mApplicant;
    private Handler mHandler;
    /**
     * Local path of a newly chosen image that has not been uploaded yet. It is null until a photo
     * is taken or picked, and a non-null value is what makes saving upload the image before
     * updating.
     */
    private String mPicPath;
    private String mTmpFile;//拍照后图片临时存储

    @Override
    protected int getContentView() {
        return R.layout.frag_applicant_company;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        // initData may call finish() when no applicant was passed; returning here keeps initView
        // from dereferencing a null applicant.
        if (mApplicant == null) {
            return;
        }
        initView(view);
    }

    private void initData() {
        businessType = getArguments().getString("business_type");
        mApplicant = (Applicant) getArguments().getSerializable("applicant");
        if (mApplicant == null) {
            showShortToast(R.string.tip_load_applicant_fail);
            finish();
        } else {
            clearDataError();
            // The two flags are independent: "mine" sets both, "brand" sets only the image,
            // "certification" sets only the number, and any other type sets neither, which leaves
            // a name-only form.
            if ("brand".equals(businessType)||"mine".equals(businessType)) {
                isNeedLicense = true;
            }
            if ("certification".equals(businessType)||"mine".equals(businessType)) {
                isNeedLicenseNum = true;
            }
            // MyHandler uses the no-argument Handler constructor, so it delivers messages on the
            // looper of the thread that runs initData.
            mHandler = new MyHandler();
        }
    }

    private void clearDataError() {
        // A literal "(null)" license URL is replaced with an empty string so that initView does
        // not try to load it as an image.
        if ("(null)".equals(mApplicant.getLiceurl())) {
            mApplicant.setLiceurl("");
        }
    }

    private void initView(View view) {
        nameET = (EditText) view.findViewById(R.id.et_applicant_enterprise_name);
        nameET.setText(mApplicant.getApplicantName());
        licenseNumET = (EditText) view.findViewById(R.id.et_applicant_enterprise_license_num);
        // Only the row's visibility depends on the flag; licenseNumET is always looked up, so
        // onClick can read it unconditionally.
        if (isNeedLicenseNum) {
            View licenseNumView = view.findViewById(R.id.ll_applicant_enterprise_license_num);
            licenseNumView.setVisibility(View.VISIBLE);
            licenseNumET.setText(mApplicant.getCardnum());
        }
        View licenseView = view.findViewById(R.id.ll_applicant_enterprise_business_license);
        // licenseIV is assigned only in this branch and stays null otherwise; the image row is
        // then hidden and gets no click listener.
        if (isNeedLicense) {
            licenseIV = (ImageView) view.findViewById(R.id.iv_applicant_enterprise_license);
            licenseIV.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mApplicant.getLiceurl())) {
                ImageLoader.getInstance().displayImage(mApplicant.getLiceurl(), licenseIV);
            }
            licenseView.setOnClickListener(new LicenseClick());
        } else {
            licenseView.setVisibility(View.GONE);
        }

        Button saveBtn = (Button) view.findViewById(R.id.btn_applicant_enterprise_save);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // The name is checked first, then the license number only when it is required; each failed
        // check shows its own toast and stops the save.
        String name = nameET.getText().toString();
        if (checkName(name)) {
            String licenseNum = licenseNumET.getText().toString();
            if (!isNeedLicenseNum || checkLicenseNum(licenseNum)) {
                // With a new image, the upload comes first and the update happens later in
                // updateNeedLicense. Otherwise the applicant is updated at once and keeps its
                // existing license URL.
                if (isNeedLicense && mPicPath != null) {//先上传营业执照
                    uploadLicense();
                } else {
                    mApplicant.setApplicantName(name);
                    if(isNeedLicenseNum){
                        mApplicant.setCardnum(licenseNum);
                    }
                    update(mApplicant);
                }
            }
        }
    }

    /**
     * Rejects an empty name, a name longer than 60 characters, or one that RegexUtil.isCompanyName
     * refuses, in that order; a 61-character name gets the length toast even if its format is also
     * wrong.
     */
    private boolean checkName(String name) {
        boolean ret = false;
        if (TextUtils.isEmpty(name)) {
            showShortToast(R.string.tip_empty);
        } else if (name.length() > 60) {
            showShortToast(R.string.tip_length_company_name);
        } else if (!RegexUtil.isCompanyName(name)) {
            showShortToast(R.string.tip_format_company_name);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Only "certification" and "mine" reach this method. Under "certification" the number is
     * mandatory; under "mine" an empty number is accepted without a format check. Any non-empty
     * number must pass RegexUtil.isLicenseId.
     */
    private boolean checkLicenseNum(String licenseNum) {
        boolean ret = false;
        if ("certification".equals(businessType)) {//修改认证
            if (TextUtils.isEmpty(licenseNum)) {
                showShortToast(R.string.tip_empty);
                return ret;
            }
        } else {//修改营业执照
            if (TextUtils.isEmpty(licenseNum)) {//允许为空
                return true;
            }
        }

        if (!RegexUtil.isLicenseId(licenseNum)) {
            showShortToast(R.string.tip_format_license_id);
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * 更新营业执照
     */
    private void updateNeedLicense(String license) {
        // The fields are read again when the upload finishes, so any edits made during the upload
        // are saved. The license URL becomes the object key returned by the upload.
        String name = nameET.getText().toString();
        String licenseNum = licenseNumET.getText().toString();
        mApplicant.setApplicantName(name);
        if(isNeedLicenseNum){
            mApplicant.setCardnum(licenseNum);
        }
        mApplicant.setLiceurl(license);
        update(mApplicant);
    }

    /**
     * 最后更新申请人信息
     */
    private void update(Applicant applicant) {
        APIClient.updateApplicant(applicant, new EditResponseHandler());
    }

    private class EditResponseHandler extends TextHttpResponseHandler{

        /**
         * Cancels the request tracked so far through HttpHanderUtil before tracking this one, then
         * shows the saving indicator.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView(R.string.is_saving);
        }

        @Override
        public void onFailure(Throwable throwable, String s) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(s);
        }

        @Override
        public void onSuccess(int i, String jsonString) {
            hideLoadingView();
            try {
                // Status "1" means success. Any other status is parsed as an int and passed, with
                // the server's msg, to StatusMsg for display. A missing key or a non-numeric
                // status ends up in the catch block.
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonString);
                String status = jsonObject.getString("status");
                if ("1".equals(status)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showShortToast(StatusMsg.getStatusMsg(Integer.parseInt(jsonObject.getString("status")), jsonObject.getString("msg")));
                }
            } catch (Exception ex) {
                showShortToast(R.string.tip_data_format_error);
                LogUtils.w(ex);
            }
        }

        @Override
        public void onFinish() {
            // Clearing the field here means onDestroy has nothing left to cancel once this request
            // is done.
            super.onFinish();
            mHttpHandler = null;
        }
    }

    /**
     * 上传营业执照
     */
    private void uploadLicense() {
        showLoadingView(R.string.tip_uploading_license);
        // The object key is the current time in milliseconds plus the file extension; a path
        // ending in "x.jpg" gives "<millis>.jpg". Both the camera path and the gallery path set in
        // this class end in ".jpg".
        int idx = mPicPath.lastIndexOf(".");
        String suffix = mPicPath.substring(idx);
        String objectKey = new Date().getTime() + suffix;

        // The callbacks only post a message to mHandler, and the follow-up work, including the
        // server update, runs in MyHandler. Nothing is posted if mHandler was never created.
        OSSUtil.getInstance().uploadFile(objectKey,mPicPath, null,new SaveCallback() {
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
            public void onProgress(String objectKey, int byteCount, int totalSize) {
            }

            @Override
            public void onFailure(String s, OSSException e) {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = UPLOAD_LICENSE_FAIL;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any update request still tracked when the fragment is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

    private class LicenseClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            ActionSheet actionSheet = ActionSheet.getInstance(getActivity());
            actionSheet.setItems(new int[]{R.string.tensity_take_photo, R.string.tensity_select_from_album, R.string.cancel});
            actionSheet.setListener(new ActionSheet.IListener() {
                @Override
                public void onItemClicked(int index, int item) {
                    // Index 0 takes a photo, 1 picks one from the album, and 2 (cancel) does
                    // nothing.
                    switch (index) {
                        case 0:
                            takePhoto();
                            break;
                        case 1:
                            pickPhoto();
                            break;
                        default:
                            break;
                    }
                }
            });
            actionSheet.show();
        }
    }
    /**
     * 拍照
     */
    private void takePhoto() {
        //判断内存卡是否可用，可用的话就进行存储
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // The temp directory is created first. The camera writes to mTmpFile, a path made
            // unique by the current time, and onActivityResult later reads that same field.
            Intent intent = CameraActivity.newIntent(getActivity());
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
            intent.putExtra("PATH_PHTOT", mTmpFile);
            intent.putExtra("TYPE_PHTOT", "0");
            startActivityForResult(intent,REQUEST_CODE_CAMERA);
        }else{
            showShortToast(R.string.tensity_no_sdcard);
        }
    }

    /**
     * 从相册中选择
     */
    private void pickPhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_CODE_SELECT_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so any image chosen earlier stays in place.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case REQUEST_CODE_CAMERA://拍摄结果
                    // The camera result carries no data; the path comes from mTmpFile, which
                    // takePhoto set.
                    String filePath = mTmpFile;
                    mPicPath = filePath;
                    licenseIV.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + filePath, licenseIV);
                    break;
                case REQUEST_CODE_SELECT_PICTURE:
                    if (data != null) {
                        Uri uriOri = data.getData();
                        String path;
                        // A URI with an authority is turned into a file path through the
                        // MediaStore DATA column; a URI without one is treated as a file URI and
                        // its path is used directly.
                        if (!TextUtils.isEmpty(uriOri.getAuthority())) {
                            Cursor cursor = getActivity().getContentResolver().query(uriOri, new String[] {MediaStore.Images.Media.DATA }, null, null, null);
                            if (null == cursor) {
                                showShortToast(R.string.fail_to_get_picture);
                                break;
                            }
                            if (!cursor.moveToFirst()) {
                                cursor.close();
                                showShortToast(R.string.fail_to_get_picture);
                                break;
                            }
                            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                            LogUtils.i("path="+path);
                        } else {
                            path = uriOri.getPath();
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
                        // The picked file is copied into the temp directory and then passed
                        // through ImageUtil.getImage into a second temp file. That second file is
                        // the one uploaded, while the preview shows the original path.
                        String destPath = Constants.Directorys.TEMP+System.currentTimeMillis()+".jpg";
                        FileUtil.copy(path, destPath);
                        String compressPath = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
                        ImageUtil.getImage(destPath, compressPath);
                        mPicPath = compressPath;

                        licenseIV.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage("file://" + path, licenseIV);
                    }
                    break;
            }
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // On success, the uploaded key drives the final update, whose response handler hides
            // the loading view. On failure, the loading view is hidden here and a toast is shown,
            // unless the activity is gone or finishing.
            switch (msg.what) {
                case UPLOAD_LICENSE_SUCCESS:
                    String license = (String) msg.obj;
                    updateNeedLicense(license);
                    break;
                case UPLOAD_LICENSE_FAIL:
                    //页面正在关闭时不再提示
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    hideLoadingView();
                    showShortToast(R.string.tip_upload_license_failed);
                    break;
            }

        }
    }

}
