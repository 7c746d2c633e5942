/*
 * Shows one user's published discoveries in a paged pull-to-refresh list, and lets the viewer
 * delete their own items or report anyone else's. newIntent packs the user id, name and avatar URL
 * that initData reads back. findViews then sets the header and avatar, and showContent wires
 * refresh, load-more and retry to loadData. loadData fetches a page and hands the parsed items to
 * updateView. The list request and the delete request share mHttpHandler, so starting either one
 * cancels whichever request is still pending, and onDestroy cancels it before dropping the views
 * and adapter.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.ui.BaseActivity;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

public class PersonalDiscoveriesAct extends BaseActivity implements
        DiscoveriesAdapter.IRightMenu {

    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_AVATAR = "head_photo";

    /**
     * Builds the only intent shape initData can read; avatar may be null or empty, in which case
     * findViews skips loading it.
     */
    public static Intent newIntent(Context context, String userId, String userName, String avatar) {
        Bundle args = new Bundle();
        args.putString(USER_ID, userId);
        args.putString(USER_NAME, userName);
        args.putString(USER_AVATAR, avatar);

        Intent intent = new Intent();
        intent.setClass(context, PersonalDiscoveriesAct.class);
        intent.putExtras(args);
        return intent;
    }


    private String userId;
    private String nickName;
    private String avatar;


    @Override
    protected int getContentViewResId() {
        return R.layout.act_personal_discoveries;
    }

    @Override
    protected void initData() {
        // The intent must carry the extras written by newIntent, since the bundle is used without
        // a null check.
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString(USER_ID);
        nickName = bundle.getString(USER_NAME);
        avatar = bundle.getString(USER_AVATAR);

        // Registering this activity as IRightMenu routes row menu actions back to
        // operateDiscovery.
        mListAdapter = new DiscoveriesAdapter(PersonalDiscoveriesAct.this,
                DiscoveriesAdapter.AdapterType.PERSONAL_DISCOVERIES);
        mListAdapter.setIRightMenu(this);
    }

    @Override
    protected void findViews() {
        HeaderView headerView = findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        // The my-discovery title is used only when someone is logged in and the shown user id
        // equals theirs; otherwise the nickname becomes the title, and userId must be non-null
        // here.
        if (Constants.hashLogin() && userId.equals(Constants.getUserInfo().getId())) {
            headerView.setTitle(getString(R.string.header_title_my_discovery));
        } else {
            headerView.setTitle(nickName);
        }
        headerView.setLeftListener(new BackListener());

        if (!TextUtils.isEmpty(avatar)) {
            ImageView avatarIV = findViewById(R.id.personal_discoveries_avatar);
            ImageLoader.getInstance().displayImage(avatar, avatarIV, DisplayImageOptionsUtil.imageOptions);
        }

        mDefaultView = findViewById(R.id.default_view);
        mListView = findViewById(R.id.lv_personal_discoveries);
    }

    @Override
    protected void showContent() {
        // Needs mListAdapter from initData and mListView from findViews to be set already.
        mListView.setAdapter(mListAdapter);
        mListView.setCanRefresh(true);
        // Pull-down reloads page 1, which makes updateView clear the list; load-more asks for the
        // page after the one recorded in mPageIndex.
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
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                loadData(1);
            }
        });
        // The status starts at loading; the request callbacks later switch it to showData, nodata
        // or error.
        mDefaultView.setStatus(DefaultView.Status.loading);

        loadData(1);
    }

    /**
     * Page number of the last successful load, written only by updateView; it is 0 until the first
     * page arrives.
     */
    private int mPageIndex;

    /**
     * Page 1 replaces the list and later pages append. Load-more stays enabled only when a page
     * held at least 10 items, so a page 2 with 7 items disables it. A null data list adds nothing
     * and also disables it.
     */
    private void updateView(int mPageId, List<DiscoveriesItem> discoveriesItems) {
        this.mPageIndex = mPageId;
        if (1 == mPageId && null != mListAdapter) {
            mListAdapter.clearData();
        }

        if (null != discoveriesItems) {
            mListAdapter.addAllDataAndNorify(discoveriesItems);
        }

        if (null != discoveriesItems && discoveriesItems.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    private DiscoveriesAdapter mListAdapter;
    private PullRefreshListView mListView;
    private DefaultView mDefaultView;
    /**
     * Handler of the request in flight, kept so it can be cancelled when another request starts or
     * the activity is destroyed.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    private void loadData(final int pageId) {
        APIClient.getPublishedOriginalities(pageId, Constants.LIST_LOAD_COUNT, userId,
                new TextHttpResponseHandler() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Cancels the previous list or delete request before this one becomes the
                        // tracked handler, so a quick second refresh replaces the first.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mHttpHandler = null;
                        // Ends both the refresh and the load-more indicators, whichever one
                        // started the request, on success and on failure alike.
                        mListView.onRefreshComplete(null);
                        mListView.onLoadMoreComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        BaseResponse<List<DiscoveriesItem>> response;
                        try {
                            Gson gson = new Gson();
                            // TypeToken keeps the generic element type so Gson builds
                            // DiscoveriesItem objects for the data list.
                            Type type = new TypeToken<BaseResponse<List<DiscoveriesItem>>>(){}.getType();
                            response = gson.fromJson(content, type);
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            LogUtils.w(e);
                            mDefaultView.setStatus(DefaultView.Status.error);
                            return;
                        }
                        if (response.isSuccess()) {
                            // The total chooses the state: any total that Util.String2Int turns
                            // into 0 or less shows nodata, yet the returned items still go to
                            // updateView.
                            if (Util.String2Int(response.getTotal()) > 0) {
                                mDefaultView.setStatus(DefaultView.Status.showData);
                            } else {
                                mDefaultView.setStatus(DefaultView.Status.nodata);
                            }
                            updateView(pageId, response.getData());
                        } else {
                            // A failure status from the server only raises a toast built from its
                            // status and message.
                            showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        LogUtils.d(content);
                        mDefaultView.setStatus(DefaultView.Status.error);
                    }
                });
    }

    @Override
    public void operateDiscovery(DiscoveriesItem item, boolean isMine) {
        // The user's own item is deleted; any other item opens the report screen with its id.
        if (isMine) {
            deleteDiscovery(item.getId());
        } else {
            startActivity(ReportAct.newIntent(PersonalDiscoveriesAct.this, item.getId()));
        }
    }

    private void deleteDiscovery(String id) {
        APIClient.deletePublishedOriginality(id, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loading view is hidden in onSuccess and onFailure rather than in onFinish.
                showLoadingView();
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();

                StringResponse response;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content, StringResponse.class);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    // Unparseable content or a rejected response ends with a format-error toast
                    // and no refresh.
                    showToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    showToast(R.string.del_success);
                    // Triggers the list's refresh rather than removing the item from the adapter
                    // locally.
                    mListView.triggerRefresh(true);
                } else {
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                showToast(R.string.tip_http_request_error);
                LogUtils.d(content);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending list or delete request before the list, adapter and default view
        // listener are released.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
        mListView.setAdapter(null);
        mListView = null;
        mListAdapter = null;
        mDefaultView.setListener(null);
        mDefaultView = null;
    }
}
