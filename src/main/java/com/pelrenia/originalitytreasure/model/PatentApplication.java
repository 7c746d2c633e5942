/*
 * Serializable form data for a patent application, with a getter and setter for every field. The
 * recording has two fields: temSoundUrl holds the local file path, and soundrecordurl holds the
 * uploaded address. Nothing in this class links them, so uploading the file and storing its
 * address is left to the caller.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 专利申请时填写的信息，提交给 patentMarkAction!registPatent.do。
 * 在申请页和选择服务页之间通过 Intent 传递，所以实现 Serializable。
 */
public class PatentApplication implements Serializable {
    /** 【creationid】：原创id */
    private String creationid;
    /** 【patentName】：专利名称 */
    private String patentName;
    /** 【soundrecordurl】：录音文件的 OSS 地址 */
    private String soundrecordurl;
    /** 【use】：用途说明 */
    private String use;
    /** 【email】：邮箱地址 */
    private String email;
    /** 【servetype】：服务类型 */
    private String servetype;
    /** 【patentGenre】：专利类别 */
    private String patentGenre;
    /** 本地录音文件路径，上传后得到 soundrecordurl */
    private String temSoundUrl;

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

    public String getSoundrecordurl() {
        return soundrecordurl;
    }

    public void setSoundrecordurl(String soundrecordurl) {
        this.soundrecordurl = soundrecordurl;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getServetype() {
        return servetype;
    }

    /**
     * servetype and patentGenre are stored as given. The class does not check them against each
     * other or against any price list.
     */
    public void setServetype(String servetype) {
        this.servetype = servetype;
    }

    public String getPatentGenre() {
        return patentGenre;
    }

    public void setPatentGenre(String patentGenre) {
        this.patentGenre = patentGenre;
    }

    /**
     * Holds a local path; serialization carries it as an ordinary field alongside the rest of the
     * form.
     */
    public String getTemSoundUrl() {
        return temSoundUrl;
    }

    public void setTemSoundUrl(String temSoundUrl) {
        this.temSoundUrl = temSoundUrl;
    }
}
