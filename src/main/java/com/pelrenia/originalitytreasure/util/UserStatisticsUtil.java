/*
 * Collects app and device details into a new UserStatistics: the channel from manifest meta-data,
 * the version name, phone model, device id and Android version, each read through helper
 * utilities.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelrenia.originalitytreasure.model.UserStatistics;
import com.pelrenia.uimodule.util.AppInfoUtil;

/**
 * @desc 统计设备信息的方法
 */
public class UserStatisticsUtil {

    //AndroidManifest.xml中渠道信息的配置key
    private static final String APP_CHANNEL_KEY = "APP_CHANNEL";


    /**
     * 获取使用者信息Bean
     * @param context
     * @return
     */
    public static UserStatistics getUserStatistics(Context context) {
        UserStatistics userStatistics = new UserStatistics();
        /**
         * 获取程序的渠道信息
         */
        String channel = "";
        // If the lookup throws NameNotFoundException the stack trace is printed and channel stays
        // the empty string, so the bean is still filled and returned.
        try {
            channel = AppInfoUtil.getMetaDate(context,APP_CHANNEL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        /**
         * 程序的版本名称
         */
        String versionName = AppInfoUtil.getVsersionName(context);
        userStatistics.setVersionName(versionName);
        userStatistics.setChannel(channel);
        /**
         * 用户设备的信息
         */
        String phoneType = PhoneInfoUtil.getPhoneType();
        // Unlike the other device fields, this one needs the Context.
        String deviceId = PhoneInfoUtil.getDeviceId(context);
        String systemType = PhoneInfoUtil.getAndroidVersion();
        userStatistics.setPhoneType(phoneType);
        userStatistics.setDeviceId(deviceId);
        userStatistics.setSystemType(systemType);
        return userStatistics;
    }


}
