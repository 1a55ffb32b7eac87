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
	 * One ms before the day's midnight, so the strict "ts > ?" bound still takes that day's row.
	 */
	public static long trimDay(Date date) {
		return trimTime(date) - 1;
	}
}
