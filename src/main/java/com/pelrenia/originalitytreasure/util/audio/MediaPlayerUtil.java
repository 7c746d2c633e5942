/*
 * Static helpers that move MediaPlayer calls off the caller's thread onto one shared background
 * worker. setDataSourceAndPrepare resolves "aliyuncs" URLs, sets the source and blocks in a
 * synchronous prepare. start, reset and release simply queue their call behind whatever is already
 * pending, and only the prepare path reports failure back to the caller.
 */
package com.pelrenia.originalitytreasure.util.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.ixdavan.lib.util.LogUtils;
import com.pelrenia.originalitytreasure.oss.OSSUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All player calls run on one single-thread executor in submission order, so a later reset or
 * release runs after an earlier prepare.
 */
public class MediaPlayerUtil {

    /**
     * Shared by every player passed in, so a slow prepare for one player delays queued calls for
     * all others.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static void setDataSourceAndPrepare(final MediaPlayer mp, final String url, final Runnable failureRunable) {
        // The Handler is bound to the calling thread's Looper when one exists, so failureRunable
        // runs back on that thread; without a Looper it runs on the worker thread.
        final Handler handler = Looper.myLooper() != null ? new Handler() : null;
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                	String fileUrl = url;
                	if(fileUrl.contains("aliyuncs")){
                		fileUrl = OSSUtil.getFileUrl(url);
                	}
                    mp.setDataSource(fileUrl);
                    // Holds the single worker for one second between setting the source and
                    // preparing, which also delays every queued call.
                    Thread.sleep(1000);
                    mp.prepare();
                } catch (Exception e) {
                    LogUtils.w(e);
                    if (handler != null) {
                        handler.post(failureRunable);
                    } else {
                        failureRunable.run();
                    }
                }
            }
        });
    }

    public static void start(final MediaPlayer mp) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mp.start();
                } catch (IllegalStateException e) {
                    LogUtils.w(e);
                }
            }
        });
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
