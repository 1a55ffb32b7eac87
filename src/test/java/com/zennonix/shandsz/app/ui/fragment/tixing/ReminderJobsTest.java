/*
 * Exercises custom reminders and the clinic notice programme end to end: the tests open
 * MainActivity from Home, set reminders through wheels, popups and dialogs, and check the rows,
 * database contracts and alarms that result. openReminders stores the ActivityController in a
 * field, so notifiedAndTapped works only after it, or openNotices, has run in the same test.
 * Notice tests first call signIn, which makes AsyncTask work run at once and gives each run a new
 * user name; clinicDates can then put stage dates on the clinic server's side for that user. Alarm
 * receivers are called directly with the intent saved in an armed alarm, after running makes the
 * app appear as the top task.
 */
package com.zennonix.shandsz.app.ui.fragment.tixing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarView;
import com.zennonix.shandsz.app.ui.AppTestSupport;
import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.GaozhiTixingAlarmReceiver;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.ZidingyiTixingAlarmReceiver;
import com.zennonix.shandsz.app.ui.activity.HomeActivity;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.db.GaozhiTixingContract;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.db.ZidingyiTixingContract;
import com.zennonix.shandsz.app.ui.domain.GaozhiTixingRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.web.HttpTools;
import com.zennonix.shandsz.app.ui.widgets.time.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J19-J23: custom reminders and the notice programme, from Home's 我的提醒 label. */
public class ReminderJobsTest extends AppTestSupport {

	/**
	 * DAY is long, so days * DAY in day(...) is computed in long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/** The clinic server stand-in's first programme (stubs/server): its stages and the days from the first to the next. */
	private static final String PROGRAMME = "长方案";
	private static final String STAGE1 = "第一阶段";
	private static final String STAGE2 = "第二阶段";
	private static final String STAGE3 = "第三阶段";
	/**
	 * With the first stage dated day(1), the next stage may fall on day(15) through day(19).
	 */
	private static final int STAGES = 3, MIN_DAYS = 14, MAX_DAYS = 18;
	/**
	 * Reads the signed-in user's programme from the clinic server; tests check its status and
	 * dates after quitting or after an alarm fires.
	 */
	private static final String USER_PROGRAMME_URL = "https://m.clinic.example/MApiGaoZhiTiXing/getRemindToUser.html";
	/**
	 * Set by openReminders and used by notifiedAndTapped to deliver the notification's tap.
	 */
	private ActivityController<MainActivity> controller;

	/** Home -> 我的提醒 -> MainActivity showing Fragment_tixing. */
	private MainActivity openReminders() {
		// The Home label tap starts MainActivity; it is built from that intent and idled so the
		// reminder list is in place.
		HomeActivity home = startHome();
		tap(home, R.id.tv_home_tixing);
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/**
	 * A view from the content of the latest popup, so it reads the popup opened by the last tap.
	 */
	private static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/**
	 * Click, then idle, so work posted by the click has run before the next step.
	 */
	private static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** On the settings screen: sets the wheels, picks the repeat (and days), types the remark, saves. */
	private static void save(MainActivity main, int hour, int min, int repeat, String remark, int... days) {
		((WheelView) main.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) main.findViewById(R.id.mins)).setCurrentItem(min);
		// repeat 0 leaves the repeat unchosen, which is how the missing-time refusal is reached.
		if (repeat != 0) {
			tap(main, R.id.tixing_edit_chongfu);
			click(popup(repeat));
			// Day ids toggle weekdays in the popup already open; for zidingyi the choice is then
			// confirmed with zidingyi_tixing_queren.
			for (int day : days) {
				click(popup(day));
			}
			if (repeat == R.id.zidingyi) {
				click(popup(R.id.zidingyi_tixing_queren));
			}
		}
		// A null remark skips the remark popup, which reaches the refusal for a missing remark.
		if (remark != null) {
			tap(main, R.id.tixing_edit_remark);
			((EditText) popup(R.id.et_tixing_remark)).setText(remark);
			click(popup(R.id.zidingyi_remark_queren));
		}
		// Saves; a refused save leaves the settings screen shown, so save can be called again on
		// it.
		tap(main, R.id.tixing_queren);
	}

	/**
	 * Opens a new reminder's settings first; save alone acts on whatever settings screen is shown,
	 * which is how edits are made.
	 */
	private static void add(MainActivity main, int hour, int min, int repeat, String remark, int... days) {
		tap(main, R.id.add_tixing_btn);
		save(main, hour, min, repeat, remark, days);
	}

	/** The running task is the app's, as Android reports it while MainActivity is shown. */
	private static void running(MainActivity main) {
		// Base and top activity are both MainActivity's component.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = main.getComponentName();
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The only notification's text; its tap delivered to the running MainActivity. */
	private String notifiedAndTapped(MainActivity main) {
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		// The tap goes as a new intent to the stored controller's activity, then idles so its
		// change of screen happens.
		controller.newIntent(tapped);
		ShadowLooper.idleMainLooper();
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Signed in as a new user (the hospital site's sign-in keeps the meta name); requests answer at once. */
	private static String signIn() {
		// AsyncTask work now runs on the calling thread at once, so requests finish before the
		// next line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new user per call, so programmes another test left on the server are not this user's.
		String user = "user" + System.nanoTime();
		RuntimeEnvironment.getApplication().getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).edit()
				.putString(StaticValues.MATENAME, user).commit();
		return user;
	}

	/** Home -> 我的提醒 -> 告知提醒. */
	private MainActivity openNotices() {
		MainActivity main = openReminders();
		tap(main, R.id.gaozhi_tixing_btn);
		return main;
	}

	/** The clinic puts the user's stage of programme 1 on a day, as a stage report does. */
	private static void clinicDates(String user, int stage, Date day) {
		// The user name goes into every request's headers, so the edit is filed under that user;
		// the post runs synchronously.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(StaticValues.SHANDA_MATENAME, user);
		HttpTools.httpStatusRequest.setEveryRequestHeaders(headers);
		// Form fields: programme group 1, the day in DateUtil's format, the stage number and type
		// 1.
		HttpTools.postJsonBySynchronous("http://m.clinic.example/MApiGaoZhiTiXing/editRemind.html",
				"&remind_group=1&time=" + DateUtil.date2Str(day) + "&in_stage=" + stage + "&type=1");
	}

	/** 设置 on the notice screen's bar: the settings dialog. */
	private static Dialog settings(MainActivity main) {
		// wancheng on the notice screen's bar opens the settings dialog.
		click(main.getSupportActionBar().getCustomView().findViewById(R.id.wancheng));
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the item from the drop-down list that is shown. */
	private static void choose(String item) {
		// The drop-down is the latest popup, whose content view is the list itself.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getCount(); i++) {
			// Items are matched by equals; performItemClick with a null view is enough for the
			// list's listener, and an item not found fails the test.
			if (item.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	/**
	 * Opens the programme list in the settings dialog, picks PROGRAMME and saves; the same dialog
	 * is then used to date a stage.
	 */
	private static void chooseProgramme(Dialog settings) {
		click(settings.findViewById(R.id.fanganname));
		choose(PROGRAMME);
		click(settings.findViewById(R.id.fanganbaocun));
	}

	/** Local midnight days from today. */
	private static Date day(int days) {
		// now + days × DAY trimmed by Constant.trimTime; the result must equal a calendar cell's
		// date exactly for click(calendar, day) to find it.
		return new Date(Constant.trimTime(new Date(System.currentTimeMillis() + days * DAY)));
	}

	/** In the settings dialog: the next stage, its date tapped on the picker's calendar, saved. */
	private static void dateStage(Dialog settings, String stage, Date day) {
		// Chooses the next stage, opens its date picker, taps day, then saves the flow with
		// baocunliucheng.
		click(settings.findViewById(R.id.next_state_name));
		choose(stage);
		click(settings.findViewById(R.id.next_state_date));
		CalendarView calendar = (CalendarView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_view);
		// While the shown month lacks day, taps the third child of the calendar's first child to
		// change the shown month, and tries again.
		while (!click(calendar, day)) {
			click(((ViewGroup) calendar.getChildAt(0)).getChildAt(2));
		}
		click(settings.findViewById(R.id.baocunliucheng));
	}

	/** Taps day's cell if the calendar shows it in its month. */
	private static boolean click(CalendarView calendar, Date day) {
		// Child 2 of the calendar holds the day cells; only a selectable cell whose date equals
		// day counts.
		ViewGroup grid = (ViewGroup) calendar.getChildAt(2);
		for (int i = 0; i < grid.getChildCount(); i++) {
			CalendarCellView cell = (CalendarCellView) grid.getChildAt(i);
			if (cell.isSelectable() && day.equals(cell.getmDate())) {
				click(cell);
				return true;
			}
		}
		return false;
	}

	/**
	 * Copied before sorting so the shadow's own list is left as it is; sorted by trigger time,
	 * earliest first.
	 */
	private static List<ScheduledAlarm> alarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		List<ScheduledAlarm> list = new ArrayList<ScheduledAlarm>(shadowOf(am).getScheduledAlarms());
		Collections.sort(list);
		return list;
	}

	private static View row(MainActivity main, int position) {
		// getChildAt counts the rows laid out on screen, so position is a visible row.
		ListView list = (ListView) main.findViewById(R.id.tixing_list);
		return list.getChildAt(position);
	}

	private static String rowText(MainActivity main, int position, int id) {
		return ((TextView) row(main, position).findViewById(id)).getText().toString();
	}

	/** The text of the shown message (mask_layout, show_gaozhi_message), read and then tapped away. */
	private static String maskText() {
		// Fails if the message is not showing; the text is the first child of the dialog's content
		// frame.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String text = ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		dialog.cancel();
		return text;
	}

	/** J19: the list shows each reminder; a row shows its remark; delete removes it and its alarms. */
	@Test
	public void j19ListShowsRemarkAndDeletesWithItsAlarms() {
		MainActivity main = openReminders();
		// Daily arms one alarm and Monday to Friday five, six in all.
		add(main, 7, 0, R.id.meitian, "吃早饭");
		add(main, 21, 30, R.id.zhouyiwu, "量体温");
		assertEquals(6, alarms().size());
		assertEquals("吃早饭", rowText(main, 0, R.id.tixing_remark));
		assertEquals("周一到周五", rowText(main, 1, R.id.tixing_time_descript));

		ListView list = (ListView) main.findViewById(R.id.tixing_list);
		// Tapping the second row shows an alert that holds its remark.
		list.performItemClick(row(main, 1), 1, 1);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("量体温"));

		click(row(main, 1).findViewById(R.id.tixing_delete));
		// The negative button confirms the delete here.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, ZidingyiTixingContract.query(null).size());
		// Only the daily reminder remains: one row, one alarm with a one-day interval, one record.
		assertEquals(1, list.getCount());
		assertEquals(1, alarms().size());
		assertEquals(DAY, alarms().get(0).interval);
		assertEquals(1, TixingRecordContract.query(null).size());
	}

	/** J20: add and edit reminders; the saved row and its alarms follow the edit; missing fields are refused. */
	@Test
	public void j20AddAndEditReminder() {
		MainActivity main = openReminders();
		tap(main, R.id.add_tixing_btn);
		// Refusals in order: no repeat chosen, no remark, zidingyi with no day picked; none of
		// them arms an alarm.
		save(main, 8, 0, 0, null);
		assertEquals("请选择提醒时间", ShadowToast.getTextOfLatestToast());
		save(main, 8, 0, R.id.meitian, null);
		assertEquals("请输入提醒备注", ShadowToast.getTextOfLatestToast());
		save(main, 8, 0, R.id.zidingyi, "散步");
		assertEquals("请选择提醒时间", ShadowToast.getTextOfLatestToast());
		assertEquals(0, alarms().size());
		// Monday and Wednesday arm two alarms, and the daily one makes three.
		save(main, 8, 0, R.id.zidingyi, "散步", R.id.monday, R.id.wednesday);
		add(main, 9, 15, R.id.meitian, "喝水");
		assertEquals(3, alarms().size());

		click(row(main, 0).findViewById(R.id.tixing_edit));
		// The edit keeps Monday and Wednesday picked and adds Friday, stored as 2,4,6, (Calendar
		// DAY_OF_WEEK numbers); three weekly alarms plus the daily one make four, with one record
		// each.
		save(main, 18, 45, R.id.zidingyi, "慢跑", R.id.friday);
		assertEquals("慢跑", rowText(main, 0, R.id.tixing_remark));
		assertEquals("18:45", rowText(main, 0, R.id.tixing_time));
		assertEquals("2,4,6,", ZidingyiTixingContract.query(null).get(0).getWeek());
		assertEquals(4, alarms().size());
		assertEquals(4, TixingRecordContract.query(null).size());
	}

	/** J21: a one-time reminder fires: notification, its record dropped; tapping it shows the list with the text. */
	@Test
	public void j21FiredReminderNotifiesAndShowsText() {
		MainActivity main = openReminders();
		add(main, 6, 0, R.id.meitian, "起床");
		tap(main, R.id.add_tixing_btn);
		((WheelView) main.findViewById(R.id.year)).setCurrentItem(((WheelView) main.findViewById(R.id.year)).getCurrentItem() + 1);
		// The year wheel was moved one on, so this once-only reminder lies next year and sorts
		// after the daily alarm, at index 1.
		save(main, 10, 0, R.id.only_one, "复诊");
		ScheduledAlarm once = alarms().get(1);
		assertEquals(0, once.interval);
		running(main);

		// Firing the one-time alarm drops its record; only the daily reminder's record stays.
		new ZidingyiTixingAlarmReceiver().onReceive(main, shadowOf(once.operation).getSavedIntent());
		assertEquals(1, TixingRecordContract.query(null).size());
		// Switches tab first, so the notification tap must bring the reminder list back.
		tap(main, R.id.rabtn_askdoc);
		assertEquals("复诊", notifiedAndTapped(main));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lin_home_frag) instanceof Fragment_tixing);
		assertEquals("自定义提醒：复诊", maskText());
	}

	/** The alarms each repeat type arms: once at the wheel's date, daily, Monday to Friday, the chosen days. */
	@Test
	public void eachRepeatTypeArmsItsAlarms() {
		MainActivity main = openReminders();
		tap(main, R.id.add_tixing_btn);
		WheelView year = (WheelView) main.findViewById(R.id.year);
		// Wheel index is year - 1900; the next year with month index 0 and day index 14 gives 15
		// January at 08:30.
		int nextYear = 1900 + year.getCurrentItem() + 1;
		year.setCurrentItem(nextYear - 1900);
		((WheelView) main.findViewById(R.id.month)).setCurrentItem(0);
		((WheelView) main.findViewById(R.id.day)).setCurrentItem(14);
		save(main, 8, 30, R.id.only_one, "一次");
		Calendar at = Calendar.getInstance();
		at.clear();
		at.set(nextYear, 0, 15, 8, 30);
		assertEquals(1, alarms().size());
		assertEquals(at.getTimeInMillis(), alarms().get(0).triggerAtTime);
		assertEquals(0, alarms().get(0).interval);

		add(main, 8, 30, R.id.meitian, "每天");
		add(main, 8, 30, R.id.zhouyiwu, "工作日");
		add(main, 8, 30, R.id.zidingyi, "周末", R.id.saturday, R.id.sunday);
		List<ScheduledAlarm> all = alarms();
		// 1 once + 1 daily + 5 weekdays + 2 weekend days = 9 alarms.
		assertEquals(1 + 1 + 5 + 2, all.size());
		long now = System.currentTimeMillis();
		List<Integer> weekly = new ArrayList<Integer>();
		// The once-only alarm lies next year and sorts last, so the first eight are the repeating
		// ones.
		for (ScheduledAlarm alarm : all.subList(0, 8)) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(alarm.triggerAtTime);
			assertEquals(8, c.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, c.get(Calendar.MINUTE));
			// Each repeating alarm is its next occurrence: not before now, with a minute's slack,
			// and less than one interval ahead.
			assertTrue(alarm.triggerAtTime > now - 60000);
			assertTrue(alarm.triggerAtTime < now + alarm.interval);
			if (alarm.interval == 7 * DAY) {
				weekly.add(c.get(Calendar.DAY_OF_WEEK));
			} else {
				assertEquals(DAY, alarm.interval);
			}
		}
		Collections.sort(weekly);
		// Weekdays 2 to 6 plus Saturday 7 and Sunday 1 cover each DAY_OF_WEEK exactly once.
		assertEquals("[1, 2, 3, 4, 5, 6, 7]", weekly.toString());
	}

	/** J22: no programme yet; choose one: its stages listed; date the first: alarm, calendar; open again; quit. */
	@Test
	public void j22ChooseProgrammeDateAStageAndQuit() throws Exception {
		// Sign in first, so the programme is stored on the server under this test's user.
		signIn();
		MainActivity main = openNotices();
		Dialog settings = settings(main);
		chooseProgramme(settings);
		ListView list = (ListView) main.findViewById(R.id.gaozhi_listview);
		assertEquals(STAGES, list.getCount());
		// A row scrolled out and reused shows the stage it is given.
		View row = list.getAdapter().getView(0, null, list);
		// getView given position 0's row as the view to reuse must still show STAGE2 for position
		// 1.
		assertEquals(STAGE2, ((TextView) list.getAdapter().getView(1, row, list).findViewById(R.id.gaozhi_state_name)).getText().toString());
		// Dating the first stage tomorrow arms one alarm at 08:00 local time on that day.
		dateStage(settings, STAGE1, day(1));
		assertEquals(1, alarms().size());
		assertEquals(day(1).getTime() + 8 * 3600 * 1000L, alarms().get(0).triggerAtTime);
		CalendarView calendar = (CalendarView) main.findViewById(R.id.calendar_view);
		// The first cell of the calendar's day grid carries the dated stage with its 08:00 time.
		CalendarCellView cell = (CalendarCellView) ((ViewGroup) calendar.getChildAt(2)).getChildAt(0);
		assertEquals(STAGE1, cell.getGaozhiRecordList().get(0).getName());
		assertEquals(DateUtil.date2Str(day(1)) + " 08:00", cell.getGaozhiRecordList().get(0).getDate());

		// Opening again shows the current stage and the programme in settings.
		main = openNotices();
		settings = settings(main);
		assertEquals(STAGE1, ((TextView) settings.findViewById(R.id.nowstate)).getText().toString());
		assertEquals(PROGRAMME, ((TextView) settings.findViewById(R.id.fanganname)).getText().toString());
		click(settings.findViewById(R.id.tuichuliucheng));
		// Confirming the quit removes the alarm and the list, and the server's answer for the user
		// then has status "0".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, alarms().size());
		assertEquals(0, ((ListView) main.findViewById(R.id.gaozhi_listview)).getCount());
		assertEquals("0", HttpTools.getJsonBySynchronous(USER_PROGRAMME_URL, null).getString("status"));
	}

	/** J22's gap rule: the next stage is dated min_day to max_day days after the current stage; fields are required. */
	@Test
	public void nextStageDateMustFallWithinTheCurrentStagesDays() {
		signIn();
		MainActivity main = openNotices();
		Dialog settings = settings(main);
		chooseProgramme(settings);
		// Saving with nothing chosen, then with a stage but no date, gives the two messages in
		// turn.
		click(settings.findViewById(R.id.baocunliucheng));
		assertEquals("请选择下阶段", maskText());
		click(settings.findViewById(R.id.next_state_name));
		choose(STAGE1);
		click(settings.findViewById(R.id.baocunliucheng));
		assertEquals("请选择下阶段提醒日期", maskText());
		dateStage(settings, STAGE1, day(1));

		settings = settings(main);
		// First stage on day(1): day(14) is one short of the 14-day gap and day(20) one past 18,
		// both refused with no new alarm; day(19) is accepted and becomes the current stage.
		dateStage(settings, STAGE2, day(1 + MIN_DAYS - 1));
		assertEquals("下阶段提醒日期选择错误", maskText());
		dateStage(settings, STAGE2, day(1 + MAX_DAYS + 1));
		assertEquals("下阶段提醒日期选择错误", maskText());
		assertEquals(1, alarms().size());
		dateStage(settings, STAGE2, day(1 + MAX_DAYS));
		assertEquals(2, alarms().size());
		assertEquals(STAGE2, GaozhiTixingContract.findAtStateRecord().getTitle());
	}

	/** J23: a notice alarm fires: the stage goes to the clinic server, a notification; its tap shows the notice screen with the text. */
	@Test
	public void j23NoticeAlarmReportsNotifiesAndShowsText() throws Exception {
		signIn();
		MainActivity main = openNotices();
		chooseProgramme(settings(main));
		// After the programme is chosen the settings dialog is still the latest dialog.
		dateStage(ShadowDialog.getLatestDialog(), STAGE1, day(1));
		ScheduledAlarm alarm = alarms().get(0);
		GaozhiTixingRecord stage = GaozhiTixingContract.findAtStateRecord();
		running(main);

		// Firing reports the stage date to the clinic server; the idle lets the report and the
		// notification complete.
		new GaozhiTixingAlarmReceiver().onReceive(main, shadowOf(alarm.operation).getSavedIntent());
		ShadowLooper.idleMainLooper();
		assertEquals(DateUtil.date2Str(day(1)), HttpTools.getJsonBySynchronous(USER_PROGRAMME_URL, null)
				.getJSONArray("info").getJSONObject(0).getString("tixingDate"));
		tap(main, R.id.rabtn_askdoc);
		// The notification text is the stage's context; its tap shows the notice screen with the
		// stage name and that text.
		assertEquals(stage.getContext(), notifiedAndTapped(main));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lin_home_frag) instanceof Fragment_GaoZhiTixing);
		assertEquals(STAGE1 + "：" + stage.getContext(), maskText());
	}

	/** A programme given at the clinic loads with its dates: list, alarm, no 设置; stages it dates later are armed on the next open. */
	@Test
	public void clinicProgrammeLoadsWithItsDatesAndTakesLaterOnes() {
		String user = signIn();
		// The clinic dates stage 1 two days ahead before the app opens, so the programme loads
		// with it: no 设置, all stages listed, one 08:00 alarm.
		clinicDates(user, 1, day(2));
		MainActivity main = openNotices();
		assertEquals(View.GONE, main.getSupportActionBar().getCustomView().findViewById(R.id.wancheng).getVisibility());
		assertEquals(STAGES, ((ListView) main.findViewById(R.id.gaozhi_listview)).getCount());
		assertEquals(1, alarms().size());
		assertEquals(day(2).getTime() + 8 * 3600 * 1000L, alarms().get(0).triggerAtTime);

		// Stage 2 exactly 14 days after stage 1 and stage 3 on day 30 are dated afterwards;
		// opening again arms all three, and stage 3 is current.
		clinicDates(user, 2, day(2 + MIN_DAYS));
		clinicDates(user, 3, day(30));
		openNotices();
		assertEquals(3, alarms().size());
		assertEquals(STAGE3, GaozhiTixingContract.findAtStateRecord().getTitle());
	}
}
