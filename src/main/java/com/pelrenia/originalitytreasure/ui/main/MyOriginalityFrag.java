/*
 * Shows the current user's works as a pull-to-refresh list, filtered by the secrecy level passed
 * in the fragment arguments, under a header with work counts and any local uncertified works. On
 * view creation and on every refresh, getTotal and loadData send server requests. Successful count
 * responses and first-page responses are saved as JSON cache rows on background threads. On
 * network failure those rows are read back on worker threads and posted to myHandler, which parses
 * them and updates the views. A row's media button plays audio through HomeMediaPlayManager, with
 * TimeUtil ticks feeding mTime to the adapter, or opens the picture or video viewer; a row click
 * either returns the pick to the caller or opens details, whose result edits or removes mTmp.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.BaseFragment;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.uimodule.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.ui.tesify.NoCertListAct;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.model.JsonCache;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.model.OriginalitySum;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityListAdapter;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityDetailsAct;
import com.pelrenia.originalitytreasure.ui.originality.OriginalityListAct;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import java.io.File;
import java.util.List;

/**
 * 作品文件列表
 */
public class MyOriginalityFrag extends BaseFragment {
	@ViewInject(R.id.list_view)
	PullRefreshListView mListView;
	private OriginalityListAdapter mAdapter;

	/**
	 * One player shared by all rows; its playing URL and tag (the item md5) let the adapter tell
	 * which row is active.
	 */
	private HomeMediaPlayManager mMediaPlay;

	private TimeUtil mTimeUtil;
	/**
	 * The row last opened in details; onActivityResult edits or removes this same object, so it
	 * must be the instance held in the adapter's data.
	 */
	private OriginalityListItem mTmp;
	/**
	 * Page number of the last list applied to the adapter; load-more asks for mPage + 1.
	 */
	private int mPage;

	/**
	 * Formatted play position shown on the playing row; set to null whenever playback stops,
	 * pauses, fails or completes.
	 */
	private String mTime;

	/**
	 * Read from the activity intent extra "folderId" and sent with every list request; null when
	 * the activity was started with newIntent or newSelectIntent.
	 */
	private String mFolderId;

	private static final int REQEUST_CODE_SEL = 1;

	/**
	 * Both request codes are dispatched in onActivityResult: the details screen uses
	 * REQEUST_CODE_SEL, the header's uncertified list uses REQEUST_CODE_REUPLOAD.
	 */
	private static final int REQEUST_CODE_REUPLOAD = 2;// 获取未存证的请求码

	private String userId;

	OriginalityHeaderView mLayout;

	private ReadOriginatityFromDB readOriginatityFromDB;
	private ReadCountFromDB readCountFromDB;

	/**
	 * Message what-codes used by the cache reader threads to tell myHandler which JSON they carry.
	 */
	private static final int COUNT_DB_SUCCESS = 1;// 查询原创总量从本地获取成功
	private static final int INFO_DB_SUCCESS = 2;// 查询原创列表从本地获取成功

	/**
	 * Taken from the fragment arguments; sent as the list filter and compared with the detail
	 * screen's result to decide whether an edited row leaves the list.
	 */
	private String mSecretstate;// 作品的密级 （1：公开，2：保密）

	/**
	 * The count request in flight, cancelled when a newer one starts or the fragment is destroyed;
	 * mHttpHandler plays the same role for list requests.
	 */
	private AsyncHttpResponseHandler responseHandler;

	/**
	 * Created with no looper argument, so it runs on the thread that constructs the fragment;
	 * reader threads post cached JSON here so views are only touched on that thread.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops late messages once the fragment is detached, since the updates below need an
			// activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// 数据库原创总量缓存读取成功
			case COUNT_DB_SUCCESS:
				// The message object is the raw response JSON stored under "originalitycount",
				// parsed with the same type as a live count response.
				String countJson = (String) msg.obj;
				BaseResponse<OriginalitySum> responseCount = new Gson().fromJson(countJson,
						new TypeToken<BaseResponse<OriginalitySum>>() {

						}.getType());
				OriginalitySum originalitySum = responseCount.getData();
				refreshListViewHeader(originalitySum);
				break;

			// 数据库原创列表缓存读取成功
			case INFO_DB_SUCCESS:
				String json1 = (String) msg.obj;
				BaseResponse<List<OriginalityListItem>> response = new Gson().fromJson(json1,
						new TypeToken<BaseResponse<List<OriginalityListItem>>>() {

						}.getType());
				// The cache holds only a first page, so it is applied as page 1 and replaces the
				// current rows.
				updateUI(response.getData(), 1, getCacheKey(mSecretstate));
				break;
			}

		}
	};

	/**
	 * Set in onPreExecute and cleared in onFinish; a new loadData cancels it first, so only the
	 * latest page request reaches updateUI.
	 */
	private AsyncHttpResponseHandler mHttpHandler;

	/**
	 * These factories build intents for OriginalityListAct; the "option" extra is read on row
	 * click, where 2 returns the picked work instead of opening details.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, OriginalityListAct.class);
	}

	public static Intent newFolderIntent(Context context, String folderId) {
		Intent intent = new Intent(context, OriginalityListAct.class);
		intent.putExtra("folderId", folderId);
		intent.putExtra("option", 1);
		return intent;
	}

	public static Intent newSelectIntent(Context context) {

		Intent intent = new Intent(context, OriginalityListAct.class);
		intent.putExtra("option", 2);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set when the fragment is created.
		mSecretstate = getArguments().getString("mSecretstate");
	}

	@Override
	protected int getContentView() {
		return R.layout.my_originality_frag;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// User id used to count and find this user's local uncertified works in
		// refreshListViewHeader.
		userId = Constants.getUserInfo().getId();
		mLayout = new OriginalityHeaderView(getActivity());

		// The uncertified list is opened for a result; RESULT_OK triggers refreshUI.
		mLayout.getNoCertLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivityForResult(new Intent(getActivity(), NoCertListAct.class), REQEUST_CODE_REUPLOAD);
			}
		});
		/*********** 音频播放控制器事件 **********/
		mMediaPlay = new HomeMediaPlayManager();
		// Player events drive the row timer: prepare shows "00:00:00", prepared starts ticking,
		// and stop, pause, completion or error stop the ticker and clear mTime; each redraws the
		// list so the playing row updates.
		mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {

			@Override
			public void onError() {
				showShortToast("音频播放失败");
				mTimeUtil.stop();
				mTime = null;
				mAdapter.notifyDataSetChanged();

			}

			@Override
			public void onCompletion(boolean isManualStop) {
				mTimeUtil.stop();
				mTime = null;
				mAdapter.notifyDataSetChanged();

			}

			@Override
			public void onPrepare() {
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
				mTimeUtil.stop();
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

		mFolderId = getActivity().getIntent().getStringExtra("folderId");

		int option = getActivity().getIntent().getIntExtra("option", 0);
		mAdapter = new OriginalityListAdapter(getActivity());
		// The adapter pulls playback state through this listener on every redraw rather than
		// holding its own copy; getId always returns null here.
		mAdapter.setListener(new OriginalityListAdapter.Listener() {

			@Override
			public String getTime() {
				return mTime;
			}

			@Override
			public String getPlayUrl() {
				return mMediaPlay.getPlayingUrl();
			}

			@Override
			public boolean isPlay() {
				return mMediaPlay.isPlaying();
			}

			@Override
			public String getId() {
				return null;
			}

			@Override
			public String getMd5() {
				return mMediaPlay.getTag();
			}
		});
		mAdapter.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each media button carries its item as the view tag; a button without one does
				// nothing.
				OriginalityListItem item = (OriginalityListItem) view.getTag();

				if (item != null) {
					mMediaPlay.stopPlay();

					// The type string is converted to an int; a value matching no case only stops
					// the current playback.
					int type = Util.String2Int(item.getType());

					switch (type) {
					case Constants.TYPE_AUDIO:// 音频
						mMediaPlay.setPlayingUrl(item.getLocation());
						mMediaPlay.setTag(item.getMd5());
						String path = Util.getLocalUrl(item.getMd5());
						if (!TextUtils.isEmpty(path)) {
							mMediaPlay.stopPlay();
							File file = new File(path);
							if (file.exists()) {	
								mMediaPlay.setTag(item.getMd5());
								mMediaPlay.startPlay(path);
							} else if (!TextUtils.isEmpty(item.getLocation())
									&& item.getLocation().equals(mMediaPlay.getPlayingUrl())) {
									mMediaPlay.stopPlay();
									mMediaPlay.setTag(item.getMd5());
								mMediaPlay.startPlay(stripQuery(item.getLocation()));
							}
						} else if (!TextUtils.isEmpty(item.getLocation())
								&& item.getLocation().equals(mMediaPlay.getPlayingUrl())) {
								mMediaPlay.stopPlay();
								mMediaPlay.startPlay(stripQuery(item.getLocation()));
						}
						break;
					case Constants.TYPE_PIC:// 图片
						if (mMediaPlay.isPlaying()) {
							mMediaPlay.stopPlay();
						}
						// The picture viewer gets the location without its query string, while the
						// video player gets it unchanged.
						startActivity(PictureShowAct.newIntent(getActivity(), item.getMd5(),
								stripQuery(item.getLocation()),
								false));
						break;
					case Constants.TYPE_VIDEO:// 视频
						if (mMediaPlay.isPlaying()) {
							mMediaPlay.stopPlay();
						}
						startActivity(
								VideoPlayerAct.getIntent(getActivity(), item.getMd5(), item.getLocation()));
						break;
					}
				}
			}
		});

		// Created after the listeners above are set, but those only reach mTimeUtil on media
		// events, which need a click after this view is set up.
		mTimeUtil = TimeUtil.newInstance();
		mTimeUtil.setListener(new TimeUtil.Listener() {

			@Override
			public void onTimeCallback(long second) {

				String time = DateUtil.getSoundTime(second);
				mTime = time;
				mAdapter.notifyDataSetChanged();
			}
		});

		// The header goes in before the adapter is attached.
		mListView.addHeaderView(mLayout);

		mListView.setAdapter(mAdapter);

		mListView.triggerRefresh(true);

		/********** 列表控制器事件 ********/
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions 0 and 1 are header rows, mLayout being one of them, so adapter index
				// is position - 2; position 2 maps to the first work.
				if (position >= 2) {
					mTmp = mAdapter.getItem(position - 2);

					String originalityId = mTmp.getId();

					int option = getActivity().getIntent().getIntExtra("option", 0);
					// Select mode returns the work's name and id with RESULT_OK and closes the
					// screen.
					if (option == 2) {
						Intent data = new Intent();
						data.putExtra("name", mTmp.getName());
						data.putExtra("id", mTmp.getId());
						setResult(RESULT_OK, data);
						finish();
					} else {

						startActivityForResult(OriginalityDetailsAct.newIntent(getActivity(), originalityId),
								REQEUST_CODE_SEL);
					}

				}
			}
		});

		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onListViewRefresh() {
				// Pull-to-refresh refetches counts and page 1, and stops audio because the rows
				// are about to be replaced.
				getTotal();
				loadData(1, mSecretstate);
				mMediaPlay.stopPlay();

			}

			@Override
			public void onListViewLoadMore() {
				getTotal();
				loadData(mPage + 1, mSecretstate);
			}
		});
		mListView.setCanRefresh(true);
		refreshUI();
	}

	// 原创列表获取
	private void loadData(final int start, final String secretstate) {

		// Page size 20 is the same number updateUI uses to decide whether more pages may exist.
		APIClient.getCreations(start, 20, -1, secretstate, mFolderId, new AsyncHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
			}

			@Override
			public void onFinish() {
				mHttpHandler = null;
				// Both refresh and load-more indicators are reset whichever gesture started the
				// request.
				mListView.onRefreshComplete(null);
				mListView.onLoadMoreComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse<List<OriginalityListItem>> response;
				try {
					response = new Gson().fromJson(content,
							new TypeToken<BaseResponse<List<OriginalityListItem>>>() {
							}.getType());

					// A parse failure or a throw from checkResponse shows a format error and ends
					// handling without touching the list.
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showShortToast(R.string.data_format_error);
					return;
				}

				if (response.isSuccess()) {
					// Only page 1 is cached, under key "originalitycontent", so the offline
					// fallback always shows the first page.
					if (start == 1) {
						new SaveJsonThread("originalitycontent", content, "1").start();
					}
					updateUI(response.getData(), start, getCacheKey(secretstate));
				} else if (StatusMsg.isNoLogin(response.getStatus())) {
					startActivity(LoginAct.newIntent(getActivity()));
				} else {
					showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtils.d(content);
				showShortToast(R.string.load_server_failure);

				// On network failure the cached first page is read on a worker thread and
				// delivered through myHandler as INFO_DB_SUCCESS.
				readOriginatityFromDB = new ReadOriginatityFromDB();
				new Thread(readOriginatityFromDB).start();
			}
		});
	}

	private void getTotal() {
		APIClient.getOriginaltyTotal(new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(responseHandler);
				responseHandler = this;
			}

			@Override
			public void onFinish() {
				responseHandler = null;
				mListView.onRefreshComplete(null);
				mListView.onLoadMoreComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				try {

					BaseResponse<OriginalitySum> response = new Gson().fromJson(content,
							new TypeToken<BaseResponse<OriginalitySum>>() {
							}.getType());
					// Unsuccessful count responses are ignored without a message; successful ones
					// are cached under "originalitycount" before the header is redrawn.
					if (response.isSuccess()) {
						OriginalitySum originalitySum = response.getData();
						new SaveJsonThread("originalitycount", content, "1").start();
						refreshListViewHeader(originalitySum);
					}
				} catch (Exception e) {
					LogUtils.w(e);
					showShortToast(R.string.data_format_error);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtils.d(content);
				showShortToast(R.string.load_server_failure);

				readCountFromDB = new ReadCountFromDB();
				new Thread(readCountFromDB).start();
			}
		});
	}

	/**
	 * @Description:保存json类
	 */
	private class SaveJsonThread extends Thread {

		/**
		 * Despite its name, jsonStr is the cache key, such as "originalitycount"; content is the
		 * raw response body.
		 */
		private String jsonStr;

		private String content;

		private String version;

		public SaveJsonThread(String str, String content, String version) {
			jsonStr = str;
			this.content = content;
			this.version = version;
		}

		@Override
		public void run() {
			super.run();
			// The database write runs on this thread so saving never blocks the caller.
			JsonCache jsonchache = new JsonCache(jsonStr, content, version);
			DBManager.getInstance(getActivity()).saveJsonCache(jsonchache);
		}
	}

	/**
	 * @Description:读取原创总量线程
	 */
	private class ReadCountFromDB implements Runnable {

		@Override
		public void run() {
			// Reads the cached count row and sends its raw JSON to myHandler for parsing on the
			// handler's thread.
			JsonCache chache = DBManager.getInstance(getActivity()).findJsonCache("originalitycount");
			Message msg = myHandler.obtainMessage();
			msg.what = COUNT_DB_SUCCESS;
			msg.obj = chache.getContent();
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * @Description:读取原创列表线程
	 */
	private class ReadOriginatityFromDB implements Runnable {

		@Override
		public void run() {
			// Same as the count reader, but for the cached first page of the list.
			JsonCache chache = DBManager.getInstance(getActivity()).findJsonCache("originalitycontent");
			Message msg = myHandler.obtainMessage();
			msg.what = INFO_DB_SUCCESS;
			msg.obj = chache.getContent();
			myHandler.sendMessage(msg);
		}
	}

	// 缓存的key (无用)
	private String getCacheKey(String secretstate) {
		// Returns secretstate unchanged; updateUI does not use the key it receives.
		return secretstate;
	}

	/**
	 * Cuts the query string: "a.mp3?x=1" becomes "a.mp3", and a URL without "?" is returned as is.
	 */
	private static String stripQuery(String url) {
		int index = url.indexOf("?");
		return index < 0 ? url : url.substring(0, index);
	}

	private void updateUI(List<OriginalityListItem> list, int start, String key) {

		mPage = start;
		// Page 1 replaces the rows; any later page appends to them.
		if (start == 1) {
			if (mAdapter != null) {
				mAdapter.clearData();
			}
		}
		mAdapter.addAllData(list);
		mAdapter.notifyDataSetChanged();
		// A full page keeps load-more enabled: 20 items allow another request, while 13 or a null
		// list disable it.
		if (list != null && list.size() >= 20) {
			mListView.setCanLoadMore(true);
		} else {
			mListView.setCanLoadMore(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK forgets the opened row and changes nothing else.
		if (resultCode != RESULT_OK) {
			mTmp = null;
			return;
		}
		switch (requestCode) {
		case REQEUST_CODE_REUPLOAD:
			// Refetches the counts and the first page.
			refreshUI();
			break;
		case REQEUST_CODE_SEL:
			if (data != null) {
				// The details screen reports a deletion with "del"; the opened row is removed from
				// the adapter's data.
				boolean isDes = data.getBooleanExtra("del", false);
				if (isDes) {
					mAdapter.getData().remove(mTmp);
				}
				String name = data.getStringExtra("name");

				if (!TextUtils.isEmpty(name)) {
					mTmp.setName(name);
				}

				String secretstate = data.getStringExtra("secretstate");

				if (!TextUtils.isEmpty(secretstate)) {
					mTmp.setSecretstate(secretstate);
					// The list filter code is compared with the returned label: with filter "1" a
					// row now labelled "保密" leaves the list, with filter "2" a row not labelled
					// "保密" leaves it; any other filter never removes.
					if (("2".equals(mSecretstate) && !"保密".equals(secretstate))
							|| ("1".equals(mSecretstate) && !"公开".equals(secretstate))) {
						mAdapter.getData().remove(mTmp);
					}
				}

				// Opens the trademark list after the edits are applied; the list is then redrawn
				// once.
				boolean isShowTrademark = data.getBooleanExtra("isShowTrademark", false);
				if (isShowTrademark) {
					startActivity(TrademarkListAct.newIntent(getActivity()));
				}
				mAdapter.notifyDataSetChanged();
			}

			break;
		}
	}

	/**
	 * 初始化内容
	 *
	 * @param original
	 *            作品数量对象
	 */
	private void setOriginalityCount(OriginalitySum original) {
		// Each header line is a string resource prefix followed by the count string from the
		// summary.
		mLayout.setTextViewText(getResources().getString(R.string.originality_total) + original.getTotal());
		mLayout.setTextViewTextYes(getResources().getString(R.string.originality_no) + original.getNoCerts());
		mLayout.setTextViewTextNo(getResources().getString(R.string.originality_yes) + original.getIsCerts());

	}

	/**
	 * 刷新页面
	 */
	public void refreshUI() {
		getTotal();
		loadData(1, mSecretstate);
	}

	/**
	 * 显示未存证
	 *
	 * @param originalitySum
	 *            作品数量对象
	 */
	private void refreshListViewHeader(OriginalitySum originalitySum) {
		DBManager dbManager = DBManager.getInstance(getActivity());
		int localOriginsTotal = dbManager.obtainLocalOriginsTotal(userId);
		// With no local uncertified works the block is hidden and the server counts are shown
		// unchanged.
		if (localOriginsTotal == 0) {
			// 不显示未存证
			mLayout.getNoCertLayout().setVisibility(View.GONE);
			setOriginalityCount(originalitySum);

		} else {
			// 显示未存证，并且原创总量等于未存证+已存证
			if (originalitySum != null) {
				// Local uncertified works replace the server's uncertified count: isCerts "5" with
				// 3 local works gives total "8" and noCerts "3".
				originalitySum.setTotal(String.valueOf(Util.String2Int(originalitySum.getIsCerts()) + localOriginsTotal));
				originalitySum.setNoCerts(String.valueOf(localOriginsTotal));
				setOriginalityCount(originalitySum);

			}
			mLayout.getTitleNoCert().setText("您有" + localOriginsTotal + "个创意未存证");
			String str = mLayout.getTitleNoCert().getText().toString();
			Spannable spannable = new SpannableString(str);
			// 将数量标红
			int first = str.indexOf("有");
			int last = str.indexOf("个");
			spannable.setSpan(new ForegroundColorSpan(Color.RED), first + 1, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mLayout.getTitleNoCert().setText(spannable);
			mLayout.getNoCertLayout().setVisibility(View.VISIBLE);
			mLayout.getNoCertCount().setText("未存证数：" + localOriginsTotal);
			// Element 0 of findLocalOrigins is taken as the latest uncertified work, so that call
			// must return rows whenever the count above is nonzero.
			String strTime = dbManager.findLocalOrigins(userId).get(0).getTime();// 获取最新未存证创意的时间
			if(strTime == null) {
				// INVISIBLE hides the time but keeps its space in the layout.
				mLayout.getLastNoCertTime().setVisibility(View.INVISIBLE);
			} else {
				mLayout.getLastNoCertTime().setText(DateUtil.getFileLastModified(Util.String2Long(strTime)));
				mLayout.getLastNoCertTime().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Audio stops whenever the fragment leaves the foreground.
		mMediaPlay.stopPlay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTimeUtil != null) {
			mTimeUtil.stop();
			mTimeUtil = null;
		}
		// Both in-flight requests are cancelled and queued cache messages are dropped, so no
		// callback updates views after destruction.
		HttpHanderUtil.cancel(mHttpHandler);
		HttpHanderUtil.cancel(responseHandler);
		myHandler.removeCallbacksAndMessages(null);
	}
}
