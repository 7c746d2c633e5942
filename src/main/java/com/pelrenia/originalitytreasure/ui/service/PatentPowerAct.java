/*
 * Lets the user attach a picture to a PatentDetails record and submit it. The picture comes from
 * the camera or the gallery and is uploaded to OSS, and the resulting object key is posted to the
 * server. LicenseClick opens takePhotoNew or pickPhoto, and onActivityResult stores the chosen
 * file in mPicPath and previews it. The submit button checks that the file exists, then calls
 * fileUpload, which fetches OSS settings through getOSSInfo if none are cached, then calls upload.
 * Upload callbacks post to mHandler, and a successful upload leads to uploadProxy. The record
 * arrives through the static info field set by newIntent, and mTaskHandler and mHttpHandler track
 * the single running upload and HTTP request.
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
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.PatentDetails;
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

public class PatentPowerAct extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_SELECT_PICTURE = 2;
    /**
     * Set by newIntent instead of being carried in the Intent, so every instance reads whichever
     * record the last newIntent call stored; a successful upload writes liceurl and size into it.
     */
    static PatentDetails info;
    Handler mHandler;
    /**
     * Null until a picture result arrives, and the submit button does nothing while it is null. It
     * holds mTmpFile for camera shots and the resized copy for gallery picks.
     */
    String mPicPath;
    private ImageView power;
    /**
     * The OSS upload currently running; upload cancels any earlier one before starting, and
     * mHandler messages 1 and 2 or onDestroy clear it.
     */
    private TaskHandler mTaskHandler;
    /**
     * The HTTP request in flight; each request's onPreExecute cancels the previous one and takes
     * its place, and onFinish clears it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private Button submit_power;
    private TextView tv_power;
    private ImageView upload;
    /**
     * Target path chosen before the camera is launched and read back when its result returns,
     * since the camera result itself is not used for the path.
     */
    private String mTmpFile;

    /**
     * Only the class goes into the Intent; the record is kept in the static field, so this must be
     * called before the activity starts.
     */
    public static Intent newIntent(Context context, PatentDetails mInfo) {
        Intent intent = new Intent(context, PatentPowerAct.class);
        info = mInfo;
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_trademark_power;
    }

    @Override
    protected void initData() {
        // Brings OSS callbacks back to the thread that ran initData. Message codes: 1 means the
        // upload failed; 2 means the upload succeeded, with the PatentDetails in obj; 3 carries
        // progress text in obj. Messages 1 and 2 clear mTaskHandler; progress leaves it set.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        mTaskHandler = null;
                        hideLoadingView();
                        showToast(com.pelrenia.originalitytreasure.R.string.tip_http_request_error);
                        break;
                    case 2:
                        mTaskHandler = null;
                        PatentDetails mDetails = (PatentDetails) msg.obj;
                        uploadProxy(mDetails);
                        break;
                    case 3:
                        String data = (String) msg.obj;
                        updateLoadingMsg(data);
                        break;
                }
            }
        };
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_service_upload_proxy);
        headerView.setLeftListener(new BackListener());
        power = (ImageView) findViewById(R.id.img_trademark_power);
        upload = (ImageView) findViewById(R.id.trademark_power_upload);
        power.setOnClickListener(new LicenseClick());
        submit_power = (Button) findViewById(R.id.submit_power_trademark);
        tv_power = (TextView) findViewById(R.id.tv_trademark_power);
        submit_power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Without a chosen picture the click is ignored silently.
                if (mPicPath != null) {
                    showLoadingView(getString(R.string.is_handling_picture));
                    // Checks that the file exists off the main thread. If it has vanished, the
                    // loading view is hidden and no message is shown.
                    TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            File file = new File(mPicPath);
                            return file.exists();
                        }

                        @Override
                        protected void onPostExecute(Boolean exists) {
                            if (exists) {
                                fileUpload(mPicPath, info);
                            } else {
                                hideLoadingView();
                            }
                        }
                    }, new Void[0]);
                }
            }
        });
    }

    @Override
    protected void showContent() {
    }

    /**
     * Opens the system picker for any image type; the result returns under
     * REQUEST_CODE_SELECT_PICTURE.
     */
    private void pickPhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    private void takePhotoNew() {
        // The camera opens only when external storage is mounted; otherwise a toast asks for an SD
        // card and mTmpFile keeps its old value.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = CameraActivity.newIntent(PatentPowerAct.this);
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            // The file name is the current time in milliseconds, e.g. TEMP + "<millis>.jpg", so
            // each shot gets a new file.
            mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
            intent.putExtra("PATH_PHTOT", mTmpFile);
            intent.putExtra("TYPE_PHTOT", "1");
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            showToast(R.string.download_tip_install_sdcard);
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving mPicPath and the preview unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA: {
                    final String path = mTmpFile;
                    mPicPath = path;
                    tv_power.setVisibility(View.INVISIBLE);
                    upload.setVisibility(View.INVISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + path, power);
                    break;
                }
                case REQUEST_CODE_SELECT_PICTURE:
                    if (data != null) {
                        Uri uri = data.getData();
                        String path = null;
                        // A URI with an authority is resolved to a file path through the
                        // MediaStore DATA column; a URI without one is taken as a plain file path.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                                    null, null, null);
                            if (null == cursor) {
                                showToast(R.string.image_notfound);
                                break;
                            }
                            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            // The path stays null when the cursor is empty or lacks the column,
                            // and the empty check below then reports it.
                            if (cursor.moveToFirst() && index >= 0) {
                                path = cursor.getString(index);
                            }
                            cursor.close();
                            LogUtils.i("path=" + path);
                        } else {
                            path = uri.getPath();
                        }
                        // Each failure case shows image_notfound and leaves mPicPath as it was.
                        if (TextUtils.isEmpty(path)) {
                            showToast(R.string.image_notfound);
                            break;
                        }
                        File tempf = new File(path);
                        if (!tempf.exists()) {
                            showToast(R.string.image_notfound);
                            break;
                        }
                        // Copies the pick to a fixed tmp.jpg, overwritten on every pick. ImageUtil
                        // then writes a time-named copy, and that copy becomes mPicPath for
                        // upload.
                        String tmp = Constants.Directorys.TEMP + "tmp.jpg";
                        FileUtil.copy(path, tmp);
                        String resizeFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
                        ImageUtil.getImage(tmp, resizeFile);
                        mPicPath = resizeFile;
                        tv_power.setVisibility(View.INVISIBLE);
                        upload.setVisibility(View.INVISIBLE);
                        // The preview loads the originally selected path, while the upload uses
                        // the resized copy.
                        ImageLoader.getInstance().displayImage("file://" + path, power);
                    }
                    break;
            }
        }
    }

    /**
     * With OSS settings cached, the upload starts at once in the background. Otherwise getOSSInfo
     * fetches them first, and on error a dialog offers a retry that re-enters this method and
     * checks the cache again.
     */
    final void fileUpload(final String path, final PatentDetails info) {
        if (Constants.getOssInfo() != null) {
            showLoadingView(getString(R.string.is_handling_picture));
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    // The success listener writes the object key and size into info, then posts
                    // message 2 so uploadProxy runs on the handler's thread.
                    upload(getString(R.string.act_upload_tip_upload), path, new OSSUtil.Listener() {
                        @Override
                        public void onSuccess(int totalSize, String objectkey) {
                            Message msg = new Message();
                            msg.what = 2;
                            info.setLiceurl(objectkey);
                            // Size in megabytes as text: a totalSize of 2097152 bytes gives
                            // 2097152 / 1024.0 / 1024.0 = 2.0, so "2.0". It is "0.0" if no
                            // progress event reported a total.
                            info.setSize(String.valueOf(totalSize / 1024.0 / 1024.0));
                            msg.obj = info;
                            mHandler.sendMessage(msg);
                        }
                    });
                    return null;
                }
            }, new Void[0]);
        } else {
            // This branch runs only when no OSS settings are cached. The upload inside action()
            // runs after getOSSInfo has stored them through Constants.setOssInfo.
            getOSSInfo(new ActionListener() {
                @Override
                public void action() {
                    showLoadingView(getString(R.string.is_handling_picture));
                    TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {

                            upload(getString(R.string.act_upload_tip_upload), path, new OSSUtil.Listener() {
                                @Override
                                public void onSuccess(int totalSize, String objectkey) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    info.setLiceurl(objectkey);
                                    info.setSize(String.valueOf(totalSize / 1024.0 / 1024.0));
                                    msg.obj = info;
                                    mHandler.sendMessage(msg);
                                }
                            });
                            return null;
                        }
                    }, new Void[0]);
                }

                @Override
                public void error() {

                    // Hides the loading view before offering a retry. Confirming calls fileUpload
                    // again with the same path and record.
                    hideLoadingView();
                    AlertDialogUtil.showTitleMsgDialog(PatentPowerAct.this, getString(R.string.tensity_submit_failure), getString(R.string.tensity_submit_again), new AlertDialogUtil.ConfirmListener() {
                        @Override
                        public void success() {
                            fileUpload(path, info);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the object key as rid/millis+extension, where rid is the logged-in user's id or "tmp"
     * for guests. It then starts the OSS upload and keeps its handle in mTaskHandler.
     */
    final void upload(final String title, String path, final OSSUtil.Listener lis) {
        String rid;
        if (Constants.hashLogin()) {
            rid = Constants.getUserInfo().getId();
        } else {
            rid = "tmp";
        }

        String extension = "";
        // The extension keeps its dot, and a dot at index 0 is not counted. For "/x/pic.jpg" with
        // user id "42" the key becomes "42/<millis>.jpg".
        int i = path.lastIndexOf(".");
        if (i > 0) {
            extension = path.substring(i);
        }
        String objectkey = rid + "/" + String.valueOf(new Date().getTime()) + extension;
        // Cancels any upload still running, so at most one upload is tracked at a time.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        String bucketName = null;
        if (Constants.getOssInfo() != null) {
            bucketName = Constants.getOssInfo().getBucketName();
        }
        // The callbacks touch no views directly; they report through mHandler messages 3
        // (progress), 1 (failure) and, via the listener, 2 (success).
        mTaskHandler = OSSUtil.getInstance().uploadFile(objectkey, path, null, new SaveCallback() {
            // Remembers the last total reported by onProgress and passes it to the listener on
            // success; it stays 0 if no progress event arrived.
            int _totalSize;

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                _totalSize = totalSize;
                LogUtils.d("progress:: " + "byteCount:" + byteCount + " totalSize:" + totalSize);
                Message msg = new Message();
                msg.what = 3;
                // Integer division rounds down: byteCount 524288 and totalSize 2097152 give title
                // + "512KB/2048KB".
                msg.obj = title + byteCount / 1024 + "KB/" + totalSize / 1024 + "KB";
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                // Posts the failure before logging, and only an OSS_EXCEPTION type gets its
                // details logged.
                mHandler.sendEmptyMessage(1);
                if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String info = e.toString();
                    Exception event = e.getException();
                    LogUtils.w("objectKey:" + objectKey);
                    LogUtils.w("info:" + info);
                    LogUtils.w(event);
                }
            }

            @Override
            public void onSuccess(String s) {
                // The string from onSuccess is passed on as the object key stored into the record.
                lis.onSuccess(_totalSize, s);
            }
        });
    }

    /**
     * Fetches OSS settings and caches them with Constants.setOssInfo. Each response path ends in
     * exactly one call, listener.action() on success or listener.error() otherwise.
     */
    private void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any earlier tracked request before this one replaces it.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(getString(R.string.loading_certify_info));
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                BaseResponse<OSSInfo> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<OSSInfo>>() {
                    }.getType();
                    response = NBSGsonInstrumentation.fromJson(gson, responseString, type);
                    // A parse failure or a failed check both land in the catch, which shows a
                    // data-format toast and reports an error.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    listener.error();
                    return;
                }
                if (response.isSuccess()) {
                    Constants.setOssInfo(response.getData());
                    listener.action();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(PatentPowerAct.this));
                } else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_data_format_error);
                listener.error();
            }

            @Override
            public void onFinish() {
                // Only clears the tracked handler; hiding the loading view is left to the
                // listener's error path or to the later upload.
                mHttpHandler = null;
            }
        });
    }

    /**
     * Sends the record's id as "bussinessId" and the uploaded object key as "liceUrl". On success
     * the activity finishes with RESULT_OK. Every failure offers a retry that resends the same
     * record without uploading the picture again.
     */
    private void uploadProxy(final PatentDetails info) {
        RequestParams params = new RequestParams();
        params.put("bussinessId", info.getId());
        params.put("liceUrl", info.getLiceurl());
        APIClient.uploadProxys(params, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(getString(R.string.is_saving));
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                LogUtils.d(responseString);
                BaseResponse response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse>() {
                    }.getType();
                    response = NBSGsonInstrumentation.fromJson(gson, responseString, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_http_request_error);
                    AlertDialogUtil.showTitleMsgDialog(PatentPowerAct.this, getString(R.string.tensity_submit_failure), getString(R.string.tensity_submit_again), new AlertDialogUtil.ConfirmListener() {
                        @Override
                        public void success() {
                            uploadProxy(info);
                        }
                    });
                    return;
                }
                // Only a successful response closes the screen; a failing status shows its message
                // in a retry dialog.
                if (response.isSuccess()) {
                    showToast(R.string.power_uploding_finish);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    AlertDialogUtil.showTitleMsgDialog(PatentPowerAct.this, StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()), getString(R.string.tensity_submit_again), new AlertDialogUtil.ConfirmListener() {
                        @Override
                        public void success() {
                            uploadProxy(info);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Hides the loading view before showing the retry dialog.
                showToast(R.string.tip_http_request_error);
                hideLoadingView();
                AlertDialogUtil.showTitleMsgDialog(PatentPowerAct.this, getString(R.string.tensity_submit_failure), getString(R.string.tensity_submit_again), new AlertDialogUtil.ConfirmListener() {
                    @Override
                    public void success() {
                        uploadProxy(info);
                    }
                });
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                // Runs after every outcome, so the loading view is hidden whether the request
                // succeeded or failed.
                hideLoadingView();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the HTTP request tracked in mHttpHandler and the upload tracked in mTaskHandler,
        // and drops any pending upload messages.
        HttpHanderUtil.cancel(mHttpHandler);
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens an action sheet with camera, gallery and cancel items. The switch reads the callback's
     * first argument as the item index: 0 opens the camera, 1 the gallery, and 2 does nothing.
     */
    private class LicenseClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            ActionSheet actionSheet = ActionSheet.getInstance(PatentPowerAct.this);
            actionSheet.setItems(new int[]{
                    R.string.tensity_take_photo, R.string.tensity_select_from_album, R.string.cancel});
            actionSheet.setListener(new ActionSheet.IListener() {
                @Override
                public void onItemClicked(int v, int position) {
                    switch (v) {
                        case 0: // 拍照
                            takePhotoNew();
                            break;
                        case 1: // 从相册选取
                            pickPhoto();
                            break;
                        case 2: // 取消
                            break;
                    }
                }
            });
            actionSheet.show();
        }

    }
}
