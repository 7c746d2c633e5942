/*
 * Carries one application record together with its nested creation details, bound to JSON by Gson
 * through @SerializedName keys and reached through getters and setters without logic. Most fields
 * also carry @Expose, but postcode, tel, receivername, intype and applicant do not, so a Gson
 * instance built with excludeFieldsWithoutExposeAnnotation leaves them out in both directions,
 * while a default Gson maps them all. Every scalar is a String, and remark has a getter but no
 * setter.
 */
package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ToTestifyDetails implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("userid")
    private String userid;
    @Expose
    @SerializedName("realname")
    private String realname;
    @Expose
    @SerializedName("linkman")
    private String linkman;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("type")
    private String type;
    /**
     * money is text; any arithmetic needs a parse that handles null and malformed values.
     */
    @Expose
    @SerializedName("money")
    private String money;
    @Expose
    @SerializedName("use")
    private String use;
    @Expose
    @SerializedName("creationid")
    private String creationid;
    @Expose
    @SerializedName("apptype")
    private String apptype;
    @Expose
    @SerializedName("cardnum")
    private String cardnum;

    public String getApptype() {
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setReceivername(String receivername) {
        this.receivername = receivername;
    }

    public String getPostcode() {

        return postcode;
    }

    public String getTel() {
        return tel;
    }

    public String getReceivername() {
        return receivername;
    }

    /**
     * Declared after their accessors; Java resolves fields anywhere in the class, so this
     * placement has no effect on behaviour.
     */
    private String postcode;
    private String tel;
    private String receivername;

    @SerializedName("intype")
    private String intype;
    @Expose
    @SerializedName("invoicename")
    private String invoicename;

    public String getIntype() {
        return intype;
    }

    public void setIntype(String intype) {
        this.intype = intype;
    }

    public String getInvoicename() {
        return invoicename;
    }

    public void setInvoicename(String invoicename) {
        this.invoicename = invoicename;
    }

    /**
     * Gson fills this from the nested JSON object under "creationDetail" by building an
     * OriginalityDetails; if the key is absent it stays null, so callers must check before reading
     * its fields.
     */
    @Expose
    @SerializedName("creationDetail")
    private OriginalityDetails creationDetail;

    public OriginalityDetails getCreationDetail() {
        return creationDetail;
    }

    public void setCreationDetail(OriginalityDetails creationDetail) {
        this.creationDetail = creationDetail;
    }

    /**
     * ctime, ptime, throughtime and availabletime are held as the strings the JSON carries;
     * nothing here parses or compares them.
     */
    @Expose
    @SerializedName("ctime")
    private String ctime;
    @Expose
    @SerializedName("ptime")
    private String ptime;
    @Expose
    @SerializedName("throughtime")
    private String throughtime;
    @Expose
    @SerializedName("state")
    private String state;
    @SerializedName("applicant")
    private String applicant;
    @Expose
    @SerializedName("expressstatus")
    private String expressstatus;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("availabletime")
    private String availabletime;
    @Expose
    @SerializedName("expressno")
    private String expressno;

    public String getTransno() {
        return transno;
    }

    public void setTransno(String transno) {
        this.transno = transno;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    /**
     * transno and orderno are separate keys, and nothing here links them to each other or to id.
     */
    @Expose
    @SerializedName("transno")
    private String transno;
    @Expose
    @SerializedName("orderno")
    private String orderno;
    @Expose
    @SerializedName("remark")
    private String remark;

    /**
     * Getter only: remark gets its value solely from deserialization.
     */
    public String getRemark() {
        return remark;
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvailabletime() {
        return availabletime;
    }

    public void setAvailabletime(String availabletime) {
        this.availabletime = availabletime;
    }

    public String getCreationid() {
        return creationid;
    }

    public void setCreationid(String creationid) {
        this.creationid = creationid;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExpressno() {
        return expressno;
    }

    public void setExpressno(String expressno) {
        this.expressno = expressno;
    }

    public String getExpressstatus() {
        return expressstatus;
    }

    public void setExpressstatus(String expressstatus) {
        this.expressstatus = expressstatus;
    }

    /**
     * id, like userid and creationid, is a string that is never parsed or compared inside the
     * class.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    /**
     * state, expressstatus and type keep their codes as text exactly as received; no set of
     * allowed values is enforced here.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getThroughtime() {
        return throughtime;
    }

    public void setThroughtime(String throughtime) {
        this.throughtime = throughtime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Like every other setter here it stores the argument as given, null included.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }
}
