/*
 * Shows the user's score and a paged list of score records, with a link that opens the score rules
 * page. initData reads the score passed through newIntent, findViews wires the header, rules link,
 * pull-to-refresh list and default view, and showContent starts both network requests. loadData
 * fetches one page of records and hands it to updateView, which records the page number and
 * decides whether more can be loaded. getScoreInfo fetches the current score, and getScoreSuccess
 * writes it to the header and to the stored user. Each request keeps its live handler in a field,
 * so a newer call or onDestroy can cancel it.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.score;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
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
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.Score;
import com.pelrenia.originalitytreasure.model.UserScore;
import com.pelrenia.originalitytreasure.multimedia.WebAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 我的积分
 */
public class MyScoresAct extends BaseActivity {

    /**
     * Intent extra key shared by newIntent and initData; both must use it for the passed score to
     * reach the header.
     */
    private static final String IEXTRA_SCORE = "score";
    private TextView headerScoreTV;
    private LinearLayout headerRuleLL;
    private String score;
    private DefaultView mDefaultView;
    private PullRefreshListView mListView;
    private MyScoresAdapter mListAdapter;
    /**
     * Last page loaded successfully, 0 until the first page arrives. Only updateView changes it,
     * so a failed load more leaves it as it is and the next load more asks for the same page
     * again.
     */
    private int mPageIndex = 0;

    /**
     * Handler of the list request in flight, set in onPreExecute and cleared in onFinish; null
     * when none is running.
     */
    private AsyncHttpResponseHandler scoresHandler;
    /**
     * Same role for the score request made by getScoreInfo.
     */
    private AsyncHttpResponseHandler myScoreHandler;

    /**
     * Builds the intent that opens this screen; the score passed here is shown in the header at
     * once, before the server value replaces it.
     */
    public static Intent newIntent(Context context, String score) {
        Intent intent = new Intent(context, MyScoresAct.class);
        intent.putExtra(IEXTRA_SCORE, score);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_my_scores;
    }

    @Override
    protected void initData() {
        // 获取初始化属性
        score = getIntent().getStringExtra(IEXTRA_SCORE);
    }

    @Override
    protected void findViews() {
        HeaderView mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(R.string.header_title_my_scores);
        mHeaderView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	NBSEventTrace.onClickEvent(v);
                finish();
            }
        });

        headerScoreTV = (TextView) findViewById(R.id.tv_my_scores_header_score);
        headerRuleLL = (LinearLayout) findViewById(R.id.ll_my_scores_rule);
        // 积分规则
        headerRuleLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	NBSEventTrace.onClickEvent(v);
                if (!HttpStateUtil.isConnect(MyScoresAct.this)) {
                    showToast(R.string.tip_net_no_collect);
                } else {
                    String url = APIClient.getScoreRule();
                    String title = getResources().getString(R.string.header_title_score_rule);
                    startActivity(WebAct.newIntent(MyScoresAct.this, title, url));
                }
            }
        });

        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        mListAdapter = new MyScoresAdapter(this);
        mListView.setAdapter(mListAdapter);
        // Pull to refresh restarts at page 1; load more asks for the page after the last one
        // loaded, e.g. page 3 after pages 1 and 2.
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

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mDefaultView.setHidenOtherView(mListView);
        // Tapping the default view, for example after an error, shows loading again and reloads
        // from page 1.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                // 加载数据
                loadData(1);
            }
        });
    }

    @Override
    protected void showContent() {
        // The header first shows the score from the intent, and getScoreInfo later overwrites it
        // with the server value; the list and score requests run independently of each other.
        headerScoreTV.setText(score);
        mDefaultView.setStatus(DefaultView.Status.loading);
        // 加载数据
        loadData(1);
        // 获取积分
        getScoreInfo();
    }

    /**
     * 加载数据
     */
    private void loadData(final int pageId) {
        // Requests one page of records with a page size of Constants.LIST_LOAD_COUNT_MORE; pageId
        // later decides whether the rows replace or extend the list.
        APIClient.getDetailUserScore(pageId, Constants.LIST_LOAD_COUNT_MORE, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancels a list request still in flight so only the newest one updates the list,
                // e.g. a refresh started during a load more wins.
                HttpHanderUtil.cancel(scoresHandler);
                scoresHandler = this;
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                if (content != null) {
                    LogUtils.w(content);
                }
                // A failed load more keeps the rows already shown; only page 1 shows the error view.
                if (1 == pageId) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                }
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<Score>> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<Score>>>() {
                    }.getType();
                    response = (BaseResponse<List<Score>>) NBSGsonInstrumentation.fromJson(gson, content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    // Unlike onFailure, a reply that fails to parse or fails checkResponse
                    // switches to the error view whatever the page.
                    mDefaultView.setStatus(DefaultView.Status.error);
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    // The view state follows the total count reported by the server, not the size
                    // of this page; a total of 0 shows the empty state.
                    if (Util.String2Int(response.getTotal()) > 0) {
                        mDefaultView.setStatus(DefaultView.Status.showData);
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.nodata);
                    }
                    updateView(pageId, response.getData());
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            // Runs after success or failure: clears the handler field and stops both the refresh
            // and load more indicators, since either could have started this request.
            public void onFinish() {
                super.onFinish();
                scoresHandler = null;
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }
        });
    }

    /**
     * 更新UI
     */
    private void updateView(int pageIndex, List<Score> data) {
        // The page is recorded only here, after a successful reply, so mPageIndex matches the data
        // shown.
        mPageIndex = pageIndex;

        // Page 1 replaces the rows; any other page appends to them.
        if (1 == pageIndex && null != mListAdapter) {
            mListAdapter.clearData();
        }
        // 加载更多
        mListAdapter.addAllDataAndNorify(data);

        // A page of 15 or more rows enables load more; a shorter or null page is taken as the
        // last. Example: page 1 returns 15 rows, so load more is enabled; page 2 returns 8, they
        // are appended and load more is switched off.
        if (null != data && data.size() >= 15) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * 获取积分详情
     */
    private void getScoreInfo() {
        // Fetches the current score and shows the loading view until it answers; a failure only
        // logs or toasts, leaving the intent's score in the header.
        APIClient.getUserScore(new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // As in loadData, a repeat call cancels the earlier score request.
                HttpHanderUtil.cancel(myScoreHandler);
                myScoreHandler = this;

                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                myScoreHandler = null;
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                hideLoadingView();
                LogUtils.d(content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();

                BaseResponse<UserScore> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<UserScore>>() {
                    }.getType();
                    response = (BaseResponse<UserScore>) NBSGsonInstrumentation.fromJson(gson, content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    getScoreSuccess(response.getData());
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        });
    }

    /**
     * 获取成功
     */
    private void getScoreSuccess(UserScore userScore) {
        // Updates the header and writes the new score into the stored login user, so later reads
        // of Constants.getUserInfo see it.
        headerScoreTV.setText(userScore.getScore());

        LoginUser loginUser = Constants.getUserInfo();
        loginUser.setScore(userScore.getScore());
        Constants.saveUserInfo(loginUser);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Handlers whose requests already finished are null here, because onFinish clears them.
        HttpHanderUtil.cancel(scoresHandler);
        HttpHanderUtil.cancel(myScoreHandler);
    }

}
