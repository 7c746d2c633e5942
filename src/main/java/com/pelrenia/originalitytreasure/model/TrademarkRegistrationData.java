/*
 * Holds the data for one trademark-protection application, both as a Gson-mapped JSON object and
 * as a Serializable object. Every field is bound by @SerializedName to an explicit JSON key and
 * exposed through plain getters and setters that do no checks. Serializable lets the whole object
 * travel in an Intent or Bundle.
 */
package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 商标保护申请数据
 *
 */
public class TrademarkRegistrationData implements Serializable {
	
	/**   申请用户 */
	@Expose
	@SerializedName("applyuser")
	private String applyuser;
	
	/**   创作名称 */
	@Expose
	@SerializedName("ideaname")
	private String ideaname;
	
	/**   用户身份证，或者营业执照的图片 */
	@Expose
	@SerializedName("idPicture")
	private String idPicture;
	
	@Expose
	@SerializedName("soundRecordUrl ")
	private String soundRecordUrl;
	
	/*编号*/
	@Expose
	@SerializedName("creationid")
	private String creationid;
	
	/**  申请的商标具体使用商品 */
	@Expose
	@SerializedName("use")
	private String use;
	
	/**  电话 */
	@Expose
	@SerializedName("tel")
	private String tel;

	/**  电子邮箱*/
	@Expose
	@SerializedName("email")
	private String email;

	/**  国别*/
	@Expose
	@SerializedName("country")
	private String country;
	
	/**  联系地址*/
	@Expose
	@SerializedName("address")
	private String address;

	/**
	 * Like the other String fields, it is null when its key is absent from the JSON.
	 */
	@Expose
	@SerializedName("creationContent")
	private String creationContent;

	/**
	 * The only numeric field. A missing key leaves it 0, and a non-numeric JSON string makes the
	 * whole Gson parse fail.
	 */
	@Expose
	@SerializedName("type")
	private int type;

	@Expose
	@SerializedName("location")
	private String location;

	@Expose
	@SerializedName("thumbnail")
	private String thumbnail;

	@Expose
	@SerializedName("zipCode")
	private String zipCode;

	/**  md5*/
	@Expose
	@SerializedName("md5")
	private String md5;

	/**  seconds*/
	@Expose
	@SerializedName("seconds")
	private String seconds;

	/**  licenseurl*/
	@Expose
	@SerializedName("licenseurl")
	private String licenseurl;

	/**  临时licenseurl*/
	@Expose
	@SerializedName("mTmpLicenseurl")
	private String mTmpLicenseurl;
	
	public String getApplyuser() {
		return applyuser;
	}

	public void setApplyuser(String applyuser) {
		this.applyuser = applyuser;
	}

	public String getIdeaname() {
		return ideaname;
	}

	public void setIdeaname(String ideaname) {
		this.ideaname = ideaname;
	}

	public String getIdPicture() {
		return idPicture;
	}

	public void setIdPicture(String idPicture) {
		this.idPicture = idPicture;
	}

	public String getSoundRecordUrl() {
		return soundRecordUrl;
	}

	public void setSoundRecordUrl(String soundRecordUrl) {
		this.soundRecordUrl = soundRecordUrl;
	}

	public String getCreationid() {
		return creationid;
	}

	public void setCreationid(String creationid) {
		this.creationid = creationid;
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

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreationContent() {
		return creationContent;
	}

	public void setCreationContent(String creationContent) {
		this.creationContent = creationContent;
	}

	/**
	 * Returns 0 both when the key was missing and when the JSON explicitly gave 0.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Takes any int. No range is enforced here.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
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

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public String getLicenseurl() {
		return licenseurl;
	}

	public void setLicenseurl(String licenseurl) {
		this.licenseurl = licenseurl;
	}

	/**
	 * The getter and setter keep the m prefix in their names, following the field name.
	 */
	public String getmTmpLicenseurl() {
		return mTmpLicenseurl;
	}

	/**
	 * Overwrites the value with no checks. Null is accepted.
	 */
	public void setmTmpLicenseurl(String mTmpLicenseurl) {
		this.mTmpLicenseurl = mTmpLicenseurl;
	}
	
}
