/*
 * Serializable, mutable bundle of patent application details. Most fields have setters, but
 * postcode, designer, designeridcard and country have only getters, so those four stay null unless
 * filled reflectively or by deserialization. mTmpLicenseurl is client-side only and holds a local
 * file path waiting for upload.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 专利申请信息（旧版），在界面间通过 Intent 传递，所以实现 Serializable。
 */
public class Patent implements Serializable {
    /** 【creationid】：作品id */
    private String creationid;
    /** 【patentName】：专利名称 */
    private String patentName;
    /** 【use】：用途 */
    private String use;
    /** 【tel】：电话 */
    private String tel;
    /** 【email】：邮箱 */
    private String email;
    /** 【address】：邮寄地址 */
    private String address;
    /** 【postcode】：邮编 */
    private String postcode;
    /** 【soundrecordurl】：录音 */
    private String soundrecordurl;
    /** 【applicant】：申请人 */
    private String applicant;
    /** 【perorcompidcard】：申请人证件号 */
    private String perorcompidcard;
    /** 【designer】：设计人 */
    private String designer;
    /** 【designeridcard】：设计人证件号 */
    private String designeridcard;
    /** 【country】：国家 */
    private String country;
    /** 待上传的本地委托书文件路径，上传后置空 */
    private String mTmpLicenseurl;

    /**
     * The class checks nothing, so an empty or null creationid passes through unchanged.
     */
    public String getCreationid() {
        return creationid;
    }

    public void setCreationid(String creationid) {
        this.creationid = creationid;
    }

    public String getPatentName() {
        return patentName;
    }

    public void setPatentName(String patentName) {
        this.patentName = patentName;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getSoundrecordurl() {
        return soundrecordurl;
    }

    public void setSoundrecordurl(String soundrecordurl) {
        this.soundrecordurl = soundrecordurl;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getPerorcompidcard() {
        return perorcompidcard;
    }

    public void setPerorcompidcard(String perorcompidcard) {
        this.perorcompidcard = perorcompidcard;
    }

    public String getDesigner() {
        return designer;
    }

    public String getDesigneridcard() {
        return designeridcard;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The bean-style name keeps the m prefix, so the accessor pair is getmTmpLicenseurl and
     * setmTmpLicenseurl rather than getMTmpLicenseurl.
     */
    public String getmTmpLicenseurl() {
        return mTmpLicenseurl;
    }

    /**
     * The path is an ordinary, non-transient field, so it travels with the object whenever the
     * object is serialized.
     */
    public void setmTmpLicenseurl(String mTmpLicenseurl) {
        this.mTmpLicenseurl = mTmpLicenseurl;
    }
}
