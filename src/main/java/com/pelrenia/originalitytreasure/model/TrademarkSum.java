/*
 * Read-only trademark counts kept as strings. Nothing checks that payed plus nonpay equals total,
 * so any such check or sum needs parsing first.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 我的商标统计（老版本，trademarkAction!getMyTrademarksTotal 的 data）。
 */
public class TrademarkSum {
    /** 【total】：商标总数 */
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
