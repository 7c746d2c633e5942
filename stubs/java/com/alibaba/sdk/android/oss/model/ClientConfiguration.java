// Stand-in for the Aliyun OSS Android SDK 1.x ClientConfiguration: the timeouts of the OSS
// requests.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    private int connectTimeout = 30 * 1000;
    private int socketTimeout = 30 * 1000;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /**
     * Connections are not pooled here, so the limit has no effect.
     */
    public void setMaxConnections(int maxConnections) {
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }
}
