package com.zennonix.shandsz.app.ui;

import android.content.Context;

import com.zennonix.shandsz.app.ui.db.MyDbHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * App-wide state: the database helper (made by init) and the screen metrics HomeActivity stores.
 */
public class Constant {

	public static MyDbHelper dbHelper;

	public static int screenW;
	public static int screenH;
	public static float screenDensity;

	public static void init(Context context) {
		if (dbHelper == null) {
			dbHelper = new MyDbHelper(context);
		}
	}

	/**
	 * Local midnight of the day in ms: the day key of biaozhu.ts and of the period records.
	 */
	public static long trimTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * One ms before the midnight that starts the date's month: the month query bound of the period
	 * calendar, so the strict "ts > ?" bound still takes the first day's row, and days before the
	 * anchor day of that month are found too.
	 */
	public static long trimDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(trimTime(date));
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTimeInMillis() - 1;
	}
}
