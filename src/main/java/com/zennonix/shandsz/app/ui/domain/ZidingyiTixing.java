/*
 * Getter and setter pairs for one reminder, with no logic of its own.
 */
package com.zennonix.shandsz.app.ui.domain;

/**
 * A custom reminder. type 1 once, 2 daily, 3 weekdays, 4 chosen days; week and tixingId are
 * comma-separated lists for the weekly types.
 */
public class ZidingyiTixing {

	private Integer tid;
	private String tixingId;
	/**
	 * week and tixingId are one string each; nothing here splits them.
	 */
	private String week;
	private String timeDescribe;
	private String remark;
	/**
	 * An unset type reads 0, which is none of the types 1 to 4.
	 */
	private int type;
	/**
	 * Text, not a time value.
	 */
	private String tixingTime;

	public Integer getTid() {
		return tid;
	}
	public void setTid(Integer tid) {
		this.tid = tid;
	}
	public String getTixingId() {
		return tixingId;
	}
	public void setTixingId(String tixingId) {
		this.tixingId = tixingId;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public String getTimeDescribe() {
		return timeDescribe;
	}
	public void setTimeDescribe(String timeDescribe) {
		this.timeDescribe = timeDescribe;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTixingTime() {
		return tixingTime;
	}
	public void setTixingTime(String tixingTime) {
		this.tixingTime = tixingTime;
	}
}
