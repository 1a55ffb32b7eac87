package com.zennonix.shandsz.app.ui.domain;

/**
 * A period, contraceptive or physiotherapy course. tid -1 matches no row until the database
 * sets it; an end of 0 or less means the course is still open.
 */
public class ZhouQiRecord {

	private int tid = -1;
	private long start;
	private long end;

	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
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
