/*
 * Row object for a locally saved, not-yet-certified work. Neither constructor nor any setter
 * assigns id, so a row's sequence number can only be set reflectively, for example when the row is
 * read back from the table. A freshly built object reports id 0.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 保存在本地作品库（OriginLocalCache 表）中、尚未存证的作品。
 * localPath 是作品文件所在的本地目录名（文件的 md5），time 是保存时生成的名字。
 */
public class OriginLocalCache {
    /** 序号 */
    private int id;
    /** 作品名称 */
    private String title;
    /** 作品类型 */
    private String type;
    /** 用户id */
    private String userId;
    /** 本地目录名 */
    private String localPath;
    /** 保存时间 */
    private String time;

    /**
     * Leaves every field at its default: null strings and id 0.
     */
    public OriginLocalCache() {
    }

    /**
     * id is not a parameter, so it stays 0 here even though the other five fields are set.
     */
    public OriginLocalCache(String title, String type, String userId, String localPath, String time) {
        this.title = title;
        this.type = type;
        this.userId = userId;
        this.localPath = localPath;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }
}
