/*
 * Shows a paged list of the user's items under a header of totals, with three filter tabs: all,
 * open and private send secretstate "3", "1" and "2". Switching tabs stores the filter, clears the
 * adapter and starts a pull refresh. The refresh listener then fetches the totals and page 1, and
 * load-more fetches page mPage+1. The adapter reads playback state through its Listener (playing
 * URL, tag, time text), so each notifyDataSetChanged from player or timer callbacks redraws the
 * playing row. Launch option 2 returns the tapped item's name and id. The other options open the
 * details screen and apply the returned changes to that item.
 */
package com.pelrenia.originalitytreasure.ui.originality;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.uimodule.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.model.OriginalitySum;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityListAdapter;
import com.pelrenia.originalitytreasure.ui.main.originalities.OriginalityDetailsAct;
import com.pelrenia.originalitytreasure.ui.folder.FoldersAct;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import java.lang.reflect.Type;
import java.util.List;

//[我的创意列表]
public class OriginalityListAct extends BaseActivity{
	
	/**
	 * Header view added to the list; getTotal writes the totals text into it.
	 */
	OriginalityHeaderView mLayout;
	
	/**
	 * Folder id from the intent, null when none was passed; it is sent with each list request.
	 */
	private String mFolderId;
	@ViewInject(R.id.list_view)
	PullRefreshListView mListView;
	
	private OriginalityListAdapter mAdapter;
	
	private HomeMediaPlayManager mMediaPlay;
	
	/**
	 * Handler of the list request now running; getTotal uses its own slot, so neither request
	 * cancels the other.
	 */
	private AsyncHttpResponseHandler mHttpHandler;
	
	private AsyncHttpResponseHandler responseHandler;
	
	private TimeUtil mTimeUtil;
	
	/**
	 * Elapsed play time shown on the playing row; null means no time is shown.
	 */
	private String mTime;
	
	/**
	 * Last page loaded, set in updateUI; load-more asks for the page after it.
	 */
	private int mPage;
	
	@ViewInject(R.id.tv_all)
	TextView mAll;
	@ViewInject(R.id.tv_open)
	TextView mOpen;
	@ViewInject(R.id.tv_private)
	TextView mPrivate;
	
	/**
	 * Current filter. It is null until the first switchTag, so the initial "all" selection always
	 * applies.
	 */
	private String mSecretstate;
	
	private static final int REQEUST_CODE_SEL = 1;
	
	/**
	 * Item last opened in the details screen; onActivityResult edits or removes it.
	 */
	private OriginalityListItem mTmp;
	
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, OriginalityListAct.class);
		return intent;
	}
	
	
	/**
	 * Option 1 filters by folder and shows the header without the folder button, which only option
	 * 0 gets.
	 */
	public static Intent newFolderIntent(Context context, String folderId) {
		Intent intent = new Intent(context, OriginalityListAct.class);
		intent.putExtra("folderId", folderId);
		intent.putExtra("option", 1);
		return intent;
	}
	
	/**
	 * Option 2 is a picker: tapping a row returns it to the caller instead of opening details.
	 */
	public static Intent newSelectIntent(Context context) {
		Intent intent = new Intent(context, OriginalityListAct.class);
		intent.putExtra("option", 2);
		return intent;
	}
	
	@Override
	public int getContentViewResId() {
		return R.layout.act_originality_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new OriginalityHeaderView(this);
		mMediaPlay  = new HomeMediaPlayManager();
		// These callbacks use mTimeUtil and mAdapter, which are created further down in onCreate.
		// Preparing resets the time to 00:00:00, and preparing finished also starts the timer.
		// Error, completion and stop halt the timer and clear the time. Pause only clears the
		// time.
		mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {

			@Override
			public void onError() {
				showToast("音频播放失败");
				mTimeUtil.stop();
				mTime = null;
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onCompletion(boolean hasError) {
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
		
		mFolderId = getIntent().getStringExtra("folderId");
		int option = getIntent().getIntExtra("option", 0);
		
		if (option == 0) {
			initHeader(R.string.my_originality , R.drawable.btn_head_folder , new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(FoldersAct.newIntent(OriginalityListAct.this));
				}
			});
		} else {
			initHeader(R.string.my_originality);
		}
		
		mAdapter = new OriginalityListAdapter(this);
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
				return null;
			}
			
		});
		// Each clicked view carries its item as a tag. Pictures and videos open their viewers. For
		// audio, tapping the row whose location equals the playing URL stops it. Otherwise the
		// local path built from md5 is played when md5 exists, else the remote location.
		mAdapter.setClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				OriginalityListItem item = (OriginalityListItem) v.getTag(); 
				if (item != null) {
					mMediaPlay.stopPlay();
					switch (Util.String2Int(item.getType())) {
					case Constants.TYPE_PIC:
						if (mMediaPlay.isPlaying()) {
							mMediaPlay.stopPlay();
						}
						startActivity(PictureShowAct.newIntent(OriginalityListAct.this , item.getMd5(), item.getLocation(),false));
						break;
					case Constants.TYPE_AUDIO:
						if (!TextUtils.isEmpty(item.getLocation()) && item.getLocation().equals(
								mMediaPlay.getPlayingUrl())) {
							mMediaPlay.stopPlay();
						} else {
							mMediaPlay.stopPlay();
							String urlString = item.getLocation();
							if (item.getMd5() != null) {
								urlString = Util.getLocalUrl(item.getMd5());
							}
							// The md5 is stored as the player's tag so the adapter can match the
							// playing row through getMd5.
							mMediaPlay.setTag(item.getMd5());
							mMediaPlay.startPlay(urlString);
						}
						break;
					case Constants.TYPE_VIDEO:
						if (mMediaPlay.isPlaying()) {
							mMediaPlay.stopPlay();
						}
						startActivity(VideoPlayerAct.getIntent(OriginalityListAct.this, item.getMd5(), item.getLocation()));
						break;
					default:
						break;
					}
				}
			}
		});
		
		mTimeUtil = TimeUtil.newInstance();
		// Each tick formats the elapsed time and redraws the list so the playing row shows it.
		mTimeUtil.setListener(new TimeUtil.Listener() {

			@Override
			public void onTimeCallback(long time) {
				String timeStr = DateUtil.getSoundTime(time);
				mTime = timeStr;
				mAdapter.notifyDataSetChanged();
			}
			
		});
		mListView.addHeaderView(mLayout);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first two list positions are not adapter items: position 2 is item 0, and
				// position 5 is item 3.
				if (position >= 2) {
					mTmp = mAdapter.getItem(position - 2);
					String mid = mTmp.getId();
					int op = getIntent().getIntExtra("option", 0);
					if (op == 2) {
						Intent i = new Intent();
						i.putExtra("name", mTmp.getName());
						i.putExtra("id", mTmp.getId());
						setResult(RESULT_OK, i);
						finish();
					} else {
						startActivityForResult(
								OriginalityDetailsAct.newIntent(OriginalityListAct.this,
										mid), REQEUST_CODE_SEL);
					}
				}
			}
			
		});
		// Pull-to-refresh reloads the totals and page 1 and stops audio. Load-more fetches the
		// next page and also refetches the totals.
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onListViewRefresh() {
				getTotal();
				loadData(1 , mSecretstate);
				mMediaPlay.stopPlay();
			}

			@Override
			public void onListViewLoadMore() {
				getTotal();
				loadData(mPage + 1 ,  mSecretstate);
			}

		});
		mListView.setCanRefresh(true);
		// Selects "all" at start-up, which through setTagStyle starts the first load.
		switchTag(R.id.tv_all);
	}
	
	/**
	 * Tapping the tab that is already selected does nothing and does not reload.
	 */
	private void switchTag(int id) {
		int selectColor = Color.parseColor("#f25500");
		int unSelectColor = Color.parseColor("#6c6c6c");
		int selectBgColor = Color.parseColor("#FFFFFF");
		int unSelectBgColor = Color.parseColor("#F1F1F1");
		switch (id) {
		case R.id.tv_all:
			if (!"3".equals( mSecretstate)) {
				setTagStyle("3" , selectColor, selectBgColor, unSelectColor, unSelectBgColor, unSelectColor, unSelectBgColor);
			}
			break;
		case R.id.tv_open:
			if (!"1".equals( mSecretstate)) {
				setTagStyle("1" , unSelectColor, unSelectBgColor, unSelectColor, unSelectBgColor, selectColor, selectBgColor);
			}
			break;
		case R.id.tv_private:
			if (! "2".equals(  mSecretstate)) {
				setTagStyle("2" , unSelectColor, unSelectBgColor, selectColor, selectBgColor, unSelectColor, unSelectBgColor);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Colours come in the order all, private, open. The data is cleared before the refresh so rows
	 * from the old filter vanish at once.
	 */
	private void setTagStyle(String secretstate , int allColor , int allBgColor , int privateColor ,int priavteBgColor ,int openColor , int openBgColor) {
		mSecretstate = secretstate;
		
		mAll.setTextColor(allColor);
		mPrivate.setTextColor(privateColor);
		mOpen.setTextColor(openColor);
		mAll.setBackgroundColor(allBgColor);
		mPrivate.setBackgroundColor(priavteBgColor);
		mOpen.setBackgroundColor(openBgColor);
		mAdapter.clearData();
		mAdapter.notifyDataSetChanged();
		mListView.triggerRefresh(true);
	}
	
	@OnClick({R.id.tv_all , R.id.tv_private , R.id.tv_open})
	public void tagAction(View view) {
		switchTag(view.getId());
	}

	private void loadData(final int page ,final String secretstate) {
		// Asks for 20 per page, the same size updateUI tests to decide whether more pages exist.
		APIClient.getCreations(page, 20, -1 , secretstate, mFolderId, new AsyncHttpResponseHandler() {
			

			@Override
			protected void onPreExecute() {
			
				// Cancels the previous list request, so after fast tab switches only the newest
				// request keeps its handler.
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				
			}
			
			@Override
			public void onFinish() {
				mHttpHandler = null;
				
				// Both the refresh and the load-more states are ended because this handler serves
				// either gesture.
				mListView.onRefreshComplete(null);
				mListView.onLoadMoreComplete();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, String content) {
				
				LogUtils.d(content);
				BaseResponse<List<OriginalityListItem>> response;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<List<OriginalityListItem>>>(){}.getType();
					response = gson.fromJson(content, type);
					ResponseUtil.checkResponse(response);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				
				if (response.isSuccess()) {
					updateUI(response.getData(), page , getCacheKey(secretstate) );
				} else {
					if(StatusMsg.isNoLogin(response.getStatus())) {
						startActivity(LoginAct.newIntent(OriginalityListAct.this));
					} else {
						showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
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
	 * Fetches the totals for the header. Each line is a label string followed by the number. A
	 * failure is only logged, and parse errors show the data-format toast.
	 */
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

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, String content) {
				
				LogUtils.d(content);
				BaseResponse<OriginalitySum> response;
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseResponse<OriginalitySum>>(){}.getType();
					response = gson.fromJson(content, type);
					
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				
				if (response.isSuccess()) {
					OriginalitySum sum = response.getData();
					
					mLayout.setTextViewText(getResources().getString(R.string.originality_total)+sum.getTotal());
					
					mLayout.setTextViewTextYes(getResources().getString(R.string.originality_yes)+sum.getIsCerts());
					
					mLayout.setTextViewTextNo(getResources().getString(R.string.originality_no)+sum.getNoCerts());
					
				} 
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtils.d(content);
				
			}
			
		});
		
	}
	
	
	
		private String getCacheKey(String secretstate) {
			
			return  secretstate; 
		}
		
	
	/**
	 * Page 1 replaces the list and later pages append to it. Load-more stays on only after a full
	 * page: 20 items allow more, 13 stop it. Null data also turns it off.
	 */
	private void updateUI(List<OriginalityListItem> data , int page, String cacheKey) {
		mPage = page;
		if (page == 1) {
			mAdapter.clearData();
		}
		mAdapter.addAllData(data);
		mAdapter.notifyDataSetChanged();
		if (data != null && data.size() >= 20) {
			mListView.setCanLoadMore(true);
		} else {
			mListView.setCanLoadMore(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result other than RESULT_OK drops the remembered item.
		if (resultCode != RESULT_OK) {
			
			mTmp = null;
		} else {
			switch (requestCode) {
			case REQEUST_CODE_SEL:
				if (data != null) {
					// The details screen can send back a delete flag, a new name, a new
					// secretstate and a trademark flag; each one present is applied to the
					// remembered item.
					boolean del = data.getBooleanExtra("del", false);
					if (del) {
						mAdapter.getData().remove(mTmp);
					}

					String name = data.getStringExtra("name");
					if (!TextUtils.isEmpty(name)) {
						mTmp.setName(name);
					}

					String ss = data.getStringExtra("secretstate");

					if (!TextUtils.isEmpty(ss)) {
						mTmp.setSecretstate(ss);
						// The item leaves the list when it no longer fits the tab: under "2"
						// unless the state is "保密", under "1" unless it is "公开". Under "3" it
						// stays.
						if (("2".equals(mSecretstate) && !"保密".equals(ss) ) || ("1".equals(mSecretstate) && !"公开".equals(ss) )) {
							mAdapter.getData().remove(mTmp);
						}
					}

					boolean showTrademark = data.getBooleanExtra(
							"isShowTrademark", false);
					if (showTrademark) {
						startActivity(TrademarkListAct.newIntent(this));
					}

					mAdapter.notifyDataSetChanged();
				}

				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Audio stops whenever the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMediaPlay.stopPlay();
	}
	
	/**
	 * Stops the timer and cancels both the list and totals requests.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimeUtil != null) {
			mTimeUtil.stop();
			mTimeUtil = null;
		}
		HttpHanderUtil.cancel(mHttpHandler);
		HttpHanderUtil.cancel(responseHandler);
	}

}
