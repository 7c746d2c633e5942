/*
 * Read-only trademark order row of four strings. trademarkPayState is a code string, so compare it
 * with equals against "1" or "2" rather than with ==.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 我的商标列表项（老版本，trademarkAction!getMyTrademarks 的 data 元素）。
 */
public class Trademark {
    /** 【id】：商标订单ID */
    private String id;
    /** 【name】：商标名称 */
    private String name;
    /** 【ctime】：创建时间 */
    private String ctime;
    /** 【trademarkPayState】：支付状态，"1" 未支付 "2" 已支付 */
    private String trademarkPayState;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCtime() {
        return ctime;
    }

    public String getTrademarkPayState() {
        return trademarkPayState;
    }
}
