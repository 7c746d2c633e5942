/*
 * Records a voice clip to an MP3 temp file through a modal dialog, lets the user play it back or
 * delete it, attach labels and a name, then either stores it locally as a draft or uploads and
 * registers it. findViews wires the views and at once calls autoRecord, which opens the recording
 * dialog when the storage, permission and login checks pass; the recorder's completion callback
 * fills mTmpSound, mTmpSoundTime and a fresh OriginalityInfo. The header's save menu feeds
 * checkInput, whose submit branch runs fileUpload: an MD5 on a background task, an OSS credential
 * fetch when none is cached, an upload with progress, then addCreation. Upload outcomes pass
 * through mHandler messages, and failures open NoCertListAct, whose OK result closes this screen.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.Label;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.label.LabelListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.PermissionCheck;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;
import com.pelrenia.uimodule.util.TimeUtil;
import com.pelrenia.uimodule.widget.flowlayout.FlowLayout;
import com.pelrenia.uimodule.widget.flowlayout.TagAdapter;
import com.pelrenia.uimodule.widget.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 创作声音原件页面
 */

public class CreateAudioOriginalityAct extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for onActivityResult: SELECT_LABEL returns the label picker's choice and
     * RESULT returns from NoCertListAct; LOGIN has no case there, so the user must tap record
     * again after logging in.
     */
    private static final int REQUEST_CODE_SELECT_LABEL = 0;
    private static final int REQUEST_CODE_LOGIN = 1;
    private static final int REQUEST_CODE_RESULT = 2;
    /**
     * 存证失败
     */
    public static final int RESULT_CODE_CERT_FAILURE = 3;
    /**
     * What codes for mHandler messages: CERT_SUCCESS carries the filled OriginalityInfo in obj,
     * UPDATE_MSG carries progress text, and CERT_FAILURE carries nothing.
     */
    public static final int RESULT_CODE_CERT_SUCCESS = 4;
    public static final int RESULT_CODE_UPDATE_MSG = 5;

    private HeaderView mHeaderView;
    private EditText mOriName;
    private LinearLayout mRecordView;
    private ImageView mPlayImage;
    private ImageView mDeleteImage;
    private View mDividerView;
    private TextView mTime;
    private TagFlowLayout mLabelsLayout;
    private TagAdapter<String> mAdapter;
    private ImageView selectLabel;
    private RelativeLayout mClickRecordLayout;
    /**
     * Parallel to mVals: index i in both lists is the same label, because obtainData and the tag
     * delete button always change the two lists together.
     */
    private List<Label> selectedLabels = new ArrayList<Label>();
    /**
     * Folder names shown by the tag adapter; getSelectedId maps them back to folder ids through
     * selectedLabels.
     */
    private List<String> mVals = new ArrayList<String>();

    /**
     * Used to save draft rows and, after a successful upload, to update the local cache table.
     */
    DBManager mDbManager;

    private String userId;
    private TextView receiptButton;
    private TextView dialogContent;
    private Mp3Recorder mRecordingUtil;

    /**
     * Path of the last accepted recording. Null or empty means nothing is recorded, which the
     * save, play and checkInput paths test. It is set only when a recording of at least 2 time
     * units completes, and cleared by the delete button.
     */
    String mTmpSound;
    /**
     * Duration as the recorder reports it; shown through DateUtil.getTime and sent as info.time.
     */
    private Long mTmpSoundTime;

    /**
     * Handle of the running OSS upload. It is cancelled before a new upload and in onDestroy, and
     * mHandler drops it on any message except progress.
     */
    private TaskHandler mTaskHandler;

    /**
     * The HTTP request in flight. Each request cancels the previous one in onPreExecute, so at
     * most one runs; onFinish and onDestroy clear it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private AlertDialog mDialog;
    /**
     * Exists only while a recording is kept: created on completion, set to null on delete. Play
     * and checkInput do nothing while it is null.
     */
    private OriginalityInfo info;
    private HomeMediaPlayManager mMediaPlay;
    private TimeUtil mTimeUtil;

    /**
     * Comma-joined folder ids captured when the save menu is clicked and sent later by
     * addCreation.
     */
    private String folderId;

    public static Intent newIntent(Context context) {
        return new Intent(context, CreateAudioOriginalityAct.class);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_tensify_audio;
    }

    @Override
    protected void initData() {
    }


    @Override
    protected void findViews() {

        mDbManager = DBManager.getInstance(this);
        // The user id is read once here and reused for the draft row and the post-upload cache
        // update.
        userId = Constants.getUserInfo().getId();
        initMediaPlayer();
        mHeaderView = (HeaderView) findViewById(R.id.header);
        initHeader();

        mOriName = (EditText) findViewById(R.id.et_name_tesify_audio);
        mRecordView = (LinearLayout) findViewById(R.id.ly_create_audio_begin);
        mClickRecordLayout = (RelativeLayout) findViewById(R.id.rl_record_video);
        mPlayImage = (ImageView) findViewById(R.id.iv_create_audio_play);
        mDeleteImage = (ImageView) findViewById(R.id.iv_create_audio_delete);
        mDividerView = findViewById(R.id.divider_create_audio);
        mTime = (TextView) findViewById(R.id.tv_create_audio_time);

        selectLabel = (ImageView) findViewById(R.id.iv_select_label_audio);
        mLabelsLayout = (TagFlowLayout) findViewById(R.id.ly_container_label_text);
        // Each tag shows a folder name and a delete icon. Deleting removes the same index from
        // both lists, refreshes, and hides the layout once the last tag is gone.
        mAdapter = new TagAdapter<String>(mVals) {
            final LayoutInflater mInflater = LayoutInflater.from(CreateAudioOriginalityAct.this);

            @Override
            public View getView(FlowLayout parent, final int position, String item) {
                View v = mInflater.inflate(R.layout.widage_selected_label, mLabelsLayout, false);
                TextView labelName = (TextView) v.findViewById(R.id.widage_selected_label_name);
                ImageView deleteLabel = (ImageView) v.findViewById(R.id.widage_selected_label_delete);
                labelName.setText(item);
                deleteLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index captured when the tag view was built; removing it from both
                        // lists keeps them aligned.
                        mVals.remove(position);
                        selectedLabels.remove(position);
                        notifyDataChanged();
                        if (mAdapter.getCount() < 1) {
                            mLabelsLayout.setVisibility(View.GONE);
                        }
                    }
                });
                return v;
            }
        };
        mLabelsLayout.setAdapter(mAdapter);

        setView();

        // Recording starts at once on opening, with no button to re-enable, hence the null view
        // passed by autoRecord.
        autoRecord();
    }

    private void setView() {
        mClickRecordLayout.setOnClickListener(this);
        mPlayImage.setOnClickListener(this);
        mDeleteImage.setOnClickListener(this);
        selectLabel.setOnClickListener(this);

        mOriName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is capped at 60 characters. Pasting 75 keeps the first 60, puts the
                // cursor at the end and shows a hint. The setText call triggers afterTextChanged
                // again, but the length is then 60, so the cut does not repeat.
                if (s.length() > 60) {
                    CharSequence str = s.subSequence(0, 60);
                    mOriName.setText(str);
                    mOriName.setSelection(60);
                    showToast(R.string.testify_hint_name);
                }
            }
        });
    }


    /**
     * Replaces both lists with the picker's selection; a null list leaves both empty. The caller
     * sets the layout's visibility afterwards.
     */
    private void obtainData(List<Label> labelss) {
        mVals.clear();
        selectedLabels.clear();

        if (labelss == null) {
            mAdapter.notifyDataChanged();
        } else {
            for (int i = 0; i < labelss.size(); i++) {
                mVals.add(labelss.get(i).getFoldername());
                selectedLabels.add(labelss.get(i));
            }
            mAdapter.notifyDataChanged();
        }
    }

    private void initHeader() {
        mHeaderView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mHeaderView.setRightTVListener(R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideSoftInput(CreateAudioOriginalityAct.this);
                // The action sheet appears only when a recording exists; otherwise a toast asks
                // for one.
                if (TextUtils.isEmpty(mTmpSound)) {
                    showToast(R.string.tensity_no_record_doc);
                } else {
                    ActionSheet actionSheet = ActionSheet.getInstance(CreateAudioOriginalityAct.this);
                    actionSheet.show();
                    actionSheet.setItems(new int[] {R.string.testify, R.string.draft, R.string.cancel});
                    actionSheet.setListener(new ActionSheet.IListener() {
                        @Override
                        public void onItemClicked(int whichButton, int actionId) {
                            String oriName = Util.getEditTextContent(mOriName.getText());

                            // These fields are written on every menu click, Cancel included.
                            // firstTime is replaced with a fresh upload name, overriding the value
                            // set when recording completed.
                            info.name = oriName;
                            folderId = getSelectedId();

                            info.time = String.valueOf(mTmpSoundTime);
                            info.type = String.valueOf(Constants.TYPE_AUDIO);
                            info.userId = Constants.getUserInfo().getId();
                            info.firstTime = Util.getUploadName();
                            // Item 0 submits and item 1 saves a draft; both go through checkInput
                            // with that type. Item 2 (cancel) does nothing more.
                            switch (whichButton) {

                                case 0://点击创作
                                    checkInput(info, 0);
                                    break;
                                case 1://保存草稿
                                    checkInput(info, 1);
                                    break;
                                default:
                                    break;
                            }

                        }
                    });
                }
            }
        });
        mHeaderView.setTitle(R.string.header_title_create_originality);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so a cancelled picker keeps the current
        // labels.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_LABEL:
                    // The picker returns the whole selection as a serializable list under
                    // "selectedLabels", replacing the old one.
                    List<Label> labels = (List<Label>) data.getSerializableExtra("selectedLabels");
                    obtainData(labels);

                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        mLabelsLayout.setVisibility(View.VISIBLE);
                    } else {
                        mLabelsLayout.setVisibility(View.GONE);
                    }
                    break;
                case REQUEST_CODE_RESULT:
                    // The return from NoCertListAct, reached after a draft save or an upload
                    // failure, closes this screen with RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void showContent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_label_audio:
                startActivityForResult(LabelListAct.newIntent(CreateAudioOriginalityAct.this, 1, selectedLabels), REQUEST_CODE_SELECT_LABEL);
                break;

            case R.id.rl_record_video:
                // The record tile is disabled at once so a second tap cannot open another dialog.
                // Each early exit re-enables it; on the recording path the dialog's button does.
                v.setClickable(false);
                if (!Environment.getExternalStorageDirectory().exists()) {
                    showToast(R.string.tensity_no_sdcard);
                    v.setClickable(true);
                    break;
                }

                if (!PermissionCheck.canRecordAudio(CreateAudioOriginalityAct.this)) {
                    showToast(R.string.tensity_no_record_permission);
                    v.setClickable(true);
                    break;
                }
                // Without a login the user is sent to log in. Since REQUEST_CODE_LOGIN is not
                // handled on return, recording needs another tap.
                if (Constants.hashLogin()) {
                    showLuyinDialog(v);
                } else {
                    v.setClickable(true);
                    startActivityForResult(LoginAct.newIntent(this), REQUEST_CODE_LOGIN);
                }
                break;
            case R.id.iv_create_audio_play:
                // Toggles playback: stop and restore the play icon, or start if the temp file
                // still exists. The switch to the stop icon happens in the player's onPrepare
                // callback.
                if (info == null || mTmpSound == null) {
                    break;
                }
                File file;
                if (mMediaPlay.isPlaying()) {
                    mMediaPlay.stopPlay();
                    mPlayImage.setImageResource(R.mipmap.icon_audio_play);
                } else {
                    String local = mTmpSound;
                    file = new File(local);
                    if (file.exists()) {
                        mMediaPlay.startPlay(local);
                    }
                }
                break;
            case R.id.iv_create_audio_delete:
                // Deletion stops playback, removes the temp file, clears info and mTmpSound,
                // re-enables the record tile, and returns the panel to the record prompt with the
                // playback controls hidden.
                if (mMediaPlay.isPlaying()) {
                    mMediaPlay.stopPlay();
                }
                if (mTmpSound != null) {
                    File tmp = new File(mTmpSound);
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    info = null;
                    mTmpSound = null;
                    mClickRecordLayout.setClickable(true);
                }
                mPlayImage.setImageResource(R.mipmap.icon_audio_play);
                mRecordView.setVisibility(View.VISIBLE);
                mPlayImage.setVisibility(View.GONE);
                mDeleteImage.setVisibility(View.GONE);
                mDividerView.setVisibility(View.GONE);
                mTime.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Walks the adapter items in display order and, for each, takes the first selected label with
     * the same folder name, appending its folder id and a comma. For items A and B with ids 7 and
     * 9 this gives "7,9,", trimmed to "7,9". It returns null when there are no tags or no match.
     */
    private String getSelectedId() {
        String folderids = null;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            StringBuffer id = new StringBuffer();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                for (int j = 0; j < selectedLabels.size(); j++) {
                    if (mAdapter.getItem(i).equals(selectedLabels.get(j).getFoldername())) {
                        id.append(selectedLabels.get(j).getFolderid());
                        id.append(",");
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(id.toString())) {
                folderids = id.toString().substring(0, id.toString().length() - 1);
            }
        }
        return folderids;

    }

    /**
     * Runs the same storage and permission checks as the record tile, but stays silent when the
     * user is not logged in.
     */
    private void autoRecord() {
        if (!Environment.getExternalStorageDirectory().exists()) {
            showToast(R.string.tensity_no_sdcard);
        } else if (!PermissionCheck.canRecordAudio(CreateAudioOriginalityAct.this)) {
            showToast(R.string.tensity_no_record_permission);
        } else {
            if (Constants.hashLogin()) {
                showLuyinDialog(null);
            }
        }
    }

    private void showLuyinDialog(final View bottomRecordV) {
        // An earlier dialog is dismissed and its recording discarded with false before a new one
        // opens.
        if (mDialog != null) {
            mDialog.dismiss();
            stopLuyin(false);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.widage_dialog_record, null);
        dialogContent = (TextView) view.findViewById(R.id.tv_content_record);
        receiptButton = (TextView) view.findViewById(R.id.tv_receipt_record);
        receiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's only exit: it re-enables the tile that opened it, stops recording
                // with true, unlike every discard path, and closes the dialog.
                if (bottomRecordV != null) {
                    bottomRecordV.setClickable(true);
                }
                stopLuyin(true);
                mDialog.dismiss();
                // While a recording is kept, the record tile stays disabled until the delete
                // button re-enables it.
                if (!TextUtils.isEmpty(mTmpSound)) {
                    mClickRecordLayout.setClickable(false);
                }
            }
        });
        // The key listener consumes every key, so Back cannot close the dialog. Together with
        // setCanceledOnTouchOutside(false), only the receipt button ends recording.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setView(view).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        mDialog = dialog.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // Recording starts only after the dialog is showing, so onTimeChange has dialogContent to
        // write to.
        startLuyin();
    }

    private void startLuyin() {
        // A recorder still present is stopped and dropped without returnData before a new one is
        // built.
        if (mRecordingUtil != null) {
            try {
                mRecordingUtil.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRecordingUtil = null;
        }
        File tmp = new File(Constants.Directorys.TEMP);
        if (!tmp.exists()) {//文件夹不在缓存录音
            Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
        }
        // The same file name is used every time, so each session records to one fixed path in
        // TEMP.
        String path = Constants.Directorys.TEMP + "voicetmp.mp3";
        mRecordingUtil = new Mp3Recorder();
        mRecordingUtil.setFilePath(path);
        mRecordingUtil.setListener(new OnRecordingListener() {
            @Override
            public void onRecordingComplete(String filePath, long time) {
                // Duration thresholds: below 1 shows the long-press hint, 1 up to below 2 is too
                // short, and 2 or more is kept. Rejected takes leave the earlier mTmpSound and
                // info unchanged.
                if (time < 1) {
                    showToast(R.string.tensity_hint_record_long_press);
                } else if (time < 2) {
                    showToast(R.string.tensity_hint_time_short);
                } else {
                    LogUtils.d(filePath);
                    LogUtils.d(time + "");

                    mTmpSoundTime = time;
                    mTmpSound = filePath;

                    // A new OriginalityInfo for each kept recording, so fields left from an
                    // earlier take are reset.
                    info = new OriginalityInfo();
                    info.firstTime = Util.getUploadName();
                    mRecordView.setVisibility(View.GONE);
                    mTime.setVisibility(View.VISIBLE);
                    mPlayImage.setVisibility(View.VISIBLE);
                    mDividerView.setVisibility(View.VISIBLE);
                    mDeleteImage.setVisibility(View.VISIBLE);
                    // Switches the panel from the record prompt to the playback controls and shows
                    // the total duration.
                    mTime.setText(DateUtil.getTime(mTmpSoundTime));
                }
            }

            @Override
            public void onRecordingError(Exception e) {
                LogUtils.w(e);
            }

            @Override
            public void onTimeChange(long mss) {
                // Elapsed recording time is shown live in the dialog text.
                String temp = DateUtil.getSoundTime(mss);
                if (dialogContent != null) {
                    dialogContent.setText(temp);
                }
            }
        });

        try {
            mRecordingUtil.startRecording();
        } catch (IllegalStateException e) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            stopLuyin(false);
            mClickRecordLayout.setClickable(true);
            showToast(R.string.tensity_no_record_permission2);
        } catch (Exception e) {
            LogUtils.w(e);
            mRecordingUtil = null;
            showToast(R.string.tensity_no_record_permission3);
        }
    }

    /**
     * resultData is passed to the recorder's returnData; only the dialog's receipt button passes
     * true. The recorder is set to null afterwards, so a second call does nothing.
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


    /**
     * The player's callbacks keep mTime and the play icon in step. During playback mTime shows
     * elapsed time from mTimeUtil; on error, completion or stop it returns to the total duration
     * through audioIconEnt.
     */
    private void initMediaPlayer() {
        mMediaPlay = new HomeMediaPlayManager();
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                showToast(R.string.tensity_failure_play_audio);
                mTimeUtil.stop();
                audioIconEnt();
            }


            @Override
            public void onCompletion(boolean completeState) {
                mTimeUtil.stop();
                audioIconEnt();
                mPlayImage.setImageResource(R.mipmap.icon_audio_play);
            }

            @Override
            public void onPrepare() {
                // Before playback starts, the time resets to the default text and the icon
                // switches to stop.
                audioIconStrat();
                mPlayImage.setImageResource(R.mipmap.icon_audio_stop_play);
            }

            @Override
            public void onPrepared() {
                // The elapsed-time ticker starts only once the player is prepared.
                mTimeUtil.start();
                audioIconStrat();
            }

            @Override
            public void onPause() {
                audioIconEnt();
            }

            @Override
            public void onStop() {
                mTimeUtil.stop();
                audioIconEnt();
            }
        });

        mTimeUtil = TimeUtil.newInstance();
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override
            public void onTimeCallback(long mss) {
                // Each tick writes the elapsed playback time into the same mTime view that shows
                // the total duration when idle.
                String date = DateUtil.getSoundTime(mss);
                mTime.setText(date);
            }
        });
    }

    /**
     * Restores the total duration only while a recording is kept, because info is null after
     * delete.
     */
    private void audioIconEnt() {
        if (info != null) {
            mTime.setText(DateUtil.getTime(mTmpSoundTime));
        }

    }

    private void audioIconStrat() {
        mTime.setText(R.string.tensity_default_time);
    }


    /**
     * type 0 submits and type 1 saves a draft. Without a login it opens the login screen and does
     * nothing more.
     */
    private void checkInput(OriginalityInfo info, int type) {

        if (!Constants.hashLogin()) {
            startActivity(LoginAct.newIntent(this));
        } else {
            if (info == null) {
                return;
            }
            // Playback is stopped and the icon and duration restored before the file is hashed,
            // uploaded or copied.
            if (mMediaPlay != null && mMediaPlay.isPlaying()) {
                mTimeUtil.stop();
                audioIconEnt();
                mPlayImage.setImageResource(R.mipmap.icon_audio_play);
                mMediaPlay.stopPlay();
            }

            // An empty name is replaced by Util.getUploadName(), so every submission and draft
            // carries a name.
            if (TextUtils.isEmpty(info.getName())) {
                info.name = Util.getUploadName();
            }
            if (mTmpSound == null) {
                showToast(R.string.tensity_no_audio);
                return;
            }
            if (type == 0) {//点击提交
                fileUpload(mTmpSound, info);
            } else {//保存草稿
                try {
                    // A draft copies the temp file into LOCAL under its MD5 name and stores a row
                    // with type "3", user id, MD5 and upload name. It then opens NoCertListAct,
                    // whose result closes this screen. On IOException it shows a failure toast and
                    // the screen stays.
                    Util.copyFile(MD5.toFileMD5(mTmpSound), mTmpSound, Constants.Directorys.LOCAL);
                    OriginLocalCache originLocalCache = new OriginLocalCache(info.getName(), "3", userId, MD5.toFileMD5(mTmpSound), Util.getUploadName());
                    mDbManager.insertLocalOrigin(originLocalCache);
                    showToast(R.string.no_cert_save_success);
                    startActivityForResult(NoCertListAct.newIntent(CreateAudioOriginalityAct.this, true), REQUEST_CODE_RESULT);

                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(R.string.no_cert_save_failure);
                }
            }
        }
    }

    /**
     * 获取阿里云OSS
     */

    final void getOSSInfo(final ActionListener listener) {
        // Parses the reply into BaseResponse<OSSInfo>. A parse or check error calls error().
        // Success caches the info in Constants and calls action(). A no-login status calls error()
        // and opens login; any other status calls error() and toasts the message. A transport
        // failure also calls error().
        APIClient.getOSSInfo(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any request still running, so only this one is tracked for onDestroy.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(R.string.loading_certify_info);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                BaseResponse<OSSInfo> data;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<OSSInfo>>() {
                    }.getType();
                    data = gson.fromJson(response, type);

                    ResponseUtil.checkResponse(data);
                } catch (Exception e) {
                    LogUtils.w(e);
                    listener.error();
                    return;
                }
                if (data.isSuccess()) {
                    Constants.setOssInfo(data.getData());
                    listener.action();
                } else if (StatusMsg.isNoLogin(data.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(CreateAudioOriginalityAct.this));
                } else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(data.getStatus(), data.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                listener.error();
            }
        });
    }

    /**
     * The MD5 is computed off the main thread; a null hash sends the user to the draft list with a
     * file-not-found hint.
     */
    private void fileUpload(final String path, final OriginalityInfo info) {
        showLoadingView(R.string.is_handling_ori);
        TaskUtils.executeAsyncTask(new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                String fileMD5 = MD5.toFileMD5(path);
                if (fileMD5 == null) {
                    return false;
                } else {
                    info.md5 = fileMD5;
                    return true;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // OSS info is fetched only when none is cached in Constants. A fetch error
                    // reports failure through mHandler; the cached branch relies on upload's own
                    // failure callback.
                    if (Constants.getOssInfo() == null) {
                        getOSSInfo(new ActionListener() {
                            @Override
                            public void action() {
                                upload(getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                                    @Override
                                    public void onSuccess(int totalSize, String objectkey) {
                                        Message msg = new Message();
                                        msg.what = RESULT_CODE_CERT_SUCCESS;
                                        info.ossObjectkey = objectkey;
                                        // Size in megabytes as a decimal string: 524288 bytes
                                        // gives 0.5, sent as "0.5".
                                        info.size = String.valueOf((double) totalSize / 1024.0 / 1024.0);
                                        msg.obj = info;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }


                            @Override
                            public void error() {
                                mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                            }
                        });
                    } else {
                        upload(getString(R.string.is_uploading_info), path, new OSSUtil.Listener() {
                            @Override
                            public void onSuccess(int totalSize, String objectkey) {
                                Message msg = new Message();
                                msg.what = RESULT_CODE_CERT_SUCCESS;
                                info.ossObjectkey = objectkey;
                                info.size = String.valueOf((double) totalSize / 1024.0 / 1024.0);
                                msg.obj = info;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }
                } else {
                    handleCertFailure(R.string.no_cert_file_not_fount);
                }
            }

        });
    }

    /**
     * The object key is the current time in milliseconds plus the path's suffix from its last dot.
     * For a path ending "voicetmp.mp3" at 123456 ms this gives "123456.mp3". With no dot, or a dot
     * only at index 0, the key is the bare number.
     */
    final void upload(final String title, String path, final OSSUtil.Listener lis) {
        final String objectKey;

        int index = path.lastIndexOf(".");
        if (index > 0) {
            objectKey = String.valueOf(new Date().getTime()) + path.substring(index);
        } else {
            objectKey = String.valueOf(new Date().getTime());
        }
        // Any earlier upload is cancelled, so only one handle is tracked.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        mTaskHandler = OSSUtil.getInstance().uploadFile(objectKey, path,
                null, new SaveCallback() {

                    // Holds the last total size reported by onProgress and passes it to the
                    // listener on success; it stays 0 if no progress callback ran.
                    int _totalSize;

                    @Override
                    public void onProgress(String objectKey, int byteCount, int totalSize) {
                        _totalSize = totalSize;
                        LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
                        Message msg = new Message();
                        msg.what = RESULT_CODE_UPDATE_MSG;
                        // Progress text uses whole kilobytes by integer division: 51200 of 204800
                        // bytes gives the title followed by "50KB/200KB".
                        msg.obj = title + byteCount / 1024 + "KB/" + totalSize / 1024 + "KB";
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String objectKey, OSSException e) {
                        mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                    }

                    @Override
                    public void onSuccess(String objectkey) {
                        lis.onSuccess(_totalSize, objectkey);
                    }
                });
    }

    /**
     * Created with the activity, so messages from the upload and HTTP callbacks are handled on the
     * main thread, where the loading view and dialogs are touched.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Any message other than progress ends an upload, so the handle is dropped before
            // handling it.
            if (msg.what != RESULT_CODE_UPDATE_MSG) {
                mTaskHandler = null;
            }
            switch (msg.what) {
                case RESULT_CODE_UPDATE_MSG:
                    String data = (String) msg.obj;
                    updateLoadingMsg(data);
                    break;
                case RESULT_CODE_CERT_FAILURE:
                    handleCertFailure(R.string.no_cert_save_failure);
                    break;
                case RESULT_CODE_CERT_SUCCESS:
                    OriginalityInfo info = (OriginalityInfo) msg.obj;
                    addCreation(info);
                    break;
            }

        }
    };

    /**
     * Registers the uploaded file with "2" and the folder ids captured at save time. On success it
     * updates the local cache by user, MD5, name and firstTime, then shows a dialog whose confirm
     * sets RESULT_OK and finishes. Every failure goes through mHandler to handleCertFailure.
     */
    private void addCreation(final OriginalityInfo info) {
        APIClient.addCreation(info, "2", folderId, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(R.string.is_saving);
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                hideLoadingView();
                BaseResponse<AddCreationData> responses;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<AddCreationData>>() {
                    }.getType();
                    responses = gson.fromJson(response, type);
                    ResponseUtil.checkResponse(responses);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                    return;
                }
                if (responses.isSuccess()) {
                    mDbManager.checkLocalCacheTable(userId, info.md5, info.name, info.firstTime);
                    // The success dialog is skipped if the activity is already finishing, so it is
                    // not attached to a closing window.
                    if (!isFinishing()) {
                        AlertDialogUtil.showUploadOriSucess(CreateAudioOriginalityAct.this, responses.getData().getInfo(), new AlertDialogUtil.ConfirmListener() {
                            @Override
                            public void success() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                } else {
                    mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mHandler.sendEmptyMessage(RESULT_CODE_CERT_FAILURE);
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, clearing the tracked request and the loading
                // view.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    /**
     * Shows the hint, hides the loading view and opens the draft list; its OK result comes back as
     * REQUEST_CODE_RESULT and closes this screen.
     */
    final void handleCertFailure(final int hintId) {
        showToast(hintId);
        hideLoadingView();
        startActivityForResult(NoCertListAct.newIntent(CreateAudioOriginalityAct.this, true), REQUEST_CODE_RESULT);
    }

    @Override
    protected void onPause() {
        // Playback stops whenever the screen leaves the foreground; the player's onStop callback
        // resets the time display.
        super.onPause();
        mMediaPlay.stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down in turn the upload, ticker, queued handler messages, HTTP request, recorder
        // and dialog. Removing messages keeps queued upload results from reaching a destroyed
        // screen, and the recorder is stopped with false, so its data is not returned.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }
        if (mTimeUtil != null) {
            mTimeUtil.stop();
            mTimeUtil = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        stopLuyin(false);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
