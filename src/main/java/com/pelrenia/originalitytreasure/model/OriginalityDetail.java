package com.pelrenia.originalitytreasure.model;

/**
 * 原创详情（ccreationAction!getCreation.do 返回的 data）。
 */
public class OriginalityDetail {
    /** 【id】：原创id */
    private String id;
    /** 【name】：原创名称 */
    private String name;
    /** 【type】：原创类型（1 文档，2 图片，3 音频，4 视频，6 文本，7 多图） */
    private int type;
    /** 【location】：文件地址 */
    private String location;
    /** 【locationAll】：可直接访问的完整文件地址 */
    private String locationAll;
    /** 【md5】：文件md5 */
    private String md5;
    /** 【thumbnail】：视频缩略图 */
    private String thumbnail;
    /** 【remark】：文本内容 */
    private String remark;
    /** 【ctime】：存证时间 */
    private String ctime;
    /** 【folderid】：标签id（多个用逗号分隔） */
    private String folderid;
    /** 【foldername】：标签名称（多个用逗号分隔） */
    private String foldername;
    /** 【secretstate】：1 公开，2 私密 */
    private String secretstate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationAll() {
        return locationAll;
    }

    public String getMd5() {
        return md5;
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

    public String getFoldername() {
        return foldername;
    }

    public String getSecretstate() {
        return secretstate;
    }
}
