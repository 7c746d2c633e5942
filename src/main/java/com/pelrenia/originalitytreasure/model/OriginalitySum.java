/*
 * Work counts held as strings. total and noCerts have setters so they can be changed locally,
 * while isCerts has only a getter. Nothing keeps total equal to the sum of the other two.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 我的创意统计（老版本，ccreationAction!getOriginaltyTotal 的 data）。
 */
public class OriginalitySum {
    /** 【total】：创意总数 */
    private String total;
    /** 【isCerts】：已存证数 */
    private String isCerts;
    /** 【noCerts】：未存证数 */
    private String noCerts;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getIsCerts() {
        return isCerts;
    }

    public String getNoCerts() {
        return noCerts;
    }

    public void setNoCerts(String noCerts) {
        this.noCerts = noCerts;
    }
}
