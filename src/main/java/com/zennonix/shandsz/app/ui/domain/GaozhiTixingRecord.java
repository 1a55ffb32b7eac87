/*
 * Getter and setter pairs for one stage row: text, a day range, ordering and reminder fields, with
 * no logic of its own.
 */
package com.zennonix.shandsz.app.ui.domain;

/**
 * One stage of a notice programme; atState marks the current stage.
 */
public class GaozhiTixingRecord {

	private Integer tid;
	private String title;
	private String context;
	/**
	 * min_day and max_day are plain ints that start at 0; nothing here checks that min does not
	 * exceed max.
	 */
	private int min_day;
	private int max_day;
	/**
	 * Integer fields such as order_index and tixingId are null until set, unlike the int fields.
	 */
	private Integer order_index;
	/**
	 * An int, so a record that never had it set reads as 0.
	 */
	private int atState;
	private Integer tixingId;
	private String tixingDate;

	public Integer getTid() {
		return tid;
	}
	public void setTid(Integer tid) {
		this.tid = tid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public int getMin_day() {
		return min_day;
	}
	public void setMin_day(int min_day) {
		this.min_day = min_day;
	}
	public int getMax_day() {
		return max_day;
	}
	public void setMax_day(int max_day) {
		this.max_day = max_day;
	}
	public Integer getOrder_index() {
		return order_index;
	}
	public void setOrder_index(Integer order_index) {
		this.order_index = order_index;
	}
	public int getAtState() {
		return atState;
	}
	public void setAtState(int atState) {
		this.atState = atState;
	}
	public Integer getTixingId() {
		return tixingId;
	}
	public void setTixingId(Integer tixingId) {
		this.tixingId = tixingId;
	}
	public String getTixingDate() {
		return tixingDate;
	}
	public void setTixingDate(String tixingDate) {
		this.tixingDate = tixingDate;
	}
}
