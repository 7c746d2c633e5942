/*
 * Shows a paged, pull-to-refresh list of receipt records fetched from the server 20 at a time.
 * onCreate wires the list's refresh gesture to load page 1 and its load-more gesture to load the
 * page after the last one that loaded, then triggers a refresh. Each request's handler stores
 * itself in mHttpHandler before it runs, cancelling any earlier pending request, and clears that
 * field when it finishes. onDestroy cancels whatever is still pending. A successful page replaces
 * the list when it is page 1 and is appended otherwise.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.ListUtil;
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
import com.pelrenia.originalitytreasure.model.ReceiptInfo;
import com.pelrenia.originalitytreasure.ui.adapter.ReceiptInfoAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;

import java.util.List;

/**
 * 电子凭证
 *
 */
public class ReceiptInfoAct extends BaseActivity {
    @ViewInject(R.id.receipt_list_view)
    private PullRefreshListView mListView;
    private ReceiptInfoAdapter mAdapter;
    /**
     * The request now in flight, or null. It is set in onPreExecute and cleared in onFinish, so a
     * newer request or onDestroy can cancel it.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Last page number that loaded successfully. It starts at 0 and is assigned only in onSuccess,
     * so a failed load-more retries the same page next time.
     */
    private int mPage;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ReceiptInfoAct.class);
        return intent;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_receipt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader(R.string.receipt);
        mAdapter = new ReceiptInfoAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                // A refresh always restarts from page 1, which also clears the adapter once the
                // response succeeds.
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                // For example, after pages 1 and 2 have loaded, mPage is 2 and this requests page
                // 3.
                loadData(mPage + 1);
            }
        });

        mListView.setCanRefresh(true);
        mListView.triggerRefresh(true);
    }

    /**
     * start is the page number, counting from 1. The 20 passed here must match the 20 in the
     * load-more check below.
     */
    private void loadData(final int start) {
        APIClient.receipt(start, 20, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // A refresh started while a load-more is still pending takes the place of that
                // older request.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);
                BaseResponse<List<ReceiptInfo>> response;
                try {
                    // If parsing or the response check throws, a data-format toast is shown and
                    // the method returns with mPage and the list unchanged. onFinish still stops
                    // the spinners.
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<List<ReceiptInfo>>>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }

                if (response.isSuccess()) {
                    // mPage advances only once the requested page has actually arrived.
                    mPage = start;
                    if (start == 1) {
                        mAdapter.clearData();
                    }
                    mAdapter.addAllDataAndNorify(response.getData());

                    // A page shorter than 20 is treated as the last one. For example, 20 items
                    // keep load-more enabled, while 7 items or none disable it.
                    if (!ListUtil.isEmpty(response.getData()) && response.getData().size() >= 20) {
                        mListView.setCanLoadMore(true);
                    } else {
                        mListView.setCanLoadMore(false);
                    }

                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    // A not-logged-in status opens the login screen instead of showing a message.
                    startActivity(LoginAct.newIntent(ReceiptInfoAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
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
                // Both completion calls are made whichever gesture started the request, so either
                // indicator stops.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request when the screen is torn down.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

}
