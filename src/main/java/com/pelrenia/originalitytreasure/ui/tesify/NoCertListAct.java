/*
 * Shows the current user's locally cached originality items that have not yet been certified, read
 * from DBManager into a pull-to-refresh list, and lets the user preview each item (picture viewer,
 * in-place audio, video player) or open an action sheet to certify or delete it. Certifying a
 * video first saves a thumbnail PNG and uploads it to OSS, then uploads the video, then posts the
 * record with addCreation; other types skip the thumbnail step. Each upload stage reports back
 * through mHandler messages, which start the next stage on the handler's thread. OSS credentials
 * come from Constants and are fetched with getOSSInfo when absent. Only one upload (mTaskHandler)
 * and one HTTP request (mHttpHandler) are tracked at a time, and both are cancelled in onDestroy.
 */
package com.pelrenia.originalitytreasure.ui.tesify;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.database.DBManager;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.PictureShowAct;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.network.StatusMsg;
import com.pelrenia.originalitytreasure.oss.ActionListener;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.uimodule.util.AlertDialogUtil;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.uimodule.util.HttpStateUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.MD5;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.util.TaskUtils;
import com.pelrenia.uimodule.widget.PullRefreshListView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * 没有存证
 *
 */

public class NoCertListAct extends BaseActivity {

    /**
     * Switches between loading, no-data and data states; from setView on, it hides the list unless
     * the status is showData, and tapping it reruns loadData.
     */
    private DefaultView mDefaultView;

    private PullRefreshListView mListView;

    private HeaderView mHeaderView;

    /**
     * Filled by loadData; its listener reads the player's tag and playing flag so each row can
     * show whether its audio is the one playing.
     */
    private NoCertListAdapter mAdapter;

    /**
     * Shared audio player for row previews; its tag holds the localPath key of the item last
     * started, which the click handler compares to toggle playback.
     */
    private HomeMediaPlayManager mMediaPlay;

    private DBManager mDbManager;

    /**
     * Stays null when no user info exists at findViews time; passed unchanged to the DB queries
     * and into each OriginalityInfo.
     */
    private String userId;

    /**
     * Read from the "isFromCert" intent extra; when true, setView sets RESULT_OK before any user
     * action.
     */
    private boolean isFromCert;

    private static final int REQEUST_CODE_LOGIN = 0x1;

    /**
     * Row most recently tapped in the list, set just before dealWithNoCert runs for it.
     */
    private OriginLocalCache mTmp;

    /**
     * Starts the screen without the "isFromCert" extra, so findViews reads the flag as false.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, NoCertListAct.class);
        return intent;
    }

    /**
     * The flag is read back in findViews with getBooleanExtra, defaulting to false when absent.
     */
    public static Intent newIntent(Context context, Boolean isFromCert){
        Intent intent = new Intent(context, NoCertListAct.class);
        intent.putExtra("isFromCert", isFromCert);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        // The layout must provide default_view, lv_pull_refresh and header, which findViews looks
        // up by id.
        return R.layout.frag_originalities;
    }

    @Override
    protected void initData() {

    }

    /**
     * All setup happens here because initData is empty; the adapter and player must exist before
     * setView attaches listeners to them, and setView ends by loading the data.
     */
    @Override
    protected void findViews() {

        isFromCert = getIntent().getBooleanExtra("isFromCert",false);

        mDbManager = DBManager.getInstance(this);

        // userId is read once here, so a login that happens later in this screen's life does not
        // change which user's items are queried.
        if (Constants.getUserInfo() != null) {
            userId = Constants.getUserInfo().getId();
        }
        mDefaultView = (DefaultView) findViewById(R.id.default_view);
        mListView = (PullRefreshListView) findViewById(R.id.lv_pull_refresh);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mMediaPlay = new HomeMediaPlayManager();
        mAdapter = new NoCertListAdapter(this);
        initHeader();
        setView();
    }

    /**
     * The header's left button closes the screen with whatever result has been set so far.
     */
    private void initHeader() {
        mHeaderView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        mHeaderView.setTitle(R.string.no_cert_ori);
        mHeaderView.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Wires every view listener, puts the default view into loading state, attaches the adapter
     * and then does the first loadData.
     */
    private void setView() {
        mDefaultView.setListener(new DefaultView.OnTapListener() {
            @Override
            public void onTapAction() {
                loadData(userId);
            }
        });
        // Every player state change only redraws the list, so each row recomputes its playing
        // state from the adapter listener below.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {

            @Override
            public void onStop() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepared() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepare() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPause() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                // A playback error additionally shows a toast before the redraw.
                showToast(R.string.tensity_failure_play_audio);
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void onCompletion(boolean isAutoCompletion) {

                mAdapter.notifyDataSetChanged();
            }
        });
        // Answers the adapter's queries from the player: getMd5 returns the key of the current
        // audio and isPlay whether it is playing; getTime supplies null.
        mAdapter.setListener(new NoCertListAdapter.Listener() {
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
        });

        // Handles buttons inside rows; the row's OriginLocalCache is carried in the view tag and
        // its type string, parsed to an int, picks the preview.
        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OriginLocalCache item = (OriginLocalCache) v.getTag();
                if (item == null) {
                    return;
                }
                int type = Util.String2Int(item.getType());
                switch (type) {
                    case Constants.TYPE_PIC:// 图片
                        stopMediaPlay();
                        String localPath = "file://"
                                + Util.getFilePathByMd5(item.getLocalPath());
                        startActivity(PictureShowAct.newIntent(NoCertListAct.this, null,
                                localPath, false));
                        break;
                    case Constants.TYPE_AUDIO:// 音频
                        // Tapping the item already playing stops it and ends there; tapping
                        // another item while audio plays stops the current one and falls through
                        // to start the new one. Example: A playing, tap A, then A stops; tap B,
                        // then A stops and B starts.
                        if (mMediaPlay.isPlaying()) {
                            if (item.getLocalPath().equals(mMediaPlay.getTag())) {
                                mMediaPlay.stopPlay();
                                break;
                            } else {
                                mMediaPlay.stopPlay();
                            }
                        }
                        // Setting the tag to this item's key is what lets the toggle check above
                        // and the adapter's getMd5 recognise it on the next tap.
                        mMediaPlay.setTag(item.getLocalPath());

                        String local = Util.getFilePathByMd5(item.getLocalPath());
                        // An empty resolved path plays nothing; a path whose file is gone shows
                        // the "local file deleted" toast instead of playing.
                        if (!TextUtils.isEmpty(local)
                                ) {
                            mMediaPlay.stopPlay();
                            File localFile = new File(local);
                            if (localFile.exists()) {
                                mMediaPlay.startPlay(local);
                                mMediaPlay.setPlaying(true);
                            } else {
                                showToast(R.string.tensity_local_file_deleted);
                            }
                        }
                        break;
                    case Constants.TYPE_VIDEO:// 视频
                        // Any audio preview is stopped before leaving for another screen so it
                        // does not keep playing behind it.
                        stopMediaPlay();
                        startActivity(VideoPlayerAct.getIntent(NoCertListAct.this,
                                item.getLocalPath(), null));
                        break;
                    default:
                        break;
                }
            }
        });
        mDefaultView.setHidenOtherView(mListView);
        // The list stays hidden behind the loading state until loadData sets showData or nodata.
        mDefaultView.setStatus(DefaultView.Status.loading);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as a non-item row, so adapter indexes are shifted by one;
                // tapping position 3 opens adapter item 2.
                if (position >= 1) {
                    if (mMediaPlay != null && mMediaPlay.isPlaying()) {
                        mMediaPlay.stopPlay();
                    }

                    mTmp = (OriginLocalCache) mAdapter
                            .getItem(position - 1);
                    dealWithNoCert(mTmp);

                }
            }
        });
        // A pull refresh reloads from the database and stops any audio; load-more does nothing
        // because every item is loaded at once.
        mListView.setPullRefreshListener(new PullRefreshListView.PullRefreshListener() {
            @Override
            public void onListViewRefresh() {
                loadData(userId);
                mMediaPlay.stopPlay();
            }

            @Override
            public void onListViewLoadMore() {

            }
        });
        mListView.setCanRefresh(true);

        // Set up front so a caller that came from certification receives RESULT_OK even when the
        // user just goes back.
        if (isFromCert){
            setResult(Activity.RESULT_OK);
        }

        loadData(userId);
    }

    /**
     * Reads every cached uncertified item for the given user synchronously. A non-empty list
     * replaces the adapter's contents and ends the refresh animation; a null or empty list
     * switches the default view to nodata.
     */
    private void loadData(String userId) {
        List<OriginLocalCache> mData = DBManager.getInstance(this).findLocalOrigins(userId);

        if (mData != null && mData.size() > 0) {
            mDefaultView.setStatus(DefaultView.Status.showData);
            mAdapter.clearData();
            mAdapter.addAllDataAndNorify(mData);
            mListView.onRefreshComplete(null);
        } else {
            mDefaultView.setStatus(DefaultView.Status.nodata);
        }
    }

    /**
     * Builds the record to certify from the cached item, with md5 holding the item's localPath
     * key, then offers testify, delete and cancel; cancel (position 2) has no case and only closes
     * the sheet. Null input does nothing.
     */
    private void dealWithNoCert(final OriginLocalCache localCache) {
        if (localCache != null) {
            final OriginalityInfo info = new OriginalityInfo();
            info.userId = userId;
            info.type = localCache.getType();
            info.name = localCache.getTitle();
            info.firstTime = localCache.getTime();
            info.md5 = localCache.getLocalPath();

            ActionSheet sheet = ActionSheet.getInstance(NoCertListAct.this);

            sheet.setItems(new int[]{R.string.testify, R.string.delete, R.string.cancel});

            sheet.setListener(new ActionSheet.IListener() {
                @Override
                public void onItemClicked(int position, int id) {
                    switch (position) {
                        case 0:
                            // The stored localPath is a key, so it is resolved to an actual file
                            // path before anything is uploaded.
                            String filePath = localCache.getLocalPath();
                            filePath = Util.getFilePathByMd5(filePath);
                            // Videos are certified in two uploads, a thumbnail first and then the
                            // video, when a thumbnail can be made.
                            if (Constants.TYPE_VIDEO == Util.String2Int(info.type)) {
                                String recordedVideoFilePath = filePath;
                                if (null != recordedVideoFilePath) {
                                    Bitmap bmp = Util
                                            .getVideoThumbnail(
                                                    recordedVideoFilePath,
                                                    1);

                                    String thumb = null;
                                    info.firstTime = localCache.getTime();
                                    if (bmp != null) {
                                        // The TEMP directory is created on demand, and the
                                        // thumbnail file is named from DateUtil.getTime() with a
                                        // .png suffix.
                                        File tmp = new File(
                                                Constants.Directorys.TEMP);
                                        if (!tmp.exists()) {
                                            Constants
                                                    .makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                                        }
                                        String path = Constants.Directorys.TEMP
                                                + DateUtil.getTime()
                                                + ".png";
                                        // thumb is set only when the bitmap was written
                                        // successfully; the bitmap is recycled after the save
                                        // attempt whether or not it succeeded.
                                        if (Util.saveMyBitmap(path,
                                                bmp)) {
                                            thumb = path;
                                        }
                                        bmp.recycle();
                                    }

                                    showLoadingView();
                                    // With a thumbnail, tmpUrl keeps the video path so the
                                    // OSS_UPLOAD_THUMBNAIL_SUCCESS handler can upload the video
                                    // next; without one, the video is uploaded directly and no
                                    // thumbnail key is set.
                                    if (thumb != null) {
                                        info.tmpUrl = recordedVideoFilePath;
                                        fileUploadThumbnail(
                                                thumb, info);
                                    } else {
                                        fileUpload(
                                                recordedVideoFilePath, info);
                                    }
                                } else {// 视频不存在
                                    showToast(R.string.tensity_hint_no_video);
                                }
                            } else {
                                // Non-video items are uploaded in one step, but only when the key
                                // resolved to a non-empty path.
                                if (!TextUtils.isEmpty(filePath)) {
                                    fileUpload(filePath, info);
                                } else {
                                    showToast(R.string.tensity_hint_no_local_file);
                                }

                            }
                            break;
                        case 1:
                            // Deletion makes the same DB call that addCreation makes after a
                            // successful certification, then re-queries the list.
                            mDbManager.checkLocalCacheTable(userId, localCache.getLocalPath(), localCache.getTitle(), localCache.getTime());
                            List<OriginLocalCache> localOrigins = mDbManager.findLocalOrigins(userId);
                            // RESULT_OK tells the caller the list changed; the list refreshes if
                            // items remain, otherwise the screen closes.
                            setResult(Activity.RESULT_OK);

                            if (localOrigins != null && localOrigins.size() > 0) {
                                // triggerRefresh runs onListViewRefresh, which calls loadData
                                // again.
                                mListView.triggerRefresh(true);
                            } else {
                                finish();
                            }

                            break;
                    }
                }
            });
            sheet.show();
        }
    }

    /**
     * Redraws the list only when something was actually stopped.
     */
    private void stopMediaPlay() {
        if (mMediaPlay != null && mMediaPlay.isPlaying()) {
            mMediaPlay.stopPlay();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uploads a video's thumbnail to OSS and, on success, hands the record to mHandler to upload
     * the video itself. Offline, it instead computes the real MD5 of the video at tmpUrl into
     * info.md5, copies the video into the DOCUMENT and LOCAL directories under that value, and
     * returns without uploading; copy exceptions are printed and otherwise ignored.
     */
    private void fileUploadThumbnail(final String path,
                                     final OriginalityInfo info) {
        if (!HttpStateUtil.isConnect(this)) {
            showToast(R.string.tip_net_no_collect);
            hideLoadingView();

            info.md5 = MD5.toFileMD5(info.tmpUrl);
            try {
                Util.copyFile(info.md5, info.tmpUrl,
                        Constants.Directorys.DOCUMENT);
                Util.copyFile(info.md5, info.tmpUrl,
                        Constants.Directorys.LOCAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        showLoadingView();
        // With OSS credentials already cached the upload starts at once; otherwise getOSSInfo
        // fetches them and the same upload runs in its action callback.
        if (Constants.getOssInfo() != null) {
            showLoadingView();
            upload(getResources().getString(R.string.tensity_is_saving_thumbnail),
                    path, new OSSUtil.Listener() {

                        @Override
                        public void onSuccess(int totalSize,
                                              String objectkey) {
                            // The thumbnail's object key is stored on the record and the next
                            // stage is posted to mHandler rather than run inside the OSS callback.
                            Message msg = new Message();
                            msg.what = OSS_UPLOAD_THUMBNAIL_SUCCESS;
                            info.thumbnail = objectkey;
                            msg.obj = info;
                            mHandler.sendMessage(msg);
                        }
                    });
        } else {
            getOSSInfo(new ActionListener() {
                @Override
                public void action() {
                    showLoadingView();
                    upload(getResources().getString(R.string.tensity_is_saving_thumbnail),
                            path, new OSSUtil.Listener() {

                                @Override
                                public void onSuccess(int totalSize,
                                                      String objectkey) {
                                    Message msg = new Message();
                                    msg.what = OSS_UPLOAD_THUMBNAIL_SUCCESS;
                                    info.thumbnail = objectkey;
                                    msg.obj = info;
                                    mHandler.sendMessage(msg);
                                }
                            });
                }

                // A failed credential fetch offers a retry that reruns the whole thumbnail step
                // with the same path and record.
                @Override
                public void error() {
                    hideLoadingView();
                    AlertDialogUtil.showAlert(
                            NoCertListAct.this,
                            getResources().getString(R.string.tensity_submit_failure),
                            getResources().getString(R.string.tensity_submit_again),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    fileUploadThumbnail(path, info);
                                    dialog.dismiss();
                                }
                            });
                }
            });
        }
    }

    @Override
    protected void showContent() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            }
        }
    }

    /**
     * Uploads the item file to OSS and posts OSS_UPLOAD_RESOURCE_SUCCESS with the object key and
     * size, which leads to addCreation. Offline, it only shows a toast and hides the loading view.
     * The AsyncTask returns once upload has been started; the SaveCallback in upload reports the
     * rest.
     */
    final void fileUpload(final String path, final OriginalityInfo info) {

        if (!HttpStateUtil.isConnect(this)) {
            showToast(R.string.tip_net_no_collect);
            hideLoadingView();
        } else {
            showLoadingView(R.string.is_handling_ori);
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    if (Constants.getOssInfo() != null) {
                        upload(getResources().getString(R.string.is_uploading_info),
                                path,
                                new OSSUtil.Listener() {

                                    @Override
                                    public void onSuccess(int totalSize,
                                                          String objectkey) {
                                        Message msg = new Message();
                                        msg.what = OSS_UPLOAD_RESOURCE_SUCCESS;
                                        info.ossObjectkey = objectkey;
                                        // Size is stored as megabytes in text; a totalSize of
                                        // 3145728 bytes becomes "3.0".
                                        info.size = String
                                                .valueOf(totalSize / 1024.0 / 1024.0);
                                        msg.obj = info;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                    } else {
                        // Without cached credentials they are fetched first; on failure the user
                        // can retry the whole fileUpload with the same arguments.
                        getOSSInfo(new ActionListener() {
                            @Override
                            public void action() {
                                upload(getResources().getString(R.string.is_uploading_info),
                                        path,
                                        new OSSUtil.Listener() {

                                            @Override
                                            public void onSuccess(int totalSize,
                                                                  String objectkey) {
                                                Message msg = new Message();
                                                msg.what = OSS_UPLOAD_RESOURCE_SUCCESS;
                                                info.ossObjectkey = objectkey;
                                                info.size = String
                                                        .valueOf(totalSize / 1024.0 / 1024.0);
                                                msg.obj = info;
                                                mHandler.sendMessage(msg);
                                            }
                                        });
                            }

                            @Override
                            public void error() {
                                hideLoadingView();
                                AlertDialogUtil.showAlert(
                                        NoCertListAct.this,
                                        getResources().getString(R.string.tensity_submit_failure),
                                        getResources().getString(R.string.tensity_submit_again),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                fileUpload(path, info);
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        });
                    }
                    return null;
                }

            }, new Void[0]);
        }

    }

    /**
     * Message codes for mHandler; code 5 is also posted by upload when OSS reports a failure.
     */
    private static final int OSS_UPLOAD_RESOURCE_SUCCESS = 0x2;
    private static final int OSS_UPLOADING_PROGRESS = 0x3;
    private static final int OSS_UPLOAD_THUMBNAIL_SUCCESS = 0x4;

    /**
     * Receives upload stages from the OSS callbacks and runs each next step in the handler's own
     * thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Any message other than progress ends the current upload task, so the handle is
            // dropped; progress keeps it so upload and onDestroy can still cancel it.
            if (msg.what != OSS_UPLOADING_PROGRESS) mTaskHandler = null;
            switch (msg.what) {
                case OSS_UPLOAD_RESOURCE_SUCCESS:
                    addCreation((OriginalityInfo) msg.obj);
                    break;
                case OSS_UPLOADING_PROGRESS:
                    String data = (String) msg.obj;
                    updateLoadingMsg(data);
                    break;
                case OSS_UPLOAD_THUMBNAIL_SUCCESS:
                    OriginalityInfo data1 = (OriginalityInfo) msg.obj;
                    // The record now carries the thumbnail key, and tmpUrl points at the video,
                    // which is uploaded next.
                    fileUpload(data1.tmpUrl, data1);
                    break;
                case 1:// 时间出错
                    showToast(R.string.phone_time_false);
                    hideLoadingView();
                    break;
                case 5:// 上传失败
                    // Upload failure from the OSS callback shows a data-format toast and removes
                    // the loading view; no retry is offered here.
                    showToast(R.string.tip_data_format_error);
                    hideLoadingView();
                    break;
            }
        }
    };

    /**
     * Fetches OSS credentials and reports the outcome through exactly one of listener.action or
     * listener.error per response. The body is parsed as BaseResponse<OSSInfo>; a parse or
     * checkResponse exception calls error. On success the credentials are stored in Constants so
     * later uploads skip this request. A not-logged-in status calls error and opens LoginAct; any
     * other status calls error and shows the server's message.
     */
    final void getOSSInfo(final ActionListener listener) {
        APIClient.getOSSInfo(new TextHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Any request still tracked in mHttpHandler is cancelled first, so only this one
                // remains tracked.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView(R.string.loading_certify_info);
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.tip_data_format_error);
                listener.error();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                BaseResponse<OSSInfo> response;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<BaseResponse<OSSInfo>>() {
                    }.getType();
                    response = gson.fromJson(content, type);
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.tip_data_format_error);
                    listener.error();
                    return;
                }

                if (response.isSuccess()) {
                    Constants.setOssInfo(response.getData());
                    listener.action();
                } else {
                    if (StatusMsg.isNoLogin(response.getStatus())) {
                        listener.error();
                        startActivity(LoginAct.newIntent(NoCertListAct.this));
                    } else {
                        listener.error();
                        showToast(StatusMsg.getStatusMsg(response.getStatus(),
                                response.getMsg()));
                    }

                }
            }
        });
    }

    /**
     * Starts an OSS upload of the file at path, reporting progress to mHandler and success to lis
     * with the last total size seen. An empty path uploads nothing and lis is never called.
     */
    final void upload(final String title, String path, final OSSUtil.Listener lis) {

        if (Constants.hashLogin()) {
            Constants.getUserInfo().getId();
        }

        if (!TextUtils.isEmpty(path)) {
            // The object name is the current time in milliseconds plus the text from the path's
            // last dot; a path with no dot, or a dot only at index 0, gets no suffix. Example:
            // "/x/clip.mp4" at millis 1234 becomes "1234.mp4".
            int index = path.lastIndexOf(".");
            String name;
            if (index > 0) {
                name = String.valueOf(new Date().getTime())
                        + path.substring(index);
            } else {
                name = String.valueOf(new Date().getTime());
            }
            // Any upload still in progress is cancelled, so only one upload task is tracked at a
            // time.
            if (mTaskHandler != null) {
                mTaskHandler.cancel();
                mTaskHandler = null;
            }
            mTaskHandler = OSSUtil.getInstance().uploadFile(name, path, null,
                    new SaveCallback() {
                        // onSuccess receives no size, so the last total from onProgress is kept
                        // here; it stays 0 if no progress arrived before success.
                        int _totalSize;

                        @Override
                        public void onFailure(String objectKey, OSSException e) {
                            mHandler.sendEmptyMessage(5);
                        }

                        @Override
                        public void onProgress(String s, int byteCount,
                                               int totalSize) {
                            _totalSize = totalSize;
                            LogUtils.d("progress:: byteCount:" + byteCount
                                    + " totalSize:" + totalSize);
                            Message msg = new Message();
                            msg.what = OSS_UPLOADING_PROGRESS;
                            // Progress text is the title followed by kilobytes sent and total,
                            // using integer division; 2048 of 10240 bytes gives title +
                            // "2KB/10KB".
                            msg.obj = title + byteCount / 1024 + "KB/"
                                    + totalSize / 1024 + "KB";
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(String objectkey) {
                            lis.onSuccess(_totalSize, objectkey);
                        }
                    });
        }

    }

    /**
     * Handle of the OSS upload in progress; cleared by mHandler on any non-progress message and
     * cancelled by upload and onDestroy.
     */
    private TaskHandler mTaskHandler;

    /**
     * Response handler of the HTTP request in progress, used to cancel it when a new request
     * starts or the screen is destroyed.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    /**
     * Posts the uploaded record to the server. On a successful response the local cache entry is
     * handled with checkLocalCacheTable and a success dialog is shown, whose confirm sets
     * RESULT_OK and closes the screen. Parse errors, error statuses and request failures each
     * offer a retry that calls addCreation again with the same record, so the OSS uploads are not
     * repeated.
     */
    private void addCreation(final OriginalityInfo info) {
        if (!HttpStateUtil.isConnect(this)) {
            showToast(R.string.tip_net_no_collect);
            hideLoadingView();
        } else {
            APIClient.addCreation(info, "2", null, new TextHttpResponseHandler() {

                @Override
                protected void onPreExecute() {
                    HttpHanderUtil.cancel(mHttpHandler);
                    mHttpHandler = this;
                    showLoadingView(R.string.is_saving);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    hideLoadingView();
                    BaseResponse<AddCreationData> response;
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResponse<AddCreationData>>() {
                        }.getType();
                        response = gson.fromJson(content, type);
                        ResponseUtil.checkResponse(response);
                    } catch (Exception e) {
                        LogUtils.w(e);
                        showToast(R.string.tip_data_format_error);
                        AlertDialogUtil.showAlert(NoCertListAct.this,
                                getResources().getString(R.string.tensity_submit_failure),
                                getResources().getString(R.string.tensity_submit_again),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        addCreation(info);
                                        dialog.dismiss();
                                    }
                                });
                        return;
                    }
                    if (response.isSuccess()) {
                        // Uses the record's md5, name and firstTime, which dealWithNoCert copied
                        // from the cached item, to identify the entry to update in the local
                        // table.
                        mDbManager.checkLocalCacheTable(userId, info.md5, info.name, info.firstTime);

                        com.pelrenia.originalitytreasure.util.AlertDialogUtil.showUploadOriSucess(NoCertListAct.this, response.getData().getInfo(), new com.pelrenia.originalitytreasure.util.AlertDialogUtil.ConfirmListener() {
                            @Override
                            public void success() {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        AlertDialogUtil.showAlert(NoCertListAct.this,
                                StatusMsg.getStatusMsg(response.getStatus(),
                                        response.getMsg()),
                                getResources().getString(R.string.tensity_submit_again),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        addCreation(info);
                                        dialog.dismiss();
                                    }
                                });
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideLoadingView();
                    // No dialog is shown once the activity is finishing, since the window it would
                    // attach to is going away.
                    if (!isFinishing()) {
                        showToast(R.string.tip_data_format_error);
                        AlertDialogUtil.showAlert(NoCertListAct.this,
                                getResources().getString(R.string.tensity_submit_failure),
                                getResources().getString(R.string.tensity_submit_again),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        addCreation(info);
                                        dialog.dismiss();
                                    }
                                });
                    }
                }

                @Override
                public void onFinish() {
                    // Runs after success or failure, clearing the tracked handler and the loading
                    // view in both cases.
                    mHttpHandler = null;
                    hideLoadingView();
                }
            });

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops audio when the screen leaves the foreground, including when a preview screen opens
        // over it.
        stopMediaPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the upload and dropping every pending message keeps late OSS callbacks from
        // driving later stages after the screen is gone.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }

        mHandler.removeCallbacksAndMessages(null);
        HttpHanderUtil.cancel(mHttpHandler);
    }

}
