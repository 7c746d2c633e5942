/*
 * Read-only list entry for a work. Every field is a String, so both the numeric type code and the
 * certification status text must be compared as strings.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 作品列表项（老版本，ccreationAction!getCreations 的 data 元素）。
 */
public class OriginalityList {
    /** 【name】：作品名称 */
    private String name;
    /** 【type】：作品类型，2 图片 3 音频 4 视频 6 文字，其它为文件 */
    private String type;
    /** 【location】：文件地址 */
    private String location;
    /** 【thumbnail】：视频缩略图地址 */
    private String thumbnail;
    /** 【ctime】：创建时间 */
    private String ctime;
    /** 【storageCard】：存证状态文字，"已存证" 表示已存证 */
    private String storageCard;

    public String getName() {
        return name;
    }

    /**
     * The type code is a String, so test with "2".equals(getType()), not against the number 2.
     */
    public String getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getCtime() {
        return ctime;
    }

    public String getStorageCard() {
        return storageCard;
    }
}
