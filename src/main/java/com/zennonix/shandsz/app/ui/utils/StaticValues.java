/*
 * Holds shared string constants: a preference file name, keys, module values, reminder keys, and
 * the EID sent with requests. The single mutable member is the static isUpdate flag. getMD5Token
 * builds the request token by passing EID and a millisecond string to ZthzUtil.md5, which returns
 * the lower-case hex MD5 of the UTF-8 bytes.
 */
package com.zennonix.shandsz.app.ui.utils;

/**
 * Preference file and keys, module keys, and the values sent to the clinic servers.
 */
public class StaticValues {

	/** 首选项文件 */
	public static final String SHANDA_SP = "SHANDA_SP";

	/** 登录信息：首选项的键，也是网页里meta的name */
	public static final String MATENAME = "MATENAME";
	/** 请求头中登录信息的名字 */
	public static final String SHANDA_MATENAME = "SHANDA_MATENAME";
	/**
	 * Each of these string values is the same text as its constant name.
	 */
	public static final String UID = "UID";
	public static final String ACTIATETYPE = "ACTIATETYPE";
	/** 最后一次备份数据的MD5 */
	public static final String BEIFENMD5 = "BEIFENMD5";
	/** 医院编号，随每个请求发送 */
	public static final String EID = "sdsz";

	/** 启动后检查一次版本更新 */
	public static boolean isUpdate = true;

	/**
	 * The module values below are short lower-case strings that differ from their constant names,
	 * so any comparison must use these values.
	 */
	public static final String MODULE_KEY = "MODULE_KEY";
	public static final String MODULE_YUYUE = "yuyue";
	public static final String MODULE_WENYISHENG = "wenyisheng";
	public static final String MODULE_ME = "me";
	public static final String MODULE_JINGLI = "jingli";
	public static final String MODULE_BABY = "baby";
	public static final String MODULE_TIXING = "tixing";
	public static final String MODULE_CHAXUN = "chaxun";
	public static final String MODULE_PAIDUI = "paidui";
	public static final String MODULE_ZIXUN = "zixun";

	/**
	 * Baby profile keys. Their string values match the constant names.
	 */
	public static final String BABY_NAME = "BABY_NAME";
	public static final String BABY_BIRTHDAY = "BABY_BIRTHDAY";
	public static final String BABY_SEX = "BABY_SEX";
	public static final String BABY_HEAD = "BABY_HEAD";

	/** 预产期：最后一次月经的年月日、周期、计划、当前孕周 */
	public static final String DUEGRENGNANT_LAST_YUJING_YEAR = "DUEGRENGNANT_LAST_YUJING_YEAR";
	public static final String DUEGRENGNANT_LAST_YUJING_MONTH = "DUEGRENGNANT_LAST_YUJING_MONTH";
	public static final String DUEGRENGNANT_LAST_YUJING_DAY = "DUEGRENGNANT_LAST_YUJING_DAY";
	public static final String DUEGRENGNANT_ZHOUQI = "DUEGRENGNANT_ZHOUQI";
	public static final String DUEGRENGNANT_PLAN = "DUEGRENGNANT_PLAN";
	public static final String DUEGRENGNANT_NOWINWEEK = "DUEGRENGNANT_NOWINWEEK";
	/** 各提醒的开关(boolean)与日期(String) */
	public static final String DUEGRENGNANT_FOURTEENDAY = "DUEGRENGNANT_FOURTEENDAY";
	public static final String DUEGRENGNANT_FOURTEENDAY_DATE = "DUEGRENGNANT_FOURTEENDAY_DATE";
	public static final String DUEGRENGNANT_THIRTY_FIVEDAY = "DUEGRENGNANT_THIRTY_FIVEDAY";
	public static final String DUEGRENGNANT_THIRTY_FIVEDAY_DATE = "DUEGRENGNANT_THIRTY_FIVEDAY_DATE";
	public static final String DUEGRENGNANT_TWELVEWEEK = "DUEGRENGNANT_TWELVEWEEK";
	public static final String DUEGRENGNANT_TWELVEWEEK_DATE = "DUEGRENGNANT_TWELVEWEEK_DATE";
	public static final String DUEGRENGNANT_TWENTYWEEK = "DUEGRENGNANT_TWENTYWEEK";
	public static final String DUEGRENGNANT_TWENTYWEEK_DATE = "DUEGRENGNANT_TWENTYWEEK_DATE";
	public static final String DUEGRENGNANT_FORTYDAY = "DUEGRENGNANT_FORTYDAY";
	public static final String DUEGRENGNANT_FORTYDAY_DATE = "DUEGRENGNANT_FORTYDAY_DATE";
	public static final String DUEGRENGNANT_SIXMONTH = "DUEGRENGNANT_SIXMONTH";
	public static final String DUEGRENGNANT_SIXMONTH_DATE = "DUEGRENGNANT_SIXMONTH_DATE";
	public static final String DUEGRENGNANT_ONEAGE = "DUEGRENGNANT_ONEAGE";
	public static final String DUEGRENGNANT_ONEAGE_DATE = "DUEGRENGNANT_ONEAGE_DATE";
	public static final String DUEGRENGNANT_TWOAGE = "DUEGRENGNANT_TWOAGE";
	public static final String DUEGRENGNANT_TWOAGE_DATE = "DUEGRENGNANT_TWOAGE_DATE";
	public static final String DUEGRENGNANT_FOURAGE = "DUEGRENGNANT_FOURAGE";
	public static final String DUEGRENGNANT_FOURAGE_DATE = "DUEGRENGNANT_FOURAGE_DATE";
	public static final String DUEGRENGNANT_SEVENAGE = "DUEGRENGNANT_SEVENAGE";
	public static final String DUEGRENGNANT_SEVENAGE_DATE = "DUEGRENGNANT_SEVENAGE_DATE";

	/** 高质提醒：方案id、方案名、是否已选方案(boolean) */
	public static final String GAOZHI_FANGAN_ID = "GAOZHI_FANGAN_ID";
	public static final String GAOZHI_FANGAN_NAME = "GAOZHI_FANGAN_NAME";
	public static final String GAOZHI_TIXING_TYPE = "GAOZHI_TIXING_TYPE";

	/**
	 * Token of a request sent at millis: the MD5 of EID followed by the same millis that goes in
	 * the timespace header, so the server can check it from the eid and timespace headers.
	 */
	public static String getMD5Token(String millis) {
		// For millis "1000" the hashed text is "sdsz1000", and the token is its 32-character hex
		// digest. The server can rebuild it only if it receives the same millis string.
		return ZthzUtil.md5(EID + millis);
	}
}
