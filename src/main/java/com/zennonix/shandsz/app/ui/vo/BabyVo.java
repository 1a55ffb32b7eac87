package com.zennonix.shandsz.app.ui.vo;

/**
 * The baby profile as stored in preferences; sex is the stored int as text.
 */
public class BabyVo {

	private String birthday;
	private String headUrl;
	private String name;
	private String sex;

	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
}
