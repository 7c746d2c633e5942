/*
 * Lists the creations that the current user saved only on the device. From that list the user can
 * preview or play them, delete them, or upload them to OSS and register them with the server. Rows
 * are read from the local database on a worker thread and reach the adapter through the
 * main-thread `handler`. Saving runs fileUpload, or fileUploadThumbnail first for videos. Both
 * fetch OSS credentials through getOSSInfo when none are cached, then upload through upload(),
 * whose callbacks post numbered messages to mHandler; these chain the thumbnail to the video
 * upload and finally call addCreation. When the server accepts, DeleteLocalOri removes the local
 * folder and database row, while audio playback state lives in mMediaPlay, mTime and itemId, which
 * the adapter reads through its Listener.
 */
package com.pelrenia.originalitytreasure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.util.AlertDialogUtil;
import com.ixdavan.lib.util.LogUtils;
import com.ixdavan.lib.util.MD5;
import com.ixdavan.lib.util.ResponseUtil;
import com.ixdavan.lib.util.TaskUtils;
import com.ixdavan.lib.widget.ActionSheet;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.DBManager;
import com.pelrenia.originalitytreasure.api.HttpHanderUtil;
import com.pelrenia.originalitytreasure.api.StatusMsg;
import com.pelrenia.originalitytreasure.api.request.AddCreationRequest;
import com.pelrenia.originalitytreasure.api.response.BaseDateResponse;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.AddCreationData;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.model.OriginLocalCache;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.ui.adapter.NoCertListAdapter;
import com.pelrenia.originalitytreasure.ui.other.PicShowActivity;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.ui.user.LoginAct;
import com.pelrenia.originalitytreasure.util.ActionListener;
import com.pelrenia.uimodule.util.DateUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.util.HttpStateUtil;
import com.pelrenia.originalitytreasure.util.TimeUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.util.audio.HomeMediaPlayManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 未认证的原创的list
 */
public class NoCertListAct extends BaseActivity {
    private ListView mListView;
    private NoCertListAdapter mAdapter;
    /**
     * Set by LoadData on its worker thread and passed to the adapter through handler; the list
     * view shows the adapter's data, not this field.
     */
    private List<OriginLocalCache> oriList = new ArrayList<>();
    /**
     * Read once when the activity object is built, so a later login change does not reach it;
     * every database query and upload record on this screen uses this value.
     */
    private String userId = Constants.getUserInfo().getId();
    private AsyncHttpResponseHandler mHttpHandler;
    private AsyncHttpResponseHandler mHttpCheckHandler;
    private AsyncHttpResponseHandler mHttpLoadHandler;
    /**
     * The single player for audio rows; the adapter queries its playing URL, tag and playing flag
     * to draw each row's play state.
     */
    private HomeMediaPlayManager mMediaPlay;
    /**
     * Elapsed playback text for the playing row; null means no time is shown, and the player
     * callbacks reset it to 00:00:00 while preparing.
     */
    private String mTime;
    private TimeUtil mTimeUtil;
    /**
     * Id of the audio row last started; the next click compares against it so that tapping the
     * same row stops playback instead of restarting it.
     */
    private String itemId;
    /**
     * Handle of the OSS upload in progress; upload() cancels it before starting another, and
     * mHandler clears it on every message except progress.
     */
    private TaskHandler mTaskHandler;
    /**
     * Main-thread handler for the codes posted by the OSS callbacks: 1 means a 403 was returned, 2
     * means the main file was uploaded, 3 carries progress text, 4 means the thumbnail was
     * uploaded, and 5 means the upload failed.
     */
    private Handler mHandler;
    /**
     * Row whose view was clicked last for preview or playback.
     */
    private OriginLocalCache originLocalCache;

    @Override
    public int getContentViewResId() {
        return R.layout.activity_no_cert_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initHeader(R.string.no_cert_originality);

        mListView = (ListView) findViewById(R.id.list_view);
        // The worker thread starts before mAdapter exists, but its result arrives through handler
        // on the main thread, which is handled only after onCreate returns, so mAdapter is set by
        // then.
        new LoadData(userId).start();
        mAdapter = new NoCertListAdapter(this);
        mListView.setAdapter(mAdapter);

        // The adapter pulls playback state through these callbacks when it binds rows; the list is
        // empty until handler delivers data, so mMediaPlay below is already assigned when they
        // run.
        mAdapter.setListener(new NoCertListAdapter.Listener() {
            @Override
            public String getPlayUrl() {
                return mMediaPlay.getPlayingUrl();
            }

            @Override
            public String getTime() {
                return mTime;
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

        mMediaPlay = new HomeMediaPlayManager();
        // Each player event updates mTime and redraws the whole list; mTimeUtil is created further
        // down in onCreate, before any click can start playback.
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener() {
            @Override
            public void onError() {
                showToast("音频播放失败");
                mTimeUtil.stop();
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCompletion(boolean success) {
                mTimeUtil.stop();
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepare() {
                // Preparation shows 00:00:00 without starting the timer; the timer starts only in
                // onPrepared.
                mTime = "00:00:00";
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPrepared() {
                mTimeUtil.start();
                mTime = "00:00:00";
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPause() {
                // Pausing hides the time but does not call mTimeUtil.stop(), unlike onStop,
                // onCompletion and onError.
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStop() {
                mTimeUtil.stop();
                mTime = null;
                mAdapter.notifyDataSetChanged();
            }
        });


        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Every message but a progress update (3) clears mTaskHandler, so upload() can
                // cancel a task that is still running.
                if (msg.what != 3) {
                    mTaskHandler = null;
                }
                // Codes 2 and 4 form the save chain: 4 uploads the video after its thumbnail, and
                // 2 registers the uploaded file with the server.
                switch (msg.what) {
                    case 1:
                        showToast("手机时间不正确!");
                        break;
                    case 2:
                        addCreation((OriginalityInfo) msg.obj);
                        break;
                    case 3:
                        String data = (String) msg.obj;
                        updateLoadingMsg(data);
                        break;
                    case 4:
                        // info.tmpUrl was set to the video path before the thumbnail upload, so
                        // that video now uploads and its success later posts message 2.
                        OriginalityInfo info = (OriginalityInfo) msg.obj;
                        if (info.tmpUrl != null) {
                            fileUpload(info.tmpUrl, info);
                        } else {
                            NoCertListAct.this.showToast("本地文件不存在");
                        }
                        break;
                    case 5:
                        // Posted after every OSS failure, including right after message 1 for a
                        // 403.
                        hideLoadingView();
                        break;
                }
            }
        };

        // 查看图片、播放音频或视频
        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clickable view carries its OriginLocalCache row as its tag; the numeric
                // type chooses between the picture viewer, in-page audio and the video player.
                originLocalCache = (OriginLocalCache) v.getTag();
                switch (Util.String2Int(originLocalCache.getType())) {
                    case Constants.TYPE_PIC:  // 图片
                        // Any running audio is stopped before the picture viewer opens.
                        if (mMediaPlay.isPlaying()) {
                            mMediaPlay.stopPlay();
                        }
                        // Passes both the row's stored folder name and the file resolved inside
                        // that folder.
                        startActivity(PicShowActivity.newIntent(NoCertListAct.this, originLocalCache.getLocalPath(), getFilePath(originLocalCache.getLocalPath()), false));
                        break;
                    case Constants.TYPE_AUDIO:  // 音频
                        if (mMediaPlay.isPlaying()) {
                            // Clicking the row that is already playing stops it and does nothing
                            // else.
                            if (String.valueOf(originLocalCache.getId()).equals(itemId)) {
                                mMediaPlay.stopPlay();
                                return;
                            }
                            mMediaPlay.stopPlay();
                        }

                        // URL, tag and itemId are recorded before the file check, so they name
                        // this row even when no playback starts.
                        mMediaPlay.setPlayingUrl(getFilePath(originLocalCache.getLocalPath()));
                        mMediaPlay.setTag(originLocalCache.getLocalPath());
                        itemId = String.valueOf(originLocalCache.getId());
                        // getFilePath resolves the folder to its first regular file, or null.
                        String local = getFilePath(originLocalCache.getLocalPath());

                        if (!TextUtils.isEmpty(local)) {
                            mMediaPlay.stopPlay();
                            File localFile = new File(local);
                            // Playback starts only when the resolved file exists on disk;
                            // startPlay is always preceded by stopPlay on this path.
                            if (localFile.exists()) {
                                mMediaPlay.setTag(originLocalCache.getLocalPath());
                                mMediaPlay.startPlay(local);
                                mMediaPlay.setPlaying(true);
                            } else if (!TextUtils.isEmpty(local) && local.equals(mMediaPlay.getPlayingUrl())) {
                                mMediaPlay.stopPlay();
                                mMediaPlay.setTag(originLocalCache.getLocalPath());
                                mMediaPlay.startPlay(local);
                                mMediaPlay.setPlaying(true);
                            }
                        } else if (!TextUtils.isEmpty(local) && local.equals(mMediaPlay.getPlayingUrl())) {
                            mMediaPlay.stopPlay();
                            mMediaPlay.startPlay(local);
                            mMediaPlay.setPlaying(true);
                        }
                        break;
                    case Constants.TYPE_VIDEO:  // 视频
                        if (mMediaPlay.isPlaying()) {
                            mMediaPlay.stopPlay();
                        }
                        // The video player gets the folder name and the resolved file path, after
                        // any audio has stopped.
                        startActivity(VideoPlayerAct.getIntent(NoCertListAct.this, originLocalCache.getLocalPath(), getFilePath(originLocalCache.getLocalPath())));
                        break;
                }
            }
        });

        //音频播放的时间
        mTimeUtil = TimeUtil.newInstance();
        // Each tick turns the elapsed time into text with DateUtil.getSoundTime and redraws the
        // list so the playing row shows it.
        mTimeUtil.setListener(new TimeUtil.Listener() {
            @Override
            public void onTimeCallback(long time) {
                mTime = DateUtil.getSoundTime(time);
                mAdapter.notifyDataSetChanged();
            }
        });

        // 提交服务器
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final OriginLocalCache originLocalCache = mAdapter.getItem(position);  // 该条数据

                // info collects everything the upload chain and addCreation need; later steps add
                // the hash, object keys, size and thumbnail to this same object.
                final OriginalityInfo info = new OriginalityInfo();
                info.userId = userId;
                info.name = originLocalCache.getTitle();
                info.type = originLocalCache.getType();
                // The saved time is also the key that DeleteLocalOri uses with userId to find the
                // database row again.
                info.firstTime = originLocalCache.getTime();  // 创意的第一次

                ActionSheet sheet = ActionSheet.getInstance(NoCertListAct.this);
                sheet.setItems(new String[]{
                        getString(R.string.save_originality),//保存到云端的创意
                        getString(R.string.del),//删除 本地原创
                        getString(R.string.cancel)//取消
                });

                sheet.setListener(new ActionSheet.IListener() {
                    @Override
                    public void onItemClicked(int index, String item) {
                        // Index 2 (cancel) matches no case, so nothing runs.
                        switch (index) {
                            case 0:
                                String filePath = originLocalCache.getLocalPath();
                                filePath = getFilePath(filePath);

                                // Videos try to upload a thumbnail before the video itself; all
                                // other types go straight to fileUpload.
                                if (Constants.TYPE_VIDEO == Util.String2Int(info.type)) {   // 视频
                                    String recordedVideoFilePath = filePath;
                                    if (recordedVideoFilePath != null) {
                                        // A frame is taken from the video; if one is returned, it
                                        // is written as a PNG under the temp directory, named by
                                        // DateUtil.getTime(), and the bitmap is recycled whether
                                        // or not the save worked.
                                        Bitmap bmp = Util.getVideoThumbnail(recordedVideoFilePath, 1);
                                        String thumb = null;
                                        if (bmp != null) {
                                            File tmp = new File(Constants.Directorys.TEMP);
                                            if (!tmp.exists()) {
                                                Constants.makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
                                            }
                                            String path = Constants.Directorys.TEMP + DateUtil.getTime() + ".png";
                                            if (Util.saveMyBitmap(path, bmp)) {
                                                thumb = path;
                                            }
                                            bmp.recycle();
                                        }

                                        // For videos the network check comes after thumbnail
                                        // extraction, so the temp PNG may already exist when this
                                        // returns.
                                        if (!HttpStateUtil.isConnect(NoCertListAct.this)) {
                                            showToast("网络未连接！");
                                            return;
                                        }

                                        showLoadingView();
                                        if (thumb != null) {      // 获取缩略图上传
                                            // tmpUrl carries the video path through message 4, so
                                            // the video upload follows only after the thumbnail
                                            // succeeds.
                                            info.tmpUrl = recordedVideoFilePath;
                                            fileUploadThumbnail(thumb, info);
                                        } else {
                                            // If no thumbnail was saved, the video uploads alone
                                            // and info.thumbnail stays unset.
                                            fileUpload(recordedVideoFilePath, info);
                                        }
                                    } else {
                                        NoCertListAct.this.showToast("视频未找到");
                                    }
                                } else if (!TextUtils.isEmpty(filePath)) {
                                    // Non-video types skip the network check here; fileUpload
                                    // checks it after hashing when OSS info is already cached.
                                    fileUpload(filePath, info);
                                } else {
                                    NoCertListAct.this.showToast("本地文件不存在");
                                }
                                break;
                            case 1:
                                // Deletion asks for confirmation first. The adapter row is removed
                                // at once, and the database row and folder are removed on a
                                // background thread.
                                AlertDialogUtil.showAlert(NoCertListAct.this, "确定删除创意[" + info.name + "]吗？", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //保存在本地的时间
                                        new DeleteLocalOri(info.firstTime, info.userId).start();
                                        //移除已删除的数据
                                        mAdapter.removeData(position);
                                        //更新页面
                                        mAdapter.notifyDataSetChanged();
                                        // Reports RESULT_OK to the launching activity because the
                                        // local list changed.
                                        setResult(RESULT_OK);
                                    }
                                });
                                break;
                        }
                    }
                });
                sheet.show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops audio whenever the activity leaves the foreground, including when a preview
        // activity opens on top.
        mMediaPlay.stopPlay();
    }

    // 缩略图上传
    private void fileUploadThumbnail(final String path, final OriginalityInfo info) {
        // The caller may already have shown the loading view, so a missing network hides it here.
        if (!HttpStateUtil.isConnect(NoCertListAct.this)) {
            showToast("网络未连接！");
            hideLoadingView();
            return;
        }

        // OSS credentials are cached in Constants; when there are none, getOSSInfo fetches them
        // first and action() runs the same upload.
        if (Constants.getOssInfo() != null) {
            showLoadingView();
            upload("正在保存缩略图", path, new OSSUtil.Listener() {
                @Override
                public void onSuccess(int totalSize, String objectkey) {
                    Message msg = new Message();
                    msg.what = 4;
                    // The thumbnail's object key is stored in info before message 4 starts the
                    // video upload.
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
                    upload("正在保存缩略图", path, new OSSUtil.Listener() {
                        @Override
                        public void onSuccess(int totalSize, String objectkey) {
                            Message msg = new Message();
                            msg.what = 4;
                            info.thumbnail = objectkey;
                            msg.obj = info;
                            mHandler.sendMessage(msg);
                        }
                    });
                }

                @Override
                public void error() {
                    hideLoadingView();
                    // The retry button calls this method again with the same path and info, which
                    // repeats the credential fetch if it is still needed.
                    AlertDialogUtil.showAlert(NoCertListAct.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fileUploadThumbnail(path, info);
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * 假如原创在本地文件夹中，有访问路径，在文件夹中，是第一层文件夹，找到里面的唯一文件
     *
     * @param md5 该条原创的文件路径名
     * @return 该条原创文件的路径
     */
    public String getFilePath(String md5) {
        // The argument is the folder name stored as the row's local path, resolved under the local
        // directory; for a row whose path is abc, it looks in LOCAL + abc and returns the first
        // regular file in listFiles order, skipping subfolders.
        File file = new File(Constants.Directorys.LOCAL + md5);
        if (file.exists()) {

            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    return files[i].getAbsolutePath();
                }
            }
        }
        // Null when the folder does not exist or holds no regular file; callers treat null or
        // empty as a missing file.
        return null;
    }

    /**
     * Hashes the file, then uploads it to OSS; on success it records the object key and size in
     * info and posts message 2 so addCreation registers it. It fetches OSS credentials first when
     * none are cached, and offers a retry if that fetch fails.
     */
    private void fileUpload(final String path, final OriginalityInfo info) {

        if (Constants.getOssInfo() != null) {

            showLoadingView("正在处理新创意");
            TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Hashing runs on a background thread because it reads the whole file; the
                    // hash goes into the creation request.
                    info.md5 = MD5.toFileMD5(path);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // With cached credentials, the network is checked after hashing, just before
                    // the upload starts.
                    if (!HttpStateUtil.isConnect(NoCertListAct.this)) {
                        showToast("网络未连接！");
                        hideLoadingView();
                        return;
                    }

                    upload("正在上传文件", path, new OSSUtil.Listener() {
                        @Override
                        public void onSuccess(int totalSize, String objectkey) {
                            Message msg = new Message();
                            msg.what = 2;
                            info.ossObjectkey = objectkey;
                            // Size in megabytes as text: 2097152 bytes gives 2097152 / 1024 / 1024
                            // = 2.0, stored as "2.0".
                            info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
                            msg.obj = info;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            });
        } else {
            // This branch fetches OSS info first; once that succeeds it runs the same
            // hash-then-upload steps, but without the network re-check in onPostExecute.
            getOSSInfo(new ActionListener() {
                @Override
                public void action() {
                    showLoadingView("正在处理新创意");
                    TaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            info.md5 = MD5.toFileMD5(path);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            upload("正在上传文件", path, new OSSUtil.Listener() {
                                @Override
                                public void onSuccess(int totalSize, String objectkey) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    info.ossObjectkey = objectkey;
                                    info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
                                    msg.obj = info;
                                    mHandler.sendMessage(msg);
                                }
                            });
                        }
                    });
                }

                @Override
                public void error() {
                    hideLoadingView();
                    AlertDialogUtil.showAlert(NoCertListAct.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fileUpload(path, info);
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    // 加载本地数据
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Delivered by LoadData; a null list leaves the adapter unchanged.
            List<OriginLocalCache> list = (List<OriginLocalCache>) msg.obj;
            if (list != null) {
                mAdapter.addAllData(list);
            }
        }
    };

    /**
     * Runs a blocking database query for the user's local rows; LoadData calls it off the main
     * thread.
     */
    public List<OriginLocalCache> loadData(String userId) {
        DBManager dbManager = DBManager.getInstance(this);
        return dbManager.findLocalOrigins(userId);
    }

    /**
     * Worker thread that reads the user's local rows and hands them to handler.
     */
    private class LoadData extends Thread {
        private String userId;

        public LoadData() {

        }

        public LoadData(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            super.run();
            // Database access stays on this thread; the result reaches the UI only as a message to
            // handler.
            oriList = loadData(userId);
            Message msg = handler.obtainMessage();
            msg.obj = oriList;
            handler.sendMessage(msg);
        }
    }

    /**
     * 上传单个文件，到Object Storage Service（OSS）
     *
     * @param title 显示标题
     * @param path  文件路径
     * @param lis   监听
     */
    private void upload(final String title, final String path, final OSSUtil.Listener lis) {
        // The object name is the current time in milliseconds plus the extension after the last
        // dot: for time 123456 and path /x/clip.mp4 it is 123456.mp4. With no dot, or a dot only
        // at index 0, the name is the bare number.
        int index = path.lastIndexOf(".");
        final String name;
        if (index > 0) {
            name = String.valueOf(new Date().getTime()) + path.substring(index);
        } else {
            name = String.valueOf(new Date().getTime());
        }

        // Only one OSS upload runs at a time: a pending one is cancelled before the next one
        // starts.
        if (mTaskHandler != null) {
            mTaskHandler.cancel();
            mTaskHandler = null;
        }

        mTaskHandler = OSSUtil.uploadFile(name, path, null, new SaveCallback() {

            // Last total size reported by onProgress; onSuccess passes it on, so it stays 0 if no
            // progress callback arrived.
            int _totalSize;

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                _totalSize = totalSize;
                LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:" + totalSize);
                Message msg = new Message();
                msg.what = 3;
                // Progress text is the title followed by KB sent and total KB: with byteCount
                // 51200 and totalSize 204800 it reads 正在上传文件50KB/200KB.
                msg.obj = new StringBuilder(String.valueOf(title)).append(byteCount / 1024).append("KB/").append(totalSize / 1024).append("KB").toString();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String objectKey, OSSException e) {
                // An OSS 403 first posts message 1 (a toast about the phone's clock), then message
                // 5 hides the loading view.
                if (e != null && e.getOssRespInfo() != null && e.getOssRespInfo().getStatusCode() == 403) {
                    mHandler.sendEmptyMessage(1);
                }
                mHandler.sendEmptyMessage(5);
                // 请求异常
                if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
                    String info = e.toString();
                    Exception localException = e.getException();
                    LogUtils.w("objectKey:" + objectKey);
                    LogUtils.w("info:" + info);
                    LogUtils.w(localException);
                }
            }

            @Override
            public void onSuccess(String objectkey) {
                // Hands the object key and the last known size to the caller's listener, which
                // posts message 2 or 4.
                lis.onSuccess(_totalSize, objectkey);
            }
        });
    }


    /**
     * Registers the uploaded creation with the server. On success it shows the server's message,
     * deletes the local copy and finishes on OK; a login error offers the login screen, and any
     * other failure offers a retry with the same info.
     */
    private void addCreation(final OriginalityInfo info) {

        AddCreationRequest request = new AddCreationRequest(
                info.name,
                info.type,
                info.ossObjectkey,
                info.size,
                info.md5,
                "2",
                info.userId,
                info.time,
                info.thumbnail,
                info.content,
                info.updatetime);

        APIClient.addCreation(request, new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any earlier request in mHttpHandler and registers this one in its place,
                // so only one save is in flight.
                HttpHanderUtil.cancel(mHttpHandler);
                mHttpHandler = this;
                showLoadingView("正在保存");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);

                BaseResponse<AddCreationData> response;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content,
                            new TypeToken<BaseResponse<AddCreationData>>() {
                            }.getType());
                    // Parse errors and any exception from checkResponse land in the catch block,
                    // which offers a retry with the unchanged info.
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    AlertDialogUtil.showAlert(NoCertListAct.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addCreation(info);
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                if (response.isSuccess()) {
                    //弹出提示框
                    AlertDialog.Builder builder = new AlertDialog.Builder(NoCertListAct.this);
                    View view = LayoutInflater.from(NoCertListAct.this).inflate(R.layout.dialog_custom_ok, null);
                    TextView contentTextView = (TextView) view.findViewById(R.id.tv_content_ok);
                    // The dialog text comes from the server's response data.
                    contentTextView.setText(response.getData().getInfo());
                    TextView okTextView = (TextView) view.findViewById(R.id.tv_ok);
                    builder.setView(view);
                    final AlertDialog mDialog = builder.create();
                    mDialog.show();
                    okTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                            // OK reports RESULT_OK and closes this screen.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    // The local folder and database row are deleted as soon as the server accepts,
                    // not when OK is pressed.
                    new DeleteLocalOri(info.firstTime, info.userId).start();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    AlertDialogUtil.showAlert(NoCertListAct.this, "您还尚未登录或登录过期", "登录", new DialogInterface.OnClickListener() {

                        // The login screen is started with this field's default value, 0, as the
                        // request code.
                        private int REQEUST_CODE_LOGIN;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(LoginAct.newIntent(NoCertListAct.this), REQEUST_CODE_LOGIN);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Other statuses show the server's message with a retry button that resends
                    // the same info.
                    AlertDialogUtil.showAlert(NoCertListAct.this,
                            StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()), "重新提交", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addCreation(info);
                                    dialog.dismiss();
                                }
                            });
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
                AlertDialogUtil.showAlert(NoCertListAct.this, "提交失败", "重新提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addCreation(info);
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onFinish() {
                // Runs after success or failure: it clears the slot and hides the loading view
                // whatever the outcome.
                mHttpHandler = null;
                hideLoadingView();
            }
        });
    }

    /**
     * Fetches OSS upload credentials, stores them in Constants and then calls listener.action().
     * Any failure calls listener.error() instead, and a login failure also opens the login screen.
     */
    private void getOSSInfo(final ActionListener listener) {

        APIClient.getOSSInfo(new AsyncHttpResponseHandler() {

            @Override
            protected void onPreExecute() {
                // Cancels any pending save request but does not register itself in mHttpHandler,
                // so it cannot be cancelled the same way.
                HttpHanderUtil.cancel(mHttpHandler);
                showLoadingView("正在获取认证信息");
            }

            @Override
            public void onFinish() {
                mHttpHandler = null;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                showToast(R.string.load_server_failure);
                listener.error();
            }

            @SuppressWarnings("unused")
            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtils.d(content);

                BaseDateResponse<OSSInfo> response;
                try {
                    Gson gson = new Gson();
                    response = gson.fromJson(content,
                            new TypeToken<BaseDateResponse<OSSInfo>>() {
                            }.getType());
                    ResponseUtil.checkResponse(response);
                } catch (Exception e) {
                    LogUtils.w(e);
                    showToast(R.string.data_format_error);
                    listener.error();
                    return;
                }

                if (response.isSuccess()) {
                    // Cached credentials let later uploads skip this request.
                    Constants.setOssInfo(response.getDate());
                    listener.action();
                } else if (StatusMsg.isNoLogin(response.getStatus())) {
                    listener.error();
                    startActivity(LoginAct.newIntent(NoCertListAct.this));
                } else {
                    listener.error();
                    showToast(StatusMsg.getStatusMsg(response.getStatus(), response.getMsg()));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the base cleanup runs; no pending upload or request is cancelled here.
        super.onDestroy();
    }

    /**
     * Background thread that removes one local creation, first its files and then its database
     * row, both looked up by user id and saved time.
     */
    public class DeleteLocalOri extends Thread {
        private String time;
        private String user;

        public DeleteLocalOri() {
        }

        public DeleteLocalOri(String time, String userId) {
            this.time = time;
            this.user = userId;
        }

        @Override
        public void run() {
            super.run();
            DBManager dbManager = DBManager.getInstance(NoCertListAct.this);
            // The row is looked up by user and saved time; its local path names the folder to
            // remove.
            OriginLocalCache originLocalCache = dbManager.findLocalOrigin(user, time);
            String md5 = originLocalCache.getLocalPath();
            String path = Constants.Directorys.LOCAL + md5 + "/";
            // 删除文件夹
            File file = new File(path);
            // FileUtil.delete removes the folder; if the folder still exists afterwards,
            // File.delete is tried once more.
            FileUtil.delete(file);
            if (file.exists()) {
                file.delete();
            }
            // 删除本地数据库数据
            dbManager.deleteLocalOrigin(time, user);
        }
    }
}
