/*
 * Holds one order list entry as read-only strings; every field, the codes and the amount included,
 * is a String, so checks such as the paid state compare text ("2") and not numbers.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

/**
 * 订单列表项。type：1 存证，2 商标，3 专利，4 版权（数字字符串）。
 */
public class Order {
    /** 【id】：订单（业务）id */
    private String id;
    /** 【name】：名称 */
    private String name;
    /** 【ctime】：下单时间 */
    private String ctime;
    /** 【type】：订单类型 */
    private String type;
    /** 【paystates】：1 未支付，2 已支付 */
    private String paystates;
    /** 【confstate】：1 价格待确认 */
    private String confstate;
    /** 【totalMoney】：总金额 */
    private String totalMoney;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCtime() {
        return ctime;
    }

    public String getType() {
        return type;
    }

    public String getPaystates() {
        return paystates;
    }

    public String getConfstate() {
        return confstate;
    }

    public String getTotalMoney() {
        return totalMoney;
    }
}
