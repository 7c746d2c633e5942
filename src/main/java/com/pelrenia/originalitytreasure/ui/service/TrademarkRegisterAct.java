/*
 * Activity that collects a trademark name, an optional use text, the user's email and an optional
 * voice recording, then sends a trademark registration request. Recording runs through Mp3Recorder
 * inside a modal dialog, and playback of the result runs through HomeMediaPlayManager, with
 * TimeUtil ticking the elapsed time. On submit the form is validated and stored in the data field.
 * With a recording, the file goes to OSS first (OSS info is fetched if none is cached), and the
 * upload callbacks post to mHandler, which completes submit. Without a recording, submit runs
 * directly. A successful reply opens the order details screen and closes this one.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.TrademarkRegister;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.EmailAuthenticationAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.ui.user.MobileAuthenticationAct;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TimeUtil;
import com.pelrenia.uimodule.widget.TitleValuePairView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商标注册
 */
public class TrademarkRegisterAct extends BaseActivity implements View.OnClickListener {

    /** 录音状态 */
    private static final int luyin_start = 1;
    /**
     * Recording state machine held in luyin_state. luyin_start moves to luyin_recording when the
     * record view is tapped. luyin_recording moves to luyin_finish when a recording of at least 2
     * is accepted. It goes back to luyin_start on a too-short recording, a failed start or cancel.
     */
    private static final int luyin_recording = 2;
    private static final int luyin_finish = 3;

    private HeaderView mHeaderView;
    private Button submit;

    /**
     * Upload in flight. mHandler clears it when any upload result arrives, and onDestroy cancels
     * it.
     */
    private TaskHandler mTaskHandler;
    /**
     * The single HTTP request in flight. Each new request cancels the previous one in onPreExecute
     * and clears this reference in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    private EditText name, use;
    /** 获取语音 */
    private TextView transcribe;
    /**
     * finish shows the accepted recording's duration and starts playback when tapped. playing
     * shows elapsed playback time and stops playback when tapped. Only one of the two is visible
     * at a time.
     */
    private TextView finish;
    private ImageView cancel;
    private TextView playing;
    private HomeMediaPlayManager mMediaPlay;
    private TitleValuePairView trademark_email;
    private View line;

    /** 上传的文件名 */
    private String mTmpFile;
    /** 语音文件名 */
    private String mTmpSound;
    /** 录音时长 */
    private long mTmpSoundTime;

    /**
     * Active recorder, or null when not recording. mTmpSound is set only by an accepted recording
     * and cleared by cancel, and a non-null value sends submit through the upload path.
     */
    private Mp3Recorder mRecordingUtil;

    private int luyin_state = luyin_start;

    /**
     * Recording dialog. The reference stays set after the finish button closes the dialog, so the
     * next showLuyinDialog dismisses it again and stops any recorder before building a new one.
     */
    private AlertDialog mDialog;

    /** 邮箱的请求码 */
    private static final int REQUEST_CODE_EMAIL = 4;

    /** 手机验证码的请求码 **/
    private static final int REQUEST_PHONE_CODE = 5;

    /**
     * Uses the default constructor, so it is bound to the looper of the thread that creates the
     * activity. Upload callbacks therefore reach the UI only through these messages. What 1 means
     * is a 403 OSS status, 2 is a finished upload with the object key in obj, and 5 is any upload
     * failure. A 403 sends both 1 and 5.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any of these messages means the upload has ended, so its handle is dropped before
            // the case is handled.
            mTaskHandler = null;
            switch (msg.what) {
                case 1:
                    showToast(R.string.phone_time_false);
                    break;
                case 2:
                    hideLoadingView();
                    String soundRecordUrl = (String) msg.obj;
                    // data was built in onClick before the upload started. The uploaded object key
                    // is what gets stored as the sound record url, and only then is the request
                    // sent.
                    data.setSoundrecordurl(soundRecordUrl);
                    submit(data);
                    break;
                case 5:
                    hideLoadingView();
                    showToast(R.string.tip_data_format_error);
                    break;
            }
        }
    };

    /**
     * ids becomes the creation id sent on submit, and oriName prefills the trademark name field.
     */
    public static Intent newIntent(Context context, String ids, String oriName) {
        Intent intent = new Intent(context, TrademarkRegisterAct.class);
        intent.putExtra("ids", ids);
        intent.putExtra("oriName", oriName);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_trademark_register;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void findViews() {
        // Looks up and wires the views. The email row opens email verification for a result, and
        // its value and status come from the cached user.
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.LAST_STEP);
        mHeaderView.setTitle(R.string.header_title_trademark_register);
        mHeaderView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit = (Button) findViewById(R.id.trademark_register_button);
        submit.setOnClickListener(this);
        transcribe = (TextView) findViewById(R.id.trademark_transcribe_voice);
        cancel = (ImageView) findViewById(R.id.trademark_transcribe_cancel);
        finish = (TextView) findViewById(R.id.trademark_transcribe_finish);
        playing = (TextView) findViewById(R.id.trademark_transcribe_playing);
        name = (EditText) findViewById(R.id.trademark_name);
        name.setText(getIntent().getStringExtra("oriName"));
        use = (EditText) findViewById(R.id.trademark_use);
        line = findViewById(R.id.trademark_vertical_line);
        trademark_email = (TitleValuePairView) findViewById(R.id.trademark_register_email);

        // The verified address comes back through onActivityResult under REQUEST_CODE_EMAIL, which
        // updates this row.
        trademark_email.setTitleClick(R.string.service_email, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(EmailAuthenticationAct.newIntent
                        (TrademarkRegisterAct.this), REQUEST_CODE_EMAIL);
            }
        });

        if (!TextUtils.isEmpty(Constants.getUserInfo().getEmail())) {
            trademark_email.setValue(Constants.getUserInfo().getEmail());
            trademark_email.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        } else {
            trademark_email.setValue(R.string.service_info_to_be_perfect);
            trademark_email.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        }

        // Must run after the lookups above, because it attaches listeners to transcribe, cancel,
        // finish and playing.
        setRecordAudioEvent();
    }

    @Override
    protected void showContent() {
    }

    /**
     * Android calls this two-argument overload only for activities declared persistable across
     * reboots. It just delegates to super.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Opens a fresh recording dialog and starts recording. The key listener returns true for every
     * key, back included, and outside touches are ignored. The finish button, which calls
     * stopLuyin(true), is therefore the only way to close the dialog. The message starts at a zero
     * placeholder and is replaced by onTimeChange.
     */
    private void showLuyinDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            stopLuyin(false);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.tensity_hint_recording);
        dialog.setMessage("00:00:00");
        dialog.setPositiveButton(R.string.tensity_select_finish, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopLuyin(true);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        mDialog = dialog.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        startLuyin();
    }

    /**
     * Stops any leftover recorder, then records to a fixed temp path, so each new recording
     * overwrites the previous file.
     */
    private void startLuyin() {
        if (mRecordingUtil != null) {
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
        mRecordingUtil.setListener(new OnRecordingListener() {
            @Override
            public void onRecordingComplete(String file, long time) {
                // The check reduces to time < 2. For example, a time of 1 shows the too-short
                // toast and resets to luyin_start, while a time of 2 is accepted.
                if (time < 1 || time < 2) {
                    showToast(R.string.tensity_hint_time_short);
                    transcribe.setText(R.string.copyright_sound_use);
                    luyin_state = luyin_start;
                    return;
                }
                LogUtils.d(file);
                LogUtils.d(time + "");
                // An accepted recording swaps the record view for the duration view, the cancel
                // icon and the divider line.
                mTmpSoundTime = time;
                mTmpSound = file;
                luyin_state = luyin_finish;
                transcribe.setVisibility(View.GONE);
                finish.setText(DateUtil.getTime(mTmpSoundTime));
                finish.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }
            @Override
            public void onRecordingError(Exception e) {
                LogUtils.w(e);
            }
            @Override
            public void onTimeChange(long time) {
                LogUtils.d("正在录音更改:" + time);
                String str = DateUtil.getSoundTime(time);
                LogUtils.d("正在录音更改:" + str);
                // mDialog can be null after a failed start, so the live time is written only while
                // a dialog reference exists.
                if (mDialog != null) {
                    mDialog.setMessage(getString(R.string.tensity_hint_recording) + str);
                }
            }
        });
        // If the start fails, typically when there is no record permission, everything is rolled
        // back: no recorder, luyin_start state, dialog dismissed and nulled. The user can then tap
        // record again.
        try {
            mRecordingUtil.startRecording();
        } catch (Exception e) {
            LogUtils.w(e);
            mRecordingUtil = null;
            luyin_state = luyin_start;
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            showToast(R.string.tensity_no_record_permission3);
        }
    }

    /**
     * Safe to call with no recorder. The recorder is stopped, returnData receives the success
     * flag, and the reference is dropped even when stopping throws IOException.
     */
    private void stopLuyin(boolean isSucceed) {
        if (mRecordingUtil != null) {
            try {
                mRecordingUtil.stopRecording();
                mRecordingUtil.returnData(isSucceed);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordingUtil = null;
        }
    }

    private TimeUtil mTimeUtil;
    private String mTime;
    /**
     * Wires recording, cancel and playback. mTimeUtil is assigned at the end of this method,
     * before any tap can start playback and reach the player callbacks that use it.
     */
    private void setRecordAudioEvent() {
        // 设置录制事件
        transcribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording needs external storage, so a missing storage directory stops the tap
                // before any state changes.
                if (!Environment.getExternalStorageDirectory().exists()) {
                    showToast(R.string.tensity_no_sdcard);
                    return;
                }
                // Only luyin_start reacts. Taps during a recording or after one is accepted do
                // nothing until cancel resets the state.
                switch (luyin_state) {
                    case luyin_start:
                        luyin_state = luyin_recording;
                        cancel.setVisibility(View.GONE);
                        finish.setText("");
                        showLuyinDialog();
                        break;
                }
            }
        });
        // 取消录音
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the recording. With mTmpSound null, the next submit skips the upload
                // and sends an empty sound url.
                luyin_state = luyin_start;
                mTmpSound = null;
                v.setVisibility(View.GONE);
                finish.setVisibility(View.GONE);
                mMediaPlay.stopPlay();
                cancel.setVisibility(View.GONE);
                playing.setVisibility(View.GONE);
                transcribe.setText(R.string.copyright_sound_use);
                transcribe.setVisibility(View.VISIBLE);
                line.setVisibility(View.GONE);
            }
        });

        // 播放语音监听
        mMediaPlay = new HomeMediaPlayManager();
        // Player callbacks keep the playing and finish views and the elapsed-time ticker in step
        // with playback. Errors and completion restore the play view.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                showToast(R.string.tensity_failure_play_audio);
                mTimeUtil.stop();
                mTime = null;
                playing.setText(mTime);
                playing.setVisibility(View.GONE);
                finish.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompletion(boolean complete) {
                mTimeUtil.stop();
                mTime = null;
                playing.setVisibility(View.GONE);
                finish.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepare() {
                mTime = "00:00:00";
                playing.setText(mTime);
            }

            @Override
            public void onPrepared() {
                // The ticker starts only once the player is prepared, so the shown time starts at
                // zero when sound actually begins.
                mTimeUtil.start();
                mTime = "00:00:00";
                playing.setText(mTime);
            }

            @Override
            public void onPause() {
                mTime = null;
                playing.setText(mTime);
            }

            @Override
            public void onStop() {
                mTimeUtil.stop();
                mTime = null;
                playing.setText(mTime);
            }
        });

        // 播放录音
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish.setVisibility(View.GONE);
                playing.setVisibility(View.VISIBLE);
                mMediaPlay.startPlay(mTmpSound);
            }
        });

        // 点击播放停止播放
        playing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping while not playing does nothing. Stopping resets the ticker and restores
                // the play view.
                if (mMediaPlay.isPlaying()) {
                    mMediaPlay.stopPlay();
                    mTimeUtil.stop();
                    mTime = null;
                    playing.setVisibility(View.GONE);
                    finish.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each tick formats the elapsed time and shows it on the playing view.
        mTimeUtil = TimeUtil.newInstance();
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override
            public void onTimeCallback(long time) {
                String timeStr = DateUtil.getSoundTime(time);
                mTime = timeStr;
                playing.setText(mTime);
            }
        });
    }

    /**
     * data is the request built on each submit tap and read again by mHandler after an upload. id
     * is the order id read from a successful reply.
     */
    private TrademarkRegister data;
    /** 注册后的订单id */
    private String id;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 抬头，左键
            case R.id.widget_header_default_rl:
                finish();
                break;
            case R.id.trademark_register_button:
                // Checks run in order: name non-empty after trim, name at most 60 characters, use
                // at most 500 characters if present, email set, network connected. For example, a
                // 61-character name stops at the limit toast.
                String trademark_name = name.getText().toString().trim();
                if(TextUtils.isEmpty(trademark_name)){
                    showToast(R.string.trademark_name_input);
                    return;
                }
                if(trademark_name.length() > 60){
                    showToast(R.string.trademark_name_limit);
                    return;
                }
                String trademark_use = use.getText().toString().trim();
                if (!TextUtils.isEmpty(trademark_use)){
                    if (trademark_use.length() > 500){
                        showToast(R.string.trademark_use_limit);
                        return;
                    }
                }
                if (TextUtils.isEmpty(Constants.getUserInfo().getEmail())) {
                    showToast(R.string.email_not_null);
                    return;
                }
                /** 判断网络状态 */
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast(R.string.tip_net_no_collect);
                    return;
                }
                data = new TrademarkRegister();
                data.setCreationid(getIntent().getStringExtra("ids"));
                data.setEmail(Constants.getUserInfo().getEmail());
                data.setIdeaname(trademark_name);
                data.setUse(trademark_use);
                // Without a recording, a mobile number is also required. If none is cached, mobile
                // verification opens and the user must tap submit again after it returns.
                if (mTmpSound == null){
                    data.setSoundrecordurl("");
                    if (TextUtils.isEmpty(Constants.getUserInfo().getMobile())){
                        startActivityForResult(MobileAuthenticationAct.newIntent
                                (TrademarkRegisterAct.this), REQUEST_PHONE_CODE);
                        return;
                    }
                    if (mMediaPlay!=null && mMediaPlay.isPlaying()){
                        mMediaPlay.stopPlay();
                    }
                    submit(data);
                    return;
                }
                // With a recording, cached OSS info lets the upload start at once. Otherwise the
                // info is fetched first and the upload continues from the callback.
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
                            // getOSSInfo showed a loading view and leaves hiding it to this
                            // callback.
                            hideLoadingView();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied. Here data is the result Intent, which shadows the
        // TrademarkRegister field of the same name.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EMAIL:
                    // The verified email is saved into the cached user, so the submit check and
                    // later screens see it, and the row is marked complete.
                    String result = data.getStringExtra("result");
                    LoginUser loginUser = Constants.getUserInfo();
                    loginUser.setEmail(result);
                    Constants.saveUserInfo(loginUser);
                    trademark_email.setValue(result);
                    trademark_email.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                    break;
                case REQUEST_PHONE_CODE:
                    // Only the mobile number is stored. Submit is not retried automatically.
                    LoginUser user = Constants.getUserInfo();
                    user.setMobile(data.getStringExtra("result"));
                    Constants.saveUserInfo(user);
                    break;
            }
        }
    }

    /**
     * Fetches OSS credentials and reports through the listener. action() runs only after the info
     * is cached in Constants. error() runs on network failure, parse failure, a not-logged-in
     * status (which also opens login) or any other failure status.
     */
    private void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(getString(R.string.loading_certify_info));
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                showToast(R.string.tip_data_format_error);
                listener.error();
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                BaseResponse<OSSInfo> response;
                try {
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic OSSInfo type, so getData() returns an
                    // OSSInfo rather than a map.
                    Type type = new TypeToken<BaseResponse<OSSInfo>>() {}.getType();
                    response = gson.fromJson(responseString, type);
                    // A reply that fails checkResponse is handled like unparseable JSON: a
                    // format-error toast and error().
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
                    startActivity(LoginAct.newIntent(TrademarkRegisterAct.this));
                } else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        });
    }

    private void fileUpload(final String path) {
        showLoadingView(getString(R.string.is_uploading_info));
        // The object key is the current time in milliseconds plus the file extension taken from
        // the last dot. For example, a time of 12345 and a path ending in voicetmp.mp3 give
        // 12345.mp3.
        int pos = path.lastIndexOf(".");
        String suffix = path.substring(pos);
        String objectkey = new Date().getTime() + suffix;
        mTaskHandler = OSSUtil.getInstance().uploadFile(objectkey, path, null,
                new SaveCallback() {
            @Override
                    public void onProgress(String objectKey, int byteCount, int totalSize) {
                        LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
                    }

                    @Override
                    public void onFailure(String objectKey, OSSException ossException) {
                        // Only OSS-side errors carry a response status. A 403 also posts message 1
                        // so its own toast appears. Every failure ends with message 5.
                        if (ossException.getExceptionType() ==
                                OSSException.ExceptionType.OSS_EXCEPTION) {
                            if (403 == ossException.getOssRespInfo().getStatusCode()) {
                                mHandler.sendEmptyMessage(1);
                            }
                            String errorInfo = ossException.toString();
                            Exception error = ossException.getException();
                            LogUtils.w("objectKey:" + objectKey);
                            LogUtils.w("info:" + errorInfo);
                            LogUtils.w(error);

                        }
                        mHandler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onSuccess(String objectKey) {
                        LogUtils.d("success::" + objectKey);
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = objectKey;
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 提交商标注册信息
     */
    public void submit(final TrademarkRegister mData) {
        // The fields are read from the data field that onClick filled, including a sound url that
        // is either empty or the uploaded object key.
        String creationid = data.getCreationid();
        String use = data.getUse();
        String email = data.getEmail();
        String soundrecordurl = data.getSoundrecordurl();
        String ideaName = data.getIdeaname();
        APIClient.registTrademark(creationid, ideaName, use, email, soundrecordurl, new
                TextHttpResponseHandler() {
                    @Override
                    protected void onPreExecute() {
                        // Cancels any earlier request, then tracks this one so onDestroy can
                        // cancel it. The loading view shown here is hidden in onFinish.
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
                    public void onSuccess(int i, String s) {
                        LogUtils.d(s);
                        BaseResponse response;
                        try {
                            Gson gson = new Gson();
                            response = gson.fromJson(s, BaseResponse.class);
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.tip_data_format_error);
                            return;
                        }
                        // Success sets RESULT_OK for the caller, opens the order details for the
                        // new order, then closes this screen.
                        if (response.isSuccess()) {
                            setResult(RESULT_OK);
                            showToast(R.string.trademark_register_finish);
                            // The order id is read from the top-level id key of the raw reply. If
                            // the key is missing, id keeps its earlier value, null on the first
                            // submit, and details still open.
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                id = jsonObject.getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivity(TrademarkOrderDetailsAct.newIntent(TrademarkRegisterAct.this
                                    ,id, data.getIdeaname()));
                            finish();
                        } else if (StatusMsg.isNoLogin(response.getStatus())) {
                            startActivity(LoginAct.newIntent(TrademarkRegisterAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        showToast(R.string.tip_http_request_error);
                        hideLoadingView();
                    }
                });
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Playback stops when the screen leaves view, and the play view is restored, so returning
        // shows the duration again.
        if (mMediaPlay!=null && mMediaPlay.isPlaying()){
            mMediaPlay.stopPlay();
            mTimeUtil.stop();
            mTime = null;
            playing.setVisibility(View.GONE);
            finish.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlay!=null && mMediaPlay.isPlaying()){
            mMediaPlay.stopPlay();
        }
        // Discards any recording in progress. The false flag means the result is not kept.
        stopLuyin(false);
        HttpHanderUtil.cancel(mHttpHandler);
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        // Drops pending upload messages, so a late upload result cannot call submit after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

}
