// Stand-in for the Aliyun OSS Android SDK 1.x response info of a failed request: its HTTP
// status (0 when no answer came).
package com.alibaba.sdk.android.oss.model;

public class OSSResponseInfo {

    private final int statusCode;

    public OSSResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
