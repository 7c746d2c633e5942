// Stand-in for the Aliyun OSS Android SDK 1.x AuthenticationType: only STS federation tokens.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    FEDERATION_TOKEN
}
