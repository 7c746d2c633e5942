// Stand-in for the Aliyun OSS Android SDK 1.x OSSBucket: a bucket name with the host, STS token
// getter, clock and client settings of the service that made it.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;

public class OSSBucket {

    final String bucketName;
    final String hostId;
    final ClientConfiguration conf;
    private final StsTokenGetter tokenGetter;
    private final long timeOffsetMillis;
    private OSSFederationToken token;

    public OSSBucket(String bucketName, String hostId, StsTokenGetter tokenGetter,
                     long timeOffsetMillis, ClientConfiguration conf) {
        this.bucketName = bucketName;
        this.hostId = hostId;
        this.tokenGetter = tokenGetter;
        this.timeOffsetMillis = timeOffsetMillis;
        this.conf = conf;
    }

    /**
     * The time that requests are signed with, in epoch milliseconds (server time when the service
     * was given one).
     */
    long now() {
        return System.currentTimeMillis() + timeOffsetMillis;
    }

    /**
     * The last token while it has not expired, else a new one from the getter (which blocks).
     */
    synchronized OSSFederationToken getToken() {
        if (token == null || token.getExpiration() * 1000 <= now()) {
            token = tokenGetter.getFederationToken();
        }
        return token;
    }
}
