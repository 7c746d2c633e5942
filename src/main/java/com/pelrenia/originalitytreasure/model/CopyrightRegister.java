package com.pelrenia.originalitytreasure.model;

/**
 * 版权登记时填写的信息，提交给 copyrightPhoneAction!registCopyright.do。
 */
public class CopyrightRegister {
    /** 【creationid】：原创id */
    private String creationid;
    /** 【copyrightName】：作品名称 */
    private String copyrightName;
    /** 【description】：作品说明 */
    private String description;
    /** 【email】：邮箱地址 */
    private String email;
    /** 【soundrecordurl】：录音文件的 OSS 地址 */
    private String soundrecordurl;

    /**
     * Returns null until setCreationid has been called, like every getter of this class.
     */
    public String getCreationid() {
        return creationid;
    }

    /**
     * No setter checks or trims its value, so null or empty text is stored as given.
     */
    public void setCreationid(String creationid) {
        this.creationid = creationid;
    }

    public String getCopyrightName() {
        return copyrightName;
    }

    public void setCopyrightName(String copyrightName) {
        this.copyrightName = copyrightName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSoundrecordurl() {
        return soundrecordurl;
    }

    /**
     * Pass the recording's OSS address, so the recording must be uploaded before this is set.
     */
    public void setSoundrecordurl(String soundrecordurl) {
        this.soundrecordurl = soundrecordurl;
    }
}
