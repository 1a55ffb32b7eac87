package com.zennonix.shandsz.app.ui.vo;

/**
 * A notice stage drawn on the calendar: its date ("yyyy-MM-dd HH:mm") and name.
 */
public class GaoZhiRecord {

	private String date;
	private String name;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
