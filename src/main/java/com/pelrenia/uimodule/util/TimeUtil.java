/*
 * Counts elapsed seconds on the main thread: start posts a Runnable one second out, and each run
 * adds one, reports the count to the listener and posts itself again, until stop removes it.
 */
package com.pelrenia.uimodule.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 计时器：start后每秒在主线程回调一次已经过的秒数，stop停止
 */
public class TimeUtil {

    public interface Listener {
        void onTimeCallback(long time);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    private long mSeconds;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSeconds++;
            if (mListener != null) {
                mListener.onTimeCallback(mSeconds);
            }
            // Each tick is scheduled 1000 ms after the previous one ran, so time spent in the
            // listener adds up as drift.
            mHandler.postDelayed(this, 1000);
        }
    };

    public static TimeUtil newInstance() {
        return new TimeUtil();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * 从0开始计时，正在计时则重新开始
     */
    public void start() {
        // Removing first keeps a second start from leaving two ticks posted, which would count
        // twice a second; the first callback, with 1, comes one second after start.
        mHandler.removeCallbacks(mTick);
        mSeconds = 0;
        mHandler.postDelayed(mTick, 1000);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }
}
