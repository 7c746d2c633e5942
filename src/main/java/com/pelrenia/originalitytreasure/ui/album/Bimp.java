package com.pelrenia.originalitytreasure.ui.album;

import java.util.ArrayList;

/**
 * The app's holder of the picture selection, shared by the album, the
 * camera result in MainAct and the picture certification screen.
 */
public class Bimp {

    /** 已选择的图片 */
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
