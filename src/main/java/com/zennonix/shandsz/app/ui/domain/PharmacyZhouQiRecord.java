/*
 * Getter and setter pairs for one course row with its drug name, group type and a start and end
 * value.
 */
package com.zennonix.shandsz.app.ui.domain;

/**
 * A medication course shown on the calendar; type 0-8 picks the drug group.
 */
public class PharmacyZhouQiRecord {

	/**
	 * Starts at -1 rather than 0, so an unsaved record reads as -1.
	 */
	private int tid = -1;
	private String pharmacy_name;
	/**
	 * An int, so an unset type reads 0, which is one of the valid groups.
	 */
	private int type;
	private long start;
	private long end;

	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public String getPharmacy_name() {
		return pharmacy_name;
	}
	public void setPharmacy_name(String pharmacy_name) {
		this.pharmacy_name = pharmacy_name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getStart() {
		return start;
	}
	public void setStart(long start) {
		this.start = start;
	}
	public long getEnd() {
		return end;
	}
	public void setEnd(long end) {
		this.end = end;
	}
}
