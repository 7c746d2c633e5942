/*
 * Shows a paged, pull-to-refresh list of entries fetched from the server and filtered by a type
 * code taken from the "index" extra, lets the user tick entries, and passes the ticked ones to the
 * next publishing step. findViews reads the index, builds the adapter, wires every listener in
 * setView and requests page 1. Each loadData response goes to updateUI, which either replaces or
 * appends adapter data. Taps keep the checkboxes, the adapter's selection map and selectedItems in
 * step through addSelectedItem: index 0 allows up to 21 picks, while any other index keeps at most
 * one.
 */
package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布投稿——第一步，选择原创
 */
public class PublishOriginalityAct extends BaseActivity {

    /**
     * Shared by the next-step screen and the search screen, so onActivityResult handles a
     * RESULT_OK from either of them the same way.
     */
    private static final int REQUEST_CODE_RESULT = 0;

    /**
     * Total reported by the last successful response. A change in it makes updateUI treat the next
     * page-1 load as a first load.
     */
    private int oriTotal;

    private HeaderView mHeaderView;
    private DefaultView mDefaultView;
    private PullRefreshListView mListView;
    private AsyncHttpResponseHandler mHttpHandler;

    private OriginalityListAdapter mAdapter;
    private RelativeLayout mSearchLayout;
    private TextView mSelectedView, mSumView;
    /**
     * True until the first response is handled, and set back to true whenever the server total
     * changes.
     */
    private boolean isFirstLoad = true;
    /**
     * Last page shown; load-more asks for mPage + 1.
     */
    private int mPage;

    /**
     * Chooses both the type code sent to the server and the selection mode (0 allows many picks,
     * others allow one).
     */
    private int index;
    /**
     * Picks in tap order, kept unique by getId.
     */
    private List<OriginalityListItem> selectedItems = new ArrayList<>();

    public static Intent newIntent(Context context) {
        return new Intent(context, PublishOriginalityAct.class);
    }

    public static Intent newIntent(Context context, int index) {
        Intent intent = new Intent(context, PublishOriginalityAct.class);
        intent.putExtra("index", index);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_publish_originality;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void findViews() {
        mSearchLayout = (RelativeLayout) findViewById(R.id.rl_search_publish);
        mSelectedView = (TextView) findViewById(R.id.tv_selected_number_publish);
        mSumView = (TextView) findViewById(R.id.tv_total_publish);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        mDefaultView = (DefaultView) findViewById(R.id.default_view);

        // A missing extra gives 0, the multi-select mode.
        index = getIntent().getIntExtra("index", 0);
        mAdapter = new OriginalityListAdapter(this);

        setView();
        // The first request always asks for page 1.
        loadData(1, indexToOriType(index));
    }

    private void setView() {
        // Tapping the placeholder, for example after an error, shows loading again and retries
        // page 1.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1, indexToOriType(index));
            }
        });

        mHeaderView.setLeftTVListener(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                finish();
            }
        });
        mHeaderView.setTitle(R.string.select_ori);
        mHeaderView.setRightTV(R.string.next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Next needs at least one pick. With index 0 and more than 21 picks it only shows
                // a hint: 22 picks are refused, 21 pass.
                if (selectedItems.size() > 0) {
                    if ((index == 0) && (selectedItems.size() > 21)) {
                        showToast(R.string.hint_picture_extra);
                    } else {
                        startActivityForResult(PublishOriginalityNextAct.newIntent(PublishOriginalityAct.this,
                                selectedItems), REQUEST_CODE_RESULT);
                    }
                } else {
                    showToast(R.string.hint_no_select);
                }
            }
        });
        mSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The search screen gets the same type code, and its RESULT_OK also closes this
                // screen.
                startActivityForResult(SearchOriginalityAct.newIntent(PublishOriginalityAct.this,
                        indexToOriType(index)), REQUEST_CODE_RESULT);
            }
        });

        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setStatus(DefaultView.Status.loading);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and other positions shift down by one to reach the adapter
                // index, so row 3 maps to item 2.
                if (position >= 1) {
                    OriginalityListItem listItem = mAdapter.getItem(position - 1);
                    CheckBox box = (CheckBox) ((BaseAdapter.ViewHolder) view.getTag()).getView(R.id.cb_search_selected);
                    // In multi-select mode, ticking a new box is refused once 21 are already
                    // picked. Unticking a checked box is always allowed.
                    if ((selectedItems.size() > 0) && (index == 0) && (selectedItems.size() > 20)
                            && (!box.isChecked())) {
                        showToast(R.string.hint_picture_extra);
                    } else {
                        box.toggle();
                        // For single-select indexes, initSelectedMap(oriTotal) runs before this
                        // tap's state is stored. This matches addSelectedItem, which keeps only
                        // the latest pick.
                        if (index != 0) {
                            mAdapter.initSelectedMap(oriTotal);
                        }
                        // Selection state is keyed by adapter index, not by item id.
                        mAdapter.getIsSelected().put(position - 1, box.isChecked());
                        mAdapter.notifyDataSetChanged();
                        addSelectedItem(listItem, box.isChecked());
                    }
                }
            }
        });
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                loadData(1, indexToOriType(index));
            }

            @Override
            public void onListViewLoadMore() {
                // Load-more relies on mPage having been set by the last updateUI.
                loadData(mPage + 1, indexToOriType(index));
            }
        });
        mListView.setCanRefresh(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves this screen open. On RESULT_OK it passes the
        // result on to its own caller.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RESULT:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void showContent() {

    }

    /**
     * Maps 0→"2", 1→"3", 2→"4" and 3→"6". Any other index gives null, which is passed on to the
     * request unchanged.
     */
    private String indexToOriType(int index) {
        String oriType = null;
        switch (index) {
            case 0:
                oriType = "2";
                break;
            case 1:
                oriType = "3";
                break;
            case 2:
                oriType = "4";
                break;
            case 3:
                oriType = "6";
                break;
        }
        return oriType;
    }

    private void loadData(final int page, String oriType) {
        // Only page and oriType vary between calls; the other arguments are fixed.
        APIClient.getCreations(page, Constants.LIST_LOAD_COUNT, -1, "3", null, oriType,
                new TextHttpResponseHandler() {
                    @Override
                    protected void onPreExecute() {
                        // Cancels any earlier request still running and records this one, so a
                        // fast refresh followed by load-more keeps only the newest handler.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                    }

                    @Override
                    public void onFinish() {
                        // Both the refresh and the load-more indicators are stopped, whichever
                        // gesture started the request.
                        mHttpHandler = null;
                        mListView.onRefreshComplete(null);
                        mListView.onLoadMoreComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        BaseResponse<List<OriginalityListItem>> response;
                        // A parse error, or checkResponse throwing, shows the error state and a
                        // toast and stops before the response is used.
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseResponse<List<OriginalityListItem>>>() {
                            }.getType();
                            response = (BaseResponse<List<OriginalityListItem>>) NBSGsonInstrumentation.fromJson(gson, content, type);
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            mDefaultView.setStatus(DefaultView.Status.error);
                            LogUtils.w(e);
                            showToast(R.string.tip_data_format_error);
                            return;
                        }
                        if (response.isSuccess()) {
                            // A successful response whose total parses to 0 still shows the
                            // no-data state.
                            if (Util.String2Int(response.getTotal()) > 0) {
                                mDefaultView.setStatus(DefaultView.Status.showData);
                                updateUI(response, page);
                            } else {
                                mDefaultView.setStatus(DefaultView.Status.nodata);
                            }
                        } else {
                            // A not-logged-in status opens the login screen while leaving this one
                            // in its error state.
                            if (StatusMsg.isNoLogin(response.getStatus())) {
                                mDefaultView.setStatus(DefaultView.Status.error);
                                startActivity(LoginAct.newIntent(PublishOriginalityAct.this));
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
                        showToast(R.string.tip_data_format_error);
                    }
                });
    }

    private void updateUI(BaseResponse<List<OriginalityListItem>> response, int page) {
        List<OriginalityListItem> items = response.getData();
        int total = Util.String2Int(response.getTotal());
        // When the server total differs from the stored one, for example 40 becoming 41, the next
        // page-1 load rebuilds the adapter flag and the selection map for the new size.
        if (total != oriTotal) {
            isFirstLoad = true;
        }
        oriTotal = total;
        mPage = page;
        // Page 1 replaces the adapter contents; later pages are appended.
        if ((page == 1) && (mAdapter != null)) {
            mAdapter.clearData();
            if (isFirstLoad) {
                mAdapter.setFlag(1);
                mAdapter.initSelectedMap(oriTotal);
            }
        }
        if (isFirstLoad) {
            isFirstLoad = false;
        }

        // Both counters are refreshed on every page, so the picked count stays correct after a
        // reload.
        mSumView.setText(getResources().getString(R.string.originalities_yes) + total);
        updateSelectedNumber();
        mAdapter.addAllData(items);
        mAdapter.notifyDataSetChanged();
        // Load-more stays on only while a page returns at least 10 items: a page of 7 switches it
        // off.
        if ((items != null) && (items.size() >= 10)) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    private void updateSelectedNumber() {
        mSelectedView.setText(getResources().getString(R.string.ori_selected) + selectedItems.size());
    }

    private void addSelectedItem(OriginalityListItem item, Boolean checked) {
        // In single-select mode the list is emptied first, so at most the tapped item remains.
        if (index != 0) {
            selectedItems.clear();
        }

        if (checked) {
            boolean isExist = false;
            // An item is not added again if one with the same id is already picked.
            for (int i = 0; i < selectedItems.size(); i++) {
                if (item.getId().equals(selectedItems.get(i).getId())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                selectedItems.add(item);
            }
        } else {
            // Removes the picked entry whose id matches the unticked item.
            for (int i = 0; i < selectedItems.size(); i++) {
                if (item.getId().equals(selectedItems.get(i).getId())) {
                    selectedItems.remove(i);
                }
            }
        }
        // Keeps the "selected" counter in step after every tap.
        updateSelectedNumber();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request last recorded in onPreExecute so its callbacks do not run against a
        // destroyed screen.
        HttpHanderUtil.cancel(mHttpHandler);
    }
}
