package com.zennonix.shandsz.app.ui.widgets.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Checks date text against a pattern.
 */
public class JudgeDate {
	/** True when the whole of date is a valid date in the form fmt. */
	public static boolean isDate(String date, String fmt) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return sdf.parse(date, pos) != null && pos.getIndex() == date.length();
	}
}
