package com.pelrenia.originalitytreasure.copyright;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.cache.CacheManager;
import com.pelrenia.originalitytreasure.model.CopyrightDetails;
import com.pelrenia.originalitytreasure.ui.adapter.CopyrightListAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import java.util.List;

/**
 * 版权管理列表
 * 
 */
public class CopyrightsListAct extends BaseActivity
{
	private static final int REQUEST_CODE_COPYRIGHT_DETAILS = 1;

	private static final int LOAD_DATA_FROM_CACHE = 1;

	private static final int LOAD_DATA_FROM_NET = 2;

	private static final boolean SHOW_REFRESH_HEADER = true;

	private CopyrightListAdapter mAdapter;

	private PullRefreshListView mListView;

	private OriginalityHeaderView mLayout;

	/**
	 * The in-flight request. It is set in onPreExecute, cleared in onFinish and cancelled in
	 * onDestroy.
	 */
	private AsyncHttpResponseHandler loadNetDataHandler;

	/**
	 * Page number last applied by updateUI. Load-more asks for mPage + 1, so after page 2 it
	 * requests page 3.
	 */
	private int mPage = 0;

	/**
	 * Shown only after a successful network load leaves the adapter with no rows.
	 */
	@ViewInject(R.id.no_copyrights)
	LinearLayout no_copyrights;
	
	/**
	 * 实例化Intent
	 * 
	 * @param context
	 * @return
	 */
	public static Intent newIntent(Context context)
	{
		return new Intent(context, CopyrightsListAct.class);
	}

	@Override
	public int getContentViewResId()
	{
		return R.layout.act_copyrights_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initHeader(R.string.my_copyright);
		initAdapter();
		initViews();
		// This key is written only by a successful page-1 network load in updateUI, so the cache
		// holds the latest first page.
		String content = CacheManager.getInstance().get("copyright_" + Constants.getUserInfo().getId());
		if (!TextUtils.isEmpty(content))
		{
			try
			{
				Gson gson = new Gson();
				BaseResponse<List<CopyrightDetails>> response = gson.fromJson(content, new TypeToken<BaseResponse<List<CopyrightDetails>>>()
				{
				}.getType());
				ResponseUtil.checkResponse(response);
				// Start 0 skips both the cache write and the adapter clear in updateUI, and leaves
				// mPage at 0.
				updateUI(response, content, 0);
			}
			catch (Exception e)
			{
				// A bad cache entry is only logged, and the network refresh below still runs.
				LogUtils.w("缓存解析失败:" + content);
			}
		}
		if (!HttpStateUtil.isConnect(getApplicationContext()))
		{
			showToast("网络未连接！");
		}
		else
		{

			// The refresh is started through the list view with its header shown, not by calling
			// loadNetData directly.
			mListView.triggerRefresh(SHOW_REFRESH_HEADER);
		}

	}

	/**
	 * 修改标题
	 * 
	 * @param response
	 */
	private void setListViewHeader(BaseResponse<List<CopyrightDetails>> response)
	{
		// Each label is followed by the matching total from the latest response, so the cached
		// data and every network page overwrite the header.
		mLayout.setTextViewText(getResources().getString(R.string.copyright_total) + response.getTotal());
		mLayout.setTextViewTextYes(getResources().getString(R.string.trade_yes) + response.getPayTotal());
		mLayout.setTextViewTextNo(getResources().getString(R.string.trade_no) + response.getNoPayTotal());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed details screen leaves the list as it is.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_CODE_COPYRIGHT_DETAILS:
				/* 版权详情修改之后刷新当前页面数据 */
				refreshUI();
				break;
			}
		}
	}

	/**
	 * 版权修改之后刷新数据
	 */
	public void refreshUI()
	{
		// Page 1 clears the adapter and rewrites the cache in updateUI.
		loadNetData(1);
	}

	private void initAdapter()
	{
		mAdapter = new CopyrightListAdapter(this);
	}

	private void initViews()
	{
		mLayout = new OriginalityHeaderView(this);
		mListView = (PullRefreshListView) findViewById(R.id.act_copyrights_list_listview);
		mListView.setAdapter(mAdapter);
		mListView.addHeaderView(mLayout);
		mListView.setOnItemClickListener(new CopyrightItemListener());
		mListView.setPullRefreshListener(new MPullRefreshListener());
		mListView.setCanRefresh(true);
	}

	private void loadNetData(int start)
	{
		// The page size 20 must match the >= 20 check in updateUI that decides whether more pages
		// exist.
		APIClient.getCopyrights(start, 20, "0", new LoadNetDataHandler(start));
	}

	private void updateUI(BaseResponse<List<CopyrightDetails>> response, String content, int start)
	{
		mPage = start;
		// Only page 1 replaces the list and the cache. Later pages append to what is already
		// shown.
		if (start == 1)
		{
			CacheManager.getInstance().put("copyright_" + Constants.getUserInfo().getId(), content);
			mAdapter.clearData();
		}
		// A full page means another page may exist. For example, 20 rows enable load-more and 7
		// rows or null data disable it.
		if (response.getData() != null && response.getData().size() >= 20)
		{
			mListView.setCanLoadMore(true);
		}
		else
		{
			mListView.setCanLoadMore(false);
		}
		mAdapter.addAllData(response.getData());
		setListViewHeader(response);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops a pending response from updating views after the activity is gone.
		HttpHanderUtil.cancel(loadNetDataHandler);
	}

	private class LoadNetDataHandler extends AsyncHttpResponseHandler
	{				
		/**
		 * Page number this request was made for. It is handed to updateUI so that page 1 clears
		 * and caches and later pages append.
		 */
		private int mStart;

		public LoadNetDataHandler()
		{
			super();
		}

		public LoadNetDataHandler(int start)
		{
			super();
			mStart = start;
		}

		@Override
		protected void onPreExecute()
		{				
			super.onPreExecute();
			// Cancels any earlier request before registering this one, so a refresh and a
			// load-more never both apply their results.
			HttpHanderUtil.cancel(loadNetDataHandler);
			loadNetDataHandler = this;
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
			// Runs after success and after failure alike, so both the refresh and the load-more
			// indicators always stop.
			loadNetDataHandler = null;
			mListView.onRefreshComplete(null);
			mListView.onLoadMoreComplete();
		}	

		@Override
		public void onSuccess(int statusCode, String content)
		{
			super.onSuccess(statusCode, content);
			try
			{
				Gson gson = new Gson();
				BaseResponse<List<CopyrightDetails>> response = gson.fromJson(content, new TypeToken<BaseResponse<List<CopyrightDetails>>>()
				{
				}.getType());
				ResponseUtil.checkResponse(response);
				if (response.isSuccess())
				{
					updateUI(response, content, mStart);
					// Evaluated after updateUI, so it reflects the merged list and not just this
					// page.
					no_copyrights.setVisibility(mAdapter.getCount() < 1 ? View.VISIBLE : View.GONE);
				}
				else
				{
					// A not-logged-in status opens the login screen. Any other status shows its
					// message as a toast.
					if (StatusMsg.isNoLogin(response.getStatus()))
					{
						startActivity(LoginAct.newIntent(CopyrightsListAct.this));
					}
					else
					{
						showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
					}
				}
			}
			catch (Exception e)
			{			
				// Any exception from parsing, checkResponse or updating the UI ends up here as a
				// data-format toast.
				LogUtils.w(e);
				showToast(R.string.data_format_error);
			}
		}		

		@Override
		public void onFailure(Throwable error, String content)
		{
			super.onFailure(error, content);
			// Failures are only logged. The user sees no message, and onFinish still resets the
			// list.
			LogUtils.e(content);
		}
	}	

	private class CopyrightItemListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Treats the first two list positions as header rows, so position 2 maps to adapter
			// index 0 and taps on positions 0 and 1 are ignored.
			int headerViewCount = 2;
			if (position >= headerViewCount)
			{
				CopyrightDetails copyright = mAdapter.getItem(position - headerViewCount);
				Intent intent = CopyrightDetailesAct.newIntent(CopyrightsListAct.this, copyright.getId());
				startActivityForResult(intent, REQUEST_CODE_COPYRIGHT_DETAILS);
			}
		}

	}

	private class MPullRefreshListener implements PullRefreshListView.PullRefreshListener
	{
		@Override
		public void onListViewRefresh()
		{
			if (!HttpStateUtil.isConnect(getApplicationContext()))
			{
				showToast("网络未连接！");
			}
			else
			{
				loadNetData(1);
			}
		}

		@Override
		public void onListViewLoadMore()
		{
			if (!HttpStateUtil.isConnect(getApplicationContext()))
			{
				showToast("网络未连接！");
			}
			else
			{
				// Requests the page after the last one applied. Without a connection only a toast
				// is shown and nothing is requested.
				loadNetData(mPage + 1);
			}

		}
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			default:
				break;
			}
		}
	};

}
