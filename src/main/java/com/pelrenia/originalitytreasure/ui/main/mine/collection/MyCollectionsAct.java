/*
 * Shows the user's collected discoveries in a paged pull-to-refresh list, opens pictures and
 * videos in other screens, and plays or stops audio items in place. The player must exist before
 * the views are wired, because initMedia registers listeners on it. The adapter reads playback
 * state through its Listener and is redrawn on every player event. List loads and unfavoriting
 * share one in-flight request slot, so starting either one cancels the other. A successful
 * unfavorite refreshes the whole list.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.collection;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.model.DiscoveryItemOri;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.main.discoveries.DiscoveryImageShowAct;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.util.List;

/**
 * Implementing IRightMenu lets the adapter's row menu call back into operateDiscovery.
 */
public class MyCollectionsAct extends BaseActivity implements MyCollectionsAdapter.IRightMenu{

    private PullRefreshListView mListView;
    private MyCollectionsAdapter mListAdapter;
    private HomeMediaPlayManager mMediaPlay;
    /**
     * Id of the audio item last started. A tap on audio compares against it to choose between
     * stopping and switching, and the adapter reads it through getId.
     */
    private String itemId;

    /**
     * Last page applied by updateView, 0 before any load. Pages start at 1, and load-more asks for
     * mPageIndex + 1.
     */
    private int mPageIndex = 0;
    private DefaultView mDefaultView;
    /**
     * The single request in flight, shared by loadData and cancelCollect. Each new request cancels
     * it in onPreExecute and clears it in onFinish.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    public static Intent newIntent(Context cxt) {
        Intent it = new Intent(cxt, MyCollectionsAct.class);
        return it;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_my_collections;
    }

    @Override
    protected void initData() {
        // Created here because initMedia, called from findViews, calls setListener on it; a null
        // player there would throw.
        mMediaPlay = new HomeMediaPlayManager();
    }

    @Override
    protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_my_collections);
        headerView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        // The loading state stays until the first response sets showData, nodata or error.
        mDefaultView.setStatus(DefaultView.Status.loading);

        mListView = (PullRefreshListView) findViewById( R.id.lv_collections_list);

        mListAdapter = new MyCollectionsAdapter(mListView.getContext());
        mListAdapter.setIRightMenu(this);
        mListView.setAdapter(mListAdapter);

        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                // pull down to refresh
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                // scroll to the bottom and loadMore
                loadData(mPageIndex + 1);
            }
        });

        mListView.setCanRefresh(true);

        mDefaultView.setHidenOtherView(mListView);
        // Tapping the default view, for example after an error, shows loading again and restarts
        // from page 1.
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1);
            }
        });
        initMedia();
    }

    @Override
    protected void showContent() {
        loadData(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio is stopped whenever the screen is paused, so playback never continues off screen.
        stopMediaPlay();
    }

    private void initMedia() {
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                // 播放音频出现异常
                showToast(R.string.tensity_failure_play_audio);
                // Each player event only redraws the rows. The adapter then rereads the playing
                // URL, tag, state and id through the Listener set below.
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCompletion(boolean intoReadMode) {
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepare() {
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepared() {
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPause() {
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStop() {
                mListAdapter.notifyDataSetChanged();
            }
        });
        // The adapter holds no play state of its own and asks these callbacks each time it binds;
        // getTime always answers null.
        mListAdapter.setListener(new MyCollectionsAdapter.Listener() {
            @Override
            public String getPlayUrl() {
                return mMediaPlay.getPlayingUrl();
            }

            @Override
            public String getTime() {
                return null;
            }

            @Override
            public String getMd5() {
                return mMediaPlay.getTag();
            }

            @Override
            public boolean isPlay() {
                return mMediaPlay.isPlaying();
            }

            @Override
            public String getId() {
                return itemId;
            }
        });
        mListAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row views carry their DiscoveriesItem as tag; a view without one is ignored.
                DiscoveriesItem item = (DiscoveriesItem) view.getTag();
                if (item != null) {
                    // The creation type arrives as a string and is parsed to an int; values
                    // matching no case fall to default and do nothing.
                    int type = Util.String2Int(item.getCreationtype());
                    switch (type) {
                        case Constants.TYPE_PIC:
                            stopMediaPlay();
                            startActivity(DiscoveryImageShowAct.newIntent(MyCollectionsAct.this, 0, item.getContent(), item.getNickname()));
                            break;
                        case Constants.TYPE_AUDIO:
                            // tapping the item that is playing stops it
                            if (mMediaPlay.isPlaying()) {
                                if (item.getId().equals(itemId)){
                                    mMediaPlay.stopPlay();
                                    break;
                                } else {
                                    mMediaPlay.stopPlay();
                                }
                            }
                            // Relies on the item's content having at least one element whose first
                            // entry is a DiscoveryItemOri carrying the audio URL.
                            mMediaPlay.setPlayingUrl(((DiscoveryItemOri)item.getContent().get(0)).getUrl());
                            mMediaPlay.setTag(item.getMd5());
                            itemId = item.getId();


                            // The playing URL was set to this same value just above, so this test
                            // only fails when the URL is empty. In that case the state and itemId
                            // are updated but nothing starts.
                            if (!TextUtils.isEmpty(((DiscoveryItemOri)item.getContent().get(0)).getUrl()) &&
                                    ((DiscoveryItemOri)item.getContent().get(0)).getUrl().equals(mMediaPlay.getPlayingUrl())) {
                                mMediaPlay.stopPlay();
                                mMediaPlay.startPlay(((DiscoveryItemOri)item.getContent().get(0)).getUrl());
                                mMediaPlay.setPlaying(true);
                            }
                            break;
                        case Constants.TYPE_VIDEO:
                            stopMediaPlay();
                            startActivity(VideoPlayerAct.getIntent(MyCollectionsAct.this, "",
                                    ((DiscoveryItemOri)item.getContent().get(0)).getUrl()));
                            break;
                        case Constants.TYPE_PICS:
                            stopMediaPlay();
                            // Multi-picture items record which image was tapped, so the viewer
                            // opens at that index, while a single picture opens at 0.
                            int position = item.getClickedImageId();
                            startActivity(DiscoveryImageShowAct.newIntent(MyCollectionsAct.this, position, item.getContent(), item.getNickname()));
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private void stopMediaPlay() {
        // The null check guards calls made before initData. The adapter is redrawn only when
        // something was actually stopped.
        if (mMediaPlay != null && mMediaPlay.isPlaying()) {
            mMediaPlay.stopPlay();
            mListAdapter.notifyDataSetChanged();
        }
    }


    private void updateView(int pageIndex, List< DiscoveriesItem > datas) {
        mPageIndex = pageIndex;
        // Page 1 replaces the list contents and any later page appends.
        if (1 == pageIndex && mListAdapter != null) {
            mListAdapter.clearData();
        }
        mListAdapter.addAllDataAndNorify(datas);
        // The threshold is the literal 10, not LIST_LOAD_COUNT. A page of 10 or more items enables
        // load-more; a page of 7, or null data, disables it.
        if (datas != null && datas.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    private void loadData(final int pageIndex) {
        APIClient.getMyCollections(pageIndex, Constants.LIST_LOAD_COUNT, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancelling the previous request keeps a slower, older response from applying its
                // page after a newer one.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;

            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
                // Both completion calls run after every outcome, so the refresh header and the
                // load-more footer stop spinning whichever triggered the load.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    Gson gson = new Gson();
                    BaseResponse< List< DiscoveriesItem > > responses = gson.fromJson( content,
                            new TypeToken< BaseResponse< List< DiscoveriesItem > > >() {
                            }.getType() );
                    // Any exception from parsing or checking lands in the catch below, which shows
                    // the error state and a format toast.
                    ResponseUtil.checkResponse( responses );
                    if ( responses.isSuccess() ) {
                        // The total is parsed from a string. For example, a total of "0" shows
                        // nodata, yet updateView still runs and, on page 1, clears the old rows.
                        if (Util.String2Int(responses.getTotal())>0) {
                            mDefaultView.setStatus(DefaultView.Status.showData);
                        } else {
                            mDefaultView.setStatus(DefaultView.Status.nodata);
                        }
                        updateView(pageIndex, responses.getData());
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.error);
                        // The server status and message are turned into the toast text.
                        showToast(StatusMsg.getStatusMsg(responses.getStatus(),
                                responses.getMsg()));
                    }
                } catch ( Exception e ) {
                    LogUtils.w( e );
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showToast( R.string.tip_data_format_error );
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d( content );
                // A network failure leaves the current rows and mPageIndex as they were.
                mDefaultView.setStatus(DefaultView.Status.error);
                showToast( R.string.tip_http_request_error );
            }
        } );
    }

    @Override
    public void operateDiscovery(DiscoveriesItem discoveriesItem, boolean isMine) {
        // The isMine flag is ignored, so every row-menu action removes the item from the
        // collection.
        cancelCollect(discoveriesItem.getId());
    }

    /**
     * 取消收藏
     */
    private void cancelCollect( String id ) {

        // Sends the item id to the collect endpoint. On success the list is reloaded rather than
        // the row being removed locally.
        APIClient.collectDiscoveryItem(id, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // This request shares mHttpHandler with loadData, so it cancels any page load in
                // flight, and a later load cancels it.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    Gson gson = new Gson();
                    StringResponse stringResult = gson.fromJson(content, StringResponse.class);
                    ResponseUtil.checkResponse(stringResult);
                    if (stringResult.isSuccess()) {
                        showToast(R.string.option_success);
                        // The list is reloaded so the removed item disappears. A response that is
                        // not a success shows nothing.
                        mListView.triggerRefresh(true);
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                showToast(R.string.tip_http_request_error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
                // The loading view is hidden after every outcome, success or failure.
                hideLoadingView();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending request is cancelled so its callbacks never touch this finished screen's
        // views.
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

}
