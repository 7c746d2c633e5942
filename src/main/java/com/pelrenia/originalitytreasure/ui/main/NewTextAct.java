/*
 * Provides a screen for writing a titled text entry, keeping a per-user draft in the local
 * database and publishing the entry. Each draft is a TextOriginalityCache whose submit flag is "0"
 * while unsent and "1" once the server accepts it. The draft is restored in onCreate, saved again
 * in onPause, and saved by the header button. Sending writes the text to a temp file, fetches OSS
 * credentials when none are cached, then hashes, copies and uploads the file. The upload result
 * goes to mHandler as a message; on success, addCreation registers the entry with the server.
 * mHttpHandler, mTaskHandler and mHandler hold the pending work that onDestroy cancels.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.TextWatcher;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.TextOriginalityCache;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 新建文字
 */
public class NewTextAct extends BaseActivity {

    @ViewInject(R.id.new_text_name)
    EditText mName;

    @ViewInject(R.id.new_text_content)
    EditText mContent;
    
    @ViewInject(R.id.new_text_send)
    private Button mSend;

    /**
     * Handle of the OSS upload started in fileUpload's onPostExecute; kept so onDestroy can cancel
     * an upload still in progress.
     */
    private TaskHandler mTaskHandler;
    
    /**
     * Receives upload outcomes on the main thread: what 1 means the upload got a 403, what 2
     * carries a filled OriginalityInfo in obj, and what 5 means the upload ended in failure.
     */
    private Handler mHandler;
    
    /**
     * At most one API request is tracked here; each request's onPreExecute cancels the previous
     * one and stores itself, and onFinish sets it back to null.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    
    /**
     * Builds the explicit intent that opens this screen; callers that start it for a result get
     * RESULT_OK only after a successful publish.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, NewTextAct.class);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_new_text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The header button saves a draft with submit flag "0". It checks the title, then the
        // content, then login. Unlike onPause, it inserts without first deleting the user's
        // existing cache rows.
        initHeaderRightText(R.string.new_str, R.string.save_draft, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String name = mName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入创意标题");
                    return;
                } else {
                    KeyboardUtil.hideSoftInput(NewTextAct.this);
                }
                String content = mContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入创意内容");
                    return;
                } else {
                    KeyboardUtil.hideSoftInput(NewTextAct.this);
                }
                // Both fields must be non-empty before the login check, so an empty form never
                // opens the login screen from here.
                if (!Constants.hashLogin()) {
                    startActivity(LoginAct.newIntent(NewTextAct.this));
                    return;
                }
                String userId = Constants.getUserInfo().getId();
                TextOriginalityCache textOriginalityCache=new TextOriginalityCache(userId,name,content,"0");
                DBManager.getInstance(NewTextAct.this).insertTextCache(textOriginalityCache);
                showToast("创意保存成功");         
            }
        });
        
        // Restores the user's draft only when it has not been submitted (flag not "1") and has a
        // title; otherwise the user's cached rows are deleted so the form starts empty.
        String userId = Constants.getUserInfo().getId();
        TextOriginalityCache textOriginalityCache = DBManager.getInstance(this).findTextCache(userId);
        
        if (textOriginalityCache != null) {
            if (!"1".equals(textOriginalityCache.getSubmitFlag()) && textOriginalityCache.getTextTitle() != null ) {
                mName.setText(textOriginalityCache.getTextTitle());
                mContent.setText(textOriginalityCache.getTextContent());
            } else {
                DBManager.getInstance(this).deleteAllTextCache(userId);
            }
        }
        
        // 处理上传完之后
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String userId;
                switch (msg.what) {
                    // Sent from the upload's onFailure when OSS answers 403; a 5 message always
                    // follows it.
                    case 1:
                        hideLoadingView();
                        showToast("手机时间不正确！");
                        break;
                    case 2:
                        // Saves the current fields as an unsubmitted draft before registering with
                        // the server, so the text survives if addCreation fails; a successful
                        // addCreation later turns the flag to "1".
                        String name = mName.getText().toString().trim();

                        String content = mContent.getText().toString().trim();
                        
                        userId = Constants.getUserInfo().getId();
                        
                        TextOriginalityCache textOriginalityCache = new TextOriginalityCache(userId, name, content, "0");
                        
                        DBManager.getInstance(NewTextAct.this).insertTextCache(textOriginalityCache);
                                                
                        addCreation((OriginalityInfo)msg.obj);
                        break;
                    // Any upload failure ends here, hiding the loading view whether or not a 403
                    // was seen first.
                    case 5:
                        hideLoadingView();
                        break;
                    default:
                        break;
                }
            }
        };
        // Checks run in order: title, content, login, then network. Only when all pass is the text
        // written to a file and handed to checkOssInfo.
        mSend.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final String title = mName.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    showToast("请输入创意标题");
                    return;
                } else {
                    KeyboardUtil.hideSoftInput(NewTextAct.this);
                }
                final String str = mContent.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    showToast("请输入创意内容");
                    return;
                } else {
                    KeyboardUtil.hideSoftInput(NewTextAct.this);
                }
                if (!Constants.hashLogin()) {
                    startActivity(LoginAct.newIntent(NewTextAct.this));
                } else if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else {

                    // Creates the temp directory when missing, so the FileOutputStream below can
                    // open a file inside it.
                    File file = new File(Constants.Directorys.TEMP);
                    if (!file.exists()) {
                        Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                    }
                    // The file name comes from the current time in milliseconds, e.g. TEMP +
                    // "123456789.txt", so each send writes a new file.
                    file = new File(Constants.Directorys.TEMP + new Date().getTime() + ".txt");
                    try {
                        FileOutputStream outStream = new FileOutputStream(file);
                        try {
                            // getBytes() uses the platform default charset, so the uploaded file
                            // and its MD5 follow that encoding.
                            outStream.write(str.getBytes());
                        } finally {
                            // Closing in finally releases the stream even when write throws; the
                            // exception still reaches the catch blocks below.
                            outStream.close();
                        }
                    } catch (FileNotFoundException e) {
                        showToast("文件未找到");
                        LogUtils.w(e);
                        return;
                    } catch (IOException e) {
                        // A write or close error only gets logged, with no toast; returning here
                        // skips the upload, so a partial file is never sent.
                        LogUtils.w(e);
                        return;
                    }
                    checkOssInfo(title, str, file.getPath());
                }
            }
        });
        
        // Keeps the title at 60 characters. Pasting 75 characters leaves the first 60 and moves
        // the cursor to the end. setText re-runs this callback, but at length 60 the branch is
        // skipped, so it does not loop.
        mName.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 60) {
                   CharSequence str = s.subSequence(0, 60);
                   mName.setText(str);
                   mName.setSelection(60);
                   showToast("标题最多输入60个字!");
                }
            }
        });
        
        // Same truncation for the body at 1000 characters: 1200 typed or pasted characters become
        // the first 1000, with the cursor at the end.
        mContent.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 1000) {
                    CharSequence str = s.subSequence(0, 1000);
                    mContent.setText(str);
                    mContent.setSelection(1000);
                    showToast("文本最多输入1000个字!");
                }
            }
        });
    }

    @Override
    protected void onPause() {

        super.onPause();

        // trim() returns a String, so the draft logic below runs on every pause, even with empty
        // fields.
        String name = mName.getText().toString().trim();
        String content = mContent.getText().toString().trim();
        String userId = Constants.getUserInfo().getId();

        // 保存信息的草稿箱 
        if (name != null) {
            DBManager dbManager = DBManager.getInstance(this);
            TextOriginalityCache textCache = dbManager.findTextCache(userId);
            // There are three cases. With no cache, a new unsent draft is inserted. An unsent
            // cache is updated and replaced through delete and insert, which leaves a single row
            // for the user. A submitted cache is removed.
            if (textCache==null) {
                
                 TextOriginalityCache textOriginalityCache=new TextOriginalityCache(userId,name,content,"0");
                 dbManager.insertTextCache(textOriginalityCache);  
                
            } else if (!"1".equals(textCache.getSubmitFlag())) {
                
                textCache.setTextTitle(name);
                textCache.setTextContent(content);
                textCache.setSubmitFlag("0");
                textCache.setUserId(userId);
                dbManager.deleteAllTextCache(userId);
                dbManager.insertTextCache(textCache);
            } else {
                // This runs when addCreation has marked the draft "1". After the success dialog
                // calls finish(), this pause deletes the published draft.
                DBManager.getInstance(this).deleteAllTextCache(userId);
            }
        }
    } 
    
    /**
     * With cached credentials, the upload starts at once after a network check. Otherwise
     * getOSSInfo fetches them first and runs action() on success or error() on failure.
     */
    private void checkOssInfo(final String name, final String content,final String path) {
        // 判断是否已有OSSInfo
        if (Constants.getOssInfo() != null) {
            if (!HttpStateUtil.isConnect(getApplicationContext())) {
                showToast("网络未连接！");
            } else {
                fileUpload(name, content,path);
            }
        } else {
            getOSSInfo(new ActionListener() {
                
                @Override
                public void action() {
                    if (!HttpStateUtil.isConnect(getApplicationContext())) {
                        showToast("网络未连接！");
                    } else {
                       // The loading view set up during the credential fetch is shown again before
                       // the upload starts, so the spinner stays visible between the two steps.
                       showLoadingView();
                       fileUpload(name, content,path);
                    }
                }
                
                @Override
                public void error() {
                    hideLoadingView();
                }
            });
        }
    }
    
    /**
     * Runs in two stages. The background stage hashes the file and copies it under its MD5 name
     * into the document directory. onPostExecute, on the main thread, then starts the OSS upload
     * under a name of the current time plus ".txt".
     */
    private void fileUpload(final String name,final String content, final String path) {
        showLoadingView("正在上传文件");

        TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read later in the upload callback. AsyncTask publishes
            // results from doInBackground to onPostExecute, so the value is visible when the
            // upload starts.
            private String md5;
            @Override
            protected Void doInBackground(Void... params) {
                md5 = MD5.toFileMD5(path);
                // 保存文件到MD5命名的文件中
                try {
                    // A failed copy is only printed; the upload still goes ahead with the temp
                    // file at path.
                    Util.copyFile(md5, path, Constants.Directorys.DOCUMENT);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                mTaskHandler = OSSUtil.getInstance().uploadFile(DateUtil.getTime() + ".txt", path, null,
                        new SaveCallback() {
                            // Holds the last totalSize reported by onProgress, which onSuccess
                            // uses to compute the size.
                            int _totalSize;
                            @Override
                            public void onSuccess(String objectkey) {
                                LogUtils.d("success::" + objectkey);                    
                                Message msg = new Message();
                                msg.what = 2;
                                // 创建OriginalityInfo
                                OriginalityInfo info = new OriginalityInfo();
                                info.content = content;
                                info.ossObjectkey = objectkey;
                                // Converts bytes to megabytes. A totalSize of 524288 gives "0.5".
                                // If onProgress never ran, the value is "0.0".
                                info.size = String.valueOf(_totalSize / 1024.0 / 1024.0);
                                info.md5 = md5;
                                // When name is empty, the first 15 characters of the content
                                // become the name. A 20-character text is cut to 15, and a
                                // 10-character text is used as it is.
                                if (!TextUtils.isEmpty(name)) {
                                    info.name = name;
                                } else if (content.length() > 15) {
                                    info.name = content.substring(0, 15);
                                } else {
                                    info.name = content;
                                }
                                info.updatetime = Util.getFileSaveTime(path);
                                msg.obj = info;
                                // mHandler was created on the main thread in onCreate, so case 2
                                // (reading the fields and starting addCreation) runs on the main
                                // thread.
                                mHandler.sendMessage(msg);
                            }
                            @Override
                            public void onProgress(String objectkey, int byteCount, int totalSize) {
                                _totalSize = totalSize;
                                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
                            }
                            @Override
                            public void onFailure(String objectkey, OSSException e) {
                                // Only a 403 status adds the clock-error message, and a 5 is sent
                                // afterward for every failure. Extra details are logged only for
                                // OSS_EXCEPTION failures.
                                if (e != null && e.getOssRespInfo() != null
                                        && e.getOssRespInfo().getStatusCode() == 403) {
                                    mHandler.sendEmptyMessage(1);
                                }
                                mHandler.sendEmptyMessage(5);
                                if (e != null && e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                                    String info = e.toString();
                                    Exception localException = e.getException();
                                    LogUtils.w("objectKey:" + objectkey);
                                    LogUtils.w("info:" + info);
                                    LogUtils.w(localException);
                                }
                            }
                });
            }
        }, new Void[0]);
    }

    /**
     * Fetches upload credentials. On success they are stored through Constants.setOssInfo and
     * listener.action() runs. Every other outcome calls listener.error(): a network failure, a
     * parse or checkResponse exception, a not-logged-in status (which also opens login), or any
     * other status (which shows the server message).
     */
    private void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
            
            @Override
            protected void onPreExecute() {
                // Cancels whatever request mHttpHandler still tracks before the credential fetch
                // starts, and registers itself there so onDestroy can cancel it.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在获取认证信息");
            }
            
            @Override
            public void onFinish() {
                // Clears the slot once this request ends, so onDestroy and the next request do not
                // cancel a finished handler.
                mHttpHandler = null;
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
                listener.error();
            }
            
            @Override
            public void onSuccess(int statusCode, String content) {
                // 解析OSSInfo信息
                BaseDateResponse<OSSInfo> response;
                try {
                    response = new Gson().fromJson(content,
                           new TypeToken<BaseDateResponse<OSSInfo>>() {
                        }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    listener.error();
                    showToast(R.string.data_format_error);
                    return;
                }

                // response is only reached after parsing and checkResponse succeed; any exception
                // has already returned above.
                if (response.isSuccess()) {

                    Constants.setOssInfo(response.getDate());
                    listener.action();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(NewTextAct.this));
                } else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        });
    }
    
    /**
     * Registers the uploaded entry with the server. It fills in type "6" and the current user id.
     * It then passes the values "2" and null, unchanged, with the request.
     */
    private void addCreation(final OriginalityInfo info) {
        final String type = "6";
        String userid = Constants.getUserInfo().getId();       
        info.type = type;
        info.userId = userid;

        APIClient.addCreation(info, "2", null, new AsyncHttpResponseHandler() {
                    @Override
                    protected void onPreExecute() {
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                        showLoadingView("正在保存");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        BaseResponse<AddCreationData> response;
                        try {
                            response = new Gson().fromJson(content,
                                    new TypeToken<BaseResponse<AddCreationData>>() {}.getType());
                            // The local draft is marked as submitted once the response parses,
                            // passes checkResponse and reports success.
                            ResponseUtil.checkResponse(response);
                            // The draft is marked "1" by deleting the user's rows and inserting
                            // the updated cache, the same replacement used in onPause.
                            TextOriginalityCache textCache = DBManager.getInstance(NewTextAct.this).findTextCache(userid);
                            if (textCache!=null && response.isSuccess()) {
                                
                                textCache.setSubmitFlag("1");
                                DBManager.getInstance(NewTextAct.this).deleteAllTextCache(userid);
                                DBManager.getInstance(NewTextAct.this).insertTextCache(textCache);
                            }

                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.data_format_error);
                            return;
                        }

                        // On success a custom dialog shows the server's info text. Its OK action
                        // dismisses the dialog, sets RESULT_OK and finishes the screen.
                        if (response.isSuccess()) {                 
                           
                            final AlertDialog.Builder builder = new AlertDialog.Builder(NewTextAct.this);
                            View view = LayoutInflater.from(NewTextAct.this).inflate(R.layout.widage_dialog_custom_ok, null);
                            TextView contentTextView = (TextView)view.findViewById(R.id.tv_content_ok);
                            contentTextView.setText(response.getData().getInfo());
                            TextView okTextView = (TextView)view.findViewById(R.id.tv_ok);
                            builder.setView(view);
                            final AlertDialog mDialog = builder.create();
                            mDialog.show();
                            okTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDialog.dismiss();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        } else if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(NewTextAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                    response.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A network failure leaves the draft unsubmitted with flag "0"; onFinish
                        // still hides the loading view.
                        showToast(R.string.load_server_failure);
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the loading view shown in onPreExecute
                        // always gets hidden.
                        mHttpHandler = null;
                        hideLoadingView();
                    }
                });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request, drops queued messages so case 2 cannot touch a destroyed
        // screen, and cancels an unfinished upload.
        HttpHanderUtil.cancel(mHttpHandler);
        mHandler.removeCallbacksAndMessages(null);
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        } 
    }
}
