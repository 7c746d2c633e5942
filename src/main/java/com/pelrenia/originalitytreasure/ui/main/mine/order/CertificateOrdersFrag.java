/*
 * Shows a paged, pull-to-refresh list of certificate orders filtered by a payment-state query. It
 * also serves as the IOrderOption for its adapter, so pay, cancel and detail taps come back here.
 * loadData requests one page with a handler that remembers the page number, and updateView then
 * replaces or appends rows. Both response handlers share mHttpHandler: each cancels the tracked
 * request before starting and clears the field when done. Paying, viewing details, a successful
 * delete and updatePayState all end in a list refresh.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.util.List;

/**
 * 作品存证订单
 * 
 */
public class CertificateOrdersFrag extends BaseOrderFrag implements
		IOrderOption {
	// 点击去支付请求Code
	private static final int ORDER_REQUEST_PAY = 1401;
	// 点击查看订单详情
	private static final int ORDER_REQUEST_DETAIL = 1402;

	/**
	 * Because of this cast, the fragment works only inside OrdersAct. Any other host activity
	 * throws ClassCastException in onCreate.
	 */
	private OrdersAct mContext;

	private DefaultView mDefaultView;
	private PullRefreshListView mListView;
	private CertificateOrdersAdapter mListAdapter;
	private AsyncHttpResponseHandler mHttpHandler;
	/**
	 * Only updateView changes this value. A failed load-more therefore leaves it on the last page
	 * that arrived, and the next load-more retries the same page.
	 */
	private int mPageIndex = 1; // 当前加载页数
	// 查询状态
	private String requestType;

	@Override
	protected int getContentView() {
		return R.layout.frag_my_all_orders;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (OrdersAct) getActivity();
		// Every loadData call uses this query filter until updatePayState replaces it.
		requestType = "1";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = (PullRefreshListView) view
				.findViewById(R.id.lv_my_order);

		mListAdapter = new CertificateOrdersAdapter(getActivity());
		mListAdapter.setOrderOption(this);
		mListView.setAdapter(mListAdapter);
		mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

			@Override
			public void onListViewRefresh() {
				loadData(1);
			}

			@Override
			public void onListViewLoadMore() {
				loadData(mPageIndex + 1);
			}
		});
		mListView.setCanRefresh(true);

		mDefaultView = (DefaultView) view.findViewById(R.id.default_view);
		mDefaultView.setHidenOtherView(mListView);
		mDefaultView.setListener(new DefaultView.OnTapListener() {
			@Override
			public void onTapAction() {
				mDefaultView.setStatus(DefaultView.Status.loading);
				loadData(1);
			}
		});
		mDefaultView.setStatus(DefaultView.Status.loading);
		loadData(1);
	}

	private void loadData(int pageId) {
		// The handler keeps pageId. Its response uses it to decide whether to replace or append
		// rows, and whether a failure should switch to the error view.
		APIClient.getMyCertifications(pageId, Constants.LIST_LOAD_COUNT, requestType,
				new MyOrdersResponseHandler(pageId));
	}
	
	@Override
	public void payOrder(int type, String orderId) { //点击支付按钮
		// The pay screen's result comes back under ORDER_REQUEST_PAY and refreshes the list only
		// on RESULT_OK.
		startActivityForResult(PayAct.newIntent(getActivity(), "1", orderId), ORDER_REQUEST_PAY);
	}
	
	@Override
	public void deleteOrder(final int type, final String orderId) { //点击取消按钮
		
		String cancelStr = mContext.getString(R.string.order_confirm_cancel);
        // Nothing is sent until the user confirms. type and orderId are final so the listener can
        // capture them.
        AlertDialogUtil.showMsgDialog(mContext, cancelStr, new AlertDialogUtil.ConfirmListener() {
            @Override
            public void success() {
            	APIClient.deleteOrder(orderId, type, new DeleteHandler());
            }
        });

	}
	
	@Override
	public void checkOrderDetail(int type, String orderId, String orderName) { //点击我要查看按钮
		startActivityForResult(ToTestifyOrderDetailsAct.newIntent(getActivity(), orderId), ORDER_REQUEST_DETAIL);
	}
	
	@Override
	protected void updatePayState(String requestType) { //按支付状态刷新当前页面
		// The new filter is stored before the refresh so that requests started from it use the new
		// payment state. mListView must still exist here, which holds only between onViewCreated
		// and onDestroy.
		this.requestType = requestType;
		mListView.triggerRefresh(true);
	}

	private void updateView(int pageId, List<Order> data) {
		// For example, page 1 with 10 orders clears the adapter, adds the 10 and enables
		// load-more. Page 2 with 4 orders appends them and disables load-more.
		mPageIndex = pageId;
		if (1 == pageId && mListAdapter != null) {
			mListAdapter.clearData();
		}

		mListAdapter.addAllDataAndNorify(data);
		if (data != null && data.size() >= 10) {
			mListView.setCanLoadMore(true);
		} else {
			mListView.setCanLoadMore(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen triggers a refresh whatever its result code, while the pay screen
		// needs RESULT_OK.
		if (ORDER_REQUEST_DETAIL == requestCode) {
			mListView.triggerRefresh(true);
		} else if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case ORDER_REQUEST_PAY:
				mListView.triggerRefresh(true);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Runs the delete call with a loading overlay. On success it refreshes the list. If the status
	 * means not logged in, it opens login; otherwise it toasts the status message.
	 */
	public class DeleteHandler extends TextHttpResponseHandler {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancels the tracked request and takes its place, so mHttpHandler holds the newest of
			// the list and delete requests.
			HttpHanderUtil.cancel(mHttpHandler);
			mHttpHandler = this;
			showLoadingView();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			hideLoadingView();
			showShortToast(R.string.tip_http_request_error);
			LogUtils.d(content);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			hideLoadingView();

			try {
				// A parse failure, or a rejection by checkResponse, lands in the catch and shows
				// the data-format toast.
				StringResponse response = NBSGsonInstrumentation.fromJson(
						new Gson(), content, StringResponse.class);
				//检查当前response数据格式是否正确
				ResponseUtil.checkResponse(response);
				if (response.isSuccess()) { // 删除成功
					mListView.triggerRefresh(true);
				} else if (StatusMsg.isNoLogin(response.getStatus())) {
					startActivity(LoginAct.newIntent(getActivity()));
				} else {
					showShortToast(StatusMsg.getStatusMsg(response.getStatus(),
							response.getMsg()));
				}
			} catch (Exception e) {
				LogUtils.w(e);
				showShortToast(R.string.tip_data_format_error);
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
			mHttpHandler = null;
		}
	}

	private class MyOrdersResponseHandler extends TextHttpResponseHandler {
		private int pageId;

		public MyOrdersResponseHandler(int pageId) {
			this.pageId = pageId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			HttpHanderUtil.cancel(mHttpHandler);
			mHttpHandler = this;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Only a first-page failure swaps the list for the error view. A failed load-more
			// keeps the rows already shown.
			if (1 == pageId)
				mDefaultView.setStatus(DefaultView.Status.error);
			showShortToast(R.string.tip_http_request_error);
			LogUtils.d(content);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(int statusCode, String content) {
			BaseResponse<List<Order>> response;
			try {
				response = (BaseResponse<List<Order>>) NBSGsonInstrumentation.fromJson(new Gson(), content,
						new TypeToken<BaseResponse<List<Order>>>() {
						}.getType());
				//检查当前response数据格式是否正确
				ResponseUtil.checkResponse(response);
			} catch (Exception e) {
				LogUtils.w(e);
				mDefaultView.setStatus(DefaultView.Status.error);
				showShortToast(R.string.tip_data_format_error);
				return;
			}

			if (response.isSuccess()) {
				// The total decides between the list and the no-data view. updateView runs in both
				// cases, so an empty page 1 still clears the old rows.
				if (Util.String2Int(response.getTotal()) > 0) {
					mDefaultView.setStatus(DefaultView.Status.showData);
				} else {
					mDefaultView.setStatus(DefaultView.Status.nodata);
				}
				updateView(pageId, response.getData());
			} else if (StatusMsg.isNoLogin(response.getStatus())) {
				mDefaultView.setStatus(DefaultView.Status.error);
				startActivity(LoginAct.newIntent(getActivity()));
			} else {
				mDefaultView.setStatus(DefaultView.Status.error);
				showShortToast(StatusMsg.getStatusMsg(response.getStatus(),
						response.getMsg()));
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			mHttpHandler = null;
			// AsyncHttpResponseHandler calls onFinish after success or failure, so the pull and
			// load-more indicators always stop here.
			mListView.onRefreshComplete(null);
			mListView.onLoadMoreComplete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels whatever request mHttpHandler still tracks, then drops the list and adapter
		// references.
		HttpHanderUtil.cancel(mHttpHandler);
		mHttpHandler = null;
		mListView.setAdapter(null);
		mListView = null;
		mListAdapter = null;
	}
}
