/*
 * Shows a paged list of ToTestify items from APIClient.getMyCertifications, 20 per page, in a
 * pull-to-refresh list. On start it first fills the list from the cached copy of the last page 1,
 * then triggers a network refresh. Refresh loads page 1, load-more loads mPage + 1, and updateUI
 * records the page and re-caches page 1. A tap opens ToTestifyDetailsAct for a result, and a long
 * press offers deletion through APIClient.deleteOrder. Two handler fields hold the request in
 * flight, so a new request cancels the older one of the same kind and onDestroy cancels both.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelrenia.uimodule.util.AlertDialogUtil;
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
import com.pelrenia.originalitytreasure.model.ToTestify;
import com.pelrenia.originalitytreasure.ui.adapter.ToTestifyListAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;

import java.util.List;

/**
 * 待鉴证作品列表
 */
public class ToTestifyListAct extends BaseActivity {

	/**
	 * Plain explicit intent with no extras; callers use it to open this screen.
	 */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, ToTestifyListAct.class);
		return intent;
	}
	@Override
	public int getContentViewResId() {
		return R.layout.act_to_testify_list;
	}
	@ViewInject(R.id.to_testify_listview)
	private PullRefreshListView mListView;
	private ToTestifyListAdapter mAdapter;
	private LinearLayout zeroLL;
	// 数据加载的handler 删除的handler
	private AsyncHttpResponseHandler mHttpHandler, mOptionHandler;
	/**
	 * Last page number passed to updateUI. It is 0 after showing cached data, so a load-more at
	 * that point requests page 1.
	 */
	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader(R.string.mytestify);
		zeroLL = (LinearLayout) findViewById(R.id.testify_num_zero_ll);
		zeroLL.setFocusable(false);
		mAdapter = new ToTestifyListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
			@Override
			public void onListViewRefresh() {
				// Hides the empty view before reloading. It reappears only if the server answers
				// page 1 with status 1010.
				if (zeroLL.getVisibility() == View.VISIBLE) {
					zeroLL.setVisibility(View.GONE);
				}
				if (!HttpStateUtil
						.isConnect(getApplicationContext())) {
					showToast("网络未连接！");
					// Ends the refresh indicator here because no request will be sent to end it in
					// onFinish.
					mListView.onRefreshComplete(null);
					return;
				}
				loadData(1);
			}
			@Override
			public void onListViewLoadMore() {
				if (!HttpStateUtil
						.isConnect(getApplicationContext())) {
					showToast("网络未连接！");
					mListView.onLoadMoreComplete();
					return;
				}
				// After pages 1 and 2 have loaded, mPage is 2, so the next request asks for page
				// 3.
				loadData(mPage + 1);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter index is position minus one. The same offset is used again in the
				// long-press handler.
				ToTestify item = mAdapter.getItem(position - 1);
				// Kept so onActivityResult can update or remove this exact object when the details
				// screen returns.
				mTmp = item;
				startActivityForResult(ToTestifyDetailsAct.newIntent(ToTestifyListAct.this,
						item.getPtime(), item.getId()), REQUEST_CODE_DEL);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Single-option dialog. The item is looked up by position only when "删除" is
				// clicked, after the connection check.
				AlertDialogUtil.shoItemOption(ToTestifyListAct.this, new String[] { "删除" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (!HttpStateUtil
										.isConnect(getApplicationContext())) {
									showToast("网络未连接！");
									return;
								}
								ToTestify item = mAdapter.getItem(position - 1);
								delCert(item);
							}
						});
				return true;
			}
		});
		mListView.setCanRefresh(true);
		// The "certificate" key holds page 1 as written by updateUI. It is parsed back as a JSON
		// list and shown with start 0, so it neither clears the adapter nor is written to the
		// cache again. Any parse or check failure is only logged.
		String cache = CacheManager.getInstance().get("certificate");
		if (!TextUtils.isEmpty(cache)) {
			try {
				List<ToTestify> data = new Gson().fromJson(cache,
						new TypeToken<List<ToTestify>>() {
						}.getType());
				ResponseUtil.checkResponse(data);
				updateUI(data, 0);
			} catch (Exception e) {
				LogUtils.w("缓存解析失败:" + cache);
			}
		}
		// Without a connection, whatever came from the cache stays on screen and no refresh
		// starts.
		if (!HttpStateUtil.isConnect(getApplicationContext())) {
			showToast("网络未连接！");
			return;
		}
		mListView.triggerRefresh(true);
	}

	/**
	 * A start of 1 replaces the adapter contents and caches the data, while any other value
	 * appends. Load-more stays enabled only after a full page: 20 items enable it, while 13 items
	 * or null disable it.
	 */
	private void updateUI(List<ToTestify> data, int start) {
		mPage = start;
		if (start == 1) {
			CacheManager.getInstance().put("certificate", data);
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

	private void loadData(final int start) {
		// Asks for page start with a page size of 20, the same size updateUI compares against.
		APIClient.getMyCertifications(start, 20, null,
				new AsyncHttpResponseHandler() {
					@Override
					protected void onPreExecute() {
						// Cancels any earlier list request so a late response cannot overwrite or
						// append to a newer page.
						HttpHanderUtil.cancel(mHttpHandler);
						mHttpHandler = this;
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						BaseResponse<List<ToTestify>> res = null;
						try {
							res = new Gson().fromJson(content,
									new TypeToken<BaseResponse<List<ToTestify>>>() {
									}.getType());
							ResponseUtil.checkResponse(res);
						} catch (Exception e) {
							LogUtils.w(e);
							showToast(R.string.data_format_error);
							return;
						}
						// Success goes to updateUI. Status 1010 clears the list and shows the
						// empty view for page 1, but on later pages it only stops load-more. A
						// not-logged-in status opens the login screen, and any other status is
						// shown as a toast.
						if (res.isSuccess()) {
							updateUI(res.getData(), start);
						} else if (res.getStatus() == 1010) {
							if (start == 1) {
								mAdapter.clearData();
								mAdapter.notifyDataSetChanged();
								zeroLL.setVisibility(View.VISIBLE);
							}
							mListView.setCanLoadMore(false);
						} else if (StatusMsg.isNoLogin(res.getStatus())) {
							startActivity(LoginAct.newIntent(ToTestifyListAct.this));
						} else {
							showToast(StatusMsg.getStatusMsg(res.getStatus(),res.getMsg()));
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
	 * Deletes through deleteOrder with the item id and 1. On success it removes the item from the
	 * adapter's list instead of reloading, and shows the empty view once no items remain.
	 */
	private void delCert(final ToTestify item) {
		APIClient.deleteOrder(item.getId(), 1, new AsyncHttpResponseHandler() {
			@Override
			protected void onPreExecute() {
				HttpHanderUtil.cancel(mOptionHandler);
				mOptionHandler = this;
				// The loading view stays up until onFinish hides it, on both success and failure.
				showLoadingView("删除中");
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse<Object> res = null;
				try {
					res = new Gson().fromJson(content,
							new TypeToken<BaseResponse<Object>>() {
							}.getType());
					ResponseUtil.checkResponse(res);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				if (res.isSuccess()) {
					showToast("删除成功");
					mAdapter.getData().remove(item);
					mAdapter.notifyDataSetChanged();
					if(mAdapter.getCount() < 1) {
						zeroLL.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.load_server_failure);
			}

			@Override
			public void onFinish() {
				mOptionHandler = null;
				hideLoadingView();
			}
		});
	}
	/**
	 * Item opened by the last tap, held until onActivityResult consumes it.
	 */
	private ToTestify mTmp;
	private static final int REQUEST_CODE_DEL = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK discards the remembered item without refreshing.
		if (Activity.RESULT_OK != resultCode) {
			mTmp = null;
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_DEL:
			if(mTmp != null) {
				// A "del" extra removes the item locally. A "pay" extra stamps ptime with
				// DateUtil.getTime() as a string. In both cases a full refresh of page 1 follows.
				if (data.getBooleanExtra("del", false)) {
					mAdapter.getData().remove(mTmp);
					mAdapter.notifyDataSetChanged();
				} else if (data.getBooleanExtra("pay", false)) {
					mTmp.setPtime(String.valueOf(DateUtil.getTime()));
					mAdapter.notifyDataSetChanged();
				}
			}
			mListView.triggerRefresh(true);
			break;
		}
		// Cleared after every handled result, so a later result cannot act on an old item.
		mTmp = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops both the list request and the delete request, if either is still running.
		HttpHanderUtil.cancel(mHttpHandler, mOptionHandler);
	}
}
