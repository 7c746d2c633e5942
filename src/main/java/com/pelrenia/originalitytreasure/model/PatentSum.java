/*
 * Read-only patent counters held as strings; nothing enforces total = payed + nonpay, so each
 * count is parsed separately.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 我的专利统计（老版本，patentMarkAction!getMyPatentsTotal 的 data）。
 */
public class PatentSum {
    /** 【total】：专利总数 */
    private String total;
    /** 【payed】：已支付数 */
    private String payed;
    /** 【nonpay】：未支付数 */
    private String nonpay;

    public String getTotal() {
        return total;
    }

    public String getPayed() {
        return payed;
    }

    public String getNonpay() {
        return nonpay;
    }
}
