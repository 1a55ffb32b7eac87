/*
 * Gathers many record lists plus one BabyVo and one DuePregnantVo into a single carrier object,
 * filled through setters and read back through getters. Each setter stores the given reference as
 * it is, so a caller that later changes its list also changes what this object returns. Every
 * field stays null until its setter runs, so readers must handle null as well as an empty list.
 */
package com.zennonix.shandsz.app.ui.vo;

import com.zennonix.shandsz.app.ui.domain.BabyGrow;
import com.zennonix.shandsz.app.ui.domain.BabyGrowRecord;
import com.zennonix.shandsz.app.ui.domain.Pharmacy;
import com.zennonix.shandsz.app.ui.domain.PharmacyHelper;
import com.zennonix.shandsz.app.ui.domain.PharmacyZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.domain.TixingRecord;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.ZidingyiTixing;

import java.util.List;

public class DataVo {
	
	private List<BabyGrow> babyGrowList;
	
	private List<BabyGrowRecord> babyGrowRecordList;
	
	private List<Record> biaozhuList;
	
	/**
	 * dayimaList, biyunyaoList and liliaoList all hold ZhouQiRecord, so the element type alone
	 * does not tell which list a record belongs to; the field it sits in is the only distinction
	 * kept here.
	 */
	private List<ZhouQiRecord> dayimaList;
	
	private List<ZhouQiRecord> biyunyaoList;
	
	private List<ZhouQiRecord> liliaoList;
	
	private List<Pharmacy> pharmacyList;

	private List<PharmacyHelper> pharmacyHelperList;
	
	private List<PharmacyZhouQiRecord> pharmacyZhouQiRecordList;
	
	/**
	 * baby and duePregnant are single objects rather than lists, so this carrier holds at most one
	 * of each.
	 */
	private BabyVo baby;
	
	private DuePregnantVo duePregnant;
	
	//提醒，自定义提醒
	private List<TixingRecord> tixingRecordList;
	
	/**
	 * Like the other lists, this one has no default value, so getZidingyiTixingList returns null
	 * until it is set.
	 */
	private List<ZidingyiTixing> zidingyiTixingList;
	
	/**
	 * Getters return the stored list itself, not a copy, so adding to or removing from the result
	 * changes this object's contents.
	 */
	public List<BabyGrow> getBabyGrowList() {
		return babyGrowList;
	}
	public void setBabyGrowList(List<BabyGrow> babyGrowList) {
		this.babyGrowList = babyGrowList;
	}
	public List<BabyGrowRecord> getBabyGrowRecordList() {
		return babyGrowRecordList;
	}
	public void setBabyGrowRecordList(List<BabyGrowRecord> babyGrowRecordList) {
		this.babyGrowRecordList = babyGrowRecordList;
	}
	public List<Record> getBiaozhuList() {
		return biaozhuList;
	}
	public void setBiaozhuList(List<Record> biaozhuList) {
		this.biaozhuList = biaozhuList;
	}
	public List<ZhouQiRecord> getDayimaList() {
		return dayimaList;
	}
	public void setDayimaList(List<ZhouQiRecord> dayimaList) {
		this.dayimaList = dayimaList;
	}
	public List<ZhouQiRecord> getBiyunyaoList() {
		return biyunyaoList;
	}
	public void setBiyunyaoList(List<ZhouQiRecord> biyunyaoList) {
		this.biyunyaoList = biyunyaoList;
	}
	public List<ZhouQiRecord> getLiliaoList() {
		return liliaoList;
	}
	public void setLiliaoList(List<ZhouQiRecord> liliaoList) {
		this.liliaoList = liliaoList;
	}
	public List<Pharmacy> getPharmacyList() {
		return pharmacyList;
	}
	public void setPharmacyList(List<Pharmacy> pharmacyList) {
		this.pharmacyList = pharmacyList;
	}
	public List<PharmacyHelper> getPharmacyHelperList() {
		return pharmacyHelperList;
	}
	public void setPharmacyHelperList(List<PharmacyHelper> pharmacyHelperList) {
		this.pharmacyHelperList = pharmacyHelperList;
	}
	public List<PharmacyZhouQiRecord> getPharmacyZhouQiRecordList() {
		return pharmacyZhouQiRecordList;
	}
	public void setPharmacyZhouQiRecordList(List<PharmacyZhouQiRecord> pharmacyZhouQiRecordList) {
		this.pharmacyZhouQiRecordList = pharmacyZhouQiRecordList;
	}
	public BabyVo getBaby() {
		return baby;
	}
	public void setBaby(BabyVo baby) {
		this.baby = baby;
	}
	public DuePregnantVo getDuePregnant() {
		return duePregnant;
	}
	public void setDuePregnant(DuePregnantVo duePregnant) {
		this.duePregnant = duePregnant;
	}
	public List<TixingRecord> getTixingRecordList() {
		return tixingRecordList;
	}
	public void setTixingRecordList(List<TixingRecord> tixingRecordList) {
		this.tixingRecordList = tixingRecordList;
	}
	public List<ZidingyiTixing> getZidingyiTixingList() {
		return zidingyiTixingList;
	}
	public void setZidingyiTixingList(List<ZidingyiTixing> zidingyiTixingList) {
		this.zidingyiTixingList = zidingyiTixingList;
	}
	
}
