/*
 * Robolectric tests that drive the medication helper the way a user would: from Home into
 * MainActivity, then into its drug forms, calendar dialog, drop-downs and time dialogs. They check
 * the results in the database contracts, the shadow AlarmManager and the posted notifications.
 * openHelper must run before backToHelper, tapRow or openDrug, because it stores the MainActivity
 * controller those helpers and the tests reuse. Tests that seed rows with storeCourse or
 * PharmacyContract.insert before opening any screen call Constant.init first. Expected alarm times
 * come from the current clock, so a course from day -1 to day 1 arms a different number of alarms
 * at different times of day.
 */
package com.zennonix.shandsz.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.squareup.timessquare.CalendarCellView;
import com.zennonix.shandsz.app.ui.AppTestSupport;
import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.PharmacyAlarmReceiver;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.PharmacyContract;
import com.zennonix.shandsz.app.ui.db.PharmacyHelperContract;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.db.UsePharmacyRecordContract;
import com.zennonix.shandsz.app.ui.domain.Pharmacy;
import com.zennonix.shandsz.app.ui.domain.PharmacyHelper;
import com.zennonix.shandsz.app.ui.domain.PharmacyZhouQiRecord;
import com.zennonix.shandsz.app.ui.fragment.jingli.Fragment_Pharmacy_Helper;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.widgets.time.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** J14 to J18: the medication helper, from Home -> 我的经历 -> 用药助手. */
public class MedicationJobsTest extends AppTestSupport {

	/**
	 * Indexed like toggleTimes' slots (0 = 8:00, 1 = 12:30, 2 = 18:30), and passed to at() to
	 * build the expected trigger times.
	 */
	private static final String[] SLOTS = { "8:00", "12:30", "18:30" };
	/**
	 * Null until openHelper runs; backToHelper and the notification test replay lifecycle steps
	 * and new intents through it.
	 */
	private ActivityController<MainActivity> mainController;

	/** Home -> tv_home_jingli -> MainActivity -> tv_yongyaozhushou: the helper screen. */
	private MainActivity openHelper() {
		HomeActivity home = startHome();
		tap(home, R.id.tv_home_jingli);
		// Drains main-thread work queued by the tap before the started intent is read.
		ShadowLooper.idleMainLooper();
		// Builds MainActivity from the intent HomeActivity just started, takes it through setup
		// and makes it visible so its views are laid out. The controller is kept so later
		// lifecycle steps can be driven on the same instance.
		mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible();
		tap(mainController.get(), R.id.tv_yongyaozhushou);
		return mainController.get();
	}

	/** The helper comes back to the front after a screen it started has finished. */
	private void backToHelper() {
		// Pause then resume replays coming back to the front, so whatever the screen does on
		// resume runs before the test looks at it again.
		mainController.pause().resume();
		ShadowLooper.idleMainLooper();
	}

	/** Taps a group row (child < 0) or a drug row of the helper's list. */
	private static void tapRow(MainActivity main, int group, int child) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandableListView);
		// The packed group or child position is converted to a flat row index, which counts group
		// rows and the child rows of expanded groups.
		int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		// getChildAt counts only attached rows, so the first visible position is subtracted. The
		// flat index is passed as both position and id.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, flat);
		ShadowLooper.idleMainLooper();
	}

	private static <T extends Activity> T openDrug(MainActivity main, int group, int child, Class<T> screen) {
		// Tapping a group row toggles it, so it is tapped only while collapsed; tapping an open
		// group would close it and hide the child row.
		if (!((ExpandableListView) main.findViewById(R.id.expandableListView)).isGroupExpanded(group)) {
			tapRow(main, group, -1);
		}
		tapRow(main, group, child);
		return next(main, screen);
	}

	/**
	 * The save control lives in the action bar's custom view, so the screen must be a
	 * SherlockFragmentActivity that set one.
	 */
	private static void done(Activity screen) {
		((SherlockFragmentActivity) screen).getSupportActionBar().getCustomView()
				.findViewById(R.id.wancheng).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the date field, then the day that is dayOffset from today in the calendar dialog. */
	private static void pickDate(Activity screen, int field, int dayOffset) {
		tap(screen, field);
		// Each cell's date is compared in millis, so the target day is trimmed the same way the
		// cells' dates are expected to be.
		long day = Constant.trimTime(day(dayOffset));
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// At most two passes: search the shown month, and if the day is missing, tap "下月" for a
		// future offset or "上月" otherwise and search again. A day more than one month away ends in
		// the AssertionError.
		for (int turn = 0; turn < 2; turn++) {
			for (View v : views(root)) {
				// Only selectable cells count, so a day the dialog disables is never picked and
				// ends in the error instead.
				if (v instanceof CalendarCellView && ((CalendarCellView) v).isSelectable() && ((CalendarCellView) v).getmDate().getTime() == day) {
					v.performClick();
					ShadowLooper.idleMainLooper();
					return;
				}
			}
			for (View v : views(root)) {
				if (v instanceof TextView && ((TextView) v).getText().toString().equals(dayOffset > 0 ? "下月" : "上月")) {
					v.performClick();
				}
			}
		}
		throw new AssertionError("no day " + dayOffset);
	}

	/**
	 * Depth-first, parent before children; a plain View returns a list holding only itself.
	 */
	private static List<View> views(View view) {
		List<View> all = new ArrayList<View>();
		all.add(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.addAll(views(((ViewGroup) view).getChildAt(i)));
		}
		return all;
	}

	private static boolean shows(View root, String text) {
		for (View v : views(root)) {
			// isShown needs the view and every ancestor visible, so text in hidden or collapsed
			// parts of the tree does not count.
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** Opens a drop-down field and taps its item. */
	private static void choose(Activity screen, int field, int item) {
		tap(screen, field);
		// The drop-down is read as the most recent popup window, whose content must be a ListView;
		// the item is clicked with no row view and its position as id.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.performItemClick(null, item, item);
	}

	/** Opens the daily times dialog, toggles the given times (0 = 8:00, 1 = 12:30, 2 = 18:30), confirms. */
	private static void toggleTimes(Activity screen, int... slots) {
		tap(screen, R.id.tv_3);
		Dialog times = ShadowDialog.getLatestDialog();
		// Indexed by slot, so a slot outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.first_tixing, R.id.second_tixing, R.id.third_tixing };
		for (int slot : slots) {
			// Each tap flips one time, so on a course that already has times, passing a slot turns
			// it off rather than on.
			times.findViewById(ids[slot]).performClick();
		}
		times.findViewById(R.id.tixing_queren).performClick();
	}

	/** A course for 果纳芬 (促排卵药物, IU): 75IU, 皮下注射, 臀部, with the given days and times. */
	private static void saveGonalCourse(MainActivity main, int fromDay, int toDay, int... slots) {
		// Group 1, child 1 is 果纳芬. Drop-down items 2, 0 and 1 give 75IU, 皮下注射 and 臀部, as the J16
		// test checks.
		MedicineConfigActivity config = openDrug(main, 1, 1, MedicineConfigActivity.class);
		choose(config, R.id.select_1, 2);
		choose(config, R.id.select_2, 0);
		choose(config, R.id.select_3, 1);
		pickDate(config, R.id.tv_1, fromDay);
		pickDate(config, R.id.tv_2, toDay);
		toggleTimes(config, slots);
		done(config);
		// The screen finishes only when the save was accepted, so this also confirms every field
		// passed validation.
		assertTrue(config.isFinishing());
	}

	/**
	 * Calendar.add rolls over month and year, so offset -1 on the first of a month gives the last
	 * day of the previous month; the time of day stays the current one.
	 */
	private static Date day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c.getTime();
	}

	private static long at(int dayOffset, String time) throws Exception {
		// The day's date string and a slot such as "12:30" are joined with a space and parsed as
		// "yyyy-MM-dd HH:mm", giving the trigger time an alarm for that slot should have.
		return DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", DateUtil.date2Str(day(dayOffset)) + " " + time);
	}

	private static List<ScheduledAlarm> alarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getScheduledAlarms();
	}

	private static List<Long> alarmTimes() {
		List<Long> times = new ArrayList<Long>();
		for (ScheduledAlarm alarm : alarms()) {
			times.add(alarm.triggerAtTime);
		}
		return times;
	}

	private static Intent armed(ScheduledAlarm alarm) {
		// The intent saved in the alarm's PendingIntent, i.e. what the receiver gets when the
		// alarm fires; its extras carry TICKER, TIXINGID and CONTENTTEXT.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	private static PharmacyHelper course(String name) {
		PharmacyHelper key = new PharmacyHelper();
		key.setDrug_name(name);
		// get(0) throws if no course with that drug name was saved.
		return PharmacyHelperContract.query(key).get(0);
	}

	/**
	 * Seeds a course without the UI: the helper row keeps its dates as strings, and the cycle
	 * record keeps trimmed start and end millis plus the type. In J14 the types match the groups
	 * the test expands.
	 */
	private static void storeCourse(String name, int type, int fromDay, int toDay, String dosage, String way) {
		PharmacyHelper helper = new PharmacyHelper();
		helper.setDrug_name(name);
		helper.setDosage(dosage);
		helper.setPharmacy_way(way);
		helper.setBegin_time(DateUtil.date2Str(day(fromDay)));
		helper.setEnd_time(DateUtil.date2Str(day(toDay)));
		PharmacyHelperContract.insert(helper);
		PharmacyZhouQiRecord record = new PharmacyZhouQiRecord();
		record.setPharmacy_name(name);
		record.setType(type);
		record.setStart(Constant.trimTime(day(fromDay)));
		record.setEnd(Constant.trimTime(day(toDay)));
		UsePharmacyRecordContract.insert(record);
	}

	/** J14: the calendar gets the courses running today, the list shows today's dosage per drug. */
	@Test
	public void helperShowsRunningCoursesAndTodaysDosage() {
		// storeCourse writes before any screen is opened, so Constant is initialised here first.
		Constant.init(RuntimeEnvironment.getApplication());
		// Runs from day -1 to day 2, so it covers today; 妈富隆 ends today and 达英-35 starts tomorrow.
		storeCourse("果纳芬", 1, -1, 2, "75IU", "皮下注射");
		storeCourse("妈富隆", 4, -3, 0, "1片/支", "口服");
		storeCourse("达英-35", 4, 1, 5, "2片/支", "口服");
		MainActivity main = openHelper();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lin_home_frag) instanceof Fragment_Pharmacy_Helper);

		CalendarCellView cell = null;
		// Keeps the last CalendarCellView in depth-first order; its record list is what the
		// assertions below read.
		for (View v : views(main.findViewById(R.id.calendar_view))) {
			if (v instanceof CalendarCellView) {
				cell = (CalendarCellView) v;
			}
		}
		// A course that ends today still runs today; one that starts tomorrow does not yet.
		List<String> running = new ArrayList<String>();
		for (PharmacyZhouQiRecord record : cell.getPharmacyZhouQiRecordList()) {
			running.add(record.getPharmacy_name());
		}
		assertEquals(2, running.size());
		assertTrue(running.containsAll(Arrays.asList("果纳芬", "妈富隆")));

		tapRow(main, 1, -1);
		tapRow(main, 4, -1);
		View list = main.findViewById(R.id.expandableListView);
		// Dosage and way are joined by "/", e.g. 75IU and 皮下注射 give "75IU/皮下注射".
		assertTrue(shows(list, "75IU/皮下注射"));
		assertTrue(shows(list, "1片/支/口服"));
		// 达英-35 shares group 4 with 妈富隆, but its course starts tomorrow, so its dosage row is
		// absent today.
		assertFalse(shows(list, "2片/支/口服"));
	}

	/** J15: two custom drugs are added and listed in their own group; one is saved again by name. */
	@Test
	public void customDrugsAreAddedToTheirGroup() {
		MainActivity main = openHelper();
		for (String name : new String[] { "叶酸", "钙片" }) {
			tap(main, R.id.add_pharamacy);
			Pharmacy_Activity form = next(main, Pharmacy_Activity.class);
			((EditText) form.findViewById(R.id.pharmacy_name)).setText(name);
			((EditText) form.findViewById(R.id.pharmacy_remark)).setText("每日一片");
			done(form);
			assertTrue(form.isFinishing());
			// The helper must be resumed before the next add tap, so the second drug is added from
			// the refreshed screen.
			backToHelper();
		}
		assertEquals(2, PharmacyContract.query(null).size());
		// Group 8 holds the custom drugs and appears once any exist.
		tapRow(main, 8, -1);
		View list = main.findViewById(R.id.expandableListView);
		assertTrue(shows(list, "自定义药物") && shows(list, "叶酸") && shows(list, "钙片"));

		// Opened for one drug by name, the form saves over that drug alone.
		Pharmacy_Activity form = Robolectric.buildActivity(Pharmacy_Activity.class, new Intent().putExtra("pharmacy_name", "钙片")).setup().get();
		((EditText) form.findViewById(R.id.pharmacy_name)).setText("钙片");
		((EditText) form.findViewById(R.id.pharmacy_remark)).setText("饭后一片");
		// Opened with a pharmacy_name extra, the form edits that drug, so 叶酸 keeps its remark and
		// the count stays 2.
		done(form);
		Pharmacy folic = new Pharmacy();
		folic.setDrug_name("叶酸");
		assertEquals("每日一片", PharmacyContract.query(folic).get(0).getRemark());
		assertEquals(2, PharmacyContract.query(null).size());
	}

	/** J15 rule: a name or a remark left empty, or as its placeholder, is refused and nothing is saved. */
	@Test
	public void customDrugFormRefusesEmptyFields() {
		Constant.init(RuntimeEnvironment.getApplication());
		Pharmacy_Activity form = Robolectric.buildActivity(Pharmacy_Activity.class).setup().get();
		done(form);
		assertEquals("药物名称不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.pharmacy_name)).setText("  药物名称 ");
		done(form);
		assertEquals("药物名称不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.pharmacy_name)).setText("叶酸");
		done(form);
		assertEquals("自定义用药说明不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.pharmacy_remark)).setText(" ");
		done(form);
		assertEquals("自定义用药说明不能为空！", ShadowToast.getTextOfLatestToast());
		// Each refused save leaves the form open, and no row is written.
		assertFalse(form.isFinishing());
		assertEquals(0, PharmacyContract.query(null).size());
	}

	/** J16: a course for a listed drug with all three daily times arms one alarm per time and day. */
	@Test
	public void listedDrugCourseArmsEveryDailyTime() throws Exception {
		MainActivity main = openHelper();
		MedicineConfigActivity config = openDrug(main, 1, 1, MedicineConfigActivity.class);
		choose(config, R.id.select_1, 2);
		choose(config, R.id.select_2, 0);
		choose(config, R.id.select_3, 1);
		assertEquals("75IU", ((TextView) config.findViewById(R.id.select_1)).getText().toString());
		// Tomorrow to the day after with three daily times gives 2 × 3 = 6 alarms, checked below.
		pickDate(config, R.id.tv_1, 1);
		pickDate(config, R.id.tv_2, 2);
		assertEquals(DateUtil.date2Str(day(2)), ((TextView) config.findViewById(R.id.tv_2)).getText().toString());
		toggleTimes(config, 0, 1, 2);
		done(config);
		assertTrue(config.isFinishing());

		PharmacyHelper saved = course("果纳芬");
		assertEquals("75IU 皮下注射 臀部 1", saved.getDosage() + " " + saved.getPharmacy_way() + " " + saved.getInjection() + " " + saved.getDrug_type());
		List<Long> expected = new ArrayList<Long>();
		for (int d = 1; d <= 2; d++) {
			for (String slot : SLOTS) {
				expected.add(at(d, slot));
			}
		}
		List<Long> times = alarmTimes();
		assertEquals(6, times.size());
		assertTrue(times.containsAll(expected));
		for (ScheduledAlarm alarm : alarms()) {
			assertEquals("果纳芬", armed(alarm).getStringExtra("TICKER"));
			// Each alarm's TIXINGID, followed by a comma, must appear in the course's stored id
			// string.
			assertTrue(saved.getAlarm_tixingidstr().contains(armed(alarm).getIntExtra("TIXINGID", -1) + ","));
		}
		PharmacyZhouQiRecord record = UsePharmacyRecordContract.queryByPharmacy_name("果纳芬");
		assertEquals(1, record.getType());
		assertEquals(Constant.trimTime(day(1)), record.getStart());
	}

	/** J17: a custom drug's course with one wheel-picked time arms it daily; deleting the drug cancels them. */
	@Test
	public void customDrugCourseArmsItsTimeAndDeletingCancelsIt() throws Exception {
		Constant.init(RuntimeEnvironment.getApplication());
		Pharmacy folic = new Pharmacy();
		folic.setDrug_name("叶酸");
		folic.setRemark("每日一片");
		PharmacyContract.insert(folic);
		MainActivity main = openHelper();
		CustomMedicineConfigActivity config = openDrug(main, 8, 0, CustomMedicineConfigActivity.class);
		assertEquals("每日一片", ((TextView) config.findViewById(R.id.pharmacy_remark)).getText().toString());
		pickDate(config, R.id.start_dt, 0);
		pickDate(config, R.id.end_dt, 2);
		tap(config, R.id.tixing_time);
		AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.hour)).setCurrentItem(23);
		((WheelView) wheel.findViewById(R.id.mins)).setCurrentItem(59);
		wheel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Hour index 23 and minute index 59 give "23:59".
		assertEquals("23:59", ((TextView) config.findViewById(R.id.tixing_time)).getText().toString());
		done(config);
		assertTrue(config.isFinishing());

		assertEquals("23:59", course("叶酸").getAlarm_time());
		assertEquals(8, UsePharmacyRecordContract.queryByPharmacy_name("叶酸").getType());
		// Only days 1 and 2 are checked; the course starts today, and whether today's 23:59 is
		// armed does not affect this check.
		assertTrue(alarmTimes().containsAll(Arrays.asList(at(1, "23:59"), at(2, "23:59"))));
		// The remark travels as the alarm's CONTENTTEXT.
		assertEquals("每日一片", armed(alarms().get(0)).getStringExtra("CONTENTTEXT"));

		backToHelper();
		config = openDrug(main, 8, 0, CustomMedicineConfigActivity.class);
		// Clearing asks for confirmation; the positive button deletes the drug.
		tap(config, R.id.qingchu);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(config.isFinishing());
		assertEquals(0, PharmacyContract.query(null).size());
		// Deleting the drug cancels its alarms and removes its cycle record as well as its row.
		assertTrue(alarms().isEmpty());
		assertNull(UsePharmacyRecordContract.queryByPharmacy_name("叶酸"));
		backToHelper();
		// With no custom drugs left, the custom group heading is gone after the helper resumes.
		assertFalse(shows(main.findViewById(R.id.expandableListView), "自定义药物"));
	}

	/** J18: the armed alarm posts a notification whose tap shows the helper with the alarm text. */
	@Test
	public void firedAlarmNotifiesAndOpensHelperWithText() {
		MainActivity main = openHelper();
		// Tomorrow only, with slot 2 (18:30): one alarm, read below as alarms().get(0).
		saveGonalCourse(main, 1, 1, 2);
		Intent fired = armed(alarms().get(0));
		// A fake running task with HomeActivity at its base and MainActivity on top, so any task
		// lookup by the receiver sees the app open on MainActivity.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(main, HomeActivity.class);
		task.topActivity = new ComponentName(main, MainActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));

		new PharmacyAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
		// Firing the alarm removes its reminder record, and it was the only one.
		assertTrue(TixingRecordContract.queryAllTixingIds().isEmpty());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("吃药的时间到了！", shadowOf(notification).getContentText().toString());
		assertEquals("果纳芬", notification.tickerText.toString());

		backToHelper();
		// The notification's content intent is delivered to the running MainActivity as a new
		// intent, which switches it to the helper and shows the alarm text in a dialog.
		mainController.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lin_home_frag) instanceof Fragment_Pharmacy_Helper);
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "果纳芬：吃药的时间到了！"));
	}

	/**
	 * J16 rules: days and times already past arm nothing (their records stay for a restore), and
	 * saving the course again cancels all its old alarms and records before arming the new ones.
	 */
	@Test
	public void courseArmsOnlyFutureTimesAndEditingReplacesItsAlarms() throws Exception {
		MainActivity main = openHelper();
		// Yesterday to tomorrow with all three times makes 3 × 3 = 9 reminders, but only those not
		// yet past are armed.
		saveGonalCourse(main, -1, 1, 0, 1, 2);
		List<Long> future = new ArrayList<Long>();
		for (int d = -1; d <= 1; d++) {
			for (String slot : SLOTS) {
				// Compared with the clock now, so the expected count depends on when the test
				// runs; e.g. at 13:00 today's 18:30 and tomorrow's three times give 4.
				if (at(d, slot) >= System.currentTimeMillis()) {
					future.add(at(d, slot));
				}
			}
		}
		assertEquals(future.size(), alarms().size());
		assertTrue(alarmTimes().containsAll(future));
		String oldIds = course("果纳芬").getAlarm_tixingidstr();
		// All nine ids are stored, past ones included, so they stay for a restore.
		assertEquals(9, oldIds.split(",").length);
		assertEquals(9, TixingRecordContract.queryAllTixingIds().size());

		backToHelper();
		// Slot 0 toggles 8:00 off the saved course, leaving 12:30 and 18:30: 2 × 3 days = 6 ids.
		saveGonalCourse(main, -1, 1, 0);
		String newIds = course("果纳芬").getAlarm_tixingidstr();
		assertEquals(6, newIds.split(",").length);
		assertEquals(6, TixingRecordContract.queryAllTixingIds().size());
		for (ScheduledAlarm alarm : alarms()) {
			int id = armed(alarm).getIntExtra("TIXINGID", -1);
			// Every armed alarm uses a new id, so none of the old alarms survived the second save.
			assertTrue(newIds.contains(id + ",") && !oldIds.contains(id + ","));
		}
		assertFalse(alarmTimes().contains(at(1, "8:00")));
		assertTrue(alarmTimes().contains(at(1, "12:30")));
	}
}
