/*
 * Shows the user's list of creative works and the controls for adding new ones. The list comes
 * from a count summary and a paged list fetched from the server. The first page and the counts are
 * cached as raw JSON in the local database, and that cache is read back when a request fails. New
 * text, photos, camera video, audio recordings or picked files are copied into local folders and
 * recorded as un-certified in a database row. They are then uploaded to OSS and registered with
 * the server through addCreation, after which the local copy is removed. Threads and OSS callbacks
 * report back through mHandler, whose message codes chain the upload steps.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.OnRecordingListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.BaseFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.uimodule.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ui.tesify.NoCertListAct;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.event.EventAction;
import com.pelrenia.originalitytreasure.event.EventType;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.FileInfo;
import com.pelrenia.originalitytreasure.model.JsonCache;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.model.OriginalitySum;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.multimedia.FFmpegRecorderActivity;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityListAdapter;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityDetailsAct;
import com.pelrenia.originalitytreasure.ui.originality.OriginalityListAct;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.ui.tesify.SelectFileAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.ImageUtil;
import com.pelrenia.uimodule.util.PermissionCheck;
import com.pelrenia.uimodule.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Fragment that holds the creation list and the bottom capture bar. The fields mHttpHandler,
 * responseHandler, mUpdateUser and mTaskHandler each track one operation in flight, so that a
 * newer call can replace the older one.
 */
public class MainFrag extends BaseFragment {
	private static final int TAKE_PHOTO_ACTION = 9;
	@ViewInject(R.id.list_view)
	PullRefreshListView mListView;
	/**
	 * Header row built in onActivityCreated. It shows the totals and the un-certified banner that
	 * refreshListViewHeader fills in.
	 */
	OriginalityHeaderView mLayout;
	/**
	 * Item opened from the list for REQEUST_CODE_SEL. onActivityResult copies the returned name
	 * and secret state into it, then clears it. It is also cleared when the result is not
	 * RESULT_OK.
	 */
	private OriginalityListItem mTmp;
	private HomeMediaPlayManager mMediaPlay;
	private TimeUtil mTimeUtil;
	/**
	 * Elapsed-time text the adapter shows for the playing audio row. It is "00:00:00" while
	 * preparing, the ticker's formatted time while playing, and null when nothing is playing.
	 */
	private String mTime;
	private OriginalityListAdapter mAdapter;
	/**
	 * Count request currently in flight from getTotal. Each new getTotal hands the previous
	 * handler to HttpHanderUtil.cancel before taking its place here.
	 */
	private AsyncHttpResponseHandler responseHandler;
	/**
	 * 当前的页码
	 */
	private int mPage;
	/**
	 * mHandler codes sent once cached JSON has been read on a background thread. They sit next to
	 * the handler's other codes, 1 to 6.
	 */
	private static final int COUNT_DB_SUCCESS = 7;// 读取缓存的总数数据成功
	private static final int INFO_DB_SUCCESS = 8;// 读取缓存的 创意列表数据成功

	/**
	 * 根据文件夹展示原创内容
	 * @param context
	 */
	public static Intent newFolderIntent(Context context,String folderId) {
		// Option 1 lists one folder. The extras match what onActivityCreated reads as folderId and
		// what the item click reads as option.
		Intent intent = new Intent(context, OriginalityListAct.class);
		intent.putExtra("folderId", folderId);
		intent.putExtra("option", 1);
		return intent;
	}
	/**
	 * 选择存证展示的内容
	 * @param context
	 */
	public static Intent newSelectIntent(Context context) {
		Intent intent = new Intent(context, OriginalityListAct.class);
		// Option 2 is pick mode: tapping a row returns its name and id with RESULT_OK and
		// finishes, instead of opening the details screen.
		intent.putExtra("option", 2);
		return intent;
	}
	
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, MainFrag.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	@ViewInject(R.id.no_main)
	LinearLayout no_main;

	@Override
	protected int getContentView() {
		return R.layout.frag_main;
	}

	private String mFolderId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.d("MainFrag->onActivityCreated");
		// userId is read once here and used later by refreshListViewHeader for the local-origin
		// queries.
		userId = Constants.getUserInfo().getId();

		mLayout = new OriginalityHeaderView(getActivity());
		// The un-certified banner opens NoCertListAct. A RESULT_OK from it reloads the counts and
		// the list.
		mLayout.getNoCertLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(),
						NoCertListAct.class), REQEUST_CODE_REUPLOAD);
			}
		});
		// Null when no folder filter was passed. It goes with every getCreations page request.
		mFolderId = getActivity().getIntent().getStringExtra("folderId");

		mAdapter = new OriginalityListAdapter(getActivity());
		// The adapter reads playback state through these callbacks. The code below calls
		// notifyDataSetChanged after every change to mTime so that the rows redraw.
		mAdapter.setListener(new OriginalityListAdapter.Listener() {

			@Override
			public String getPlayUrl() {
				return mMediaPlay.getPlayingUrl();
			}

			@Override
			public String getTime() {
				return mTime;
			}

			@Override
			public String getMd5() {
				return mMediaPlay.getTag();
			}

			@Override
			public boolean isPlay() {
				return mMediaPlay.isPlaying();
			}

			@Override
			public String getId() {
				return itemId;
			}
		});

		// Clicks on a row's media area carry the row item as the view tag. Pictures and videos
		// stop any audio and open a viewer; audio either toggles or switches playback.
		mAdapter.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				OriginalityListItem item = (OriginalityListItem) v.getTag();
				if (item != null) {
					// The type is a numeric string. A type that matches none of the cases does
					// nothing.
					int type = Util.String2Int(item.getType());
					switch (type) {
					case Constants.TYPE_PIC:// 图片
						if (mMediaPlay.isPlaying()) {
							mMediaPlay.stopPlay();
						}
						startActivity(PictureShowAct.newIntent(getActivity(),
								item.getMd5(), item.getLocation(), false));

						break;
					case Constants.TYPE_VIDEO: // 视频
						if (mMediaPlay.isPlaying()) {
							mMediaPlay.stopPlay();
						}
						startActivity(VideoPlayerAct.getIntent(getActivity(),
								item.getMd5(), item.getLocation()));
						break;
					case Constants.TYPE_AUDIO: // 音频
						// Tapping the row that is already playing (same itemId) only stops it.
						// Tapping a different row stops the current sound, then goes on to start
						// the new one.
						if (mMediaPlay.isPlaying()) {// 判断是否正在播放音频
							if (item.getId().equals(itemId)) {
								mMediaPlay.stopPlay();// 如果点击的是同一条就停止
								break;
							} else {
								mMediaPlay.stopPlay();
							}
						}
						// Playback URL, md5 tag and itemId are stored before starting, so that the
						// adapter can match the playing row.
						mMediaPlay.setPlayingUrl(item.getLocation());
						mMediaPlay.setTag(item.getMd5());
						itemId = item.getId();

						// A non-empty local path means a copy may exist on the device under this
						// md5. If that file exists it plays locally. Otherwise the remote location
						// plays with any query string cut off, so "a.mp3?x=1" plays as "a.mp3".
						String localuri_audio = Util
								.getLocalUrl(item.getMd5());// 获取本地音频的绝对路径
						if (!TextUtils.isEmpty(localuri_audio)) {
							mMediaPlay.stopPlay();
							File file = new File(localuri_audio);
							if (file.exists()) {
								mMediaPlay.startPlay(localuri_audio);
								mMediaPlay.setPlaying(true);
							} else {
								if (!TextUtils.isEmpty(item.getLocation())) {
									if (item.getLocation().contains("?")) {
										mMediaPlay.startPlay(item.getLocation()
												.substring(
														0,
														item.getLocation()
																.indexOf("?")));
										mMediaPlay.setPlaying(true);
									} else {
										mMediaPlay.startPlay(item.getLocation());
										mMediaPlay.setPlaying(true);
									}
								}
							}
						} else if (!TextUtils.isEmpty(item.getLocation())) {
							if (item.getLocation().equals(
									mMediaPlay.getPlayingUrl())) {
								mMediaPlay.stopPlay();
								mMediaPlay.startPlay(item.getLocation());
							}
						}
						break;
					}
				}
			}
		});
		mListView.addHeaderView(mLayout);
		mListView.setAdapter(mAdapter);
		mListView.triggerRefresh(true);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are not data rows, and position 2 maps to adapter item 0. The
				// offset of 2 must equal the number of header rows in front of the data.
				if (position >= 2) {
					mTmp = (OriginalityListItem) mAdapter
							.getItem(position - 2);
					String itemId = mTmp.getId();
					int option = getActivity().getIntent()
							.getIntExtra("option", 0);
					if(option==2){
						Intent i = new Intent();
						i.putExtra("name", mTmp.getName());
						i.putExtra("id", mTmp.getId());
						setResult(RESULT_OK,i);
						finish();
					}else{
						// Outside pick mode the details screen opens. Its result comes back as
						// REQEUST_CODE_SEL and is applied to mTmp.
						startActivityForResult(OriginalityDetailsAct
								.newIntent(getActivity(), itemId),
								REQEUST_CODE_SEL);
					}
				}
			}
		});

		// Pull-to-refresh reloads the counts and page 1 and stops audio. Load-more asks for mPage
		// + 1, where mPage is the page updateUI applied last. Both paths end their spinners in the
		// response handlers' onFinish.
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onListViewRefresh() {
				getTotal();
				// "3" passes through getCacheKey unchanged and reaches getCreations as the
				// secret-state argument.
				loadData(1, getCacheKey("3"));
				mMediaPlay.stopPlay();
			}

			@Override
			public void onListViewLoadMore() {
				getTotal();
				loadData(mPage + 1, getCacheKey("3"));
			}
		});
		// First load: the counts and page 1 are requested at once. Each request falls back to its
		// cached JSON on a network failure.
		getTotal();

		loadData(1, getCacheKey("3"));
		mListView.setCanRefresh(true);
		mMediaPlay = new HomeMediaPlayManager();
		// Each player event stops or starts the ticker and resets mTime, then redraws the list so
		// the playing row's time label follows.
		mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
			@Override
			public void onError() {
				showShortToast("音频播放失败");
				mTimeUtil.stop();
				mTime = null;
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onCompletion(boolean comp) {
				mTimeUtil.stop();
				mTime = null;
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPrepare() {
				// Preparing shows zero time. The ticker only starts in onPrepared, when the sound
				// is ready.
				mTime = "00:00:00";
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPrepared() {
				mTimeUtil.start();
				mTime = "00:00:00";
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPause() {
				mTime = null;
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStop() {
				mTimeUtil.stop();
				mTime = null;
				mAdapter.notifyDataSetChanged();
			}
		});
		mTimeUtil = TimeUtil.newInstance();
		// The ticker reports elapsed time, which DateUtil.getSoundTime formats into mTime. Every
		// tick redraws the adapter.
		mTimeUtil.setListener(new TimeUtil.Listener() {
			@Override
			public void onTimeCallback(long time) {
				String timeStr = DateUtil.getSoundTime(time);
				mTime = timeStr;
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Reload used after uploads, returns from other screens and handler code 6: the counts first,
	 * then page 1. Unlike pull-to-refresh it leaves audio playing.
	 */
	public void refreshUI() {
		LogUtils.d("MainFrag->refreshUI");
		getTotal();
		loadData(1, getCacheKey("3"));
	}

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. REQEUST_CODE_LOGIN
	 * has no case there, so a login result only clears mTmp.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_VIDEOS = 2;
	private static final int REQUEST_CODE_SELECT_PICTURE = 3;
	private static final int REQUEST_CODE_FILE_SELECT = 4;
	private static final int REQEUST_CODE_SEL = 5;
	private static final int REQEUST_CODE_NEW_TEXT = 6;
	private static final int REQEUST_CODE_LOGIN = 7;
	private static final int REQUEST_CODE_SELECT_VIDEOS = 8;
	private static final int REQEUST_CODE_REUPLOAD = 9;
	/**
	 * Every bottom-bar action first needs external storage to exist and a logged-in user. Without
	 * a login it opens LoginAct instead.
	 */
	@OnClick({ R.id.ll_bottom_recording, R.id.ll_bottom_pic,
			R.id.ll_bottom_camera, R.id.ll_bottom_text, R.id.ll_bottom_upload })
	public void action(View view) {
		switch (view.getId()) {
		case R.id.ll_bottom_text:
			if(!Environment.getExternalStorageDirectory().exists()){showShortToast("无SD卡");break;}
			if (Constants.hashLogin()) {
				startActivityForResult(NewTextAct.newIntent(getActivity()),
						REQEUST_CODE_NEW_TEXT);// 发布文字内容
			} else {
				startActivityForResult(LoginAct.newIntent(getActivity()),
						REQEUST_CODE_LOGIN);
			}
			break;
		case R.id.ll_bottom_pic:
			if(!Environment.getExternalStorageDirectory().exists()){showShortToast("无SD卡");break;}
			if (Constants.hashLogin()) {
				ActionSheet sheetPicture = ActionSheet
						.getInstance(getActivity());
				// Position 0 takes a photo and 1 picks one from the gallery. The last item only
				// closes the sheet.
				sheetPicture.setItems(new String[] { "拍照", "从相册中选图片", "取消" });
				sheetPicture.setListener(new ActionSheet.IListener() {

					@Override
					public void onItemClicked(int position, int item) {
						switch (position) {
						case 0:
							takePhoto();
							break;
						case 1:
							pickPhoto();
							break;
						default:
							break;
						}
					}
				});

				sheetPicture.show();
			} else {
				startActivityForResult(LoginAct.newIntent(getActivity()),
						REQEUST_CODE_LOGIN);
			}
			break;
		case R.id.ll_bottom_recording:
			// The record button is disabled so a second tap cannot start another recorder while
			// the dialog is open. Each early exit below turns it back on.
			view.setClickable(false);
			if(!Environment.getExternalStorageDirectory().exists()){showShortToast("无SD卡");view.setClickable(true);break;}
			if(!PermissionCheck.canRecordAudio(getActivity())){
				showShortToast("请开启录音权限！");
				view.setClickable(true);
				break;
			}
			if (Constants.hashLogin()) {
				showLuyinDialog(view);
			} else {
				view.setClickable(true);
				startActivityForResult(LoginAct.newIntent(getActivity()),
						REQEUST_CODE_LOGIN);
			}
			break;
		case R.id.ll_bottom_camera:
			if(!Environment.getExternalStorageDirectory().exists()){showShortToast("无SD卡");break;}
			// Video capture needs both camera and microphone permission. FFmpegRecorderActivity
			// returns the recorded file path as the "path" extra.
			if(!PermissionCheck.canUseCamera(getActivity())){
				showShortToast("请开启相机权限！");
				break;
			}
			if(!PermissionCheck.canRecordAudio(getActivity())){
				showShortToast("请开启录音权限！");
				break;
			}
			if (Constants.hashLogin()) {
				startActivityForResult(new Intent(getActivity(),
						FFmpegRecorderActivity.class), REQUEST_CODE_VIDEOS);
			} else {
				startActivityForResult(LoginAct.newIntent(getActivity()),
						REQEUST_CODE_LOGIN);
			}
			break;
		case R.id.ll_bottom_upload:
			if(!Environment.getExternalStorageDirectory().exists()){showShortToast("无SD卡");break;}
			if (Constants.hashLogin()) {
				// Both storages are offered when a phone path exists and differs from the SD path;
				// otherwise only SD is offered. selectPath lines up with items by index. The
				// cancel label is last in both layouts, so selectPath is indexed only for real
				// entries.
				final String path_sd = FileUtil.getSDPath();
				final String path_phone = FileUtil.getPhoneCardSavePath();
				String[] items;
				final String[] selectPath;
				if (path_phone != null && !path_phone.equals(path_sd)) {
					items = new String[] { "SD卡", "手机U盘", "取消" };
					selectPath = new String[] { path_sd, path_phone };
				} else {
					items = new String[] { "SD卡", "取消" };
					selectPath = new String[] { path_sd };
				}
				ActionSheet sheet = ActionSheet.getInstance(getActivity());
				sheet.setItems(items);
				sheet.setListener(new ActionSheet.IListener() {

					@Override
					public void onItemClicked(int position, int item) {
						if (!"取消".equals(items[position])) {
							startActivityForResult(SelectFileAct.newIntent(
									getActivity(), selectPath[position]),
									REQUEST_CODE_FILE_SELECT);
						}
					}
				});
				sheet.show();
			} else {
				startActivityForResult(LoginAct.newIntent(getActivity()),
						REQEUST_CODE_LOGIN);
			}
			break;
		}

	}

	/**
	 * Fetches the count summary. On success the raw JSON is cached under "originalitycount" before
	 * the header refreshes. On a network failure the cached copy is read on a thread and delivered
	 * as COUNT_DB_SUCCESS. A parse error or a non-success status leaves the header as it was.
	 */
	private void getTotal() {
		APIClient.getOriginaltyTotal(new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				// Only the newest count request is kept: the previous handler goes to
				// HttpHanderUtil.cancel and is replaced.
				HttpHanderUtil.cancel(responseHandler);
				responseHandler = this;
			}

			@Override
			public void onFinish() {
				responseHandler = null;
				// Both list indicators are closed here because this request runs next to loadData
				// on refresh and on load-more.
				mListView.onRefreshComplete(null);
				mListView.onLoadMoreComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					BaseResponse<OriginalitySum> data = new Gson()
							.fromJson(
									content,
									new TypeToken<BaseResponse<OriginalitySum>>() {
									}.getType());

					if (data.isSuccess()) {

						OriginalitySum original = data.getData();
						// 缓存数据
						SaveJsonThread saveJsonThread = new SaveJsonThread(
								"originalitycount", content, "1");
						saveJsonThread.start();

						refreshListViewHeader(original);
					}

				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.w(e);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtils.d(content);
				showShortToast(R.string.load_server_failure);
				readCountFromDB = new ReadCountFromDB();
				new Thread(readCountFromDB).start();// 开始读取总条数
			}
		});
	}

	private ReadCountFromDB readCountFromDB;// 总条数类
	private ReadOriginatityFromDB readOriginatityFromDB;// 获取缓存的创意列表
	private String userId;
	private String itemId;

	/**
	 * Loads one page of 20 items. A successful page 1 overwrites the cache under
	 * "originalitycontent"; later pages are not cached, so the offline fallback can only restore
	 * page 1. mHttpHandler is shared with addCreation and getOSSInfo, so starting any one of them
	 * hands the other's pending handler to HttpHanderUtil.cancel.
	 */
	private void loadData(final int page, final String secretstate) {

		APIClient.getCreations(page, 20, -1, secretstate,
				mFolderId, new AsyncHttpResponseHandler() {
					@Override
					protected void onPreExecute() {
						HttpHanderUtil.cancel(mHttpHandler);
						mHttpHandler = this;
					}

					@Override
					public void onFinish() {
						mHttpHandler = null;
						mListView.onRefreshComplete(null);
						mListView.onLoadMoreComplete();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						BaseResponse<List<OriginalityListItem>> data = null;
						try {
							data = new Gson()
									.fromJson(
											content,
											new TypeToken<BaseResponse<List<OriginalityListItem>>>() {
											}.getType());
							// A parse failure, or anything ResponseUtil.checkResponse throws,
							// shows a format error and leaves the list untouched.
							ResponseUtil.checkResponse(data);
						} catch (Exception e) {
							LogUtils.w(e);
							showShortToast(R.string.data_format_error);
							return;
						}
						if (data.isSuccess()) {
							// 缓存创意列表数据
							if (page == 1) {
								SaveJsonThread saveJsonThread = new SaveJsonThread(
										"originalitycontent", content, "1");
								saveJsonThread.start();
							}
							updateUI(data.getData(), page,
									getCacheKey(secretstate));
							// An empty adapter after the update shows the no_main placeholder; any
							// rows hide it.
							if (mAdapter.getCount() < 1) {
								no_main.setVisibility(View.VISIBLE);
							} else {
								no_main.setVisibility(View.GONE);
							}

						} else if (StatusMsg.isNoLogin(data.getStatus())) {
							// A status meaning the session is not logged in opens the login
							// screen.
							startActivity(LoginAct.newIntent(getActivity()));
						} else {
							showShortToast(StatusMsg.getStatusMsg(
									data.getStatus(), data.getMsg()));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtils.d(content);
						showShortToast(R.string.load_server_failure);
						// A network failure falls back to the cached page-1 JSON. It is read off
						// the UI thread and applied through INFO_DB_SUCCESS.
						readOriginatityFromDB = new ReadOriginatityFromDB();// 开始读取Originatity
						new Thread(readOriginatityFromDB).start();

					}
				});
	}

	/**
	 * 更新界面
	 */
	private void updateUI(List<OriginalityListItem> datas, int page, String key) {
		// Recording the page just applied lets load-more ask for the next one.
		mPage = page;
		// Page 1 replaces the rows; any later page is appended.
		if (page == 1 && mAdapter != null) {
			mAdapter.clearData();
		}
		mAdapter.addAllData(datas);
		mAdapter.notifyDataSetChanged();
		// A full page of 20, the size loadData asks for, means more may exist. A short or null
		// page turns load-more off: 20 items keep it on, 13 turn it off.
		if (datas != null && datas.size() >= 20) {
			mListView.setCanLoadMore(true);
		} else {
			mListView.setCanLoadMore(false);
		}

	}

	/**
	 * Returns its argument unchanged; every caller passes the literal "3".
	 */
	private String getCacheKey(String key) {
		return key;
	}

	private void refreshListViewHeader(OriginalitySum original) {
		LogUtils.d("MainFrag->refreshListViewHeader");
		DBManager db = DBManager.getInstance(getActivity());
		// count is the number of creations saved locally and not yet registered with the server.
		// They are merged into the server counts for display.
		int count = db.obtainLocalOriginsTotal(userId);
		// With no local items the banner is hidden and the server numbers are shown as they are.
		if (count == 0) {
			mLayout.getNoCertLayout().setVisibility(View.GONE);
			setOriginalityCount(original);
		} else {
			if (original != null) {
				// The total becomes the server's certified count plus the local count, and noCerts
				// becomes the local count. For example, isCerts "5" and 3 local items give total
				// "8" and noCerts "3". The two ints are added before the empty-string
				// concatenation, so the result is the sum, not "53".
				original.setTotal(Util.String2Int(original.getIsCerts())
						+ count + "");
				original.setNoCerts(count + "");
				setOriginalityCount(original);
			}
			mLayout.getTitleNoCert().setText("您有" + count + "个创意未存证");
			String title = mLayout.getTitleNoCert().getText().toString();
			Spannable word = new SpannableString(title);
			// The red span covers only the digits between the two marker characters. For a count
			// of 12 the markers sit at indexes 1 and 4, so characters 2 and 3 turn red.
			int start = title.indexOf("有");
			int end = title.indexOf("个");
			word.setSpan(new ForegroundColorSpan(Color.RED), start + 1, end,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			mLayout.getTitleNoCert().setText(word);
			mLayout.getNoCertLayout().setVisibility(View.VISIBLE);
			mLayout.getNoCertCount().setText("未存证数：" + count);
			// The last-saved time comes from the first local record, as milliseconds held in a
			// string. A null time hides the label.
			String update = db.findLocalOrigins(userId).get(0).getTime();
			if (update == null) {
				mLayout.getLastNoCertTime().setVisibility(View.INVISIBLE);
			} else {
				mLayout.getLastNoCertTime().setText(DateUtil.getFileLastModified(Util.String2Long(update)));
			}
		}

	}

	/**
	 * 设置title中 的 原创数、存证数、未存证数
	 * 
	 * @param original
	 */
	private void setOriginalityCount(OriginalitySum original) {
		LogUtils.d("MainFrag->setOriginalityCount");
		// Each label is a string resource followed by the raw count text from the summary.
		mLayout.setTextViewText(getResources().getString(
				R.string.originality_total)
				+ original.getTotal());
		mLayout.setTextViewTextYes(getResources().getString(
				R.string.originality_no)
				+ original.getNoCerts());
		mLayout.setTextViewTextNo(getResources().getString(
				R.string.originality_yes)
				+ original.getIsCerts());
	}

	private AlertDialog mDialog;
	private TextView dialogContent;
	private TextView receiptButton;
	private String mTmpFile;
	private String mTmpSound;
	private long mTmpSoundTime;// 存放音频录制的时间
	/**
	 * Current OSS upload. upload cancels any previous one before starting, mHandler drops it on
	 * codes 2, 4 and 5, and onDestroyView cancels it.
	 */
	private TaskHandler mTaskHandler;
	private AsyncHttpResponseHandler mHttpHandler;
	private AsyncHttpResponseHandler mHttpCheckHandler;
	private AsyncHttpResponseHandler mHttpLoadHandler;
	private AsyncHttpResponseHandler mUpdateUser;
	/**
	 * Handler bound to the looper of the thread that creates the fragment. Codes: 1 is the
	 * phone-clock warning after an OSS 403; 2 registers the creation after its OSS upload; 3 is
	 * progress text; 4 uploads the original after its thumbnail; 5 hides loading and refreshes
	 * after a failed upload; 6 refreshes; 7 and 8 show cached JSON.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes 2, 4 and 5 mean an OSS upload has ended, so the stored task handle is dropped.
			if (msg.what == 2 || msg.what == 4 || msg.what == 5) {
				mTaskHandler = null;
			}
			switch (msg.what) {
			case 1:
				showShortToast("手机时间不正确!");
				break;
			case 2:
				addCreation((OriginalityInfo) msg.obj);
				break;
			case 3:
				String content = (String) msg.obj;
				updateLoadingMsg(content);
				break;
			case 4:// 缩略图上传完成后上传原文件
				OriginalityInfo info = (OriginalityInfo) msg.obj;

				// The video cases put the original file path in tmpUrl. The thumbnail's object key
				// is already in info.thumbnail.
				fileUpload(info.tmpUrl, info);

				break;
			case 5:
				hideLoadingView();
				refreshUI();
				break;
			case 6:
				refreshUI();
				break;
			case COUNT_DB_SUCCESS:
				// 更新标题数据
				BaseResponse<OriginalitySum> data = new Gson().fromJson(
						(String) msg.obj,
						new com.google.gson.reflect.TypeToken<BaseResponse<OriginalitySum>>() {
						}.getType());
				OriginalitySum original = data.getData();
				refreshListViewHeader(original);
				break;
			case INFO_DB_SUCCESS:
				// 更新原创列表
				String str = (String) msg.obj;
				BaseResponse<List<OriginalityListItem>> listData = new Gson()
						.fromJson(
								str,
								new com.google.gson.reflect.TypeToken<BaseResponse<List<OriginalityListItem>>>() {
								}.getType());
				// Cached content is always applied as page 1, replacing the rows.
				updateUI(listData.getData(), 1, getCacheKey("3"));

				break;

			}
		};
	};

	/**
	 * Opens the recording dialog and starts recording at once. A dialog left from an earlier call
	 * is dismissed first, and its recorder is stopped with false passed to returnData.
	 */
	private void showLuyinDialog(final View view) {
		if (mDialog != null) {
			mDialog.dismiss();
			stopLuyin(false);
		}
		View content = LayoutInflater.from(getActivity()).inflate(
				R.layout.widage_dialog_record, null);
		dialogContent = (TextView) content.findViewById(R.id.tv_content_record);
		receiptButton = (TextView) content.findViewById(R.id.tv_receipt_record);
		receiptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog button is the only way out. It turns the record button back on and
				// stops the recorder, passing true to returnData.
				view.setClickable(true);
				stopLuyin(true);
				mDialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setView(content);
		// 屏蔽所有按键，只能通过按钮结束录音
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes every key, including back. Together with
				// setCanceledOnTouchOutside(false), the dialog stays open until its button is
				// pressed.
				return true;
			}
		});
		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		startLuyin();
	}

	private TextView cancelButton;
	private TextView uploadButton;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("MainFrag->onActivityResult");
		// Any cancelled or failed result drops the remembered list item and does nothing else.
		if (resultCode != RESULT_OK) {
			mTmp = null;
			return;
		}
		switch (requestCode) {
		case REQEUST_CODE_NEW_TEXT:
			mListView.triggerRefresh(true);
			refreshUI();
			break;
		case REQEUST_CODE_SEL: // 从详细页面返回到主页要做的操作
			refreshUI();
			// Edits from the details screen are copied into the remembered row object, so the row
			// shows them as soon as the adapter redraws.
			if (data != null && mTmp != null) {
				boolean isDelete = data.getBooleanExtra("del", false);// 是否删除了
				String name = data.getStringExtra("name");
				if (!TextUtils.isEmpty(name)) {
					mTmp.setName(name);
				}
				String secretState = data.getStringExtra("secretstate");
				if (!TextUtils.isEmpty(secretState)) {
					mTmp.setSecretstate(secretState);
				}
				boolean isShow = data.getBooleanExtra("isShowTrademark", false);
				// The details screen can ask for the trademark list to open next.
				if (isShow) {
					startActivity(TrademarkListAct.newIntent(getActivity()));
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_CODE_CAMERA:
			// Fixed path that takePhoto passed as EXTRA_OUTPUT, so the camera's photo is expected
			// here.
			String path = Constants.Directorys.TEMP + "takePhotoTemp.jpg";

			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				// A photo that needs rotating is written upright to a new file named by timestamp.
				// If the rotation throws, the unrotated file is used.
				if (ImageUtil.needRotate(path)) {
					String tmpPath = Constants.Directorys.TEMP
							+ new Date().getTime() + ".jpg";
					try{
					ImageUtil.rotatedBitmap(getActivity(), path, tmpPath);
					path = tmpPath;}
					catch(Exception exception){
						showShortToast("图片角度旋转失败");
						LogUtils.w("图片角度旋转失败");
					}
				}
				final String tmpPath2 = path;
				mTmpFile = null;

				boolean isNoFile = false;
				if (tmpPath2 == null || !new File(tmpPath2).exists()) {
					isNoFile = true;
				}
				if (isNoFile) {
					showShortToast("相机应用照片未保存成功");
					return;
				}
				if (ImageUtil.needRotate(path)) {
					String tmpPath = Constants.Directorys.TEMP
							+ new Date().getTime() + ".jpg";
					try {
					ImageUtil.rotatedBitmap(getActivity(), path, tmpPath);
					path = tmpPath;
					} catch (Exception exception) {
						LogUtils.w("图片角度旋转失败");
					}
				}
				final String uploadPath2 = path;
				final OriginalityInfo info = new OriginalityInfo();
				// name and firstTime get the same upload name. DeleteLocalOri later finds the
				// local row by firstTime.
				info.name = Util.getUploadName();
				info.userId = Constants.getUserInfo().getId();
				info.type = String.valueOf(Constants.TYPE_PIC);
				info.firstTime = info.name;

				showLoadingView("正在处理图片");
				// Scaling runs off the UI thread into uploadTmp.jpg, deleting any earlier copy
				// first. A failure returns null and only a toast follows. The gallery case reuses
				// the same temporary file.
				TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, String>() {
					protected String doInBackground(Void... params) {
						String tmpFile2 = Constants.Directorys.TEMP
								+ "uploadTmp.jpg";
						try {
							File file = new File(tmpFile2);
							if (file.exists()) {
								file.delete();
							}
							ImageUtil.getImage(uploadPath2, tmpFile2);
						} catch (Exception e) {
							LogUtils.w(e);
							tmpFile2 = null;
						}
						return tmpFile2;
					}

					protected void onPostExecute(String tmpPath) {
						hideLoadingView();
						if (TextUtils.isEmpty(tmpPath)) {
							showShortToast("图片获取失败");
						} else {
							fileUpload(tmpPath, info);
						}
					};
				});

			} else {
				showShortToast("图片获取失败，请重新拍照");
				return;
			}

			break;
		case REQUEST_CODE_VIDEOS:
			// The recorded video path arrives in the "path" extra. If its thumbnail saves as a PNG
			// under TEMP, the thumbnail is uploaded first and the video follows through mHandler
			// code 4. Otherwise the video is uploaded alone.
			String recordVideoFilePath = data.getStringExtra("path");
			if (recordVideoFilePath != null) {
				Bitmap bitmap = Util
						.getVideoThumbnail(recordVideoFilePath,
								MediaStore.Images.Thumbnails.MINI_KIND);
				String inFile = null;
				if (bitmap != null) {
					File temp = new File(Constants.Directorys.TEMP);
					if (!temp.exists()) {
						Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
					}
					String filePath = Constants.Directorys.TEMP
							+ DateUtil.getTime() + ".png";
					boolean isSaveImage = Util.saveMyBitmap(filePath, bitmap);
					if (isSaveImage) {
						inFile = filePath;
					}
					bitmap.recycle();
				}

				if (inFile != null) {
					final OriginalityInfo info = new OriginalityInfo();
					info.name = Util.getUploadName();
					info.userId = Constants.getUserInfo().getId();
					info.type = String.valueOf(Constants.TYPE_VIDEO);
					// tmpUrl carries the video path through the thumbnail upload to code 4.
					info.tmpUrl = recordVideoFilePath;
					info.firstTime = info.name;
					fileUploadThumbnail(inFile, info);
				} else {
					final OriginalityInfo info = new OriginalityInfo();
					info.name = Util.getUploadName();
					info.userId = Constants.getUserInfo().getId();
					info.type = String.valueOf(Constants.TYPE_VIDEO);
					info.firstTime = info.name;
					fileUpload(recordVideoFilePath, info);
				}
			} else {
				showShortToast("视频未找到");
			}
			break;
		case REQUEST_CODE_SELECT_VIDEOS:
			// A content URI is turned into a file path through the MediaStore DATA column; a URI
			// with no authority is used as a plain file path. The cursor is closed on each exit.
			Uri vedioUri = data.getData();
			if (vedioUri != null) {
				String path2;
				if (!TextUtils.isEmpty(vedioUri.getAuthority())) {
					Cursor cursor = getActivity().getContentResolver().query(
							vedioUri, new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						showShortToast("没找到");
						return;
					}
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (!cursor.moveToFirst() || index < 0) {
						cursor.close();
						showShortToast("没找到");
						return;
					}
					path2 = cursor.getString(index);
					cursor.close();
					LogUtils.i("path=" + path2);
				} else {
					path2 = vedioUri.getPath();
				}
				Bitmap bitmap = Util
						.getVideoThumbnail(path2,
								MediaStore.Images.Thumbnails.MINI_KIND);
				String inFile = null;
				if (bitmap != null) {

					String filePath = Constants.Directorys.TEMP
							+ DateUtil.getTime() + ".png";
					boolean isSaveImage = Util.saveMyBitmap(filePath, bitmap);
					if (isSaveImage) {
						inFile = filePath;
					}
					bitmap.recycle();
				}
				// Offline, a picked video stops here with a toast and is not saved to the local
				// list.
				if (!HttpStateUtil.isConnect(getActivity())) {// 判断网络是否连接
					showShortToast("网络未连接！");
					break;
				}
				showLoadingView();
				if (inFile != null) {
					OriginalityInfo info = new OriginalityInfo();
					info.name = Util.getUploadName();
					info.userId = Constants.getUserInfo().getId();
					info.type = String.valueOf(Constants.TYPE_VIDEO);

					info.tmpUrl = path2;
					fileUploadThumbnail(inFile, info);
				} else {
					OriginalityInfo info = new OriginalityInfo();
					info.name = Util.getUploadName();
					info.userId = Constants.getUserInfo().getId();
					info.type = String.valueOf(Constants.TYPE_VIDEO);

					fileUpload(path2, info);
				}

			} else {
				showShortToast("获取视频异常，请重试！");
			}

			break;
		case REQUEST_CODE_SELECT_PICTURE:
			if (data != null) {
				Uri uri = data.getData();
				String path3;
				// Content URIs are resolved through the DATA column; other URIs are read as file
				// paths.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getActivity().getContentResolver().query(
							uri, new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						showShortToast("图片没找到");
						return;
					}
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (!cursor.moveToFirst() || index < 0) {
						cursor.close();
						showShortToast("图片没找到");
						return;
					}
					path3 = cursor.getString(index);
					cursor.close();
					LogUtils.i("path=" + path3);
				} else {
					path3 = uri.getPath();

				}
				final OriginalityInfo info = new OriginalityInfo();
				info.name = Util.getUploadName();
				info.userId = Constants.getUserInfo().getId();
				info.type = String.valueOf(Constants.TYPE_PIC);
				info.firstTime = info.name;
				showLoadingView("正在处理图片");
				final String filePath = path3;
				// Same scaling into uploadTmp.jpg as the camera case, then fileUpload.
				TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, String>() {
					protected String doInBackground(Void... params) {
						String tmpFile = Constants.Directorys.TEMP
								+ "uploadTmp.jpg";
						try {
							File file = new File(tmpFile);
							if (file.exists()) {
								file.delete();
							}
							ImageUtil.getImage(filePath, tmpFile);
						} catch (Exception e) {
							LogUtils.w(e);
							tmpFile = null;
						}
						return tmpFile;
					}

					protected void onPostExecute(String tmpPath) {
						hideLoadingView();
						if (TextUtils.isEmpty(tmpPath)) {
							showShortToast("图片获取失败");
						} else {
							fileUpload(tmpPath, info);
						}
					};
				});

			}
			break;
		case REQEUST_CODE_REUPLOAD:
			refreshUI();
			break;
		case REQUEST_CODE_FILE_SELECT:
			// SelectFileAct returns a FileInfo whose URL is the chosen file's path. The user names
			// the creation in a dialog before it uploads.
			String url = ((FileInfo) data.getSerializableExtra("fileInfo")).getUrl();
			LogUtils.d(url);
			if (TextUtils.isEmpty(url)) {
				showShortToast("路径地址为空！");
				return;
			}
			final String uploadPath = url;
			final EditText input = new EditText(getActivity());
			String fileName = new File(url).getName();
			input.setText(fileName);
			// Puts the cursor at the end of the suggested name.
			input.setSelection(fileName != null ? fileName.length() : 0);
			KeyboardUtil.showSoftInput(input);
			new AlertDialog.Builder(getActivity())
					.setTitle("请输入创意名称")
					.setView(input)
					.setPositiveButton("存证",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String name = input.getText().toString()
											.trim();
									// The name is trimmed. An empty name, or one over 60
									// characters, is refused with a toast and nothing is uploaded.
									if (TextUtils.isEmpty(name)) {
										showShortToast("请输入文件夹名称");
									} else if (name.length() > 60) {
										showShortToast("名称最多60个字");
									} else {
										final OriginalityInfo info = new OriginalityInfo();
										info.name = name;
										info.userId = Constants.getUserInfo()
												.getId();
										info.firstTime = Util
												.getUploadName();// 获得时间
										// 根据扩展名判断创意类型
										String str = uploadPath.substring(uploadPath.lastIndexOf(".")+1);
										str = str.toLowerCase();
										if(str.equals("png")||str.equals("jpg")||str.equals("bmp")||str.equals("gif")||str.equals("jpeg")){
											info.type = String.valueOf(Constants.TYPE_PIC);
										}else if(str.equals("mp3")||str.equals("amr")||str.equals("rm")||str.equals("swf")||str.equals("wma")||str.equals("wav")){
											info.type = String.valueOf(Constants.TYPE_AUDIO);
										}else if(str.equals("mp4")||str.equals("avi")||str.equals("rmvb")||str.equals("flv")||str.equals("f4v")||str.equals("3gp")){
											info.type = String.valueOf(Constants.TYPE_VIDEO);
										}else{
											info.type = String.valueOf(Constants.TYPE_DOCUMENT);
										}
										info.updatetime = Util
												.getFileSaveTime(uploadPath);
										File file = new File(uploadPath);
										// available() on a freshly opened file stream is used as
										// the file size. If opening fails, the size stays 0 and
										// the upload goes ahead.
										int fileSize = 0;
										FileInputStream fis = null;
										try {
											fis = new FileInputStream(
													file);
											fileSize = fis.available();// 获取文件大小
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											if (fis != null) {
												try {
													fis.close();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										}
										// Whole kilobytes must not exceed 20480. For example,
										// 20,971,520 bytes gives exactly 20480 and passes, while
										// 21,000,000 bytes gives 20507 and is refused.
										if ((fileSize / 1024) > 20480) {// 文件大于20M不上传
											showShortToast("上传文件大小不能超过20M!");
										} else {
											fileUpload(uploadPath, info);
										}
									}
								}

							}).setNegativeButton("取消", null).show();
			break;
		}
		mTmp = null;
	}

	private void pickVideo() {
		Intent wrapperIntent = new Intent();
		wrapperIntent.setAction(Intent.ACTION_PICK);
		wrapperIntent.setType("video/*");
		startActivityForResult(wrapperIntent, REQUEST_CODE_SELECT_VIDEOS);
	}

	private void pickPhoto() {
		Intent wrapperIntent = new Intent();
		wrapperIntent.setAction(Intent.ACTION_PICK);
		wrapperIntent.setType("image/*");
		startActivityForResult(wrapperIntent,
				REQUEST_CODE_SELECT_PICTURE);
	}

	/**
	 * The photo goes to a fixed file under TEMP; the folder is created with the no-media helper
	 * when missing. onActivityResult reads the same path.
	 */
	private void takePhoto() {
		if(!PermissionCheck.canUseCamera(getActivity())){
			showShortToast("请开启相机权限！");
			return;
		}
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			File temp = new File(Constants.Directorys.TEMP);
			if (!temp.exists()) {
				Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
			}
			String tmpPath = Constants.Directorys.TEMP + "takePhotoTemp.jpg";
			File f = new File(tmpPath);
			Uri u = Uri.fromFile(f);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else {
			showShortToast("请安装sd卡");
		}
	}
	/**
	 * Refreshes the stored user profile on each resume while logged in. The stored user is updated
	 * only if still logged in when the reply arrives, then an UPDATE_USER event is posted.
	 */
	private void loadUserInfo() {
		if (Constants.hashLogin()) {
			APIClient.userInfoSearch(new AsyncHttpResponseHandler() {

				@Override
				protected void onPreExecute() {
					HttpHanderUtil.cancel(mUpdateUser);
					mUpdateUser = this;
				}

				@Override
				public void onFinish() {
					super.onFinish();
					mUpdateUser = null;
				}

				@Override
				public void onSuccess(String content) {
					BaseResponse<LoginUser> data = null;
					try {
						data = new Gson()
								.fromJson(
										content,
										new TypeToken<BaseResponse<LoginUser>>() {
										}.getType());
						ResponseUtil.checkResponse(data);
					} catch (Exception e) {
						LogUtils.w(e);
						return;
					}
					if (data.isSuccess() && Constants.hashLogin()) {
						LoginUser loginUser = Constants.getUserInfo();
						loginUser.updateUser(data.getData());
						Constants.saveUserInfo(loginUser);
						EventBus.getDefault().post(
								new EventAction(EventType.UPDATE_USER));
					}
				}
			});
		}
	}

	/**
	 * Uploads a video's thumbnail; the video itself follows through mHandler code 4. Offline, the
	 * video in info.tmpUrl is hashed, saved to the un-certified list and the list refreshed. If
	 * that save throws, the code carries on into the online path.
	 */
	private void fileUploadThumbnail(final String url, final OriginalityInfo info) {
		if(!HttpStateUtil.isConnect(getActivity())){// 无网络时保存到本地
			showShortToast("网络未连接,已将创意保存在未存证列表");
			info.md5 = MD5.toFileMD5(info.tmpUrl);
			try {
				saveLocalOri(info.tmpUrl, info);
				Message msg = new Message();
				msg.what = 6;
				mHandler.sendMessage(msg);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		showLoadingView();
		// OSS credentials are kept in Constants once fetched. When they are absent they are
		// fetched first, and a failure offers a retry dialog that repeats this whole step.
		if (Constants.getOssInfo() != null) {
			showLoadingView();
			upload("正在保存缩略图", url, new OSSUtil.Listener() {
				@Override
				public void onSuccess(int totalSize, String objectkey) {
					Message msg = new Message();
					msg.what = 4;// 接着上传原文件
					info.thumbnail = objectkey;
					msg.obj = info;
					mHandler.sendMessage(msg);
				}
			});
		} else {
			getOSSInfo(new ActionListener() {
				@Override
				public void action() {
					showLoadingView();
					upload("正在保存缩略图", url, new OSSUtil.Listener() {
						@Override
						public void onSuccess(int totalSize, String objectkey) {
							Message msg = new Message();
							msg.what = 4;// 接着上传原文件
							info.thumbnail = objectkey;
							msg.obj = info;
							mHandler.sendMessage(msg);
						}
					});
				}

				@Override
				public void error() {
					hideLoadingView();
					AlertDialogUtil.showAlert(getActivity(), "提交失败",
							"重新提交",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									fileUploadThumbnail(url, info);
									dialog.dismiss();
								}
							});
				}
			});
		}
	}

	/**
	 * 创意提交 （1. 上传文件到oss 2. 调用接口 2 上传 originaltyinfo）
	 * 
	 * @param url
	 * @param info
	 */
	private void fileUpload(final String url, final OriginalityInfo info) {
		// Hashing and copying run off the UI thread. The file is recorded as un-certified before
		// any upload, so a failed upload still leaves it in that list until addCreation succeeds.
		showLoadingView("正在处理新创意");
		TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				info.md5 = MD5.toFileMD5(url);
				try {
					saveLocalOri(url, info);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean saved) {
				// Offline, nothing is uploaded. The toast reports whether the local save worked,
				// and code 6 refreshes.
				if (!HttpStateUtil.isConnect(getActivity())) {// 无网络时只保存到本地
					showShortToast(saved ? "网络未连接,已将创意保存在未存证列表" : "网络未连接,创意保存失败");
					Message msg = new Message();
					msg.what = 6;
					mHandler.sendMessage(msg);
					hideLoadingView();
					return;
				}

				if (Constants.getOssInfo() != null) {
					upload("正在上传文件", url, new OSSUtil.Listener() {
						@Override
						public void onSuccess(int totalSize, String objectkey) {
							Message msg = new Message();
							msg.what = 2;
							info.ossObjectkey = objectkey;
							// Size is sent in megabytes as a decimal string: 1,572,864 bytes gives
							// "1.5". totalSize is the total from the last progress callback.
							info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
							msg.obj = info;
							mHandler.sendMessage(msg);
						}
					});
				} else {
					getOSSInfo(new ActionListener() {
						@Override
						public void action() {
							upload("正在上传文件", url, new OSSUtil.Listener() {
								@Override
								public void onSuccess(int totalSize,String objectkey) {
									Message msg = new Message();
									msg.what = 2;
									info.ossObjectkey = objectkey;
									info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
									msg.obj = info;
									mHandler.sendMessage(msg);
								}
							});
						}

						@Override
						public void error() {
							hideLoadingView();
							AlertDialogUtil.showAlert(getActivity(), "提交失败","重新提交",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											fileUpload(url, info);
											dialog.dismiss();
										}
									});
						}
					});
				}
			}
		});
	}

	/**
	 * Copies the file into both DOCUMENT and LOCAL, passing its md5. It then inserts an
	 * OriginLocalCache row with the name, type, user, md5 and firstTime. Any failure is thrown to
	 * the caller.
	 */
	private void saveLocalOri(String url, final OriginalityInfo info)
			throws Exception {
		// 将原文件复制到doc和local目录
		Util.copyFile(info.md5, url, Constants.Directorys.DOCUMENT);
		Util.copyFile(info.md5, url, Constants.Directorys.LOCAL);
		DBManager db = DBManager.getInstance(getActivity());
		OriginLocalCache originLocalCache = new OriginLocalCache(info.name,
				info.type, info.userId, info.md5, info.firstTime);
		db.insertLocalOrigin(originLocalCache);
	}

	/**
	 * 上传文件到oss
	 * 
	 * @param title
	 * @param path
	 * @param listener
	 */
	private void upload(final String title, String path, final OSSUtil.Listener listener) {
		if (Constants.hashLogin()) {
			Constants.getUserInfo().getId();
		}
		// 获取文件名
		String saveFileName = "";
		// The object name is the current time in milliseconds plus the source extension from the
		// last dot, such as "<millis>.jpg". A path whose last dot is at index 0, or that has no
		// dot, gets no extension.
		int end = path.lastIndexOf(".");
		if (end > 0) {
			String postfix = path.substring(end);
			saveFileName = (new Date().getTime() + "") + postfix;
		} else {
			saveFileName = new Date().getTime() + "";
		}
		// Only one OSS upload runs at a time: a running one is cancelled before the next starts.
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		mTaskHandler = OSSUtil.getInstance().uploadFile(saveFileName, path, null, new SaveCallback() {
				// Holds the total from the latest onProgress so that onSuccess can report it. It
				// stays 0 if no progress arrived.
				int _totalSize;

				@Override
				public void onProgress(String objectKey, int byteCount, int totalSize) {
					_totalSize=totalSize;
					LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
					Message msg = new Message();
					msg.what = 3;
					// Progress text is the title followed by kilobytes sent and the total, both
					// integer-divided. For example, 51200 of 204800 bytes shows "50KB/200KB".
					msg.obj = title + byteCount / 1024 + "KB/"+ totalSize / 1024 + "KB";
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(String objectKey, OSSException e) {
					// A 403 from OSS first raises the phone-clock warning (code 1). Every failure
					// then sends code 5, which hides loading and refreshes.
					if (e != null && e.getOssRespInfo() != null&& e.getOssRespInfo().getStatusCode() == 403) {
						mHandler.sendEmptyMessage(1);
					}
					mHandler.sendEmptyMessage(5);
					if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
						String error = e.toString();
						Exception exception = e.getException();
						LogUtils.w("objectKey:" + objectKey);
						LogUtils.w("info:" + error);
						LogUtils.w(exception);
					}
				}

				@Override
				public void onSuccess(String objectkey) {
					listener.onSuccess(_totalSize,objectkey);
				}
			});
	}

	/**
	 * Registers an uploaded file with the server. On success a dialog shows the server's text, the
	 * list reloads and DeleteLocalOri removes the local copy. A not-logged-in status offers the
	 * login screen. Any other failure offers a retry that calls addCreation again with the same
	 * info.
	 */
	private void addCreation(final OriginalityInfo info) {
		APIClient.addCreation(info, "2", null, new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView("正在保存");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				BaseResponse<AddCreationData> data = null;
				try {
					data = new Gson()
							.fromJson(
									content,
									new TypeToken<BaseResponse<AddCreationData>>() {
									}.getType());
					ResponseUtil.checkResponse(data);
				} catch (Exception e) {
					LogUtils.w(e);
					showShortToast(R.string.data_format_error);
					AlertDialogUtil.showAlert(getActivity(), "提交失败","重新提交",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									addCreation(info);
									dialog.dismiss();
								}
							});
					return;
				}
				if (data.isSuccess()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					View content2 = LayoutInflater.from(getActivity()).inflate(R.layout.widage_dialog_custom_ok, null);
					final TextView contentTextView = (TextView) content2.findViewById(R.id.tv_content_ok);
					contentTextView.setText(data.getData().getInfo());
					final TextView okTextView = (TextView) content2.findViewById(R.id.tv_ok);
					builder.setView(content2);
					final AlertDialog mDialog = builder.create();
					mDialog.show();
					okTextView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
							hideLoadingView();
						}
					});
					mListView.triggerRefresh(true);
					refreshUI();
					// firstTime and userId find the local row that saveLocalOri wrote for this
					// upload.
					new DeleteLocalOri(info.firstTime,info.userId).start();
				} else if (StatusMsg.isNoLogin(data.getStatus())) {
					AlertDialogUtil.showAlert(getActivity(), "您还尚未登录或登录过期", "登录", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									startActivityForResult(LoginAct.newIntent(getActivity()),REQEUST_CODE_LOGIN);
									dialog.dismiss();
								}
							});
				} else {
					AlertDialogUtil.showAlert(getActivity(),
							StatusMsg.getStatusMsg(data.getStatus(),
									data.getMsg()), "重新提交",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									addCreation(info);
									dialog.dismiss();
								}
							});
				}
			}

			@Override
			public void onFailure(Throwable e, String content) {
				showShortToast(R.string.load_server_failure);
				AlertDialogUtil.showAlert(getActivity(), "提交失败","重新提交",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								addCreation(info);
								dialog.dismiss();
							}
						});
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
				hideLoadingView();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancels the profile request, the OSS upload and the ticker, then hands the remaining
		// HTTP handlers to HttpHanderUtil.cancel.
		if (mUpdateUser != null) {
			mUpdateUser.cancel();
			mUpdateUser = null;
		}
		if (mTaskHandler != null) {
			mTaskHandler.cancel();
			mTaskHandler = null;
		}
		if (mTimeUtil != null) {
			mTimeUtil.stop();
			mTimeUtil = null;
		}
		// Drops messages already queued, so pending upload steps and refreshes do not run after
		// the view is gone.
		mHandler.removeCallbacksAndMessages(null);
		HttpHanderUtil.cancel(mHttpHandler, mHttpCheckHandler, mHttpLoadHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logged in: refresh the profile. Otherwise just redraw the rows.
		if (Constants.hashLogin()) {
			loadUserInfo();
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		// Audio stops whenever the fragment pauses.
		mMediaPlay.stopPlay();
		super.onPause();
	}

	private Mp3Recorder mRecordingUtil;

	/**
	 * Starts MP3 recording into TEMP/voicetmp.mp3, stopping any earlier recorder first. The same
	 * file name is reused for every recording.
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
		File temp = new File(Constants.Directorys.TEMP);
		if (!temp.exists()) {
			Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
		}
		String path = Constants.Directorys.TEMP + "voicetmp.mp3";
		mRecordingUtil = new Mp3Recorder();
		mRecordingUtil.setFilePath(path);
		mRecordingUtil.setListener(new OnRecordingListener() {
			@Override
			public void onRecordingComplete(String fileName, long time) {
				// A reported time below 1 or below 2 is rejected, each with its own hint. Anything
				// longer offers an upload dialog.
				if (time < 1) {
					showShortToast("请长按录音键录音");
				} else if (time < 2) {
					showShortToast("录音时间不能小于两秒");
				} else {
					LogUtils.d(fileName);
					LogUtils.d(time + "");

					mTmpSoundTime = time;// 存储音频的录制时间
					mTmpSound = fileName;
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_uploadrecord, null);
					cancelButton = (TextView) content.findViewById(R.id.bt_cancel);
					uploadButton = (TextView) content.findViewById(R.id.bt_upload);
					builder.setView(content);
					final AlertDialog isUploadDialog = builder.create();
					isUploadDialog.show();
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isUploadDialog.dismiss();
						}
					});
					uploadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The upload stores the recorded duration in info.time and sends the
							// MP3 through fileUpload like any other file.
							final OriginalityInfo info = new OriginalityInfo();
							info.name = Util.getUploadName();
							info.userId = Constants.getUserInfo().getId();
							info.time =String.valueOf(mTmpSoundTime);
							info.type = String.valueOf(Constants.TYPE_AUDIO);
							info.firstTime = info.name;
							fileUpload(mTmpSound, info);
							isUploadDialog.dismiss();
						}
					});

				}
			}

			@Override
			public void onRecordingError(Exception e) {
				LogUtils.w(e);
			}

			@Override
			public void onTimeChange(long time) {
				LogUtils.d("正在录音更改:" + time);
				String text = DateUtil.getSoundTime(time);
				LogUtils.d("正在录音更改:" + text);
				if (dialogContent != null) {
					dialogContent.setText(text);
				}
			}
		});
		try {
			mRecordingUtil.startRecording();
		} catch (IllegalStateException e) {
			if(mDialog!=null&&mDialog.isShowing()){
				mDialog.dismiss();
			}
			stopLuyin(false);
			getView().findViewById(R.id.ll_bottom_recording).setClickable(true);
			showShortToast("录音权限可能被安全软件禁止了，请开启录音权限");
		} catch (Exception e) {
			LogUtils.w(e);
			mRecordingUtil = null;
			showShortToast("无法获取录音权限，请重启手机或相应权限设置");
		}
	}

	/**
	 * Stops and releases the current recorder, passing isReturn to returnData. With no recorder
	 * this does nothing.
	 */
	public void stopLuyin(boolean isReturn) {
		if (mRecordingUtil != null) {
			try {
				mRecordingUtil.stopRecording();
				mRecordingUtil.returnData(isReturn);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRecordingUtil = null;
		}
	}

	/**
	 * Fetches OSS credentials and stores them in Constants for later uploads, then calls action().
	 * A parse error, a not-logged-in status (which also opens LoginAct) or any other status calls
	 * error() instead.
	 */
	private void getOSSInfo(final ActionListener listener) {
		APIClient.getOSSInfo(new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				showLoadingView("正在获取认证信息");
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
			}

			public void onFailure(Throwable e, String content) {
				showShortToast(R.string.load_server_failure);
				listener.error();
			};

			@Override
			public void onSuccess(int statusCode, String content) {
				BaseDateResponse<OSSInfo> data = null;
				try {
					data = new Gson()
							.fromJson(
									content,
									new TypeToken<BaseDateResponse<OSSInfo>>() {
									}.getType());
					ResponseUtil.checkResponse(data);
				} catch (Exception e) {
					LogUtils.w(e);
					showShortToast(R.string.data_format_error);
					listener.error();
					return;
				}
				if (data.isSuccess()) {
					Constants.setOssInfo(data.getDate());

					listener.action();
				} else if (StatusMsg.isNoLogin(data.getStatus())) {
					listener.error();
					startActivity(LoginAct.newIntent(getActivity()));
				} else {
					listener.error();
					showShortToast(StatusMsg.getStatusMsg(data.getStatus(),
							data.getMsg()));
				}
			}
		});
	}
	
	/**
	 * Thread that removes the local copy once the server accepts a creation. It finds the user's
	 * local row whose time equals firstTime (the last match wins) and deletes its folder under
	 * LOCAL and the database row. It then posts code 6 to refresh.
	 */
	public class DeleteLocalOri extends Thread{
		private String time; // 创建时间
		private String user;// 用户ID
		public DeleteLocalOri(){}
		public DeleteLocalOri(String firsTime,String userId){
			this.time = firsTime;
			this.user = userId;
		}
		public void run() {
			super.run();
			DBManager db = DBManager.getInstance(getActivity());
			OriginLocalCache origin = new OriginLocalCache();
			for (OriginLocalCache o : db.findLocalOrigins(user)) {
				if (TextUtils.equals(time, o.getTime())) origin = o;
			}
			String localPath  =origin.getLocalPath();
			String sourcePath= Constants.Directorys.LOCAL + localPath+ "/" ;
				File sourceFile=new File(sourcePath);
				FileUtil.delete(sourceFile);
				if(sourceFile.exists()){
					sourceFile.delete();
				}
				db.deleteLocalOrigin(user, localPath, origin.getTitle(), time);
				Message msg = new Message();
				msg.what = 6;
				mHandler.sendMessage(msg);
		}
	}
	/**
	 * 读取缓存总条数
	 */
	private class ReadCountFromDB implements Runnable {

		/**
		 * Reads the cached count JSON off the UI thread and passes the raw string to mHandler as
		 * COUNT_DB_SUCCESS, where it is parsed.
		 */
		public void run() {
			JsonCache cache = DBManager.getInstance(getActivity()).findJsonCache("originalitycount");

			Message msg = mHandler.obtainMessage();
			msg.what = COUNT_DB_SUCCESS;
			msg.obj = cache.getContent();
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 读取缓存的原创数据
	 */
	private class ReadOriginatityFromDB implements Runnable {

		/**
		 * Same for the cached page-1 list stored under "originalitycontent", delivered as
		 * INFO_DB_SUCCESS.
		 */
		public void run() {
			JsonCache cache = DBManager.getInstance(getActivity())
					.findJsonCache("originalitycontent");

			Message msg = mHandler.obtainMessage();
			msg.what = INFO_DB_SUCCESS;
			msg.obj = cache.getContent();
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 线程保存Json
	 */
	private class SaveJsonThread extends Thread {
		/**
		 * Cache key ("originalitycount" or "originalitycontent"), raw server JSON and a version
		 * tag; every caller here passes "1".
		 */
		private String jsonStr;
		private String content;
		private String version;

		public SaveJsonThread(String json, String content, String version) {
			this.jsonStr = json;
			this.content = content;
			this.version = version;
		}

		/**
		 * 运行 更新数据
		 */
		@Override
		public void run() {
			// Writes one JSON cache entry on its own thread, keeping the database write off the UI
			// thread.
			super.run();
			JsonCache jsonCache = new JsonCache(jsonStr, content, version);
			DBManager.getInstance(getActivity()).saveJsonCache(jsonCache);
		}
	}
}
