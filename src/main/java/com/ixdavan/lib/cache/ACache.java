/*
 * Per-key file cache in the ACache folder of the app cache directory, shared through one lazily
 * created instance. put writes the expiry time in milliseconds, a newline, then the value.
 * getAsString reads the whole file, splits it at the first newline, and deletes the file when the
 * header is missing or the time has passed. I/O errors are printed and swallowed, so callers only
 * ever see a missing value.
 */
package com.ixdavan.lib.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件缓存：每个key一个文件（应用缓存目录下的ACache目录），文件首行为到期时间；过期内容读取时删除并返回null
 */
public class ACache {

    private static ACache mInstance;
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    /**
     * The method is synchronized so that two first calls create a single instance; the context is
     * used only on that first call.
     */
    public static synchronized ACache get(Context context) {
        if (mInstance == null) {
            mInstance = new ACache(new File(context.getCacheDir(), "ACache"));
        }
        return mInstance;
    }

    /**
     * 永久保存
     */
    public void put(String key, String value) {
        put(key, value, -1);
    }

    /**
     * @param saveTime 保存时间（秒），小于0为永久
     */
    public void put(String key, String value, int saveTime) {
        // Multiplying by 1000L keeps the product in long: saveTime 3,000,000 gives 3,000,000,000
        // ms, beyond int's range. saveTime 60 expires 60,000 ms after the write, and a negative
        // saveTime uses Long.MAX_VALUE, which the clock never passes.
        long deadline = saveTime < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + saveTime * 1000L;
        try {
            OutputStream out = new FileOutputStream(newFile(key));
            try {
                out.write((deadline + "\n" + value).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有缓存、读取失败或已过期时返回null
     */
    public String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            String text = out.toString("UTF-8");
            int line = text.indexOf('\n');
            // Only the first newline splits, so the value itself may contain newlines. A header
            // that is not a number raises NumberFormatException, which returns null but leaves the
            // file in place.
            if (line < 0 || System.currentTimeMillis() > Long.parseLong(text.substring(0, line))) {
                file.delete();
                return null;
            }
            return text.substring(line + 1);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    private File newFile(String key) {
        // The file name is the decimal hashCode of key, so a null key throws NullPointerException
        // here.
        return new File(mDir, String.valueOf(key.hashCode()));
    }
}
