/*
 * Generic envelope for API replies holding status, msg and a typed data payload. It also carries
 * top-level extras that only some endpoints fill, and subclasses such as StringResponse fix T or
 * add fields. Fields are only read here, through getters. A field that is never set keeps its Java
 * default: 0 for status, null for the strings, false for exported. An unset status therefore makes
 * isSuccess false.
 */
package com.pelrenia.originalitytreasure.api.response;

/**
 * 接口返回的外层结构 {"status", "msg", "data", ...}，status == 1 为成功。
 * 除 data 以外，部分接口还在顶层返回总数、订单号等字段，都放在这里。
 */
public class BaseResponse<T> {
    /** 【status】：状态码，1 为成功 */
    private int status;
    /** 【msg】：提示信息 */
    private String msg;
    /** 【data】：数据 */
    private T data;
    /** 【total】：列表总数 */
    private String total;
    /** 【id】：新建的业务id */
    private String id;
    /** 【trade_flag】：支付的业务类型 */
    private String trade_flag;
    /** 【orderNo】：订单号 */
    private String orderNo;
    /** 【loginScoreFlag】："1" 表示本次登录获得积分 */
    private String loginScoreFlag;
    /** 【loginScore】：登录获得的积分 */
    private String loginScore;
    /** 【payTotal】：已支付数 */
    private String payTotal;
    /** 【noPayTotal】：未支付数 */
    private String noPayTotal;
    /** 【used】：已用空间 */
    private String used;
    /** 【costprice】：保密服务价格 */
    private String costprice;
    /** 【exported】：资料已导出，不能再修改 */
    private boolean exported;

    /**
     * Only status 1 counts as success; 0 and any other code are failure.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getTotal() {
        return total;
    }

    public String getId() {
        return id;
    }

    public String getTrade_flag() {
        return trade_flag;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getLoginScoreFlag() {
        return loginScoreFlag;
    }

    public String getLoginScore() {
        return loginScore;
    }

    public String getPayTotal() {
        return payTotal;
    }

    public String getNoPayTotal() {
        return noPayTotal;
    }

    public String getUsed() {
        return used;
    }

    public String getCostprice() {
        return costprice;
    }

    /**
     * hasExport and isExported return the same flag.
     */
    public boolean hasExport() {
        return exported;
    }

    public boolean isExported() {
        return exported;
    }
}
