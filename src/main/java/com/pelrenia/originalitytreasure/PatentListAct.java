/*
 * Shows the signed-in user's patents as a paged pull-to-refresh list under a header that shows the
 * total, paid and unpaid counts. On create it first fills the list from the JSON cached under the
 * key "patent", then, if the network is up, triggers a refresh. Each refresh or load-more sends
 * two requests: one for the summary counts (loadDataTotal) and one for a page of 20 items
 * (loadData). Each request stores its handler in a field so a newer request or onDestroy can
 * cancel it. Both requests pass list results through updateUI, which tracks the page number,
 * rewrites the cache on page 1 and decides whether more pages can be loaded.
 */
package com.pelrenia.originalitytreasure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.cache.CacheManager;
import com.pelrenia.originalitytreasure.model.PatentList;
import com.pelrenia.originalitytreasure.model.PatentSum;
import com.pelrenia.originalitytreasure.ui.adapter.PatentListAdapter;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.widget.OriginalityHeaderView;

import java.util.List;

/**
 * 我的专利列表
 */
public class PatentListAct extends BaseActivity {

    @ViewInject(R.id.list_view_patent)
    PullRefreshListView mListViewPatent;
    @ViewInject(R.id.no_patent)
    LinearLayout no_patent;
    /**
     * Page number last passed to updateUI: 0 after showing cached data, otherwise the page the
     * server returned; load-more asks for mPage + 1.
     */
    private PatentListAdapter mAdapterPatent;
    private int mPage;
    /**
     * In-flight summary request, cancelled when a newer one starts or the activity is destroyed;
     * null when none is running.
     */
    private AsyncHttpResponseHandler responseHandler;// 统计http请求handler

    /**
     * Request code for opening a patent's details; a RESULT_OK reply with this code reloads the
     * list.
     */
    private static final int REQUEST_CODE_TRADEMARKDETAIL = 1;

    /**
     * In-flight page request, replaced and cancelled the same way as responseHandler.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    private OriginalityHeaderView mLayout;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_patent_list;
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, PatentListAct.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TRADEMARKDETAIL:
                    mListViewPatent.triggerRefresh(true);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header view is built before it is added, and it is added before setAdapter, which
        // older ListView versions require.
        mLayout = new OriginalityHeaderView(this);
        initHeader(R.string.mypatent);
        mAdapterPatent = new PatentListAdapter(this);
        mListViewPatent.addHeaderView(mLayout);
        mListViewPatent.setAdapter(mAdapterPatent);

        mListViewPatent
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The first two list positions are not adapter rows, so they are ignored
                        // and the rest are shifted; for example, position 5 opens adapter item 3.
                        if (position < 2) {
                            return;
                        }
                        PatentList patentList = mAdapterPatent.getItem(position - 2);
                        startActivityForResult(
                                PatentDetailsAct.newIntent(PatentListAct.this,
                                        patentList.getId()),
                                REQUEST_CODE_TRADEMARKDETAIL);
                    }
                });

        mListViewPatent.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                // When offline the refresh indicator must be stopped by hand, because no request
                // is sent whose onFinish would stop it.
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                    mListViewPatent.onRefreshComplete(null);
                    return;
                }
                // A pull refresh reloads the header counts together with page 1, which clears and
                // replaces the list.
                loadDataTotal();
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                if (!HttpStateUtil.isConnect(getApplicationContext())) {
                    showToast("网络未连接！");
                    mListViewPatent.onLoadMoreComplete();
                    return;
                }
                loadDataTotal();
                // If only cached data has been shown, mPage is 0, so this asks for page 1 and
                // replaces the cached rows instead of adding to them.
                loadData(mPage + 1);
            }
        });

        mListViewPatent.setCanRefresh(true);
        // Cached rows appear at once, before any network call; a cache entry that cannot be parsed
        // or fails the check is logged and ignored.
        String str_patent = CacheManager.getInstance().get("patent");
        if (!TextUtils.isEmpty(str_patent)) {
            try {
                List<PatentList> list = new Gson().fromJson(str_patent,
                        new TypeToken<List<PatentList>>() {
                        }.getType());
                ResponseUtil.checkResponse(list);
                // Page 0 keeps updateUI from clearing the adapter or writing the same list back to
                // the cache.
                updateUI(list, 0);
            } catch (Exception e) {
                LogUtils.w("缓存解析失败:" + str_patent);
            }
        }

        if (!HttpStateUtil.isConnect(getApplicationContext())) {
            showToast("网络未连接！");
            return;
        }
        // Starts the normal refresh path, which runs onListViewRefresh and sends both requests.
        mListViewPatent.triggerRefresh(true);
    }

    /**
     * start is the page number and 20 is the page size; updateUI uses the same 20 to decide if
     * another page may exist.
     */
    private void loadData(final int start) {
        APIClient.getMyPatents(start, 20, "0",
                new AsyncHttpResponseHandler() {
                    @Override
                    protected void onPreExecute() {
                        // Cancels any earlier page request, so a late reply from an old page
                        // cannot overwrite newer results.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                    }

                    @Override
                    public void onFinish() {
                        mHttpHandler = null;
                        // Both indicators are stopped after every outcome, because this handler
                        // serves both refresh and load-more.
                        mListViewPatent.onRefreshComplete(null);
                        mListViewPatent.onLoadMoreComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        BaseResponse<List<PatentList>> patentListResponse;
                        try {
                            patentListResponse = new Gson()
                                    .fromJson(
                                            content,
                                            new TypeToken<BaseResponse<List<PatentList>>>() {
                                            }.getType());
                            ResponseUtil.checkResponse(patentListResponse);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            showToast(R.string.data_format_error);
                            return;
                        }
                        if (patentListResponse.isSuccess()) {
                            updateUI(patentListResponse.getData(), start);

                            // The empty-state view depends on the adapter's total row count after
                            // the merge, not on the size of this page.
                            if (mAdapterPatent.getCount() < 1) {
                                no_patent.setVisibility(View.VISIBLE);
                            } else {
                                no_patent.setVisibility(View.GONE);
                            }
                        } else if (StatusMsg.isNoLogin(patentListResponse
                                .getStatus())) {
                            // A not-logged-in status sends the user to the login screen without
                            // showing an error toast.
                            startActivity(LoginAct.newIntent(PatentListAct.this));
                        } else {
                            showToast(StatusMsg.getStatusMsg(
                                    patentListResponse.getStatus(),
                                    patentListResponse.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        LogUtils.d(content);
                        showToast(R.string.load_server_failure);
                    }
                });
    }

    /**
     * Loads the counts shown in the header; it runs alongside loadData, so its onFinish may stop
     * the refresh indicators first.
     */
    private void loadDataTotal() {
        APIClient.getMyPatentsTotal(new AsyncHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(responseHandler);
                responseHandler = this;
            }

            @Override
            public void onFinish() {
                responseHandler = null;
                mListViewPatent.onRefreshComplete(null);
                mListViewPatent.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<PatentSum> patentSumResponse;
                try {
                    patentSumResponse = new Gson().fromJson(content,
                            new TypeToken<BaseResponse<PatentSum>>() {
                            }.getType());
                    ResponseUtil.checkResponse(patentSumResponse);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    return;
                }
                if (patentSumResponse.isSuccess()) {
                    PatentSum date = patentSumResponse.getData();
                    // Each header line is a label string followed by the number, for example the
                    // patent_total text followed by "12".
                    mLayout.setTextViewText(getResources().getString(
                            R.string.patent_total)
                            + date.getTotal());
                    mLayout.setTextViewTextYes(getResources().getString(
                            R.string.trade_yes)
                            + date.getPayed());
                    mLayout.setTextViewTextNo(getResources().getString(
                            R.string.trade_no)
                            + date.getNonpay());
                } else if (StatusMsg.isNoLogin(patentSumResponse.getStatus())) {
                    startActivity(LoginAct.newIntent(PatentListAct.this));
                } else {
                    showToast(StatusMsg.getStatusMsg(
                            patentSumResponse.getStatus(),
                            patentSumResponse.getMsg()));
                }
            }

            // A failed summary request is only logged, so the user sees at most one failure toast,
            // the one from the page request.
            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
            }
        });
    }

    /**
     * Page 1 replaces both the list and the cache; any other page is added to the end of the
     * current rows.
     */
    private void updateUI(List<PatentList> patentList, int page) {
        mPage = page;
        if (page == 1) {
            CacheManager.getInstance().put("patent", patentList);
            mAdapterPatent.clearData();
        }
        // A full page of 20 or more means another page may exist; a shorter page or a null list
        // turns load-more off.
        if (patentList != null && patentList.size() >= 20) {
            mListViewPatent.setCanLoadMore(true);
        } else {
            mListViewPatent.setCanLoadMore(false);
        }
        mAdapterPatent.addAllData(patentList);
        mAdapterPatent.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Cancels both pending requests so their callbacks cannot update views after the activity
        // is destroyed.
        HttpHanderUtil.cancel(mHttpHandler);
        HttpHanderUtil.cancel(responseHandler);
        super.onDestroy();
    }
}
