package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The app's device-info helper used by the user statistics.
 */
public class PhoneInfoUtil {

    /** 手机型号, e.g. "Xiaomi MI 6". */
    public static String getPhoneType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** 设备号: the Android id, which needs no permission. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 系统版本, e.g. "Android 15". */
    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
