/*
 * Lazily created single instance over an ACache store. Every entry is keyed by the caller's key,
 * then "_", then the logged-in user's ID, so each user reads only their own entries. When no one
 * is logged in or the key is null, reads return null and writes are dropped.
 */
package com.pelrenia.originalitytreasure.cache;

import com.google.gson.Gson;
import com.ixdavan.lib.cache.ACache;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;

public class CacheManager {

    /** 版权的类型标志 */
    public static final String COPYRIGHT = "copyright";
    /** 专利的类型标志 */
    public static final String PATENT = "patent";
    /** 商标的类型标志 */
    public static final String TRADEMARK = "trademark";
    /** 证书的类型标志 */
    public static final String CERTIFICATE = "certificate";

    private ACache mCache;

    private static CacheManager mInstance;

    private CacheManager() {
        mCache = ACache.get(App.getAppContext());
    }

    public static CacheManager getInstance() {
        if (mInstance == null)
            mInstance = new CacheManager();
        return mInstance;
    }

    public String get(String key) {
        if (Constants.hashLogin() && key != null) {
            return mCache.getAsString(key + "_" + Constants.getUserInfo().getId());
        }

        return null;
    }

    public void put(String key, Object content) {
        // A new Gson turns the object into JSON text, which then passes through the string
        // overload, so the same login and key checks apply.
        put(key, new Gson().toJson(content));
    }

    public void put(String key, String content) {
        if (Constants.hashLogin() && key != null) {
            mCache.put(key + "_" + Constants.getUserInfo().getId(), content);
        }
    }

    public void put(String key, String content, int saveTime) {
        if (Constants.hashLogin() && key != null) {
            mCache.put(key + "_" + Constants.getUserInfo().getId(), content, saveTime);
        }
    }
}
