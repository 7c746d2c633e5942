// Stand-in for the Aliyun OSS Android SDK 1.x OSSServiceProvider: hands out OSSService objects.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    /**
     * Each call gives a new service, so services set up for different hosts stay apart.
     */
    public static OSSService getService() {
        return new OSSService();
    }
}
