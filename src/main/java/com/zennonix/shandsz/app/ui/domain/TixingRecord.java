/*
 * A plain holder of six fields with getters and setters and no other logic.
 */
package com.zennonix.shandsz.app.ui.domain;

public class TixingRecord {

	/**
	 * The Integer fields start as null, so unboxing one of these getters into an int before its
	 * setter has run throws NullPointerException; tixingTime is a primitive and starts at 0.
	 */
	private Integer tid;
	private Integer tixingId;
	private String tixingTicker;
	private String tixingContext;
	private long tixingTime;
	private Integer tixingType;
	
	public Integer getTid() {
		return tid;
	}
	public void setTid(Integer tid) {
		this.tid = tid;
	}
	public Integer getTixingId() {
		return tixingId;
	}
	public void setTixingId(Integer tixingId) {
		this.tixingId = tixingId;
	}
	public String getTixingTicker() {
		return tixingTicker;
	}
	public void setTixingTicker(String tixingTicker) {
		this.tixingTicker = tixingTicker;
	}
	public String getTixingContext() {
		return tixingContext;
	}
	public void setTixingContext(String tixingContext) {
		this.tixingContext = tixingContext;
	}
	public long getTixingTime() {
		return tixingTime;
	}
	public void setTixingTime(long tixingTime) {
		this.tixingTime = tixingTime;
	}
	public Integer getTixingType() {
		return tixingType;
	}
	public void setTixingType(Integer tixingType) {
		this.tixingType = tixingType;
	}
	
	
	
	
	
}
