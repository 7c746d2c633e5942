/*
 * Read-only package price row. Price and size each come as a number string plus a separate unit
 * string, so showing either one needs both parts. Nothing here converts between units.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 空间套餐价格（老版本空间购买页的列表项）。
 */
public class SpacePrices {
    /** 【id】：套餐id */
    private String id;
    /** 【price】：价格 */
    private String price;
    /** 【priceunit】：价格单位 */
    private String priceunit;
    /** 【size】：空间大小 */
    private String size;
    /** 【sizeunit】：空间大小单位 */
    private String sizeunit;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceunit() {
        return priceunit;
    }

    public String getSize() {
        return size;
    }

    public String getSizeunit() {
        return sizeunit;
    }
}
