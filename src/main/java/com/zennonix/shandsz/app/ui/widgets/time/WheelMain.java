package com.zennonix.shandsz.app.ui.widgets.time;

import android.view.View;

import com.zennonix.shandsz.app.ui.R;

import java.util.Calendar;

/**
 * Date and time picker made of the wheels {@code year}, {@code month}, {@code day}, {@code hour}
 * and {@code mins} inside the given view. Without a date only the hour and minute wheels show.
 */
public class WheelMain {
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private View view;
	private boolean hasTime;
	private boolean hasDate;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/** Screen height in pixels; the wheels' text size follows it. */
	public int screenheight;

	public WheelMain(View view, boolean hasTime, boolean hasDate) {
		this.view = view;
		this.hasTime = hasTime;
		this.hasDate = hasDate;
	}

	/** Time only: the date part is today. */
	public void initDateTimePicker(int h, int m) {
		Calendar cal = Calendar.getInstance();
		initDateTimePicker(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), h, m);
	}

	/** month is 0-based, as in {@link Calendar#MONTH}. */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = wheel(R.id.year, START_YEAR, END_YEAR, "年", false, year - START_YEAR, hasDate);
		wv_month = wheel(R.id.month, 1, 12, "月", true, month, hasDate);
		wv_day = wheel(R.id.day, 1, daysOfMonth(), "日", true, day - 1, hasDate);
		wv_hours = wheel(R.id.hour, 0, 23, "时", true, h, hasTime);
		wv_mins = wheel(R.id.mins, 0, 59, "分", true, m, hasTime);
		OnWheelChangedListener monthListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wv_day.setAdapter(new NumericAdapter(1, daysOfMonth()));
			}
		};
		wv_year.addChangingListener(monthListener);
		wv_month.addChangingListener(monthListener);
	}

	private WheelView wheel(int id, int min, int max, String label, boolean cyclic, int current, boolean shown) {
		WheelView wheel = (WheelView) view.findViewById(id);
		wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
		wheel.setAdapter(new NumericAdapter(min, max));
		wheel.setCyclic(cyclic);
		wheel.setLabel(label);
		wheel.setCurrentItem(current);
		if (screenheight > 0) {
			wheel.setTextSize(screenheight / 40);
		}
		return wheel;
	}

	private int daysOfMonth() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** "yyyy-MM-dd HH:mm", or "HH:mm" without a date. */
	public String getTime() {
		String time = String.format("%02d:%02d", getHour(), getMins());
		if (!hasDate) {
			return time;
		}
		String date = String.format("%d-%02d-%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		return hasTime ? date + " " + time : date;
	}

	public int getHour() {
		return wv_hours.getCurrentItem();
	}

	public int getMins() {
		return wv_mins.getCurrentItem();
	}

	/** Whole numbers from min to max, two digits at least. */
	private static class NumericAdapter implements WheelAdapter {
		private int min;
		private int max;

		NumericAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format("%02d", min + index);
		}

		@Override
		public int getMaximumLength() {
			return Math.max(2, String.valueOf(max).length());
		}
	}
}
