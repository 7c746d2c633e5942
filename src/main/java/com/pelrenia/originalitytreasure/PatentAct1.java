/*
 * Shows the mailing address and postcode of a Patent passed in the intent, and on submit uploads
 * any pending license file before sending the patent. If the patent holds a temporary license
 * path, the upload needs OSS credentials cached in Constants; when they are absent, getOSSInfo
 * fetches them first. OSSUtil then uploads the file, and its callbacks post messages to mHandler,
 * which on success clears the path and calls submit. With no pending file, submit runs directly
 * once a network connection is found. mHttpHandler and mTaskHandler hold the request and the
 * upload in flight, so a newer request or onDestroy can cancel them.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.Patent;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.uimodule.util.HttpStateUtil;

import java.util.Date;

public class PatentAct1 extends BaseActivity {

    private Patent mData;
    private TaskHandler mTaskHandler;
    private Handler mHandler;
    private AsyncHttpResponseHandler mHttpHandler;

    @ViewInject(R.id.tv_info_patent)
    TextView mDes;

    /**
     * The patent is stored as a Serializable extra under "obj", the same key onCreate reads back.
     */
    public static Intent newIntent(Context context,Patent patent){
        Intent intent = new Intent(context,PatentAct1.class);
        intent.putExtra("obj",patent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHeader(R.string.patent_registration);

        // The extra must be present, because its address and postcode are formatted into the
        // description at once.
        mData = (Patent)getIntent().getSerializableExtra("obj");
        final String address = mData.getAddress();
        String Postcode = mData.getPostcode();
        String info = getString(R.string.email_info1,address,Postcode);
        mDes.setText(info);

        // Created on the main thread in onCreate, so upload callbacks that post here have their
        // results handled on that thread. Message 1 means the upload failed; message 2 means it
        // succeeded.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Either message ends the upload, so there is no longer a task for onDestroy to
                // cancel.
                mTaskHandler = null;
                switch (msg.what) {
                    case 1:
                        hideLoadingView();
                        break;
                    case 2: {
                        // The temporary path is cleared before submitting, so the uploaded file is
                        // not sent again.
                        mData.setmTmpLicenseurl(null);
                        submit(mData);
                    }
                    break;
                }
            }
        };

    }

    @OnClick(R.id.btnsubmit)
    public void action(View view){
        // A non-null temporary license path means a local file still has to be uploaded before the
        // patent can be submitted.
        if(mData.getmTmpLicenseurl() != null){
            // upload file
            if(Constants.getOssInfo()!=null){
                fileUpload(mData.getmTmpLicenseurl());
            }else {
                // The upload waits until the credentials have been fetched and cached. On failure,
                // only the loading view is hidden.
                getOSSInfo(new ActionListener() {
                    @Override
                    public void action() {
                        fileUpload(mData.getmTmpLicenseurl());
                    }
                    @Override
                    public void error() {
                        hideLoadingView();
                    }
                });
            }
        }else{
            // Nothing is uploaded on this path, so any loading view is dismissed before the
            // connectivity check.
            hideLoadingView();
            if (!HttpStateUtil.isConnect(getApplicationContext())){
                showToast("网络未连接！");
            }else {
                // upload info
                submit(mData);
            }
        }
    }

    public void submit(Patent mData){

        String id=mData.getCreationid();
        String patentuse=mData.getUse();
        String patenttel=mData.getTel();
        String patentemail=mData.getEmail();
        String patentaddress=mData.getAddress();
        String pantenturl=mData.getSoundrecordurl();
        String patentidc=mData.getPerorcompidcard();
        String app= mData.getApplicant();
        String des=mData.getDesigner();
        String desidc=mData.getDesigneridcard();
        String postcode=mData.getPostcode();
        String patentName=mData.getPatentName();
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_patent_act1;
    }

    /**
     * Fetches OSS credentials, caches them in Constants and reports the outcome through the
     * listener. error is called on every failing path, including a parse error, a not-logged-in
     * status and any other non-success status.
     */
    private void getOSSInfo( final ActionListener listener) {
        APIClient.getOSSInfo(new AsyncHttpResponseHandler(){
            @Override
            protected void onPreExecute() {
                // Only one request is tracked at a time: starting this one cancels whatever
                // mHttpHandler held before.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在获取认证信息");
            }

            @Override
            public void onFinish() {
                mHttpHandler=null;
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                showToast(R.string.load_server_failure);
                listener.error();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseDateResponse<OSSInfo> response;
                try {
                    response = new Gson().fromJson(content,new TypeToken<BaseDateResponse<OSSInfo>>(){}.getType());
                    // checkResponse is inside the try, so a response it rejects is reported the
                    // same way as unparseable JSON.
                    ResponseUtil.checkResponse(response);
                }catch (Exception e){
                    LogUtils.w(e);
                    listener.error();
                    showToast(R.string.data_format_error);
                    return;
                }
                if (response.isSuccess()){
                    // Cached before action runs, so fileUpload and later taps find the credentials
                    // without fetching them again.
                    Constants.setOssInfo(response.getDate());
                    listener.action();
                }else if(StatusMsg.isNoLogin(response.getStatus())){
                    listener.error();
                    startActivity(LoginAct.newIntent(PatentAct1.this));
                }else{
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(),response.getMsg()));
                }
            }
        });
    }

    /**
     * Uploads the file under a name made from the current time in milliseconds plus the original
     * extension. For example, "/sdcard/lic.jpg" at time 1500000000000 becomes "1500000000000.jpg".
     */
    private void fileUpload(String pathName){
        showLoadingView("正在上传文件");
        // pathName must contain a dot; lastIndexOf would otherwise return -1, and substring(-1)
        // throws.
        int index = pathName.lastIndexOf(".");
        String filename = new Date().getTime()+pathName.substring(index);

        mTaskHandler = OSSUtil.getInstance().uploadFile(filename, pathName, null, new SaveCallback() {
            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
            }

            @Override
            public void onFailure(String objectkey, OSSException exception) {
                // Every failure hides the loading view, but details are logged only for the
                // OSS_EXCEPTION type.
                mHandler.sendEmptyMessage(1);
                if (exception.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String info = exception.toString();
                    Exception ex = exception.getException();
                    LogUtils.w("objectKey:" + objectkey);
                    LogUtils.w("info:" + info);
                    LogUtils.w(ex);
                }
            }

            @Override
            public void onSuccess(String objectkey) {
                LogUtils.d("success::" + objectkey);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = objectkey;
                // The object key is attached to the message, but the handler for case 2 only
                // submits the patent.
                mHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request, the upload and any queued handler messages, so no callback
        // touches the activity after it is gone.
        HttpHanderUtil.cancel(mHttpHandler);
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
