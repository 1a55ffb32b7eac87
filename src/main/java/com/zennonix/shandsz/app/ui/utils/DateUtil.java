package com.zennonix.shandsz.app.ui.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 日期格式化工具
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * Pattern shared by every method without a fmt argument, so those methods accept and return
	 * only year-month-day text.
	 */
	private static String format = "yyyy-MM-dd";
	private static SimpleDateFormat sdf = new SimpleDateFormat(format);

	/**
	 * 
	 * 给一个日期加上天数，返回新的日期
	 * 
	 * @param date
	 */
	public static String addDays(String date, int days, String fmt) {
		// Returns null when date does not parse with fmt.
		SimpleDateFormat dateFormat = new SimpleDateFormat(fmt);
		String s = null;
		try {
			Date dateTime = dateFormat.parse(date);
			// Calendar days, so a 23- or 25-hour day at a daylight saving change still counts as
			// one.
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateTime);
			cal.add(Calendar.DAY_OF_MONTH, days);
			s = dateFormat.format(cal.getTime());

		} catch (ParseException e) {
		}

		return s;
	}

	public static String addDays(String date, int days) {
		return addDays(date, days, format);
	}

	/**
	 * 返回两个日期间的日期集合，包括开始结束两天
	 * 
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public static List<String> getDates(String startDate, String endDate) {
		// Both ends are included. An end before the start gives an empty list, and a parse failure
		// also returns an empty list.
		List<String> dts = new ArrayList<String>();
		try {
			long beginTime = sdf.parse(startDate).getTime();
			long endTime = sdf.parse(endDate).getTime();
			long oneDay = 24 * 60 * 60 * 1000;
			Date date;
			while (beginTime <= endTime) {
				date = new Date(beginTime);
				dts.add(sdf.format(date));
				// Half a day past the next midnight, then back to that date's midnight, so a 23- or
				// 25-hour day at a daylight saving change still steps exactly one date.
				beginTime = sdf.parse(sdf.format(new Date(beginTime + oneDay + oneDay / 2))).getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dts;

	}

	/**
	 * 计算两天日期相隔天数
	 * 
	 * @param startDay
	 * @param endDay
	 * @return
	 */
	public static int computeDays(String startDay, String endDay,String fmt) {

		SimpleDateFormat sdf = new SimpleDateFormat(fmt);

		// Stays -1 on parse failure, which callers cannot tell apart from a real one-day-backwards
		// result.
		int result = -1;
		try {
			Date smdate=sdf.parse(startDay);
			Date bdate=sdf.parse(endDay);
			Calendar cal = Calendar.getInstance();    
		    cal.setTime(smdate);    
		    // The daylight saving offset is added, so the span is counted in local clock time and
		    // a 23-hour day at the change still counts as a whole day.
		    long startMillis = cal.getTimeInMillis() + cal.get(Calendar.DST_OFFSET);
		    cal.setTime(bdate);    
		    long endMillis = cal.getTimeInMillis() + cal.get(Calendar.DST_OFFSET);
		    // Division truncates toward zero: 36 hours gives 1 and -36 hours gives -1.
		    long between_days=(endMillis-startMillis)/(1000*3600*24);    
		      
		   result= Integer.parseInt(String.valueOf(between_days));   
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * 得到当日日期字符串
	 * 
	 * @return
	 */
	public static String getNowTime() {
		return sdf.format(new Date());
	}
	
	
	/**
	 * Formatting then reparsing drops everything finer than fmt. For "yyyy-MM-dd" this gives
	 * today's local midnight. Returns 0 if parsing fails.
	 */
	public static long getNowTime(String fmt) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		String time = sdf.format(new Date());
		long millis=0;
		try {
			millis = sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}

	/**
	 * 得到当前小时
	 * 
	 * @return
	 */
	public static int getNowHour() {
		// Local time zone, 0 to 23.
		Date date = new Date();
		return date.getHours();
	}

	/**
	 * 得到当前日期分
	 * 
	 * @return
	 */
	public static int getNowMins() {
		Date date = new Date();
		return date.getMinutes();
	}

	public static String date2Str(Date date) {
		return sdf.format(date);
	}
	
	public static String date2Str(Date date,String fmt) {
		SimpleDateFormat sp = new SimpleDateFormat(fmt);
		return sp.format(date);
	}

	/**
	 * 将时间日期字符串转换成DATE
	 * 
	 * @param fmt
	 * @param date
	 * @return
	 */
	public static Date str2Date(String fmt,String date) throws ParseException {
		SimpleDateFormat sp = new SimpleDateFormat(fmt);
		return sp.parse(date);
	}
	
	/**
	 * 将时间日期字符串转换成毫秒数
	 * @throws ParseException 
	 */
	public static long str2TimeMillis(String fmt,String date) throws ParseException{
		SimpleDateFormat sp = new SimpleDateFormat(fmt);	
		Date dt = sp.parse(date);
		return dt.getTime();
	}

	/**
	 * 计算两天日期相隔天数
	 * 
	 * @param smdate
	 * @param bdate
	 * @return
	 */
	public static int daysBetween(Date smdate, String bdate)
			throws ParseException {
		return DateUtil.daysBetween(smdate, DateUtil.sdf.parse(bdate));
	}

	public static int daysBetween(String smdate, Date bdate)
			throws ParseException {
		return DateUtil.daysBetween(DateUtil.sdf.parse(smdate), bdate);
	}

	public static int daysBetween(String smdate, String bdate)
			throws ParseException {
		return DateUtil.daysBetween(DateUtil.sdf.parse(smdate),
				DateUtil.sdf.parse(bdate));
	}
	/**
	 * 计算两天日期相隔月份
	 * @param smdate
	 * @param bdate
	 * @return
	 * @throws ParseException
	 */
	public static int monthsBetween(String smdate,String bdate) throws ParseException{
		return DateUtil.monthsBetween(DateUtil.sdf.parse(smdate),DateUtil.sdf.parse(bdate));
	}
	
	/**
	 * 计算两天日期相隔月份
	 * @param smdate
	 * @param bdate
	 * @return
	 * @throws ParseException
	 */
	public static int monthsBetween(Date smdate,Date bdate) throws ParseException{
		Calendar cal1 = new GregorianCalendar();  
        cal1.setTime(smdate);  
          
        Calendar cal2 = new GregorianCalendar();  
        cal2.setTime(bdate);  
          
        // Only year and month fields count, days are ignored: the 31st of one month to the 1st of
        // the next gives 1.
        return (cal2.get(Calendar.YEAR)-cal1.get(Calendar.YEAR)) * 12 + cal2 .get(Calendar.MONTH)- cal1.get(Calendar.MONTH);  
	}

	public static int daysBetween(Date smdate, Date bdate)
			throws ParseException {
		// Both dates are round-tripped through yyyy-MM-dd to drop the time of day, so two times on
		// the same day give 0.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		smdate = sdf.parse(sdf.format(smdate));
		bdate = sdf.parse(sdf.format(bdate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		long startMillis = cal.getTimeInMillis();
		cal.setTime(bdate);
		long endMillis = cal.getTimeInMillis();
		// Both are midnights, so rounding absorbs the hour that a daylight saving change adds or
		// removes.
		long between_days = Math.round((endMillis - startMillis) / (1000 * 3600 * 24d));

		return Integer.parseInt(String.valueOf(between_days));
	}

}
