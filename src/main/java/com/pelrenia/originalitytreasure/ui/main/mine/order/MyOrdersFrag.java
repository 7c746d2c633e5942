/*
 * Shows one tab of the user's orders as a paged pull-to-refresh list. The page_type argument picks
 * the list API and requestType gives the payment filter. MyOrdersResponseHandler receives each
 * page, feeds updateView and moves the DefaultView between loading, error, no-data and data. As
 * the adapter's IOrderOption, the fragment turns row clicks into payment (directly or after
 * GetOrderNo fetches an order number), a confirmed delete or a detail screen. Returning from
 * detail, or from a successful payment, reloads the list. All three handler classes share
 * mHttpHandler.
 */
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
import com.pelrenia.originalitytreasure.base.BaseFragment;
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

public class MyOrdersFrag extends BaseFragment implements MyOrdersAdapter.IOrderOption {
    /**
     * Order kinds, matched against Order.getType() in the adapter and passed back in row
     * callbacks.
     */
    public static final int ORDER_CERTIFICATE = 0x1;
    public static final int ORDER_TRADEMARK = 0x2;
    public static final int ORDER_PATENT = 0x3;
    public static final int ORDER_COPYRIGHT = 0x4;
    /**
     * Tab kinds read from page_type. They order patent and trademark the other way round from the
     * ORDER_ constants (2 is PAGE_PATENT but ORDER_TRADEMARK), so the two sets must not be mixed.
     */
    public static final int PAGE_ALL = 0x0;
    public static final int PAGE_CERTIFICATE = 0x1;
    public static final int PAGE_PATENT = 0x2;
    public static final int PAGE_TRADEMARK = 0x3;
    public static final int PAGE_COPYRIGHT = 0x4;
    /**
     * Payment filter sent with every list request. It starts as REQUEST_TYPE_NEED and refresh
     * replaces it.
     */
    public static final String REQUEST_TYPE_ALL = "0";
    public static final String REQUEST_TYPE_NEED = "1";
    public static final String REQUEST_TYPE_ALREADY = "2";
    /**
     * Request codes that let onActivityResult tell a return from payment apart from a return from
     * a detail screen.
     */
    private static final int ORDER_REQUEST_PAY = 1401;
    private static final int ORDER_REQUEST_DETAIL = 1402;
    private MyOrdersAdapter mListAdapter;
    private PullRefreshListView mListView;
    private DefaultView mDefaultView;
    //当前已下载到的页id
    private int mPageIndex = 1;

    /**
     * The handler of the latest request. Each handler passes the stored one to
     * HttpHanderUtil.cancel in onPreExecute, stores itself, and sets the field to null in
     * onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;


    private int pageType;
    private String requestType;
    private MyOrdersAct mContext;

    @Override
    protected int getContentView() {
        return R.layout.frag_my_all_orders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be MyOrdersAct or the cast throws. The arguments bundle must be
        // non-null and carry page_type.
        mContext = (MyOrdersAct) getActivity();
        pageType = getArguments().getInt("page_type");
        //默认是待付款订单
        requestType = REQUEST_TYPE_NEED;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDefaultView = (DefaultView) view.findViewById(R.id.default_view);
        mListView = (PullRefreshListView) view.findViewById(R.id.lv_my_order);
        mDefaultView.setHidenOtherView(mListView);

        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Tapping the error or empty view shows loading again and restarts from page 1.
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadAllOrders(1);
            }
        });
        mListAdapter = new MyOrdersAdapter(getActivity());
        // The receiver is set before the adapter reaches the list, so no row click can reach a
        // null receiver.
        mListAdapter.setIOrderOption(this);
        mListView.setAdapter(mListAdapter);

        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                loadAllOrders(1);
            }

            @Override
            public void onListViewLoadMore() {
                // Load more asks for the page after the one last stored by updateView; after pages
                // 1 and 2 it requests page 3.
                loadAllOrders(mPageIndex + 1);
            }
        });
        mListView.setCanRefresh(true);
        mDefaultView.setStatus(DefaultView.Status.loading);
        // The first load starts only after the adapter and listeners exist, because its handler
        // writes to both the list and the DefaultView.
        loadAllOrders(1);
    }

    public void refresh(String type) {
        // The filter is stored before the refresh is triggered, so any reload that follows sends
        // the new value.
        requestType = type;
        mListView.triggerRefresh(true);
    }

    /**
     * 加载所有的订单
     */
    private void loadAllOrders(int pageId) {
        // Each call gets its own handler holding pageId, so the response knows whether to replace
        // the list or extend it. A pageType outside 0 to 4 sends no request.
        switch (pageType) {
            case PAGE_ALL:
                APIClient.getAllOrders(pageId, Constants.LIST_LOAD_COUNT, requestType, new MyOrdersResponseHandler(pageId));
                break;
            case PAGE_CERTIFICATE:
                APIClient.getMyCertifications(pageId, Constants.LIST_LOAD_COUNT, requestType, new MyOrdersResponseHandler(pageId));
                break;
            case PAGE_PATENT:
                APIClient.getMyPatents(pageId, Constants.LIST_LOAD_COUNT, requestType, new MyOrdersResponseHandler(pageId));
                break;
            case PAGE_TRADEMARK:
                APIClient.getMyTrademarks(pageId, Constants.LIST_LOAD_COUNT, requestType, new MyOrdersResponseHandler(pageId));
                break;
            case PAGE_COPYRIGHT:
                APIClient.getCopyrights(pageId, Constants.LIST_LOAD_COUNT, requestType, new MyOrdersResponseHandler(pageId));
                break;
        }
    }

    @Override
    public void payOrder(int type, String orderId) {
        switch (type) {
            // A certificate goes straight to payment with trade flag "1" and its own id. The other
            // kinds first request an order number and trade flag, and GetOrderNo then opens
            // payment with those; the patent call passes an empty second argument.
            case MyOrdersFrag.ORDER_CERTIFICATE://证书
                payOrder("1", orderId);
                break;
            case MyOrdersFrag.ORDER_TRADEMARK:
                APIClient.buyTrademark(orderId, new GetOrderNo());
                break;
            case MyOrdersFrag.ORDER_PATENT:
                APIClient.buyPatent(orderId,"",new GetOrderNo());
                break;
            case MyOrdersFrag.ORDER_COPYRIGHT:
                APIClient.buyCopyright(orderId, new GetOrderNo());
                break;
        }
    }

    @Override
    public void deleteOrder(final int type, final String orderId) {
        // Nothing is sent until the user confirms the dialog. Note that deleteOrder on APIClient
        // takes the id before the type.
        AlertDialogUtil.showMsgDialog(mContext, mContext.getString(R.string.order_confirm_cancel), new AlertDialogUtil.ConfirmListener() {
            @Override
            public void success() {
                APIClient.deleteOrder(orderId, type, new DeleteHandler());
            }
        });
    }

    @Override
    public void checkOrderDetail(int type, String orderId, String orderName) {
        // Every kind opens its detail screen under ORDER_REQUEST_DETAIL, so the list reloads on
        // return. Only the certificate screen is opened without the order name.
        switch (type) {
            case MyOrdersFrag.ORDER_CERTIFICATE://证书
                startActivityForResult(ToTestifyOrderDetailsAct.newIntent(getActivity(), orderId), ORDER_REQUEST_DETAIL);
                break;
            case MyOrdersFrag.ORDER_TRADEMARK:
                startActivityForResult(TrademarkOrderDetailsAct.newIntent(getActivity(), orderId, orderName), ORDER_REQUEST_DETAIL);
                break;
            case MyOrdersFrag.ORDER_PATENT:
                startActivityForResult(PatentOrderDetailsAct.newIntent(getActivity(), orderId, orderName), ORDER_REQUEST_DETAIL);
                break;
            case MyOrdersFrag.ORDER_COPYRIGHT:
                startActivityForResult(CopyrightOrderDetailsAct.newIntent(getActivity(), orderId, orderName), ORDER_REQUEST_DETAIL);
                break;
        }
    }

    private void updateView(int pageID, List<Order> data) {
        // pageID is stored first so load more continues from it. Page 1 clears the old rows, so a
        // refresh replaces the list instead of appending to it.
        mPageIndex = pageID;
        if (1 == pageID) {
            if (null != mListAdapter) {
                mListAdapter.clearData();
            }
        }
        mListAdapter.addAllDataAndNorify(data);
        //是否能加载更多
        if (null != data && data.size() >= 10) {
            // Fewer than 10 rows is treated as the last page. Page 1 with 10 rows keeps load more
            // on; page 2 with 4 rows turns it off, as does a null list.
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * 支付订单所需的数据：orderNo和tradeFlag
     */
    private class GetOrderNo extends TextHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            // The loading view shown here is hidden in onSuccess or onFailure, not in onFinish,
            // which only clears mHttpHandler.
            HttpHanderUtil.cancel(mHttpHandler);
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
            // A body that fails to parse, or fails ResponseUtil.checkResponse, is logged and shown
            // as a request error, and no payment starts.
            try {
                Gson gson = new Gson();
                response = gson.fromJson(content, BuyPatentResponse.class);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                showShortToast(R.string.tip_http_request_error);
                return;
            }
            if (response.isSuccess()) {
                // Trade flag first, then order number, in the order payOrder(String, String)
                // expects.
                payOrder(response.getTrade_flag(), response.getOrderNo());
            } else {//请求失败
                showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            hideLoadingView();
            showShortToast(R.string.tip_http_request_error);
        }
    }

    /**
     * 付款
     */
    private void payOrder(String tradeFlag, String orderId) {
        // The result comes back under ORDER_REQUEST_PAY, which reloads the list only on RESULT_OK.
        startActivityForResult(PayAct.newIntent(getActivity(), tradeFlag, orderId), ORDER_REQUEST_PAY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from a detail screen reloads the list whatever its result code, while a return
        // from payment needs RESULT_OK.
        if (ORDER_REQUEST_DETAIL == requestCode) {//订单详情返回
            mListView.triggerRefresh(true);
        } else if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case ORDER_REQUEST_PAY://从支付页面返回
                    mListView.triggerRefresh(true);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The latest request is handed to HttpHanderUtil.cancel, and the list and adapter
        // references are dropped when the fragment is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        mListView.setAdapter(null);
        mListView = null;
        mListAdapter = null;

    }


    public class DeleteHandler extends TextHttpResponseHandler {
        @Override
        protected void onPreExecute() {
            // The loading view shown here is hidden again in onSuccess or onFailure; the
            // mHttpHandler handling matches the other handlers.
            super.onPreExecute();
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
        public void onSuccess(int i, String content) {
            hideLoadingView();
            // A parse error or a failed ResponseUtil.checkResponse lands in the catch and is shown
            // as a data format error, and the list is left as it was.
            try {
                Gson gson = new Gson();
                StringResponse response = gson.fromJson(content, StringResponse.class);
                ResponseUtil.checkResponse(response);
                if (response.isSuccess()) {
                    // On success the list reloads to drop the cancelled order. A failure status
                    // shows its message or the login screen.
                    mListView.triggerRefresh(true);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(getActivity()));
                } else {
                    showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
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
        /**
         * Page 1 replaces the list and may switch the DefaultView to error. On later pages a
         * failure only shows a toast, so rows already loaded stay visible.
         */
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
            if (1 == pageId) {
                mDefaultView.setStatus(DefaultView.Status.error);
            }
            showShortToast(R.string.tip_http_request_error);
            LogUtils.d(content);
        }

        @Override
        public void onSuccess(int i, String content) {
            BaseResponse<List<Order>> response;
            try {
                Gson gson = new Gson();
                // The TypeToken keeps the generic List<Order> type that Gson needs to build Order
                // elements, not untyped maps.
                Type type = new TypeToken<BaseResponse<List<Order>>>() {
                }.getType();
                response = gson.fromJson(content, type);
                ResponseUtil.checkResponse(response);
            } catch (Exception e) {
                LogUtils.w(e);
                if (1 == pageId) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                }
                showShortToast(R.string.tip_data_format_error);
                return;
            }
            if (response.isSuccess()) {
                // The total field, turned from a string into an int by Util.String2Int, decides
                // between data and no-data, not the size of this page.
                if (Util.String2Int(response.getTotal()) > 0) {
                    mDefaultView.setStatus(DefaultView.Status.showData);
                } else {
                    mDefaultView.setStatus(DefaultView.Status.nodata);
                }
                updateView(pageId, response.getData());
            } else if (StatusMsg.isNoLogin(response.getStatus())) {
                // A not-logged-in status leaves the error view in place and opens the login
                // screen.
                mDefaultView.setStatus(DefaultView.Status.error);
                startActivity(LoginAct.newIntent(getActivity()));
            } else {
                mDefaultView.setStatus(DefaultView.Status.error);
                showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
            }
        }

        @Override
        public void onFinish() {
            // Runs after success or failure and ends both the pull-refresh and load-more
            // indicators, whichever one started the request.
            super.onFinish();
            mHttpHandler = null;
            mListView.onRefreshComplete(null);
            mListView.onLoadMoreComplete();
        }
    }
}
