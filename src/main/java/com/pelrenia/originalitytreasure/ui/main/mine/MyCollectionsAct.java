/*
 * Shows the signed-in user's collected discovery items in a pull-to-refresh list that loads page
 * by page from the server and lets the user remove items from the collection. findViews builds the
 * header, status view and list, then requests page 1. Each response is parsed with Gson into a
 * BaseResponse, drives the DefaultView status (loading, showData, nodata, error) and is passed to
 * updateView, which stores the page number and appends rows. List loads and remove requests share
 * one handler field, so starting either request cancels whichever one is still pending.
 */
package com.pelrenia.originalitytreasure.ui.main.mine;

import android.content.Context;
import android.content.Intent;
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
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.discoveries.DiscoveriesAdapter;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.ui.BaseActivity;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.util.List;

/**
 * 我的收藏
 *
 */
public class MyCollectionsAct extends BaseActivity implements DiscoveriesAdapter.IRightMenu {

    /**
     * Builds an explicit intent for this screen with no extras.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MyCollectionsAct.class);
        return intent;
    }

    private DefaultView mDefaultView;

    private PullRefreshListView mListView;

    private DiscoveriesAdapter mListAdapter;

    /**
     * Holds the single pending request. It is set in each request's onPreExecute, cleared in its
     * onFinish and cancelled in onDestroy.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_my_collections;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {


        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        header.setTitle(R.string.header_title_my_collections);
        header.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

        mDefaultView = (DefaultView) findViewById(R.id.default_view);

        // The view stays in loading until the first response sets showData, nodata or error.
        mDefaultView.setStatus(DefaultView.Status.loading);


        mListView = (PullRefreshListView) findViewById(R.id.lv_collections_list);

        //列表
        mListAdapter = new DiscoveriesAdapter(mListView.getContext(), DiscoveriesAdapter.AdapterType.COLLECTION);
        // Sends the adapter's row menu action to operateDiscovery on this activity.
        mListAdapter.setIRightMenu(this);
        mListView.setAdapter(mListAdapter);

        // Pull-down restarts at page 1, while scrolling to the end requests the page after
        // mPageIndex.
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

        // The first page is requested as soon as the views exist, before showContent runs.
        loadData(1);
    }

    @Override
    protected void showContent() {
        mDefaultView.setHidenOtherView(mListView);


        // Tapping the status view, for example after an error, returns it to loading and reloads
        // from page 1.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1);
            }
        });

    }


    /**
     * Each instance of this screen keeps its own page counter. Load-more always asks for this
     * value plus one.
     */
    private int mPageIndex = 0;

    /**
     * Records pageId as the current page, clears the rows only when pageId is 1, then appends
     * itemList. A null itemList is passed straight to the adapter.
     */
    private void updateView(int pageId, List<DiscoveriesItem> itemList) {
        mPageIndex = pageId;

        if (1 == pageId) {
            if (mListAdapter != null) {
                mListAdapter.clearData();
            }
        }

        mListAdapter.addAllDataAndNorify(itemList);

        // The page is treated as full only with 10 or more rows. For example, page 1 with 10 rows
        // enables load more and the next request is page 2. If page 2 then returns 4 rows, they
        // are appended and load more is turned off.
        if (itemList != null && itemList.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * Requests one page of collections, Constants.LIST_LOAD_COUNT rows per page. pageId is final
     * so the callbacks can pass it to updateView.
     */
    private void loadData(final int pageId) {
        APIClient.getMyCollections(pageId, Constants.LIST_LOAD_COUNT, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Cancels any earlier list load or remove request still pending before this one
                // becomes the tracked handler.
                HttpHanderUtil.cancel(mHttpHandler);

                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
                // Both indicators are stopped, because the code does not track whether a refresh
                // or a load more started this request.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int i, String s) {

                try {
                    Gson gson = new Gson();

                    java.lang.reflect.Type type = new TypeToken<BaseResponse<List<DiscoveriesItem>>>() {
                    }.getType();

                    BaseResponse<List<DiscoveriesItem>> baseResponse = gson.fromJson(s, type);

                    // An exception thrown while parsing or checking the response falls into the
                    // catch below, which shows the format-error state.
                    ResponseUtil.checkResponse(baseResponse);

                    if (baseResponse.isSuccess()) {

                        // The total arrives as a string and is converted before comparing.
                        // updateView still runs when the total is 0, so a page-1 reply with no
                        // items empties the list.
                        if (Util.String2Int(baseResponse.getTotal()) > 0) {
                            mDefaultView.setStatus(DefaultView.Status.showData);
                        } else {
                            mDefaultView.setStatus(DefaultView.Status.nodata);
                        }

                        updateView(pageId, baseResponse.getData());

                    } else {

                        // A server-reported failure changes only the status view and leaves the
                        // existing rows as they were.
                        mDefaultView.setStatus(DefaultView.Status.error);

                        showToast(StatusMsg.getStatusMsg(baseResponse.getStatus(), baseResponse.getMsg()));

                    }

                } catch (Exception e) {

                    LogUtils.w(e);

                    mDefaultView.setStatus(DefaultView.Status.error);

                    showToast(R.string.tip_data_format_error);

                }


            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                LogUtils.d(s);

                mDefaultView.setStatus(DefaultView.Status.error);

                showToast(R.string.tip_http_request_error);
            }
        });
    }

    @Override
    public void operateDiscovery(DiscoveriesItem discoveryItem, boolean isCollect) {
        // isCollect is not read, so every menu action on this screen removes the item by its id.
        cancelCollect(discoveryItem.getId());
    }

    /**
     * Sends the toggle request for titleId and shows a blocking loading view until it ends. It
     * reports the result with a toast.
     */
    private void cancelCollect(String titleId) {

        APIClient.collectDiscoveryItem(titleId, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Uses the same field as loadData, so removing an item cancels a list load still
                // in progress.
                HttpHanderUtil.cancel(mHttpHandler);

                mHttpHandler = this;

                showLoadingView();
            }

            @Override
            public void onSuccess(int i, String s) {

                try {
                    Gson gson = new Gson();

                    StringResponse response = gson.fromJson(s, StringResponse.class);

                    ResponseUtil.checkResponse(response);

                    if (response.isSuccess()) {
                        showToast(R.string.option_success);
                        // On success the list is refreshed so it reflects the collection after the
                        // removal.
                        mListView.triggerRefresh(true);
                    } else {
                        showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                    }

                } catch (Exception e) {

                    LogUtils.w(e);

                    showToast(R.string.tip_data_format_error);

                }

            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                LogUtils.d(s);

                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
                // Runs after both success and failure, so the loading view shown in onPreExecute
                // is always hidden.
                hideLoadingView();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the pending request so no callback updates views after the activity is
        // destroyed.
        HttpHanderUtil.cancel(mHttpHandler);

        mHttpHandler = null;
    }
}
