/*
 * Read-only value object for one published item; with no setters or constructor, its url,
 * thumbnail and remark stay null unless populated from outside by reflection.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 发现列表中一条发布的内容（DiscoveriesItem.content 的元素）。
 */
public class DiscoveryItemOri implements Serializable {
    /** 【url】：文件地址 */
    private String url;
    /** 【thumbnail】：视频缩略图 */
    private String thumbnail;
    /** 【remark】：文本内容 */
    private String remark;

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getRemark() {
        return remark;
    }
}
