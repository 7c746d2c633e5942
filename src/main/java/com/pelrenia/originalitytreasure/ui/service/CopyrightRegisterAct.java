package com.pelrenia.originalitytreasure.ui.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.CopyrightRegister;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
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

public class CopyrightRegisterAct extends BaseActivity {

	private HomeMediaPlayManager mMediaPlay;
	private Mp3Recorder mRecordingUtil;
	private TimeUtil mTimeUtil;
	private EditText nameET;
	private EditText descriptionET;
	private TitleValuePairView emailTVPair;
	private Button submit;
	private TextView transcribe,finish,playing;
	private ImageView cancel;
	private View line;
	private String mTmpFile;
	/**
	 * Length reported by the recorder for the accepted recording; it is shown as the duration
	 * label on the finish view.
	 */
	private long mTmpSoundTime;
	/**
	 * Path of the accepted recording, or null when there is none; confirm() uploads it only when
	 * this is non-null.
	 */
	private String mTmpSound;

	private AlertDialog mDialog;
	private String mTime;
	/**
	 * The server request in flight; each new request's onPreExecute cancels the previous one
	 * first, onFinish clears it, and onDestroy cancels whatever is left.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	/**
	 * The running OSS upload; mHandler clears it on any result and onDestroy cancels it if it is
	 * still set.
	 */
	private TaskHandler mTaskHandler;
	private String id;
	/**
	 * Registration payload built by confirm() and read later by submit() and by mHandler's success
	 * case, so confirm() must run before either.
	 */
	private CopyrightRegister data;

	private static final int COPYRIGHT_REQUEST_EMAIL = 4;
	private static final int REQUEST_PHONE_CODE = 5;
	
	//录音状态初始化为开始录音状态
	private static final int luyin_start = 1;
	//录音状态改变为正在录音状态
	private static final int luyin_recording = 2;
	//录音状态改变为录音结束状态
	private static final int luyin_finish = 3;

	/**
	 * Only luyin_start lets the record button start a new recording; the recorder's completion
	 * callback moves the state to finish or back to start.
	 */
	private int luyin_state = luyin_start;
	
	/**
	 * Created on the UI thread, so OSS callbacks that post here run their view updates on the main
	 * thread. Codes: 1 means the upload got HTTP 403, 2 means success with the object key in obj,
	 * 5 means any other failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message ends the upload, so the task reference is dropped before it is handled.
			mTaskHandler = null;
			switch (msg.what) {
				case 1:
					hideLoadingView();
					showToast(R.string.phone_time_false);
					break;
				case 2:
					hideLoadingView();
					String soundRecordUrl = (String) msg.obj;// 上传录音文件成功
					data.setSoundrecordurl(soundRecordUrl);
					submit();
					break;
				case 5:
					hideLoadingView();
					showToast(R.string.tip_http_request_error);
					break;
			}
		}

	};
	
	public static Intent newIntent(Context context,String ids,String oriName) {
		Intent intent = new Intent(context, CopyrightRegisterAct.class);
		intent.putExtra("ids",ids);
		intent.putExtra("oriName",oriName);
		return intent;
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.act_copyright_register;
	}
	
	@Override
	protected void initData() {

	}

	@Override
	protected void findViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.header);
		headerView.init(HeaderView.HeaderStyle.LAST_STEP);
		headerView.setTitle(R.string.header_title_copyright_register);
		headerView.setLeftListener(new BackListener());
		
		submit = (Button) findViewById(R.id.copyright_register_button);
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				confirm();
			}
		});
		
		nameET = (EditText) findViewById(R.id.copyright_register_name);
		//将创作源文件名填入
		nameET.setText(getIntent().getStringExtra("oriName"));
		emailTVPair = (TitleValuePairView) findViewById(R.id.copyright_register_email);
		emailTVPair.setTitleClick(R.string.service_email, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				startActivityForResult(EmailAuthenticationAct.newIntent(CopyrightRegisterAct.this), COPYRIGHT_REQUEST_EMAIL);
			}
		});
		// Email is required at submit time; a missing one shows the to-be-completed hint until
		// EmailAuthenticationAct returns a result.
		if (!TextUtils.isEmpty(Constants.getUserInfo().getEmail())) {
			emailTVPair.setValue(Constants.getUserInfo().getEmail());
			emailTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
		} else {
			emailTVPair.setValue(R.string.service_info_to_be_perfect);
			emailTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.INCOMPLETE);
		}
		emailTVPair.isBottom();
		
		descriptionET = (EditText) findViewById(R.id.copyright_register_description);
		transcribe = (TextView) findViewById(R.id.copyright_transcribe_voice);
		cancel = (ImageView) findViewById(R.id.copyright_transcribe_cancel);
		finish = (TextView) findViewById(R.id.copyright_transcribe_finish);
		playing = (TextView) findViewById(R.id.copyright_transcribe_playing);
		line = findViewById(R.id.copyright_vertical_line);
		setRecordAudioEvent();
	}
	
	@Override
	protected void showContent() {

	}

	/**
	 * A dialog that is already open is dismissed and its recording stopped with a false result
	 * before the new one is shown, so only one recorder runs at a time.
	 */
	private void showLuyinDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			stopLuyin(false);
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.tensity_hint_recording);
		dialog.setMessage("00:00:00");
		dialog.setPositiveButton(R.string.tensity_select_finish, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopLuyin(true);
			}
		});
		
		// Returning true consumes every key, Back included, so the dialog's finish button is the
		// only way to close it; together with setCanceledOnTouchOutside(false) this keeps
		// recording from ending silently.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});

		mDialog = dialog.create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		
		// Recording starts after the dialog is shown, so the first time callback finds mDialog set
		// and can update its message.
		startLuyin();
	}
	
	
	private void startLuyin() {
		// Any earlier recorder is stopped and dropped before a new one is built.
		if (mRecordingUtil != null) {
			try {
				mRecordingUtil.stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRecordingUtil = null;
		}
		// The path is fixed, so each new recording overwrites the previous temporary file.
		String path = Constants.Directorys.TEMP + "voicetmp.mp3";
		mRecordingUtil = new Mp3Recorder();
		mRecordingUtil.setFilePath(path);
		mRecordingUtil.setListener(new OnRecordingListener() {
			
			@Override
			public void onTimeChange(long mills) {
				LogUtils.d("正在录音更改:"+mills);
				String time = DateUtil.getSoundTime(mills);
				LogUtils.d("正在录音更改:"+time);
				if (mDialog != null) {
					// The dialog's message becomes the recording hint followed by the elapsed time
					// as formatted by DateUtil.getSoundTime.
					mDialog.setMessage(App.getAppContext().getString(R.string.tensity_hint_recording) + time);
				}
			}
			
			@Override
			public void onRecordingError(Exception e) {
				LogUtils.w(e);
			}
			
			@Override
			public void onRecordingComplete(String filePath,long time) {
				// The recording is accepted only when the reported time is at least 2; for example
				// 1 fails this check and falls through to the too-short toast with the state reset
				// to start.
				if(time >= 1 && time >= 2) {
					LogUtils.d(filePath);
					LogUtils.d(""+(time));
					mTmpSoundTime = time;
					mTmpSound = filePath;
					luyin_state = luyin_finish;
					// An accepted recording swaps the record button for the duration label, the
					// cancel icon and the divider.
					transcribe.setVisibility(View.GONE);
					finish.setText(DateUtil.getTime(mTmpSoundTime));
					finish.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
				} else {
					showToast(R.string.tensity_hint_time_short);
					transcribe.setText(getString(R.string.copyright_sound_use));
					luyin_state = luyin_start;
				}
			}
		});
		try {
			mRecordingUtil.startRecording();
		} catch (Exception e) {
			LogUtils.w(e);
			// If starting throws, the recorder is discarded and the state goes back to start, so
			// the user can tap record again.
			mRecordingUtil = null;
			luyin_state = luyin_start;
			showToast(R.string.tensity_no_record_permission3);
		}
	}
	
	/**
	 * resultData is true only from the dialog's finish button, and false when an old dialog is
	 * being replaced or the activity is destroyed.
	 */
	private void stopLuyin(boolean resultData) {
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
	
	private void setRecordAudioEvent() {
		transcribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				// Recording writes to temp storage, so it is blocked when external storage is
				// missing.
				if (!Environment.getExternalStorageDirectory().exists()){
					//设备没有sd卡
					showToast(R.string.tensity_no_sdcard);
				} else {
					
					// Only the start state reacts; taps while recording or after a recording is
					// accepted do nothing.
					switch (luyin_state) {
						case luyin_start:
							luyin_state = luyin_recording;
							//正在录音，取消按钮隐藏
							cancel.setVisibility(View.GONE);
							//设置录音时间为空
							finish.setText("");
							showLuyinDialog();
							break;
					}
				}
				
			}
		});

		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				NBSEventTrace.onClickEvent(v);
				// Cancelling drops the recording so that confirm() takes the no-sound path.
				luyin_state = luyin_start;
				//取消后不再提交已丢弃的录音
				mTmpSound = null;
				//点击取消按钮后，设为不可见
				v.setVisibility(View.GONE);
				//停止播放
				mMediaPlay.stopPlay();
				//隐藏正在播放TextView
				playing.setVisibility(View.GONE);
				//点击取消按钮后，停止按钮及取消按钮隐藏
				finish.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				transcribe.setText(R.string.copyright_sound_use);
				transcribe.setVisibility(View.VISIBLE);
				line.setVisibility(View.GONE);
			}
		});
		
		// The player callbacks keep the playing label and mTimeUtil in step with playback;
		// onCompletion also puts the duration label back.
		mMediaPlay = new HomeMediaPlayManager();
		mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
			
			@Override
			public void onStop() {
				mTimeUtil.stop();
				mTime = null;
				playing.setText(mTime);
			}
			
			@Override
			public void onPrepared() {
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
			public void onCompletion(boolean isPlay) {
				mTimeUtil.stop();
				mTime = null;
				//播放完成，隐藏正在播放，显示录音时长
				playing.setVisibility(View.GONE);
				finish.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError() {
				showToast(R.string.tensity_failure_play_audio);
				mTimeUtil.stop();
				mTime = null;
				playing.setText(mTime);
			}

			@Override
			public void onPrepare() {
				mTime = "00:00:00";
				playing.setText(mTime);
			}
		});
		
		//录音时长按钮点击事件，开始播放
		finish.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				NBSEventTrace.onClickEvent(v);
				//点击后设为不可见
				finish.setVisibility(View.GONE);
				playing.setVisibility(View.VISIBLE);
				// The playing label replaces the duration label while mTmpSound plays, and tapping
				// the playing label stops it again.
				mMediaPlay.startPlay(mTmpSound);
			}
		});
		
		//正在播放按钮点击事件
		playing.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				NBSEventTrace.onClickEvent(v);
				//如果正在播放，停止播放
				if (mMediaPlay.isPlaying()) {
					mMediaPlay.stopPlay();
					mTimeUtil.stop();
					mTime = null;
					playing.setVisibility(View.GONE);
					finish.setVisibility(View.VISIBLE);
				}
			}
		});

		// The timer's ticks write the formatted playback time into the playing label; it is
		// created after the player listener, which only reaches it once playback starts.
		mTimeUtil = TimeUtil.newInstance();
		mTimeUtil.setListener(new TimeUtil.Listener() {

			@Override
			public void onTimeCallback(long time) {
				String str = DateUtil.getSoundTime(time);
				mTime = str;
				playing.setText(mTime);
			}
		});
	}
	
	/**
	 * Checks run in order and the first failure shows a toast and returns, so nothing is sent for
	 * invalid input.
	 */
	private void confirm() {
		String copyright_name = nameET.getText().toString().trim();
		if (TextUtils.isEmpty(copyright_name)) {
			showToast(R.string.copyright_name_input);
			return;
		}
		// After trimming, the name must have 1 to 60 characters; for example 61 characters are
		// rejected.
		if (copyright_name.length() > 60) {
			showToast(R.string.copyright_name_limit);
			return;
		}
		String copyright_use = descriptionET.getText().toString().trim();
		// The description may be empty, but when present it must be at most 500 characters.
		if (!TextUtils.isEmpty(copyright_use) && copyright_use.length() > 500) {
			showToast(R.string.copyright_use_limit);
			return;
		}
		// The email is read from saved user info, which the email authentication result updates.
		if (TextUtils.isEmpty(Constants.getUserInfo().getEmail())) {
			showToast(R.string.email_not_null);
			return;
		}
		
		if (!HttpStateUtil.isConnect(getApplicationContext())) {
			showToast(R.string.tip_net_no_collect);
			return;
		}
		
		// A fresh payload is built on each attempt, so a retry does not reuse old values.
		data = new CopyrightRegister();
		data.setCreationid(getIntent().getStringExtra("ids"));
		data.setEmail(Constants.getUserInfo().getEmail());
		data.setCopyrightName(copyright_name);
		data.setDescription(copyright_use);
		
		if (mTmpSound == null) {
			// No recording means an empty sound URL is sent.
			data.setSoundrecordurl("");
			//判断用户有没有手机号,如果有手机号提交申请,没有手机号需要去输入手机号
			if (TextUtils.isEmpty(Constants.getUserInfo().getMobile())) {
				this.startActivityForResult(MobileAuthenticationAct.newIntent(this), REQUEST_PHONE_CODE);
			} else {
				submit();
			}
		} else {
			// OSS credentials are cached in Constants; they are fetched only when missing, and the
			// upload then continues from the listener's action().
			if (Constants.getOssInfo() != null) {
				fileUpload(mTmpSound);
			} else {
				getOSSInfo(new ActionListener() {
					@Override
					public void error() {
						hideLoadingView();
					}
					
					@Override
					public void action() {
						fileUpload(mTmpSound);
					}
				});
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case COPYRIGHT_REQUEST_EMAIL:
				if (data != null && !TextUtils.isEmpty(data.getStringExtra("result"))) {
					LoginUser loginUser = Constants.getUserInfo();
					loginUser.setEmail(data.getStringExtra("result"));
					Constants.saveUserInfo(loginUser);
					emailTVPair.setValue(loginUser.getEmail());
					emailTVPair.setStatus(TitleValuePairView.TitleValuePairStatus.COMPLETE);
				}
				break;
			case REQUEST_PHONE_CODE:
				if (data != null && !TextUtils.isEmpty(data.getStringExtra("result"))) {
					showToast(R.string.mobile_success_identity);
				}
				break;
			}
		}
	}
	

	/**
	 * Fetches OSS credentials, stores them in Constants on success and calls listener.action();
	 * every failure path calls listener.error(), which hides the loading view.
	 */
	private void getOSSInfo(final ActionListener listener) {
		APIClient.getOSSInfo(new TextHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				showLoadingView(R.string.loading_certify_info);
				mHttpHandler = this;
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				BaseResponse<OSSInfo> response;
				try {
					Type type = new TypeToken<BaseResponse<OSSInfo>>() {
					}.getType();
					Gson gson = new Gson();
					response = NBSGsonInstrumentation.fromJson(gson,content, type);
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
				} else {
					// A not-logged-in status also opens the login screen.
					if (StatusMsg.isNoLogin(response.getStatus())) {
						listener.error();
						startActivity(LoginAct.newIntent(CopyrightRegisterAct.this));
					} else {
						listener.error();
						showToast(StatusMsg.getStatusMsg(response.getStatus(),response.getMsg()));
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.tip_data_format_error);
				listener.error();
			}
		});
	}
	
	/**
	 * Uploads the local file under a new object key; the result reaches mHandler as message 2 with
	 * the key, or as 1 or 5 on failure.
	 */
	private void fileUpload(String fileName) {
		if (!HttpStateUtil.isConnect(this)) {
			showToast(R.string.tip_net_no_collect);
			return;
		}
		showLoadingView(R.string.is_uploading_info);

		String type;

		int index;
		// The key is the current time in epoch milliseconds plus the source extension; for example
		// ".../voicetmp.mp3" gives type ".mp3" and a key like "<millis>.mp3". The path must
		// contain a dot for substring to work.
		index = fileName.lastIndexOf(".");
		type = fileName.substring(index);
		Date now = new Date();
		String filename_front = now.getTime() + "";
		String filename = filename_front + type;
		mTaskHandler = OSSUtil.getInstance().uploadFile(filename, fileName,null, new SaveCallback() {

					@Override
					public void onSuccess(String objectkey) {
						LogUtils.d("success::"+ objectkey);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = objectkey;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onProgress(String objectKey, int byteCount,
							int totalSize) {
						LogUtils.d("progress:: byteCount:" + byteCount
								+ " totalSize:" + totalSize);
					}

					@Override
					public void onFailure(String objectKey, OSSException e) {
						// A server-side 403 is reported as message 1 without logging; other OSS
						// errors are logged, and every other failure is reported as message 5.
						if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
							if (403 == e.getOssRespInfo().getStatusCode()) {
								mHandler.sendEmptyMessage(1);
								return;
							}
							String info = e.toString();
							Exception localException = e.getException();
							LogUtils.w("objectKey:" + objectKey);
							LogUtils.w("info:" + info);
							LogUtils.w(localException);
						}
						mHandler.sendEmptyMessage(5);
					}
				});
	}

	/**
	 * Sends the fields from data; the sound URL is empty or the uploaded object key.
	 */
	public void submit() {
		String creationid ;
		String use ;
		String email ;
		String soundrecordurl ;
		String ideaName ;
		creationid = data.getCreationid();
		use = data.getDescription();
		email = data.getEmail();
		soundrecordurl = data.getSoundrecordurl();
		ideaName = data.getCopyrightName();
		APIClient.copyrightRegister(creationid,ideaName, use, email,soundrecordurl, new TextHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				// Any request still in flight, such as the OSS info fetch, is cancelled before
				// this one is recorded.
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView();
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				hideLoadingView();
				BaseResponse response;
				try {
					Gson gson = new Gson();
					response = NBSGsonInstrumentation.fromJson(gson,content, BaseResponse.class);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.tip_data_format_error);
					return;
				}

				// On success the new order id is read from the top-level "id" of the response
				// JSON; if it is missing, the exception is printed and id keeps its earlier value
				// before the details screen opens.
				if (response.isSuccess()) {
					showToast(R.string.copyright_register_finish);
					try {
						JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
						CopyrightRegisterAct.this.id = jsonObject.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(CopyrightOrderDetailsAct.newIntent(CopyrightRegisterAct.this,CopyrightRegisterAct.this.id,CopyrightRegisterAct.this.data.getCopyrightName()));
					// This screen closes after opening the details, so Back does not return to an
					// already submitted form.
					CopyrightRegisterAct.this.finish();
				} else {
					showToast(StatusMsg.getStatusMsg(response.getStatus(),response.getMsg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoadingView();
				showToast(R.string.tip_http_request_error);
			}
		});

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//当前页面停止时，停止播放
		if (mMediaPlay != null && mMediaPlay.isPlaying()) {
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
		HttpHanderUtil.cancel(mHttpHandler);
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		mHandler.removeCallbacksAndMessages(null);
		stopLuyin(false);
		if (mMediaPlay != null && mMediaPlay.isPlaying()) {
			mMediaPlay.stopPlay();
		}
	}
	
}
