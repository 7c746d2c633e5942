/*
 * Read-only space record whose nine string fields all have getters and no setters. The class does
 * no size arithmetic, so a value such as used space (total minus available) or a per-type share
 * must be parsed and computed by the caller. Nothing here checks which of the two field groups is
 * filled.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 空间服务。列表形式（getServiceSuit）用 id、price、describe；
 * 旧版空间信息页用 total、available 和各类文件占用的空间。
 */
public class Space {
    /** 【id】：服务id */
    private String id;
    /** 【price】：价格 */
    private String price;
    /** 【describe】：服务说明 */
    private String describe;
    /** 【total】：总空间 */
    private String total;
    /** 【available】：剩余空间 */
    private String available;
    /** 【document】：文档占用 */
    private String document;
    /** 【picture】：图片占用 */
    private String picture;
    /** 【sound】：音频占用 */
    private String sound;
    /** 【video】：视频占用 */
    private String video;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getDescribe() {
        return describe;
    }

    public String getTotal() {
        return total;
    }

    public String getAvailable() {
        return available;
    }

    public String getDocument() {
        return document;
    }

    public String getPicture() {
        return picture;
    }

    public String getSound() {
        return sound;
    }

    public String getVideo() {
        return video;
    }
}
