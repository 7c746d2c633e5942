/*
 * Collects a patent application: a name (prefilled from the intent), an optional written
 * description, an optional voice note and the user's email. Recording follows luyin_state: a tap
 * in the start state opens a dialog and records to TEMP/voicetmp.mp3. A completed recording of at
 * least 2 switches the row to a play view, where HomeMediaPlayManager plays it and TimeUtil shows
 * elapsed time. The cancel icon deletes the recording and returns to the start state. submit
 * validates the form and hands a PatentApplication to PatentChooseServiceAct. An OK result from
 * there closes this screen with RESULT_OK, and an email result updates the stored user.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.OnRecordingListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.PatentApplication;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.ui.user.EmailAuthenticationAct;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.TimeUtil;
import com.pelrenia.uimodule.widget.TitleValuePairView;

import java.io.File;
import java.io.IOException;

/**
 * 专利申请,专利节点,填写信息页面
 */
public class PatentApplicationAct extends BaseActivity {

    private TextView finish;
    private TextView playing;
    private TextView transcribe;
    private ImageView cancel;

    /**
     * States for the recording row: ready to record, recording in progress, and recording done and
     * playable.
     */
    private static final int luyin_start = 1;
    private static final int luyin_recording = 2;
    private static final int luyin_finish = 3;
    /**
     * Only luyin_start lets a tap on the record view open the dialog, so a second recording needs
     * cancel first.
     */
    private int luyin_state = luyin_start;

    /**
     * 申请书语音时长
     */
    private long mTmpSoundTime;
    /**
     * 申请书语音路径
     */
    private String mTmpSound;
    /**
     * 录音对象
     */
    private Mp3Recorder mRecordingUtil;
    /**
     * 录音对话框
     */
    private AlertDialog mDialog;
    private String mTmpFile;
    /**
     * 播放语音对象
     */
    private HomeMediaPlayManager mMediaPlay;
    private EditText nameET;
    private EditText instructionET;
    /**
     * 计数器
     */
    private TimeUtil mTimeUtil;
    /**
     * The playback time text, set by the timer callback and cleared to null when playback stops or
     * fails.
     */
    private String mTime;
    private Button submit;
    private TitleValuePairView emailTVPair;
    /**
     * Request code for the email screen, distinct from REQUEST_CODE_SELECT_SERVICE (0) so
     * onActivityResult can tell the two results apart.
     */
    private static final int PATENT_REQUEST_EMAIL = 4;
    private View line;

    /**
     * 编辑专利服务信息
     */
    public static Intent newIntent(Context context, String ids, String oriName) {
        Intent intent = new Intent(context, PatentApplicationAct.class);
        intent.putExtra("ids", ids);
        intent.putExtra("oriName", oriName);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_patent_register;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.init(HeaderView.HeaderStyle.LAST_STEP);
        header.setTitle(R.string.header_title_patent_application);
        header.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish();
            }
        });
        submit = (Button) findViewById(R.id.patent_register_button);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                submit();
            }
        });
        nameET = (EditText) findViewById(R.id.patent_application_name);
        nameET.setText(getIntent().getStringExtra("oriName"));
        emailTVPair = (TitleValuePairView) findViewById(R.id.patent_application_email);
        emailTVPair.setTitleClick(R.string.service_email, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                startActivityForResult(EmailAuthenticationAct.newIntent(PatentApplicationAct.this), PATENT_REQUEST_EMAIL);
            }
        });
        // An empty stored email marks the field as incomplete. submit checks the same email again
        // and refuses to continue without it.
        if (TextUtils.isEmpty(Constants.getUserInfo().getEmail())) {
            emailTVPair.setValue(R.string.service_info_to_be_perfect);
            emailTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
        } else {
            emailTVPair.setValue(Constants.getUserInfo().getEmail());
            emailTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
        }
        emailTVPair.isBottom();
        instructionET = (EditText) findViewById(R.id.patent_application_instruction);
        transcribe = (TextView) findViewById(R.id.patent_application_instruction_voice);
        finish = (TextView) findViewById(R.id.patent_application_instruction_finish);
        playing = (TextView) findViewById(R.id.patent_application_instruction_playing);
        cancel = (ImageView) findViewById(R.id.patent_transcribe_cancel);
        line = findViewById(R.id.patent_vertical_line);
        // Runs after every view it wires is found, because its listeners use those fields.
        setRecordAudioEvent();
    }

    @Override
    protected void showContent() {

    }

    /**
     * 显示录音对话框
     */
    private void showLuyinDialog() {
        // A leftover dialog is closed and its recorder stopped with false before a new one opens.
        if (mDialog != null) {
            mDialog.dismiss();
            stopLuyin(false);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.tensity_hint_recording);
        dialog.setMessage("00:00:00");
        dialog.setPositiveButton(R.string.tensity_select_finish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                stopLuyin(true);
            }
        });
        // Consuming every key, Back included, leaves the Finish button as the only way to end
        // recording.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //禁止返回关闭界面
                return true;
            }
        });
        mDialog = dialog.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // Recording starts after the dialog is shown, so mDialog is set if startRecording fails
        // and dismisses it.
        startLuyin();
    }

    /**
     * 开始录音
     */
    private void startLuyin() {
        // Any earlier recorder is stopped and dropped, so only one recorder writes to the temp
        // file.
        if (mRecordingUtil != null) {
            try {
                mRecordingUtil.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordingUtil = null;
        }
        File file = new File(Constants.Directorys.TEMP);
        if (!file.exists()) {
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
        }
        // Every recording reuses this path, and an existing file is deleted first, so a new take
        // replaces the last one.
        String toPath = Constants.Directorys.TEMP + "voicetmp.mp3";
        file = new File(toPath);
        if (file.exists()) {
            file.delete();
        }
        mRecordingUtil = new Mp3Recorder();
        mRecordingUtil.setFilePath(toPath);
        mRecordingUtil.setListener(new OnRecordingListener() {
            @Override
            public void onRecordingComplete(String tmpFile, long dateTime) {
                // Recordings under 2 are rejected: the state goes back to start and no path or
                // duration is stored, so nothing is submitted or played.
                if (dateTime < 2L) {
                    showToast(R.string.tensity_hint_time_short);
                    transcribe.setText(getString(R.string.add_voice));
                    luyin_state = luyin_start;
                } else {
                    LogUtils.d(tmpFile);
                    LogUtils.d(dateTime + "");
                    mTmpSoundTime = dateTime;
                    mTmpSound = tmpFile;
                    luyin_state = luyin_finish;
                    transcribe.setVisibility(View.GONE);
                    finish.setText(DateUtil.getTime(mTmpSoundTime));
                    finish.setVisibility(View.VISIBLE);
                    cancel.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRecordingError(Exception exception) {
                LogUtils.w(exception);
            }

            @Override
            public void onTimeChange(long dateTime) {
                // Updates the dialog text with the elapsed recording time on each tick from the
                // recorder.
                LogUtils.d("正在录音更改:" + dateTime);
                String time = DateUtil.getSoundTime(dateTime);
                LogUtils.d("正在录音更改:" + time);
                if (mDialog != null) {
                    mDialog.setMessage(getString(R.string.tensity_hint_recording) + time);
                }
            }
        });
        try {
            mRecordingUtil.startRecording();
        } catch (Exception e) {
            LogUtils.w(e);
            mRecordingUtil = null;
            luyin_state = luyin_start;
            mDialog.dismiss();
            showToast(R.string.tensity_no_record_permission3);
        }
    }

    /**
     * 停止录音
     */
    private void stopLuyin(boolean returnData) {
        if (mRecordingUtil != null) {
            try {
                mRecordingUtil.stopRecording();
                mRecordingUtil.returnData(returnData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordingUtil = null;
        }
    }

    /**
     * 设置录音监听事件
     */
    private void setRecordAudioEvent() {
        transcribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Recording needs the external storage directory, and a missing one only shows a
                // toast and leaves the state unchanged.
                if (!Environment.getExternalStorageDirectory().exists()) {
                    showToast(R.string.tensity_no_sdcard);
                } else {
                    switch (luyin_state) {
                        // Moves to recording before the dialog opens, so taps during recording or
                        // after it finishes fall through and do nothing.
                        case luyin_start:
                            luyin_state = luyin_recording;
                            cancel.setVisibility(View.GONE);
                            finish.setText("");
                            showLuyinDialog();
                            break;
                        case luyin_recording:
                        case luyin_finish:
                        default:
                            break;
                    }
                }
            }
        });
        //选择取消时情况
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                luyin_state = luyin_start;
                // mMediaPlay is assigned further down in this method. It is set by the time any
                // click arrives, because the field is read only when the listener runs.
                mMediaPlay.stopPlay();
                playing.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                finish.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                transcribe.setText(getString(R.string.add_voice));
                transcribe.setVisibility(View.VISIBLE);
                line.setVisibility(View.GONE);
                // Deletes the recorded file and clears the path, so a later submit sends no sound.
                if (mTmpSound != null) {
                    File file = new File(mTmpSound);
                    if (file.exists()) {
                        file.delete();
                    }
                    mTmpSound = null;
                }
            }
        });
        mMediaPlay = new HomeMediaPlayManager();
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {

            // Playback callbacks keep the timer and the playing text in step. Start, stop and
            // failure each reset the shown time.
            @Override
            public void onError() {
                showToast(R.string.tensity_failure_play_audio);
                mTimeUtil.stop();
                mTime = null;
                playing.setText(mTime);
            }

            @Override
            public void onCompletion(boolean isLast) {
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
                // The timer starts only once the player is prepared, so the shown time counts
                // actual playback.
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
        //播放监听
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                finish.setVisibility(View.GONE);
                playing.setVisibility(View.VISIBLE);
                // Plays the kept recording path. finish is shown only after a completed recording,
                // which sets that path.
                mMediaPlay.startPlay(mTmpSound);
            }
        });
        //暂停监听
        playing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Stops only while audio is playing, then restores the play view in the same way
                // as onCompletion.
                if (mMediaPlay.isPlaying()) {
                    mMediaPlay.stopPlay();
                    mTimeUtil.stop();
                    mTime = null;
                    playing.setVisibility(View.GONE);
                    finish.setVisibility(View.VISIBLE);
                }
            }
        });
        // Created last, but its listener is used only by playback callbacks, which cannot fire
        // before this line runs.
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
     * Checks run in order and stop at the first failure: name required, name at most 60
     * characters, description at most 500, email present, network connected. For example, a
     * 61-character name stops at the second check.
     */
    private void submit() {
        String patent_name = nameET.getText().toString().trim();
        if (TextUtils.isEmpty(patent_name)) {
            showToast(R.string.patent_name_input);
            return;
        }
        //填入专利名称字数限制为60
        if (patent_name.length() > 60) {
            showToast(R.string.patent_name_limit);
            return;
        }
        String patent_use = instructionET.getText().toString().trim();
        // An empty description passes, so the description is optional while the name is required.
        if (!TextUtils.isEmpty(patent_use) && patent_use.length() > 500) {
            showToast(R.string.patent_use_limit);
            return;
        }
        if (TextUtils.isEmpty(Constants.getUserInfo().getEmail())) {
            showToast(R.string.email_not_null);
            return;
        }

        //检查网络
        if (!HttpStateUtil.isConnect(this.getApplicationContext())) {
            showToast(R.string.tip_net_no_collect);
            return;
        }
        PatentApplication patentApplication = new PatentApplication();
        patentApplication.setCreationid(getIntent().getStringExtra("ids"));
        patentApplication.setEmail(Constants.getUserInfo().getEmail());
        patentApplication.setPatentName(patent_name);
        patentApplication.setUse(patent_use);
        // Null when no recording was kept or it was cancelled.
        patentApplication.setTemSoundUrl(mTmpSound);
        startActivityForResult(PatentChooseServiceAct.newIntent(this, patentApplication), REQUEST_CODE_SELECT_SERVICE);
    }

    private static final int REQUEST_CODE_SELECT_SERVICE = 0x0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_SERVICE:
                    // A completed service selection closes this form and passes RESULT_OK back to
                    // the screen that opened it.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case PATENT_REQUEST_EMAIL:
                    // A non-empty "result" extra is saved as the user's email and persisted. The
                    // field is then marked complete, and later submit checks read that email.
                    if (data != null && !TextUtils.isEmpty(data.getStringExtra("result"))) {
                        LoginUser loginUser = Constants.getUserInfo();
                        loginUser.setEmail(data.getStringExtra("result"));
                        Constants.saveUserInfo(loginUser);
                        emailTVPair.setValue(loginUser.getEmail());
                        emailTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops any playback and its timer, and resets the row to the play
        // view.
        if (mMediaPlay != null && mMediaPlay.isPlaying()) {
            mMediaPlay.stopPlay();
            mTimeUtil.stop();
            mTime = null;
            playing.setVisibility(View.GONE);
            finish.setVisibility(View.VISIBLE);
        }
    }
}
