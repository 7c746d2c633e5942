/*
 * Holds one creation's file metadata in public string fields that callers may use directly or
 * through the matching accessors, both touching the same storage. Only time has a default, "0";
 * every other field is null until set. toString prints all twelve fields, showing unset ones as
 * "null".
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class OriginalityInfo implements Serializable{

	public String name, content, thumbnail, ossObjectkey, size, md5, type;
	/**
	 * Starts as "0" rather than null, so code that reads time before it is set gets a parseable
	 * zero.
	 */
	public String time = "0";
	public String userId;
	public String updatetime, tmpUrl, firstTime;
	

	
	/**
	 * Fields appear in declaration order, for example "OriginalityInfo [name=a, content=null, ...,
	 * time=0, ...]" when only name has been set to "a".
	 */
	@Override
	public String toString() {
		return "OriginalityInfo [name=" + name + ", content=" + content
				+ ", thumbnail=" + thumbnail + ", ossObjectkey=" + ossObjectkey
				+ ", size=" + size + ", md5=" + md5 + ", type=" + type
				+ ", time=" + time + ", userId=" + userId + ", updatetime="
				+ updatetime + ", tmpUrl=" + tmpUrl + ", firstTime="
				+ firstTime + "]";
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public void setOssObjectkey(String ossObjectkey) {
		this.ossObjectkey = ossObjectkey;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public void setTmpUrl(String tmpUrl) {
		this.tmpUrl = tmpUrl;
	}
	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}
	public String getName() {
		return name;
	}
	public String getContent() {
		return content;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public String getOssObjectkey() {
		return ossObjectkey;
	}
	public String getSize() {
		return size;
	}
	public String getMd5() {
		return md5;
	}
	public String getType() {
		return type;
	}
	public String getTime() {
		return time;
	}
	public String getUserId() {
		return userId;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public String getTmpUrl() {
		return tmpUrl;
	}
	public String getFirstTime() {
		return firstTime;
	}
	

}
