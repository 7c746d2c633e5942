package com.pelrenia.originalitytreasure.util;

import android.content.Context;

import com.pelrenia.originalitytreasure.Constants;

import java.io.File;

/**
 * The app's cache cleaner behind Settings "清除缓存": the internal and
 * external cache folders of the app and its own cache folder on the SD card.
 */
public class DataClearUtil {

    private static File[] cacheDirs(Context context) {
        return new File[]{context.getCacheDir(), context.getExternalCacheDir(),
                new File(Constants.Directorys.CACHE)};
    }

    /**
     * Total size of the cache folders as display text, e.g. "1.5MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return Util.getDisplaySize(String.valueOf(size));
    }

    /**
     * Deletes everything inside the cache folders; the folders themselves stay.
     */
    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) {
            File[] children = dir == null ? null : dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    FileUtil.delete(child);
                }
            }
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}
