/*
 * Edits an individual-business applicant passed in the fragment arguments: its name and two
 * images, a business license and the front of an ID card. Each image can be replaced by camera or
 * gallery. Choosing an image only records a local path (mPicPath1 for the license, mPicPath2 for
 * the card); nothing is uploaded until Save. Save checks the name and then runs a chain: license
 * upload, then card upload, then the update request, skipping any upload whose path is null. OSS
 * callbacks post messages to MyHandler, which stores the returned key on the applicant and starts
 * the next step, and EditResponseHandler closes the screen when the server answers status "1".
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
import android.widget.RelativeLayout;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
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
 * 修改个体工商户申请人界面
 */
public class EditIndividualBusinessApplicantFrag extends BaseFragment {

    /**
     * Request codes for startActivityForResult: codes 1 and 3 fill the license image, codes 2 and
     * 4 the ID card image, and onActivityResult switches on them.
     */
    private final static int REQUEST_CODE_CAMERA_1 = 1;
    private final static int REQUEST_CODE_CAMERA_2 = 2;
    private final static int REQUEST_CODE_SELECT_PICTURE_1 = 3;
    private final static int REQUEST_CODE_SELECT_PICTURE_2 = 4;
    /**
     * Message what-values posted from the OSS upload callbacks to MyHandler; only MyHandler
     * switches on these, so sharing numbers with the request codes causes no overlap.
     */
    private final static int UPLOAD_LICENSE_SUCCESS = 1;
    private final static int UPLOAD_CARD_ID_SUCCESS = 2;
    private final static int UPLOAD_LICENSE_FAILED = 3;
    private final static int UPLOAD_CARD_ID_FAILED = 4;
    /**
     * The applicant being edited; uploads and Save write into this object in place, and update()
     * sends this same object.
     */
    private Applicant mApplicant;
    private EditText nameET;
    private ImageView licenseIV;
    private ImageView cardIV;
    private Handler mHandler;
    /**
     * Local paths of newly chosen images waiting to be uploaded; null means keep the current URL,
     * and these null checks decide which upload steps Save runs.
     */
    private String mPicPath1;
    private String mPicPath2;
    /**
     * The update request currently in flight, kept so a newer request or onDestroy can cancel it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Path handed to CameraActivity for the photo; onActivityResult reads it back, so only the
     * path from the latest takePhoto call is used.
     */
    private String mTmpFile;
    /**
     * Object keys returned by the last successful license and card uploads.
     */
    private String data1;
    private String data2;
    private boolean mDestroyed;

    @Override
    protected int getContentView() {
        return R.layout.frag_applicant_individual_business;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no applicant argument there is nothing to show, so the screen toasts and closes,
        // and no listeners are attached.
        mApplicant = (Applicant) getArguments().getSerializable("applicant");
        if (mApplicant == null) {
            showShortToast(R.string.tip_load_applicant_fail);
            finish();
        } else {
            // Runs before the image views load the URLs, so a literal "(null)" URL is neither
            // displayed nor sent back on Save.
            clearDataError();
            // Built here on the thread that runs onViewCreated, so upload results are handled on
            // that thread whatever thread the OSS callbacks arrive on.
            mHandler = new MyHandler();
            nameET = (EditText) view.findViewById(R.id.et_applicant_individual_business_name);
            nameET.setText(mApplicant.getApplicantName());
            RelativeLayout licenseRL = (RelativeLayout) view.findViewById(R.id.rl_applicant_individual_business_license);
            licenseIV = (ImageView) view.findViewById(R.id.iv_applicant_individual_business_license);
            licenseIV.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mApplicant.getLiceurl(), licenseIV);
            licenseRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionSheet actionSheet = ActionSheet.getInstance(getActivity());
                    // Index 0 opens the camera and index 1 the gallery; index 2 (cancel) matches
                    // no case, so nothing starts.
                    actionSheet.setItems(new int[]{R.string.tensity_take_photo, R.string.tensity_select_from_album,
                            R.string.cancel});
                    actionSheet.setListener(new ActionSheet.IListener() {
                        @Override
                        public void onItemClicked(int index, int item) {
                            switch (index) {
                                case 0:
                                    takePhoto(REQUEST_CODE_CAMERA_1);
                                    break;
                                case 1:
                                    pickPhoto(REQUEST_CODE_SELECT_PICTURE_1);
                                    break;
                            }
                        }
                    });
                    actionSheet.show();
                }
            });
            RelativeLayout cardRL = (RelativeLayout) view.findViewById(R.id.rl_applicant_individual_business_card);
            cardIV = (ImageView) view.findViewById(R.id.iv_applicant_individual_business_card);
            cardIV.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mApplicant.getFrontcardurl(), cardIV);
            cardRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionSheet actionSheet = ActionSheet.getInstance(getActivity());
                    actionSheet.setItems(new int[]{R.string.tensity_take_photo, R.string.tensity_select_from_album,
                            R.string.cancel});
                    actionSheet.setListener(new ActionSheet.IListener() {
                        @Override
                        public void onItemClicked(int index, int item) {
                            switch (index) {
                                case 0:
                                    takePhoto(REQUEST_CODE_CAMERA_2);
                                    break;
                                case 1:
                                    pickPhoto(REQUEST_CODE_SELECT_PICTURE_2);
                                    break;
                            }
                        }
                    });
                    actionSheet.show();
                }
            });
            Button saveBtn = (Button) view.findViewById(R.id.btn_applicant_individual_business_save);
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = nameET.getText().toString();
                    if (checkName(name)) {
                        // The name goes onto the applicant before any upload, so if an upload
                        // fails the update is not sent but the object keeps the new name for the
                        // next Save.
                        mApplicant.setApplicantName(name);
                        // The chain starts at the first pending step; MyHandler continues it.
                        // Example: only a new card image gives a null mPicPath1, so uploadCard
                        // runs and its success message triggers update.
                        if (mPicPath1 != null) {
                            uploadLicense();
                        } else if (mPicPath2 != null) {
                            uploadCard();
                        } else {
                            update(mApplicant);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces the literal string "(null)" in either image URL with an empty string; any other
     * value, including a real null, is left as it is.
     */
    private void clearDataError() {
        if ("(null)".equals(mApplicant.getLiceurl())) {
            mApplicant.setLiceurl("");
        }
        if ("(null)".equals(mApplicant.getFrontcardurl())) {
            mApplicant.setFrontcardurl("");
        }
    }

    /**
     * Accepts 1 to 60 characters that match either the company-name or the person-name pattern,
     * with its own toast for each failure. Example: a 61-character name fails on length before any
     * pattern is tried.
     */
    private boolean checkName(String name) {
        boolean valid = false;
        if (TextUtils.isEmpty(name)) {
            showShortToast(R.string.tip_empty);
        } else if (name.length() > 60) {
            showShortToast(R.string.tip_length_company_name);
        } else if (!RegexUtil.isCompanyName(name) && !RegexUtil.isPersonName(name)) {
            showShortToast(R.string.tip_format_company_name);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Uploads mPicPath1 to OSS under the current epoch milliseconds followed by the source
     * extension, dot included; for time T and "a/b.jpg" the key name is "T.jpg".
     */
    private void uploadLicense() {
        // The loading view stays up until an upload-failure message or the update response hides
        // it.
        showLoadingView(R.string.tip_uploading_license);
        int index = mPicPath1.lastIndexOf(".");
        String name = new Date().getTime() + mPicPath1.substring(index);
        OSSUtil.getInstance().uploadFile(name, mPicPath1, null, new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                // The callback does not touch views; it posts a Message so the UI work and the
                // next chain step run in MyHandler.
                Message msg = new Message();
                msg.what = UPLOAD_LICENSE_SUCCESS;
                msg.obj = objectKey;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onProgress(String objectKey, int currentSize, int totalSize) {

            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                if (e != null) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = UPLOAD_LICENSE_FAILED;
                // A failure message carries no obj; MyHandler only hides the loading view and
                // shows a toast.
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same upload as uploadLicense but for mPicPath2; when it succeeds, the chain always ends with
     * update.
     */
    private void uploadCard() {
        showLoadingView(R.string.tip_uploading_card_id);
        int index = mPicPath2.lastIndexOf(".");
        String name = new Date().getTime() + mPicPath2.substring(index);
        OSSUtil.getInstance().uploadFile(name, mPicPath2, null, new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                Message msg = new Message();
                msg.what = UPLOAD_CARD_ID_SUCCESS;
                msg.obj = objectKey;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onProgress(String objectKey, int currentSize, int totalSize) {

            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                if (e != null) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = UPLOAD_CARD_ID_FAILED;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Needs mounted external storage, otherwise it toasts and starts nothing. It prepares the TEMP
     * directory and passes a new timestamped .jpg path to CameraActivity, and the same requestCode
     * comes back to onActivityResult.
     */
    private void takePhoto(int requestCode) {
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Intent intent = CameraActivity.newIntent(getActivity());
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
            intent.putExtra("PATH_PHTOT", mTmpFile);
            intent.putExtra("TYPE_PHTOT", "0");
            startActivityForResult(intent, requestCode);
        } else {
            showShortToast(R.string.tensity_no_sdcard);
        }
    }

    /**
     * Asks an app that handles ACTION_PICK for an image; the chosen URI comes back in
     * onActivityResult under requestCode.
     */
    private void pickPhoto(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Sends the whole applicant; EditResponseHandler registers itself as mHttpHandler when the
     * request starts.
     */
    private void update(Applicant applicant) {
        APIClient.updateApplicant(applicant, new EditResponseHandler());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the current paths and images unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA_1:
                    // Camera results carry no data; the photo is read from mTmpFile, the path
                    // given to CameraActivity in takePhoto.
                    String path = mTmpFile;
                    mPicPath1 = path;
                    licenseIV.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + path, licenseIV);
                    break;
                case REQUEST_CODE_CAMERA_2:
                    path = mTmpFile;
                    mPicPath2 = path;
                    cardIV.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + path, cardIV);
                    break;
                case REQUEST_CODE_SELECT_PICTURE_1:
                    if (data != null) {
                        Uri uri = data.getData();
                        String tmppath;
                        // A URI with an authority is queried through the content resolver for its
                        // MediaStore DATA file path; a URI without one has its path used directly
                        // as a file path.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            // 查询选择图片
                            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                                    null, null, null);
                            // 返回 没找到选择图片
                            if (null == cursor) {
                                showShortToast(R.string.fail_to_get_picture);
                                return;
                            }
                            // 光标移动至开头 获取图片路径
                            if (!cursor.moveToFirst()) {
                                // The cursor is closed before this early return as well as after a
                                // successful read.
                                cursor.close();
                                showShortToast(R.string.fail_to_get_picture);
                                return;
                            }
                            tmppath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                            LogUtils.i("path=" + tmppath);
                        } else {
                            tmppath = uri.getPath();
                        }

                        // A blank path or a file that is not on disk ends with the failure toast
                        // and leaves mPicPath1 unchanged.
                        if (TextUtils.isEmpty(tmppath)) {
                            showShortToast(R.string.fail_to_get_picture);
                            return;
                        }

                        File file = new File(tmppath);
                        if (!file.exists()) {
                            showShortToast(R.string.fail_to_get_picture);
                            return;
                        }
                        // The chosen file is copied into TEMP, and ImageUtil.getImage writes a
                        // second TEMP file from that copy; the second path is the one uploaded on
                        // Save.
                        String tmp = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
                        FileUtil.copy(tmppath, tmp);
                        String tmpCompress = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
                        ImageUtil.getImage(tmp, tmpCompress);
                        mPicPath1 = tmpCompress;
                        licenseIV.setVisibility(View.VISIBLE);
                        // The preview shows the originally chosen file, not the TEMP file that
                        // will be uploaded.
                        ImageLoader.getInstance().displayImage("file://" + tmppath, licenseIV);
                    }
                    break;
                // Same steps as the license case, but the result goes to mPicPath2 and cardIV.
                case REQUEST_CODE_SELECT_PICTURE_2:
                    if (data != null) {
                        Uri uri = data.getData();
                        String tmppath;
                        if (!(TextUtils.isEmpty(uri.getAuthority()))) {
                            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                                    null, null, null);
                            if (null == cursor) {
                                showShortToast(R.string.fail_to_get_picture);
                                return;
                            }
                            if (!cursor.moveToFirst()) {
                                cursor.close();
                                showShortToast(R.string.fail_to_get_picture);
                                return;
                            }
                            tmppath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                            LogUtils.i("path=" + tmppath);
                        } else {
                            tmppath = uri.getPath();
                        }

                        if (TextUtils.isEmpty(tmppath)) {
                            showShortToast(R.string.fail_to_get_picture);
                            return;
                        }

                        File file = new File(tmppath);
                        if (!file.exists()) {
                            showShortToast(R.string.fail_to_get_picture);
                            return;
                        }
                        String tmp = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
                        FileUtil.copy(tmppath, tmp);
                        String tmpCompress = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
                        ImageUtil.getImage(tmp, tmpCompress);
                        mPicPath2 = tmpCompress;
                        cardIV.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage("file://" + tmppath, cardIV);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any save still pending is cancelled and later upload results are ignored, so their
        // callbacks do not run after the fragment is destroyed.
        mDestroyed = true;
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (mDestroyed) {
                return;
            }
            switch (msg.what) {
                case UPLOAD_LICENSE_SUCCESS:
                    // Stores the key returned by OSS as the license URL, then moves on to the card
                    // upload if a card image is pending, or else to update.
                    data1 = (String) msg.obj;
                    mApplicant.setLiceurl(data1);
                    if (mPicPath2 != null) {
                        uploadCard();
                    } else {
                        update(mApplicant);
                    }
                    break;
                case UPLOAD_CARD_ID_SUCCESS:
                    // The card is always the last upload, so its success always leads to update.
                    data2 = (String) msg.obj;
                    mApplicant.setFrontcardurl(data2);
                    update(mApplicant);
                    break;
                case UPLOAD_LICENSE_FAILED:
                    // A failure stops the chain. The paths are not cleared, so the next Save
                    // starts again from the license step whenever mPicPath1 is set.
                    hideLoadingView();
                    showShortToast(R.string.tip_upload_license_failed);
                    break;
                case UPLOAD_CARD_ID_FAILED:
                    hideLoadingView();
                    showShortToast(R.string.tip_upload_card_id_failed);
                    break;
            }
        }
    }

    /**
     * Handles the update response. It tracks itself in mHttpHandler from onPreExecute until
     * onFinish and closes the screen with RESULT_OK on server status "1".
     */
    private class EditResponseHandler extends TextHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancels any earlier tracked request before taking its place, so at most one update
            // is tracked at a time.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView(R.string.is_saving);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mHttpHandler = null;
        }

        @Override
        public void onFailure(Throwable throwable, String content) {
            LogUtils.d(content);
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            hideLoadingView();
            try {
                JSONObject jsonObject = new JSONObject(content);
                // Status "1" means saved. Any other status is parsed as an integer and mapped
                // together with the server's msg. A missing key or a non-numeric status falls into
                // the catch and shows the format-error toast.
                if ("1".equals(jsonObject.getString("status"))) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showShortToast(StatusMsg.getStatusMsg(Integer.parseInt(jsonObject.getString("status")), jsonObject.getString("msg")));
                }
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_data_format_error);
            }
        }
    }
}
