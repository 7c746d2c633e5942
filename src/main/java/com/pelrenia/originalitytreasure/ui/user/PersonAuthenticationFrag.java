/*
 * Collects a real name, an ID number and optionally two ID-card pictures, then sends them as a
 * personal identity update. Pictures come from a camera activity or the system picker, and
 * onActivityResult stores each one's local path in mPicPath1 or mPicPath2 and shows a preview.
 * When the fields pass validation, both files are uploaded through OSSUtil; if no OSS settings are
 * cached, getOSSInfo fetches them first. Each upload callback posts its object key to mHandler,
 * which calls submit once data1 and data2 are both set. submit sends the update, then
 * checkRealInfo refreshes the stored user and shows a dialog that leaves the screen, and onDestroy
 * cancels whatever is still pending.
 */
package com.pelrenia.originalitytreasure.ui.user;

import android.content.Context;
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
 * 个人认证
 */
public class PersonAuthenticationFrag extends BaseFragment {
    /**
     * Request codes given to startActivityForResult. onActivityResult uses them to tell the slot
     * (first or second picture) and the source (camera 1 and 2, picker 3 and 4), so the four
     * values must stay distinct.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE_1 = 3;
    private static final int REQUEST_CODE_SELECT_PICTURE_2 = 4;
    private static final int REQUEST_CODE_CAMERA_1 = 1;
    private static final int REQUEST_CODE_CAMERA_2 = 2;

    /**
     * Target file the camera activity is told to write to. takePhotoNew sets it and
     * onActivityResult reads it back, so both slots share this field and only the latest camera
     * request's path is kept.
     */
    private String mTmpFile;

    /**
     * Local files for the first and second picture. The submit click uploads only when both are
     * non-null; otherwise it calls submit at once with null keys.
     */
    private String mPicPath1;
    private String mPicPath2;

    /**
     * Placeholders for each slot, hidden once a picture is chosen for that slot.
     */
    @ViewInject(R.id.iv_pic_select1) View mPicSelect1;
    @ViewInject(R.id.iv_pic_select2) View mPicSelect2;
    @ViewInject(R.id.iv_pic1) ImageView mPic1;
    @ViewInject(R.id.iv_pic2) ImageView mPic2;

    /**
     * Hint texts under each slot, hidden together with the placeholder when a picture arrives.
     */
    @ViewInject(R.id.tv_pictureinfo1) TextView mInfo1;
    @ViewInject(R.id.tv_pictureinfo2) TextView mInfo2;

    /**
     * Their trimmed text is validated on the submit click and read again inside submit, so any
     * edit made while the uploads run is what gets sent.
     */
    @ViewInject(R.id.et_name) EditText mName;
    @ViewInject(R.id.et_number) EditText mNumber;

    /**
     * Created in onViewCreated on the main thread. Upload callbacks post to it, so data1, data2
     * and the call to submit are only touched on that thread.
     */
    private Handler mHandler;

    /**
     * Upload tasks for the first and second picture, kept so onDestroy can cancel them. Each is
     * cleared by the message that delivers its key.
     */
    private TaskHandler mTaskHandler;
    private TaskHandler mTaskHandler2;
    /**
     * Holds whichever of the OSS info request or the update request is in flight. A new request
     * cancels the held one in onPreExecute, and onFinish clears the slot.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Separate slot for the real-info search, so starting it neither cancels nor is cancelled by
     * the request held in mHttpHandler.
     */
    private AsyncHttpResponseHandler mHttpCheckHandler;

    /**
     * OSS object keys of the uploaded pictures, filled by mHandler messages 2 and 3. They are
     * cleared when a new upload run starts.
     */
    private String data1 = null;
    private String data2 = null;

    /**
     * Returns an intent that starts AuthenticationAct; the context is only used to build it.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AuthenticationAct.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.authentication_person_frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Prefills both fields from the stored login user, which must be non-null here.
        LoginUser info = Constants.getUserInfo();

        mName.setHint("姓名");
        mNumber.setHint("身份证号");

        mInfo1.setText("请上传身份证正面照片  内容需清晰可见");
        mInfo2.setText("请上传身份证背面照片  内容需清晰可见");

        mName.setText(info.getRealName());
        mNumber.setText(info.getPassportId());

        // Message codes: 1 means an upload failed and only hides the loading view; 2 and 3 carry
        // the object keys of the first and second picture. Each key message clears its own task.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        hideLoadingView();
                        break;
                    case 2:
                        mTaskHandler = null;
                        data1 = (String) msg.obj;
                        break;
                    case 3:
                        mTaskHandler2 = null;
                        data2 = (String) msg.obj;
                        break;
                }
                // Runs after every message, including code 1, so submit fires as soon as the later
                // of the two keys arrives, whichever upload finishes first.
                if (!TextUtils.isEmpty(data1) && !TextUtils.isEmpty(data2)) {
                    submit(data1, data2);
                }
            }
        };
    }

    /**
     * Single click entry for both picture rows and the submit button. The two picture branches
     * differ only in the request codes they pass.
     */
    @OnClick({ R.id.ly_proportion1, R.id.ly_proportion2, R.id.btn_submit })
    public void action(View v) {
        switch (v.getId()) {

            case R.id.ly_proportion1:// 选择照片
            {
                KeyboardUtil.hideSoftInput(getActivity());
                ActionSheet sheet = ActionSheet.getInstance(getActivity());
                sheet.setItems(new String[] { "拍照", "本地选择图片", "取消" });
                sheet.setListener(new ActionSheet.IListener() {
                    @Override
                    public void onItemClicked(int position, int item) {
                        // position is the index into the items array: 0 opens the camera, 1 opens
                        // the picker, and 2 or any other value does nothing.
                        switch (position) {
                            case 0:// 拍照
                                takePhotoNew(REQUEST_CODE_CAMERA_1);
                                break;
                            case 1:// 本地选择
                                pickPhoto(REQUEST_CODE_SELECT_PICTURE_1);
                                break;
                            case 2:// 取消
                            default:
                                break;
                        }
                    }
                });
                sheet.show();
            }
            break;

            case R.id.ly_proportion2:// 选择照片
            {
                KeyboardUtil.hideSoftInput(getActivity());
                ActionSheet sheet = ActionSheet.getInstance(getActivity());
                sheet.setItems(new String[] { "拍照", "本地选择图片", "取消" });
                sheet.setListener(new ActionSheet.IListener() {
                    @Override
                    public void onItemClicked(int position, int item) {
                        switch (position) {
                            case 0:// 拍照
                                takePhotoNew(REQUEST_CODE_CAMERA_2);
                                break;
                            case 1:// 本地选择
                                pickPhoto(REQUEST_CODE_SELECT_PICTURE_2);
                                break;
                            case 2:// 取消
                            default:
                                break;
                        }
                    }
                });
                sheet.show();
            }
            break;

            // Checks run in order and stop at the first failure: empty name, name pattern, empty
            // ID, ID pattern, then network. A field failure reopens the keyboard on that field,
            // passing 0 for empty text and the text length otherwise.
            case R.id.btn_submit: {// 提交
                String name = mName.getText().toString().trim();
                String id = mNumber.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showShortToast("请填写真实姓名");

                    KeyboardUtil.showSoftInputDelay(mName, 0);
                } else if (!RegexUtil.isPersonName(name)) {
                    showShortToast("姓名只支持1-40个字母、汉字和点");
                    KeyboardUtil.showSoftInputDelay(mName, name.length());
                } else if (TextUtils.isEmpty(id)) {
                    showShortToast("请填写证件号码");
                    KeyboardUtil.showSoftInputDelay(mNumber, 0);
                } else if (!RegexUtil.isID_Card(id)) {
                    showShortToast("证件号码格式有误");
                    KeyboardUtil.showSoftInputDelay(mNumber, id.length());
                } else if (!HttpStateUtil.isConnect(getActivity())) {
                    showShortToast("网络未连接！");
                } else {

                    // With both pictures, submit runs only later, from mHandler, after both
                    // uploads report their keys. With either picture missing, submit runs now with
                    // null keys.
                    if (mPicPath1 != null && mPicPath2 != null) {
                        // Cached OSS settings skip the fetch. Otherwise getOSSInfo caches them and
                        // its listener starts the upload, or its error path hides the loading
                        // view.
                        if (Constants.getOssInfo() != null) {
                            fileUpload(mPicPath1, mPicPath2);
                        } else {
                            getOSSInfo(new ActionListener() {
                                @Override
                                public void action() {
                                    fileUpload(mPicPath1, mPicPath2);
                                }

                                @Override
                                public void error() {
                                    PersonAuthenticationFrag.this.hideLoadingView();
                                }
                            });
                        }
                    } else {
                        submit(null, null);
                    }

                }
            }
            break;
        }
    }

    private void takePhotoNew(int requestCode) {
        // The camera only starts when external storage is mounted. Otherwise a toast is shown and
        // no activity is launched.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            Intent intent = CameraActivity.newIntent(getActivity());

            String temp = Constants.Directorys.TEMP;
            // Makes sure the temp directory exists before the camera is asked to write into it.
            Constants.makeDirectoryIngoreMedia(temp);

            // Names the file after the current millis, e.g. TEMP + "5678.jpg" at 5678 ms, so every
            // shot gets a new file.
            mTmpFile = new StringBuilder(temp).append(System.currentTimeMillis()).append(".jpg").toString();
            // Passes the target path and a type value of "0" to the camera activity as extras.
            intent.putExtra("PATH_PHTOT", mTmpFile);
            intent.putExtra("TYPE_PHTOT", "0");
            startActivityForResult(intent, requestCode);

        } else {
            showShortToast("请安装sd卡");
        }
    }

    private void pickPhoto(int requestCode) {// 本地用户图片
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so a picture already in that slot stays in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA_1: {
                    // 拍照
                    String path = mTmpFile;
                    // The camera result carries no data. The picture is the file whose name was
                    // stored earlier in mTmpFile.
                    mPicPath1 = path;
                    mPicSelect1.setVisibility(View.GONE);
                    mInfo1.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("file://" + path, mPic1);
                }
                break;
                case REQUEST_CODE_CAMERA_2: {
                    // 拍照
                    String path = mTmpFile;
                    mPicPath2 = path;
                    mPicSelect2.setVisibility(View.GONE);
                    mInfo2.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage("file://" + path, mPic2);
                }
                break;
                case REQUEST_CODE_SELECT_PICTURE_1: {
                    // 本地选择照片
                    if (data != null) {
                        Uri uri = data.getData();
                        String path;
                        // A Uri with an authority is resolved to a file path through the DATA
                        // column of the content resolver. One without an authority, such as a file
                        // Uri, is used as a path directly.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                            if (null == cursor) {
                                showShortToast("图片没找到");
                                return;
                            }
                            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            // A cursor with no first row or no DATA column yields no path. It is
                            // closed before returning, and the slot stays unchanged.
                            if (!cursor.moveToFirst() || index < 0) {
                                cursor.close();
                                showShortToast("图片没找到");
                                return;
                            }
                            path = cursor.getString(index);
                            cursor.close();

                            LogUtils.i("path=" + path);
                        } else {
                            path = uri.getPath();
                        }

                        // Copies the chosen file to the fixed name tmp1.jpg in the temp directory,
                        // so each new pick overwrites the last one. It is then processed in place
                        // by ImageUtil.getImage, and that copy becomes the upload path.
                        String temp = new StringBuilder(Constants.Directorys.TEMP).append("tmp1").append(".jpg").toString();
                        FileUtil.copy(path, temp);
                        ImageUtil.getImage(temp, temp);
                        mPicPath1 = temp;

                        mPicSelect1.setVisibility(View.GONE);
                        mInfo1.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage("file://" + path, mPic1);
                    }
                }
                break;
                case REQUEST_CODE_SELECT_PICTURE_2: {
                    // 本地选择照片
                    if (data != null) {
                        Uri uri = data.getData();
                        String path;
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                            if (null == cursor) {
                                showShortToast("图片没找到");
                                return;
                            }
                            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (!cursor.moveToFirst() || index < 0) {
                                cursor.close();
                                showShortToast("图片没找到");
                                return;
                            }
                            path = cursor.getString(index);
                            cursor.close();

                            LogUtils.i("path=" + path);
                        } else {
                            path = uri.getPath();
                        }

                        // Same steps as the first slot, but with tmp2.jpg, so the two slots never
                        // share a file.
                        String temp = new StringBuilder(Constants.Directorys.TEMP).append("tmp2").append(".jpg").toString();
                        FileUtil.copy(path, temp);
                        ImageUtil.getImage(temp, temp);
                        mPicPath2 = temp;

                        mPicSelect2.setVisibility(View.GONE);
                        mInfo2.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage("file://" + path, mPic2);
                    }
                }
                break;
            }
        }
    }

    /**
     * Fetches OSS upload settings, caches them in Constants on success and then calls
     * listener.action. Every other outcome, including a network failure, a parse error, a
     * not-logged-in status or any other status, calls listener.error instead.
     */
    private void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any request still held in mHttpHandler and registers itself there, so
                // onDestroy can cancel this call, before showing the loading view.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在获取认证信息");
            }

            @Override
            public void onFinish() {
                // Does not hide the loading view. On success the upload shows its own, and on
                // failure the listener's error path hides it.
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showShortToast(R.string.load_server_failure);
                listener.error();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseDateResponse<OSSInfo> result = null;
                try {
                    result = new Gson().fromJson(content, new TypeToken<BaseDateResponse<OSSInfo>>() {
                    }.getType());
                    // Any exception from parsing or from checkResponse is treated as a format
                    // error, and the method returns before the status is read.
                    ResponseUtil.checkResponse(result);
                } catch (Exception e) {
                    LogUtils.w(e);
                    listener.error();
                    showShortToast(R.string.data_format_error);
                    return;
                }

                if (result.isSuccess()) {
                    Constants.setOssInfo(result.getDate());
                    listener.action();
                } else if (StatusMsg.isNoLogin(result.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(getActivity()));
                } else {
                    listener.error();
                    showShortToast(StatusMsg.getStatusMsg(result.getStatus(), result.getMsg()));
                }
            }
        });
    }

    /**
     * Starts both uploads and returns at once. Neither upload waits for the other, and their keys
     * come back through mHandler codes 2 and 3.
     */
    private void fileUpload(String path1, String path2) {
        showLoadingView("正在上传文件");
        data1 = null;
        data2 = null;

        // 第一张图片
        int index = path1.lastIndexOf(".");
        // path1 must contain a dot. The object key is the current millis plus the extension from
        // the last dot, so ".../tmp1.jpg" at 1234 gives "1234.jpg". The second picture adds "_2"
        // before the extension, so the two keys differ.
        String strFileName1 = new StringBuilder().append(new Date().getTime()).append(path1.substring(index)).toString();
        mTaskHandler = OSSUtil.getInstance().uploadFile(strFileName1, path1, null, new SaveCallback() {
            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // A failure only hides the loading view. The other upload keeps running, and
                // submit cannot run because this picture's key stays null.
                mHandler.sendEmptyMessage(1);
                // Details are logged only for the OSS_EXCEPTION type; other exception types go
                // unlogged.
                if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String info = ossException.toString();
                    Exception e = ossException.getException();

                    LogUtils.w("objectKey:" + objectKey);
                    LogUtils.w("info:" + info);
                    LogUtils.w(e);
                }
            }

            @Override
            public void onSuccess(String objectkey) {
                LogUtils.d("success::" + objectkey);
                // The key is posted rather than stored here, so data1 is written on the handler's
                // thread.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = objectkey;
                mHandler.sendMessage(msg);
            }
        });

        // 第二张图片
        int index2 = path2.lastIndexOf(".");
        // For a path ending in tmp2.jpg read at 9000 ms, this key is "9000_2.jpg".
        String strFileName2 = new StringBuilder().append(new Date().getTime()).append("_2").append(path2.substring(index2)).toString();
        mTaskHandler2 = OSSUtil.getInstance().uploadFile(strFileName2, path2, null, new SaveCallback() {
            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                // Handled the same way as the first upload's failure.
                mHandler.sendEmptyMessage(1);
                if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String info = ossException.toString();
                    Exception e = ossException.getException();

                    LogUtils.w("objectKey:" + objectKey);
                    LogUtils.w("info:" + info);
                    LogUtils.w(e);
                }
            }

            @Override
            public void onSuccess(String objectkey) {
                LogUtils.d("success::" + objectkey);
                Message msg = new Message();
                // Code 3 routes the key into data2 and clears mTaskHandler2.
                msg.what = 3;
                msg.obj = objectkey;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends the name and ID as they read now, together with the two object keys, which are null
     * when no pictures were chosen. On success the stored user type becomes "2" and checkRealInfo
     * runs. onFinish clears the request slot and hides the loading view.
     */
    private void submit(String objectkey1, String objectkey2) {
        LoginUser user = Constants.getUserInfo();
        String name = mName.getText().toString().trim();
        String id = mNumber.getText().toString().trim();

        RealInfoUpdateRequest params = RealInfoUpdateRequest.createPersonal(user.getId(), "0", objectkey1, objectkey2, name, id);
        APIClient.realInfoUpdate(params, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Shares mHttpHandler with getOSSInfo, so starting this request cancels any OSS
                // info request still held there.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在保存");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                StringResponse result = null;
                try {
                    result = new Gson().fromJson(content, StringResponse.class);
                    ResponseUtil.checkResponse(result);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showShortToast(R.string.data_format_error);
                    return;
                }

                if (result.isSuccess()) {
                    // 更新本地用户类型
                    LoginUser user = Constants.getUserInfo();
                    // The new type is saved before the search runs, so the stored user keeps it
                    // even if the search fails.
                    user.setUserType("2");
                    Constants.saveUserInfo(user);

                    checkRealInfo();// 查询用户信息
                } else if (StatusMsg.isNoLogin(result.getStatus())) {
                    startActivity(LoginAct.newIntent(getActivity()));
                } else {
                    showShortToast(StatusMsg.getStatusMsg(result.getStatus(), result.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showShortToast(R.string.load_server_failure);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    /**
     * Reloads the user's identity record, merges it into the stored user with updateUser and saves
     * the result. It ends with a confirmation dialog.
     */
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
                BaseResponse<LoginUser> result = null;
                try {
                    result = new Gson().fromJson(content, new TypeToken<BaseResponse<LoginUser>>() {
                    }.getType());
                    ResponseUtil.checkResponse(result);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showShortToast(R.string.data_format_error);
                    return;
                }

                // A successful response with null data leaves the stored user unchanged.
                if (result.isSuccess() && result.getData() != null) {

                    LoginUser user = Constants.getUserInfo();
                    user.updateUser(result.getData());
                    Constants.saveUserInfo(user);

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showShortToast(R.string.load_server_failure);
            }

            @Override
            public void onFinish() {
                mHttpCheckHandler = null;
                hideLoadingView();

                // 提示然后再返回到我的
                AlertDialogUtil.showAlert2(getActivity(), "提示", "提交成功！", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);

                        PersonAuthenticationFrag.this.startActivity(MyInfoAct.newIntent(getActivity()));

                        PersonAuthenticationFrag.this.finish();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels both held upload tasks so their callbacks stop.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        if (mTaskHandler2 != null) {
            mTaskHandler2.cancel();
            mTaskHandler2 = null;
        }
        if (mHandler != null) {
            // Dropping all queued messages means no key message can reach submit after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        // Cancels the requests still held in both slots.
        HttpHanderUtil.cancel(mHttpHandler, mHttpCheckHandler);
        super.onDestroy();
    }

}
