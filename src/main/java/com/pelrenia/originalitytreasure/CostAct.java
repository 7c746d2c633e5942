/*
 * Lets the user photograph a fee-reduction document for the patent passed to newIntent and submit
 * it to the server. The camera result records a temporary image path. On submit, the image is
 * copied to a fixed temp file off the main thread, hashed and copied again, and then uploaded to
 * OSS; if no OSS credentials are cached, they are fetched first. The returned object key is then
 * saved on the server through uploadProxy. Upload callbacks report back through mHandler with
 * messages 1, 2 and 3, and each HTTP request stores its handler in a field so that a newer request
 * cancels an older one and onDestroy can cancel what is still running.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.UploadCostCheckedRequest;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.multimedia.camera.CameraActivity;
import com.pelrenia.originalitytreasure.event.EventAction;
import com.pelrenia.originalitytreasure.event.EventType;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.ImageUtil;
import com.pelrenia.originalitytreasure.util.Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 代理机构费用减信息填写
 */
public class CostAct extends BaseActivity {

    // intent
    private Intent intent;

    // 跳转码
    /**
     * 跳转到相机
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * 跳转到登录
     */
    private static final int REQEUST_CODE_LOGIN = 7;

    // 临时文件路径
    private String mTmpFile;

    // 真实图片的路径（包括拍摄的）
    private String mPicPath;

    // 当前处理的专利信息
    private static PatentDetails info;

    // handler
    private AsyncHttpResponseHandler mHttpHandler;
    private AsyncHttpResponseHandler mHttpCheckHandler;
    private AsyncHttpResponseHandler mHttpLoadHandler;
    /**
     * Holds the user-info request while it runs, so the next onResume cancels a request that has
     * not finished and onDestroy can cancel it too.
     */
    private AsyncHttpResponseHandler mUpdateUser;

    /* 上传图片的任务handler */
    private TaskHandler mTaskHandler;

    /**
     * Created in onCreate. Upload callbacks post failure (1), completion (2) and progress (3)
     * here, so the view updates and uploadProxy run on the thread that created it.
     */
    private Handler mHandler;

    @ViewInject(R.id.iv_pic_proxy_cost)
    private ImageView mPic;// 费用减图片
    /**
     * Hidden once a photo comes back from the camera, leaving mPic to show the picture.
     */
    @ViewInject(R.id.iv_pic_select_proxy_cost)
    private ImageView mPicSelect;// 点击上传

    /**
     * The patent goes into the static info field rather than into intent extras, so the activity
     * works on whatever patent the latest call passed. If the activity is started without this
     * factory, info stays null, yet onActivityResult and submit dereference it.
     */
    public static Intent newIntent(Context context, PatentDetails mInfo) {
        Intent intent = new Intent(context, CostAct.class);
        info = mInfo;
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_cost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader("费用减缓信息");
        // Upload callbacks post here instead of touching views directly. Failure and completion
        // messages clear mTaskHandler before they are handled.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A progress message (3) means the upload is still running, so the handle is kept.
                // Any other message ends the upload, so onDestroy and the next upload will not
                // cancel a task that is already over.
                if (msg.what != 3) mTaskHandler = null;
                switch (msg.what) {
                    case 1: {// 加载错误
                        hideLoadingView();
                    }
                    break;
                    case 2: {// 上传完成
                        PatentDetails mDetails = (PatentDetails) msg.obj;
                        // msg.obj is the same PatentDetails whose reduceurl and size the upload
                        // listener just filled in, so the server save can send them.
                        uploadProxy(mDetails);
                    }
                    break;
                    case 3: {// 上传进度
                        String data = (String) msg.obj;
                        // The text comes from onProgress, for example the title followed by
                        // 512KB/2048KB.
                        updateLoadingMsg(data);
                    }
                    break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while logged in, including when the user comes back from the camera
        // or login screen, so the stored user info is refreshed each time.
        if (Constants.hashLogin())
            loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUpdateUser != null) {
            mUpdateUser.cancel();
            mUpdateUser = null;
        }
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        // Drops any queued upload messages, so uploadProxy and the loading view are not touched
        // after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler, mHttpCheckHandler,
                mHttpLoadHandler);
    }

    private void loadUserInfo() {
        if (!Constants.hashLogin())
            return;
        APIClient.userInfoSearch(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels a request still running from an earlier resume before recording this one
                // as current.
                HttpHanderUtil.cancel(mUpdateUser);
                mUpdateUser = this;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mUpdateUser = null;
            }

            @Override
            public void onSuccess(String content) {
                LogUtils.d(content);
                BaseResponse<LoginUser> response;
                try {
                    response = new Gson().fromJson(content,
                            new TypeToken<BaseResponse<LoginUser>>() {
                            }.getType());
                    // A parse failure or an exception from checkResponse is only logged, and the
                    // stored user is left as it was.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    return;
                }

                // Login is checked again because it may have ended while the request was in
                // flight. The saved user object is updated from the response data and stored, and
                // an UPDATE_USER event tells subscribers to refresh.
                if (response.isSuccess() && Constants.hashLogin()) {
                    // 修改最新信息
                    LoginUser user = Constants.getUserInfo();
                    user.updateUser(response.getData());
                    Constants.saveUserInfo(user);

                    EventBus.getDefault()
                            .post(new EventAction(EventType.UPDATE_USER));
                }
            }
        });
    }

    /**
     * Handles the photo row and the submit button. A submit made before any photo exists does
     * nothing and shows no message.
     */
    @OnClick({R.id.ly_proportion_proxy_cost, R.id.btn_submit_proxy_cost})
    public void action(View v) {
        switch (v.getId()) {
            case R.id.ly_proportion_proxy_cost: {// 选择图片
                // Checks only that the external storage root exists; takePhotoNew separately
                // requires the storage to be mounted.
                if (!Environment.getExternalStorageDirectory().exists()) {
                    showToast("无SD卡");
                    return;
                }
                takePhotoNew();
            }
            break;
            case R.id.btn_submit_proxy_cost: {// 提交
                if (mPicPath != null) {
                    showLoadingView("正在处理图片");
                    // The image work runs on a background task, and the loading view stays up
                    // until onPostExecute hides it on the main thread.
                    TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            //拷贝图片
                            String tmpPic = Constants.Directorys.TEMP + "uploadTmp.jpg";
                            try {
                                File file = new File(tmpPic);
                                // The fixed name uploadTmp.jpg is reused on each submit, so an old
                                // file is removed first and is not taken for this submit's image.
                                if (file.exists()) file.delete();
                                ImageUtil.getImage(mPicPath, tmpPic);
                            } catch (Exception e) {
                                LogUtils.w(e);
                                // A null path tells onPostExecute that preparation failed; it
                                // checks this with isEmpty and shows a toast instead of uploading.
                                tmpPic = null;
                            }
                            return tmpPic;
                        }

                        @Override
                        protected void onPostExecute(String path) {
                            hideLoadingView();
                            if (TextUtils.isEmpty(path)) {
                                showToast("图片获取失败");
                                return;
                            }
                            // The static info is passed on and collects the MD5, object key and
                            // size as the upload proceeds.
                            fileUpload(path, info);
                        }
                    }, new Void[0]);

                }
            }
            break;
        }
    }

    /**
     * 拍照
     */
    private void takePhotoNew() {
        // Each photo gets a new path made of the TEMP directory, the current milliseconds and
        // .jpg. The camera screen receives it as the file to write, and mTmpFile keeps it for
        // onActivityResult.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = CameraActivity.newIntent(this);
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis()
                    + ".jpg";
            intent.putExtra("PATH_PHTOT", mTmpFile);
            intent.putExtra("TYPE_PHTOT",
                    "1");
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else
            showToast("请安装sd卡");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        // Only resultCode is tested, and the returned intent is not read. Any OK result is
        // therefore taken as a photo written to mTmpFile, which becomes both mPicPath and the
        // patent's location.
        if (resultCode == RESULT_OK) {
            String path = mTmpFile;
            mPicPath = path;
            mPicSelect.setVisibility(View.GONE);
            info.setLocation(path);
            ImageLoader.getInstance().displayImage("file://" + path, mPic);
        }
    }

    /**
     * Both branches run the same task: hash, copy, upload. The second branch first fetches OSS
     * credentials through getOSSInfo. If that fails, a dialog offers a retry that calls fileUpload
     * again with the same path and patent.
     */
    private void fileUpload(final String path, final PatentDetails info) {
        if (!HttpStateUtil.isConnect(this.getApplicationContext())) {// 网络未连接
            showToast("网络未连接！");
            return;
        }
        //获取OSS认证信息
        if (Constants.getOssInfo() != null) {
            showLoadingView("正在计算文件MD5");
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // The MD5 is stored on info and then passed, together with the path and the
                    // DOCUMENT directory, to Util.copyFile. An IOException from the copy is only
                    // printed, and the upload still goes ahead.
                    info.setMd5(MD5.toFileMD5(path));
                    try {
                        Util.copyFile(info.getMd5(), path,
                                Constants.Directorys.DOCUMENT);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                protected void onPostExecute(Void v) {
                    // onPostExecute runs on the main thread, so upload starts there. The listener
                    // does not call uploadProxy itself; it hands info to mHandler as message 2.
                    upload("正在上传图片", path, new OSSUtil.Listener() {
                        @Override
                        public void onSuccess(int totalSize, String objectkey) {
                            Message msg = new Message();
                            msg.what = 2;
                            info.setReduceurl(objectkey);
                            // The double cast avoids integer division: 1,572,864 bytes becomes 1.5
                            // (MB) rather than 1, and is stored as the string "1.5".
                            info.setSize(String
                                    .valueOf((double) totalSize / 1024 / 1024));
                            msg.obj = info;
                            mHandler.sendMessage(msg);
                        }
                    });

                }

                ;
            }, new Void[0]);
        } else {// 获取令牌
            // The credential request runs first, and the MD5 and upload steps run only from
            // action(), after Constants holds the new OSS info.
            getOSSInfo(new ActionListener() {

                @Override
                public void action() {
                    showLoadingView("正在计算文件MD5");
                    TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            info.setMd5(MD5.toFileMD5(path));
                            try {
                                Util.copyFile(info.getMd5(), path,
                                        Constants.Directorys.DOCUMENT);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        protected void onPostExecute(Void v) {
                            // Same upload step as the cached-credentials branch: the object key
                            // and size go onto info, and message 2 triggers the server save.
                            upload("正在上传图片", path, new OSSUtil.Listener() {
                                @Override
                                public void onSuccess(int totalSize, String objectkey) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    info.setReduceurl(objectkey);
                                    info.setSize(String
                                            .valueOf((double) totalSize / 1024 / 1024));
                                    msg.obj = info;
                                    mHandler.sendMessage(msg);
                                }
                            });

                        }

                        ;
                    }, new Void[0]);
                }

                @Override
                public void error() {
                    // Hides the credential loading view and offers a retry that repeats the whole
                    // fileUpload, including the network check.
                    hideLoadingView();
                    AlertDialogUtil.showAlert(CostAct.this, "提交失败", "重新提交",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fileUpload(path, info);
                                    dialog.dismiss();
                                }
                            });
                }
            });
        }
    }

    /**
     * The object key is the current milliseconds plus the file extension, so uploadTmp.jpg gives a
     * key such as <millis>.jpg. When lastIndexOf finds no dot, or finds it at position 0, the key
     * is the bare milliseconds.
     */
    private void upload(final String title, String path, OSSUtil.Listener lis) {
        String objectKey;
        int index = path.lastIndexOf(".");
        if (index > 0) {
            objectKey = new Date().getTime()
                    + path.substring(index);
        } else {
            objectKey = String.valueOf(new Date().getTime());
        }
        // Only one upload runs at a time: an upload still in progress is cancelled before the new
        // handle replaces it.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        mTaskHandler = OSSUtil.getInstance().uploadFile(objectKey, path, null,
                new SaveCallback() {
                    //总文件大小
                    int _totalSize;

                    @Override
                    public void onProgress(String objectKey, int byteCount,
                                           int totalSize) {
                        // Keeps the latest total because the success callback receives no size.
                        // The total stays 0 if no progress callback arrives before success.
                        _totalSize = totalSize;
                        LogUtils.d("progress:: byteCount:" + byteCount
                                + " totalSize:" + totalSize);
                        Message msg = new Message();
                        msg.what = 3;
                        // Integer division truncates, so 1,536 of 4,096 bytes shows as 1KB/4KB.
                        msg.obj = title + byteCount / 1024 + "KB/"
                                + totalSize / 1024 + "KB";
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String objectKey,
                                          OSSException ossException) {
                        // Message 1 hides the loading view and clears mTaskHandler. Only failures
                        // of type OSS_EXCEPTION are logged in detail.
                        mHandler.sendEmptyMessage(1);
                        if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                            String info = ossException.toString();
                            Exception ex = ossException.getException();

                            LogUtils.w("objectKey:" + objectKey);
                            LogUtils.w("info:" + info);
                            LogUtils.w(ex);
                        }
                    }

                    @Override
                    public void onSuccess(String objectKey) {
                        //上传完成
                        lis.onSuccess(_totalSize, objectKey);
                    }
                });
    }

    /**
     * 获取OSS信息
     */
    private void getOSSInfo(final ActionListener listener) {
        // Shares mHttpHandler with uploadProxy, so starting either request cancels the other if it
        // is still pending. On success the credentials are cached in Constants, so later uploads
        // skip this call, and then listener.action runs. Network failure, a parse error and any
        // non-success status all call listener.error; a not-logged-in status also opens the login
        // screen.
        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在获取认证信息");
            }

            ;

            @Override
            public void onFinish() {
                // The loading view is not hidden here; listener.error hides it, and
                // listener.action replaces its text.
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
                    response = new Gson().fromJson(content,
                            new TypeToken<BaseDateResponse<OSSInfo>>() {
                            }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    listener.error();
                    return;
                }

                if (response.isSuccess()) {
                    // 认证成功
                    Constants.setOssInfo(response.getDate());
                    listener.action();
                } else {
                    // Both branches call listener.error first, so the caller's loading view is
                    // hidden before the login screen or the toast appears.
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        listener.error();
                        startActivity(LoginAct.newIntent(CostAct.this));
                    } else {
                        listener.error();
                        showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                response.getMsg()));
                    }
                }
            }
        });
    }

    /**
     * 上传费用减缓图片数据
     */
    private void uploadProxy(final PatentDetails info) {
        // Sends the patent id and the uploaded OSS object key. On success, a dialog leads to the
        // patent details screen and the activity finishes with result "ok". A not-logged-in status
        // offers login. An exported record shows the server message and only closes the screen.
        // Any other status, a parse error or a network failure offers a retry with the same info.
        UploadCostCheckedRequest params = new UploadCostCheckedRequest(info.getId(), info.getReduceurl());
        APIClient.uploadProxyCost(params, new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在保存");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse response;
                try {
                    response = new Gson().fromJson(content,
                            new TypeToken<BaseResponse>() {
                            }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    AlertDialogUtil.showAlert(CostAct.this, "提交失败",
                            "重新提交", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    uploadProxy(info);
                                    dialog.dismiss();
                                }
                            });
                    return;
                }
                // onFinish runs after this method, so the loading view is hidden before or while
                // any of these dialogs shows.
                if (response.isSuccess()) {
                    AlertDialogUtil.showAlert2(CostAct.this, "上传成功",
                            response.getMsg(),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Opens the patent details screen and also hands "ok" back to
                                    // the caller before this screen finishes.
                                    startActivity(PatentDetailsAct.newIntent(
                                            CostAct.this, info.getId()));
                                    Intent intent = new Intent();
                                    intent.putExtra("result", "ok");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                } else {
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        AlertDialogUtil.showAlert(CostAct.this,
                                "您还尚未登录或登录过期", "登录",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The login screen is started for a result under
                                        // REQEUST_CODE_LOGIN, and that result arrives in
                                        // onActivityResult.
                                        startActivityForResult(
                                                LoginAct.newIntent(CostAct.this),
                                                REQEUST_CODE_LOGIN);
                                        dialog.dismiss();
                                    }
                                });
                    } else if (response.hasExport()) {
                        // 导出信息不可修改
                        AlertDialogUtil.showAlert2(CostAct.this, "修改失败",
                                response.getMsg(),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 返回
                                        finish();
                                    }
                                });
                    } else {
                        AlertDialogUtil.showAlert(CostAct.this,
                                StatusMsg.getStatusMsg(response.getStatus(),
                                        response.getMsg()), "重新提交",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Retries only the server save with the object key already
                                        // on info; the image is not uploaded again.
                                        uploadProxy(info);
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
                AlertDialogUtil.showAlert(CostAct.this, "提交失败", "重新提交",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                uploadProxy(info);
                                dialog.dismiss();
                            }
                        });
            }

            @Override
            public void onFinish() {
                // Clears the shared handler slot so a later getOSSInfo or uploadProxy does not
                // cancel a request that has already finished, then hides the loading view.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

}
