/*
 * Answers permission questions for the running app by asking PackageManager about its own package
 * name. Two methods each check one permission grant (audio recording, camera) and return a
 * boolean. A third returns the permission names the package requests. No state is kept between
 * calls, so they can be called in any order.
 */
package com.pelrenia.uimodule.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PermissionCheck {
    /**
     * Reports only what PackageManager records as granted to this package.
     */
    public static boolean canRecordAudio(Context context) {
        PackageManager pm = context.getPackageManager();
        String permission = "android.permission.RECORD_AUDIO";
        String packageName = context.getPackageName();
        // Any result other than PERMISSION_GRANTED, including a denial, gives false.
        if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same lookup as canRecordAudio, with the camera permission string.
     */
    public static boolean canUseCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        String permission = "android.permission.CAMERA";
        String packageName = context.getPackageName();
        if (pm.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取应用程序的全部权限
     */
    public static String[] getAllPermission(Context context) {
        // Null when the package lookup fails. requestedPermissions is also null when the app
        // requests none.
        String[] permissionStrings = null;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            /*获取程序的全部权限*/
            PackageInfo pack = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            permissionStrings = pack.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissionStrings;
    }
}
