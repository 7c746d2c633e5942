// Stand-in for the Aliyun OSS Android SDK 1.x OSSException: OSS_EXCEPTION when the server
// answered with an error status, LOCAL_EXCEPTION when the request failed on the device.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public enum ExceptionType {
        OSS_EXCEPTION, LOCAL_EXCEPTION
    }

    private final ExceptionType exceptionType;
    private final OSSResponseInfo ossRespInfo;
    private final Exception exception;

    /**
     * statusCode is the HTTP status, or 0 when no answer came.
     */
    public OSSException(ExceptionType exceptionType, int statusCode, Exception exception) {
        super(exception);
        this.exceptionType = exceptionType;
        this.ossRespInfo = new OSSResponseInfo(statusCode);
        this.exception = exception;
    }

    public ExceptionType getExceptionType() {
        return exceptionType;
    }

    /**
     * Never null; its status code is 0 for a LOCAL_EXCEPTION.
     */
    public OSSResponseInfo getOssRespInfo() {
        return ossRespInfo;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "OSSException[" + exceptionType + ", status " + ossRespInfo.getStatusCode() + "]: "
                + exception;
    }
}
