/*
 * Collects an individual-business applicant's name and optional license and ID-card photos,
 * uploads the chosen photos to OSS one after another, then submits the applicant. A photo comes
 * either from CameraActivity, which writes to a temp path, or from the system image picker.
 * onActivityResult then records a local path in mPicPath1 (license) or mPicPath2 (card). Saving
 * runs a chain of uploadLicense, then uploadCard, then submit, skipping each upload whose path is
 * null. Upload callbacks post to MyHandler, which stores the returned object key and starts the
 * next step, and AddResponseHandler closes the screen with RESULT_OK when the server status is
 * "1".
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

public class AddIndividualBusinessApplicantFrag extends BaseFragment {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to learn which
     * image slot (license or card) and which source (camera or album) produced the result.
     */
    private static final int REQUEST_CAMERA_LICENSE = 1001;
    private static final int REQUEST_CAMERA_CARD = 1002;
    private static final int REQUEST_PICTURE_LICENSE = 2003;
    private static final int REQUEST_PICTURE_CARD = 2004;
    /**
     * Message.what codes that the OSS upload callbacks post to MyHandler, with one success code
     * and one failure code per photo.
     */
    private static final int UPLOAD_LICENSE_SUCCESS = 1;
    private static final int UPLOAD_CARD_ID_SUCCESS = 2;
    private static final int UPLOAD_LICENSE_FAILED = 3;
    private static final int UPLOAD_CARD_ID_FAILED = 4;

    private EditText nameET;
    private ImageView licenseIV;
    private ImageView cardIV;
    /**
     * Output path handed to CameraActivity; onActivityResult reads it back for the camera request
     * codes, so it must stay set between takePhoto and the result.
     */
    private String mTmpFile;
    /**
     * Created in onViewCreated; upload callbacks send messages here so that the next chain step
     * runs in handleMessage rather than inside the OSS callback.
     */
    private Handler mHandler;

    /**
     * Add-applicant request in flight, set in AddResponseHandler.onPreExecute and cleared in
     * onFinish; onDestroy cancels it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Local path of the license photo to upload, null until one is chosen; when non-null, save
     * starts with the license upload.
     */
    private String mPicPath1;
    /**
     * Local path of the ID-card photo, null until one is chosen; when non-null, uploadCard runs
     * before submit.
     */
    private String mPicPath2;
    private String businessType;
    /**
     * OSS object keys returned by the uploads; submit sends them as the license and front-card
     * URLs, and each stays null when its photo was never uploaded.
     */
    private String licenseObjKey;
    private String cardObjKey;

    @Override
    protected int getContentView() {
        return R.layout.frag_applicant_individual_business;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment expects arguments, since calling getString on a null getArguments() result
        // would throw here.
        businessType = getArguments().getString("business_type");
        mHandler = new MyHandler();
        nameET = (EditText) view.findViewById(R.id.et_applicant_individual_business_name);
        RelativeLayout licenseRL = (RelativeLayout) view.findViewById(R.id.rl_applicant_individual_business_license);
        licenseIV = (ImageView) view.findViewById(R.id.iv_applicant_individual_business_license);
        licenseRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                // The sheet lists three rows: index 0 takes a photo and index 1 opens the album,
                // while the cancel row matches no case and does nothing.
                ActionSheet actionSheet = ActionSheet.getInstance(getActivity());
                actionSheet.setItems(new int[] {R.string.tensity_take_photo,
                        R.string.tensity_select_from_album, R.string.cancel});
                actionSheet.setListener(new ActionSheet.IListener() {
                    @Override
                    public void onItemClicked(int id, int requestCode) {
                        switch (id) {
                            case 0:
                                takePhoto(REQUEST_CAMERA_LICENSE);
                                break;
                            case 1:
                                pickPhoto(REQUEST_PICTURE_LICENSE);
                                break;
                        }
                    }
                });
                actionSheet.show();
            }
        });
        // The card area uses the same sheet, but with the card request codes so that results land
        // in mPicPath2 and cardIV.
        RelativeLayout cardRL = (RelativeLayout) view.findViewById(R.id.rl_applicant_individual_business_card);
        cardIV = (ImageView) view.findViewById(R.id.iv_applicant_individual_business_card);
        cardRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                ActionSheet actionSheet = ActionSheet.getInstance(getActivity());
                actionSheet.setItems(new int[] {R.string.tensity_take_photo,
                        R.string.tensity_select_from_album, R.string.cancel});
                actionSheet.setListener(new ActionSheet.IListener() {
                    @Override
                    public void onItemClicked(int id, int requestCode) {
                        switch (id) {
                            case 0:
                                takePhoto(REQUEST_CAMERA_CARD);
                                break;
                            case 1:
                                pickPhoto(REQUEST_PICTURE_CARD);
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
                NBSEventTrace.onClickEvent(view);
                String name = nameET.getText().toString();
                // The chain starts with the license upload if a license photo was chosen,
                // otherwise the card upload, otherwise a direct submit with both keys null;
                // MyHandler continues the chain after each upload.
                if (checkName(name)) {
                    if (mPicPath1 != null) {
                        uploadLicense();
                    } else if (mPicPath2 != null) {
                        uploadCard();
                    } else {
                        submit();
                    }
                }
            }
        });
    }

    /**
     * Accepts a non-empty name of up to 60 characters that matches either the company-name or the
     * person-name pattern; each failed check shows its own toast and returns false. For example, a
     * 61-character name fails on length before either pattern is tried.
     */
    private boolean checkName(String name) {
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            showShortToast(R.string.tip_empty);
        } else if (name.length() > 60) {
            showShortToast(R.string.tip_length_company_name);
        } else if (!RegexUtil.isCompanyName(name) && !RegexUtil.isPersonName(name)) {
            showShortToast(R.string.tip_format_company_name);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Reads the name from the field again at submit time, so the text present when the uploads
     * finish is what gets sent; this form sends type "3", while the person form sends "1".
     */
    private void submit() {
        String name = nameET.getText().toString();
        Applicant applicant = new Applicant();
        applicant.setApplicantName(name);
        applicant.setType("3");
        applicant.setLiceurl(licenseObjKey);
        applicant.setFrontcardurl(cardObjKey);
        addApplicant(applicant);
    }

    /**
     * Builds the object key from the current time in milliseconds plus the extension taken from
     * the last dot, so /x/a.jpg uploaded at time 12345 ms gets the key 12345.jpg.
     */
    private void uploadLicense() {
        showLoadingView(R.string.tip_uploading_license);
        int index = mPicPath1.lastIndexOf(".");
        String objKey = new Date().getTime() + mPicPath1.substring(index);
        // Results are posted to mHandler, whose handleMessage runs on the thread that created it
        // in onViewCreated, so the next step and any view changes happen there.
        OSSUtil.getInstance().uploadFile(objKey, mPicPath1, null, new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                // On success, message.obj carries the object key reported by OSS for MyHandler to
                // store.
                Message message = new Message();
                message.what = UPLOAD_LICENSE_SUCCESS;
                message.obj = objectKey;
                mHandler.sendMessage(message);
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                // nothing
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // A failure carries no key; MyHandler only hides the loading view and shows a
                // toast, which ends the chain so submit never runs.
                Message message = new Message();
                message.what = UPLOAD_LICENSE_FAILED;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Uses the same key scheme as uploadLicense but with mPicPath2; it runs directly from save
     * when no license was chosen, or from MyHandler after the license upload succeeds.
     */
    private void uploadCard() {
        showLoadingView(R.string.tip_uploading_card_id);
        int index = mPicPath2.lastIndexOf(".");
        String objKey = new Date().getTime() + mPicPath2.substring(index);
        OSSUtil.getInstance().uploadFile(objKey, mPicPath2, null, new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                Message message = new Message();
                message.what = UPLOAD_CARD_ID_SUCCESS;
                message.obj = objectKey;
                mHandler.sendMessage(message);
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                // nothing
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Message message = new Message();
                message.what = UPLOAD_CARD_ID_FAILED;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 启动拍照界面
     */
    private void takePhoto(int requestCode) {
        // Proceeds only when external storage is mounted; otherwise the user gets the no-sdcard
        // toast and no camera opens.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = CameraActivity.newIntent(getActivity());
            // Makes sure the temp directory exists before CameraActivity writes a file named with
            // the current milliseconds plus .jpg.
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis()
                    + ".jpg";
            intent.putExtra("PATH_PHTOT", mTmpFile);
            intent.putExtra("TYPE_PHTOT", "0");
            startActivityForResult(intent, requestCode);
        } else {
            showShortToast(R.string.tensity_no_sdcard);
        }
    }

    /**
     * Opens the system picker for any image type; the chosen Uri comes back in the data argument
     * of onActivityResult.
     */
    private void pickPhoto(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    private void addApplicant(Applicant applicant) {
        APIClient.addApplicant(applicant, new AddResponseHandler());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled camera or picker, leaves the
        // earlier photo selection unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_LICENSE: {
                    // The camera result carries no data here; the photo is taken to be at
                    // mTmpFile, the path given to CameraActivity.
                    String path = mTmpFile;
                    mPicPath1 = path;
                    licenseIV.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + path, licenseIV);
                    break;
                }
                case REQUEST_CAMERA_CARD: {
                    String path = mTmpFile;
                    mPicPath2 = path;
                    cardIV.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + path, cardIV);
                    break;
                }
                case REQUEST_PICTURE_LICENSE:
                    // A Uri with an authority is resolved to a file path through the MediaStore
                    // DATA column; a Uri without one is used as a file path directly.
                    if (data != null) {
                        String path = null;
                        Uri uri = data.getData();
                        // 有authority时从内容提供者查询文件路径，否则直接取uri的路径
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            // 查询选择图片
                            Cursor cursor = getActivity().getContentResolver()
                                    .query(uri,
                                            new String[] { MediaStore.Images.Media.DATA },
                                            null, null, null);
                            // 返回 没找到选择图片
                            if (null == cursor) {
                                showShortToast(R.string.fail_to_get_picture);
                                return;
                            }
                            // 光标移动至开头 获取图片路径
                            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            // The path is null when the cursor has no row or lacks the DATA
                            // column, and both cases lead to the failure toast below.
                            path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
                            cursor.close();
                            LogUtils.i("path=" + path);
                        } else {
                            path = uri.getPath();
                        }
                        if (TextUtils.isEmpty(path)) {
                            showShortToast(R.string.fail_to_get_picture);
                            return;
                        }
                        // The path must name an existing file before it is copied.
                        File file = new File(path);
                        if (!file.exists()) {
                            showShortToast(R.string.fail_to_get_picture);
                            return;
                        }
                        // The picked file is copied into the temp directory, and
                        // ImageUtil.getImage writes a second temp file from that copy. The second
                        // file becomes mPicPath1 and is what gets uploaded, while the preview
                        // shows the originally picked file.
                        String imageFile = Constants.Directorys.TEMP
                                + System.currentTimeMillis() + ".jpg";
                        FileUtil.copy(path, imageFile);
                        String imageResult = Constants.Directorys.TEMP
                                + System.currentTimeMillis() + ".jpg";
                        ImageUtil.getImage(imageFile, imageResult);
                        mPicPath1 = imageResult;
                        licenseIV.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage("file://" + path, licenseIV);
                    }
                    break;
                case REQUEST_PICTURE_CARD:
                    // Same resolution, copy and processing steps as the license branch, but the
                    // result goes to mPicPath2 and cardIV.
                    if (data != null) {
                        String path = null;
                        Uri uri = data.getData();
                        // 有authority时从内容提供者查询文件路径，否则直接取uri的路径
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            // 查询选择图片
                            Cursor cursor = getActivity().getContentResolver()
                                    .query(uri,
                                            new String[] { MediaStore.Images.Media.DATA },
                                            null, null, null);
                            // 返回 没找到选择图片
                            if (null == cursor) {
                                showShortToast(R.string.fail_to_get_picture);
                                return;
                            }
                            // 光标移动至开头 获取图片路径
                            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
                            cursor.close();
                            LogUtils.i("path=" + path);
                        } else {
                            path = uri.getPath();
                        }
                        if (TextUtils.isEmpty(path)) {
                            showShortToast(R.string.fail_to_get_picture);
                            return;
                        }
                        File file = new File(path);
                        if (!file.exists()) {
                            showShortToast(R.string.fail_to_get_picture);
                            return;
                        }
                        String imageFile = Constants.Directorys.TEMP
                                + System.currentTimeMillis() + ".jpg";
                        FileUtil.copy(path, imageFile);
                        String imageResult = Constants.Directorys.TEMP
                                + System.currentTimeMillis() + ".jpg";
                        ImageUtil.getImage(imageFile, imageResult);
                        mPicPath2 = imageResult;
                        cardIV.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage("file://" + path, cardIV);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending add-applicant request when the fragment is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

    /**
     * Handles the add-applicant response. onPreExecute cancels any earlier request and registers
     * this one in mHttpHandler, so only one save is tracked at a time.
     */
    private class AddResponseHandler extends TextHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            // Replaces the upload message with the saving message on the same loading view that
            // uploadLicense or uploadCard showed.
            showLoadingView(R.string.is_saving);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mHttpHandler = null;
        }

        @Override
        public void onFailure(Throwable throwable, String s) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(s);
        }

        @Override
        public void onSuccess(int i, String s) {
            hideLoadingView();
            try {
                JSONObject jo = NBSJSONObjectInstrumentation.init(s);
                String status = jo.getString("status");
                // Status "1" sets RESULT_OK and closes the screen. Any other status is parsed as
                // an int and mapped through StatusMsg together with the server's msg. A missing
                // field or a non-numeric status lands in the catch and shows the data-format
                // toast.
                if ("1".equals(status)) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showShortToast(StatusMsg.getStatusMsg(Integer.parseInt(jo.getString("status")),
                            jo.getString("msg")));
                }
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_data_format_error);
            }
        }
    }

    /**
     * Drives the upload chain. After storing the license key, it uploads the card if a card photo
     * exists, otherwise it submits; after storing the card key, it submits. A failure at either
     * step hides the loading view and stops the chain.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_LICENSE_SUCCESS:
                    licenseObjKey = (String) msg.obj;
                    if (mPicPath2 != null) {
                        uploadCard();
                    } else {
                        submit();
                    }
                    break;
                case UPLOAD_LICENSE_FAILED:
                    hideLoadingView();
                    showShortToast(R.string.tip_upload_license_failed);
                    break;
                case UPLOAD_CARD_ID_SUCCESS:
                    cardObjKey = (String) msg.obj;
                    submit();
                    break;
                case UPLOAD_CARD_ID_FAILED:
                    hideLoadingView();
                    showShortToast(R.string.tip_upload_card_id_failed);
                    break;
            }
        }
    }
}
