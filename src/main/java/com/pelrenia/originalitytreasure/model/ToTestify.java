/*
 * Read-only certificate row whose strings are read through getters. ptime is the one field with a
 * setter, so it is the only value that can change after the object is filled. money stays a string
 * that callers must parse before any arithmetic.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 存证列表项（老版本，certificationAction!getCertifications 的 data 元素）。
 */
public class ToTestify {
    /** 【id】：存证id */
    private String id;
    /** 【name】：作品名称 */
    private String name;
    /** 【ctime】：创建时间 */
    private String ctime;
    /** 【ptime】：支付时间，为空表示未支付 */
    private String ptime;
    /** 【money】：金额 */
    private String money;
    /** 【info】：证书类型 */
    private String info;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCtime() {
        return ctime;
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    public String getMoney() {
        return money;
    }

    public String getInfo() {
        return info;
    }
}
