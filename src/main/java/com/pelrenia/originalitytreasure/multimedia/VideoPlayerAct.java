package com.pelrenia.originalitytreasure.multimedia;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.io.File;

/**
 * 视频播放: the local copy found by md5 plays first; otherwise url, which is played as is when it
 * names a local file and signed through OSSUtil when not. The screen closes when playback ends.
 */
public class VideoPlayerAct extends BaseActivity implements MediaPlayer.OnCompletionListener {

    private VideoView mVideoView;

    private String mVideoUrl;

    private String md5;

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
        return getIntent(context, null, path);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_multimedia_video_player;
    }

    @Override
    protected void initData() {
        mVideoUrl = getIntent().getStringExtra("url");
        md5 = getIntent().getStringExtra("md5");
    }

    @Override
    protected void findViews() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setMediaController(new MediaController(this));
    }

    @Override
    protected void showContent() {
        String path = Util.getLocalUrl(md5);
        if (path == null || !new File(path).exists()) {
            path = mVideoUrl;
        }
        if (TextUtils.isEmpty(path)) {
            showToast(R.string.tensity_hint_no_video);
            finish();
            return;
        }
        new ChangeUrlTask().execute(path);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        finish();
    }

    @Override
    protected void onStop() {
        mVideoView.pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Signs a remote path off the main thread (the OSS token may be fetched), then plays it.
     */
    private class ChangeUrlTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            String url = arg0[0];
            if (!new File(url).exists()) {
                url = OSSUtil.getInstance().getFileUrl(url);
            }
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            mVideoView.setVideoPath(result);
            mVideoView.start();
            mVideoView.requestFocus();
        }
    }
}
