// Stand-in for the Aliyun OSS Android SDK 1.x StsTokenGetter: the app's source of STS tokens,
// asked on a background thread (or on the caller's thread by OSSFile.getResourceURL).
package com.alibaba.sdk.android.oss.model;

public interface StsTokenGetter {

    OSSFederationToken getFederationToken();
}
