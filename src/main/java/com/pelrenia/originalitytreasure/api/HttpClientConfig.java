/*
 * Shared setup for the AsyncHttpClient. Initialisation sets a timeout and a CustomCookieStore, and
 * getAbsoluteUrl prefixes relative paths with the production base. setHeader adds headers
 * identifying the platform and app version, plus the user's id and registration type once a user
 * is logged in.
 */
package com.pelrenia.originalitytreasure.api;

import android.text.TextUtils;

import com.ixdavan.lib.http.AsyncHttpClient;
import com.ixdavan.lib.util.LogUtils;
import com.pelrenia.originalitytreasure.Constants;

public class HttpClientConfig {
    public static final String BASE_URL = "https://www.originals.example";
    public static final String BASE_TEST_URL = "https://test.originals.example";

    public static void initHttpClient(AsyncHttpClient asyncHttpClient) {
        asyncHttpClient.setTimeout(30000);
        asyncHttpClient.setCookieStore(new CustomCookieStore());
    }

    /**
     * Plain string concatenation, so relativeUrl needs a leading slash; for example, "/api/list"
     * becomes BASE_URL + "/api/list".
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        return HttpClientConfig.BASE_URL + relativeUrl;
    }

    public static void setHeader(AsyncHttpClient asyncHttpClient) {
        asyncHttpClient.cleanHeader();
        asyncHttpClient.setUserAgent("android");
        asyncHttpClient.addHeader("UserAgent", "android");
        asyncHttpClient.addHeader("channel", Constants.AppInfo.getPlatform());
        asyncHttpClient.addHeader("productId", Constants.AppInfo.getVersionName());
        // userId and registType are sent only while Constants.hashLogin reports a logged-in user.
        if (Constants.hashLogin()) {
            LogUtils.d("userId:" + Constants.getUserInfo().getId());
            asyncHttpClient.addHeader("userId", Constants.getUserInfo().getId());
            String type = Constants.getUserInfo().getRegisttype();
            // An empty or missing registration type is sent as "0", so a logged-in user always has
            // a registType header.
            if (TextUtils.isEmpty(type)) {
                type = "0";
            }
            asyncHttpClient.addHeader("registType", type);
        }
    }
}
