// Stand-in for the loopj android-async-http SyncHttpClient: the same requests as
// AsyncHttpClient, sent on the calling thread, with every callback called on that thread.
package com.loopj.android.http;

public class SyncHttpClient extends AsyncHttpClient {

    @Override
    public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        handler.onPreExecute();
        request(url, params, copyHeaders(), handler, true);
    }
}
