/*
 * Screen for filing a patent on a creation: the user enters a name, an optional description and an
 * email, may attach a recorded MP3 voice note, and saves. The header save button checks the form
 * and copies it into mData. With no recording it calls submit directly; otherwise it uploads the
 * file to OSS, first fetching OSS credentials if none are cached. Upload callbacks post to
 * mHandler, which stores the returned object key and then submits. Recording runs through
 * luyin_state (start, recording, finish), and onDestroy tears down the recorder, player, upload,
 * request and dialog.
 */
package com.pelrenia.originalitytreasure.ui.originality;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.pelrenia.originalitytreasure.PatentListAct;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.Patent;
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
 * 申请专利
 */
public class PatentAct extends BaseActivity {
    @ViewInject(R.id.patent_name)
    EditText			name_patent;
    @ViewInject(R.id.patent_email_input)
    EditText			email_patent_input;

    @ViewInject(R.id.patent_depict)
    EditText			depict_patent;
    private AsyncHttpResponseHandler	mHttpLoadHandler;

    private AsyncHttpResponseHandler	mHttpCheckHandler;

    /**
     * Holds the network request in flight so a new request or onDestroy can cancel it through
     * HttpHanderUtil.
     */
    private AsyncHttpResponseHandler	mHttpHandler;

    private Handler				mHandler;

    private TaskHandler				mTaskHandler;

    /**
     * Patent draft created in onCreate and prefilled from the user profile; the save handler
     * overwrites name, email and description on each click before it is sent.
     */
    private Patent				mData;

    /**
     * Of these codes, onActivityResult reacts only to REQUEST_CODE_SUBMIT.
     */
    private static final int REQUEST_CODE_SELECT_PICTURE = 0x0002;
    private static final int REQUEST_CODE_SUBMIT		= 0x0003;
    private static final int REQUEST_CODE_CAMERA		= 0x0001;

    /** 语音播放和录音 **/
    @ViewInject(R.id.patent_luyin_start_end)
    TextView						luyin_start_end;
    @ViewInject(R.id.patent_regist_luyin_time_playing)
    TextView						patent_playing;
    @ViewInject(R.id.tv_patent_second)
    TextView						patent_second;
    @ViewInject(R.id.iv_finish_luyin)
    ImageView						finish_luyin;

    /**
     * States of the record button; the recording callbacks and the discard button move luyin_state
     * between them.
     */
    private static final int		luyin_start		= 0x0001;
    private static final int		luyin_recording	= 0x0002;
    private static final int		luyin_finish		= 0x0003;
    private int					luyin_state		= luyin_start;

    private HomeMediaPlayManager	mMediaPlay;
    private TimeUtil				mTimeUtil;
    /**
     * Path of the accepted recording; null means no voice note, and the save handler then submits
     * without an upload.
     */
    private String					mTmpSound;
    private long					mTmpSoundTime;
    private Mp3Recorder			mRecordingUtil;
    private AlertDialog			mDialog;
    /**
     * Playback clock text such as "00:00:00", shown in patent_playing and cleared to null when
     * playback stops or fails.
     */
    private String					mTime;
    private Patent				mPatent;

    /**
     * The extras are read back under the same keys, so "creationid" and the spelling
     * "cretaionName" must match onCreate and setView.
     */
    public static Intent newIntent(Context context, String creationid, String cretaionName, String creationContent, int type,
	    String location, String thumbnail, String md5, String seconds) {
	Intent intent = new Intent(context, PatentAct.class);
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
	return R.layout.activity_patent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Checks run in this order and stop at the first failure: name non-empty and at most 60
	// characters, description at most 500, email non-empty and matching RegexUtil.isEmail. For
	// example, a 61-character name shows a toast and returns before mData is touched.
	initHeaderRightText(R.string.patent, R.string.save_patent, new android.view.View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		String name = name_patent.getText().toString().trim();
		final String mEmail = email_patent_input.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
		    showToast("请输入专利名称");
		    KeyboardUtil.showSoftInputDelay(name_patent, name.length());
		    return;
		} else if (name.length() > 60) {
		    showToast("专利名称最多为60个字");
		    return;
		}
		String use = depict_patent.getText().toString().trim();
		if (!TextUtils.isEmpty(use) && use.length() > 500) {
		    showToast("描述最多为500个字");
		    return;
		}
		if (TextUtils.isEmpty(mEmail)) {
		    showToast("请输入邮箱，用于接收委托书");
		    KeyboardUtil.showSoftInputDelay(email_patent_input, mEmail.length());
		    return;
		} else if (!RegexUtil.isEmail(mEmail)) {
		    showToast("邮箱格式有误");
		    KeyboardUtil.showSoftInputDelay(email_patent_input, mEmail.length());
		    return;
		}
		// mData is updated before the network check, so a later retry rewrites the same fields
		// from the form anyway.
		mData.setPatentName(name);
		mData.setEmail(mEmail);
		mData.setUse(use);
		if (!HttpStateUtil.isConnect(getApplicationContext())) {
		    showToast("网络未连接！");
		    return;
		}
		if (mTmpSound == null) {//没有录制语音
		    mData.setSoundrecordurl("");
		    submit(mData);
		} else {
		    //提交录音数据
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
	// The save listener reads mData only when clicked, by which point this assignment has run.
	mData = new Patent();
	String creationid = getIntent().getStringExtra("creationid");
	mData.setCreationid(creationid);
	//其他信息
	mData.setApplicant(Constants.getUserInfo().getRealName());
	mData.setPerorcompidcard(Constants.getUserInfo().getPassportId());
	mData.setTel(Constants.getUserInfo().getMobile());
	mData.setAddress(Constants.getUserInfo().getAddress());
	mData.setEmail(Constants.getUserInfo().getEmail());
	setView(mData);
	setRecordAudioEvent();
	// A Handler built without a Looper binds to the thread creating it, here the main thread, so
	// the OSS callbacks' messages are handled on the UI thread. Codes: 1 means HTTP 403, 2 carries
	// the uploaded object key in obj, 5 means failure.
	mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		// Any message means the upload has ended, so the task handle is dropped and onDestroy will
		// not cancel it.
		mTaskHandler = null;
		switch (msg.what) {
		case 1:
		    showToast("手机时间不正确!");
		    break;
		// The object key becomes the sound record value sent by submit.
		case 2://语音上传成功
		    hideLoadingView();
		    String soundRecordUrl = (String) msg.obj;
		    mData.setSoundrecordurl(soundRecordUrl);
		    submit(mData);
		    break;
		case 5:
		    hideLoadingView();//隐藏加载
		    break;
		}
	    }
	};

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// A successful result for REQUEST_CODE_SUBMIT closes this screen with RESULT_OK as well.
	if (resultCode == RESULT_OK) {
	    switch (requestCode) {
	    case REQUEST_CODE_SUBMIT:
		setResult(RESULT_OK);
		finish();
		break;
	    }
	}
    }

    /********************************** 语音播放和录制 **************************************/
    private void setRecordAudioEvent() {
	luyin_start_end.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Recording writes under Constants.Directorys.TEMP, so nothing starts when external
		// storage is missing.
		if (!Environment.getExternalStorageDirectory().exists()) {
		    showToast("无SD卡");
		    return;
		}
		// Only the start state does anything here; a recording is ended by the dialog's 完成 button.
		switch (luyin_state) {
		case luyin_start:
		    luyin_state = luyin_recording;
		    TextView textview = (TextView) v;
		    textview.setText("结束录音");
		    patent_second.setText("");
		    showLuyinDialog();
		    break;
		case luyin_recording:

		    break;
		case luyin_finish:

		    break;
		}

	    }
	});

	// Discarding is ignored during playback; otherwise it restores the start state, and clearing
	// mTmpSound makes the next save submit without a voice note.
	finish_luyin.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (mMediaPlay.isPlaying()) {
		    return;
		} else {
		    luyin_state = luyin_start;
		    mTmpSound = null;
		    v.setVisibility(View.GONE);
		    patent_second.setVisibility(View.GONE);
		    luyin_start_end.setText("语音说明");
		    luyin_start_end.setVisibility(View.VISIBLE);
		}
	    }
	});

	// Playback callbacks switch between the playing label with its running clock and the duration
	// label.
	mMediaPlay = new HomeMediaPlayManager();
	mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {

	    @Override
	    public void onError() {
		showMessage("音频播放失败");
		mTimeUtil.stop();
		mTime = null;
		patent_playing.setText(mTime);

	    }

	    @Override
	    public void onCompletion(boolean isCompletion) {
		mTimeUtil.stop();
		mTime = null;
		patent_playing.setVisibility(View.GONE);
		patent_second.setVisibility(View.VISIBLE);
		// 1. 获取动画对象
		AnimationDrawable anim = (AnimationDrawable) patent_playing.getCompoundDrawables()[0];
		// 2. 停止播放的动画
		if (anim.isRunning()) {
		    anim.stop();
		}
	    }

	    @Override
	    public void onPrepare() {
		mTime = "00:00:00";
		patent_playing.setText(mTime);
	    }

	    @Override
	    public void onPrepared() {
		mTimeUtil.start();
		mTime = "00:00:00";
		patent_playing.setText(mTime);
		//动画
		AnimationDrawable anim = (AnimationDrawable) patent_playing.getCompoundDrawables()[0];
		if (!anim.isRunning()) {
		    anim.start(); // 播放的动画
		}

	    }

	    @Override
	    public void onPause() {
		mTime = null;
		patent_playing.setText(mTime);

	    }

	    @Override
	    public void onStop() {
		mTimeUtil.stop();
		mTime = null;
		patent_playing.setText(mTime);

	    }
	});
	//语音点击事件
	patent_second.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		patent_second.setVisibility(View.GONE);
		patent_playing.setVisibility(View.VISIBLE);
		mMediaPlay.startPlay(mTmpSound);
	    }
	});
	// Each tick formats the elapsed time with DateUtil.getSoundTime and shows it in the playing
	// label.
	mTimeUtil = TimeUtil.newInstance();
	mTimeUtil.setListener(new TimeUtil.Listener() {

	    @Override
	    public void onTimeCallback(long time) {
		String timeStr = DateUtil.getSoundTime(time);
		mTime = timeStr;
		patent_playing.setText(mTime);
	    }
	});

    }

    /**
     * 开始录音
     */
    private void startLuyin() {
	// Stops and drops any earlier recorder first so that only one recorder is active.
	if (mRecordingUtil != null) {
	    try {
		mRecordingUtil.stopRecording();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    mRecordingUtil = null;
	}
	// A fixed temp file name, so each new recording overwrites the previous file.
	String path = Constants.Directorys.TEMP + "voicetmp.mp3";
	mRecordingUtil = new Mp3Recorder();
	mRecordingUtil.setFilePath(path);
	mRecordingUtil.setListener(new OnRecordingListener() {

	    @Override
	    public void onRecordingComplete(String parentPath, long time) {
		// Recordings shorter than two seconds are rejected: the button returns to the start state
		// and mTmpSound keeps its previous value.
		if (time < 2) {
		    showToast("录音时间不能小于两秒");
		    luyin_start_end.setText("语音说明");
		    luyin_state = luyin_start;
		    return;
		}
		LogUtils.d(parentPath);
		LogUtils.d(time + "");
		mTmpSoundTime = time;
		mTmpSound = parentPath;
		luyin_state = luyin_finish;
		luyin_start_end.setVisibility(View.GONE);
		patent_second.setText(mTmpSoundTime + "秒");
		patent_second.setVisibility(View.VISIBLE);
		finish_luyin.setVisibility(View.VISIBLE);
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
		// Updates the dialog with the elapsed time while it exists.
		if (mDialog != null) {
		    mDialog.setMessage("正在录音 " + str);
		}
	    }
	});
	// If starting fails, for example because recording permission is denied, the recorder is
	// dropped and the button returns to the start state.
	try {
	    mRecordingUtil.startRecording();
	} catch (Exception e) {
	    LogUtils.w(e);
	    mRecordingUtil = null;
	    luyin_state = luyin_start;
	    luyin_start_end.setText("语音说明");
	    showToast("无法获取录音权限，请重启手机或相应权限设置");
	}
    }

    /**
     * 停止录音
     * 
     * @param resultData
     *            录音数据是否有效
     */
    private void stopLuyin(boolean resultData) {
	// The flag is passed to returnData: true from the 完成 button keeps the recording, false from
	// showLuyinDialog and onDestroy discards it. With no recorder the call does nothing.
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

    private void showLuyinDialog() {
	// A dialog left from an earlier recording is closed and its recording discarded before a new
	// one begins.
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
	// Returning true consumes every key, including back, and outside taps are disabled below, so
	// the dialog closes only through 完成.
	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return true;
	    }
	});
	mDialog = dialog.create();
	mDialog.setCanceledOnTouchOutside(false);
	mDialog.show();
	// Recording starts after mDialog is assigned and shown, so onTimeChange can update its
	// message.
	startLuyin();
    }

    /**
     * 上传语音
     */
    private void fileUpload(String path) {
	showLoadingView("正在上传文件");
	// The object name is the current time in milliseconds plus the file extension; for example,
	// "voicetmp.mp3" uploaded at millisecond 12345 becomes "12345.mp3".
	int temp = path.lastIndexOf(".");
	String name = new Date().getTime() + path.substring(temp);
	// The returned TaskHandler is kept so onDestroy can cancel the upload.
	mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null, new SaveCallback() {

	    @Override
	    public void onFailure(String objectKey, OSSException ossException) {
		// A 403 response posts code 1 and then code 5, so the clock warning is shown and the
		// loading view is hidden.
		if (ossException.getOssRespInfo().getStatusCode() == 403) {
		    mHandler.sendEmptyMessage(1);
		}
		mHandler.sendEmptyMessage(5);

		if (ossException.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
		    String info = ossException.toString();
		    Exception exception = ossException.getException();
		    LogUtils.w("objectKey:" + objectKey);
		    LogUtils.w("info:" + info);
		    LogUtils.w(exception);
		}
	    }

	    @Override
	    public void onSuccess(String objectkey) {
		LogUtils.d("success::" + objectkey);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = objectkey;
		mHandler.sendMessage(msg);
	    }

	    @Override
	    public void onProgress(String objectKey, int byteCount, int totalSize) {
		LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);

	    }
	});
    }

    /**
     * 获取阿里云OSS授权信息
     */
    private void getOSSInfo(final ActionListener listener) {
	// Every failure path calls listener.error(); only a parsed, successful response caches the
	// credentials and calls action(). A not-logged-in status also opens the login screen.
	APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
	    @Override
	    protected void onPreExecute() {
		HttpHanderUtil.cancel(mHttpHandler);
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
		// Exceptions from Gson parsing or from ResponseUtil.checkResponse are both treated as a
		// format error.
		try {
		    response = new Gson().fromJson(content, new TypeToken<BaseDateResponse<OSSInfo>>() {
		    }.getType());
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
			startActivity(LoginAct.newIntent(PatentAct.this));
		    } else {
			listener.error();
			showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
		    }
		}
	    }

	});
    }

    /**
     * Uses the draft's patent name when it has one, otherwise the creation name passed in the
     * intent; the email field is filled from the profile only when that email is non-empty.
     */
    private void setView(Patent data) {
	if (!TextUtils.isEmpty(data.getPatentName())) {
	    name_patent.setText(data.getPatentName());
	} else {
	    name_patent.setText(getIntent().getStringExtra("cretaionName"));
	}
	String email = Constants.getUserInfo().getEmail();
	if (!TextUtils.isEmpty(email)) {
	    email_patent_input.setText(email);
	}

    }

    public void submit(Patent data) {

	String creationid = data.getCreationid();
	String use = data.getUse();
	String tel = data.getTel();
	String email = data.getEmail();
	String country = data.getCountry();
	String address = data.getAddress();
	String postcode = data.getPostcode();
	String soundrecordfileid = data.getSoundrecordurl();
	String patentName = data.getPatentName();
	String applicant = data.getApplicant();

	// Only the creation id, name, sound record value, description and email are passed to
	// registPatent.
	APIClient.registPatent(creationid, patentName, soundrecordfileid, use, email, new AsyncHttpResponseHandler() {
	    @Override
	    protected void onPreExecute() {
		// Cancels any request still running and registers this one as current, so repeated saves
		// do not leave two submissions running.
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
		// On success the result is set, the patent list is opened and this screen finishes.
		if (response.isSuccess()) {
		    setResult(RESULT_OK);
		    startActivity(PatentListAct.newIntent(PatentAct.this));
		    finish();
		} else {

		    if (StatusMsg.isNoLogin(response.getStatus())) {
			startActivity(LoginAct.newIntent(PatentAct.this));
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

    /** 轻触任意处隐藏软键盘 **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
	InputMethodManager mIManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	View focus = getCurrentFocus();
	if (focus == null) {
	    return false;
	}
	return mIManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Discards any recording in progress, then stops playback, the upload, the request and the
	// dialog so that no callback reaches the closed screen.
	stopLuyin(false);
	if (mMediaPlay != null) {
	    mMediaPlay.stopPlay();
	}
	if (mTaskHandler != null) {
	    mTaskHandler.cancel();
	}
	HttpHanderUtil.cancel(mHttpHandler);
	if (mDialog != null) {
	    mDialog.dismiss();
	}
    }
}
