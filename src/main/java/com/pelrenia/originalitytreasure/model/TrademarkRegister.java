/*
 * Carries five Gson-mapped string fields, each marked @Expose with a @SerializedName equal to its
 * field name, with plain accessors and no logic; a field whose key is absent stays null.
 */
package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrademarkRegister implements Serializable {
	/**
	 * 【email】：邮箱地址
	 */
	@Expose
	@SerializedName("email")
	private String email;
	/**
	 * The soundrecordurl accessors sit above the field they use; Java resolves fields anywhere in
	 * the class, so this order has no effect.
	 */
	public String getSoundrecordurl() {
		return soundrecordurl;
	}

	public void setSoundrecordurl(String soundrecordurl) {
		this.soundrecordurl = soundrecordurl;
	}

	/**
	 * 【soundrecordurl】：语音视频地址
	 */
	@Expose
	@SerializedName("soundrecordurl")
	private String soundrecordurl;

	/**
	 * 【creationid】：原创id
	 */
	@Expose
	@SerializedName("creationid")
	private String creationid;
	/**
	 * 【ideaname】：中文商标名称
	 */
	@Expose
	@SerializedName("ideaname")
	private String ideaname;
	/**
	 * 【use】：使用
	 */
	@Expose
	@SerializedName("use")
	private String use;

	/**
	 * Accessors return and store values unchanged; nothing checks the email format or whether
	 * creationid is empty.
	 */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCreationid() {
		return creationid;
	}

	public void setCreationid(String creationid) {
		this.creationid = creationid;
	}

	public String getIdeaname() {
		return ideaname;
	}

	public void setIdeaname(String ideaname) {
		this.ideaname = ideaname;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}
}
