package com.pelrenia.originalitytreasure.api.response;

/**
 * 数据放在 date（而不是 data）中的返回结果，如 getSystemConfig 的 OSS 配置。
 */
public class BaseDateResponse<T> extends BaseResponse<T> {
    /** 【date】：数据 */
    private T date;

    public T getDate() {
        return date;
    }
}
