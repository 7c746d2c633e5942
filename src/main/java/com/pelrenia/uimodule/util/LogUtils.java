/*
 * Logs through android.util.Log with a tag built from the caller's stack frame, so each line names
 * the class, method and source line that logged it. Each public method calls generateTag directly,
 * which is what keeps the caller at stack index 2; calling these methods from another wrapper
 * would tag the wrapper instead.
 */
package com.pelrenia.uimodule.util;

import android.util.Log;

/**
 * 日志工具类，tag取调用处的“类名.方法名(L:行号)”
 */
public class LogUtils {

    private static String generateTag() {
        // [0] is this method, [1] the LogUtils method, [2] its caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        // lastIndexOf gives -1 for a class in no package, so the +1 keeps the whole name; an inner
        // class keeps its $ suffix.
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
    }

    public static void v(String content) {
        // String.valueOf turns a null content into the text "null" rather than passing null to
        // Log.
        Log.v(generateTag(), String.valueOf(content));
    }

    public static void d(String content) {
        Log.d(generateTag(), String.valueOf(content));
    }

    public static void i(String content) {
        Log.i(generateTag(), String.valueOf(content));
    }

    public static void w(String content) {
        Log.w(generateTag(), String.valueOf(content));
    }

    public static void w(Throwable tr) {
        Log.w(generateTag(), tr);
    }

    public static void e(String content) {
        Log.e(generateTag(), String.valueOf(content));
    }

    public static void e(String content, Throwable tr) {
        Log.e(generateTag(), String.valueOf(content), tr);
    }
}
