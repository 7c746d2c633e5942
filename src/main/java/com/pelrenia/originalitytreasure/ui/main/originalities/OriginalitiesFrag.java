/*
 * Shows the user's list of originality items, either the main list or one folder's when a folderId
 * argument is passed, with pull-to-refresh, paging, keyword search, long-press tagging or
 * deletion, and in-list audio playback. onViewCreated builds the views and wires the listeners,
 * then calls loadData for page 1; each successful response goes through updateUI, which fills
 * OriginalityListAdapter and the list header. Search mode is set by initSearchHeader and cleared
 * by initHeader through the shared isSearch flag, and it sends refresh and load-more to searchOri
 * instead of loadData. When a list request fails, a background Runnable reads the cached first
 * page from DBManager and posts it to myHandler, which renders it through the same updateUI.
 */
package com.pelrenia.originalitytreasure.ui.main.originalities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.JsonCache;
import com.pelrenia.originalitytreasure.model.OriginalityListItem;
import com.pelrenia.originalitytreasure.model.SaveJsonThread;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.ui.MainAct;
import com.pelrenia.originalitytreasure.ui.label.LabelListAct;
import com.pelrenia.originalitytreasure.ui.main.discoveries.DiscoveriesFrag;
import com.pelrenia.originalitytreasure.ui.main.mine.personal.EditNickNameAct;
import com.pelrenia.originalitytreasure.ui.tesify.NoCertListAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DownloadUtils;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.ListViewHeader;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.KeyboardUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 首页
 */
public class OriginalitiesFrag extends BaseFragment implements OnClickListener {

    /**
     * 创作认证界面的返回
     */
    private static final int REQUEST_CODE_RESULT = 0;

    /**
     * 点击发布原创请求码
     */
    private static final int REQUEST_CODE_PUBLISH = 1;

    /**
     * 点击发布原创返回请求码
     */
    private static final int REQUEST_CODE_PUBLISH_SUCCESS = 2;

    /**
     * Pull-to-refresh list; its pull and load-more callbacks are the only entry points for paging
     * beyond page 1.
     */
    private PullRefreshListView mListView;
    private OriginalityListAdapter mAdapter;
    private HeaderView titleView;
    private ListViewHeader listViewHeader;
    /**
     * Last page shown by updateUI; load-more requests mPage + 1, and initHeader and
     * initSearchHeader reset it to 0 when the mode changes.
     */
    private int mPage;
    private DefaultView mDefaultView;
    /**
     * Handler of the running list or delete request; each new request cancels this one in
     * onPreExecute, so at most one of them is in flight.
     */
    private AsyncHttpResponseHandler mHttpHandler;
    /**
     * Handler of the running search request, kept apart from mHttpHandler so searching and the
     * search cancel button do not cancel the main list request.
     */
    private AsyncHttpResponseHandler mHttpSearchHandler;
    // 是否是搜索状态
    private Boolean isSearch;

    /**
     * Id of the item whose audio was last started; the adapter reads it through its listener, and
     * a second tap on the same playing item stops playback.
     */
    private String itemId;

    /**
     * 是否从文件夹进入
     */
    private String mFolderId;
    /**
     * 文件夹的名称
     */
    private String mFolderName;

    /**
     * 播放的音频
     */
    private HomeMediaPlayManager mMediaPlay;

    /**
     * Item last opened in the details screen from a row tap.
     */
    private OriginalityListItem mTmp;

    /**
     * Keyword of the last submitted search, reused when a search result is refreshed or paged.
     */
    private String keyWord;
    private String userId;
    /**
     * Cache reader started on network failure; its result reaches the UI only through myHandler.
     */
    private ReadOriginatityFromDB readOriginatityFromDB;

    /**
     * Message what code posted by ReadOriginatityFromDB when a cached JSON string was found.
     */
    private static final int INFO_DB_SUCCESS = 0;

    @Override
    protected int getContentView() {
        return R.layout.frag_originalities;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initView must run first: it creates the adapter, media manager and header state
        // (including isSearch) that the listeners set up next depend on.
        initView(view);
        setViewListener();
    }

    private void initView(View view) {
        // Without arguments mFolderId stays null, which selects the main-list header and allows
        // first-page caching in loadData.
        if (getArguments() != null) {
            mFolderId = getArguments().getString("folderId");
            mFolderName = getArguments().getString("folderName");
        }

        titleView = (HeaderView) view.findViewById(R.id.header);
        // initHeader also sets isSearch to false and mPage to 0; isSearch is a Boolean that starts
        // null and is unboxed in the refresh listener, so this call has to come before any
        // refresh.
        initHeader(titleView);
        mDefaultView = (DefaultView) view.findViewById(R.id.default_view);
        mListView = (PullRefreshListView) view.findViewById(R.id.lv_pull_refresh);
        listViewHeader = new ListViewHeader(getActivity());
        mMediaPlay = new HomeMediaPlayManager();
        mAdapter = new OriginalityListAdapter(getActivity());
        userId = Constants.getUserInfo().getId();
    }

    /**
     * Wires all listeners and ends by showing the loading state and requesting page 1.
     */
    private void setViewListener() {
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                // Retry from the error or empty view always starts again from page 1 of the main
                // list, even in search mode.
                mDefaultView.setStatus(DefaultView.Status.loading);
                loadData(1);
            }
        });

        // Every playback state change redraws the list so each row's play indicator follows the
        // player.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {

            @Override
            public void onPause() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepare() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepared() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                showShortToast(R.string.tensity_failure_play_audio);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCompletion(boolean prepared) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStop() {
                mAdapter.notifyDataSetChanged();
            }
        });

        // Lets the adapter ask which row is playing: the playing URL, the id of the tapped item
        // and the md5 tag set when playback started.
        mAdapter.setListener(new OriginalityListAdapter.Listener() {

            @Override
            public boolean isPlay() {
                return mMediaPlay.isPlaying();
            }

            @Override
            public String getPlayUrl() {
                return mMediaPlay.getPlayingUrl();
            }

            @Override
            public String getId() {
                return itemId;
            }


            @Override
            public String getTime() {
                return  null;
            }

            @Override
            public String getMd5() {
                return mMediaPlay.getTag();
            }

        });

        mAdapter.setClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                // Each clickable child view in a row carries its OriginalityListItem as its tag; a
                // view without one is ignored.
                OriginalityListItem item = (OriginalityListItem) view.getTag();
                if (item != null) {
                    // The type string is turned into an int so it can be matched against the
                    // Constants.TYPE_* cases.
                    int type = Util.String2Int(item.getType());
                    switch (type) {
                        case Constants.TYPE_DOCUMENT:// 文本
                            // Documents are passed to DownloadUtils with the remote location and
                            // md5, which it uses to download or open the file.
                            DownloadUtils.downloadOrOpenFile((BaseActivity) getActivity(), item.getLocationAll(), item.getMd5());
                            break;
                        case Constants.TYPE_PIC:// 图片
                            // Audio is stopped before opening the picture or video screen so two
                            // sources do not play at once.
                            stopMediaPlay();
                            startActivity(PictureShowAct.newIntent(getActivity(), item.getMd5(), item.getLocationAll(), false));
                            break;
                        case Constants.TYPE_AUDIO:// 音频
                            // Tapping the item that is already playing acts as a stop toggle and
                            // skips the restart below; tapping another item stops the current one
                            // first.
                            if (mMediaPlay.isPlaying()) {
                                if (item.getId().equals(itemId)) {
                                    mMediaPlay.stopPlay();
                                    break;
                                } else {
                                    mMediaPlay.stopPlay();
                                }
                            }
                            // URL, tag and itemId are set before playback starts so the adapter
                            // redraws the new row as the active one.
                            mMediaPlay.setPlayingUrl(item.getLocationAll());
                            mMediaPlay.setTag(item.getMd5());
                            itemId = item.getId();

                            // A non-empty local path means a cached copy is expected; it is played
                            // if the file exists, otherwise the remote location is played.
                            String localUrl = Util.getLocalUrl(item.getMd5());
                            if (!TextUtils.isEmpty(localUrl)) {
                                mMediaPlay.stopPlay();
                                File file = new File(localUrl);
                                if (file.exists()) {
                                    mMediaPlay.startPlay(localUrl);
                                    mMediaPlay.setPlaying(true);

                                } else {
                                    if (!TextUtils.isEmpty(item.getLocationAll())) {
                                        mMediaPlay.startPlay(item.getLocationAll());
                                        mMediaPlay.setPlaying(true);
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(item.getLocationAll())) {
                                    // getPlayingUrl was just set to this location above, so with a
                                    // non-empty location this branch restarts playback from the
                                    // remote URL.
                                    if (item.getLocationAll().equals(mMediaPlay.getPlayingUrl())) {
                                        mMediaPlay.stopPlay();
                                        mMediaPlay.startPlay(item.getLocationAll());
                                        mMediaPlay.setPlaying(true);
                                    }
                                }
                            }
                            break;
                        case Constants.TYPE_VIDEO:// 视频
                            stopMediaPlay();
                            startActivity(VideoPlayerAct.getIntent(getActivity(), item.getMd5(), item.getLocationAll()));
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // The default view hides the list while it shows loading, empty or error states.
        mDefaultView.setHidenOtherView(mListView);
        mListView.addHeaderView(listViewHeader);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are header rows, so position 2 maps to adapter index 0; the
                // header rows ignore taps and long presses.
                if (position >= 2) {
                    mTmp = mAdapter.getItem(position - 2);
                    // Opened for a result so that returning with RESULT_OK refreshes this list or
                    // switches to the discoveries tab.
                    startActivityForResult(OriginalityDetailsAct.newIntent(getActivity(), mTmp.getId()), REQUEST_CODE_RESULT);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 2) {
                    final OriginalityListItem item = mAdapter.getItem(position - 2);
                    if (item != null) {
                        AlertDialogUtil.optionDialog(getActivity(), item.getName(), R.string.set_tag, R.string.delete,
                                new AlertDialogUtil.AlertListener() {
                                    @Override
                                    public void onSuccess(String position) {
                                        // The dialog reports the chosen option as a string index:
                                        // "0" for set tag, "1" for delete.
                                        if ("0".equals(position)) {
                                            startActivityForResult(LabelListAct.newIntent(getActivity(),
                                                    item.getId(), item.getFolderid(), 1, true), REQUEST_CODE_RESULT);
                                        } else if ("1".equals(position)) {
                                            delOri(item.getId());
                                        }
                                    }
                                });
                        // Returning true consumes the long press so the item click does not fire
                        // as well; header rows return false.
                        return true;
                    }
                }
                return false;
            }
        });
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {

            @Override
            public void onListViewRefresh() {
                // isSearch decides whether a pull reloads the search result for keyWord or page 1
                // of the main list.
                if (isSearch) {
                    checkSearchContent(keyWord, 1);
                } else {
                    loadData(1);
                }

                // A full refresh replaces the rows, so any playing audio is stopped.
                mMediaPlay.stopPlay();
            }

            @Override
            public void onListViewLoadMore() {
                if (isSearch) {
                    // Load-more asks for one page past mPage; for example after pages 1 and 2 have
                    // loaded, mPage is 2 and page 3 is requested.
                    checkSearchContent(keyWord, mPage + 1);
                } else {
                    loadData(mPage + 1);
                }
            }
        });
        mListView.setCanRefresh(true);
        mDefaultView.setStatus(DefaultView.Status.loading);
        loadData(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed return is ignored, whatever the request code.
        if (resultCode != getActivity().RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Returning from EditNickNameAct with a nickname set continues into the same publish
            // type chooser that the header button shows directly.
            case REQUEST_CODE_PUBLISH:
                ActionSheet actionSheet = ActionSheet.getInstance(getActivity());
                actionSheet.setItems(new int[]{R.string.picture, R.string.audio, R.string.video, R.string.text, R.string.cancel});
                actionSheet.show();
                actionSheet.setListener(new ActionSheet.IListener() {

                    @Override
                    public void onItemClicked(int which, int cancelIndex) {
                        // Indexes 0 to 3 are picture, audio, video and text and are passed on as
                        // the publish type; index 4 is cancel.
                        if (which < 4) {
                            startActivityForResult(PublishOriginalityAct.newIntent(getActivity(), which),
                                    REQUEST_CODE_PUBLISH_SUCCESS);
                        }
                    }
                });
                break;

            case REQUEST_CODE_PUBLISH_SUCCESS:
                // After publishing, the main activity switches to tab 0 and refreshes the
                // DiscoveriesFrag held at index 0 of its fragment list.
                MainAct.bottomTabsView.chooseTabById(0);
                DiscoveriesFrag discoveriesFrag = (DiscoveriesFrag) MainAct.fragments.get(0);
                discoveriesFrag.refreshFragment();
                break;
            case REQUEST_CODE_RESULT:
                // Screens opened from here can return isFromPublishOri to jump to the discoveries
                // tab; any other successful return refreshes this list.
                if (null != data && data.getBooleanExtra("isFromPublishOri", false)) {
                    MainAct.bottomTabsView.chooseTabById(0);
                    DiscoveriesFrag discoveriesFrag2 = (DiscoveriesFrag) MainAct.fragments.get(0);
                    discoveriesFrag2.refreshFragment();
                } else {
                    mListView.triggerRefresh(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops audio only when something is playing and redraws rows so no play indicator stays on.
     */
    private void stopMediaPlay() {
        // 停止音频播放
        if (mMediaPlay != null && mMediaPlay.isPlaying()) {
            mMediaPlay.stopPlay();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests one page of the main or folder list; page 1 replaces the rows and higher pages are
     * appended by updateUI.
     */
    public void loadData(final int page) {
        APIClient.getCreations(page, Constants.LIST_LOAD_COUNT, -1, "3", mFolderId,
                null,
                new TextHttpResponseHandler() {

                    @Override
                    protected void onPreExecute() {
                        // Cancelling the previous handler before storing this one means a newer
                        // load or delete supersedes an older request.
                        HttpHanderUtil.cancel(mHttpHandler);
                        mHttpHandler = this;
                    }

                    @Override
                    public void onFinish() {
                        mHttpHandler = null;
                        // Both refresh and load-more indicators are ended whichever kind of
                        // request this was, on success or failure.
                        mListView.onRefreshComplete(null);
                        mListView.onLoadMoreComplete();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {

                        BaseResponse<List<OriginalityListItem>> response = null;
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseResponse<List<OriginalityListItem>>>() {
                            }.getType();
                            // A Gson instance always passes the instanceof test, so parsing goes
                            // through NBSGsonInstrumentation.fromJson with the generic response
                            // type.
                            response = (BaseResponse<List<OriginalityListItem>>) (!(gson instanceof Gson) ? gson.fromJson(content, type) : NBSGsonInstrumentation.fromJson(gson, content, type));

                            // A response rejected by checkResponse or unparsable JSON lands in the
                            // catch, shows the error state and leaves the rows as they were.
                            ResponseUtil.checkResponse(response);
                        } catch (Exception e) {
                            mDefaultView.setStatus(DefaultView.Status.error);
                            LogUtils.w(e);
                            showShortToast(R.string.tip_data_format_error);
                            return;
                        }

                        if (response.isSuccess()) {
                            // The total count from the server, not the size of this page, decides
                            // between the data view and the empty view.
                            if (Util.String2Int(response.getTotal()) > 0) {
                                mDefaultView.setStatus(DefaultView.Status.showData);
                            } else {
                                mDefaultView.setStatus(DefaultView.Status.nodata);
                            }

                            // Only the first page of the main list is cached, under the key
                            // "originalitycontent". It is the same key ReadOriginatityFromDB reads
                            // after a network failure, so offline fallback can show at most page one.
                            if (page == 1 && TextUtils.isEmpty(mFolderId)) {
                                SaveJsonThread saveJsonThread = new SaveJsonThread(getActivity(), "originalitycontent", content, "1");
                                saveJsonThread.start();
                            }
                            updateUI(response, page);
                        } else if (StatusMsg.isNoLogin(response.getStatus())) {
                            mDefaultView.setStatus(DefaultView.Status.error);
                            startActivity(LoginAct.newIntent(getActivity()));
                        } else {
                            mDefaultView.setStatus(DefaultView.Status.error);
                            showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        LogUtils.d(content);
                        mDefaultView.setStatus(DefaultView.Status.error);
                        showShortToast(R.string.tip_http_request_error);

                        // 联网失败后，从数据库取缓存
                        readOriginatityFromDB = new ReadOriginatityFromDB();
                        new Thread(readOriginatityFromDB).start();
                    }
                });

    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so cached content read on
     * the worker thread is applied to views here.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INFO_DB_SUCCESS:
                    String content = (String) msg.obj;
                    BaseResponse<List<OriginalityListItem>> response = null;
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<OriginalityListItem>>>() {
                    }.getType();

                    // Unlike the network path this parse has no try block, so malformed cached
                    // JSON throws from handleMessage.
                    response = (BaseResponse<List<OriginalityListItem>>) (!(gson instanceof Gson) ? gson.fromJson(content, type) :
                            NBSGsonInstrumentation.fromJson(gson, content, type));
                    if (Util.String2Int(response.getTotal()) > 0) {
                        mDefaultView.setStatus(DefaultView.Status.showData);
                        // Cached content is always shown as page 1, which clears the adapter
                        // before adding the cached rows.
                        updateUI(response, 1);
                    } else {
                        mDefaultView.setStatus(DefaultView.Status.nodata);
                    }
                    break;
            }
        }
    };

    /**
     * Shared by the main list, the search list and the cached list, so the header text and
     * load-more flag depend on isSearch at the time of the call.
     */
    private void updateUI(BaseResponse<List<OriginalityListItem>> response, int page) {
        List<OriginalityListItem> list = response.getData();
        String total = response.getTotal();
        mPage = page;
        // Page 1 replaces the current rows; higher pages are appended to them.
        if (page == 1 && mAdapter != null) {
            mAdapter.clearData();
        }
        mAdapter.addAllData(list);
        if (isSearch) {
            // In search mode the uncertified count is shown as "0"; in the main list it comes from
            // the local database through getNoCertCount.
            listViewHeader.setContent(R.string.search_result, R.string.originalities_no,
                    R.string.originalities_yes, "0", total, this);
        } else {
            listViewHeader.setContent(R.string.originalities_all, R.string.originalities_no,
                    R.string.originalities_yes, getNoCertCount(), total, this);
        }
        mAdapter.notifyDataSetChanged();
        // Load-more stays on only while a page holds at least 10 rows; for example a page of 7
        // rows marks the end and turns it off.
        if (list != null && list.size() >= 10) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
    }

    /**
     * Restores normal, non-search mode; a folder gives a back button and the folder name as title,
     * the main list gives search and publish buttons.
     */
    private void initHeader(final HeaderView view) {
        isSearch = false;
        mPage = 0;
        if (TextUtils.isEmpty(mFolderId)) {
            view.init(HeaderView.HeaderStyle.ORIGINALITIES);
            view.setRightIV(R.mipmap.icon_search, new OnClickListener() {
                @Override
                public void onClick(View view1) {
                    NBSEventTrace.onClickEvent(view1);
                    initSearchHeader(view);
                }
            });
            view.setLeftListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    NBSEventTrace.onClickEvent(view);
                    // Publishing needs a nickname: without one the user is sent to EditNickNameAct
                    // first, and onActivityResult shows the type chooser when it returns OK.
                    String nickName = Constants.getUserInfo().getNickName();
                    if (TextUtils.isEmpty(nickName)) {
                        startActivityForResult(EditNickNameAct.newIntent(getActivity()), REQUEST_CODE_PUBLISH);
                    } else {
                        ActionSheet actionSheet = ActionSheet.getInstance(getActivity());
                        actionSheet.setItems(new int[]{R.string.picture, R.string.audio, R.string.video, R.string.text, R.string.cancel});
                        actionSheet.show();
                        actionSheet.setListener(new ActionSheet.IListener() {

                            @Override
                            public void onItemClicked(int which, int cancelIndex) {
                                if (which < 4) {
                                    startActivityForResult(PublishOriginalityAct.newIntent(getActivity(), which), REQUEST_CODE_PUBLISH_SUCCESS);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            view.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
            view.setLeftListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    NBSEventTrace.onClickEvent(view);
                    finish();
                }
            });
            view.setTitle(mFolderName);
        }
    }

    /**
     * Switches the header to a search box; the list keeps its rows until a search result arrives.
     */
    private void initSearchHeader(final HeaderView headerView) {
        isSearch = true;
        mPage = 0;
        headerView.setSearchListener(new HeaderView.OnClickSearchListener() {
            @Override
            public void search(String keyWords) {
                keyWord = keyWords;
                showLoadingView();
                checkSearchContent(keyWord, 1);
            }
        });
        headerView.init(HeaderView.HeaderStyle.SEARCH);
        headerView.findViewByHeaderId(R.id.widget_header_search_cancel).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        NBSEventTrace.onClickEvent(view);
                        // Cancel drops any running search, restores the normal header and reloads
                        // page 1 of the main list.
                        HttpHanderUtil.cancel(mHttpSearchHandler);
                        initHeader(headerView);
                        loadData(1);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            // The uncertified-items row of the list header is the only view handled here; this
            // fragment is passed to the header as its click listener.
            case R.id.ry_no_cert:
                startActivityForResult(NoCertListAct.newIntent(getActivity()), REQUEST_CODE_RESULT);
                break;
        }
    }

    public interface OnOriginalitiesFragLis {
        void onOriginalitiesFragInteraction(Uri uri);
    }

    /**
     * Counts originals stored in the local database for the current user id and returns the count
     * as a string for the header.
     */
    private String getNoCertCount() {
        DBManager dbManager = DBManager.getInstance(getActivity());
        int count = dbManager.obtainLocalOriginsTotal(Constants.getUserInfo().getId());
        return count + "";
    }

    /**
     * 刷新Fragment
     */
    public void refreshFragment() {
        // mListView is null until onViewCreated has run, so an early call does nothing.
        if (mListView != null) {
            mListView.triggerRefresh(true);
        }
    }

    /**
     * 检测搜索的内容
     */
    private void checkSearchContent(String keyWords, final int page) {
        // An empty keyword or no network shows a toast, ends any refresh or load-more and sends
        // no request, including on pull-to-refresh in search mode.
        if (TextUtils.isEmpty(keyWords)) {
            hideLoadingView();
            showShortToast(R.string.search_hint_input);
            mListView.onRefreshComplete(null);
            mListView.onLoadMoreComplete();
        } else if (!HttpStateUtil.isConnect(getActivity())) {
            showShortToast(R.string.tip_net_no_collect);
            hideLoadingView();
            mListView.onRefreshComplete(null);
            mListView.onLoadMoreComplete();
        } else {
            KeyboardUtil.hideSoftInput(getActivity());
            searchOri(keyWords, page, null);
        }
    }

    /**
     * 检索原创
     *
     * @param queryString 关键字
     * @param page        页数
     * @param type        类型
     */
    private void searchOri(String queryString, final int page, String type) {
        // Sends null as type, so searches are not limited by type; the page size matches the main
        // list.
        APIClient.searchOri(queryString, page, Constants.LIST_LOAD_COUNT, type, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                HttpHanderUtil.cancel(mHttpSearchHandler);
                mHttpSearchHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpSearchHandler = null;
                // Ending the indicators here means they stop even when the response is unparsable
                // or an error.
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Search failures only toast and keep the current rows; they do not change the
                // default view or read the cache.
                hideLoadingView();
                BaseResponse<List<OriginalityListItem>> response = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<List<OriginalityListItem>>>() {
                    }.getType();
                    response = (BaseResponse<List<OriginalityListItem>>) (!(gson instanceof Gson) ? gson.fromJson(content, type) : NBSGsonInstrumentation.fromJson(gson, content, type));

                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showShortToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    updateUI(response, page);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(getActivity()));
                } else {
                    showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                showShortToast(R.string.tip_http_request_error);
            }
        });

    }

    /**
     * 删除原创作品
     */
    private void delOri(String originalityId) {
        // Without a network the delete is refused before any request is made.
        if (!HttpStateUtil.isConnect(getActivity())) {
            showShortToast(R.string.tip_net_no_collect);
            return;
        }

        APIClient.deleteCreation(originalityId, new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                showLoadingView();
                // Shares mHttpHandler with loadData, so starting a delete cancels a list load
                // still running and the other way around.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
                hideLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                hideLoadingView();
                StringResponse response = null;
                try {

                    Gson gson = new Gson();
                    response = (StringResponse) (!(gson instanceof Gson) ? gson.fromJson(content, StringResponse.class) : NBSGsonInstrumentation.fromJson(gson, content, StringResponse.class));

                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showShortToast(R.string.tip_data_format_error);
                    return;
                }
                if (response.isSuccess()) {
                    showShortToast(R.string.del_success);
                    // After a delete the list reloads through a triggered pull-to-refresh, which
                    // runs the main or search reload depending on isSearch.
                    mListView.triggerRefresh(true);
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    startActivity(LoginAct.newIntent(getActivity()));
                } else {
                    showShortToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoadingView();
                LogUtils.d(content);
                showShortToast(R.string.tip_data_format_error);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio stops whenever the fragment is paused, so it does not keep playing behind other
        // screens.
        stopMediaPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any list, delete or search request still running.
        HttpHanderUtil.cancel(mHttpHandler, mHttpSearchHandler);
    }

    /**
     * Runs on a worker thread and reads the JSON cached under "originalitycontent" by loadData;
     * nothing is posted when no entry exists.
     */
    private class ReadOriginatityFromDB implements Runnable {

        @Override
        public void run() {
            DBManager dbManager = DBManager.getInstance(getActivity());
            JsonCache jsonCache = dbManager.findJsonCache("originalitycontent");
            Message message = myHandler.obtainMessage();
            message.what = INFO_DB_SUCCESS;
            if (jsonCache != null) {
                message.obj = jsonCache.getContent();
                myHandler.sendMessage(message);
            }
        }
    }
}
