// Stand-in for the loopj android-async-http AsyncHttpResponseHandler: the callbacks the app
// overrides, plus cancel()/isCancelled() so a cancelled handler hears nothing more.
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

/**
 * onPreExecute runs on the thread that starts the request, before it is sent. onSuccess (2xx)
 * or onFailure (any other status, or no answer), then onFinish, arrive on the main looper.
 * After cancel() none of them is called any more.
 */
public class AsyncHttpResponseHandler {

    private volatile boolean cancelled;

    protected void onPreExecute() {
    }

    /** The default onSuccess(int, String) hands the body on to this one. */
    public void onSuccess(String content) {
    }

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onFinish() {
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Posts the outcome to the main looper. error is null for a 2xx answer.
     */
    void sendResult(final int statusCode, final String content, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverResult(statusCode, content, error);
            }
        });
    }

    /**
     * Calls the callbacks on the current thread.
     */
    void deliverResult(int statusCode, String content, Throwable error) {
        if (cancelled) {
            return;
        }
        if (error == null) {
            onSuccess(statusCode, content);
        } else {
            onFailure(error, content);
        }
        if (!cancelled) {
            onFinish();
        }
    }
}
