/*
 * Read-only price entry. price stays a numeric string, and isElectron is compared as text against
 * "yes" rather than parsed as a boolean.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * 存证价格（certificationAction!getCertificationPrices.do 的列表项）。
 */
public class CertificationPrices {
    /** 【type】：存证方式名称 */
    private String type;
    /** 【price】：价格（数字字符串） */
    private String price;
    /** 【priceunit】：价格单位 */
    private String priceunit;
    /** 【isElectron】：是否电子证书，"yes" 为电子证书 */
    private String isElectron;

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceunit() {
        return priceunit;
    }

    public String getIsElectron() {
        return isElectron;
    }
}
