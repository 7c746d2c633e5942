/*
 * Shows the user's Trademark list from APIClient.getMyTrademarks in pages of 20, under a header
 * view that shows total, paid and unpaid counts from APIClient.getMyTrademarksTotal. Every refresh
 * and every load-more sends both requests. Each request has its own handler field, so a repeat
 * cancels the previous one, and each stops the list indicators when it finishes. Page 1 is cached
 * under "trademark" and shown on start before the network refresh. An OK result from the detail
 * screen triggers a full refresh.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.uimodule.widget.PullRefreshListView;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.cache.CacheManager;
import com.pelrenia.originalitytreasure.model.Trademark;
import com.pelrenia.originalitytreasure.model.TrademarkSum;
import com.pelrenia.originalitytreasure.ui.adapter.TrademarkListAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import java.util.List;

/**
 * 我的商标列表
 */
public class TrademarkListAct extends BaseActivity {
	
	/**
	 * Plain explicit intent with no extras.
	 */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, TrademarkListAct.class);
		return intent;
	}
	
	@Override
	public int getContentViewResId() {
		return R.layout.act_list_trademark;
	}
	
	/**
	 * Header view that shows the totals. It is added to the list before setAdapter, the order that
	 * older ListView versions require for header views.
	 */
	private OriginalityHeaderView mLayout;
	@ViewInject(R.id.trademarks_listview)
	PullRefreshListView mListView;
	@ViewInject(R.id.no_trademark)
	LinearLayout no_trademark;
	private TrademarkListAdapter mAdapter;
	private AsyncHttpResponseHandler mHttpHandler;
	/**
	 * Last page applied by updateUI. It is 0 after showing cached data.
	 */
	private int mPage;
	private static final int REQUEST_CODE_TRADEMARKDETAIL = 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from TrademarkOrderDetailsAct reloads the list and totals. Other
		// results are ignored.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_TRADEMARKDETAIL:
			mListView.triggerRefresh(true);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = new OriginalityHeaderView(this);
		initHeader(R.string.mytrademark);
		mAdapter = new TrademarkListAdapter(this);
		mListView.addHeaderView(mLayout);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first two positions are skipped, since mLayout occupies one of them.
				// Position 2 maps to adapter item 0, and position 5 maps to item 3.
				if(position >= 2) {
					Trademark item = mAdapter.getItem(position - 2);
					startActivityForResult(TrademarkOrderDetailsAct.newIntent(TrademarkListAct.this,
							item.getId(), item.getName()), REQUEST_CODE_TRADEMARKDETAIL);
				}
			}
		});
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onListViewRefresh() {
				if (!HttpStateUtil.isConnect(getApplicationContext())) {
					showToast("网络未连接！");
					mListView.onRefreshComplete(null);
					return;
				}
				// Totals and page 1 are requested together, so the header counts follow each
				// reload.
				loadDataTotal();
				loadData(1);
			}
			@Override
			public void onListViewLoadMore() {
				if (!HttpStateUtil.isConnect(getApplicationContext())) {
					showToast("网络未连接！");
					mListView.onLoadMoreComplete();
					return;
				}
				// Load-more also re-requests the totals, not only the next page.
				loadDataTotal();
				loadData(mPage + 1);
			}
		});
		mListView.setCanRefresh(true);
		// Cached page 1 is shown with start 0, so it is neither re-cached nor cleared. A parse
		// failure is only logged.
		String cache = CacheManager.getInstance().get("trademark");
		if (!TextUtils.isEmpty(cache)) {
			try {
				List<Trademark> data = new Gson().fromJson(cache,
						new TypeToken<List<Trademark>>() {
						}.getType());
				ResponseUtil.checkResponse(data);
				updateUI(data, 0);
			} catch (Exception e) {
				LogUtils.w("缓存解析失败:" + cache);
			}
		}
		if (!HttpStateUtil.isConnect(getApplicationContext())) {
			showToast("网络未连接！");
			return;
		}
		mListView.triggerRefresh(true);
	}
	private void loadData(final int start) {
		// Page size 20 matches the full-page test in updateUI. The third argument is fixed at "0".
		APIClient.getMyTrademarks(start, 20, "0",
				new AsyncHttpResponseHandler() {
					@Override
					protected void onPreExecute() {
						HttpHanderUtil.cancel(mHttpHandler);
						mHttpHandler = this;
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						BaseResponse<List<Trademark>> res = null;
						try {
							res = new Gson().fromJson(content,
									new TypeToken<BaseResponse<List<Trademark>>>() {
									}.getType());
							ResponseUtil.checkResponse(res);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.data_format_error);
							return;
						}
						if (res.isSuccess()) {
							updateUI(res.getData(), start);
							// The empty view is decided after updateUI. For example, if page 1
							// returns an empty list, the count is 0 and the view becomes visible.
							if(mAdapter.getCount() < 1) {
								no_trademark.setVisibility(View.VISIBLE);
							} else {
								no_trademark.setVisibility(View.GONE);
							}
						} else if (StatusMsg.isNoLogin(res.getStatus())) {
							startActivity(LoginAct.newIntent(TrademarkListAct.this));
						} else {
							showToast(StatusMsg.getStatusMsg(res
									.getStatus(), res.getMsg()));
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						LogUtils.d(content);
						showToast(R.string.load_server_failure);
					}
					@Override
					public void onFinish() {
						mHttpHandler = null;
						mListView.onRefreshComplete(null);
						mListView.onLoadMoreComplete();
					}
				});
	}
	/**
	 * Handler of the totals request while it runs, kept apart from mHttpHandler so the two
	 * requests do not cancel each other.
	 */
	private AsyncHttpResponseHandler responseHandler;
	private void loadDataTotal() {
		APIClient.getMyTrademarksTotal(new AsyncHttpResponseHandler() {
					@Override
					protected void onPreExecute() {
						HttpHanderUtil.cancel(responseHandler);
						responseHandler = this;
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						BaseResponse<TrademarkSum> res = null;
						try {
							res = new Gson().fromJson(content,
									new TypeToken<BaseResponse<TrademarkSum>>() {
									}.getType());
							ResponseUtil.checkResponse(res);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.data_format_error);
							return;
						}
						if (res.isSuccess()) {
							TrademarkSum trade = res.getData();
							// Each header line is a string resource followed directly by its
							// count, such as the trade_total text plus getTotal().
							mLayout.setTextViewText(getResources().getString(R.string.trade_total) + trade.getTotal());
							mLayout.setTextViewTextYes(getResources().getString(R.string.trade_yes) + trade.getPayed());
							mLayout.setTextViewTextNo(getResources().getString(R.string.trade_no) + trade.getNonpay());
						} else if (StatusMsg.isNoLogin(res.getStatus())) {
							startActivity(LoginAct.newIntent(TrademarkListAct.this));
						} else {
							showToast(StatusMsg.getStatusMsg(res.getStatus(), res.getMsg()));
						}
					}
					@Override	
					public void onFailure(Throwable error, String content) {
						// A failed totals request is only logged, so the list request alone
						// reports network errors to the user.
						LogUtils.d(content);
					}
					@Override
					public void onFinish() {
						responseHandler = null;
						// Also ends the refresh and load-more indicators, so whichever of the two
						// requests finishes first stops them.
						mListView.onRefreshComplete(null);
						mListView.onLoadMoreComplete();
					}
				});
	}
	/**
	 * A start of 1 replaces the adapter data and writes it to the cache, while other values
	 * append. Load-more is enabled only when at least 20 items arrived; 20 enables it, while 7
	 * items or null disable it.
	 */
	private void updateUI(List<Trademark> data, int start) {
		mPage = start;
		if (start == 1) {
			CacheManager.getInstance().put("trademark", data);
			mAdapter.clearData();
		}
		if (data != null && data.size() >= 20) {
			mListView.setCanLoadMore(true);
		} else {
			mListView.setCanLoadMore(false);
		}
		mAdapter.addAllData(data);
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		// Both running requests are cancelled before the activity itself is torn down.
		HttpHanderUtil.cancel(mHttpHandler);
		HttpHanderUtil.cancel(responseHandler);
		super.onDestroy();
	}
}
