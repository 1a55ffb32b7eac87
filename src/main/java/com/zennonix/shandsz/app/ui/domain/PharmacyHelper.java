/*
 * Getter and setter pairs for one course: drug fields, begin and end times and alarm data, with no
 * parsing, checks or logic of its own.
 */
package com.zennonix.shandsz.app.ui.domain;

/**
 * A course for one drug with up to three daily alarm times; alarm_tixingidstr holds their ids.
 */
public class PharmacyHelper {

	/**
	 * Integer id, null until set.
	 */
	private Integer tid;
	private String drug_name;
	/**
	 * Type, dosage, way and injection are all free text.
	 */
	private String drug_type;
	private String dosage;
	private String pharmacy_way;
	private String injection;
	/**
	 * begin_time and end_time are plain strings; nothing here checks their format or that begin
	 * comes before end.
	 */
	private String begin_time;
	private String end_time;
	/**
	 * One string; nothing here splits or checks it.
	 */
	private String alarm_time;
	private String alarm_tixingidstr;
	/**
	 * Text, not a number.
	 */
	private String frequency;
	/**
	 * The three state ints are separate fields, one for each alarm slot, and read 0 when never
	 * set.
	 */
	private int first_alarm_state;
	private int second_alarm_state;
	private int third_alarm_state;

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
	public String getDrug_type() {
		return drug_type;
	}
	public void setDrug_type(String drug_type) {
		this.drug_type = drug_type;
	}
	public String getDosage() {
		return dosage;
	}
	public void setDosage(String dosage) {
		this.dosage = dosage;
	}
	public String getPharmacy_way() {
		return pharmacy_way;
	}
	public void setPharmacy_way(String pharmacy_way) {
		this.pharmacy_way = pharmacy_way;
	}
	public String getInjection() {
		return injection;
	}
	public void setInjection(String injection) {
		this.injection = injection;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getAlarm_time() {
		return alarm_time;
	}
	public void setAlarm_time(String alarm_time) {
		this.alarm_time = alarm_time;
	}
	public String getAlarm_tixingidstr() {
		return alarm_tixingidstr;
	}
	public void setAlarm_tixingidstr(String alarm_tixingidstr) {
		this.alarm_tixingidstr = alarm_tixingidstr;
	}
	public String getFrequency() {
		return frequency;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public int getFirst_alarm_state() {
		return first_alarm_state;
	}
	public void setFirst_alarm_state(int first_alarm_state) {
		this.first_alarm_state = first_alarm_state;
	}
	public int getSecond_alarm_state() {
		return second_alarm_state;
	}
	public void setSecond_alarm_state(int second_alarm_state) {
		this.second_alarm_state = second_alarm_state;
	}
	public int getThird_alarm_state() {
		return third_alarm_state;
	}
	public void setThird_alarm_state(int third_alarm_state) {
		this.third_alarm_state = third_alarm_state;
	}
}
