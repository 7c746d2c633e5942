package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CopyrightDetails {
	@Expose
	@SerializedName("id")
	private String id;
	@Expose
	@SerializedName("copyrightName")
	private String copyrightName;
	@Expose
	@SerializedName("creationid")
	private String creationid;
	@Expose
	@SerializedName("copyrightstate")
	private String copyrightstate;
	@Expose
	@SerializedName("ctime")
	private String ctime;
	@Expose
	@SerializedName("typestatus")
	private String typestatus;
	@Expose
	@SerializedName("copyrighttrade")
	private String copyrighttrade;
	@Expose
	@SerializedName("moneyofficial")
	private String moneyofficial;
	@Expose
	@SerializedName("moneyserve")
	private String moneyserve;
	@Expose
	@SerializedName("moneytax")
	private String moneytax;
	/**
	 * totalMoney is stored as received; nothing here adds moneyofficial, moneyserve and moneytax
	 * to produce it, so the parts and the total can disagree if a caller sets them separately.
	 */
	@Expose
	@SerializedName("totalMoney")
	private String totalMoney;
	@Expose
	@SerializedName("soundrecordurl")
	private String soundrecordurl;
	@Expose
	@SerializedName("paytype")
	private String paytype;
	@Expose
	@SerializedName("location")
	private String location;
	@Expose
	@SerializedName("size")
	private String size;
	@Expose
	@SerializedName("remark")
	private String remark;
	@Expose
	@SerializedName("copyrightserve")
	private String copyrightserve;
	@Expose
	@SerializedName("copyrightcontactionId")
	private String copyrightcontactionId;
	@Expose
	@SerializedName("copyrightcontactionName")
	private String copyrightcontactionName;
	@Expose
	@SerializedName("copyrightreceiverName")
	private String copyrightreceiverName;
	@Expose
	@SerializedName("copyrightreceiverId")
	private String copyrightreceiverId;
	@Expose
	@SerializedName("copyrightreceiverAddress")
	private String copyrightreceiverAddress;
	@Expose
	@SerializedName("cardnum")
	private String cardnum;
	@Expose
   @SerializedName("applytype")
	private String applytype;
	@Expose
   @SerializedName("copyrightreceiverTel")
	private String copyrightreceiverTel;
	@Expose
   @SerializedName("copyrightreceiverPostcode")
	private String copyrightreceiverPostcode;
	@Expose
   @SerializedName("copyrightinvoiceName")
	private String copyrightinvoiceName;
	@SerializedName("copyrightinvoiceType")
	private String copyrightinvoiceType;
	/**
	 * md5, seconds and size arrive as text, so any numeric comparison has to parse first;
	 * comparing the strings directly orders "10" before "9".
	 */
	@Expose
	@SerializedName("md5")
	private String md5;
	@Expose
	@SerializedName("seconds")
	private String seconds;
	@Expose
	@SerializedName("thumbnail")
	private String thumbnail;
	@Expose
	@SerializedName("type")
	private String type;
	/**
	 * Bound to the key "creatOne" exactly as spelled; changing either the key string or the JSON
	 * source's spelling stops Gson from matching it.
	 */
	@Expose
	@SerializedName("creatOne")
	private String creatOne;



	/**
	 * Each accessor below returns or stores the field directly, with no copying, trimming or null
	 * check, so an empty or null value passes through unchanged.
	 */
	public String getCopyrightinvoiceType() {
		return copyrightinvoiceType;
	}

	public void setCopyrightinvoiceType(String copyrightinvoiceType) {
		this.copyrightinvoiceType = copyrightinvoiceType;
	}

	public String getCopyrightinvoiceName() {
		return copyrightinvoiceName;
	}

	public void setCopyrightinvoiceName(String copyrightinvoiceName) {
		this.copyrightinvoiceName = copyrightinvoiceName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCopyrightName() {
		return copyrightName;
	}

	public void setCopyrightName(String copyrightName) {
		this.copyrightName = copyrightName;
	}

	/**
	 * creationid is kept as a string; nothing in this class checks that it refers to an existing
	 * record.
	 */
	public String getCreationid() {
		return creationid;
	}

	public void setCreationid(String creationid) {
		this.creationid = creationid;
	}

	public String getCopyrightstate() {
		return copyrightstate;
	}

	public void setCopyrightstate(String copyrightstate) {
		this.copyrightstate = copyrightstate;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getTypestatus() {
		return typestatus;
	}

	public void setTypestatus(String typestatus) {
		this.typestatus = typestatus;
	}

	public String getCopyrighttrade() {
		return copyrighttrade;
	}

	public void setCopyrighttrade(String copyrighttrade) {
		this.copyrighttrade = copyrighttrade;
	}

	public String getMoneyofficial() {
		return moneyofficial;
	}

	public void setMoneyofficial(String moneyofficial) {
		this.moneyofficial = moneyofficial;
	}

	public String getMoneyserve() {
		return moneyserve;
	}

	public void setMoneyserve(String moneyserve) {
		this.moneyserve = moneyserve;
	}

	public String getMoneytax() {
		return moneytax;
	}

	public void setMoneytax(String moneytax) {
		this.moneytax = moneytax;
	}

	/**
	 * Returns the total exactly as deserialized or last set, not a recomputed sum.
	 */
	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getSoundrecordurl() {
		return soundrecordurl;
	}

	public void setSoundrecordurl(String soundrecordurl) {
		this.soundrecordurl = soundrecordurl;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCopyrightserve() {
		return copyrightserve;
	}

	public void setCopyrightserve(String copyrightserve) {
		this.copyrightserve = copyrightserve;
	}

	public String getCopyrightcontactionId() {
		return copyrightcontactionId;
	}

	public void setCopyrightcontactionId(String copyrightcontactionId) {
		this.copyrightcontactionId = copyrightcontactionId;
	}

	public String getCopyrightcontactionName() {
		return copyrightcontactionName;
	}

	public void setCopyrightcontactionName(String copyrightcontactionName) {
		this.copyrightcontactionName = copyrightcontactionName;
	}

	public String getCopyrightreceiverName() {
		return copyrightreceiverName;
	}

	public void setCopyrightreceiverName(String copyrightreceiverName) {
		this.copyrightreceiverName = copyrightreceiverName;
	}

	public String getCopyrightreceiverId() {
		return copyrightreceiverId;
	}

	public void setCopyrightreceiverId(String copyrightreceiverId) {
		this.copyrightreceiverId = copyrightreceiverId;
	}

	public String getCopyrightreceiverAddress() {
		return copyrightreceiverAddress;
	}

	public void setCopyrightreceiverAddress(String copyrightreceiverAddress) {
		this.copyrightreceiverAddress = copyrightreceiverAddress;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getApplytype() {
		return applytype;
	}

	public void setApplytype(String applytype) {
		this.applytype = applytype;
	}

	public String getCopyrightreceiverTel() {
		return copyrightreceiverTel;
	}

	public void setCopyrightreceiverTel(String copyrightreceiverTel) {
		this.copyrightreceiverTel = copyrightreceiverTel;
	}

	public String getCopyrightreceiverPostcode() {
		return copyrightreceiverPostcode;
	}

	public void setCopyrightreceiverPostcode(String copyrightreceiverPostcode) {
		this.copyrightreceiverPostcode = copyrightreceiverPostcode;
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

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Like the other accessors this pair has no side effects, so callers may set fields in any
	 * order.
	 */
	public String getCreatOne() {
		return creatOne;
	}

	public void setCreatOne(String creatOne) {
		this.creatOne = creatOne;
	}
}
