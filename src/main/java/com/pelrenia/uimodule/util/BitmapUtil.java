/*
 * Maps a picture file's Exif orientation tag to a clockwise angle in degrees, which ImageUtil uses
 * to turn photos upright.
 */
package com.pelrenia.uimodule.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtil {

    /**
     * 读取图片Exif中记录的旋转角度(0、90、180、270)，读取失败时为0
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL and so gives 0; mirrored or transposed
            // orientations also fall to the default 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtils.w(e);
            return 0;
        }
    }
}
