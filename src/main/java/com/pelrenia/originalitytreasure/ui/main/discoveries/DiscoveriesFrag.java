/*
 * Runs the discoveries feed screen: a paged, pull-to-refresh list of published items that can be
 * filtered by type, sort order and keyword. Opening the view first fetches storage credentials
 * with getOSSInfo; only after they arrive does loadData(1) fill the list and statisticsUser report
 * device statistics. Every list, type, credential and delete request shares the mHttpHandler slot,
 * so starting one cancels whichever of them is still running. Audio items play inline through a
 * HomeMediaPlayManager whose state the adapter reads back through a listener, while pictures and
 * videos open other screens.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.ActionItem;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.model.DiscoveryItemOri;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginalityType;
import com.pelrenia.originalitytreasure.model.UserStatistics;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.UserStatisticsUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.pop.DiscoveriesTypePopView;
import com.pelrenia.originalitytreasure.widget.pop.MenuPopView;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.CircleImageView;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Implements the type-popup callbacks (typeChange, hideMenu) and the adapter's per-item menu
 * callback (operateDiscovery).
 */
public class DiscoveriesFrag extends BaseFragment implements
        DiscoveriesTypePopView.ITypeChange,DiscoveriesAdapter.IRightMenu{

    private PullRefreshListView mListView;
    private DiscoveriesAdapter mListAdapter;
    private HeaderView headerView;
    private CircleImageView userAvatarIV;
    /**
     * Single slot for the current list, type, credential or delete request. Each request's
     * onPreExecute cancels the previous occupant, and its onFinish clears the slot.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Kept apart from mHttpHandler so that list requests never cancel the statistics upload.
     */
    private AsyncHttpResponseHandler statisticsHandler;
    /**
     * Last page applied by updateView. It only advances on a successful load, so a failed
     * load-more asks for the same next page again.
     */
    private int mPageIndex = 0;
    private DiscoveriesTypePopView typePopWindow;
    /**
     * Type list cached after the first successful loadType. Later clicks on the middle header
     * reuse it instead of fetching again.
     */
    private List<OriginalityType> types;
    private String firstSearch,secondSearch,keywordSearch;//筛选条件type、filter、search
    private DefaultView mDefaultView;
    /**
     * Position of the selected sort entry in the filter popup (1 to 3). It is passed to show() so
     * the popup can mark the current choice.
     */
    private int currentFilterId = 1;
    private HomeMediaPlayManager mMediaPlay;
    /**
     * Id of the item whose audio was last started. It lets a second tap on the same item stop
     * playback, and the adapter reads it through getId().
     */
    private String itemId;


    @Override
    protected int getContentView() {
        return R.layout.frag_discoveries;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initHeader(view);
        initListView(view);
        getOSSInfo();
        // Must follow initListView, because initMedia installs listeners on mListAdapter, which is
        // created there.
        initMedia();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops inline audio when the fragment leaves the foreground, so playback does not
        // continue behind another screen.
        stopMediaPlay();
    }

    private void initHeader(View view) {
        headerView = (HeaderView) view.findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DISCOVERIES);
        headerView.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user opens their own discoveries list. Otherwise the host activity
                // starts its login flow.
                if(Constants.hashLogin()) {
                    LoginUser user = Constants.getUserInfo();
                    startActivity(MyDiscoveriesAct.newIntent(getActivity(), user.getId(), user.getNickName(), user.getHeadphotoOri()));
                }else {
                    // The cast assumes the fragment is hosted by MainAct.
                    MainAct mainAct = (MainAct) getActivity();
                    mainAct.login();
                }
            }
        });
        headerView.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap fetches the types, and loadType then opens the popup itself. Later
                // taps only toggle the popup.
                if (types == null) {
                    loadType();
                } else {
                    showTypePopWindow(types);
                }
            }
        });
        headerView.setRightIVListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter popup is rebuilt on every tap, with its listener bound to the current
                // fields.
                MenuPopView filterPopWindow = initFilterPopWindow();
                filterPopWindow.show(v, currentFilterId);
            }
        });

        userAvatarIV = (CircleImageView) headerView.findViewByHeaderId(R.id.widget_header_left_avatar);
        // The avatar is only loaded for a logged-in user with a non-empty photo URL. Otherwise the
        // layout's default image stays.
        if (Constants.hashLogin() && !TextUtils.isEmpty(Constants.getUserInfo().getHeadphotoOri())) {
            ImageLoader.getInstance().displayImage(Constants.getUserInfo().getHeadphotoOri(), userAvatarIV);
        }

    }

    private void initListView(View view) {
        mDefaultView = (DefaultView) view.findViewById(R.id.default_view);
        mListView = (PullRefreshListView) view.findViewById(R.id.lv_discoveries_list);
        mListAdapter = new DiscoveriesAdapter(getActivity());
        mListAdapter.setIRightMenu(this);
        mListView.setAdapter(mListAdapter);
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                // A pull always reloads from page 1, and updateView then clears the old rows.
                loadData(1);
            }

            @Override
            public void onListViewLoadMore() {
                // Requests the page after the last one that loaded successfully. For example,
                // after page 2 this asks for 3.
                loadData(mPageIndex + 1);
            }
        });
        mListView.setCanRefresh(true);
        // Registers the list with the placeholder view so the two can be switched as its status
        // changes.
        mDefaultView.setHidenOtherView(mListView);
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // On retry, missing credentials are fetched again, and getOSSInfo then loads page
                // 1 itself. Otherwise only the list is reloaded.
                if (Constants.getOssInfo() == null) {
                    getOSSInfo();
                } else {
                    mDefaultView.setStatus(DefaultView.Status.loading);
                    loadData(1);
                }
            }
        });
    }

    private void initMedia(){
        mMediaPlay = new HomeMediaPlayManager();
        // Every player event only redraws the list. The adapter then reads the playing URL, tag,
        // id and state through the listener below to draw each row's play state.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                showShortToast(R.string.tensity_failure_play_audio);
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCompletion(boolean notError) {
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
        // Gives the adapter read access to the player so each row can tell whether it is the one
        // playing.
        mListAdapter.setListener(new DiscoveriesAdapter.Listener() {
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
            public String getId(){
                return itemId;
            }
        });
        // Each clickable view carries its DiscoveriesItem as its tag. A view without one is
        // ignored.
        mListAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoveriesItem item = (DiscoveriesItem) v.getTag();
                if (item != null) {
                    // The creation type string is converted to an int and matched against the
                    // media type constants. A value matching no case does nothing.
                    switch (Util.String2Int(item.getCreationtype())) {
                        case Constants.TYPE_PIC:
                            stopMediaPlay();
                            startActivity(DiscoveryImageShowAct.newIntent(getActivity(), 0, item.getContent(), item.getNickname()));
                            break;
                        case Constants.TYPE_AUDIO:
                            // Tapping the item that is already playing stops it (a toggle).
                            // Tapping another item stops the current track and falls through to
                            // start the new one.
                            if(mMediaPlay.isPlaying()){
                                if(item.getId().equals(itemId)) {
                                    mMediaPlay.stopPlay();
                                    break;
                                }else{
                                    mMediaPlay.stopPlay();
                                }
                            }
                            // Audio items expect at least one content entry, whose first URL is
                            // the track. The item's md5 is stored as the player tag.
                            mMediaPlay.setPlayingUrl(item.getContent().get(0).getUrl());
                            mMediaPlay.setTag(item.getMd5());
                            itemId = item.getId();
                            // Because the URL was stored just above, this condition holds whenever
                            // the first content URL is non-empty, and playback restarts from that
                            // URL.
                            if (!TextUtils.isEmpty(item.getContent().get(0).getUrl()) &&(item.getContent().get(0).getUrl().equals(mMediaPlay.getPlayingUrl()))) {
                                mMediaPlay.stopPlay();
                                mMediaPlay.startPlay(item.getContent().get(0).getUrl());
                                mMediaPlay.setPlaying(true);
                                break;
                            }
                            break;
                        case Constants.TYPE_VIDEO:
                            // Leaving for the video player or an image viewer first stops inline
                            // audio.
                            stopMediaPlay();
                            startActivity(VideoPlayerAct.getIntent(getActivity(), "", item.getContent().get(0).getUrl()));
                            break;
                        case Constants.TYPE_PICS:
                            stopMediaPlay();
                            // For multi-picture items the viewer opens at the picture the user
                            // tapped. Single-picture items open at index 0.
                            int clickedImageId = item.getClickedImageId();
                            startActivity(DiscoveryImageShowAct.newIntent(getActivity(), clickedImageId, item.getContent(), item.getNickname()));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless audio is actually playing. The redraw then clears the row's play state.
     */
    public void stopMediaPlay(){
        if(mMediaPlay != null && mMediaPlay.isPlaying()) {
            mMediaPlay.stopPlay();
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新列表
     *
     * @param pageIndex
     * @param list
     */
    private void updateView(int pageIndex, List<DiscoveriesItem> list) {
        // Page 1 replaces the rows, and any other page appends to them.
        mPageIndex = pageIndex;
        if (1 == pageIndex && mListAdapter != null)
            mListAdapter.clearData();
        mListAdapter.addAllDataAndNorify(list);
        // A full page of at least 10 rows enables load-more. For example, 10 rows allow another
        // page, while 7 rows or a null list end paging.
        if (list != null && list.size() >= 10)
            mListView.setCanLoadMore(true);
        else
            mListView.setCanLoadMore(false);
    }

    private void loadData(final int pageIndex) {
        // Sends the current type, sort and keyword filters. A null or empty value in any of them
        // is sent as is.
        APIClient.getDiscoveries(pageIndex, Constants.LIST_LOAD_COUNT, firstSearch, secondSearch, keywordSearch, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Cancels whichever shared request is still running, such as an earlier page load,
                // so only the latest response updates the list.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
                // Both indicators are closed whatever the result, because the handler does not
                // track whether a refresh or a load-more started it.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<List<DiscoveriesItem>> result;
                try {
                    Gson gson = new Gson();
                    //noinspection unchecked
                    Type type = new TypeToken<BaseResponse<List<DiscoveriesItem>>>() {
                    }.getType();
                    // Any exception from parsing or from checkResponse shows the error state and
                    // skips the list update.
                    result = (BaseResponse<List<DiscoveriesItem>>) gson.fromJson(content, type);
                    ResponseUtil.checkResponse(result);
                } catch (Exception e) {
                    LogUtils.w(e);
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showShortToast(R.string.tip_data_format_error);
                    return;
                }
                // The placeholder status follows the server's total count, not the size of this
                // page. A total of 0 shows the no-data state, but updateView still runs.
                if (result.isSuccess()) {
                    if (Util.String2Int(result.getTotal()) > 0)
                        mDefaultView.setStatus(DefaultView.Status.showData);
                    else
                        mDefaultView.setStatus(DefaultView.Status.nodata);
                    updateView(pageIndex, result.getData());
                } else {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    showShortToast(StatusMsg.getStatusMsg(result.getStatus(), result.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                mDefaultView.setStatus(DefaultView.Status.error);
                showShortToast(R.string.tip_http_request_error);
            }

        });
    }

    /**
     * Shares mHttpHandler, so opening the type menu cancels an in-flight list load.
     */
    private void loadType() {
        APIClient.getOriType(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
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
            public void onFailure(Throwable error, String content) {
                LogUtils.d(content);
                hideLoadingView();
                showShortToast(R.string.tip_http_request_error);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();
                try {
                    Gson gson = new Gson();
                    //noinspection unchecked
                    Type type = new TypeToken<BaseResponse<List<OriginalityType>>>() {
                    }.getType();
                    BaseResponse<List<OriginalityType>> obj = (BaseResponse<List<OriginalityType>>) gson.fromJson(content, type);
                    ResponseUtil.checkResponse(obj);
                    if (obj.isSuccess()) {
                        // Cached only after success, so a failed fetch is retried on the next tap
                        // of the middle header.
                        types = obj.getData();
                        showTypePopWindow(types);
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    showShortToast(R.string.tip_data_format_error);
                }
            }
        });
    }


    /**
     * Actions are added in a fixed order, and onItemClick relies on it: 0 is search and 1 to 3 are
     * the sort orders.
     */
    private MenuPopView initFilterPopWindow() {
        MenuPopView filterPopWindow = new MenuPopView(getActivity());
        filterPopWindow.addAction(new ActionItem(getActivity(), getResources().getString
                (R.string.discovery_filter_search), R.mipmap.dis_filter_search_new));
        filterPopWindow.addAction(new ActionItem(getActivity(), getResources().getString
                (R.string.discovery_filter_new), R.mipmap.dis_filter_newest_new));
        filterPopWindow.addAction(new ActionItem(getActivity(), getResources().getString
                (R.string.discovery_filter_praise), R.mipmap.dis_filter_praisest_new));
        filterPopWindow.addAction(new ActionItem(getActivity(), getResources().getString
                (R.string.discovery_filter_share), R.mipmap.dis_filter_sharest_new));
        filterPopWindow.setOnItemClickedListener(new MenuPopView.OnItemClickedListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Any choice clears the keyword, so picking a sort order drops an active search.
                keywordSearch = "";
                switch (position) {
                    case 0:
                        // Switches the header into search mode. The cancel and search listeners
                        // exist only while that header style is shown.
                        headerView.init(HeaderView.HeaderStyle.SEARCH);
                        headerView.findViewByHeaderId(R.id.widget_header_search_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel clears both the keyword and the type code before
                                // restoring the normal header and reloading.
                                keywordSearch = "";
                                firstSearch = "";
                                headerView.init(HeaderView.HeaderStyle.DISCOVERIES);
                                refreshListView();
                            }
                        });
                        headerView.setSearchListener(new HeaderView.OnClickSearchListener() {
                            @Override
                            public void search(String key) {
                                keywordSearch = key;
                                refreshListView();
                            }
                        });
                        break;
                    case 1:
                        // Positions 1 to 3 map to sort codes "01" to "03". currentFilterId is kept
                        // equal to the position so the popup highlights it next time.
                        secondSearch = "01";
                        currentFilterId = 1;
                        refreshListView();
                        break;
                    case 2:
                        secondSearch = "02";
                        currentFilterId = 2;
                        refreshListView();
                        break;
                    case 3:
                        secondSearch = "03";
                        currentFilterId = 3;
                        refreshListView();
                        break;
                }
            }
        });
        return filterPopWindow;
    }

    /**
     * Cycles through three states: on first use it creates, fills and shows the popup; afterwards
     * each call toggles it. The header arrow is flipped to match each time.
     */
    private void showTypePopWindow(List<OriginalityType> types) {
        if (typePopWindow == null) {
            // Items are filled only when the popup is first created, so a later types list is not
            // applied to it.
            typePopWindow = DiscoveriesTypePopView.getInstance(getActivity(), this);
            typePopWindow.initItems(types);
            typePopWindow.show();
            headerView.setMidIVUp();
        } else if (typePopWindow.isShowing()) {
            headerView.setMidIVDown();
            typePopWindow.dismiss();
        } else {
            headerView.setMidIVUp();
            typePopWindow.show();
        }
    }


    @Override
    public void typeChange(int id) {
        // The id is an index into the cached types list, so types must already be loaded, which
        // holds because the popup is only built from it.
        OriginalityType type = types.get(id);
        String title = type.getName();
        // The type's code becomes the type filter, and its name becomes the header title.
        firstSearch = type.getCode();
        headerView.setTitle(title);
        refreshListView();
    }

    @Override
    public void hideMenu() {
        headerView.setMidIVDown();
    }

    /**
     * Shares mHttpHandler and puts the placeholder into loading state before the request starts.
     */
    private void getOSSInfo() {
        APIClient.getOSSInfo(new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                mDefaultView.setStatus(DefaultView.Status.loading);
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onSuccess(int i, String result) {

                try {
                    Gson gson = new Gson();
                    //noinspection unchecked
                    Type type = new TypeToken<BaseResponse<OSSInfo>>() {
                    }.getType();
                    BaseResponse<OSSInfo> ossInfoResponse = (BaseResponse<OSSInfo>) gson
                            .fromJson(result, type);
                    ResponseUtil.checkResponse(ossInfoResponse);

                    if (ossInfoResponse.isSuccess()) {
                        // Credentials are stored globally, and the storage helper is initialised
                        // before any list data is requested.
                        Constants.setOssInfo(ossInfoResponse.getData());
                        OSSUtil.getInstance().init();
                        // The first list load is chained here, so the feed never loads before
                        // credentials exist.
                        loadData(1);
                    } else {
                        // A not-logged-in status opens the login screen. Any other failure status
                        // shows its message.
                        if (StatusMsg.isNoLogin(ossInfoResponse.getStatus())) {
                            mDefaultView.setStatus(DefaultView.Status.error);
                            startActivity(LoginAct.newIntent(getActivity()));
                        } else {
                            mDefaultView.setStatus(DefaultView.Status.error);
                            showShortToast(StatusMsg.getStatusMsg(ossInfoResponse.getStatus(), ossInfoResponse.getMsg()));
                        }

                    }

                } catch (Exception e) {
                    mDefaultView.setStatus(DefaultView.Status.error);
                    LogUtils.w(e);
                }
                // Runs after every successful HTTP response, even when parsing failed or the
                // status was an error. A network failure skips it.
                statisticsUser();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                if (s != null)
                    LogUtils.w(s);
                mDefaultView.setStatus(DefaultView.Status.error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mHttpHandler = null;
            }
        });
    }

    /**
     * 用户信息统计
     */
    private void statisticsUser() {
        // Reports only when a connection is available and the stored statistics version differs
        // from the current version name. In practice this means once per installed version.
        if (HttpStateUtil.isConnect(getActivity())) {
            String statisticsVersion = App.getPreferencesManager().commonGet("statistics_version", "");
            final String versionName = Constants.AppInfo.getVersionName();
            // With nothing stored yet, the default value differs from the version name, so the
            // first run reports.
            if (!versionName.equals(statisticsVersion)) {
                UserStatistics userStatistics = UserStatisticsUtil.getUserStatistics(App.getAppContext());
                APIClient.statisticsUser(userStatistics, new TextHttpResponseHandler() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        HttpHanderUtil.cancel(statisticsHandler);
                        statisticsHandler = this;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        statisticsHandler = null;
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        LogUtils.d(s);
                    }

                    @Override
                    public void onSuccess(int i, String s) {
                        try {
                            Gson gson = new Gson();
                            StringResponse r = gson.fromJson(s, StringResponse.class);
                            ResponseUtil.checkResponse(r);
                            if (r.isSuccess()) {
                                // The version is saved only after a successful report, so a failed
                                // upload is retried on the next credential load.
                                App.getPreferencesManager().commonSave("statistics_version", versionName);
                            }
                        } catch (Exception e) {
                            LogUtils.w(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Resets every filter, refreshes the avatar for the current login state, and reloads the list.
     * It does not restore the header title or the header style.
     */
    public void refreshFragment() {
        // Filters are reset to null here, whereas the search cancel sets them to empty strings.
        // Both values are passed to the request unchanged.
        firstSearch = null;
        secondSearch = null;
        currentFilterId = 1;
        keywordSearch = null;
        if (Constants.hashLogin() && !TextUtils.isEmpty(Constants.getUserInfo().getHeadphotoOri())) {
            ImageLoader.getInstance().displayImage(Constants.getUserInfo().getHeadphotoOri(), userAvatarIV);
        } else {
            userAvatarIV.setImageResource(R.mipmap.widget_header_avatar);
        }
        refreshListView();
    }

    /**
     * 重新加载列表
     */
    private void refreshListView() {
        // Guards against calls made before initListView has created the list.
        if (mListView != null)
            mListView.triggerRefresh(true);
    }

    @Override
    public void operateDiscovery(DiscoveriesItem item, boolean isMine) {
        // The adapter decides ownership. The user's own items are deleted, and others' items open
        // the report screen.
        if(isMine){
            deleteDiscovery(item.getId());//delete原创
        }else{
            startActivity(ReportAct.newIntent(getActivity(),item.getId()));
        }

    }

    /**
     * Shares mHttpHandler, so deleting cancels an in-flight list load, and the list is reloaded
     * after a successful delete.
     */
    public void deleteDiscovery(String id){
        APIClient.deletePublishedOriginality(id, new TextHttpResponseHandler() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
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
                try {
                    Gson gson = new Gson();
                    StringResponse obj = gson.fromJson(content,StringResponse.class);
                    ResponseUtil.checkResponse(obj);
                    // A non-success status hides the loading view without showing any message.
                    if(obj.isSuccess()){
                        showShortToast(R.string.del_success);
                        refreshListView();
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    showShortToast(R.string.tip_data_format_error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                LogUtils.d(content);
                showShortToast(R.string.tip_http_request_error);
            }
        });


    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both in-flight handlers so no callback touches the destroyed views.
        HttpHanderUtil.cancel(mHttpHandler, statisticsHandler);
        mHttpHandler = null;
        statisticsHandler = null;
    }

}
