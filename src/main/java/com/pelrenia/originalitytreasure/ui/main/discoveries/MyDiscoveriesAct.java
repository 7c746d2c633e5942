/*
 * Shows one user's published discoveries as a paged timeline list with pull-to-refresh. newIntent
 * packs the user id, name and head photo. initData reads them and creates the
 * DiscoveriesTimeLineAdapter, findViews sets up the header and avatar, and showContent wires the
 * list and starts loadData(1). Each loadData call fetches one page and keeps its handler in
 * mHttpHandler so a later request or onDestroy can cancel it. updateView resets the list on page 1
 * and appends on later pages. Tapping an item opens PersonalDiscoveryAct for a result, and a
 * "delete" result refreshes the list.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ImageService;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

/***
 * 页面功能说明: 我/他人的发现列表页面
 */
public class MyDiscoveriesAct extends BaseActivity {

    /**意图数据键值**/
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_AVATAR = "head_photo";

    //启动下个页面请求标识
    private static final int REQUEST_CODE_CHECK_ITEM = 1;

    /**
     * 创建启动Intent
     */
    public static Intent newIntent(Context context, String userId, String userName, String headPhoto) {
        Bundle args = new Bundle();
        args.putString(USER_ID, userId);
        args.putString(USER_NAME, userName);
        args.putString(USER_AVATAR, headPhoto);

        Intent i = new Intent();
        i.setClass(context, MyDiscoveriesAct.class);
        i.putExtras(args);
        return i;
    }

    /**
     * 异步请求
     */
    private AsyncHttpResponseHandler mHttpHandler;

    private PullRefreshListView mListView;
    private DiscoveriesTimeLineAdapter mListAdapter;

    /** 当前页码 **/
    private int mPageIndex;

    private DefaultView mDefaultView;

    //头像
    private String avatar;

    //用户id
    private String userId;

    /**
     * Used as the header title when the list is not the current user's own.
     */
    private String nickName;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_my_discoveries;
    }

    @Override
    protected void initData() {
        //获取用户Id、昵称和头像
        Bundle bundle = this.getIntent().getExtras();
        // The extras are read without a null check, so the activity has to be started with the
        // bundle built by newIntent.
        userId = bundle.getString(USER_ID);
        nickName = bundle.getString(USER_NAME);
        avatar = bundle.getString(USER_AVATAR);

        mListAdapter = new DiscoveriesTimeLineAdapter(this);
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView)findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        // Constants.isMyPublishedOri picks between the fixed personal title and the user's
        // nickname.
        if(Constants.isMyPublishedOri(userId)){
            headerView.setTitle(getString(R.string.header_title_personal_discovery));
        } else {
            headerView.setTitle(nickName);
        }

        headerView.setLeftListener(new BaseActivity.BackListener());


        if (!TextUtils.isEmpty(avatar)) {
            ImageView thumb = (ImageView) findViewById(R.id.personal_discoveries_avatar);
            ImageService imageService = new ImageService();
            // The stored head photo value is turned into a loadable URL before display. Without an
            // avatar, the image view is left as laid out.
            avatar = imageService.getHeadPhotoUrl(avatar);
            ImageLoader.getInstance().displayImage(avatar, thumb, DisplayImageOptionsUtil.imageOptions);
        }

        mDefaultView =  (DefaultView)findViewById(R.id.default_view);
        mListView = (PullRefreshListView)findViewById(R.id.lv_personal_discoveries);
    }

    @Override
    protected void showContent() {


        mListView.setAdapter(mListAdapter);
        mListView.setCanRefresh(true);

        //列表项点击监听，打开发现详情页面
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DiscoveriesItem item = (DiscoveriesItem)parent.getItemAtPosition(position);

                Intent intent = PersonalDiscoveryAct.newIntent(MyDiscoveriesAct.this, item);
                // Started for a result so that onActivityResult can refresh the list after the
                // item is deleted.
                startActivityForResult(intent, REQUEST_CODE_CHECK_ITEM);
            }
        });
        //设置刷新监听器
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                // A refresh always restarts at page 1, and load-more asks for the page after
                // mPageIndex.
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                loadData(mPageIndex + 1);
            }
        });

        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // A tap on the default view shows the loading state and reloads from page 1.
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1);
            }
        });

        mDefaultView.setStatus(DefaultView.Status.loading);
        // The first load runs as soon as the list is wired, with the default view already in the
        // loading state.
        loadData(1);

    }

    private void updateView(int pageIndex, List<DiscoveriesItem> data) {
        // mPageIndex only moves here, after a successful response. A failed load-more keeps the
        // old page, so the next attempt asks for the same page again.
        mPageIndex = pageIndex;
        //如果是第1页则先清空原数据
        if (1 == pageIndex) {
            if (mListAdapter != null) {
                // Clearing before adding makes a page-1 result replace the list instead of
                // appending to it.
                mListAdapter.clearData();
            }
        }

        if (data != null) {
            mListAdapter.addAllDataAndNorify(data);
        }

        // A page of 10 or more items enables load-more, and a shorter or null page disables it.
        // The threshold is the literal 10, separate from the LIST_LOAD_COUNT sent with the
        // request.
        if(data != null && data.size() >= 10){
            mListView.setCanLoadMore(true);
        }else {
            mListView.setCanLoadMore(false);
        }

    }

    private void loadData(final int page) {
        APIClient.getPublishedOriginalities(page, Constants.LIST_LOAD_COUNT, userId, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancels any earlier request still held in mHttpHandler, then stores this handler
                // so the next request or onDestroy can cancel it.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so both the refresh and the
                // load-more indicators are always closed.
                mHttpHandler = null;
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<DiscoveriesItem>> response;
                try {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<BaseResponse<List<DiscoveriesItem>>>() {}.getType();
                    // Any exception from parsing or from ResponseUtil.checkResponse switches the
                    // default view to error and stops before the list is touched.
                    response = (BaseResponse<List<DiscoveriesItem>>) (!(gson instanceof Gson) ? gson.fromJson(content, listType) : NBSGsonInstrumentation.fromJson(gson, content, listType));
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    return;
                }

                if (response.isSuccess()) {
                    // The empty state is chosen from the server's reported total, not from the
                    // page size. A total of 0 shows nodata, yet updateView still runs, so page 1
                    // clears the list.
                    if (Util.String2Int(response.getTotal()) > 0) {
                        mDefaultView.setStatus(DefaultView.Status.showData);
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.nodata);
                    }
                    updateView(page, response.getData());
                } else {
                    // An unsuccessful status shows a toast with the StatusMsg text and leaves the
                    // list and mPageIndex unchanged.
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                LogUtils.d(content);
                // A network failure shows the error state; the tap listener on the default view
                // then retries page 1.
                mDefaultView.setStatus(DefaultView.Status.error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(RESULT_OK == resultCode){
            switch (requestCode){
                case REQUEST_CODE_CHECK_ITEM:
                    String result = data.getStringExtra("data");
                    // Only a result whose "data" extra equals "delete" makes the list refresh; any
                    // other result leaves it unchanged.
                    if("delete".equals(result)){
                        mListView.triggerRefresh(true);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending request is cancelled before the views are released, so its callbacks cannot
        // reach the fields nulled below.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        mListView.setAdapter(null);
        mListView = null;
        mListAdapter = null;

        mDefaultView.setListener(null);
        mDefaultView = null;
    }
}
