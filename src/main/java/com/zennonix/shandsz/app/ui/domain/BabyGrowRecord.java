/*
 * Getter and setter pairs over an Integer id and three strings, with no parsing or checks.
 */
package com.zennonix.shandsz.app.ui.domain;

/**
 * One growth diary entry: remark text and the comma-separated picture addresses.
 */
public class BabyGrowRecord {

	private Integer tid;
	/**
	 * Kept as text; no date format is enforced.
	 */
	private String creat_time;
	/**
	 * One string for all pictures; nothing here splits or checks it.
	 */
	private String imgs;
	private String remark;

	public Integer getTid() {
		return tid;
	}
	public void setTid(Integer tid) {
		this.tid = tid;
	}
	public String getCreat_time() {
		return creat_time;
	}
	public void setCreat_time(String creat_time) {
		this.creat_time = creat_time;
	}
	public String getImgs() {
		return imgs;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
