/*
 * Loads a paged list of order messages with APIClient.getOrderMessage and type "3", and shows them
 * through MessagePraiseAdapter in a pull-to-refresh list. DefaultView covers the loading, error
 * and empty states. A successful page is passed to updateUI, and the ids of messages whose state
 * is "2" are then sent with motifyState; if that succeeds, the activity result is set to
 * RESULT_OK. Each kind of request keeps its in-flight handler in a field, so starting a new one
 * cancels the previous one, and onDestroy cancels both.
 */
package com.pelrenia.originalitytreasure.ui.main.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.OrderMessage;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.util.List;

/**
 * 点赞页面
 */
public class MessagesPraiseAct extends BaseActivity {
    private PullRefreshListView mListView;
    private MessagePraiseAdapter mAdapter;
    /**
     * Last page loaded successfully; only updateUI sets it, so after a failed load-more the next
     * load-more asks for the same page again.
     */
    private int mPage;
    /**
     * In-flight list request: set in onPreExecute, cleared in onFinish, and cancelled when a newer
     * list request starts or the activity is destroyed.
     */
    private TextHttpResponseHandler mHttpHandler;
    /**
     * In-flight state-update request, kept separately so it never cancels a list request.
     */
    private TextHttpResponseHandler mMotifyHandler;
    private DefaultView mDefaultView;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MessagesPraiseAct.class);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_messages_praise;
    }

    @Override
    protected void initData() {
        mAdapter = new MessagePraiseAdapter(this);

    }

    @Override
    protected void findViews() {
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(getText(R.string.header_title_praise));
        mHeaderView.setLeftListener(new BackListener());
        mListView = (PullRefreshListView) findViewById(R.id.lv_messages_praise_list);
        mListView.setCanRefresh(true);
        // Relies on initData having already created mAdapter.
        mListView.setAdapter(mAdapter);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mDefaultView.setHidenOtherView(mListView);
        setView();
    }


    private void setView() {
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                // A refresh always asks for page 1, which makes updateUI clear the old rows before
                // adding the new ones.
                loadData(1, "3");
            }

            @Override
            public void onListViewLoadMore() {
                // Asks for the page after the last loaded one, e.g. mPage 2 requests page 3.
                loadData(mPage + 1, "3");
            }
        });

        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1, "3");
            }
        });
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadData(1, "3");
    }

    @Override
    protected void showContent() {

    }

    private void loadData(final int page, String typesystem) {
        // Sends the page, Constants.LIST_LOAD_COUNT as page size, the type string and two null
        // arguments.
        APIClient.getOrderMessage(page, Constants.LIST_LOAD_COUNT, typesystem, null, null, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                // Cancels any earlier list request so only the newest response fills the list,
                // e.g. a refresh started during a load-more.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                // Both indicators are ended whatever the outcome, so neither keeps spinning after
                // an error.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<OrderMessage>> response = null;
                try {
                    response = new Gson().fromJson(content, new TypeToken<BaseResponse<List<OrderMessage>>>() {
                    }.getType());
                    // Bad JSON or a failed checkResponse both land in the catch, which shows the
                    // error state and returns before the response is used.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // The total arrives as a string; zero gives the nodata state, yet updateUI
                    // still runs, so a page-1 reply still clears the old rows.
                    if (Util.String2Int(response.getTotal()) > 0) {
                        mDefaultView.setStatus(DefaultView.Status.showData);
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.nodata);
                    }
                    updateUI(response, page);
                    // The state update is sent only when at least one message on this page has
                    // state "2".
                    if (!TextUtils.isEmpty(getModifyIds(response.getData()))) {
                        motifyState(getModifyIds(response.getData()));
                    }
                } else {
                    // A not-logged-in status opens LoginAct and leaves DefaultView in whatever
                    // status it already had.
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(MessagesPraiseAct.this));
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    private void motifyState(String ids) {
        // Marks the given comma-separated ids; failures only show a toast, and the list and
        // DefaultView are left unchanged.
        APIClient.motifyMessageState(ids, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mMotifyHandler);
                mMotifyHandler = this;
            }

            @Override
            public void onFinish() {
                mMotifyHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                StringResponse response = null;
                try {
                    response = new Gson().fromJson(content, new TypeToken<StringResponse>() {
                    }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // Tells whoever started this activity that message states changed.
                    setResult(Activity.RESULT_OK);
                } else {
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        startActivity(LoginAct.newIntent(MessagesPraiseAct.this));
                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.tip_http_request_error);
            }
        });
    }

    /**
     * Stores the page, clears the adapter on page 1, then appends the rows and decides whether
     * load-more stays enabled.
     */
    private void updateUI(BaseResponse<List<OrderMessage>> response, int page) {
        List<OrderMessage> data = response.getData();
        mPage = page;
        if (page == 1 && mAdapter != null) {
            mAdapter.clearData();
        }
        mAdapter.addAllDataAndNorify(data);
        // Load-more stays enabled only when the page returned at least 10 items; a null or shorter
        // page counts as the last one.
        if (data != null && data.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * Builds a comma-separated list of the ids whose state is "2", or returns null when there is
     * no data or no match; e.g. ids 5 and 8 give "5,8".
     */
    private String getModifyIds(List<OrderMessage> data) {
        String result = null;
        if (data != null && data.size() >= 1) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < data.size(); i++) {
                OrderMessage orderMessage = data.get(i);
                if ("2".equals(orderMessage.getState())) {
                    sb.append(orderMessage.getId()+",");
                }
            }
            if (!TextUtils.isEmpty(sb)) {
                // Drops the trailing comma that the loop leaves after the last id.
                result = sb.toString().substring(0,sb.toString().length()-1);
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever requests are still pending; onFinish sets each field back to null once
        // its request completes.
        HttpHanderUtil.cancel(mHttpHandler);
        HttpHanderUtil.cancel(mMotifyHandler);
    }
}
