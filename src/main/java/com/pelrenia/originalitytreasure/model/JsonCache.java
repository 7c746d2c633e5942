/*
 * Mutable row object for the local JSON cache. The three-argument constructor builds a complete
 * row to store. The no-argument constructor plus setters let a reader fill a row one field at a
 * time.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 接口返回的 JSON 在本地数据库（jsoncache 表）中的缓存，jsonname 为键。
 */
public class JsonCache {
    /** 缓存名称 */
    private String jsonname;
    /** JSON 内容 */
    private String content;
    /** 版本 */
    private String version;

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public JsonCache() {
    }

    public JsonCache(String jsonname, String content, String version) {
        this.jsonname = jsonname;
        this.content = content;
        this.version = version;
    }

    public String getJsonname() {
        return jsonname;
    }

    public void setJsonname(String jsonname) {
        this.jsonname = jsonname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
