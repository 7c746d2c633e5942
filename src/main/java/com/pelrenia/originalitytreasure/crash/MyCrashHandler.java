/*
 * Process-wide uncaught-exception handler reached through a lazy singleton. init must run early to
 * record the current default handler and install this one. uncaughtException then writes a
 * crash_yyyyMMdd_HHmmss.log file under Constants.Directorys.LOG and passes the exception on to the
 * saved handler.
 */
package com.pelrenia.originalitytreasure.crash;

import android.content.Context;
import android.os.Build;

import com.pelrenia.originalitytreasure.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's crash logger: an uncaught exception is written to
 * Directorys.LOG/crash_<time>.log with the app version and device, then handed on to the handler
 * that was installed before, which ends the process as usual.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static MyCrashHandler sInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private MyCrashHandler() {
    }

    public static synchronized MyCrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new MyCrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        // The previous handler is saved before it is replaced so the exception can be handed on
        // later; the context parameter is not used.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing, including a log directory that cannot be created, is caught
        // so that the previous handler still runs.
        try {
            // The file is named by local time down to the second.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            File log = new File(Constants.Directorys.LOG, "crash_" + time + ".log");
            log.getParentFile().mkdirs();
            PrintWriter writer = new PrintWriter(new FileWriter(log));
            writer.println("version: " + Constants.AppInfo.getVersionName());
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Without a previous handler, the exception stops here and this code does not end the
        // process.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
