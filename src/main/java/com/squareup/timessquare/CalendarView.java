/*
 * Builds a Sunday-first month grid in code and redraws it whenever the shown month moves. The
 * constructor lays out a header with two step buttons, a weekday row and 42 cells, then showMonth
 * fills each cell from the month field, and pushMarks passes the stored mark lists and the day's
 * record to every cell. Cell clicks keep at most one selected date and report each select or
 * unselect. Month steps report the new month only after the grid has been redrawn.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.domain.PharmacyZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.vo.GaoZhiRecord;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Month calendar: a title with previous/next month buttons, a weekday header and a grid of
 * {@link CalendarCellView}s, starting on the current month. Marks set through the setters are
 * handed to every cell of the shown month.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

	/**
	 * onDateSelected fires when a cell of the shown month is clicked while not selected;
	 * onDateUnselected fires when the selected cell is clicked again.
	 */
	public interface OnDateSelectedListener {
		void onDateSelected(View v, Date date);

		void onDateUnselected(View v, Date date);
	}

	/**
	 * Called after the grid is redrawn, with the first day of the new month at 00:00.
	 */
	public interface OnMonthChangedListener {
		void onChangedToPreMonth(Date dateOfMonth);

		void onChangedToNextMonth(Date dateOfMonth);
	}

	/**
	 * Header labels in Sunday-first order, the same order showMonth lays the days out in.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/** First day of the shown month at 00:00. */
	private Calendar month = Calendar.getInstance();
	private TextView title;
	private MonthGrid grid;
	/**
	 * Six rows of seven: a 31-day month starting on Saturday needs 6 + 31 = 37 cells, and rows
	 * past the month are hidden.
	 */
	private CalendarCellView[] cells = new CalendarCellView[42];
	/**
	 * Midnight Date of the chosen cell, or null; it is matched with equals against cell dates, so
	 * it is highlighted again when the user leaves its month and comes back.
	 */
	private Date selectedDate;
	private OnDateSelectedListener dateListener;
	private OnMonthChangedListener monthListener;

	/**
	 * Keyed by the decimal string of a day's trimTime value.
	 */
	private Map<String, Record> records;
	private List<ZhouQiRecord> yiMaRecords;
	private List<ZhouQiRecord> kouFuRecords;
	private List<ZhouQiRecord> reDianRecords;
	private List<PharmacyZhouQiRecord> pharmacyRecords;
	private List<GaoZhiRecord> gaozhiRecords;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.widget_white));

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(monthButton("上月", -1));
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setTextColor(getResources().getColor(R.color.widget_accent));
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(monthButton("下月", 1));
		addView(header);

		LinearLayout week = new LinearLayout(context);
		for (String w : WEEK) {
			TextView tv = new TextView(context);
			tv.setText(w);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.widget_text));
			week.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(week);

		grid = new MonthGrid(context);
		grid.setBackgroundColor(getResources().getColor(R.color.widget_line));
		for (int i = 0; i < cells.length; i++) {
			CalendarCellView cell = new CalendarCellView(context);
			cell.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			cell.setBackgroundResource(R.drawable.widget_calendar_cell);
			cell.setTextColor(getResources().getColorStateList(R.color.widget_calendar_cell_text));
			cell.setOnClickListener(this);
			cells[i] = cell;
			grid.addView(cell);
		}
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Trimming to 00:00 first keeps every cell date at midnight, so the today and selection
		// checks can compare exact milliseconds.
		month.setTimeInMillis(Constant.trimTime(new Date()));
		month.set(Calendar.DAY_OF_MONTH, 1);
		showMonth();
	}

	private Button monthButton(String text, final int step) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The day of month stays 1, so stepping never clamps, and January minus one rolls
				// to December of the previous year.
				month.add(Calendar.MONTH, step);
				showMonth();
				if (monthListener != null) {
					if (step < 0) {
						monthListener.onChangedToPreMonth(month.getTime());
					} else {
						monthListener.onChangedToNextMonth(month.getTime());
					}
				}
			}
		});
		return button;
	}

	/** Lays the shown month out from the Sunday on or before its first day. */
	private void showMonth() {
		title.setText(DateUtil.date2Str(month.getTime(), "yyyy年M月"));
		Calendar day = (Calendar) month.clone();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so lead is 0 to 6; a month
		// starting on Wednesday gets lead 3, and the grid opens on the Sunday three days earlier.
		int lead = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		day.add(Calendar.DAY_OF_MONTH, -lead);
		// Ceiling of (lead + days) / 7: lead 3 with 31 days gives 40 / 7 = 5 rows, and a 28-day
		// month starting on Sunday gives 34 / 7 = 4.
		grid.rows = (lead + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
		long today = Constant.trimTime(new Date());
		for (int i = 0; i < cells.length; i++) {
			CalendarCellView cell = cells[i];
			Date date = day.getTime();
			// Only the month field is compared; the 42-day span cannot reach the same month of
			// another year.
			boolean current = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			cell.setVisibility(i < grid.rows * 7 ? View.VISIBLE : View.GONE);
			cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			cell.setCurrentMonth(current);
			cell.setSelectable(current);
			cell.setToday(date.getTime() == today);
			cell.setSelected(date.equals(selectedDate));
			cell.setmDate(date);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Runs after setmDate because the record lookup keys on each cell's date.
		pushMarks();
		// The row count may have changed, and with it the grid height.
		grid.requestLayout();
	}

	/** Hands the marks to every cell; the notice list goes first as it resets the icon queue. */
	private void pushMarks() {
		for (CalendarCellView cell : cells) {
			cell.setGaozhiRecordList(gaozhiRecords);
			cell.setPharmacyZhouQiRecordList(pharmacyRecords);
			cell.setKoufuRecordsList(kouFuRecords);
			cell.setRedianRecordsList(reDianRecords);
			cell.setYiMaRecordsList(yiMaRecords);
			// A null map gives every cell a null record.
			cell.setmRecord(records == null ? null : records.get(String.valueOf(Constant.trimTime(cell.getmDate()))));
			cell.invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		CalendarCellView cell = (CalendarCellView) v;
		// Cells outside the shown month are not selectable, so clicks there change nothing.
		if (!cell.isSelectable()) {
			return;
		}
		Date date = cell.getmDate();
		if (date.equals(selectedDate)) {
			selectedDate = null;
			cell.setSelected(false);
			if (dateListener != null) {
				dateListener.onDateUnselected(v, date);
			}
		} else {
			selectedDate = date;
			// Clears the previous highlight so only the clicked cell stays selected.
			for (CalendarCellView c : cells) {
				c.setSelected(c == cell);
			}
			if (dateListener != null) {
				dateListener.onDateSelected(v, date);
			}
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}

	public void setOnMonthChangedListener(OnMonthChangedListener listener) {
		monthListener = listener;
	}

	/**
	 * Each mark setter keeps the reference it is given and pushes to all cells at once, so new
	 * marks show without a month change.
	 */
	public void setRecords(Map<String, Record> records) {
		this.records = records;
		pushMarks();
	}

	public void setYiMaRecords(List<ZhouQiRecord> records) {
		yiMaRecords = records;
		pushMarks();
	}

	public void setKouFuRecords(List<ZhouQiRecord> records) {
		kouFuRecords = records;
		pushMarks();
	}

	public void setReDianRecords(List<ZhouQiRecord> records) {
		reDianRecords = records;
		pushMarks();
	}

	public void setPharmacyZhouQiRecord(List<PharmacyZhouQiRecord> records) {
		pharmacyRecords = records;
		pushMarks();
	}

	public void setAllGaozhiRecordList(List<GaoZhiRecord> records) {
		gaozhiRecords = records;
		pushMarks();
	}

	/** Seven equal columns; rows are square unless the height is bounded, with 1px grid lines. */
	private static class MonthGrid extends ViewGroup {
		/**
		 * Set by showMonth before requestLayout; both measure and layout divide by it.
		 */
		int rows = 6;

		MonthGrid(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Integer division drops the remainder: a width of 720 gives 102 px cells and leaves 6
			// px unused on the right.
			int cellW = width / 7;
			int cellH = cellW;
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
				// A bounded height can shrink rows below square: 400 px over 6 rows gives 66,
				// which is less than 102.
				cellH = Math.min(cellW, MeasureSpec.getSize(heightMeasureSpec) / rows);
			}
			// The minus one is what leaves the line: each child is one pixel short of its slot, so
			// the background shows on its right and bottom.
			int wSpec = MeasureSpec.makeMeasureSpec(cellW - 1, MeasureSpec.EXACTLY);
			int hSpec = MeasureSpec.makeMeasureSpec(cellH - 1, MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(wSpec, hSpec);
			}
			setMeasuredDimension(width, cellH * rows);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int cellW = (r - l) / 7;
			int cellH = (b - t) / rows;
			for (int i = 0; i < getChildCount(); i++) {
				// The index fills rows left to right, so cell 9 sits in column 2 of row 1.
				int x = i % 7 * cellW;
				int y = i / 7 * cellH;
				getChildAt(i).layout(x, y, x + cellW - 1, y + cellH - 1);
			}
		}
	}
}
