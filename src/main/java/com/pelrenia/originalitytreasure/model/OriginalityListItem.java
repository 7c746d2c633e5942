/*
 * Serializable list entry for a work, carrying both the raw file location and a full address. Most
 * fields have setters so one entry can be edited in place; location, thumbnail, ctime and folderid
 * are read-only. getSecretstate returns display text instead of the stored code, so code that
 * needs the raw value cannot read it back through this class.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 原创列表项（getCreationList / searchCreationList）。选中的项通过 Intent 传递，所以实现 Serializable。
 */
public class OriginalityListItem implements Serializable {
    /** 【id】：原创id */
    private String id;
    /** 【name】：原创名称 */
    private String name;
    /** 【type】：原创类型（数字字符串） */
    private String type;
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
    /** 【secretstate】：公开状态 */
    private String secretstate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationAll() {
        return locationAll;
    }

    public void setLocationAll(String locationAll) {
        this.locationAll = locationAll;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCtime() {
        return ctime;
    }

    /**
     * Returns the comma-separated id list as one unsplit string.
     */
    public String getFolderid() {
        return folderid;
    }

    /** 列表显示的公开状态："1" 为公开，其余为保密 */
    public String getSecretstate() {
        // Maps the code to display text: "1" gives 公开, while "2", any other value and null all
        // give 保密. Calling equals on the literal keeps a null field from throwing.
        return "1".equals(secretstate) ? "公开" : "保密";
    }

    public void setSecretstate(String secretstate) {
        this.secretstate = secretstate;
    }
}
