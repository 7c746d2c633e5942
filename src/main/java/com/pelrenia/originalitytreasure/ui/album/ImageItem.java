/*
 * Holds one selected picture, its file name and path, read through getters by the album, gallery
 * and certification grid; sourcePath and isShowAdd are public fields without accessors.
 */
package com.pelrenia.originalitytreasure.ui.album;

/**
 * 已选图片（Bimp.tempSelectBitmap 中的一项）。
 */
public class ImageItem {
    /** 图片名称 */
    public String name;
    /** 图片路径 */
    public String imagePath;
    /** 压缩后的图片路径 */
    public String sourcePath;
    /** 是否显示为"添加"按钮 */
    public boolean isShowAdd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
