/*
 * Serializable trademark order detail holding order, applicant, fee, invoice and mailing data, all
 * as strings. Most fields are read-only; liceurl, md5 and size are the three with setters, so
 * these are the only values that can change after the object is filled. The fee strings price,
 * moneyofficial, moneyserve and moneytax are not checked against each other, so any sum needs
 * parsing first. No serialVersionUID is declared, so adding or removing a field changes the one
 * Java computes.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 商标订单详情（trademarkAction!trademarkInfo.do 返回的 data）。金额都是字符串。
 */
public class TrademarkDetails implements Serializable {
    /** 【id】：商标订单id */
    private String id;
    /** 【name】：商标名称 */
    private String name;
    /** 【number】：商标申请号 */
    private String number;
    /** 【ctime】：下单时间 */
    private String ctime;
    /** 【state】：商标状态 */
    private String state;
    /** 【trademarkPayState】：支付状态，"2" 已支付 */
    private String trademarkPayState;
    /** 【classifystate】：分类确认状态 */
    private String classifystate;
    /** 【price】：总价 */
    private String price;
    /** 【moneyofficial】：官费 */
    private String moneyofficial;
    /** 【moneyserve】：服务费 */
    private String moneyserve;
    /** 【moneytax】：税费 */
    private String moneytax;
    /** 【applyname】：申请人 */
    private String applyname;
    /** 【applicanttype】：申请人类型 */
    private String applicanttype;
    /** 【frontcardurl】：申请人身份证照片 */
    private String frontcardurl;
    /** 【liceurl】：委托书 */
    private String liceurl;
    /** 【licenseurl】：申请人营业执照 */
    private String licenseurl;
    /** 【md5】：文件md5 */
    private String md5;
    /** 【invoicename】：发票抬头 */
    private String invoicename;
    /** 【invoicetype】：发票类型 */
    private String invoicetype;
    /** 【receivername】：收件人 */
    private String receivername;
    /** 【address】：收件地址 */
    private String address;
    /** 【tel】：收件电话 */
    private String tel;
    /** 【postcode】：收件邮编 */
    private String postcode;
    /** 上传的委托书大小（M） */
    private String size;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getCtime() {
        return ctime;
    }

    public String getState() {
        return state;
    }

    public String getTrademarkPayState() {
        return trademarkPayState;
    }

    public String getClassifystate() {
        return classifystate;
    }

    public String getPrice() {
        return price;
    }

    public String getMoneyofficial() {
        return moneyofficial;
    }

    public String getMoneyserve() {
        return moneyserve;
    }

    public String getMoneytax() {
        return moneytax;
    }

    public String getApplyname() {
        return applyname;
    }

    public String getApplicanttype() {
        return applicanttype;
    }

    public String getFrontcardurl() {
        return frontcardurl;
    }

    public String getLiceurl() {
        return liceurl;
    }

    /**
     * One of the three setters. Nothing here validates the value, so an empty or null string is
     * stored as given.
     */
    public void setLiceurl(String liceurl) {
        this.liceurl = liceurl;
    }

    public String getLicenseurl() {
        return licenseurl;
    }

    public String getMd5() {
        return md5;
    }

    /**
     * md5 is stored as given, without checking its length or hex form.
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getInvoicename() {
        return invoicename;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public String getReceivername() {
        return receivername;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getPostcode() {
        return postcode;
    }

    /**
     * size can be set but has no getter in this class.
     */
    public void setSize(String size) {
        this.size = size;
    }
}
