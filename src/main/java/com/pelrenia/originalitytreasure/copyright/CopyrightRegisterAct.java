package com.pelrenia.originalitytreasure.copyright;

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
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.KeyboardUtil;
import com.ixdavan.lib.util.LogUtils;
import com.ixdavan.lib.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.HttpHanderUtil;
import com.pelrenia.originalitytreasure.api.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionListener;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.originalitytreasure.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.audio.HomeMediaPlayManager;

import java.io.IOException;
import java.util.Date;

public class CopyrightRegisterAct extends BaseActivity {
	
	////////////////////////////////////////////////////////////
	/////////////////////////static field
	////////////////////////////////////////////////////////////
	private static final int luyin_start=1;
	private static final int luyin_recording=2;
	private static final int luyin_finish=3;

	private EditText etCopyrightName;

	private EditText etDescription;
	/**
	 * Pending OSS-credential request. It is cancelled when a newer one starts or when the activity
	 * is destroyed.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	
	private String copyrightName;
	/**
	 * Read from the intent extras and sent unchanged with every uploadCopyright call; it stays
	 * null when the intent has no extras.
	 */
	private String creationId;

	/**
	 * Path of the kept recording. Null means submit skips the OSS upload and sends an empty sound
	 * URL.
	 */
	private String mTmpSound;
	/**
	 * Duration reported by the recorder, shown followed by the seconds character.
	 */
	private long mTmpSoundTime;
	
	private AlertDialog mDialog;
	private Mp3Recorder mRecordingUtil;
	/**
	 * Handle of the running OSS upload, so onDestroy can cancel it.
	 */
	private TaskHandler mTaskHandler;

	/**
	 * The submit request in flight; each new UploadCopyrightHandler cancels the previous one, so
	 * only the latest reports back.
	 */
	private AsyncHttpResponseHandler uploadCopyrightHandler;
	@ViewInject(R.id.iv_finish_luyin)
	ImageView finish_luyin;
	@ViewInject(R.id.copyright_regist_luyin_time_playing)
	TextView copyright_playing;
	@ViewInject(R.id.tv_copyright_second)
	TextView copyright_second;
	
	@ViewInject(R.id.copyright_luyin_start_end)
	TextView luyin_start_end;
	
	private String mTime;
	private HomeMediaPlayManager mMediaPlay;
	private TimeUtil mTimeUtil;
	
	/**
	 * Upload callbacks post here rather than touching views directly. The handler is created with
	 * the activity, so the views and the API call are handled on that thread's looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message means the upload has ended, so the handle is dropped whatever the
			// outcome.
			mTaskHandler = null;
			switch (msg.what) {
			case 2:// 成功
				hideLoadingView();
				// The object key passed by the upload's onSuccess is used as the sound record URL.
				String soundRecordUrl = (String) msg.obj;
				// The fields are read again at this point, so edits made during the upload are
				// what get submitted.
				String copyrightName = etCopyrightName.getText().toString()
						.trim();
				String descriptionStr = etDescription.getText().toString()
						.trim();
				APIClient.uploadCopyright(creationId, copyrightName,
						descriptionStr, soundRecordUrl,
						new UploadCopyrightHandler());
				break;
			case 1:
				showToast("手机时间不正确！");
				break;
			// Every upload failure posts 5; a 403 posts 1 first, so the toast shows and then
			// loading hides.
			case 5:
				hideLoadingView();
				break;
			default:
				break;
			}
		};
	};
	private int luyin_state=luyin_start;

	/**
	 * Puts the two extras under the keys that initData reads back.
	 */
	public static Intent newIntent(Context context, String creationId, String name) {
		Intent intent = new Intent(context, CopyrightRegisterAct.class);
		Bundle bundle = new Bundle();
		bundle.putString("creationId", creationId);
		bundle.putString("creationName", name);
		intent.putExtras(bundle);
		return intent;
	}

	public int getContentViewResId() {
		return R.layout.act_copyright_register;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeaderRightText(R.string.copyright_register, R.string.submit,
				new SubmitLis());
		initData();
		initViews();
		setRecordAudioEvent();
		
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			copyrightName = bundle.getString("creationName");
			creationId = bundle.getString("creationId");
		}

	}

	private void initViews() {
		etCopyrightName = (EditText) findViewById(R.id.copyright_register_name_edit);
		etDescription = (EditText) findViewById(R.id.copyright_register_description_edit);
		etCopyrightName.setText(copyrightName);
	}

	/**
	 * Handles the uploadCopyright response for both the direct submit and the submit after an
	 * upload.
	 */
	private class UploadCopyrightHandler extends AsyncHttpResponseHandler {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only one submit may run at a time: the older request is cancelled before this one
			// registers itself.
			HttpHanderUtil.cancel(uploadCopyrightHandler);
			uploadCopyrightHandler = this;
		}

		@Override
		public void onFinish() {
			super.onFinish();
			uploadCopyrightHandler = null;
			hideLoadingView();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			try {
				// Exceptions from parsing or from checkResponse fall to the catch below and show a
				// data-format toast.
				StringResponse response = new Gson().fromJson(content,
						StringResponse.class);
				ResponseUtil.checkResponse(response);
				if (response.isSuccess()) {
					setResult(RESULT_OK);
					startActivity(CopyrightsListAct.newIntent(CopyrightRegisterAct.this));
					finish();
				} else {
					// A not-logged-in status opens the login screen but keeps this one, so the
					// user can submit again.
					if (StatusMsg.isNoLogin(response.getStatus())) {
						startActivity(LoginAct.newIntent(CopyrightRegisterAct.this));
					} else {
						showToast(StatusMsg.getStatusMsg(response.getStatus(),
								response.getMsg()));
						
					}
					
				}
			} catch (Exception e) {// 捕获数据格式异常
				LogUtils.w(e);
				showToast(R.string.data_format_error);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			showToast(R.string.load_server_failure);
		}

	}

	/**
	 * Validates the name, then picks a path: a direct submit when no recording is held, otherwise
	 * an upload first, fetching OSS credentials if none are cached.
	 */
	private class SubmitLis implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			String copyrightName = etCopyrightName.getText().toString().trim();
			String descriptionStr = etDescription.getText().toString().trim();
			// Empty name: a toast appears and the keyboard opens on the name field with the cursor
			// offset set to the name's length.
			if (TextUtils.isEmpty(copyrightName)) {
				showToast("请填写版权名称");
				KeyboardUtil.showSoftInputDelay(etCopyrightName,
						copyrightName.length());
			} else if (copyrightName.length()>60){
				showToast("版权名称最多为60个字");

			}else {
				showLoadingView();
				if(mTmpSound==null){
					APIClient.uploadCopyright(creationId, copyrightName,
							descriptionStr, "",new UploadCopyrightHandler());
				}else{
				// The credentials cached in Constants by getOSSInfo are reused, so later submits
				// skip the credential request.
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
		}
	}

	/**
	 * Builds the object key from the current time in milliseconds plus the file's extension. For
	 * example, "…/voicetmp.mp3" at 1234567890123 gives "1234567890123.mp3".
	 */
	private void fileUpload(String url) {
		showLoadingView("正在上传文件");
		int extensionIndex = url.lastIndexOf(".");
		String objectKey = new StringBuilder()
				.append(new Date().getTime())
				.append(url.substring(extensionIndex)).toString();
		mTaskHandler = OSSUtil.uploadFile(objectKey, url, null, new SaveCallback() {

			@Override
			public void onProgress(String objectKey, int byteCount,
					int totalSize) {
				LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:"
						+ totalSize);
			}

			@Override
			public void onFailure(String objectKey, OSSException e) {
				// A 403 is treated as a wrong device clock, as the inline comment says, and gets
				// its own toast before the general failure message.
				if (e.getOssRespInfo().getStatusCode() == 403) {// 时间不正确
					mHandler.sendEmptyMessage(1);
				}
				mHandler.sendEmptyMessage(5);
				// Detailed logging is only done for OSS_EXCEPTION failures; other failure types
				// only post the messages above.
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
				// The key travels in msg.obj so mHandler can submit it as the sound URL.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = objectkey;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Fetches the OSS credentials. On success they are stored in Constants and listener.action()
	 * runs; every failure path calls listener.error(), which in SubmitLis hides the loading view.
	 */
	private void getOSSInfo(final ActionListener listener) {
		APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
			// Only the latest credential request stays active, and the loading text shows while it
			// runs.
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView("正在获取认证信息");
			};

			@Override
			public void onFinish() {
				// Loading is not hidden here: error() hides it, and action() goes straight into
				// fileUpload, which shows its own loading text.
				mHttpHandler = null;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.load_server_failure);
				listener.error();
			};

			@Override
			public void onSuccess(int statusCode, String content) {
				BaseDateResponse<OSSInfo> response;
				try {
					response = new Gson()
							.fromJson(
									content,
									new TypeToken<BaseDateResponse<OSSInfo>>() {
									}.getType());
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {// 捕获数据格式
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
						startActivity(LoginAct.newIntent(CopyrightRegisterAct.this));
					} else {
						listener.error();
						showToast(StatusMsg.getStatusMsg(response.getStatus(),
								response.getMsg()));
					}
				}
			};
		});
	}
	/**
	 * Wires recording, discard, playback and the playback timer. mMediaPlay and mTimeUtil are
	 * created below, but the click listeners only use them once clicked.
	 */
	private void setRecordAudioEvent() {
		luyin_start_end.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//1开始录音，2录音中，3录音结束
				if(!Environment.getExternalStorageDirectory().exists()){
					showToast("无SD卡");
					return;
				}
				switch (luyin_state) {
				case luyin_start:
					luyin_state=luyin_recording;
					((TextView)v).setText("结束录音");
					copyright_second.setText("");
					showLuyinDialog();
					break;
				
				default:
					break;
				}
			}
		});
		finish_luyin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A recording can only be discarded while it is not playing. Discarding resets the
				// state, clears mTmpSound and restores the start button.
				if(!mMediaPlay.isPlaying()){//如果不是正在播放，才能关闭
				luyin_state=luyin_start;
				mTmpSound=null;
				v.setVisibility(View.GONE);
				copyright_second.setVisibility(View.GONE);
				luyin_start_end.setText("语音描述");
				luyin_start_end.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mMediaPlay = new HomeMediaPlayManager();
		// Player callbacks drive the playing label, its timer and the animated left compound
		// drawable.
		mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {

			@Override
			public void onStop() {
				mTimeUtil.stop();
				mTime = null;
				copyright_playing.setText(mTime);
			}

			@Override
			public void onPrepare() {
				mTime = "00:00:00";
				copyright_playing.setText(mTime);
			}

			@Override
			public void onPrepared() {
				// The timer and the animation start only once the player is prepared. Index 0 is
				// the left drawable, which is cast to AnimationDrawable.
				mTimeUtil.start();
				mTime = "00:00:00";
				copyright_playing.setText(mTime);
				 AnimationDrawable anim = (AnimationDrawable) copyright_playing
                         .getCompoundDrawables()[0];
                 if (!anim.isRunning()) {
                     anim.start();
                 }
			}

			@Override
			public void onPause() {
				mTime = null;
				copyright_playing.setText(mTime);
			}

			@Override
			public void onError() {
				showMessage("音频播放失败");
				mTimeUtil.stop();
				mTime = null;
				copyright_playing.setText(mTime);
			}

			@Override
			public void onCompletion(boolean status) {
				mTimeUtil.stop();
				mTime = null;
				// When playback completes, the playing label is swapped back for the duration
				// label and the animation is stopped.
				copyright_playing.setVisibility(View.GONE);
				copyright_second.setVisibility(View.VISIBLE);
					 AnimationDrawable anim = (AnimationDrawable) copyright_playing
	                         .getCompoundDrawables()[0];
	                 if (anim.isRunning()) {
	                     anim.stop();
	                 }
			}
		});
		
		copyright_second.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the duration label hides it, shows the playing label and plays the kept
				// file.
				copyright_second.setVisibility(View.GONE);
				copyright_playing.setVisibility(View.VISIBLE);
				mMediaPlay.startPlay(mTmpSound);
			}
		});
		
	copyright_playing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Tapping while playing stops playback, the timer and the animation, then
					// shows the duration label again.
					if(mMediaPlay.isPlaying()){
					mMediaPlay.stopPlay();
					mTimeUtil.stop();
					mTime = null;
					copyright_playing.setVisibility(View.GONE);
					copyright_second.setVisibility(View.VISIBLE);
						 AnimationDrawable anim = (AnimationDrawable) copyright_playing
		                         .getCompoundDrawables()[0];
		                 if (anim.isRunning()) {
		                     anim.stop();
		                 }
					}
				}
		});
		mTimeUtil = TimeUtil.newInstance();
		// Each timer tick is formatted by DateUtil.getSoundTime and written into the playing
		// label.
		mTimeUtil.setListener(new TimeUtil.Listener() {

			@Override
			public void onTimeCallback(long time) {
				mTime = DateUtil.getSoundTime(time);
				copyright_playing.setText(mTime);
			}
		});
		
	}
	/**
	 * 弹出"正在录音"对话框
	 */
	private void showLuyinDialog() {
		// An earlier dialog is dismissed and its recording is stopped with false before a new one
		// opens.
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
		// Consuming every key means back cannot close the dialog; only the Done button ends
		// recording, with stopLuyin(true).
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// 设置此参数键盘返回键会无效
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
		mDialog = dialog.create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		// Recording begins only after the dialog is showing, so onTimeChange can update its
		// message.
		startLuyin();
	}

	/**
	 * 开始录音
	 */
	private void startLuyin() {
		// Any recorder still held is stopped before a new one replaces it.
		if (mRecordingUtil != null) {
			try {
				mRecordingUtil.stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRecordingUtil = null;
		}

		// Every recording goes to the same file name in the temp directory, overwriting the
		// previous one.
		String path = Constants.Directorys.TEMP+"voicetmp.mp3";
		mRecordingUtil = new Mp3Recorder();
		mRecordingUtil.setFilePath(path);
		mRecordingUtil.setListener(new OnRecordingListener() {

			@Override
			public void onTimeChange(long time) {
				LogUtils.d("正在录音更改:" + time);
				String str = DateUtil.getSoundTime(time);
				LogUtils.d("正在录音更改:" + str);
				if (mDialog != null) {
					mDialog.setMessage("正在录音 " + str);
				}
			}

			@Override
			public void onRecordingComplete(String filePath, long time) {
				
				// Both tests together reject any time under 2. The state and button are reset, and
				// mTmpSound is not updated.
				if (time< 1 || time<2
						) {// 录音不足两秒时不保留
					showToast("录音时间不能小于两秒");
					luyin_start_end.setText("语音描述");
					luyin_state=luyin_start;
					return;
				}
				
				LogUtils.d(filePath);
				LogUtils.d(time+"");
				
				// Keeping the recording moves the state to finish, hides the start button and
				// shows the duration plus the discard button.
				mTmpSoundTime=time;
				mTmpSound=filePath;
				luyin_state=luyin_finish;
				luyin_start_end.setVisibility(View.GONE);
				copyright_second.setText(mTmpSoundTime+"秒");
				copyright_second.setVisibility(View.VISIBLE);
				finish_luyin.setVisibility(View.VISIBLE);
				
				
			}

			@Override
			public void onRecordingError(Exception e) {
				LogUtils.w(e);
			}
		});
		try {
			mRecordingUtil.startRecording();
		} catch (Exception e) {
			LogUtils.w(e);
			mRecordingUtil = null;
			luyin_state=luyin_start;
			luyin_start_end.setText("语音描述");
			showToast("无法获取录音权限，请重启手机或相应权限设置");
		}
	}

	/**
	 * 停止录音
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

	@Override
	protected void onDestroy() {
		// Playback, the timer, the OSS upload and both HTTP requests are stopped before the
		// activity goes away.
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
		HttpHanderUtil.cancel(uploadCopyrightHandler);
		// Removing queued messages keeps a late upload result from calling uploadCopyright after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		stopLuyin(false);
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
}
