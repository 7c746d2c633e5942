/*
 * Serializable patent order detail. Nearly every field is read-only and typed String, including
 * money amounts and status codes, so callers must parse amounts and compare codes as strings.
 * Setters exist only for liceurl, reduceurl, location, md5 and size, so just those five can be
 * changed in place. size is write-only: it has a setter but no getter.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 专利订单详情（patentMarkAction!patentInfo.do 返回的 data）。
 * confmoney、moneyofficial、moneyserve、moneytax 是数字字符串。
 */
public class PatentDetails implements Serializable {
    /** 【id】：专利订单id */
    private String id;
    /** 【name】：专利名称 */
    private String name;
    /** 【number】：专利申请号 */
    private String number;
    /** 【type】：原创类型 */
    private String type;
    /** 【ctime】：下单时间 */
    private String ctime;
    /** 【state】：专利状态 */
    private String state;
    /** 【stategenre】："2" 价格待确认 */
    private String stategenre;
    /** 【patentgenre】：专利类别 */
    private String patentgenre;
    /** 【patentgenreStr】：专利类别名称 */
    private String patentgenreStr;
    /** 【paystates】：支付状态 */
    private String paystates;
    /** 【paystateofficial】：官费支付状态 */
    private String paystateofficial;
    /** 【paystateserve】：服务费支付状态 */
    private String paystateserve;
    /** 【confmoney】：确认金额 */
    private String confmoney;
    /** 【moneyofficial】：官费 */
    private String moneyofficial;
    /** 【moneyserve】：服务费 */
    private String moneyserve;
    /** 【moneytax】：税费 */
    private String moneytax;
    /** 【applicant】：申请人 */
    private String applicant;
    /** 【personorcompany】：申请人类型 */
    private String personorcompany;
    /** 【perorcompidcard】：申请人证件号码 */
    private String perorcompidcard;
    /** 【mobile】：收件电话 */
    private String mobile;
    /** 【address】：收件地址 */
    private String address;
    /** 【zipcode】：收件邮编 */
    private String zipcode;
    /** 【receivername】：收件人 */
    private String receivername;
    /** 【invoicename】：发票抬头 */
    private String invoicename;
    /** 【invoicetype】：发票类型 */
    private String invoicetype;
    /** 【liceurl】：委托书 */
    private String liceurl;
    /** 【reduceurl】：费用减缓证明 */
    private String reduceurl;
    /** 【location】：原创文件地址 */
    private String location;
    /** 【md5】：原创文件md5 */
    private String md5;
    /** 【seconds】：音视频时长 */
    private String seconds;
    /** 【thumbnail】：视频缩略图 */
    private String thumbnail;
    /** 【remark】：文本内容 */
    private String remark;
    /** 【creatOne】："2" 表示只有标题 */
    private String creatOne;
    /** 上传文件的大小（M） */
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

    /**
     * Unlike OriginalityDetails, type is a String here, so a missing value is null, not 0.
     */
    public String getType() {
        return type;
    }

    public String getCtime() {
        return ctime;
    }

    public String getState() {
        return state;
    }

    /**
     * Compare with "2".equals(getStategenre()) so that a missing value counts as not pending
     * instead of throwing.
     */
    public String getStategenre() {
        return stategenre;
    }

    public String getPatentgenre() {
        return patentgenre;
    }

    public String getPatentgenreStr() {
        return patentgenreStr;
    }

    /**
     * paystates, paystateofficial and paystateserve are separate codes; this class does not derive
     * the overall state from the two partial ones.
     */
    public String getPaystates() {
        return paystates;
    }

    public String getPaystateofficial() {
        return paystateofficial;
    }

    public String getPaystateserve() {
        return paystateserve;
    }

    /**
     * A numeric string such as "1200.00". Parsing it with BigDecimal avoids binary rounding of
     * cents, and a null or empty value must be handled before parsing.
     */
    public String getConfmoney() {
        return confmoney;
    }

    public String getMoneyofficial() {
        return moneyofficial;
    }

    public String getMoneyserve() {
        return moneyserve;
    }

    /**
     * No field is computed from another, so confmoney is not guaranteed to equal moneyofficial
     * plus moneyserve plus moneytax.
     */
    public String getMoneytax() {
        return moneytax;
    }

    public String getApplicant() {
        return applicant;
    }

    public String getPersonorcompany() {
        return personorcompany;
    }

    public String getPerorcompidcard() {
        return perorcompidcard;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getReceivername() {
        return receivername;
    }

    public String getInvoicename() {
        return invoicename;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    /**
     * liceurl and reduceurl have setters, so the document addresses can be replaced on an existing
     * order object without rebuilding it.
     */
    public String getLiceurl() {
        return liceurl;
    }

    public void setLiceurl(String liceurl) {
        this.liceurl = liceurl;
    }

    public String getReduceurl() {
        return reduceurl;
    }

    public void setReduceurl(String reduceurl) {
        this.reduceurl = reduceurl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Test with "2".equals(getCreatOne()) to detect a title-only work; any other value, including
     * null, fails that check.
     */
    public String getCreatOne() {
        return creatOne;
    }

    /**
     * With no getter, a value set here is visible only to code that reads fields directly, for
     * example through reflection or serialization.
     */
    public void setSize(String size) {
        this.size = size;
    }
}
