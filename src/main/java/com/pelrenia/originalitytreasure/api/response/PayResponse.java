package com.pelrenia.originalitytreasure.api.response;

/**
 * payAction!alipayStr.do 的返回结果，payinfo 是交给支付宝 PayTask.pay 的订单信息。
 */
public class PayResponse extends BaseResponse<Object> {
    /** 【payinfo】：支付宝订单信息 */
    private String payinfo;

    public String getPayinfo() {
        return payinfo;
    }
}
