package com.pelrenia.originalitytreasure.network;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * The helper that screens call when they leave or start a new request.
 */
public class HttpHanderUtil {

    /**
     * Cancels each given handler so it hears nothing more; null handlers are skipped.
     */
    public static void cancel(AsyncHttpResponseHandler... handlers) {
        for (AsyncHttpResponseHandler handler : handlers) {
            if (handler != null) {
                handler.cancel();
            }
        }
    }
}
