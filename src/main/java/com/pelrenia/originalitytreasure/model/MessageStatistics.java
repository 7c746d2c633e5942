/*
 * Holds message counts for one inbox type as text: the inbox type code, the total and the unread
 * number, each read and set through plain accessors with no parsing or checks.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class MessageStatistics implements Serializable {

	/**
	 * 【typesystem】：
	 *收件箱类型（1为交易通知，2为商家通知，3为系统通知）
	 */
	private String typesystem;

	/**
	 * 【total】：消息总数
	 */
	private String total;
	/**
	 * 【num】：未读消息
	 */
	private String num;

	public String getTypesystem() {
		return typesystem;
	}

	public String getTotal() {
		return total;
	}

	public String getNum() {
		return num;
	}

	public void setTypesystem(String typesystem) {
		this.typesystem = typesystem;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
