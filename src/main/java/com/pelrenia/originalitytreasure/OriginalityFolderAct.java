package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.SimpleBaseAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.uimodule.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.ui.service.CopyrightRegisterAct;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityListAdapter;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityDetailsAct;
import com.pelrenia.originalitytreasure.ui.originality.PatentAct;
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

import org.json.JSONObject;

/**
 * 文件夹原创详情以及选择原创详情
 *
 */
public class OriginalityFolderAct extends BaseActivity {
	private static final int REQUEST_CODE_BUSINESS = 0;
	/**
	 * Request code for the details screen; its result reloads the list and patches mOpenedItem in
	 * place.
	 */
	private static final int REQEUST_CODE_SEL = 1;

	@ViewInject(R.id.ly_header_shownumber)
	LinearLayout headerLayout;

	@ViewInject(R.id.ly_business)
	RelativeLayout businessLayout;
	
	/**
	 * 顶部 布局
	 */
	OriginalityHeaderView mLayout;
	
	/**
	 * 顶部右边显示
	 */
	@ViewInject(R.id.iv_header_select_all)
	private TextView selectAllView;
	/**
	 * 所有原创
	 */
	@ViewInject(R.id.tv_ori_sum)
	private TextView originalitySumView;

	@ViewInject(R.id.tv_header_title)
	private TextView titleTextView;

	@ViewInject(R.id.list_view)
	PullRefreshListView mListView;

	/**
	 * 无数据 显示
	 */
	@ViewInject(R.id.no_originality)
	LinearLayout emptyLayout;

	/**
	 * Ticks while audio plays; its callback turns elapsed time into mTime for the adapter.
	 */
	private TimeUtil mTimeUtil;
	private HomeMediaPlayManager mMediaPlay;

	private OriginalityListAdapter mAdapter;
	/**
	 * Elapsed play time shown by the adapter for the playing row; "00:00:00" while preparing and
	 * null whenever playback stops, pauses or fails.
	 */
	private String mTime;
	private String mFolderId;
	// playing item
	private String itemId;

	/**
	 * Secrecy filter sent with every list request and compared against the details screen's result
	 * in onActivityResult.
	 */
	private String mSecretstate = "3";
	/**
	 * Last page handed to updateUI; load-more asks for mPage + 1.
	 */
	private int mPage;

	private OriginalityListItem mOpenedItem;

	/**
	 * 2 selects checklist mode; any other value, including the default 1 used when the extra is
	 * absent, gives browse mode.
	 */
	private int flag;

	@ViewInject(R.id.tv_show_number)
	private TextView selectedSumView;

	/**
	 * Total reported by the server's "total" field, used for the header counts and the selection
	 * map size.
	 */
	private int originalitySum;

	private String folderName;

	private AsyncHttpResponseHandler responseHandler;

	private AsyncHttpResponseHandler mHttpHandler;

	/**
	 * 更新创意列表
	 */
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 is the server total, arg2 the page that was requested and obj the parsed rows,
			// as packed in loadData's onSuccess.
			case 0:
				int sum = msg.arg1;
				int page = msg.arg2;
				List<OriginalityListItem> list = (List<OriginalityListItem>) msg.obj;
				if (flag == 2) {// 当为选择原创状态
					// The checklist adapter is built only on the first message, so its selection
					// map is sized once from the first reported total.
					if (mAdapter == null) {// 只进一次
						mAdapter = new OriginalityListAdapter(
								OriginalityFolderAct.this);
						mAdapter.setFlag(1);
						mAdapter.initSelectedMap(sum);
						mListView.setAdapter(mAdapter);
						originalitySumView.setText("所有创意：" + sum);
					}
					updateUILayout();
					updateUI(list, page, getCacheKey(mSecretstate));
					showEmptyData();
					// A fresh first page starts fully checked; later pages only reset the label,
					// since the newly appended rows are not known to be checked.
					if (page == 1) {
						selectAll();
					} else {
						selectAllView.setText("全选");
					}
				} else {
					// Browse mode swaps in a new adapter on every page-1 load and adds to the
					// existing one for later pages.
					if (page == 1) {
						mAdapter = new OriginalityListAdapter(
								OriginalityFolderAct.this);
						mListView.setAdapter(mAdapter);
					}
					getOriTotal(originalitySum);
					// The listener lets each row ask whether it is the playing item, by id or md5,
					// and which time to show.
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
					mAdapter.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OriginalityListItem item = (OriginalityListItem) v.getTag();
							if (item == null) {
								return;
							}
							int type = Util.String2Int(item.getType());
							switch (type) {
							case Constants.TYPE_PIC:
								if (mMediaPlay.isPlaying())
									mMediaPlay.stopPlay();
								startActivity(PictureShowAct.newIntent(
										OriginalityFolderAct.this,
										item.getMd5(), item.getLocation(),
										false));
								break;
							case Constants.TYPE_AUDIO:
								// Tapping the row that is already playing acts as a stop toggle;
								// tapping another row stops the current track before starting the
								// new one.
								if (mMediaPlay.isPlaying()) {// 正在播放 点同一播放也是暂停
									if (item.getId().equals(itemId)) {// 点自己同id的
										mMediaPlay.stopPlay();
										break;
									}
									mMediaPlay.stopPlay();
								}
								mMediaPlay.setPlayingUrl(item.getLocation());
								mMediaPlay.setTag(item.getMd5());
								itemId = item.getId();
								String local = Util.getLocalUrl(item.getMd5());
								// A known local path is preferred; if that file is gone, the
								// remote location is played instead.
								if (!TextUtils.isEmpty(local)) {
									mMediaPlay.stopPlay();
									File localFile = new File(local);
									if (localFile.exists()) {// 已下载的
										mMediaPlay.startPlay(local);
										mMediaPlay.setPlaying(true);
									} else {
										if (!TextUtils.isEmpty(item
												.getLocation())) {// 本地文件不存在,播放网络地址
											// The query string is cut before playing, e.g.
											// "track.mp3?x=1" becomes "track.mp3".
											if (item.getLocation()
													.contains("?")) {// 去掉地址参数后播放
												mMediaPlay
														.startPlay(item
																.getLocation()
																.substring(
																		0,
																		item.getLocation()
																				.indexOf(
																						"?")));
												mMediaPlay.setPlaying(true);
											} else {
												mMediaPlay.startPlay(item
														.getLocation());
												mMediaPlay.setPlaying(true);
											}
										}
									}
								} else {
									// With no local path, playback restarts from the remote
									// location only when it matches the manager's playing URL.
									if (!TextUtils.isEmpty(item.getLocation())
											&& item.getLocation().equals(
													mMediaPlay.getPlayingUrl())) {
										mMediaPlay.stopPlay();
										mMediaPlay.startPlay(item
												.getLocation());
									}
								}
								break;
							case Constants.TYPE_VIDEO:
								if (mMediaPlay.isPlaying())
									mMediaPlay.stopPlay();
								// 手机视频播放
								startActivity(VideoPlayerAct.getIntent(
										OriginalityFolderAct.this,
										item.getMd5(), item.getLocation()));
								break;
							default:
								break;
							}

						}
					});
					// Runs after the listeners are set so the rows drawn by updateUI can read the
					// current play state.
					updateUI(list, page, getCacheKey(mSecretstate));
					showEmptyData();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Relies on mAdapter already existing; both paths in mHandler create it before calling this.
	 */
	private void showEmptyData() {
		if (mAdapter.getCount() < 1) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	public static Intent newIntent(Context context) {
		return new Intent(context, OriginalityFolderAct.class);
	}

	/**
	 * option 1 opens the details screen on tap; flag picks checklist (2) or browse mode.
	 */
	public static Intent newFolderIntent(Context context, String folderId,
			String folderName, int flag) {
		Intent intent = new Intent(context, OriginalityFolderAct.class);
		intent.putExtra("folderId", folderId);
		intent.putExtra("option", 1);
		intent.putExtra("folderName", folderName);
		intent.putExtra("flag", flag);
		return intent;
	}

	/**
	 * option 2 makes a tapped row end this screen, returning its name and id. No flag is sent, so
	 * browse mode applies.
	 */
	public static Intent newSelectIntent(Context context) {
		Intent intent = new Intent(context, OriginalityFolderAct.class);
		intent.putExtra("option", 2);
		return intent;
	}

	@Override
	public int getContentViewResId() {
		return R.layout.activity_originality_folder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new OriginalityHeaderView(this);
		mMediaPlay = new HomeMediaPlayManager();
		// Each playback event updates mTime and redraws the rows so the playing row shows or hides
		// its timer.
		mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
			@Override
			public void onError() {
				showToast("音频播放失败");
				mTimeUtil.stop();
				mTime = null;

				notifyDataRefresh();
			}

			@Override
			public void onCompletion(boolean normal) {
				mTimeUtil.stop();
				mTime = null;

				notifyDataRefresh();
			}

			@Override
			public void onPrepare() {
				mTime = "00:00:00";
				notifyDataRefresh();
			}

			@Override
			public void onPrepared() {
				mTimeUtil.start();
				mTime = "00:00:00";
				notifyDataRefresh();
			}

			@Override
			public void onPause() {
				mTime = null;
				notifyDataRefresh();
			}

			@Override
			public void onStop() {
				mTimeUtil.stop();
				mTime = null;
				notifyDataRefresh();
			}
		});
		mFolderId = getIntent().getStringExtra("folderId");
		getIntent().getIntExtra("option", 0);
		folderName = getIntent().getStringExtra("folderName");
		flag = getIntent().getIntExtra("flag", 1);
		titleTextView.setText(folderName);
		mTimeUtil = TimeUtil.newInstance();
		mTimeUtil.setListener(new TimeUtil.Listener() {

			@Override
			public void onTimeCallback(long time) {

				// Each tick reformats the elapsed time and redraws so the playing row's timer
				// advances.
				mTime = DateUtil.getSoundTime(time);
				mAdapter.notifyDataSetChanged();

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (flag == 2) {// 选择原创状态
					// Position 0 is not a data row here, so adapter index is position - 1; e.g. a
					// tap at position 3 toggles index 2 in the selection map.
					if (position >= 1) {
						SimpleBaseAdapter.ViewHolder holder = (SimpleBaseAdapter.ViewHolder) view.getTag();
						CheckBox cBox = (CheckBox) holder
								.getView(R.id.cb_search_selected);
						cBox.toggle();

						mAdapter.getIsSelected().put(position - 1,
								cBox.isChecked());

						if (!isSelectAll()) {
							selectAllView.setText("全选");
						} else {
							selectAllView.setText("取消全选");
						}

						mAdapter.notifyDataSetChanged();
						updateUILayout();
					}
				} else {
					// Browse mode skips one more row for the mLayout header added below, so
					// position 3 maps to adapter item 1.
					if (position >= 2) {
						mOpenedItem = mAdapter.getItem(position - 2);
						String itemId = mOpenedItem.getId();
						int option = getIntent().getIntExtra("option", 0);
						if (option == 2) {
							Intent data = new Intent();
							data.putExtra("name", mOpenedItem.getName());
							data.putExtra("id", mOpenedItem.getId());
							setResult(RESULT_OK, data);
							finish();
						} else {
							// mOpenedItem keeps the opened item so onActivityResult can patch or
							// remove it without waiting for the reload.
							startActivityForResult(OriginalityDetailsAct
									.newIntent(OriginalityFolderAct.this,
											itemId), REQEUST_CODE_SEL);
						}
					}
				}
			}
		});

		mListView
				.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
					@Override
					public void onListViewRefresh() {
						refreshUI();
						mMediaPlay.stopPlay();
					}

					@Override
					public void onListViewLoadMore() {
						loadData(mPage + 1, mSecretstate);
					}
				});
		// Checklist mode has no pull-to-refresh and no totals header; browse mode hides the
		// select-all label and adds mLayout above the rows.
		if (flag == 2) {
			mListView.setCanRefresh(false);
			headerLayout.setVisibility(View.VISIBLE);
			businessLayout.setVisibility(View.VISIBLE);
		} else {
			selectAllView.setVisibility(View.INVISIBLE);
			mListView.addHeaderView(mLayout);
			mListView.setCanRefresh(true);
		}

		refreshUI();
	}

	@OnClick({ R.id.iv_header_cacel, R.id.iv_header_select_all,
			R.id.copyright_rigister_myori, R.id.patent_apply_myori })
	public void action(View v) {
		switch (v.getId()) {
		case R.id.iv_header_cacel:
			finish();
			break;
		case R.id.iv_header_select_all:
			if (mAdapter != null && mAdapter.getData() != null) {

				// The label text doubles as the toggle state: "全选" selects every row, "取消全选"
				// clears them all.
				if ("全选".equals(selectAllView.getText())) {
					selectAll();
				} else if ("取消全选".equals(selectAllView.getText())) {
					selectNone();
				}
			}

			break;
		case R.id.copyright_rigister_myori:
			if (!TextUtils.isEmpty(getSelectedId())) {
				// At most 20 checked rows may be sent; zero checked rows gives a null id string
				// and a prompt instead.
				if (getSelectedNumber() <= 20) {
					startActivityForResult(CopyrightRegisterAct.newIntent(this,
							getSelectedId(), ""), REQUEST_CODE_BUSINESS);
				} else {
					showToast("您暂时最多能选择20条创意");
				}
			} else {
				showToast("请先选择创意");
			}
			break;
		case R.id.patent_apply_myori:
			if (!TextUtils.isEmpty(getSelectedId())) {
				if (getSelectedNumber() <= 20) {
					startActivityForResult(PatentAct.newIntent(this,
							getSelectedId(), "", "", 0, "", "", "", ""),
							REQUEST_CODE_BUSINESS);
				} else {
					showToast("您暂时最多能选择20条创意");
				}
			} else {
				showToast("请先选择创意");
			}
			break;
		default:
			break;
		}
	}

	private void selectNone() {
		for (int i = 0; i < mAdapter.getData().size(); i++) {
			mAdapter.getIsSelected().put(i, false);
		}
		mAdapter.notifyDataSetChanged();
		updateUILayout();
		selectAllView.setText("全选");
	}

	private void selectAll() {
		if (mAdapter == null || mAdapter.getData() == null) {
			return;
		}
		// Marks only rows already loaded; the label switches to "取消全选" only when at least one row
		// exists.
		for (int i = 0; i < mAdapter.getData().size(); i++) {
			mAdapter.getIsSelected().put(i, true);
		}
		mAdapter.notifyDataSetChanged();
		updateUILayout();
		if (mAdapter.getData().size() > 0) {
			selectAllView.setText("取消全选");
		} else {
			selectAllView.setText("全选");
		}
	}

	private void refreshUI() {
		loadData(1, mSecretstate);
	}

	/**
	 * @param start
	 * @param secretstate
	 */
	private void loadData(final int start, String secretstate) {
		// 20 is the page size; updateUI relies on it to decide whether more pages may exist. start
		// is treated as the page number throughout.
		APIClient.getCreations(start, 20, -1, secretstate, mFolderId,
				new AsyncHttpResponseHandler() {

					@Override
					protected void onPreExecute() {
						// Cancels any request still running so that only the newest load can
						// deliver rows.
						HttpHanderUtil.cancel(mHttpHandler);
						mHttpHandler = this;
					}

					@Override
					public void onFinish() {
						// Both pull-to-refresh and load-more spinners are ended whatever the
						// outcome.
						mHttpHandler = null;
						mListView.onRefreshComplete(null);
						mListView.onLoadMoreComplete();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						final BaseResponse<List<OriginalityListItem>> response;
						try {
							response = new Gson().fromJson(
									content,
									new TypeToken<BaseResponse<List<OriginalityListItem>>>() {
									}.getType());
							// The total is read from the raw JSON separately from the Gson model;
							// a missing field, a parse error or a failed checkResponse all end
							// with a format-error toast and no update.
							JSONObject jsonObject = new JSONObject(content);
							originalitySum = jsonObject.getInt("total");
							ResponseUtil.checkResponse(response);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.data_format_error);
							return;
						}
						if (response.isSuccess()) {
							Message message = Message.obtain();
							message.what = 0;
							message.arg1 = originalitySum;
							message.arg2 = start;
							message.obj = response.getData();
							mHandler.sendMessage(message);
						} else {
							// A not-logged-in status opens the login screen; any other failure
							// shows the server's message.
							if (StatusMsg.isNoLogin(response.getStatus())) {
								startActivity(LoginAct
										.newIntent(OriginalityFolderAct.this));
							} else {
								String msg = StatusMsg.getStatusMsg(
										response.getStatus(), response.getMsg());
								showToast(msg);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtils.d(content);
						showToast(R.string.load_server_failure);
					}
				});
	}

	/**
	 * 头部 原创总量区域
	 * 
	 * @param count
	 */
	private void getOriTotal(int count) {
		// Both header lines show the same count, and the header's third view is hidden.
		mLayout.setTextViewText(new StringBuilder(getResources().getString(
				R.string.originality_total)).append(count).toString());
		mLayout.setTextViewTextYes(new StringBuilder(getResources().getString(
				R.string.originality_yes)).append(count).toString());

		mLayout.getNoView().setVisibility(View.GONE);

	}

	private String getCacheKey(String secretstate) {
		return secretstate;
	}

	private void updateUI(List<OriginalityListItem> data, int page,
			String cacheKey) {
		// A page-1 load clears existing rows first. A full page of 20 enables load-more; 7 rows,
		// an empty list or null disables it.
		mPage = page;
		if (mAdapter != null) {
			if (page == 1)
				mAdapter.clearData();
			mAdapter.addAllData(data);
			mAdapter.notifyDataSetChanged();
			if (data != null && data.size() >= 20) {
				mListView.setCanLoadMore(true);
			} else {
				mListView.setCanLoadMore(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result drops the remembered item so a later result cannot patch a stale row.
		if (resultCode != RESULT_OK) {
			mOpenedItem = null;
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_BUSINESS:
			setResult(RESULT_OK);
			finish();
			break;
		case REQEUST_CODE_SEL:
			// The list reloads from page 1, but the remembered row is also patched or removed at
			// once so the list looks right before the reload arrives.
			loadData(1, mSecretstate);
			if (data != null) {
				boolean isDeleted = data.getBooleanExtra("del", false);
				if (isDeleted) {
					mAdapter.getData().remove(mOpenedItem);
				}
				String name = data.getStringExtra("name");
				if (!TextUtils.isEmpty(name)) {
					mOpenedItem.setName(name);
				}
				String secretstate = data.getStringExtra("secretstate");
				if (!TextUtils.isEmpty(secretstate)) {
					mOpenedItem.setSecretstate(secretstate);
					// The row is dropped when it no longer fits the filter: filter "2" with a
					// state other than "保密", or filter "1" with a state other than "公开".
					if ("2".equals(mSecretstate) && !"保密".equals(secretstate)
							|| "1".equals(mSecretstate)
							&& !"公开".equals(secretstate)) {
						mAdapter.getData().remove(mOpenedItem);
					}
				}

				boolean isShowTrademark = data.getBooleanExtra(
						"isShowTrademark", false);
				if (isShowTrademark) {
					startActivity(TrademarkListAct.newIntent(this));
				}

				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMediaPlay.stopPlay();
	}

	/**
	 * 获取当前选择的创意数量
	 * 
	 * @return
	 */
	private int getSelectedNumber() {
		// Counts true entries over map indices 0 to size - 1, so the map must hold a value for
		// each of those indices.
		int count = 0;
		if (mAdapter != null && mAdapter.getIsSelected() != null) {
			for (int i = 0; i < mAdapter.getIsSelected().size(); i++) {
				if (mAdapter.getIsSelected().get(i)) {
					count++;
				}
			}
		} else {
			return 0;
		}
		return count;
	}

	/**
	 * 更新选择创意数量的UI
	 */
	private void updateUILayout() {
		selectedSumView.setText("已选创意：" + getSelectedNumber());
	}

	/**
	 * 获取已经选择创意id已逗号的形式分隔
	 * 
	 * @return
	 */

	private String getSelectedId() {
		// Joins the ids of checked rows with commas and drops the trailing comma, so checked ids a
		// and b give "a,b"; no checked rows gives null.
		StringBuffer id = new StringBuffer();
		if (mAdapter != null && mAdapter.getData() != null) {
			for (int i = 0; i < mAdapter.getData().size(); i++) {
				if (mAdapter.getIsSelected().get(i)) {
					OriginalityListItem originalityList = mAdapter.getItem(i);
					id.append(originalityList.getId());
					id.append(",");
				}
			}
		}
		return TextUtils.isEmpty(id.toString()) ? null : id.toString()
				.substring(0, id.toString().length() - 1);
	}

	/**
	 * Same marking as selectAll() but leaves the header label unchanged; count is not used for the
	 * loop.
	 */
	public void selectAll(int count) {
		if (mAdapter == null || mAdapter.getData() == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getData().size(); i++) {
			mAdapter.getIsSelected().put(i, true);
		}
		mAdapter.notifyDataSetChanged();
		updateUILayout();
	}

	/**
	 * True only when every loaded row is checked; an empty list also returns true because the loop
	 * never runs.
	 */
	public boolean isSelectAll() {
		if (mAdapter == null || mAdapter.getData() == null) {
			return false;
		}
		for (int i = 0; i < mAdapter.getData().size(); i++) {
			if (!mAdapter.getIsSelected().get(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimeUtil != null) {
			mTimeUtil.stop();
			mTimeUtil = null;
		}
		// Cancels any list request still in flight so its callbacks cannot touch views after
		// destruction.
		HttpHanderUtil.cancel(mHttpHandler);
		HttpHanderUtil.cancel(responseHandler);
	}

	/**
	 * Playback callbacks can fire before the first load has built the adapter, hence the null
	 * check.
	 */
	private void notifyDataRefresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}
