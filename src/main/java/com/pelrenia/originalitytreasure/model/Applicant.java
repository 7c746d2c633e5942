/*
 * Mutable applicant bean with getter and setter pairs for the id, name, card number, type and
 * three picture URLs. userid has only a setter. No field is checked, so null or empty values pass
 * through as given. All fields are Strings, which keeps the object serializable for passing in
 * Intent extras.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 申请人。type：1 个人，2 企业，3 个体工商户（见 AddApplicantAct）。
 * 在界面间通过 Intent/Bundle 传递，所以实现 Serializable。
 */
public class Applicant implements Serializable {
    /** 【id】：申请人id */
    private String id;
    /** 【applicantName】：申请人名称 */
    private String applicantName;
    /** 【cardnum】：证件号码 */
    private String cardnum;
    /** 【type】：申请人类型（数字字符串） */
    private String type;
    /** 【frontcardurl】：身份证正面照片 */
    private String frontcardurl;
    /** 【reversecardUrl】：身份证反面照片 */
    private String reversecardUrl;
    /** 【liceurl】：营业执照照片 */
    private String liceurl;
    /** 【userid】：用户id */
    private String userid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    /**
     * type holds the number as text, so compare it as a string, for example "2" for an enterprise.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrontcardurl() {
        return frontcardurl;
    }

    public void setFrontcardurl(String frontcardurl) {
        this.frontcardurl = frontcardurl;
    }

    public String getReversecardUrl() {
        return reversecardUrl;
    }

    public void setReversecardUrl(String reversecardUrl) {
        this.reversecardUrl = reversecardUrl;
    }

    public String getLiceurl() {
        return liceurl;
    }

    public void setLiceurl(String liceurl) {
        this.liceurl = liceurl;
    }

    /**
     * userid has a setter but no getter in this class.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }
}
