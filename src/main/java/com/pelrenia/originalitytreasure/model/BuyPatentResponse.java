package com.pelrenia.originalitytreasure.model;

import com.pelrenia.originalitytreasure.api.response.BaseResponse;

/**
 * 下单支付（payOrder / payOrderPatent / payOrderCopyright）的返回结果：
 * 顶层的 trade_flag 和 orderNo 交给 PayAct。
 */
public class BuyPatentResponse extends BaseResponse<Object> {
}
