/*
 * Request parameters holding the two form fields bussinessId and liceUrl, both set in the
 * constructor.
 */
package com.pelrenia.originalitytreasure.api.request;

import com.loopj.android.http.RequestParams;

/**
 * 上传委托书的请求参数（bussinessId 业务ID，liceUrl 委托书的OSS地址）。
 */
public class UploadProxyRequest extends RequestParams {

	public UploadProxyRequest(String bussinessId, String liceUrl) {
		put("bussinessId", bussinessId);
		put("liceUrl", liceUrl);
	}
}
