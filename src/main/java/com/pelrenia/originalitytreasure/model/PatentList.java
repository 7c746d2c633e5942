/*
 * Read-only patent order summary with four string fields. paystates is a string code, so test
 * "2".equals(getPaystates()) for paid, which returns false for null.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 我的专利列表项（老版本，patentMarkAction!getMyPatents 的 data 元素）。
 */
public class PatentList {
    /** 【id】：专利订单ID */
    private String id;
    /** 【name】：专利名称 */
    private String name;
    /** 【ctime】：创建时间 */
    private String ctime;
    /** 【paystates】：支付状态，"1" 未支付 "2" 已支付 */
    private String paystates;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCtime() {
        return ctime;
    }

    public String getPaystates() {
        return paystates;
    }
}
