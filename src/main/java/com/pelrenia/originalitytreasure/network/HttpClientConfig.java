/*
 * Builds request URLs and sets up an AsyncHttpClient. getAbsoluteUrl puts either the base saved in
 * preferences or the fixed host in front of a path. initHttpClient sets the timeout and a cookie
 * store. setHeader rebuilds the headers from app info and, when a user is logged in, adds that
 * user's id and register type.
 */
package com.pelrenia.originalitytreasure.network;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.uimodule.util.LogUtils;

public class HttpClientConfig {

    public static final String BASE_URL = "https://www.example-app.example";
    public static final String BASE_TEST_URL = "https://test.example-app.example";

    public static String getAbsoluteUrl(String relativeUrl) {
        // The base is the "url" saved in the "test_url" preferences (test/BaseUrlSetActivity), else
        // BASE_URL. Neither has a trailing slash, so relativeUrl should start with one.
        String base = App.getAppContext().getSharedPreferences("test_url", Context.MODE_PRIVATE).getString("url", "");
        return (TextUtils.isEmpty(base) ? BASE_URL : base) + relativeUrl;
    }

    public static void initHttpClient(AsyncHttpClient asyncHttpClient) {
        // The timeout is in milliseconds, so 30 * 1000 gives 30 seconds.
        asyncHttpClient.setTimeout(30 * 1000);
        asyncHttpClient.setCookieStore(new CustomCookieStore());
    }

    public static void setHeader(AsyncHttpClient asyncHttpClient) {
        // Clearing first means that calling this again after login or logout leaves no stale
        // userId or registType header.
        asyncHttpClient.removeAllHeaders();
		asyncHttpClient.setUserAgent("android");
		asyncHttpClient.addHeader("UserAgent", "android");

        asyncHttpClient.addHeader("channel", Constants.AppInfo.getPlatform());
        asyncHttpClient.addHeader("productId", Constants.AppInfo.getVersionName()); // App version name
        if (Constants.hashLogin()) {
			LogUtils.d("userId:"+Constants.getUserInfo().getId());
            asyncHttpClient.addHeader("userId",Constants.getUserInfo().getId()); // user id
			String registtype= Constants.getUserInfo().getRegisttype();
			// An empty or null register type is sent as "0", so logged-in requests always carry
			// this header.
			if(TextUtils.isEmpty(registtype))
				registtype="0";
            asyncHttpClient.addHeader("registType",registtype);
        }
    }

}
