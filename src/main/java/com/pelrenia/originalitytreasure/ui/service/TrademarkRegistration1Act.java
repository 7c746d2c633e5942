/*
 * Collects a trademark application on top of creation data passed in the launch intent, then
 * submits it to the server. The application has a name, an optional usage description, an email
 * and an optional voice sample of at least two seconds. The header's submit button validates the
 * fields and copies them into the shared mData. It then either submits at once when there is no
 * recording, or first uploads the recording to OSS, fetching OSS credentials beforehand when none
 * are cached. Upload results come back through mHandler, recording runs inside a modal dialog,
 * playback and its timer are driven by HomeMediaPlayManager and TimeUtil, and onDestroy tears all
 * of these down.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.OnRecordingListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.RegexUtil;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.multimedia.camera.CameraActivity;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.TrademarkRegistrationData;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.TimeUtil;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;

import java.io.IOException;
import java.util.Date;

/**
 * 商标注册/第一步
 */
public class TrademarkRegistration1Act extends BaseActivity {


    /**
     * Request code that takePhotoNew passes to startActivityForResult when it opens the camera
     * screen.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_SELECT_PICTURE = 2;

    /**
     * Recording and playback controls, looked up by findViewById in setRecordAudioEvent rather
     * than injected, so they stay null until onCreate has called it.
     */
    TextView luyin_start_end;
    TextView luyin_time;
    ImageView luyin_cancel;
    TextView luyin_time_playing;


    /**
     * These are the recording UI states.
     */
    private static final int luyin_start = 1;
    private static final int luyin_recording = 2;
    private static final int luyin_finish = 3;
    /**
     * luyin_recording is set when the recording dialog opens. luyin_finish is set once a recording
     * of at least two seconds completes. Deleting the recording or a failed start puts the state
     * back to luyin_start, the only state the start button reacts to.
     */
    private int luyin_state = luyin_start;


    /**
     * Created in onCreate and fed by fileUpload's callbacks. Code 1 means the phone clock was
     * rejected, code 2 means success with the object key in obj, and code 5 means failure. Every
     * message it handles first clears mTaskHandler.
     */
    private Handler mHandler;

    private static final int REQUEST_CODE_SUBMIT = 3;


    @ViewInject(R.id.et_name)
    EditText mName;
    @ViewInject(R.id.et_describe)
    EditText mDescribe;
    @ViewInject(R.id.trademark_regist_email_edit)
    EditText mEmail;

    /**
     * The single data object for this screen. onCreate fills its creation fields from intent
     * extras. Each submit tap writes the validated form fields, and a successful upload sets the
     * sound URL just before submit.
     */
    private TrademarkRegistrationData mData;

    // 本地录音文件地址
    private String mTmpSound;
    // 本地录音文件时长
    private long mTmpSoundTime;
    /**
     * Playback time text shown in luyin_time_playing; setting it to null clears that text.
     */
    private String mTime;

    private AlertDialog mDialog;
    /**
     * Non-null only while a recording is in progress; startLuyin and stopLuyin both set it back to
     * null once they stop it.
     */
    private Mp3Recorder mRecordingUtil;
    private HomeMediaPlayManager mMediaPlay;
    private TimeUtil mTimeUtil;
    /**
     * Path the camera screen is asked to write its photo to, built in takePhotoNew.
     */
    private String mTmpFile;
    /**
     * The one HTTP request in flight. Each new request's onPreExecute cancels the previous one and
     * takes its place, onFinish clears it, and onDestroy cancels whatever is left.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Handle of the running OSS upload, kept so onDestroy can cancel it; cleared as soon as
     * mHandler handles any result message.
     */
    private TaskHandler mTaskHandler;

    /**
     * Packs the creation fields under string keys that onCreate reads back with the same
     * spellings, including "cretaionName", so a key changed on one side only is silently lost.
     */
    public static Intent newIntent(Context context, String creationid, String cretaionName, String creationContent, int type, String location, String thumbnail, String md5, String seconds) {
        Intent intent = new Intent(context, TrademarkRegistration1Act.class);
        intent.putExtra("creationid", creationid);
        intent.putExtra("creationContent", creationContent);
        intent.putExtra("cretaionName", cretaionName);
        intent.putExtra("type", type);
        intent.putExtra("location", location);
        intent.putExtra("thumbnail", thumbnail);
        intent.putExtra("md5", md5);
        intent.putExtra("seconds", seconds);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_trademark_registration_1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Validates in order: name, then description, then email, stopping at the first failure
        // with a toast. For the name and email fields the keyboard is reopened on the field. A
        // 61-character name is rejected and 60 passes. The description may be empty but not longer
        // than 500 characters.
        initHeaderRightText("商标注册", "提交", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String ideaName = mName.getText().toString().trim();
                String emailStr = mEmail.getText().toString().trim();
                if (TextUtils.isEmpty(ideaName)) {
                    showToast("请输入商标名称");
                    KeyboardUtil.showSoftInputDelay(mName, ideaName.length());
                    return;
                } else if (ideaName.length() > 60) {
                    showToast("商标名称最多为60个字");
                    return;
                }
                String use = mDescribe.getText().toString().trim();
                if (!TextUtils.isEmpty(use)) {
                    if (use.length() > 500) {
                        showToast("用途描述最多为500个字");
                        return;
                    }
                }

                if (TextUtils.isEmpty(emailStr)) {
                    showToast("请输入邮箱，用于接收委托书");
                    KeyboardUtil.showSoftInputDelay(mEmail, emailStr.length());
                    return;
                } else {
                    if (!RegexUtil.isEmail(emailStr)) {
                        showToast("邮箱格式有误");
                        KeyboardUtil.showSoftInputDelay(mEmail, emailStr.length());
                        return;
                    }
                }
                // Fields reach mData only after every check passes, so a rejected tap leaves the
                // previous values untouched.
                mData.setIdeaname(ideaName);
                mData.setUse(use);
                mData.setEmail(emailStr);
                // Three outcomes: with no network nothing happens beyond the toast; with no
                // recording the form is submitted with an empty sound URL; otherwise the recording
                // is uploaded first, and submit then runs from mHandler message 2.
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                } else if (mTmpSound == null) {
                    // 没有录音样例
                    mData.setSoundRecordUrl("");
                    submit(mData);
                } else {
                    // 如果OSS认证信息为null则先去取OSS认证信息再上传
                    if (Constants.getOssInfo() != null) {
                        fileUpload(mTmpSound);
                    } else {
                        getOSSInfo(new ActionListener() {
                            @Override
                            public void action() {
                                fileUpload(mTmpSound);
                            }

                            @Override
                            public void error() {
                                hideLoadingView();
                            }
                        });
                    }
                }
            }
        });
        // mData must be filled before setView, which reads its ideaname; a missing "type" extra
        // defaults to 1.
        mData = new TrademarkRegistrationData();
        String creationid = getIntent().getStringExtra("creationid");
        String creationContent = getIntent().getStringExtra("creationContent");
        int type = getIntent().getIntExtra("type", 1);
        String location = getIntent().getStringExtra("location");
        String thumbnail = getIntent().getStringExtra("thumbnail");
        String md5 = getIntent().getStringExtra("md5");
        String seconds = getIntent().getStringExtra("seconds");
        String ideaName = getIntent().getStringExtra("cretaionName");
        mData.setCreationid(creationid);
        mData.setCreationContent(creationContent);
        mData.setMd5(md5);
        mData.setSeconds(seconds);
        mData.setType(type);
        mData.setLocation(location);
        mData.setThumbnail(thumbnail);
        mData.setIdeaname(ideaName);
        setView(mData);
        // Must run before any playback, since it creates mMediaPlay and mTimeUtil, which the
        // delete, play and stop handlers use.
        setRecordAudioEvent();

        // Built with the default constructor inside onCreate, so it runs messages on the main
        // thread, where the toast, loading view and submit calls belong.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                mTaskHandler = null;
                switch (msg.what) {
                    // Only shows the toast; fileUpload always sends message 5 right after 1, and
                    // case 5 hides the loading view.
                    case 1:
                        // 表示手机时间有问题
                        showToast("手机时间不正确！");
                        break;
                    // The OSS object key is stored as the sound URL. The upload's loading view is
                    // hidden first because submit shows its own.
                    case 2:
                        hideLoadingView();
                        String soundRecordUrl = (String) msg.obj;
                        mData.setSoundRecordUrl(soundRecordUrl);
                        // 录音上传成功继续提交
                        submit(mData);
                        break;
                    case 5:
                        // 上传失败
                        hideLoadingView();
                        break;
                }
            }
        };
    }


    private void takePhotoNew() {
        // 检测是否有存储卡存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = CameraActivity.newIntent(this);
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
            mTmpFile = Constants.Directorys.TEMP + System.currentTimeMillis() + ".jpg";
            intent.putExtra("PATH_PHTOT", mTmpFile);
            intent.putExtra("TYPE_PHTOT", "1");
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } else {
            showToast("请安装sd卡");
        }
    }

    /**
     * On success, stores the credentials in Constants before calling listener.action, so
     * fileUpload and later taps find them. Each failure calls listener.error once: network
     * failure, unparsable reply, not logged in (which also opens the login screen), or any other
     * status.
     */
    private void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancelling the previous request keeps mHttpHandler tracking only this one.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在获取认证信息");
            }

            @Override
            public void onFinish() {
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
                    response = new Gson().fromJson(content, new TypeToken<BaseDateResponse<OSSInfo>>() {
                    }.getType());
                    // Inside the try, so an exception from either parsing or checkResponse is
                    // reported as a data format error and stops here.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    listener.error();
                    showToast(R.string.data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    Constants.setOssInfo(response.getDate());
                    listener.action();
                } else {
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        listener.error();
                        startActivity(LoginAct.newIntent(TrademarkRegistration1Act.this));
                    } else {
                        listener.error();
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }
        });
    }

    /**
     * The object name is the current epoch millis plus the local file's extension. For example,
     * ".../voicetmp.mp3" uploaded at 1234 ms becomes "1234.mp3", so repeated uploads of the fixed
     * local file get distinct names.
     */
    private void fileUpload(String path) {
        showLoadingView("正在上传文件");
        int index = path.lastIndexOf(".");
        String name = new Date().getTime() + path.substring(index);
        mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                // A 403 is treated as a wrong phone clock and sends message 1. Message 5 follows
                // in every failure, so the loading view is always hidden.
                if (e.getOssRespInfo().getStatusCode() == 403) {
                    // 返回403表示客户端系统时间不正确，请将时间设置为正确的时间
                    mHandler.sendEmptyMessage(1);
                }
                mHandler.sendEmptyMessage(5);

                // Details are logged only for the OSS exception type.
                if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String info = e.toString();
                    Exception localException = e.getException();
                    LogUtils.w("objectKey:" + objectKey);
                    LogUtils.w("info:" + info);
                    LogUtils.w(localException);
                }
            }

            @Override
            public void onSuccess(String objectkey) {
                LogUtils.d("success::" + objectkey);
                // mHandler case 2 casts obj back to String and uses it as the sound URL.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = objectkey;
                mHandler.sendMessage(msg);
            }

        });
    }


    private void setRecordAudioEvent() {
        luyin_start_end = (TextView) findViewById(R.id.trademark_regist_luyin_start_end);
        luyin_time = (TextView) findViewById(R.id.trademark_regist_luyin_time);
        luyin_cancel = (ImageView) findViewById(R.id.trademark_regist_luyin_cancel);
        luyin_time_playing = (TextView) findViewById(R.id.trademark_regist_luyin_time_playing);


        // 开始录音
        luyin_start_end.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The switch handles only luyin_start, so taps while recording, or after a
                // finished recording (when this button is hidden), do nothing.
                if (!Environment.getExternalStorageDirectory().exists()) {
                    showToast("无SD卡");
                    return;
                }
                switch (luyin_state) {
                    case luyin_start:
                        luyin_state = luyin_recording;
                        ((TextView) v).setText("结束录音");
                        luyin_time.setText("");
                        showLuyinDialog();
                        break;
                }
            }
        });

        // 删除音频
        luyin_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 正在播放时不删除
                if (mMediaPlay.isPlaying()) {
                    return;
                }
                luyin_state = luyin_start;
                mTmpSound = null;
                v.setVisibility(View.GONE);
                luyin_time.setVisibility(View.GONE);
                luyin_start_end.setText("语音描述");
                luyin_start_end.setVisibility(View.VISIBLE);
            }
        });

        // 播放回调监听
        mMediaPlay = new HomeMediaPlayManager();
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onPrepare() {
                mTime = "00:00:00";
                luyin_time_playing.setText(mTime);
            }

            @Override
            public void onPrepared() {
                mTimeUtil.start();
                mTime = "00:00:00";
                luyin_time_playing.setText(mTime);
                // Index 0 is the left compound drawable; the cast expects the layout to give this
                // view an AnimationDrawable there.
                AnimationDrawable anim = (AnimationDrawable) luyin_time_playing.getCompoundDrawables()[0];
                if (!anim.isRunning()) {
                    anim.start();
                }
            }

            @Override
            public void onError() {
                showMessage("音频播放失败");
                mTimeUtil.stop();
                mTime = null;
                luyin_time_playing.setText(mTime);
            }

            // Playback ended: stops the timer, swaps back from the running clock to the duration
            // label, and stops the animation.
            @Override
            public void onCompletion(boolean complete) {
                mTimeUtil.stop();
                mTime = null;

                luyin_time_playing.setVisibility(View.GONE);
                luyin_time.setVisibility(View.VISIBLE);
                AnimationDrawable anim = (AnimationDrawable) luyin_time_playing.getCompoundDrawables()[0];
                if (anim.isRunning()) {
                    anim.stop();
                }
            }

            @Override
            public void onPause() {
                mTime = null;
                luyin_time_playing.setText(mTime);
            }

            @Override
            public void onStop() {
                mTimeUtil.stop();
                mTime = null;
                luyin_time_playing.setText(mTime);
            }
        });

        // 播放本地录音
        luyin_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // luyin_time only becomes visible after a finished recording, so mTmpSound is set
                // whenever this runs.
                luyin_time.setVisibility(View.GONE);
                luyin_time_playing.setVisibility(View.VISIBLE);
                mMediaPlay.startPlay(mTmpSound);
            }
        });

        // 点击停止播放
        luyin_time_playing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 播放时
                if (mMediaPlay.isPlaying()) {
                    mMediaPlay.stopPlay();
                    mTimeUtil.stop();
                    mTime = null;

                    luyin_time_playing.setVisibility(View.GONE);
                    luyin_time.setVisibility(View.VISIBLE);
                    AnimationDrawable anim = (AnimationDrawable) luyin_time_playing.getCompoundDrawables()[0];
                    if (anim.isRunning()) {
                        anim.stop();
                    }
                }

            }
        });

        // 时间计时器
        mTimeUtil = TimeUtil.newInstance();
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override
            public void onTimeCallback(long runTime) {
                String time = DateUtil.getSoundTime(runTime);
                mTime = time;
                luyin_time_playing.setText(mTime);
            }
        });
    }

    /**
     * Stops any leftover recorder first, then records to the fixed TEMP/voicetmp.mp3, so every new
     * recording overwrites the last file. The listener is attached before startRecording so no
     * callback is missed.
     */
    private void startLuyin() {
        if (null != mRecordingUtil) {
            try {
                mRecordingUtil.stopRecording();

            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordingUtil = null;
        }

        String path = Constants.Directorys.TEMP + "voicetmp.mp3";
        mRecordingUtil = new Mp3Recorder();
        mRecordingUtil.setFilePath(path);
        // 用于录音时间的信息
        mRecordingUtil.setListener(new OnRecordingListener() {

            @Override
            public void onRecordingComplete(String filePath, long runtimeSecond) {
                // Passes only when runtimeSecond is at least 2. A 1-second take shows the toast
                // and returns to luyin_start, while a 3-second take is kept and shown as "3秒".
                if (runtimeSecond >= 1 && runtimeSecond >= 2) {
                    LogUtils.d(filePath);
                    LogUtils.d(String.valueOf(runtimeSecond));


                    mTmpSoundTime = runtimeSecond;
                    mTmpSound = filePath;

                    // Finished state: the start button is hidden and the duration label and delete
                    // icon take its place.
                    luyin_state = luyin_finish;


                    luyin_start_end.setVisibility(View.GONE);
                    luyin_time.setText(mTmpSoundTime + "秒");
                    luyin_time.setVisibility(View.VISIBLE);
                    luyin_cancel.setVisibility(View.VISIBLE);
                } else {
                    showToast("录音时间不能小于两秒");
                    luyin_start_end.setText("语音描述");
                    luyin_state = luyin_start;
                }
            }

            @Override
            public void onRecordingError(Exception errorCode) {
                LogUtils.w(errorCode);
            }

            @Override
            public void onTimeChange(long runTimeSecond) {
                LogUtils.d("正在录音更改:" + runTimeSecond);
                String time = DateUtil.getSoundTime(runTimeSecond);
                LogUtils.d("正在录音更改:" + time);
                // Updates the open dialog's message with the elapsed time as recording runs.
                if (mDialog != null) {
                    mDialog.setMessage("正在录音 " + time);
                }
            }
        });
        // Any exception from startRecording is treated as missing permission. The recorder is
        // dropped and the state and label go back to the start.
        try {
            mRecordingUtil.startRecording();
        } catch (Exception e) {
            LogUtils.w(e);
            // 录音失败
            mRecordingUtil = null;
            luyin_state = luyin_start;
            luyin_start_end.setText("语音描述");
            showToast("无法获取录音权限，请重启手机或相应权限设置");
        }
    }

    /**
     * resultData is true only from the dialog's done button. onDestroy and showLuyinDialog pass
     * false to discard the take. After the first call the null check makes further calls do
     * nothing.
     */
    private void stopLuyin(boolean resultData) {
        if (null != mRecordingUtil) {
            try {
                mRecordingUtil.stopRecording();
                mRecordingUtil.returnData(resultData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordingUtil = null;
        }
    }

    /**
     * An earlier dialog is dismissed and its recording discarded before a new one opens. The key
     * listener returns true for every key, back included, and outside touches are off, so only the
     * done button closes the dialog. Recording starts after the dialog is shown.
     */
    private void showLuyinDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            stopLuyin(false);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("正在录音");
        dialog.setMessage("00:00:00");
        dialog.setPositiveButton("完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopLuyin(true);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int i, KeyEvent keyEvent) {
                return true;
            }
        });
        mDialog = dialog.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        startLuyin();
    }

    /**
     * Releases the recorder, dialog, player, timer, upload and HTTP request, then drops pending
     * messages so a late upload result cannot call submit on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        stopLuyin(false);
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mMediaPlay != null && mMediaPlay.isPlaying()) {
            mMediaPlay.stopPlay();
        }
        if (mTimeUtil != null) {
            mTimeUtil.stop();
        }
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        HttpHanderUtil.cancel(mHttpHandler);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Prefills the name from the data, falling back to the intent extra, and prefills the email
     * from the stored user info when that has one.
     */
    private void setView(TrademarkRegistrationData data) {
        if (!TextUtils.isEmpty(data.getIdeaname())) {
            mName.setText(data.getIdeaname());
        } else {
            mName.setText(getIntent().getStringExtra("cretaionName"));
        }
        Constants.getUserInfo().getRealName();
        if (!TextUtils.isEmpty(Constants.getUserInfo().getEmail())) {
            mEmail.setText(Constants.getUserInfo().getEmail());
        }
    }


    /**
     * This screen sets only the creation fields, name, use, email and sound URL. The other values
     * sent come from whatever mData already holds. The arguments are passed in the order
     * registTrademark expects, with the sound URL before the postcode.
     */
    public void submit(TrademarkRegistrationData data) {
        String creationid = data.getCreationid();

        String use = data.getUse();
        String tel = data.getTel();
        String email = data.getEmail();
        String country = data.getCountry();
        String address = data.getAddress();
        String postcode = data.getZipCode();
        String soundrecordurl = data.getSoundRecordUrl();
        String ideaName = data.getIdeaname();
        String applyUser = data.getApplyuser();
        APIClient.registTrademark(data.getIdPicture(), creationid, use, tel, email, country, address, soundrecordurl, postcode, ideaName, applyUser,
                new AsyncHttpResponseHandler() {
                    @Override
                    protected void onPreExecute() {
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                        showLoadingView();
                    }

                    @Override
                    public void onFinish() {
                        mHttpHandler = null;
                        hideLoadingView();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        LogUtils.d(content);
                        BaseResponse response;
                        try {
                            response = new Gson().fromJson(content, BaseResponse.class);
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.data_format_error);
                            return;
                        }

                        // Success returns RESULT_OK to the caller, opens the trademark list and
                        // closes this screen; other statuses either open login or show the
                        // server's message.
                        if (response.isSuccess()) {
                            setResult(RESULT_OK);
                            showToast("商标注册成功");
                            startActivity(TrademarkListAct.newIntent(TrademarkRegistration1Act.this));
                            finish();

                        } else {
                            if (StatusMsg.isNoLogin(response.getStatus())) {
                                startActivity(LoginAct.newIntent(TrademarkRegistration1Act.this));
                            } else {
                                showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        showToast(R.string.load_server_failure);
                    }
                });
    }

}
