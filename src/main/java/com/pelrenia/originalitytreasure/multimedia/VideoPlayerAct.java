/*
 * Plays one video in a VideoView, from a local copy found through an md5 or from a url or path
 * passed in the intent. onCreate reads the url and md5 extras and calls startPlay when the url is
 * not empty. startPlay plays a cached local file when one exists; otherwise ChangeUrlTask resolves
 * the url in the background and starts playback in onPostExecute. DefaultView stays in loading
 * until the player is prepared, and tapping it calls startPlay again. Playback pauses in onStop,
 * the player is released in onDestroy, and the screen closes when the video ends.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixdavan.lib.view.annotation.ViewInject;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.originalitytreasure.widget.DefaultView;
import com.pelrenia.uimodule.util.LogUtils;

import java.io.File;

/*
 * 视频播放
 */
public class VideoPlayerAct extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, DefaultView.OnTapListener {

    @ViewInject(R.id.video_view)
    VideoView mVideoView;

    @ViewInject(R.id.def_view)
    DefaultView mDefView;

    private String mVideoUrl;

    private Handler mHandler;

    private String md5;

    /**
     * Stores both values under the keys onCreate reads back. A null md5 skips the local cache
     * lookup in startPlay.
     */
    public static Intent getIntent(Context context, String md5, String url) {
        Intent intent = new Intent(context, VideoPlayerAct.class);
        intent.putExtra("url", url);
        intent.putExtra("md5", md5);
        return intent;
    }

    /**
     * 播放本地视频文件
     */
    public static Intent newIntent(Context context, String path) {
        // With no md5, startPlay always goes through ChangeUrlTask, which plays the path unchanged
        // when that file exists.
        return getIntent(context, null, path);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.act_video_player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Message what 1 restarts playback and what 2 shows the error state. Any other value is
        // ignored, and pending messages are dropped in onDestroy.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        startPlay();
                        break;
                    case 2:
                        mDefView.setStatus(DefaultView.Status.error);
                        break;
                    default:
                        break;
                }
            }
        };

        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnPreparedListener(this);
        // This is Activity's own getIntent(), not the static factory above.
        mVideoUrl = getIntent().getStringExtra("url");
        md5 = getIntent().getStringExtra("md5");
        mDefView.setListener(this);
        // With a missing or empty url nothing is played, and onTapAction applies the same check,
        // so taps do nothing either.
        if (!TextUtils.isEmpty(mVideoUrl)) {
            startPlay();
        }
    }

    // 开始播放
    private void startPlay() {
        // On a retry tap the view may already be loading, and it is only switched when it is not.
        if (mDefView.getStatus() != DefaultView.Status.loading) {
            mDefView.setStatus(DefaultView.Status.loading);
        }
        // A fresh MediaController is attached on every call, including each retry.
        mVideoView.setMediaController(new MediaController(this));
        String localUrl = null;
        if (md5 != null) {
            localUrl = Util.getLocalUrl(md5);
        }
        // The cache is used only when an md5 was given and the derived file is on disk. Everything
        // else is resolved off the main thread.
        if (localUrl != null && new File(localUrl).exists()) {
            mVideoView.setVideoPath(localUrl);
            mVideoView.start();
            mVideoView.requestFocus();
        } else {
            ChangeUrlTask changeUrlTask = new ChangeUrlTask();
            changeUrlTask.execute(mVideoUrl);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Ends the loading state set in startPlay once the player reports it is ready.
        mDefView.setStatus(DefaultView.Status.showData);
    }

    /*
     * 视频播放错误监听
     */
    @Override
    public boolean onError(MediaPlayer player, int whatError, int extra) {
        LogUtils.v("Play Error:::onError called");
        switch (whatError) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                LogUtils.v("Play Error:::MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogUtils.v("Play Error:::MEDIA_ERROR_UNKNOWN");
                break;

            default:
                break;
        }
        // Returning false leaves the error to VideoView's default handling. The DefaultView status
        // is not changed here.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        LogUtils.v("Play Over:::onComletion called");
        finish();
    }

    @Override
    protected void onStop() {
        // Pauses so playback does not keep running while the screen is hidden.
        mVideoView.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removes queued messages so the Handler cannot call startPlay after the views are torn
        // down.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Stops playback and releases the VideoView's player before the activity is destroyed.
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onTapAction() {
        if (!TextUtils.isEmpty(mVideoUrl)) {
            startPlay();
        }

    }

    /**
     * Takes a single url, returns the string to play, and applies it on the UI thread in
     * onPostExecute.
     */
    private class ChangeUrlTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            String url = arg0[0];
            // A url naming a local file is played as given. Others are OSS keys, signed through
            // OSSUtil.
            if (!new File(url).exists()) {
                url = OSSUtil.getInstance().getFileUrl(url);
            }
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Same steps as the local-file branch of startPlay, applied to the resolved url.
            mVideoView.setVideoPath(result);
            mVideoView.start();
            mVideoView.requestFocus();
        }
    }
}
