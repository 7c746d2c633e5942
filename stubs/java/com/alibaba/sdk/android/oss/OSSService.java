// Stand-in for the Aliyun OSS Android SDK 1.x OSSService: holds the host, STS token getter,
// clock and client settings that its buckets are built with. No real OSS is reached: the host is
// the replacement server's file storage (path-style URLs http://<hostId>/<bucket>/<objectKey>).
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {

    private String hostId;
    private StsTokenGetter tokenGetter;
    private long timeOffsetMillis;
    private ClientConfiguration conf = new ClientConfiguration();

    OSSService() {
    }

    /**
     * Nothing here needs the context.
     */
    public void setApplicationContext(Context context) {
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    /**
     * Only FEDERATION_TOKEN exists here: requests are always signed with an STS token.
     */
    public void setAuthenticationType(AuthenticationType authenticationType) {
    }

    public void setGlobalDefaultStsTokenGetter(StsTokenGetter tokenGetter) {
        this.tokenGetter = tokenGetter;
    }

    /**
     * Request dates follow the given server time from now on, instead of the device clock.
     */
    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        timeOffsetMillis = epochSec * 1000 - System.currentTimeMillis();
    }

    public void setClientConfiguration(ClientConfiguration conf) {
        this.conf = conf;
    }

    /**
     * The bucket keeps this service's current host, token getter, clock and settings.
     */
    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName, hostId, tokenGetter, timeOffsetMillis, conf);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey);
    }
}
