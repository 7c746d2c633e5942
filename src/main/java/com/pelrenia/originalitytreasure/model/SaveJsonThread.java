/*
 * Writes one JSON cache entry to the local database off the caller's thread. The constructor only
 * stores the four values; run() wraps them in a JsonCache and hands it to DBManager.
 */
package com.pelrenia.originalitytreasure.model;

import android.content.Context;

import com.pelrenia.originalitytreasure.api.database.DBManager;

/**
 * 在后台线程中把接口返回的 JSON 存入本地缓存（jsoncache 表），已有同名缓存则更新。
 */
public class SaveJsonThread extends Thread {
    private Context context;
    private String jsonname;
    private String content;
    private String version;

    /**
     * @param jsonname 缓存名称
     * @param content  JSON 内容
     * @param version  版本
     */
    public SaveJsonThread(Context context, String jsonname, String content, String version) {
        this.context = context;
        this.jsonname = jsonname;
        this.content = content;
        this.version = version;
    }

    @Override
    public void run() {
        // Calling run() directly instead of start() would do this database write on the caller's
        // thread.
        DBManager.getInstance(context).saveJsonCache(new JsonCache(jsonname, content, version));
    }
}
