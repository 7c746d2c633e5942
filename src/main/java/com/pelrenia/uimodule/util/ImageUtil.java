/*
 * Prepares pictures by decoding files, rotating or shrinking them, and always writing the result
 * as JPEG whatever the source format was. decodeScaled samples down on decode and then scales to
 * fit a box; writeCompressed lowers JPEG quality step by step toward a size target, while save
 * writes at one fixed quality. The public methods differ in box, target path and failure handling:
 * rotatedBitmap and getImage log and return, compressImage returns null,
 * compressAccordingResolution throws.
 */
package com.pelrenia.uimodule.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：旋转、按尺寸缩小、按大小压缩，结果都写成JPEG文件
 */
public class ImageUtil {

    /**
     * getImage缩小到的最大宽高
     */
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;
    /**
     * 压缩后文件的目标大小(KB)
     */
    private static final int MAX_SIZE_KB = 100;

    /**
     * 图片Exif中是否记录了旋转角度
     */
    public static boolean needRotate(String path) {
        return BitmapUtil.readPictureDegree(path) != 0;
    }

    /**
     * 按Exif角度把srcPath转正后写到dstPath
     */
    public static void rotatedBitmap(Context context, String srcPath, String dstPath) {
        int degree = BitmapUtil.readPictureDegree(srcPath);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // With degree 0 the matrix is identity, so the picture is only re-encoded at quality 100.
        matrix.postRotate(degree);
        // For 90 or 270 degrees width and height swap, e.g. 3000x4000 becomes 4000x3000.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        try {
            save(rotated, dstPath, 100);
        } catch (IOException e) {
            LogUtils.w(e);
        }
    }

    /**
     * 把srcPath缩小到480x800以内，再压缩到约100KB以内，写到dstPath(两者可以相同)
     */
    public static void getImage(String srcPath, String dstPath) {
        // The same path works for source and destination because the whole picture is decoded into
        // memory before the file is opened for writing.
        Bitmap bitmap = decodeScaled(srcPath, MAX_WIDTH, MAX_HEIGHT);
        if (bitmap == null) {
            return;
        }
        try {
            writeCompressed(bitmap, dstPath);
        } catch (IOException e) {
            LogUtils.w(e);
        }
    }

    /**
     * 把path压缩到约100KB以内，写到同目录下的“compress_文件名”，失败时返回null
     */
    public static File compressImage(String path) {
        Bitmap bitmap = decodeScaled(path, MAX_WIDTH, MAX_HEIGHT);
        if (bitmap == null) {
            return null;
        }
        File src = new File(path);
        // E.g. /sdcard/a.png gives /sdcard/compress_a.png, keeping the old extension although the
        // content written is JPEG.
        File dst = new File(src.getParentFile(), "compress_" + src.getName());
        try {
            writeCompressed(bitmap, dst.getAbsolutePath());
            return dst;
        } catch (IOException e) {
            LogUtils.w(e);
            return null;
        }
    }

    /**
     * 按分辨率缩小到maxWidth x maxHeight以内(保持比例)，写到dstPath
     */
    public static void compressAccordingResolution(String srcPath, int maxWidth, int maxHeight,
                                                   String dstPath) throws IOException {
        Bitmap bitmap = decodeScaled(srcPath, maxWidth, maxHeight);
        if (bitmap == null) {
            // Turns a decode failure into an exception so the caller cannot mistake it for
            // success.
            throw new IOException("cannot decode " + srcPath);
        }
        save(bitmap, dstPath, 90);
    }

    /**
     * 解码并按比例缩小到maxWidth x maxHeight以内(先用2的幂采样省内存)，不放大；解码失败返回null
     */
    private static Bitmap decodeScaled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles only while both halved sides still reach the box, so the decode never
        // drops below it; e.g. 4000x3000 into 480x800 stops at sample 2 because 3000/4=750 is
        // under 800, decoding about 2000x1500.
        while (options.outWidth / (sample * 2) >= maxWidth
                && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio makes both sides fit; in the example min(0.24, 0.53)=0.24 yields
        // 480x360, while a ratio of 1 or more leaves small pictures unscaled.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(),
                (float) maxHeight / bitmap.getHeight());
        if (scale < 1f) {
            // Math.max keeps a very thin picture from rounding a side down to 0 pixels, which
            // createScaledBitmap would reject.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    /**
     * 逐步降低质量直到不超过100KB(质量最低到10)，再写文件
     */
    private static void writeCompressed(Bitmap bitmap, String dstPath) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Integer division lets anything under 101 KB count as 100 and pass; quality steps 100, 90
        // ... 10 and the loop stops at 10 even if the output is still larger.
        while (baos.size() / 1024 > MAX_SIZE_KB && quality > 10) {
            // Clearing the buffer makes size measure only the newest encoding instead of all
            // attempts together.
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The destination is opened only once the final bytes are known, so the trial encodings
        // never touch the file.
        FileOutputStream fos = new FileOutputStream(dstPath);
        try {
            baos.writeTo(fos);
        } finally {
            fos.close();
        }
    }

    private static void save(Bitmap bitmap, String dstPath, int quality) throws IOException {
        FileOutputStream fos = new FileOutputStream(dstPath);
        try {
            // compress returns false when it cannot encode; raising here makes that visible to
            // callers, and the finally still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos)) {
                throw new IOException("cannot write " + dstPath);
            }
        } finally {
            fos.close();
        }
    }
}
