/*
 * Holds one inbox notification as plain string fields, each described by its own comment, with
 * getters and setters and no logic. Coded fields such as typesystem, type and state keep their
 * code as text, so callers compare against strings, for example "0" rather than 0.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class OrderMessage implements Serializable {

	/**
	 * 【id】：该用户在该模块的排序id
	 */
	private String id;
	/**
	 * 【userid】：用户id
	 */
	private String userid;
	/**
	 * 【time】：消息时间
	 */
	private String time;
	/**
	 * 【typesystem】：
	 *收件箱类型（1为交易通知，2为商家通知，3为系统通知）
	 */
	private String typesystem;
	/**
	 * 【type】：类型（0订单，1商标，2版权）
	 */
	private String type;
	/**
	 * 【content】：消息内容
	 */
	private String content;
	/**
	 * 【state】：消息状态（0为未读，1为已读）
	 */
	private String state;
	/**
	 * 【businessid】：业务id(订单id,商标服务id)
	 */
	private String businessid;
	/**
	 * 【businessname】：业务名字(订单号,交易的商标服务名)
	 */
	private String businessname;


	/**
	 * Accessors return or store fields directly; none converts, validates or defaults a value, so
	 * an unset field reads as null.
	 */
	public String getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public String getTime() {
		return time;
	}

	public String getTypesystem() {
		return typesystem;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getState() {
		return state;
	}

	public String getBusinessid() {
		return businessid;
	}

	public String getBusinessname() {
		return businessname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTypesystem(String typesystem) {
		this.typesystem = typesystem;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setBusinessid(String businessid) {
		this.businessid = businessid;
	}

	public void setBusinessname(String businessname) {
		this.businessname = businessname;
	}

	/**
	 * 【manipulate】：操作
	 */
	private String manipulate;

	/**
	 * manipulate is declared after the other accessors but behaves like every other field here: a
	 * bare string, null until set.
	 */
	public String getManipulate() {
		return manipulate;
	}

	public void setManipulate(String manipulate) {
		this.manipulate = manipulate;
	}


}
