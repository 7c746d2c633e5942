package com.pelrenia.originalitytreasure.util;

import android.os.Environment;

import com.pelrenia.originalitytreasure.Constants;

import java.io.File;
import java.io.IOException;

/**
 * The app's update-file helper of UpdateVersionService: the APK is
 * downloaded to Directorys.DOWNLOAD/<app name>.apk.
 */
public class UpdateVersionUtil {

    public static File updateFile;
    public static boolean isCreateFileSucess;

    /**
     * Creates the (empty) APK file; isCreateFileSucess is false without an SD card or on failure.
     */
    public static void createFile(String appName) {
        isCreateFileSucess = false;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        updateFile = new File(Constants.Directorys.DOWNLOAD, appName + ".apk");
        try {
            updateFile.getParentFile().mkdirs();
            if (!updateFile.exists()) {
                updateFile.createNewFile();
            }
            isCreateFileSucess = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
