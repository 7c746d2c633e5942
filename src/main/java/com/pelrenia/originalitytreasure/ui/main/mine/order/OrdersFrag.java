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
import com.pelrenia.originalitytreasure.ui.service.PatentOrderDetailsAct;
import com.pelrenia.originalitytreasure.ui.service.ToTestifyOrderDetailsAct;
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

public class OrdersFrag extends BaseOrderFrag implements IOrderOption {
    /**
     * These two request codes let onActivityResult tell a return from a detail screen apart from a
     * return from payment.
     */
    private static final int ORDER_REQUEST_DETAIL = 1402;
    private static final int ORDER_REQUEST_PAY = 1401;

    private OrdersAct mContext;
    private DefaultView mDefaultView;

    private PullRefreshListView mListView;
    private OrdersAdapter mListAdapter;

    private AsyncHttpResponseHandler mHttpHandler;
    private String requestType;
    /**
     * Last page that loaded successfully; only updateView changes it, so a failed load-more leaves
     * it unchanged.
     */
    private int mPageIndex = 1;

    @Override
    protected int getContentView() {
        return R.layout.frag_my_all_orders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (OrdersAct) getActivity();
        // Default filter sent with every list request until updatePayState replaces it.
        requestType = "1";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDefaultView = (DefaultView) view.findViewById(R.id.default_view);

        mListView = (PullRefreshListView) view.findViewById(R.id.lv_my_order);
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {// 也需要设置为加载中, 并执行加载动作
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadAllOrders(1);
            }
        });

        mListAdapter = new OrdersAdapter(getActivity());
        mListAdapter.setIOrderOption(this);
        mListView.setAdapter(mListAdapter);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() { // 监听上拉/下拉的滚动操作
            @Override
            public void onListViewRefresh() { //滚动到ListView的顶部时,加载最新数据
                loadAllOrders(1);
            }

            @Override
            public void onListViewLoadMore() { //滚动到ListView的尾部时, 加载更多数据
                // Example: with pages 1 to 3 loaded, mPageIndex is 3, so this asks for page 4. If
                // that request fails, the next scroll to the end asks for page 4 again.
                loadAllOrders(mPageIndex + 1);
            }
        });

        mListView.setCanRefresh(true); // 是否可以下拉刷新

        mDefaultView.setStatus(DefaultView.Status.loading);
        loadAllOrders(1);
    }

    /**
     * The handler keeps pageIndex so its response knows whether to replace the list or append to
     * it; the page size comes from Constants.LIST_LOAD_COUNT and the filter from requestType.
     */
    private void loadAllOrders(int pageIndex) {
        APIClient.getAllOrders(pageIndex, Constants.LIST_LOAD_COUNT, requestType, new MyOrdersResponseHandler(pageIndex));
    }

    @Override
    public void payOrder(int serviceTag, String orderId) {
        // A certificate order goes straight to payment with the list's order id. The other three
        // types first ask the server for an order number; GetOrderNo then opens payment with the
        // returned trade flag. Other tags are ignored.
        switch (serviceTag) {
            case OrdersAct.ORDER_CERTIFICATE:
                // 原创保全
                Intent intent = PayAct.newIntent(getActivity(), "1", orderId);
                startActivityForResult(intent, ORDER_REQUEST_PAY);
                break;
            case OrdersAct.ORDER_TRADEMARK:
                // 商标申请
                APIClient.buyTrademark(orderId, new GetOrderNo());
                break;
            case OrdersAct.ORDER_PATENT:
                // 专利申请
                APIClient.buyPatent(orderId, "", new GetOrderNo());
                break;
            case OrdersAct.ORDER_COPYRIGHT:
                // 版权登记
                APIClient.buyCopyright(orderId, new GetOrderNo());
                break;
        }
    }

    @Override
    public void deleteOrder(final int serviceTag, final String orderId) {
        // The cancel request goes out only after the user confirms the dialog, and the server
        // receives both the order id and its service tag.
        AlertDialogUtil.showMsgDialog(mContext, mContext.getString(R.string.order_confirm_cancel), new AlertDialogUtil.ConfirmListener() {
            @Override
            public void success() {
                APIClient.deleteOrder(orderId, serviceTag, new DeleteHandler());
            }
        });
    }

    @Override
    public void checkOrderDetail(int serviceTag, String orderId, String orderName) {
        // The certificate detail screen takes only the id, while the other three also get the
        // order name. Every screen is started with ORDER_REQUEST_DETAIL, so returning from any of
        // them refreshes the list. An unknown tag does nothing.
        switch (serviceTag) {
            case OrdersAct.ORDER_CERTIFICATE:
                // 原创保全
                startActivityForResult(ToTestifyOrderDetailsAct.newIntent(getActivity(), orderId), ORDER_REQUEST_DETAIL);
                break;
            case OrdersAct.ORDER_TRADEMARK:
                // 商标申请
                startActivityForResult(TrademarkOrderDetailsAct.newIntent(getActivity(), orderId, orderName), ORDER_REQUEST_DETAIL);
                break;
            case OrdersAct.ORDER_PATENT:
                // 专利申请
                startActivityForResult(PatentOrderDetailsAct.newIntent(getActivity(), orderId, orderName), ORDER_REQUEST_DETAIL);
                break;
            case OrdersAct.ORDER_COPYRIGHT:
                // 版权登记
                startActivityForResult(CopyrightOrderDetailsAct.newIntent(getActivity(), orderId, orderName), ORDER_REQUEST_DETAIL);
                break;
        }
    }

    @Override
    protected void updatePayState(String payState) {
        // The filter must be stored before the refresh so the reload asks for the newly selected
        // pay state.
        requestType = payState;
        mListView.triggerRefresh(true);// 选项卡切换时，重新加载数据
    }

    private void updateView(int pageId, List<Order> datas) {
        // Recording the page here, after a successful response, is what lets load-more compute the
        // next page number.
        mPageIndex = pageId;
        if (1 == pageId) { // 重新加载
            if (null != mListAdapter)
                mListAdapter.clearData();
        }
        // On page 1 the old rows were cleared just above, so this rebuilds the list; on any other
        // page the rows are appended after the existing ones.
        mListAdapter.addAllDataAndNorify(datas);
        // A page of ten or more rows keeps load-more enabled. Fewer rows, or null, is treated as
        // the end of the list; for example 7 rows turn load-more off.
        if (datas != null && datas.size() >= 10)
            mListView.setCanLoadMore(true);
        else
            mListView.setCanLoadMore(false);
    }

    /**
     * Handles the buy response for trademark, patent and copyright orders and then opens payment
     * with the server's order number.
     * The loading view is hidden in onSuccess and onFailure, not in onFinish.
     */
    private class GetOrderNo extends TextHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            // Takes over the shared handler slot and shows a loading view, which only onSuccess or
            // onFailure hides.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onFinish() {
            mHttpHandler = null;
        }

        @Override
        public void onSuccess(int statusCode, String msg) {
            hideLoadingView();

            BuyPatentResponse buyPatentResponse;
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<BuyPatentResponse>() {
                }.getType();
                buyPatentResponse = gson.fromJson(msg, type);
                // A parse failure or an exception from ResponseUtil.checkResponse lands in the
                // catch block, which shows a request-error toast and skips payment.
                ResponseUtil.checkResponse(buyPatentResponse);
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_http_request_error);
                return;
            }

            if (buyPatentResponse.isSuccess()) {
                // Opens payment with the trade flag and order number that the server returned, not
                // the id from the list row.
                payOrder(buyPatentResponse.getTrade_flag(), buyPatentResponse.getOrderNo());
            } else {
                showShortToast(StatusMsg.getStatusMsg(buyPatentResponse.getStatus(), buyPatentResponse.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable throwable, String msg) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
        }
    }

    /**
     * 打开支付页面
     */
    private void payOrder(String tradeFlag, String orderNo) {
        // Uses ORDER_REQUEST_PAY so that onActivityResult refreshes the list after a successful
        // payment.
        startActivityForResult(PayAct.newIntent(getActivity(), tradeFlag, orderNo), ORDER_REQUEST_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail screen refreshes the list whatever result it returns, but payment refreshes
        // only on RESULT_OK, so a cancelled payment leaves the list as it is.
        if (ORDER_REQUEST_DETAIL == requestCode) {
            mListView.triggerRefresh(true);
        } else if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case ORDER_REQUEST_PAY:
                    // 更新列表
                    mListView.triggerRefresh(true);
                    break;
            }
        }
    }

    /**
     * Loads one list page and remembers which page it requested, so success and failure can treat
     * page 1 differently from load-more.
     */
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
        public void onFailure(Throwable throwable, String content) {
            // Only a failed first page switches the panel to error; a failed load-more keeps the
            // rows already shown and only shows the toast.
            if (1 == pageId)
                mDefaultView.setStatus(DefaultView.Status.error);
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(content);
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            BaseResponse<List<Order>> myOrdersResponse;
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseResponse<List<Order>>>() {
                }.getType();
                myOrdersResponse = gson.fromJson(content, type);
                ResponseUtil.checkResponse(myOrdersResponse);
            } catch (Exception e) {
                LogUtils.w(e);
                // A malformed reply switches to the error panel even on a load-more page, hiding
                // the rows already loaded.
                mDefaultView.setStatus(DefaultView.Status.error);
                showShortToast(R.string.tip_data_format_error);
                return;
            }

            if (myOrdersResponse.isSuccess()) {
                // The server's total decides between the data panel and the empty panel, but the
                // rows still go to updateView in both cases.
                int total = Util.String2Int(myOrdersResponse.getTotal());
                if (total > 0)
                    mDefaultView.setStatus(DefaultView.Status.showData);
                else
                    mDefaultView.setStatus(DefaultView.Status.nodata);
                updateView(pageId, myOrdersResponse.getData());

            } else if (StatusMsg.isNoLogin(myOrdersResponse.getStatus())) {
                mDefaultView.setStatus(DefaultView.Status.error);
                startActivity(LoginAct.newIntent(getActivity()));
            } else {
                mDefaultView.setStatus(DefaultView.Status.error);
                showShortToast(StatusMsg.getStatusMsg(myOrdersResponse.getStatus(), myOrdersResponse.getMsg()));
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            mHttpHandler = null;
            // Both animations are ended because the handler does not know whether a pull-refresh
            // or a load-more started it.
            mListView.onRefreshComplete(null);
            mListView.onLoadMoreComplete();// 完成后都要把加载动画结束
        }
    }

    /**
     * Cancels an order on the server. On success the list reloads; a non-success status shows
     * its message or the login screen.
     */
    public class DeleteHandler extends TextHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a loading view, then takes over the shared handler slot; onSuccess and
            // onFailure hide the view again.
            showLoadingView();
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
        }

        @Override
        public void onFailure(Throwable throwable, String content) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(content);
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            hideLoadingView();
            StringResponse stringDatasResponse;
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<StringResponse>() {
                }.getType();
                stringDatasResponse = gson.fromJson(content, type);
                ResponseUtil.checkResponse(stringDatasResponse);

                if (stringDatasResponse.isSuccess()) {
                    // A successful cancel refreshes the list so the removed order disappears.
                    mListView.triggerRefresh(true);
                } else if (StatusMsg.isNoLogin(stringDatasResponse.getStatus())) {
                    startActivity(LoginAct.newIntent(getActivity()));
                } else {
                    showShortToast(StatusMsg.getStatusMsg(stringDatasResponse.getStatus(), stringDatasResponse.getMsg()));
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes any pending request to cancel and drops the list and adapter references once the
        // fragment is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        mListView.setAdapter(null);
        mListView = null;
        mListAdapter = null;
    }

}
