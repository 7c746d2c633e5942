/*
 * Collects an applicant's name and two photos, uploads both photos to OSS, then saves the
 * applicant and links it to a trademark business. A click on either photo area opens a
 * camera-or-gallery choice, and the result comes back in onActivityResult, which stores one local
 * path per picture. The submit button checks the name and both paths and fetches OSS info if none
 * is cached. It then starts two parallel uploads whose callbacks post object keys to mHandler,
 * which calls submit once both keys exist. submit chains into submitTrademarkProposer, which sets
 * RESULT_OK and calls finish on success, and onDestroy cancels pending uploads, queued messages
 * and requests.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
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
import com.pelrenia.originalitytreasure.ui.user.AuthenticationAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.ImageUtil;

import java.util.Date;

/**
 * 个人申请人
 */
public class AddTradeProposerPersonFrag extends BaseFragment {
    /** 相机 */
    private static final int REQUEST_CODE_CAMERA_1 = 1;
    /**
     * The four request codes 1 to 4 are distinct, so onActivityResult can tell from the code alone
     * which picture a result belongs to and whether it came from the camera or the gallery; e.g.
     * code 2 fills mPicPath2 from mTmpFile, code 4 fills it from a picked image.
     */
    private static final int REQUEST_CODE_CAMERA_2 = 2;

    /** 本地图片 */
    private static final int REQUEST_CODE_SELECT_PICTURE_1 = 3;
    private static final int REQUEST_CODE_SELECT_PICTURE_2 = 4;

    @ViewInject(R.id.et_name)
    EditText mName;

    @ViewInject(R.id.iv_pic1)
    ImageView mPic1;
    @ViewInject(R.id.iv_pic2)
    ImageView mPic2;

    @ViewInject(R.id.tv_pictureinfo1)
    TextView mInfo1;
    @ViewInject(R.id.tv_pictureinfo2)
    TextView mInfo2;

    @ViewInject(R.id.iv_pic_select1)
    View mPicSelect1;
    @ViewInject(R.id.iv_pic_select2)
    View mPicSelect2;

    /**
     * Local paths of the two chosen pictures; the submit button stops while either is empty, and
     * fileUpload reads both.
     */
    private String mPicPath1;
    private String mPicPath2;

    /**
     * 临时存放照片的文件
     */
    private String mTmpFile;

    /**
     * Holds the handler of the HTTP request in flight: each request's onPreExecute cancels
     * whatever is stored here and puts itself in, and its onFinish sets the field back to null.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private AsyncHttpResponseHandler mHttpCheckHandler;

    /**
     * Upload tasks for picture 1 and picture 2, set when fileUpload starts them.
     */
    private TaskHandler mTaskHandler;
    private TaskHandler mTaskHandler2;
    private Handler mHandler;

    /**
     * One object per view: the submit button fills the name and type, the handler fills both
     * picture keys, and the same object is sent to both server calls.
     */
    private Applicant proposer;// 申请人参数，用于之后传输参数

    /**
     * These hold the OSS keys from the two uploads. They are cleared when a new upload run starts.
     */
    private String mPicKey1 = null;// 返回的OSS文件名
    private String mPicKey2 = null;// 返回的OSS文件名

    /**
     * Read from the fragment arguments in onViewCreated and only used by the final
     * submitTrademarkProposer call.
     */
    private String businessId;

    /**
     * Builds an Intent that opens AuthenticationAct.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, AuthenticationAct.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.frag_trademark_proposer_person;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here, or this line throws.
        businessId = getArguments().getString("businessId");// 获取商标信息对应id

        proposer = new Applicant();// 申请人参数，用于之后传输参数

        mName.setHint("字号名称");
        mInfo1.setText("营业执照正面照片");
        mInfo2.setText("带本人签字的身份证正反面复印件照片");

        // Both uploads report here, in either order. Submit runs only once both object keys are
        // set, so whichever upload finishes second triggers it. Clearing each task when its key
        // arrives means onDestroy no longer cancels a task that has already reported.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The Handler is created on the thread running onViewCreated, so messages from the
                // upload callbacks are handled there, and the two key fields are only changed on
                // that thread.
                switch (msg.what) {
                // A failure from either upload only hides the loading view; the other upload keeps
                // running and neither key is cleared, so submit needs both uploads of the same run
                // to succeed.
                case 1:// 失败
                    hideLoadingView();
                    break;
                case 2:// 上传营业执照图片返回地址
                    mTaskHandler = null;
                    mPicKey1 = (String) msg.obj;
                    break;
                case 3:// 上传代表人身份证/营业执照图片返回地址
                    mTaskHandler2 = null;
                    mPicKey2 = (String) msg.obj;
                    break;
                }

                // Checked after every message, failures included; e.g. what 2 sets key 1 while key
                // 2 is still null and nothing happens, then what 3 sets key 2, both are non-empty
                // and submit runs.
                if (!TextUtils.isEmpty(mPicKey1) && !TextUtils.isEmpty(mPicKey2)) {
                    proposer.setFrontcardurl(mPicKey1);
                    proposer.setLiceurl(mPicKey2);
                    submit(proposer);// 保存申请人信息
                }
            }

        };
    }

    @OnClick({R.id.btn_submit, R.id.ly_proportion1, R.id.ly_proportion2})
    public void action(View v) {

        switch (v.getId()) {
        case R.id.ly_proportion2:
            KeyboardUtil.hideSoftInput(getActivity());
            ActionSheet itemSelector2 = ActionSheet.getInstance(getActivity());
            // Item 0 launches the camera and item 1 the gallery; item 2, the cancel entry, matches
            // no case and does nothing.
            itemSelector2.setItems(new String[] { "拍照", "本地选择图片", "取消" });
            itemSelector2.setListener(new ActionSheet.IListener() {
                @Override
                public void onItemClicked(int position, int item) {
                    // Same menu as the first picture's, but with request codes 2 and 4 so the
                    // result lands in the second picture's fields.
                    switch (position) {
                    case 0:
                        takePhotoNew(REQUEST_CODE_CAMERA_2);
                        break;
                    case 1:
                        pickPhoto(REQUEST_CODE_SELECT_PICTURE_2);
                        break;
                    }
                }
            });
            itemSelector2.show();
            break;
        case R.id.ly_proportion1:
            KeyboardUtil.hideSoftInput(getActivity());
            ActionSheet itemSelector1 = ActionSheet.getInstance(getActivity());
            itemSelector1.setItems(new String[] { "拍照", "本地选择图片", "取消" });
            itemSelector1.setListener(new ActionSheet.IListener() {
                @Override
                public void onItemClicked(int position, int item) {
                    switch (position) {
                    case 0:
                        takePhotoNew(REQUEST_CODE_CAMERA_1);
                        break;
                    case 1:
                        pickPhoto(REQUEST_CODE_SELECT_PICTURE_1);
                        break;
                    }
                }
            });
            itemSelector1.show();
            break;
        case R.id.btn_submit:
            // Checks run in order and stop at the first failure: empty name, name matching neither
            // the company nor the person pattern, name longer than 60 chars, each missing picture,
            // then no network. E.g. a 61-char name that passes a pattern is refused at the length
            // check, one of exactly 60 passes.
            String realname = mName.getText().toString().trim();
            if (TextUtils.isEmpty(realname)) {
                showShortToast("请填写字号名称");
                KeyboardUtil.showSoftInputDelay(mName, 0);
                return;
            }

            if (!RegexUtil.isCompanyName(realname) && !RegexUtil.isPersonName(realname)) {
                showShortToast(getString(R.string.company_name_format_tip));
                KeyboardUtil.showSoftInputDelay(mName, realname.length());
                return;
            }

            if (realname.length() > 60) {
                showShortToast("名字字符数需小于60个");
                KeyboardUtil.showSoftInputDelay(mName, 0);
                return;
            }

            if (TextUtils.isEmpty(mPicPath1)) {
                showShortToast("请上传营业执照正面照片");
                return;
            }

            if (TextUtils.isEmpty(mPicPath2)) {
                showShortToast("请上传带本人签字的身份证正反面复印件照片");
                return;
            }

            if (!HttpStateUtil.isConnect(getActivity())) {
                showShortToast("网络未连接！");
                return;
            }

            // The name and type are stored before any network call, so they are already on
            // proposer when the upload keys arrive and submit sends it.
            proposer.setApplicantName(realname);
            proposer.setType("3");

            if (mPicPath1 != null && mPicPath2 != null) {
                // OSS info is fetched only when none is cached in Constants; getOSSInfo stores it
                // on success and then starts the upload, so later submits go straight to
                // fileUpload. On error the listener hides the loading view the fetch showed.
                if (Constants.getOssInfo() == null) {
                    getOSSInfo(new ActionListener() {
                        @Override
                        public void action() {
                            fileUpload(mPicPath1, mPicPath2);
                        }

                        @Override
                        public void error() {
                            hideLoadingView();
                        }
                    });
                } else {
                    fileUpload(mPicPath1, mPicPath2);
                }
            }

            break;

        default:
            break;
        }

    }

    /**
     * 从相机获取图片
     */
    private void takePhotoNew(int request) {
        // The camera is offered only when external storage is mounted; otherwise a toast is shown
        // and nothing is launched.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = CameraActivity.newIntent(getActivity());
            // 指定存储路径，这样就可以保存原图了
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            // mTmpFile is shared by both camera requests and read back in onActivityResult, so the
            // result uses whichever path the latest launch set; the millis name gives each shot
            // its own file.
            mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
            intent.putExtra("PATH_PHTOT", mTmpFile);
            intent.putExtra("TYPE_PHTOT", "0");
            startActivityForResult(intent, request);
        } else {
            showShortToast("请安装sd卡");
        }
    }

    /**
     * 选择图片
     */
    private void pickPhoto(int code) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");

        startActivityForResult(intent, code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent datas) {
        super.onActivityResult(requestCode, resultCode, datas);
        // Cancelled or failed results are ignored, so the previous picture, path and preview stay
        // as they were.
        if (resultCode == RESULT_OK) {
            String imgPath;
            switch (requestCode) {
            case REQUEST_CODE_CAMERA_1:
                // The camera saves to the path chosen in takePhotoNew, so the result Intent is not
                // read here.
                imgPath = mTmpFile;
                mPicPath1 = imgPath;
                // Hiding the select icon and caption leaves only the preview visible in that slot.
                mPicSelect1.setVisibility(View.GONE);
                mInfo1.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("file://" + imgPath, mPic1);
                break;
            case REQUEST_CODE_CAMERA_2:
                imgPath = mTmpFile;
                mPicPath2 = imgPath;
                mPicSelect2.setVisibility(View.GONE);
                mInfo2.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage("file://" + imgPath, mPic2);
                break;
            case REQUEST_CODE_SELECT_PICTURE_1:
                if (datas != null) {
                    Uri uri = datas.getData();
                    // A Uri with an authority is resolved to a file path through the DATA column
                    // of a content query; one without, such as a file Uri, gives its path
                    // directly.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        // 查询选择图片
                        Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                        // 返回 没找到选择图片
                        if (null == cursor) {
                            showShortToast("图片没找到");
                            return;
                        }
                        // 光标移动至开头 获取图片路径
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // An empty result and a missing DATA column both end here; the cursor is
                        // closed before returning and mPicPath1 stays unchanged.
                        if (!cursor.moveToFirst() || index < 0) {
                            cursor.close();
                            showShortToast("图片没找到");
                            return;
                        }
                        imgPath = cursor.getString(index);
                        cursor.close();
                        LogUtils.i("path=" + imgPath);
                    } else {
                        imgPath = uri.getPath();
                    }

                    // 创建临时文件
                    String tmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
                    // 拷贝至临时文件夹
                    FileUtil.copy(imgPath, tmpFile);
                    // The picked file is copied into the temp folder under a millis-based name and
                    // processed with ImageUtil.getImage; the copy's path, not the source path, is
                    // stored and later uploaded.
                    ImageUtil.getImage(tmpFile, tmpFile);
                    mPicPath1 = tmpFile;
                    mPicSelect1.setVisibility(View.GONE);
                    mInfo1.setVisibility(View.GONE);
                    // The preview shows the picked source file, while mPicPath1 holds the copy.
                    ImageLoader.getInstance().displayImage("file://" + imgPath, mPic1);
                }
                break;
            // Same steps as the first gallery case, writing into the second picture's path, icon,
            // caption and preview.
            case REQUEST_CODE_SELECT_PICTURE_2:
                if (datas != null) {
                    Uri uri = datas.getData();
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        // 查询选择图片
                        Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                        // 返回 没找到选择图片
                        if (null == cursor) {
                            showShortToast("图片没找到");
                            return;
                        }
                        // 光标移动至开头 获取图片路径
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (!cursor.moveToFirst() || index < 0) {
                            cursor.close();
                            showShortToast("图片没找到");
                            return;
                        }
                        imgPath = cursor.getString(index);
                        cursor.close();
                        LogUtils.i("path=" + imgPath);
                    } else {
                        imgPath = uri.getPath();
                    }

                    // 创建临时文件
                    String tmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
                    // 拷贝至临时文件夹
                    FileUtil.copy(imgPath, tmpFile);
                    ImageUtil.getImage(tmpFile, tmpFile);
                    mPicPath2 = tmpFile;
                    mPicSelect2.setVisibility(View.GONE);
                    mInfo2.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("file://" + imgPath, mPic2);
                }
                break;
            }
        }

    }

    /** 获取OSS信息 */
    private void getOSSInfo(final ActionListener listener) {
        // Success caches the OSS info in Constants and calls listener.action; a not-logged-in
        // status opens the login screen; any other status, a parse error or a network failure
        // calls listener.error with a toast.
        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // This cancels any request in flight and registers itself in mHttpHandler, so
                // onDestroy can cancel this call.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在获取认证信息");
            }

            @Override
            public void onFinish() {
                // Clearing the field once finished keeps a later request or onDestroy from
                // cancelling a handler that is already done.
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
                    // A Gson parse failure and an exception from ResponseUtil.checkResponse both
                    // land in the catch, which reports through listener.error so the caller hides
                    // the loading view.
                    response = new Gson().fromJson(content, new TypeToken<BaseDateResponse<OSSInfo>>() {
                    }.getType());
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
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(getActivity()));
                } else {
                    listener.error();
                    showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        });
    }

    /** OSS文件上传 */
    private void fileUpload(String imgPath1, String imgPath2) {
        // The loading view stays up until an upload failure hides it or submit's onFinish does.
        showLoadingView("正在上传文件");
        mPicKey1 = null;
        mPicKey2 = null;

        // 文件名称.后缀
        String fileName;

        // Upload name is the current millis plus the file's own extension (the second picture adds
        // "_2" before it, so the two names differ), e.g. ".../x.jpg" gives
        // "<millis>.jpg". The path must contain a '.', or substring(-1) throws. Every path this
        // class stores ends in ".jpg".
        int position = imgPath1.lastIndexOf(".");
        fileName = new Date().getTime() + imgPath1.substring(position);
        // Both uploads start back to back without waiting, so they run in parallel and may finish
        // in either order; their results only meet in mHandler.
        mTaskHandler = OSSUtil.getInstance().uploadFile(fileName, imgPath1, null, new SaveCallback() {

            @Override
            public void onSuccess(String objectKey) {
                LogUtils.d("success::" + objectKey);
                // The key is handed to mHandler rather than stored here; what 2 marks picture 1
                // and what 3 marks picture 2.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = objectKey;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // Message 1 is sent for every failure type, but details are logged only for
                // OSS_EXCEPTION ones.
                mHandler.sendEmptyMessage(1);

                if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String info = ossException.toString();
                    Exception e = ossException.getException();
                    LogUtils.w("objectKey:" + objectKey);
                    LogUtils.w("info:" + info);
                    LogUtils.w(e);
                }
            }
        });

        int position2 = imgPath2.lastIndexOf(".");
        // E.g. with both names taken at the same millis m, picture 1 becomes "m.jpg" and picture 2
        // "m_2.jpg".
        fileName = new Date().getTime() + "_2" + imgPath2.substring(position2);
        mTaskHandler2 = OSSUtil.getInstance().uploadFile(fileName, imgPath2, null, new SaveCallback() {

            @Override
            public void onSuccess(String objectKey) {
                LogUtils.d("success::" + objectKey);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = objectKey;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // Sends the same message 1 as picture 1's failure, so the handler cannot tell
                // which upload failed.
                mHandler.sendEmptyMessage(1);

                if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String info = ossException.toString();
                    Exception e = ossException.getException();
                    LogUtils.w("objectKey:" + objectKey);
                    LogUtils.w("info:" + info);
                    LogUtils.w(e);
                }
            }
        });

    }

    /** 保存申请人信息 */
    private void submit(Applicant proposer1) {
        // Sends the applicant with both picture keys; only a success response moves on to
        // submitTrademarkProposer, so the applicant is saved before it is linked to businessId.
        APIClient.addApplicant(proposer1, new AsyncHttpResponseHandler() {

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

                // The fragment's proposer field is passed on here, which is the same object
                // handleMessage gave to submit.
                if (response.isSuccess()) {
                    submitTrademarkProposer(proposer, businessId);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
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
                // Runs after success or failure and is where the loading view shown by fileUpload
                // and onPreExecute is hidden.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    /** 提交申请人信息 */
    private void submitTrademarkProposer(Applicant proposer1, String businessId1) {
        // Last step of the chain; it shows no loading view of its own.
        APIClient.submitApplicantTrademark(proposer1, businessId1, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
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

                if (response.isSuccess()) {
                    // Only this branch reports RESULT_OK; every other outcome leaves the screen
                    // open with a toast or the login screen.
                    setResult(RESULT_OK);
                    finish();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(getActivity()));
                } else {
                    showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showShortToast(R.string.load_server_failure);
            }

            @Override
            public void onFinish() {
                // Clears the registration so onDestroy does not cancel a finished request.
                mHttpHandler = null;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both pictures' upload tasks are held here and cancelled.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        if (mTaskHandler2 != null) {
            mTaskHandler2.cancel();
            mTaskHandler2 = null;
        }
        if (mHandler != null) {
            // Dropping queued messages keeps a late upload key from reaching handleMessage and
            // starting submit after the fragment is gone.
            mHandler.removeCallbacksAndMessages(null);
        }

        // Cancels whichever HTTP request is still registered, along with mHttpCheckHandler.
        HttpHanderUtil.cancel(mHttpHandler, mHttpCheckHandler);
        super.onDestroy();
    }
}
