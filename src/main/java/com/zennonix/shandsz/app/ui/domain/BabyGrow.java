/*
 * Getter and setter pairs over an Integer id and three strings; height and weight stay as text, so
 * no unit or number format is checked here.
 */
package com.zennonix.shandsz.app.ui.domain;

/**
 * One growth measurement: date, height and weight as entered.
 */
public class BabyGrow {

	/**
	 * Integer, so it is null until set.
	 */
	private Integer tid;
	private String creat_time;
	private String height;
	private String weight;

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
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
}
