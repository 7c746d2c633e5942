/*
 * Reads facts about the running app's own package from the PackageManager. The two version getters
 * share getPackageInfo and fall back to "" or 0 when the lookup fails, while getMetaDate lets the
 * lookup exception reach its caller instead.
 */
package com.pelrenia.uimodule.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppInfoUtil {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package data, which is enough because only versionName and
            // versionCode are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(e);
            // This null is what the version getters turn into their fallback values.
            return null;
        }
    }

    /**
     * 版本名称，取不到时返回""
     */
    public static String getVsersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 版本号，取不到时返回0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Manifest中application的meta-data值，没有该项时返回null
     */
    public static String getMetaDate(Context context, String key)
            throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
        if (appInfo.metaData == null) {
            return null;
        }
        Object value = appInfo.metaData.get(key);
        // toString also turns numeric or boolean meta-data into text, e.g. an integer 5 becomes
        // "5".
        return value == null ? null : value.toString();
    }
}
