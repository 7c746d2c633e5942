/*
 * Shows the user's trademark orders as a paged pull-to-refresh list and lets each row be paid for,
 * cancelled or opened through the IOrderOption callbacks. Every request goes through APIClient
 * with a TextHttpResponseHandler. Each handler passes the one held in mHttpHandler to
 * HttpHanderUtil.cancel before it starts, stores itself there, and clears the field in onFinish.
 * Paying takes two steps: buyTrademark returns an order number, and that number then opens PayAct.
 * Returning from the pay or detail screen, a successful delete, or a new pay-state filter all call
 * triggerRefresh(true) to reload the list.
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
import com.pelrenia.originalitytreasure.model.BuyPatentResponse;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.pay.PayAct;
import com.pelrenia.originalitytreasure.ui.service.TrademarkOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

/**
 *商标订单
 */

public class TrademarkOrdersFrag extends BaseOrderFrag implements IOrderOption {

    private OrdersAct mContext;
    private PullRefreshListView mListView;
    private TrademarkOrdersAdapter mListAdapter;

    /**
     * Last page that loaded successfully. It starts at 1 and is set from the handler's pageId only
     * in updateView, so load-more asks for mPageIndex + 1 and a failed page does not advance it.
     */
    private int mPageIndex = 1;
    /**
     * Handler of the latest request. A new request or onDestroy cancels it, and it is null once
     * that request has finished.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    private DefaultView mDefaultView;
    /**
     * Filter sent with every list request. It is "1" from onCreate until updatePayState replaces
     * it.
     */
    private String requestType;
    /**
     * Request codes that onActivityResult uses to tell a return from PayAct apart from a return
     * from the detail screen.
     */
    private static final int ORDER_REQUEST_PAY = 1401;  //支付
    private static final int ORDER_REQUEST_DETAIL = 1402;  //订单详情


    @Override
    protected int getContentView() {
        return R.layout.frag_my_all_orders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be an OrdersAct; any other host throws
        // ClassCastException here.
        mContext = (OrdersAct) getActivity();
        requestType="1";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PullRefreshListView) view.findViewById(R.id.lv_my_order);
        mListAdapter = new TrademarkOrdersAdapter(getActivity());
        mListAdapter.setOrderOption(this);
        mListView.setAdapter(mListAdapter);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                // Refresh always reloads page 1, which updateView treats as a reset that clears
                // the adapter.
                loadAllOrders(1);
            }

            @Override
            public void onListViewLoadMore() {
                loadAllOrders(mPageIndex + 1);
            }
        });
        mListView.setCanRefresh(true);
        mDefaultView = (DefaultView) view.findViewById(R.id.default_view);
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setListener(new DefaultView.OnTapListener() {

            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadAllOrders(1);
            }
        });
        // The first load shows the loading state until LoadOrdersHandler switches it to showData,
        // nodata or error.
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadAllOrders(1);
    }

    private void loadAllOrders(int pageId) {
        // pageId is captured in the handler so the response knows whether it replaces the list or
        // extends it.
        APIClient.getMyTrademarks(pageId, Constants.LIST_LOAD_COUNT,requestType, new LoadOrdersHandler(pageId));
    }

    @Override
    public void payOrder(int type,String orderId) {
        // The server first issues an order number for this trademark. GetOrderNo then opens
        // payment with that number.
        APIClient.buyTrademark(orderId, new GetOrderNo());
    }

    @Override
    public void deleteOrder(final int type, final String orderId) {
        AlertDialogUtil.showMsgDialog(mContext, mContext.getString(R.string.order_confirm_cancel), new AlertDialogUtil.ConfirmListener() {
            @Override
            public void success() {
                // Runs only after the user confirms the dialog. DeleteHandler refreshes the list
                // when the server reports success.
                APIClient.deleteOrder(orderId, type, new DeleteHandler());
            }
        });
    }

    @Override
    public void checkOrderDetail(int type,String orderId, String orderName) {
        //订单详情
        startActivityForResult(TrademarkOrderDetailsAct.newIntent(getActivity(),orderId, orderName), ORDER_REQUEST_DETAIL);
    }

    @Override
    protected void updatePayState(String state) {
        // The new filter takes effect on the reload that triggerRefresh starts.
        requestType = state;
        mListView.triggerRefresh(true);
    }

    //获取订单号并支付
    private class GetOrderNo extends TextHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            // Takes over the tracked slot from any earlier request before the loading view is
            // shown.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onFinish() {
            mHttpHandler = null;
        }

        @Override
        public void onSuccess(int statusCode, String responseString) {
            hideLoadingView();
            BuyPatentResponse baseResp;
            try {
                Gson gson=new Gson();
                // A parse error or a checkResponse failure ends in a generic request-error toast,
                // and no payment starts.
                baseResp = NBSGsonInstrumentation.fromJson(gson, responseString,BuyPatentResponse.class);
                ResponseUtil.checkResponse(baseResp);
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_http_request_error);
                return;
            }
            if (baseResp.isSuccess()) {
                // Calls the private two-argument payOrder overload, not the interface method,
                // passing the trade flag and the new order number.
                payOrder(baseResp.getTrade_flag(), baseResp.getOrderNo());
            } else {
                showShortToast(StatusMsg.getStatusMsg(baseResp.getStatus(), baseResp.getMsg()));
            }

        }

        @Override
        public void onFailure(Throwable arg0, String responseString) {
            // The loading view is hidden in both onSuccess and onFailure rather than in onFinish.
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
        }
    }

    //删除订单
    public class DeleteHandler extends TextHttpResponseHandler {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
        }

        @Override
        public void onFailure(Throwable throwable, String s) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(s);
        }

        @Override
        public void onSuccess(int i, String responseString) {
            hideLoadingView();
            try {
                Gson gson=new Gson();
                StringResponse baseResp = NBSGsonInstrumentation.fromJson(gson, responseString,StringResponse.class);
                ResponseUtil.checkResponse(baseResp);
                if (baseResp.isSuccess()) {
                    // Only a successful delete refreshes the list. Other statuses show their
                    // message or the login screen.
                    mListView.triggerRefresh(true);
                } else if (StatusMsg.isNoLogin(baseResp.getStatus())) {
                    startActivity(LoginAct.newIntent(getActivity()));
                } else {
                    showShortToast(StatusMsg.getStatusMsg(baseResp.getStatus(), baseResp.getMsg()));
                }
            } catch (Exception e) {
                LogUtils.w(e);
                // A parse or checkResponse failure is reported as a data format error, and the
                // list is left unchanged.
                showShortToast(R.string.tip_data_format_error);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mHttpHandler = null;
        }
    }

    /**
     * Page 1 clears the adapter before adding rows; later pages append. Load-more is enabled only
     * when the page holds at least 10 orders: 10 rows allow another page, while 7 rows or a null
     * list disable it.
     */
    private void updateView(int pageId, List<Order> orderList) {
        this.mPageIndex = pageId;
        if (1 == mPageIndex) {
            if (null != mListAdapter) {
                mListAdapter.clearData();
            }
        }
        mListAdapter.addAllDataAndNorify(orderList);
        if (null != orderList && orderList.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    //获取订单数据
    private class LoadOrdersHandler extends TextHttpResponseHandler {

        private int pageId;

        public LoadOrdersHandler(int pageId) {
            this.pageId = pageId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
        }

        @Override
        public void onFailure(Throwable throwable, String s) {
            // Only a failed first page switches to the error view. A failed load-more keeps the
            // rows already shown and only shows a toast.
            if (1 == pageId)
                mDefaultView.setStatus(DefaultView.Status.error);
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(s);
        }

        @Override
        public void onSuccess(int i, String responseString) {
            BaseResponse<List<Order>> resp;
            try {
                Gson gson=new Gson();
                Type type = new TypeToken<BaseResponse<List<Order>>>() {}.getType();
                resp = (BaseResponse<List<Order>>) NBSGsonInstrumentation.fromJson(gson, responseString, type);
                ResponseUtil.checkResponse(resp);
            } catch (Exception e) {
                LogUtils.w(e);
                // Unlike onFailure, a parse failure sets the error status whatever the page.
                mDefaultView.setStatus(DefaultView.Status.error);
                showShortToast(R.string.tip_data_format_error);
                return;
            }
            if (resp.isSuccess()) {
                // The total arrives as a string and is converted with Util.String2Int. A value
                // above 0 shows the data, otherwise the nodata placeholder is shown, and
                // updateView runs in both cases.
                if (Util.String2Int(resp.getTotal()) > 0) {
                    mDefaultView.setStatus(DefaultView.Status.showData);
                } else {
                    mDefaultView.setStatus(DefaultView.Status.nodata);
                }
                updateView(pageId, resp.getData());
            } else if (StatusMsg.isNoLogin(resp.getStatus())) {
                mDefaultView.setStatus(DefaultView.Status.error);
                startActivity(LoginAct.newIntent(getActivity()));
            } else {
                mDefaultView.setStatus(DefaultView.Status.error);
                showShortToast(StatusMsg.getStatusMsg(resp.getStatus(), resp.getMsg()));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mHttpHandler = null;
            // Both the refresh and the load-more indicators are stopped whichever action started
            // the request, on success and on failure alike.
            mListView.onRefreshComplete(null);
            mListView.onLoadMoreComplete();
        }
    }

    //调取支付接口
    private void payOrder(String tradeFalg, String orderId) {
        startActivityForResult(PayAct.newIntent(getActivity(), tradeFalg, orderId),ORDER_REQUEST_PAY);
    }

    //从支付或订单详情界面返回
    @Override
    public void onActivityResult(int requestCod, int resultCod, Intent data) {
        super.onActivityResult(requestCod, resultCod, data);
        // A return from the detail screen refreshes whatever the result code. A return from
        // payment refreshes only with RESULT_OK.
        if (ORDER_REQUEST_DETAIL==requestCod){
            mListView.triggerRefresh(true);
        }else if (Activity.RESULT_OK == resultCod) {
            switch (requestCod) {
                case ORDER_REQUEST_PAY:
                    mListView.triggerRefresh(true);
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request before the list and the adapter are released.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        mListView.setAdapter(null);
        mListView = null;
        mListAdapter = null;
    }
}
