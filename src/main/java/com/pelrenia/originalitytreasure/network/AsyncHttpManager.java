package com.pelrenia.originalitytreasure.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The request manager of the app: one shared loopj client, configured once
 * by HttpClientConfig, that posts every API call to the absolute URL of its path.
 */
public class AsyncHttpManager {

    private static AsyncHttpClient sClient;

    private static synchronized AsyncHttpClient getClient() {
        if (sClient == null) {
            sClient = new AsyncHttpClient();
            HttpClientConfig.initHttpClient(sClient);
        }
        return sClient;
    }

    /**
     * The headers are set again before each post, so a login or logout takes effect at once.
     */
    public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        AsyncHttpClient client = getClient();
        HttpClientConfig.setHeader(client);
        client.post(HttpClientConfig.getAbsoluteUrl(path), params, handler);
    }
}
