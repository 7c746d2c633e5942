/*
 * Provides a compound view for attaching one audio clip to an originality entry. Tapping the start
 * area checks storage, record permission and login, then opens a dialog that cannot be cancelled
 * and starts an MP3 recording into a temporary file. The recorder's time callbacks update the
 * dialog text, and the dialog button stops the recorder. A completed recording whose reported
 * length is 2 or more is stored in a new OriginalityInfo, read through getInfo. The start area is
 * then swapped for the time, play and delete controls.
 */
package com.pelrenia.originalitytreasure.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.OnRecordingListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.PermissionCheck;

import java.io.File;
import java.io.IOException;

/**
 * <li> desc: 自定义原创信息里录制声音的view</li>
 */
public class RecordView extends LinearLayout implements View.OnClickListener {
    /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * 布局加载器
     */
    private LayoutInflater mInflater;

    /******************绑定控件*************/

    /**
     * 获取录音开始布局
     */
    private LinearLayout mStartRecordLayout;

    /**
     * 显示时间
     */
    private TextView timeView;

    private ImageView playImage;

    private ImageView deleteImage;

    private View dividerView;
    /******************录音时需要绑定的控件******************/
    private TextView dialogContent;
    private TextView receiptButton;
    private AlertDialog mDialog;

    /******************录制声音的变量******************/
    private Mp3Recorder mRecordingUtil;
    private String mTmpSound;// 录制好的声音路径
    private Long mTmpSoundTime;// 录制的声音时长
    /**
     * 保存已经添加好的信息
     */
    private OriginalityInfo info;

    public OriginalityInfo getInfo() {
        return info;
    }

    public void setInfo(OriginalityInfo info) {
        this.info = info;
    }

    public RecordView(Context context) {
        super(context);
        init(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * 初始化
     *
     * @param context 上下文
     */
    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Inflated without a parent and then added, so the layout root becomes this LinearLayout's
        // single child.
        View view = mInflater.inflate(R.layout.widage_record, null, false);
        addView(view);
        initView(view);
    }

    /**
     * 加载视图
     */
    private void initView(View view) {

        mStartRecordLayout = (LinearLayout) view.findViewById(R.id.ly_create_audio_begin);
        mStartRecordLayout.setOnClickListener(this);

        playImage = (ImageView) view.findViewById(R.id.iv_create_audio_play);
        playImage.setOnClickListener(this);

        deleteImage = (ImageView) view.findViewById(R.id.iv_create_audio_delete);
        deleteImage.setOnClickListener(this);

        dividerView = view.findViewById(R.id.divider_create_audio);

        timeView = (TextView) view.findViewById(R.id.tv_create_audio_time);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            // Deleting only restores the start area and hides the playback controls; info keeps
            // its value until a later kept recording replaces it.
            case R.id.iv_create_audio_delete:
                mStartRecordLayout.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                deleteImage.setVisibility(View.GONE);
                break;
            case R.id.ly_create_audio_begin:
                //按钮不可用
                v.setClickable(false);
                // The start area stays unclickable while a recording is under way. Each branch
                // that stops before the dialog opens makes it clickable again, and so does the
                // dialog's confirm button.
                if (!Environment.getExternalStorageDirectory().exists()) {
                    Toast.makeText(mContext, R.string.tensity_no_sdcard, Toast.LENGTH_SHORT).show();
                    v.setClickable(true);
                    break;//判断是否有内存卡
                } else if (!PermissionCheck.canRecordAudio(mContext)) {//判断是否有录音权限
                    Toast.makeText(mContext, R.string.tensity_no_record_permission, Toast.LENGTH_SHORT).show();
                    v.setClickable(true);
                } else {
                    // Without a login, the login screen opens instead and nothing is recorded.
                    if (Constants.hashLogin()) {
                        showLuyinDialog(v);//录音
                    } else {
                        v.setClickable(true);
                        mContext.startActivity(LoginAct.newIntent(mContext));
                    }
                }
                break;
        }
    }


    /**
     * 显示录音的对话框
     */
    private void showLuyinDialog(final View bottomRecordV) {
        // A leftover dialog is closed and its recorder stopped with false, the same flag used when
        // a start fails, unlike the true used on confirm.
        if (mDialog != null) {
            mDialog.dismiss();
            stopLuyin(false);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.widage_dialog_record, null);
        dialogContent = (TextView) view.findViewById(R.id.tv_content_record);
        receiptButton = (TextView) view.findViewById(R.id.tv_receipt_record);

        //确认录音
        receiptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Confirm makes the start area clickable again, stops the recorder with true, then
                // closes the dialog; info and the controls change only in onRecordingComplete.
                bottomRecordV.setClickable(true);
                stopLuyin(true);
                mDialog.dismiss();
            }
        });

        //设置弹出对话框属性
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext)
                .setView(view).
                        setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                // Every key is consumed, including back, and outside touches are
                                // turned off below, so the confirm button is the user's way to
                                // close the dialog while recording.
                                return true;
                            }
                        });
        mDialog = dialog.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // Recording starts only after the dialog is showing, so dialogContent is already bound
        // when time updates arrive.
        startLuyin();
    }


    /**
     * 开始录音
     */
    private void startLuyin() {
        // A recorder still held is stopped and dropped, so a new recorder is not started over an
        // old one.
        if (mRecordingUtil != null) {
            try {
                mRecordingUtil.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordingUtil = null;
        }
        File tmp = new File(Constants.Directorys.TEMP);
        if (!tmp.exists()) {
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
        }
        // The file name is appended directly to the directory constant, so that constant must end
        // with a separator; every recording targets this same path.
        String path = Constants.Directorys.TEMP
                + "voicetmp.mp3";
        //新建一个录音工具类对象
        mRecordingUtil = new Mp3Recorder();
        //设置存放路径
        mRecordingUtil.setFilePath(path);
        mRecordingUtil.setListener(new OnRecordingListener() {
            @Override
            public void onRecordingComplete(String filePath, long time) {
                // The reported length picks the outcome: below 1 shows the long-press hint, 1 up
                // to below 2 shows the too-short hint, and 2 or more is kept. For example, 1 gives
                // the too-short hint and 3 is stored.
                if (time < 1) {
                    Toast.makeText(mContext, R.string.tensity_hint_record_long_press, Toast.LENGTH_SHORT).show();
                } else if (time < 2) {
                    Toast.makeText(mContext, R.string.tensity_hint_time_short, Toast.LENGTH_SHORT).show();
                } else {
                    LogUtils.d(filePath);
                    LogUtils.d(time + "");

                    //获取录制时长
                    mTmpSoundTime = time;
                    mTmpSound = filePath;//获取录音地址

                    // A fresh OriginalityInfo is built for each kept recording, replacing what
                    // getInfo returned before; the length and type are stored as strings.
                    info = new OriginalityInfo();
                    info.time = String.valueOf(mTmpSoundTime);
                    info.type = String.valueOf(Constants.TYPE_AUDIO);
                    info.firstTime = info.name;
                    info.tmpUrl = mTmpSound;

                    /** 改变UI */
                    mStartRecordLayout.setVisibility(View.GONE);
                    timeView.setVisibility(View.VISIBLE);
                    playImage.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    deleteImage.setVisibility(View.VISIBLE);
                    timeView.setText(String.valueOf(mTmpSoundTime));


                }

            }

            @Override
            public void onRecordingError(Exception e) {
                LogUtils.w(e);
            }

            @Override
            public void onTimeChange(long time) {
                LogUtils.d("正在录音更改:" + time);
                String soundTime = DateUtil.getSoundTime(time);
                LogUtils.d("正在录音更改:" + soundTime);
                // dialogContent is only assigned when a dialog is built, so this check covers a
                // callback that arrives before any dialog exists.
                if (dialogContent != null) {
                    dialogContent.setText(soundTime);
                }
            }
        });
        try {
            mRecordingUtil.startRecording();
        } catch (IllegalStateException ise) {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
            stopLuyin(false);
            Toast.makeText(mContext, R.string.tensity_no_record_permission2, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils.w(e);
            mRecordingUtil = null;
            Toast.makeText(mContext, R.string.tensity_no_record_permission3, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing when no recorder is held. returnData receives the flag only after stopRecording
     * succeeds; if stopping throws, returnData is skipped. The reference is cleared either way, so
     * the next start creates a new recorder.
     */
    public void stopLuyin(boolean resultData) {
        if (mRecordingUtil != null) {
            try {
                mRecordingUtil.stopRecording();
                mRecordingUtil.returnData(resultData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordingUtil = null;
        }
    }
}
