/*
 * Serializable detail record of one work. The identity and content fields (id, name, type,
 * location, md5, seconds, thumbnail, remark, ctime) are read-only. The folder and visibility
 * fields have setters, so the tag and the public/private state can be changed in place on an
 * existing object.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 原创详情（旧版详情页，以及存证详情的 creationDetail）。
 * 随 ToTestifyDetails 一起序列化，所以实现 Serializable。
 */
public class OriginalityDetails implements Serializable {
    /** 【id】：原创id */
    private String id;
    /** 【name】：原创名称 */
    private String name;
    /** 【type】：原创类型 */
    private int type;
    /** 【location】：文件地址 */
    private String location;
    /** 【md5】：文件md5 */
    private String md5;
    /** 【seconds】：音视频时长 */
    private String seconds;
    /** 【thumbnail】：视频缩略图 */
    private String thumbnail;
    /** 【remark】：文本内容 */
    private String remark;
    /** 【ctime】：存证时间 */
    private String ctime;
    /** 【folderid】：文件夹id */
    private String folderid;
    /** 【foldername】：文件夹名称 */
    private String foldername;
    /** 【secretstate】：1 公开，2 私密 */
    private String secretstate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * type is an int here, unlike the String type in the list models, so a missing value reads as
     * 0 rather than null.
     */
    public int getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getMd5() {
        return md5;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getRemark() {
        return remark;
    }

    public String getCtime() {
        return ctime;
    }

    public String getFolderid() {
        return folderid;
    }

    public void setFolderid(String folderid) {
        this.folderid = folderid;
    }

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    /**
     * Returns the raw code, not display text. Compare it with "1" or "2", unlike
     * OriginalityListItem.getSecretstate, which returns wording.
     */
    public String getSecretstate() {
        return secretstate;
    }

    public void setSecretstate(String secretstate) {
        this.secretstate = secretstate;
    }
}
