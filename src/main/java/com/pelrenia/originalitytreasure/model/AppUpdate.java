/*
 * Read-only update payload: the download url, a numeric versioncode for comparison, and the
 * release notes.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 版本更新信息（otherAction!androidAPKDownLoad.do 返回的 data）。
 */
public class AppUpdate {
    /** 【url】：新版 APK 下载地址，为空表示没有更新 */
    private String url;
    /** 【versioncode】：新版本号，大于已安装版本号时提示更新 */
    private long versioncode;
    /** 【content】：更新说明 */
    private String content;

    public String getUrl() {
        return url;
    }

    public long getVersioncode() {
        return versioncode;
    }

    public String getContent() {
        return content;
    }
}
