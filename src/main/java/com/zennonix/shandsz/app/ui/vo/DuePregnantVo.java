/*
 * Holds a group of due-date values as plain Strings: the year, month and day of the last
 * calculation, a cycle value, a plan value, the current week, and ten milestones that each pair a
 * value field with a matching _date field. Nothing here parses, computes or checks these values;
 * callers fill them through the setters and read them back unchanged. Because every field is a
 * String, empty text, null and malformed dates all pass through, and any date arithmetic must be
 * done by the caller.
 */
package com.zennonix.shandsz.app.ui.vo;

public class DuePregnantVo {

	/**
	 * 最后一次计算时间year，month，day
	 */
    private String last_yujing_year;
    /**
     * The last calculation date is split across three Strings with no link between them, so
     * setting one part does not update the others; a caller must write all three to keep a
     * consistent date.
     */
    private String last_yujing_month;
    private String last_yujing_day;
    /**
     * 预产的周期
     */
    private String zhouqi;
    /**
     * plan carries no comment and is only stored and returned here; its format is whatever the
     * code that fills it writes.
     */
    private String plan;
    /**
     * 当前怀孕周期
     */
    private String nowinweek;
    
    /**
     * 14天预产期
     */
    private String fourteenday;
    /**
     * 14天预产期对应日期
     */
    private String fourteenday_date;
    /**
     * 35天预产期
     */
    private String thirty_fiveday;
    /**
     * 35天预产期对应日期
     */
    private String thirty_fiveday_date;
    /**
     * 12周预产期
     */
    private String twelveweek;
    /**
     * 12周预产期对应日期
     */
    private String twelveweek_date;
    /**
     * 20周预产期
     */
    private String twentyweek;
    /**
     * 20周预产期对应日期
     */
    private String twentyweek_date;
    /**
     * 40天预产期
     */
    private String fortyday;
    /**
     * 40天预产期对应日期
     */
    private String fortyday_date;
    /**
     * 六个月预产期
     */
    private String sixmonth;
    /**
     * 六个月预产期对应日期
     */
    private String sixmonth_date;
    /**
     * 一岁预产期
     */
    private String oneage;
    /**
     * 一岁预产期对应日期
     */
    private String oneage_date;
    /**
     * 两岁预产期
     */
    private String twoage;
    /**
     * 两岁预产期对应日期
     */
    private String twoage_date;
    /**
     * 四岁预产期
     */
    private String fourage;
    /**
     * 四岁预产期对应日期
     */
    private String fourage_date;
    /**
     * 七岁预产期
     */
    private String sevenage;
    /**
     * 七岁预产期对应日期
     */
    private String sevenage_date;
    
    
	/**
	 * Accessors come in the same pairs as the fields: for each milestone, such as getFourteenday
	 * and getFourteenday_date, the two values are stored separately, so the date is not derived
	 * from the value and can disagree with it if only one is set.
	 */
	public String getLast_yujing_year() {
		return last_yujing_year;
	}
	public void setLast_yujing_year(String last_yujing_year) {
		this.last_yujing_year = last_yujing_year;
	}
	public String getLast_yujing_month() {
		return last_yujing_month;
	}
	public void setLast_yujing_month(String last_yujing_month) {
		this.last_yujing_month = last_yujing_month;
	}
	public String getLast_yujing_day() {
		return last_yujing_day;
	}
	public void setLast_yujing_day(String last_yujing_day) {
		this.last_yujing_day = last_yujing_day;
	}
	/**
	 * zhouqi is held as text, so any numeric use needs the caller to parse it, and an empty or
	 * non-numeric value fails at that point, not here.
	 */
	public String getZhouqi() {
		return zhouqi;
	}
	public void setZhouqi(String zhouqi) {
		this.zhouqi = zhouqi;
	}
	public String getPlan() {
		return plan;
	}
	public void setPlan(String plan) {
		this.plan = plan;
	}
	/**
	 * nowinweek is text as well, so comparing weeks as Strings would put "10" before "9"; parse
	 * them to numbers before comparing.
	 */
	public String getNowinweek() {
		return nowinweek;
	}
	public void setNowinweek(String nowinweek) {
		this.nowinweek = nowinweek;
	}
	public String getFourteenday() {
		return fourteenday;
	}
	public void setFourteenday(String fourteenday) {
		this.fourteenday = fourteenday;
	}
	public String getFourteenday_date() {
		return fourteenday_date;
	}
	public void setFourteenday_date(String fourteenday_date) {
		this.fourteenday_date = fourteenday_date;
	}
	public String getThirty_fiveday() {
		return thirty_fiveday;
	}
	public void setThirty_fiveday(String thirty_fiveday) {
		this.thirty_fiveday = thirty_fiveday;
	}
	public String getThirty_fiveday_date() {
		return thirty_fiveday_date;
	}
	public void setThirty_fiveday_date(String thirty_fiveday_date) {
		this.thirty_fiveday_date = thirty_fiveday_date;
	}
	public String getTwelveweek() {
		return twelveweek;
	}
	public void setTwelveweek(String twelveweek) {
		this.twelveweek = twelveweek;
	}
	public String getTwelveweek_date() {
		return twelveweek_date;
	}
	public void setTwelveweek_date(String twelveweek_date) {
		this.twelveweek_date = twelveweek_date;
	}
	public String getTwentyweek() {
		return twentyweek;
	}
	public void setTwentyweek(String twentyweek) {
		this.twentyweek = twentyweek;
	}
	public String getTwentyweek_date() {
		return twentyweek_date;
	}
	public void setTwentyweek_date(String twentyweek_date) {
		this.twentyweek_date = twentyweek_date;
	}
	public String getFortyday() {
		return fortyday;
	}
	public void setFortyday(String fortyday) {
		this.fortyday = fortyday;
	}
	public String getFortyday_date() {
		return fortyday_date;
	}
	public void setFortyday_date(String fortyday_date) {
		this.fortyday_date = fortyday_date;
	}
	public String getSixmonth() {
		return sixmonth;
	}
	public void setSixmonth(String sixmonth) {
		this.sixmonth = sixmonth;
	}
	public String getSixmonth_date() {
		return sixmonth_date;
	}
	public void setSixmonth_date(String sixmonth_date) {
		this.sixmonth_date = sixmonth_date;
	}
	public String getOneage() {
		return oneage;
	}
	public void setOneage(String oneage) {
		this.oneage = oneage;
	}
	public String getOneage_date() {
		return oneage_date;
	}
	public void setOneage_date(String oneage_date) {
		this.oneage_date = oneage_date;
	}
	public String getTwoage() {
		return twoage;
	}
	public void setTwoage(String twoage) {
		this.twoage = twoage;
	}
	public String getTwoage_date() {
		return twoage_date;
	}
	public void setTwoage_date(String twoage_date) {
		this.twoage_date = twoage_date;
	}
	public String getFourage() {
		return fourage;
	}
	public void setFourage(String fourage) {
		this.fourage = fourage;
	}
	public String getFourage_date() {
		return fourage_date;
	}
	public void setFourage_date(String fourage_date) {
		this.fourage_date = fourage_date;
	}
	public String getSevenage() {
		return sevenage;
	}
	public void setSevenage(String sevenage) {
		this.sevenage = sevenage;
	}
	public String getSevenage_date() {
		return sevenage_date;
	}
	/**
	 * This is the last accessor pair; adding a milestone means adding both a value field and a
	 * _date field with their four accessors, to keep the pairing intact.
	 */
	public void setSevenage_date(String sevenage_date) {
		this.sevenage_date = sevenage_date;
	}
    
}
