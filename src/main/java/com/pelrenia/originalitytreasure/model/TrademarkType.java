/*
 * Read-only classification path of three strings, one per level from first to third. The class
 * does not check that the levels belong together.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 商标分类（一级、二级、三级）。
 */
public class TrademarkType {
    /** 【first】：一级分类 */
    private String first;
    /** 【second】：二级分类 */
    private String second;
    /** 【third】：三级分类 */
    private String third;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }
}
