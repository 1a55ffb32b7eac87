/*
 * Checks the app's calendar, date and time wheels and lunar-date conversion under Robolectric,
 * using native graphics so that cell pixels can be read back. calendar() inflates the date-picker
 * layout in a visible activity. It makes the calendar's month and date listeners append each
 * callback to the shared events list, then idles the main looper. find walks the view tree so that
 * cell() and tapButton() can pick cells by their day text and buttons by their label. Expected
 * dates come from today's clock through shownMonth and day, so the assertions hold on any run
 * date.
 */
package com.zennonix.shandsz.app.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarView;
import com.zennonix.shandsz.app.ui.AppTestSupport;
import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.domain.PharmacyZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.Lunar;
import com.zennonix.shandsz.app.ui.widgets.time.WheelMain;
import com.zennonix.shandsz.app.ui.widgets.time.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The calendar, the time wheels and the lunar date that the screens show. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest extends AppTestSupport {

	/**
	 * Each callback adds one line: "pre", "next", "selected <cell text>" or "unselected", then the
	 * date as yyyy-MM-dd HH:mm. JUnit makes a new test instance for each test, so the list starts
	 * empty in each one.
	 */
	private final List<String> events = new ArrayList<String>();

	/** The calendar as the date-picker dialog inflates it, telling its events to the list. */
	private CalendarView calendar() {
		// visible() attaches the window so the cells are laid out with a real size, which drawn()
		// needs because createBitmap rejects a zero width or height.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		activity.setContentView(R.layout.date_selected);
		CalendarView calendar = (CalendarView) activity.findViewById(R.id.tv_view);
		calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
			public void onChangedToPreMonth(Date date) {
				events.add("pre " + DateUtil.date2Str(date, "yyyy-MM-dd HH:mm"));
			}

			public void onChangedToNextMonth(Date date) {
				events.add("next " + DateUtil.date2Str(date, "yyyy-MM-dd HH:mm"));
			}
		});
		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			public void onDateSelected(View v, Date date) {
				events.add("selected " + ((CalendarCellView) v).getText() + " " + DateUtil.date2Str(date, "yyyy-MM-dd HH:mm"));
			}

			public void onDateUnselected(View v, Date date) {
				events.add("unselected " + DateUtil.date2Str(date, "yyyy-MM-dd HH:mm"));
			}
		});
		// Runs the work queued on the main looper so the caller sees the calendar after the
		// pending layout has run.
		ShadowLooper.idleMainLooper();
		return calendar;
	}

	/**
	 * Depth-first, with the parent before its children, and the starting view can match too; found
	 * is filled and returned, so a call can feed a for loop directly.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	/** The cell of that day of the shown month. */
	private static CalendarCellView cell(CalendarView calendar, int day) {
		for (CalendarCellView cell : find(calendar, CalendarCellView.class, new ArrayList<CalendarCellView>())) {
			// Cells of the neighbouring months also show day numbers, so isCurrentMonth stops a
			// trailing "1" of the next month from matching day 1.
			if (cell.isCurrentMonth() && cell.getText().toString().equals(String.valueOf(day))) {
				return cell;
			}
		}
		throw new AssertionError("no day " + day);
	}

	/**
	 * Clicks every button with that label, not only the first, then idles the looper so the month
	 * change and its listener call finish before the caller asserts.
	 */
	private static void tapButton(CalendarView calendar, String text) {
		for (Button button : find(calendar, Button.class, new ArrayList<Button>())) {
			if (button.getText().toString().equals(text)) {
				button.performClick();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The first day of the month that many months from now, at 00:00. */
	private static Calendar shownMonth(int months) {
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(Constant.trimTime(new Date()));
		// Setting the first day before adding months gives the first of the target month. For
		// example, 2024-03-31 with -1 becomes 2024-03-01 and then 2024-02-01.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, months);
		return month;
	}

	private static long day(int day) {
		// Uses the month shown when the calendar opens; callers use days 10 to 22, which exist in
		// every month.
		Calendar date = shownMonth(0);
		date.set(Calendar.DAY_OF_MONTH, day);
		return date.getTimeInMillis();
	}

	@Test
	public void calendarPagesMonthsAndSelectsDays() {
		CalendarView calendar = calendar();
		// From the current month, "上月" reports the first of the previous month, and two taps on
		// "下月" report the current month and then the next one, each at 00:00.
		tapButton(calendar, "上月");
		tapButton(calendar, "下月");
		tapButton(calendar, "下月");
		String next = DateUtil.date2Str(shownMonth(1).getTime(), "yyyy-MM-dd");
		assertEquals(List.of("pre " + DateUtil.date2Str(shownMonth(-1).getTime(), "yyyy-MM-dd") + " 00:00",
				"next " + DateUtil.date2Str(shownMonth(0).getTime(), "yyyy-MM-dd") + " 00:00", "next " + next + " 00:00"), events);
		// After this paging, day 1 of the grid must hold the first of next month, which shows that
		// the grid itself moved along with the events.
		assertEquals(next, DateUtil.date2Str(cell(calendar, 1).getmDate(), "yyyy-MM-dd"));

		events.clear();
		CalendarCellView fifteenth = cell(calendar, 15);
		fifteenth.performClick();
		assertTrue(fifteenth.isSelected());
		// A second click on a selected cell clears it, so selection toggles and reports
		// "unselected".
		fifteenth.performClick();
		assertFalse(fifteenth.isSelected());
		// The first 8 characters are "yyyy-MM-", so a next month of 2024-05 gives "2024-05-15
		// 00:00".
		String day = next.substring(0, 8) + "15 00:00";
		assertEquals(List.of("selected 15 " + day, "unselected " + day), events);
	}

	@Test
	public void calendarCellsCarryPeriodAndCourse() throws Exception {
		CalendarView calendar = calendar();
		ZhouQiRecord period = new ZhouQiRecord();
		period.setStart(day(10));
		period.setEnd(day(12));
		calendar.setYiMaRecords(List.of(period));
		PharmacyZhouQiRecord pill = new PharmacyZhouQiRecord();
		pill.setType(4);
		pill.setStart(day(20));
		pill.setEnd(day(21));
		calendar.setPharmacyZhouQiRecord(List.of(pill));
		ShadowLooper.idleMainLooper();

		int pink = calendar.getResources().getColor(R.color.color_deal_cell_pink);
		// Pixel (1, 1) sits in the cell's corner. Day 11 lies inside the period from day 10 to day
		// 12, so its background is pink; day 13 lies outside it.
		assertEquals(pink, drawn(cell(calendar, 11)).getPixel(1, 1));
		assertTrue(pink != drawn(cell(calendar, 13)).getPixel(1, 1));
		// Day 21 falls in the course from day 20 to day 21, so it queues exactly one icon; day 22,
		// just after the course, queues none.
		assertEquals(1, queued(cell(calendar, 21)).size());
		assertNotNull(queued(cell(calendar, 21)).get(0));
		assertEquals(0, queued(cell(calendar, 22)).size());
		// Draws the cell that holds an icon, so the icon-drawing path runs; this step fails only
		// if drawing throws.
		drawn(cell(calendar, 21));
	}

	private static Bitmap drawn(CalendarCellView cell) {
		Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The icons the cell draws in its lower-left grid. */
	@SuppressWarnings("unchecked")
	private static List<Bitmap> queued(CalendarCellView cell) throws Exception {
		// Reads the private field by name, so renaming it in CalendarCellView makes this throw
		// NoSuchFieldException at run time.
		Field field = CalendarCellView.class.getDeclaredField("bmps_toDraw");
		field.setAccessible(true);
		return (List<Bitmap>) field.get(cell);
	}

	@Test
	public void wheelsGiveDateAndTime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View dateAndTime = LayoutInflater.from(activity).inflate(R.layout.timepicker, null);
		WheelMain wheels = new WheelMain(dateAndTime, true, true);
		// The month argument counts from 0 as in Calendar, so 0 is shown as 01.
		wheels.initDateTimePicker(2024, 0, 31, 7, 5);
		assertEquals("2024-01-31 07:05", wheels.getTime());
		((WheelView) dateAndTime.findViewById(R.id.month)).setCurrentItem(1);
		// Month item 1 is February, and the day 31 comes back as 29, the last day of February in
		// the leap year 2024.
		assertEquals("2024-02-29 07:05", wheels.getTime());

		View timeOnly = LayoutInflater.from(activity).inflate(R.layout.timepicker, null);
		// The false flag gives a time-only picker: only hour and minute are read back, and the
		// year wheel is hidden.
		wheels = new WheelMain(timeOnly, true, false);
		wheels.initDateTimePicker(23, 59);
		assertEquals("23:59", wheels.getTime());
		assertEquals(View.GONE, timeOnly.findViewById(R.id.year).getVisibility());
	}

	@Test
	public void lunarDates() {
		// Covers lunar new year, the last day of the twelfth month before it, mid-autumn, and a
		// leap month: in 2023 the leap second month began on 22 March.
		assertEquals("农历正月初一", Lunar.solarTolunar("2024-02-10"));
		assertEquals("农历腊月三十", Lunar.solarTolunar("2024-02-09"));
		assertEquals("农历八月十五", Lunar.solarTolunar("2024-09-17"));
		assertEquals("农历闰二月初一", Lunar.solarTolunar("2023-03-22"));
	}
}
