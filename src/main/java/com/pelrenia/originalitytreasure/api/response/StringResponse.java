package com.pelrenia.originalitytreasure.api.response;

/**
 * data 为字符串（或没有 data）的返回结果。
 */
public class StringResponse extends BaseResponse<String> {
}
