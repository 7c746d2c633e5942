/*
 * Mutable device-info holder. All five fields have a getter and setter pair and start as null, so
 * a value that is never set reads back as null. Nothing here validates or trims the strings;
 * fields are filled one setter at a time, so fill all five before reading.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 上报给 otherAction!userStatistics.do 的设备信息，由 UserStatisticsUtil 填写。
 */
public class UserStatistics {
    /** 设备号 */
    private String deviceId;
    /** 应用版本名 */
    private String versionName;
    /** 手机型号 */
    private String phoneType;
    /** 系统版本 */
    private String systemType;
    /** 渠道 */
    private String channel;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
