/*
 * Shows the user's patent orders in a pull-to-refresh list. The list is loaded page by page from
 * the server and filtered by a pay-state value that starts as "1" and is replaced through
 * updatePayState. Row buttons in the adapter call back into the three IOrderOption methods: paying
 * first asks the server for an order number and then opens the payment screen, deleting asks the
 * user to confirm first, and viewing opens the detail screen. Every request handler shares
 * mHttpHandler, so starting one cancels the one still running and finishing clears it. Successful
 * payment, returning from the detail screen, or a successful delete each refresh the list.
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
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.model.BuyPatentResponse;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.service.PatentOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

public class PatentOrdersFrag extends BaseOrderFrag implements IOrderOption {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; a return
     * from the detail screen refreshes the list whatever its result code.
     */
    private static final int ORDER_REQUEST_DETAIL = 1402;
    private PatentOrdersAdapter mListAdapter;
    private PullRefreshListView mListView;
    private OrdersAct mContext;
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Last page applied by updateView; load-more asks for mPageIndex + 1, and a page-1 reply
     * resets it to 1.
     */
    private int mPageIndex = 1;
    private DefaultView mDefaultView;
    private static final int ORDER_REQUEST_PAY = 1401;
    /**
     * Pay-state filter sent with every list request; set to "1" in onCreate and replaced by
     * updatePayState.
     */
    private String requestType;


    @Override
    protected int getContentView() {
        return R.layout.frag_my_all_orders;
    }

    @Override
    public void onCreate(Bundle config) {
        super.onCreate(config);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than OrdersAct.
        mContext = (OrdersAct) getActivity();
        requestType = "1";
    }

    @Override
    public void onViewCreated(View view, Bundle conf) {
        super.onViewCreated(view, conf);
        this.mListView = (PullRefreshListView) view.findViewById(R.id.lv_my_order);
        this.mListAdapter = new PatentOrdersAdapter(getActivity());
        this.mListAdapter.setOrderOption(this);
        this.mListView.setAdapter(mListAdapter);
        this.mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                // Loads the page after the last one shown, so after two pages this requests page
                // 3.
                loadData(mPageIndex + 1);
            }
        });
        mListView.setCanRefresh(true);
        // 当出现异常的时候，点击状态视图重新加载数据
        this.mDefaultView = (DefaultView) view.findViewById(R.id.default_view);
        this.mDefaultView.setHidenOtherView(mListView);
        this.mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1);
            }
        });
        // The status view starts in loading state before the first page is requested;
        // LoadOrdersHandler later switches it to data, no-data or error.
        mDefaultView.setStatus(DefaultView.Status.loading);
        // 开始加载
        this.loadData(1);
    }


    private void loadData(int page) {
        // Each request gets its own handler that remembers the requested page, so the reply either
        // replaces the list (page 1) or is appended to it.
        APIClient.getMyPatents(page, Constants.LIST_LOAD_COUNT, requestType, new LoadOrdersHandler(page));
    }

    @Override
    public void payOrder(int type, String orderId) {
        // The order type is not sent; the server is asked to buy the patent for this order id, and
        // GetOrderNo opens the payment screen with the trade flag and order number it returns.
        APIClient.buyPatent(orderId, "", new GetOrderNo());
    }

    @Override
    public void deleteOrder(final int type, final String orderId) {
        String cancelStr = mContext.getString(R.string.order_confirm_cancel);
        // Nothing is sent unless the user confirms the dialog; the confirmed delete passes the
        // row's type on to the server.
        AlertDialogUtil.showMsgDialog(mContext, cancelStr, new AlertDialogUtil.ConfirmListener() {
            @Override
            public void success() {
                APIClient.deleteOrder(orderId, type, new DeleteHandler());
            }
        });
    }

    @Override
    public void checkOrderDetail(int type, String orderId, String name) {
        startActivityForResult(PatentOrderDetailsAct.newIntent(getActivity(), orderId, name), ORDER_REQUEST_DETAIL);
    }

    @Override
    protected void updatePayState(String payState) {
        this.requestType = payState;
        // Refreshes the list so that the rows shown match the new filter.
        this.mListView.triggerRefresh(true);
    }

    private void updateView(int page, List<Order> orders) {
        mPageIndex = page;
        // Page 1 replaces the current rows; later pages are appended to them.
        if (1 == page && mListAdapter != null) {
            mListAdapter.clearData();
        }
        mListAdapter.addAllDataAndNorify(orders);
        // A page of at least 10 rows enables load-more: 10 rows on page 2 let the user ask for
        // page 3, while 7 rows or a null list switch it off.
        if (orders != null && orders.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * Overload reached only from GetOrderNo once the server has issued an order number; PayAct's
     * result comes back under ORDER_REQUEST_PAY.
     */
    private void payOrder(String tradeFlag, String orderNo) {
        startActivityForResult(PayAct.newIntent(getActivity(), tradeFlag, orderNo), ORDER_REQUEST_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ORDER_REQUEST_DETAIL == requestCode) {
            mListView.triggerRefresh(true);
        } else {
            // A payment refreshes the list only when PayAct reports RESULT_OK; a cancelled payment
            // leaves the rows as they are.
            if (Activity.RESULT_OK == resultCode) {
                switch (requestCode) {
                    case ORDER_REQUEST_PAY:
                        mListView.triggerRefresh(true);
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops whichever request is still running so that its callbacks do not reach the views
        // released below.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        mListView.setAdapter(null);
        mListView = null;
        mListAdapter = null;
    }

    public class DeleteHandler extends TextHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a loading view while the delete runs and takes the shared handler slot,
            // cancelling any list or pay request still in flight.
            showLoadingView();
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
        }

        @Override
        public void onFailure(Throwable throwable, String content) {
            // 隐藏加载对话框
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(content);
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            // 隐藏加载对话框
            hideLoadingView();
            StringResponse response;
            try {
                Gson gson = new Gson();
                response = gson.fromJson(content, StringResponse.class);
                // A reply that cannot be parsed or fails checkResponse ends here with a
                // format-error toast and no refresh.
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_data_format_error);
                return;
            }

            if (response.isSuccess()) {
                mListView.triggerRefresh(true);
            } else {
                // Refusals from the server are shown as a message built from the status code and
                // the server's text.
                showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mHttpHandler = null;
        }
    }


    private class LoadOrdersHandler extends TextHttpResponseHandler {
        /**
         * Page this handler requested, kept so that the reply updates the right part of the list.
         */
        private int pageId;

        public LoadOrdersHandler(int page) {
            this.pageId = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
        }

        @Override
        public void onFailure(Throwable throwable, String content) {
            // Only a failed first page switches to the error view; a failed load-more keeps the
            // rows already shown and only shows a toast.
            if (1 == pageId)
                mDefaultView.setStatus(DefaultView.Status.error);
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(content);
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            BaseResponse<List<Order>> response;
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseResponse<List<Order>>>() {
                }.getType();
                response = gson.fromJson(content, type);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                // Unlike a network failure, an unreadable reply puts up the error view for any
                // page, load-more included.
                mDefaultView.setStatus(DefaultView.Status.error);
                showShortToast(R.string.tip_data_format_error);
                return;
            }

            if (response.isSuccess()) {
                // The empty-state view is chosen from the server's total count, while updateView
                // still receives the page data.
                if (Util.String2Int(response.getTotal()) > 0) {
                    mDefaultView.setStatus(DefaultView.Status.showData);
                } else {
                    mDefaultView.setStatus(DefaultView.Status.nodata);
                }
                updateView(pageId, response.getData());
            } else if (StatusMsg.isNoLogin(response.getStatus())) {
                mDefaultView.setStatus(DefaultView.Status.error);
                // A not-logged-in status opens the login screen; the list stays in error state
                // until the user taps the status view to reload.
                startActivity(LoginAct.newIntent(getActivity()));
            } else {
                mDefaultView.setStatus(DefaultView.Status.error);
                showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }


        }

        @Override
        public void onFinish() {
            super.onFinish();
            mHttpHandler = null;
            // Both the refresh and load-more indicators are ended on every outcome, because the
            // handler does not track which gesture started it.
            mListView.onRefreshComplete(null);
            mListView.onLoadMoreComplete();
        }
    }

    private class GetOrderNo extends TextHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            // 取消。
            HttpHanderUtil.cancel(mHttpHandler);
            // Takes the shared slot and shows a loading view until the reply arrives.
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onFinish() {
            mHttpHandler = null;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            hideLoadingView();
            BuyPatentResponse response;
            try {
                Gson gson = new Gson();
                response = gson.fromJson(content, BuyPatentResponse.class);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                // An unreadable reply is reported here with the network-error message, not the
                // format-error message the other handlers use.
                showShortToast(R.string.tip_http_request_error);
                return;
            }
            if (response.isSuccess()) {
                // The order number from the reply, not the row's order id, is what goes to the
                // payment screen.
                payOrder(response.getTrade_flag(), response.getOrderNo());
            } else {
                showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
        }
    }
}
