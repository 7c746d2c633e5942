/*
 * Runs an AsyncTask on AsyncTask.THREAD_POOL_EXECUTOR, where tasks may run in parallel instead of
 * queueing on the serial executor that plain execute uses.
 */
package com.pelrenia.uimodule.util;

import android.os.AsyncTask;

/**
 * AsyncTask工具类
 */
public class TaskUtils {

    /**
     * 在线程池中并行执行task
     */
    @SafeVarargs
    public static <Params, Progress, Result> void executeAsyncTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
