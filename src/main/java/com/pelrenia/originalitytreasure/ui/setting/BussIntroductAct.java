/*
 * Lists business introductions fetched from the server in a pull-to-refresh list. onCreate loads
 * once with the full-screen loading view; a pull refresh reloads without it, and load-more does
 * nothing. Each successful response replaces the adapter's contents. mHttpHandler holds the single
 * running request, which a new load cancels and onDestroy cancels as well.
 */
package com.pelrenia.originalitytreasure.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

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
import com.pelrenia.originalitytreasure.model.BussIntroduct;
import com.pelrenia.originalitytreasure.ui.adapter.BussIntroductAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import java.util.List;

public class BussIntroductAct extends BaseActivity {
	@ViewInject(R.id.list_view)
	PullRefreshListView mListView;
	private BussIntroductAdapter mAdapter;
	private AsyncHttpResponseHandler mHttpHandler;

	public static Intent newIntent(Context context) {
		return new Intent(context, BussIntroductAct.class);
	}

	@Override
	public int getContentViewResId() {
		return R.layout.act_buss_introduct;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHeader(R.string.buss_introduct);
		mAdapter = new BussIntroductAdapter(BussIntroductAct.this);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onListViewRefresh() {
				// False because the pull header already shows progress, so the full-screen loading
				// view is not needed.
				loadData(false);
			}

			@Override
			public void onListViewLoadMore() {

			}
		});
		// Only refresh is enabled; the load-more callback above is empty.
		mListView.setCanRefresh(true);
		loadData(true);
	}

	private void loadData(final boolean showLoading) {
		APIClient.bussIntroduct(new AsyncHttpResponseHandler() {

			@Override
			protected void onPreExecute() {
				// A new load cancels the previous one, so a refresh during the first load leaves
				// only the latest response to fill the list.
				HttpHanderUtil.cancel(mHttpHandler);
				mHttpHandler = this;
				if (showLoading) {
					showLoadingView();
				}
			};

			@Override
			public void onFinish() {
				mHttpHandler = null;
				// Both completion calls run whatever the outcome, so the pull header resets even
				// on failure or a parse error.
				mListView.onLoadMoreComplete();
				mListView.onRefreshComplete(null);
				hideLoadingView();
			};

			@Override
			public void onSuccess(int statusCode, String content) {
				LogUtils.d(content);
				BaseResponse<List<BussIntroduct>> obj;
				try {
					obj = new Gson().fromJson(content,
							new TypeToken<BaseResponse<List<BussIntroduct>>>() {
							}.getType());
					ResponseUtil.checkResponse(obj);
				} catch (Exception e) {
					LogUtils.w(e);
					showToast(R.string.data_format_error);
					return;
				}
				if (obj.isSuccess()) {
					// Clearing first makes each refresh replace the list rather than append
					// duplicates.
					mAdapter.clearData();
					mAdapter.addAllDataAndNorify(obj.getData());
				} else if (StatusMsg.isNoLogin(obj.getStatus())) {
					// A not-logged-in status opens the login screen and leaves the list as it was.
					startActivity(LoginAct
							.newIntent(BussIntroductAct.this));
				} else {
					showToast(StatusMsg.getStatusMsg(obj.getStatus(),
							obj.getMsg()));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtils.d(content);
				showToast(R.string.load_server_failure);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HttpHanderUtil.cancel(mHttpHandler);
		mHttpHandler = null;
	}

}
