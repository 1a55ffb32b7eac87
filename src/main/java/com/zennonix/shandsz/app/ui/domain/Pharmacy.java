/*
 * Getter and setter pairs for an Integer id, a drug name and a remark, with no checks.
 */
package com.zennonix.shandsz.app.ui.domain;

/**
 * A custom drug.
 */
public class Pharmacy {

	/**
	 * Null until setTid is called.
	 */
	private Integer tid;
	private String drug_name;
	private String remark;

	public Integer getTid() {
		return tid;
	}
	public void setTid(Integer tid) {
		this.tid = tid;
	}
	public String getDrug_name() {
		return drug_name;
	}
	public void setDrug_name(String drug_name) {
		this.drug_name = drug_name;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
