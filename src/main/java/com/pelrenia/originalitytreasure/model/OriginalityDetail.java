/*
 * Adds the directly usable full file address to the inherited detail fields; like most of them, it
 * has no setter.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 原创详情（ccreationAction!getCreation.do 返回的 data）：存证详情的字段加上可直接访问的完整文件地址。
 */
public class OriginalityDetail extends OriginalityDetails {
    /** 【locationAll】：可直接访问的完整文件地址 */
    private String locationAll;

    public String getLocationAll() {
        return locationAll;
    }
}
