/*
 * Checks, through ActivityManager's most recent running task, whether this app's package owns the
 * top activity, and on top of that whether a given activity class is the one showing.
 */
package com.pelrenia.originalitytreasure.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * 监听当前应用成为Top或者某个Activity位于Top
 */
public class MonitorUtil {

    public static boolean isTopApp(Context context) {
        String pkg = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        // False when no task comes back or the package name is empty; otherwise the top activity's
        // package must equal this app's.
        return taskInfo.size() > 0 && !TextUtils.isEmpty(pkg)
                && pkg.equals(taskInfo.get(0).topActivity.getPackageName());
    }

    public static boolean isTopActivity(Context context, String cls) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (isTopApp(context)) {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo.size() > 0) {
                // getClassName gives the fully qualified class name, so cls must be passed in that
                // form to match.
                String topActivity = taskInfo.get(0).topActivity.getClassName();
                if (!TextUtils.isEmpty(cls) && cls.equals(topActivity))
                    return true;
            }
        }
        return false;
    }
}
