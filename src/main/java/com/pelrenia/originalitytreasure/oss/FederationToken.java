package com.pelrenia.originalitytreasure.oss;

/**
 * The app's STS token model, parsed with Gson from the token answer.
 * expiration is in epoch seconds.
 */
public class FederationToken {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private long expiration;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public long getExpiration() {
        return expiration;
    }
}
