package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's file helper: copying, deleting, private files and storage roots.
 */
public class FileUtil {

    /**
     * Copies a file; a failure is only logged, and false is returned.
     */
    public static boolean copy(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            new File(destPath).getParentFile().mkdirs();
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(destPath);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Replaces the app's private file fileName with content.
     */
    public static void writeFile(Context context, String fileName, String content) {
        try {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** sd卡路径 */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** 手机卡(第二存储)路径, or null when the device has none. */
    public static String getPhoneCardSavePath() {
        return System.getenv("SECONDARY_STORAGE");
    }
}
