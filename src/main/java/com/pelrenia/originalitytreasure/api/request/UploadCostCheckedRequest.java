/*
 * Request parameters holding exactly two form fields, bussinessId and reduceUrl, both put in the
 * constructor.
 */
package com.pelrenia.originalitytreasure.api.request;

import com.loopj.android.http.RequestParams;

/**
 * 上传费用减缓证明的请求参数（bussinessId 专利ID，reduceUrl 证明图片的OSS地址）。
 */
public class UploadCostCheckedRequest extends RequestParams {

	public UploadCostCheckedRequest(String bussinessId, String reduceUrl) {
		put("bussinessId", bussinessId);
		put("reduceUrl", reduceUrl);
	}
}
