/*
 * Builds the app's shared Universal Image Loader option sets once, as static fields. Each set
 * starts from the same base builder and adds only exact scaling, a rounded-corner displayer, or
 * both.
 */
package com.pelrenia.originalitytreasure.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The app's Universal Image Loader option sets. All of them cache in memory
 * and on disk and honour the EXIF orientation.
 */
public class DisplayImageOptionsUtil {

    /** 头像、列表图片 */
    public static DisplayImageOptions imageOptions = builder().build();

    /** 作品详情中的单张大图 */
    public static DisplayImageOptions imageOption = builder()
            .imageScaleType(ImageScaleType.EXACTLY).build();

    /** 发布作品的九宫格图片 */
    public static DisplayImageOptions publishImageOptions = builder()
            .imageScaleType(ImageScaleType.EXACTLY).build();

    /** 圆角图片 */
    public static DisplayImageOptions picRoundCornerOptions = builder()
            .displayer(new RoundedBitmapDisplayer(10)).build();

    /** 圆角视频缩略图 */
    public static DisplayImageOptions videoRoundCornerOptions = builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .displayer(new RoundedBitmapDisplayer(10)).build();

    /**
     * A new builder is made for each field, so settings added to one set never leak into another.
     * RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
     */
    private static DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
