package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.model.BuyPatentResponse;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.service.CopyrightOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.util.List;

/**
 * 版权订单页面
 *
 */
public class CopyrightOrdersFrag extends BaseOrderFrag implements IOrderOption {

    /**
     * Request code for PayAct; the list refreshes only when that screen returns RESULT_OK.
     */
    private static final int ORDER_REQUEST_PAY = 1401;

    /**
     * Request code for the detail screen; any return from it refreshes the list.
     */
    private static final int ORDER_REQUEST_DETAIL = 1402;

    /**
     * Host activity, cast in onCreate, so the fragment must live in an OrdersAct; it is the
     * context for the delete confirmation dialog.
     */
    private OrdersAct mContext;

    private PullRefreshListView mListView;

    private CopyrightOrdersAdapter mListAdapter;

    private DefaultView mDefaultView;

    /**
     * Last page that loaded successfully. It changes only in updateView, so a failed request
     * leaves it as it was and load-more asks for the same page again.
     */
    private int mPageIndex = 1;

    /**
     * The single request of this fragment in flight, whatever its kind; starting any other request
     * cancels it.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * 订单支付状态筛选条件
     */
    private String requestType;

    @Override
    protected int getContentView() {
        return R.layout.frag_my_all_orders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = (OrdersAct) getActivity();

        // Default pay-state filter, sent with every list request until updatePayState replaces it.
        requestType = "1";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PullRefreshListView) view.findViewById(R.id.lv_my_order);
        mListAdapter = new CopyrightOrdersAdapter(getActivity());
        mListAdapter.setOrderOption(this);
        mListView.setAdapter(mListAdapter);
        // Pull-to-refresh restarts at page 1, while load-more asks for the page after the last one
        // loaded.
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
        // Tapping the default view shows the loading state and reloads from page 1.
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

    /**
     * Handles one page of the list. It keeps the requested page number so that only a page-1
     * failure turns the screen to the error state, and so that updateView knows whether to replace
     * or append.
     */
    private class LoadOrdersHandler extends TextHttpResponseHandler {

        private int pageId;

        public LoadOrdersHandler(int pageId) {
            this.pageId = pageId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancel any request still running (list, buy or delete) and register this one as the
            // current request.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
        }

        @Override
        public void onFailure(Throwable throwable, String responseString) {
            if (1 == pageId)
                mDefaultView.setStatus(DefaultView.Status.error);
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(responseString);
        }

        @Override
        public void onSuccess(int statusCode, String responseString) {
            BaseResponse<List<Order>> orders;
            try {
                // Parse into a generic wrapper that holds the order list; any parse or check
                // exception shows the data-format error and stops here.
                orders = new Gson().fromJson(responseString, new TypeToken<BaseResponse<List<Order>>>() {
                }.getType());
                ResponseUtil.checkResponse(orders);
            } catch (Exception e) {
                LogUtils.w(e);
                mDefaultView.setStatus(DefaultView.Status.error);
                showShortToast(R.string.tip_data_format_error);
                return;
            }

            if (orders.isSuccess()) {

                // The server's total chooses between the data and empty states; with a total of 0,
                // updateView still runs, so page 1 still clears the old rows.
                if (Util.String2Int(orders.getTotal()) > 0) {
                    mDefaultView.setStatus(DefaultView.Status.showData);
                } else {
                    mDefaultView.setStatus(DefaultView.Status.nodata);
                }
                updateView(pageId, orders.getData());

            } else if (StatusMsg.isNoLogin(orders.getStatus())) {
                mDefaultView.setStatus(DefaultView.Status.error);
                startActivity(LoginAct.newIntent(getActivity()));

            } else {
                mDefaultView.setStatus(DefaultView.Status.error);
                showShortToast(StatusMsg.getStatusMsg(orders.getStatus(), orders.getMsg()));
            }
        }

        @Override
        public void onFinish() {
            // Runs after success or failure: it frees the shared handler slot and ends both the
            // refresh and load-more indicators.
            super.onFinish();
            mHttpHandler = null;
            mListView.onRefreshComplete(null);
            mListView.onLoadMoreComplete();
        }
    }

    private void loadData(int pageIndex) {
        // Page size comes from Constants.LIST_LOAD_COUNT, and the handler records which page was
        // requested.
        APIClient.getCopyrights(pageIndex, Constants.LIST_LOAD_COUNT, requestType, new LoadOrdersHandler(pageIndex));
    }

    @Override
    public void payOrder(int orderState, String orderID) {

        // Only the order ID is sent; orderState is not used when buying.
        APIClient.buyCopyright(orderID, new GetOrderNo());

    }

    /**
     * Handles the buy request, whose reply supplies the trade flag and order number that PayAct
     * needs.
     */
    private class GetOrderNo extends TextHttpResponseHandler {


        @Override
        protected void onPreExecute() {
            // Uses the same cancel-then-register slot as the other handlers, so starting a
            // purchase cancels a list load still in flight.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onFinish() {
            mHttpHandler = null;
        }

        @Override
        public void onSuccess(int statusCode, String response) {

            // The loading overlay is hidden first, so it goes away on every outcome of the success
            // path.
            hideLoadingView();
            BuyPatentResponse buyCopyrightResponse;
            try {
                buyCopyrightResponse = new Gson().fromJson(response, BuyPatentResponse.class);
                ResponseUtil.checkResponse(buyCopyrightResponse);
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_http_request_error);
                return;
            }

            if (buyCopyrightResponse.isSuccess()) {
                // Two String arguments select the private payOrder overload that opens PayAct, not
                // the IOrderOption method above.
                payOrder(buyCopyrightResponse.getTrade_flag(), buyCopyrightResponse.getOrderNo());
            } else {
                showShortToast(StatusMsg.getStatusMsg(buyCopyrightResponse.getStatus(), buyCopyrightResponse.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
        }
    }

    /**
     * The result of PayAct comes back to onActivityResult under ORDER_REQUEST_PAY.
     */
    private void payOrder(String tradeFlag, String orderNumber) {
        startActivityForResult(PayAct.newIntent(getActivity(), tradeFlag, orderNumber), ORDER_REQUEST_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the detail screen refreshes whatever its result code; a return from
        // payment refreshes only on RESULT_OK.
        if (ORDER_REQUEST_DETAIL == requestCode) {
            mListView.triggerRefresh(true);

        } else if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case ORDER_REQUEST_PAY:
                    mListView.triggerRefresh(true);
                default:
                    break;
            }
        }
    }

    @Override
    public void deleteOrder(final int orderState, final String orderID) {
        // The user confirms first, and the delete request goes out only from the dialog's success
        // callback.
        String cancelStr = mContext.getString(R.string.order_confirm_cancel);
        AlertDialogUtil.showMsgDialog(mContext, cancelStr, new AlertDialogUtil.ConfirmListener() {
            @Override
            public void success() {
                // Unlike payment, the delete call sends the order state along with the ID.
                APIClient.deleteOrder(orderID, orderState, new DeleteHandler());
            }
        });
    }

    private class DeleteHandler extends TextHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
        }

        @Override
        public void onFailure(Throwable throwable, String responseString) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(responseString);
        }

        @Override
        public void onSuccess(int statusCode, String responseString) {
            hideLoadingView();
            StringResponse response;
            try {
                response = new Gson().fromJson(responseString, StringResponse.class);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_data_format_error);
                return;
            }
            // After a successful delete the whole list is refreshed; the row is not removed
            // locally.
            if (response.isSuccess()) {
                mListView.triggerRefresh(true);
            } else {
                showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mHttpHandler = null;
        }
    }

    @Override
    public void checkOrderDetail(int orderState, String orderID, String orderName) {
        startActivityForResult(CopyrightOrderDetailsAct.newIntent(getActivity(), orderID, orderName), ORDER_REQUEST_DETAIL);

    }

    @Override
    protected void updatePayState(String state) {
        // Store the new filter, then refresh so that the following requests carry it.
        this.requestType = state;
        mListView.triggerRefresh(true);
    }

    /**
     * @param pageId 页码
     * @param orders 新数据源
     */
    private void updateView(int pageId, List<Order> orders) {
        // The page is recorded only once data has arrived. For example, after page 2 loads,
        // load-more requests page 3; if page 3 returns 7 orders, load-more is switched off.
        mPageIndex = pageId;
        // Page 1 replaces the list, and later pages append to it.
        if (1 == pageId && mListAdapter != null) {
            mListAdapter.clearData();
        }
        mListAdapter.addAllDataAndNorify(orders);

        // A page of 10 or more orders allows another load-more; fewer, or null, ends paging.
        if (orders != null && orders.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel any request still in flight before the list and adapter are released.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        mListView.setAdapter(null);
        mListView = null;
        mListAdapter = null;
    }
}
