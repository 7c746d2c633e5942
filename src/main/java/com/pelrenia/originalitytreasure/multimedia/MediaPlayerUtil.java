/*
 * Lets callers prepare, release or reset a MediaPlayer without waiting for it. That work is queued
 * on one shared single-thread executor, so calls for a player keep their order and a release never
 * overlaps a preparation still running. start alone runs on the caller's thread and only logs an
 * illegal-state failure. A failed preparation is reported back through a Runnable supplied by the
 * caller.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.pelrenia.originalitytreasure.oss.OSSUtil;
import com.pelrenia.uimodule.util.LogUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs blocking MediaPlayer calls in order on one background thread so the caller's thread is
 * not held.
 */
public class MediaPlayerUtil {
    /**
     * One thread for all players, so a slow preparation delays every call queued after it.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static void setDataSourceAndPrepare(final MediaPlayer mp, final String url, final Runnable failureRunable) {
        // 调用线程有Looper时，失败回调投递回该线程执行
        final Handler handler = (Looper.myLooper() == null) ? null : new Handler();

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String fileUrl = url;
                    // A path that exists on disk is played as is; anything else is treated as an
                    // OSS object name and turned into a URL first.
                    File file = new File(url);
                    if (!file.exists()) {
                        fileUrl = OSSUtil.getInstance().getFileUrl(url);
                    }
                    mp.setDataSource(fileUrl);
                    Thread.sleep(1000);
                    mp.prepare();
                } catch (Exception e) {
                    LogUtils.w(e);
                    // With a Looper, the failure runs on the caller's thread. Without one, it runs
                    // on the background thread.
                    if (handler != null) {
                        handler.post(failureRunable);
                    } else {
                        failureRunable.run();
                    }
                }
            }
        });
    }

    /**
     * Starting in the wrong state is logged and ignored instead of thrown.
     */
    public static void start(final MediaPlayer mp) {
        try {
            mp.start();
        } catch (IllegalStateException e) {
            LogUtils.w(e);
        }
    }

    public static void release(final MediaPlayer mp) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                mp.release();
            }
        });
    }

    public static void reset(final MediaPlayer mp) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                mp.reset();
            }
        });
    }
}
