package com.pelrenia.originalitytreasure.model;

/**
 * OSS 配置（publicPhoneAction!getSystemConfig.do 返回的 data），由 Constants.setOssInfo 缓存。
 */
public class OSSInfo {
    /** 【bucketName】：公共 bucket 名 */
    private String bucketName;
    /** 【datacenter】：公共存储的 OSS 主机 */
    private String datacenter;
    /** 【imgstorage】：图片处理服务主机 */
    private String imgstorage;
    /** 【basetime】：服务器时间（秒），用于校准 OSS 签名时间 */
    private long basetime;
    /** 【ossUrl】：OSS 地址 */
    private String ossUrl;

    public String getBucketName() {
        return bucketName;
    }

    public String getDatacenter() {
        return datacenter;
    }

    public String getImgstorage() {
        return imgstorage;
    }

    public long getBasetime() {
        return basetime;
    }

    public String getOssUrl() {
        return ossUrl;
    }
}
