/*
 * Read-only record of one receipt row. Its five string fields have getters and no setters, so
 * values are filled from outside the class and only read afterwards. Type is a plain code string
 * and is not parsed into a number.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 电子凭证列表项（老版本）。
 */
public class ReceiptInfo {
    /** 【name】：作品名称 */
    private String name;
    /** 【type】：作品类型，2 图片 3 音频 4 视频 6 文字，其它为文件 */
    private String type;
    /** 【size】：文件大小 */
    private String size;
    /** 【md5】：文件md5 */
    private String md5;
    /** 【ctime】：创建时间 */
    private String ctime;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public String getCtime() {
        return ctime;
    }
}
