/*
 * Runs the period module as a user would, using Robolectric: it opens Home, goes to the calendar,
 * taps day cells, panel buttons and dialog controls, and then checks labels, stored rows,
 * scheduled alarms, notifications, drawn pixels and the two analysis screens. A calendar tap
 * selects a day, and a panel or dialog action after it applies to that selected day. Every click
 * idles the main looper, so that dialogs and redraws are finished before the next step. Dates come
 * from ts and plusDays relative to the current month, so the tests follow the real clock. The rule
 * tests at the end seed rows directly through the contracts and start each analysis activity with
 * a "date" extra.
 */
package com.zennonix.shandsz.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.zennonix.shandsz.app.ui.AlarmReceiver;
import com.zennonix.shandsz.app.ui.AppTestSupport;
import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.activity.HomeActivity;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.activity.TongFangFenXiActivity;
import com.zennonix.shandsz.app.ui.activity.YueJingFenXiActivity;
import com.zennonix.shandsz.app.ui.db.BiaoZhuContract;
import com.zennonix.shandsz.app.ui.db.JingQiContract;
import com.zennonix.shandsz.app.ui.db.KouFuContract;
import com.zennonix.shandsz.app.ui.db.LiLiaoContract;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.Lunar;
import com.zennonix.shandsz.app.ui.utils.StaticValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The period module's jobs J6-J13, run from Home as a user does, then the rules they rest on. */
public class PeriodJobsTest extends AppTestSupport {

	/**
	 * Used only to turn the gap between two stored midnights into a whole number of days.
	 */
	private static final long DAY = 86400000L;

	/** Home -> 经历 -> 周期经历. */
	private static MainActivity openCalendar() {
		HomeActivity home = startHome();
		tap(home, R.id.tv_home_jingli);
		// next returns the activity that the tap on Home started, so later taps act on the
		// calendar screen.
		MainActivity main = next(home, MainActivity.class);
		tap(main, R.id.tv_zhouqijingli);
		return main;
	}

	/** The first view under root showing text (calendar cells only of the shown month). */
	private static View find(View view, String text) {
		// Searches depth first in child order; a cell from a neighbouring month can show the same
		// number, and isSelectable skips it, so "1" reaches the shown month's first day.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)
				&& (!(view instanceof CalendarCellView) || ((CalendarCellView) view).isSelectable())) {
			return view;
		}
		// The instanceof test inside the loop condition keeps leaf views out of the loop, and no
		// cast is made on them.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(View view) {
		view.performClick();
		// Runs the work that the click posted, such as showing a dialog or redrawing cells, before
		// the caller's asserts.
		ShadowLooper.idleMainLooper();
	}

	/** Taps a calendar cell ("1".."31") or the month buttons ("上月", "下月"). */
	private static View calendar(Activity main, String text) {
		// Searches only under calendar_view, so a day number shown elsewhere on the screen is
		// never tapped.
		View view = find(main.findViewById(R.id.calendar_view), text);
		click(view);
		return view;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void edit(int id, String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
	}

	/** Taps the given views of the open dialog, then its yes button. */
	private static void yes(int... ids) {
		// Takes the dialog that is open now; the option taps come before the yes button so their
		// choice is saved with it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : ids) {
			click(dialog.findViewById(id));
		}
		click(dialog.findViewById(R.id.btn_dialog_yes));
	}

	/** Midnight of day d of the month monthsBack months before this one. */
	private static long ts(int monthsBack, int d) {
		// Starts from now and moves back monthsBack months (a negative value moves forward, so
		// ts(-1, 1) is the first of next month), then sets the day and drops the time; if today is
		// 15 March, ts(1, 9) is 9 February at 00:00.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -monthsBack);
		cal.set(Calendar.DAY_OF_MONTH, d);
		return Constant.trimTime(cal.getTime());
	}

	private static long plusDays(long ts, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ts);
		// Adding days through Calendar keeps a local midnight across a daylight-saving change,
		// which adding days * DAY would not.
		cal.add(Calendar.DATE, days);
		return cal.getTimeInMillis();
	}

	private static ZhouQiRecord period(long start, long end) {
		ZhouQiRecord record = new ZhouQiRecord();
		record.setStart(start);
		record.setEnd(end);
		// Writes through update; the analysis tests read these spans back, so this call must leave
		// a stored row for a new record.
		JingQiContract.update(record);
		return record;
	}

	private static String listRow(ListView list, int row) {
		// Builds the row view straight from the adapter, so no layout pass is needed; the result
		// is date, length or phase, and cycle, joined by spaces.
		View item = list.getAdapter().getView(row, null, list);
		return text(item, R.id.tv_item_yjxq_time) + " " + text(item, R.id.tv_item_yjxq_jq) + " " + text(item, R.id.tv_item_yjxq_zq);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** J6: the calendar pages, a tapped day shows its lunar date and its marks, future days are refused. */
	@Test
	public void calendarShowsTappedDayAndRefusesFutureDays() {
		HomeActivity home = startHome();
		Record marked = new Record();
		marked.setTimeStamp(ts(0, 1));
		marked.setJianDang(1);
		// The mark is stored before the calendar opens, so the panel for the 1st must read it from
		// the database.
		BiaoZhuContract.update(marked);
		tap(home, R.id.tv_home_jingli);
		MainActivity main = next(home, MainActivity.class);
		tap(main, R.id.tv_zhouqijingli);

		calendar(main, "1");
		// Tapping a day opens a popup whose title is the lunar form of that date.
		TextView popup = (TextView) Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.message_lay_title);
		assertEquals(Lunar.solarTolunar(DateUtil.date2Str(new Date(ts(0, 1)))), popup.getText().toString());
		assertEquals("已标注", text(main, R.id.tv_main_jiandang));
		assertEquals("未标注", text(main, R.id.tv_main_jinzhouqi));

		calendar(main, "上月");
		// Back one month, the month title is found as a text view in the same tree.
		assertTrue(find(main.findViewById(R.id.calendar_view), DateUtil.date2Str(new Date(ts(1, 1)), "yyyy年M月")) != null);
		calendar(main, "下月");
		// Two steps forward from the previous month reach next month, so its 1st lies in the
		// future.
		calendar(main, "下月");
		calendar(main, "1");
		tap(main, R.id.tv_main_jinzhouqi);
		assertEquals("无法选择未来的日期哦", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_biaozhu_msg)).getText().toString());
		// The refused mark leaves no row for next month's 1st.
		assertNull(BiaoZhuContract.queryByTs(ts(-1, 1)));
	}

	/** J7: period and cycle lengths are stored and shown on the label. */
	@Test
	public void periodSettingIsStoredAndShown() {
		MainActivity main = openCalendar();
		assertEquals("未设置经期和周期", text(main, R.id.tv_main_shezhijingqi));
		tap(main, R.id.tv_main_shezhijingqi);
		edit(R.id.edit_dialog_jingqi, "6");
		edit(R.id.edit_dialog_zhouqi, "30");
		yes();
		assertEquals("经期6天,周期30天", text(main, R.id.tv_main_shezhijingqi));
		// The cycle length is kept in shared preferences under zhouQiSettingKey.
		assertEquals(30, main.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).getInt("zhouQiSettingKey", 0));
	}

	/** J8: a period marked by its start and end day is stored and drawn pink on those days. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void periodStartAndEndAreDrawn() {
		MainActivity main = openCalendar();
		// The previous month is used so that days 2 to 4 are in the past and can be marked.
		calendar(main, "上月");
		calendar(main, "2");
		tap(main, R.id.ib_main_dayima);
		// With a period started on the 2nd, tapping the 4th switches the panel to the end action.
		calendar(main, "4");
		assertEquals("姨妈走了", text(main, R.id.tv_main_yima_title));
		tap(main, R.id.ib_main_dayima);

		ZhouQiRecord stored = JingQiContract.qureyAll().get(0);
		assertEquals(ts(1, 2), stored.getStart());
		assertEquals(ts(1, 4), stored.getEnd());
		int pink = main.getResources().getColor(R.color.color_deal_cell_pink);
		for (int d = 1; d <= 5; d++) {
			View cell = find(main.findViewById(R.id.calendar_view), "" + d);
			// Each cell is drawn into a bitmap, and the pixel at (1, 1) shows its background; this
			// needs the native graphics mode set on the test, so that drawing produces real
			// pixels.
			Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
			cell.draw(new Canvas(bitmap));
			// Days 1 and 5, just outside the period, must not be pink.
			assertEquals("day " + d, d >= 2 && d <= 4, bitmap.getPixel(1, 1) == pink);
		}
	}

	/** J9: contraceptive and physiotherapy courses are started and ended on the calendar. */
	@Test
	public void coursesStartAndEnd() {
		MainActivity main = openCalendar();
		calendar(main, "上月");
		calendar(main, "10");
		// One tap on the 10th starts both courses.
		tap(main, R.id.ib_main_koufubiyunyao);
		tap(main, R.id.ib_main_redianliliao);
		calendar(main, "14");
		tap(main, R.id.ib_main_koufubiyunyao);
		calendar(main, "12");
		// The physiotherapy course ends on the 12th and the pill course on the 14th, so the 11th
		// is inside both and the 13th only inside the pill course.
		tap(main, R.id.ib_main_redianliliao);
		calendar(main, "11");
		assertEquals("是", text(main, R.id.ib_main_koufubiyunyao));
		assertEquals("是", text(main, R.id.ib_main_redianliliao));
		calendar(main, "13");
		assertEquals("是", text(main, R.id.ib_main_koufubiyunyao));
		assertEquals("否", text(main, R.id.ib_main_redianliliao));

		assertEquals(ts(1, 14), KouFuContract.qureyAll().get(0).getEnd());
		ZhouQiRecord reDian = LiLiaoContract.qureyAll().get(0);
		assertEquals(ts(1, 10), reDian.getStart());
		assertEquals(ts(1, 12), reDian.getEnd());
	}

	/** J10: the day marks are stored for the tapped day and shown in the panel, also after reopening. */
	@Test
	public void dayMarksAreStoredAndShown() {
		MainActivity main = openCalendar();
		calendar(main, "上月");
		calendar(main, "9");
		int[] yesNo = { R.id.tv_main_jiandang, R.id.tv_main_jinzhouqi, R.id.tv_main_jiancebchao,
				R.id.tv_main_nanfangzhunbei, R.id.tv_main_dayezhen, R.id.tv_main_xiaohuipeitai };
		// Each of these six marks is set by tapping its label and confirming the dialog with no
		// other input.
		for (int id : yesNo) {
			tap(main, id);
			yes();
		}
		tap(main, R.id.tv_main_anquancuoshi);
		// Choosing the condom option stores tongFang 2, as the assert further down checks.
		yes(R.id.radio_tongfang_tao);
		tap(main, R.id.tv_main_quruan);
		edit(R.id.edit_dialog_quruan, "7");
		yes();
		tap(main, R.id.tv_main_yizhi);
		yes(R.id.radio_yizhi_2);
		tap(main, R.id.tv_main_jichutiwen);
		edit(R.id.edit_dialog_tiwen, "36.8");
		yes();
		tap(main, R.id.tv_main_bushufu);
		yes(R.id.btn_touteng, R.id.btn_futong);

		// Leaving through the action bar's back button and opening the calendar again makes the
		// panel reload the 9th from the database.
		click(main.getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back));
		tap(main, R.id.tv_zhouqijingli);
		calendar(main, "上月");
		calendar(main, "9");
		for (int id : yesNo) {
			assertEquals("已标注", text(main, id));
		}
		assertEquals("避孕套", text(main, R.id.tv_main_anquancuoshi));
		assertEquals("取卵7个", text(main, R.id.tv_main_quruan));
		assertEquals("移植2个", text(main, R.id.tv_main_yizhi));
		assertEquals("36.8℃", text(main, R.id.tv_main_jichutiwen));
		// The discomfort label lists each chosen item followed by its separator, including after
		// the last one.
		assertEquals("头痛，腹痛，", text(main, R.id.tv_main_bushufu));
		Record stored = BiaoZhuContract.queryByTs(ts(1, 9));
		assertEquals(2, stored.getTongFang());
		assertTrue(stored.getBuShuFu().isFuTong);
		tap(main, R.id.tv_main_quruan);
		// The dialog's no button clears the mark, and the panel shows it as unmarked again.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no));
		assertEquals("未标注", text(main, R.id.tv_main_quruan));
	}

	/** J10 rule: a day still selected after paging to another month keeps its stored marks when marked again. */
	@Test
	public void dayMarkedAfterPagingAwayKeepsItsMarks() {
		MainActivity main = openCalendar();
		calendar(main, "上月");
		calendar(main, "9");
		tap(main, R.id.tv_main_anquancuoshi);
		yes(R.id.radio_tongfang_tao);
		tap(main, R.id.tv_main_jiandang);
		yes();
		// Paging two months forward leaves the 9th selected, so the next mark still applies to it.
		calendar(main, "下月");
		calendar(main, "下月");
		tap(main, R.id.tv_main_nanfangzhunbei);
		yes();
		// The later mark is merged into the stored row, and the tongFang and jianDang values saved
		// before are kept.
		Record stored = BiaoZhuContract.queryByTs(ts(1, 9));
		assertEquals(2, stored.getTongFang());
		assertEquals(1, stored.getJianDang());
		assertEquals(1, stored.getNanFangZhunBei());
	}

	/** J11: the frozen embryo renewal is stored and arms its reminder, which posts a notification. */
	@Test
	public void frozenEmbryoRenewalArmsItsReminder() {
		MainActivity main = openCalendar();
		calendar(main, "上月");
		calendar(main, "9");
		dongPei(main, "3", "1", "2030", "6", "2030", "5", "20");
		assertEquals("已标注", text(main, R.id.tv_main_dongpeixufei));
		assertEquals(3, BiaoZhuContract.queryByTs(ts(1, 9)).getDongPeiXuFei().remainCount);
		// The renewal creates reminder row 1, with type 3.
		assertEquals(3, (int) TixingRecordContract.queryByTID(1).getTixingType());

		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(am).getScheduledAlarms().get(0);
		Calendar remind = Calendar.getInstance();
		remind.setTimeInMillis(alarm.getTriggerAtMs());
		// The alarm fires at midnight on the reminder year, month and day entered in the dialog:
		// 2030, 5 and 20.
		assertEquals("2030-05-20 00:00", DateUtil.date2Str(remind.getTime(), "yyyy-MM-dd HH:mm"));
		Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
		// Delivers the alarm's saved intent to the receiver by hand, since the shadow alarm
		// manager never fires it.
		new AlarmReceiver().onReceive(main, fired);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("尊敬的病友，您的冻胚已到期，请及时与医院联系", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// A reminder year under 1000 is armed, and clearing the entry cancels it.
		calendar(main, "10");
		dongPei(main, "3", "1", "2030", "6", "999", "5", "20");
		// The reminder id is built as year * 10000 + month * 100 + day: 999 * 10000 + 5 * 100 + 20
		// = 9990520, the second reminder row.
		assertEquals(9990520, (int) TixingRecordContract.query(null).get(1).getTixingId());
		tap(main, R.id.tv_main_dongpeixufei);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no));
		// Clearing the entry on the 10th removes its reminder row and leaves only the one from the
		// 9th.
		assertEquals(1, TixingRecordContract.query(null).size());
	}

	/** Opens the frozen embryo dialog and saves: remaining, years, target year and month, reminder year, month and day. */
	private static void dongPei(MainActivity main, String... values) {
		tap(main, R.id.tv_main_dongpeixufei);
		int[] ids = { R.id.edit_dongpei_shengyu, R.id.edit_dialog_dongpei_year, R.id.edit_dialog_dongpei_toyear, R.id.edit_dialog_dongpei_tomonth,
				R.id.edit_dialog_dongpei_tixingyear, R.id.edit_dialog_dongpei_tixingmonth, R.id.edit_dialog_dongpei_tixingri };
		for (int i = 0; i < ids.length; i++) {
			edit(ids[i], values[i]);
		}
		yes();
	}

	/** J12: two marked periods give the averages, the verdict, one bar each and the details list. */
	@Test
	public void periodAnalysisOfMarkedPeriods() {
		MainActivity main = openCalendar();
		calendar(main, "上月");
		calendar(main, "上月");
		// Each period is started with a single tap, and the stored end is then set four days after
		// the start, five days in all.
		calendar(main, "3");
		tap(main, R.id.ib_main_dayima);
		calendar(main, "下月");
		calendar(main, "2");
		tap(main, R.id.ib_main_dayima);
		calendar(main, "10");
		tap(main, R.id.tv_main_viewyimafenxi);
		YueJingFenXiActivity analysis = next(main, YueJingFenXiActivity.class);

		// The real cycle is the number of days between the two starts; the later period has no
		// next start, so the average counts it as 30 days, which gives (cycle + 30) / 2.
		int cycle = (int) ((ts(1, 2) - ts(2, 3)) / DAY);
		// String.format uses the default locale here, as the screen's text is expected to.
		assertEquals(String.format("%.1f", (cycle + 30) / 2f), text(analysis, R.id.tv_yuejingfenxi_zq));
		assertEquals("5.0", text(analysis, R.id.tv_yuejingfenxi_pingjunjingqi));
		assertEquals("基本正常", text(analysis, R.id.tv_yuejingfenxi_isnormal));
		// The chart has one bar for each of the two periods.
		assertEquals(2, ((ViewGroup) analysis.findViewById(R.id.lin_yjfx_tubiao)).getChildCount());
		tap(analysis, R.id.btn_yjfx_xiangqing);
		ListView list = (ListView) analysis.findViewById(R.id.listview_yjxq_list);
		assertEquals(DateUtil.date2Str(new Date(ts(2, 3))) + " 5 " + cycle, listRow(list, 0));
		// The latest period has no following start, so its cycle column shows "-".
		assertEquals(DateUtil.date2Str(new Date(ts(1, 2))) + " 5 -", listRow(list, 1));
	}

	/** J13: intercourse on the ovulation day counts in the fertile window; the chart and list show it. */
	@Test
	public void intercourseAnalysisOfMarkedDays() {
		MainActivity main = openCalendar();
		calendar(main, "上月");
		calendar(main, "上月");
		calendar(main, "1");
		tap(main, R.id.ib_main_dayima);
		calendar(main, "下月");
		// A period starting on the 25th puts ovulation 14 days earlier, on the 11th; intercourse
		// is marked on the 11th and on the 18th.
		calendar(main, "25");
		tap(main, R.id.ib_main_dayima);
		calendar(main, "11");
		tap(main, R.id.tv_main_anquancuoshi);
		// Confirming without choosing an option stores the day with no safety measure, which the
		// list shows in its last column.
		yes();
		calendar(main, "18");
		tap(main, R.id.tv_main_anquancuoshi);
		yes();
		tap(main, R.id.tv_main_anquancuoshi);
		// Reopening the dialog on the 18th and tapping its analysis link starts the analysis for
		// that day.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_biaozhu_fenxi));
		TongFangFenXiActivity analysis = next(main, TongFangFenXiActivity.class);

		assertEquals("2", text(analysis, R.id.tv_tffenxi_tfcs));
		assertEquals("1", text(analysis, R.id.tv_tffenxi_yiyunqics));
		ViewGroup chart = (ViewGroup) analysis.findViewById(R.id.lin_yjfx_tubiao);
		// There is one column per day for the 60 days up to the 18th, so column 59 is the 18th and
		// column 52, seven days earlier, is the 11th.
		assertEquals(60, chart.getChildCount());
		assertEquals("90%", text(chart.getChildAt(52), R.id.tv_tfpro_gailv));
		assertEquals("15%", text(chart.getChildAt(59), R.id.tv_tfpro_gailv));
		tap(analysis, R.id.btn_yjfx_xiangqing);
		ListView list = (ListView) analysis.findViewById(R.id.listview_yjxq_list);
		assertEquals(DateUtil.date2Str(new Date(ts(1, 11))) + " 排卵期 无措施", listRow(list, 0));
		assertEquals(DateUtil.date2Str(new Date(ts(1, 18))) + " 安全期 无措施", listRow(list, 1));
	}
	/** J8 rules: a first period, an end within 14 days of the start, a later start, a start tapped again. */
	@Test
	public void periodStartAndEndBranches() {
		MainActivity main = openCalendar();
		calendar(main, "上月");
		calendar(main, "3");
		tap(main, R.id.ib_main_dayima);
		List<ZhouQiRecord> periods = JingQiContract.qureyAll();
		// A first period with only a start gets an end four days later: the 3rd gives the 7th.
		assertEquals(ts(1, 7), periods.get(0).getEnd());

		calendar(main, "6");
		assertEquals("姨妈走了", text(main, R.id.tv_main_yima_title));
		// The 6th is within 14 days of the start, so the tap ends the period there instead of
		// starting a new one.
		tap(main, R.id.ib_main_dayima);
		assertEquals(ts(1, 6), JingQiContract.qureyAll().get(0).getEnd());

		calendar(main, "20");
		assertEquals("姨妈来了", text(main, R.id.tv_main_yima_title));
		// The 20th is 17 days after the start, so it begins a second period, which ends on the
		// 24th.
		tap(main, R.id.ib_main_dayima);
		periods = JingQiContract.qureyAll();
		assertEquals(ts(1, 20), periods.get(1).getStart());
		assertEquals(ts(1, 24), periods.get(1).getEnd());

		calendar(main, "3");
		assertEquals("是", text(main, R.id.ib_main_dayima));
		// Tapping the start day of a period deletes that period, and only the one from the 20th is
		// left.
		tap(main, R.id.ib_main_dayima);
		periods = JingQiContract.qureyAll();
		assertEquals(1, periods.size());
		assertEquals(ts(1, 20), periods.get(0).getStart());
	}

	/** J7 rules: lengths out of range are refused; an empty field keeps the stored value; clear removes both. */
	@Test
	public void periodSettingRangeChecks() {
		MainActivity main = openCalendar();
		tap(main, R.id.tv_main_shezhijingqi);
		edit(R.id.edit_dialog_jingqi, "2");
		// A period length of 2 is refused with a toast, and nothing is stored under
		// jingQiSettingKey.
		yes();
		assertEquals("你确定经期能这么不正常吗？", ShadowToast.getTextOfLatestToast());
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(-1, app.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).getInt("jingQiSettingKey", -1));
		edit(R.id.edit_dialog_jingqi, "3");
		edit(R.id.edit_dialog_zhouqi, "9");
		// With the period at 3, cycle lengths of 9 and 51 are refused, the label stays unset, and
		// 10 is accepted.
		yes();
		assertEquals("你确定周期能这么不正常吗？", ShadowToast.getTextOfLatestToast());
		edit(R.id.edit_dialog_zhouqi, "51");
		yes();
		assertEquals("你确定周期能这么不正常吗？", ShadowToast.getTextOfLatestToast());
		assertEquals("未设置经期和周期", text(main, R.id.tv_main_shezhijingqi));
		edit(R.id.edit_dialog_zhouqi, "10");
		yes();
		assertEquals("经期3天,周期10天", text(main, R.id.tv_main_shezhijingqi));

		tap(main, R.id.tv_main_shezhijingqi);
		// The cycle field is left empty this time, so the stored 10 is kept while the period
		// changes to 9.
		edit(R.id.edit_dialog_jingqi, "9");
		yes();
		assertEquals("经期9天,周期10天", text(main, R.id.tv_main_shezhijingqi));
		tap(main, R.id.tv_main_shezhijingqi);
		// The no button clears both stored lengths, and the label returns to unset.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_no));
		assertEquals("未设置经期和周期", text(main, R.id.tv_main_shezhijingqi));
		assertEquals(-1, app.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).getInt("zhouQiSettingKey", -1));
	}

	/** The verdict of the period analysis opened on the last of these period starts (5 days each). */
	private static String verdict(long... starts) {
		// Removes every stored period first, so each verdict depends only on the starts passed in.
		for (ZhouQiRecord old : JingQiContract.qureyAll()) {
			JingQiContract.delete(old);
		}
		for (long start : starts) {
			period(start, plusDays(start, 4));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YueJingFenXiActivity.class);
		// The analysis reads the "date" extra, which is set to the last start so the seeded
		// periods fall in its window.
		intent.putExtra("date", new Date(starts[starts.length - 1]));
		return text(Robolectric.buildActivity(YueJingFenXiActivity.class, intent).setup().get(), R.id.tv_yuejingfenxi_isnormal);
	}

	/** J12 rules: the average cycle (the last one counted as 30 days) is normal from 21 to 40 days; none without records. */
	@Test
	public void periodAnalysisVerdict() {
		// Sets up the database without opening Home, because the analysis activity is started
		// directly.
		Constant.init(RuntimeEnvironment.getApplication());
		long base = ts(3, 1);
		// The average cycle is (gap + 30) / 2: a gap of 11 gives 20.5, 12 gives 21.0, 50 gives
		// 40.0 and 52 gives 41.0, so only the middle two fall in the normal range.
		assertEquals("月经不调", verdict(base, plusDays(base, 11)));
		assertEquals("基本正常", verdict(base, plusDays(base, 12)));
		assertEquals("基本正常", verdict(base, plusDays(base, 50)));
		assertEquals("月经不调", verdict(base, plusDays(base, 52)));
		// No period in the three months: no averages and no verdict.
		Intent none = new Intent(RuntimeEnvironment.getApplication(), YueJingFenXiActivity.class).putExtra("date", new Date(plusDays(base, 400)));
		YueJingFenXiActivity analysis = Robolectric.buildActivity(YueJingFenXiActivity.class, none).setup().get();
		assertEquals("", text(analysis, R.id.tv_yuejingfenxi_zq));
		assertEquals("没有数据，无法检测！", text(analysis, R.id.tv_yuejingfenxi_isnormal));
	}

	/** J13 rules: the fertile window runs from 5 days before to 4 days after ovulation, 14 days before the next period. */
	@Test
	public void fertileWindow() {
		Constant.init(RuntimeEnvironment.getApplication());
		long first = ts(4, 1);
		// The periods start at first and first+60, so ovulation is first+60 minus 14 days, which
		// is first+46.
		long ovulation = plusDays(first, 46);
		// The last day is a cycle (30 days) after the later period below.
		for (int offset : new int[] { -6, -5, 4, 5, 44 }) {
			Record record = new Record();
			record.setTimeStamp(plusDays(ovulation, offset));
			record.setTongFang(2);
			BiaoZhuContract.update(record);
		}
		// With no period stored, the details list shows the days without a phase.
		ListView details = details(intercourseAnalysis(plusDays(ovulation, 5)));
		assertEquals("", text(details.getAdapter().getView(0, null, details), R.id.tv_item_yjxq_jq));
		period(first, plusDays(first, 4));
		period(plusDays(first, 60), plusDays(first, 64));
		TongFangFenXiActivity analysis = intercourseAnalysis(plusDays(ovulation, 5));

		// The 60 days up to ovulation+5 take in the four marks from -6 to 5, and not the one at
		// 44.
		assertEquals("4", text(analysis, R.id.tv_tffenxi_tfcs));
		assertEquals("2", text(analysis, R.id.tv_tffenxi_yiyunqics));
		ViewGroup chart = (ViewGroup) analysis.findViewById(R.id.lin_yjfx_tubiao);
		String[] expected = { "15%", "35%", "90%", "50%", "15%" };
		// Column 59 is ovulation+5, so columns 48, 49, 54, 58 and 59 are ovulation-6, -5, 0, +4
		// and +5.
		int[] columns = { 48, 49, 54, 58, 59 };
		for (int i = 0; i < columns.length; i++) {
			assertEquals(expected[i], text(chart.getChildAt(columns[i]), R.id.tv_tfpro_gailv));
		}
		ListView list = details(analysis);
		// The four marks are listed oldest first, and only -5 and +4 are in the fertile window.
		String[] periods = { "安全期", "排卵期", "排卵期", "安全期" };
		for (int i = 0; i < periods.length; i++) {
			assertEquals(periods[i], text(list.getAdapter().getView(i, null, list), R.id.tv_item_yjxq_jq));
		}

		// A cycle after the latest period is a predicted period, in the chart and in the list.
		analysis = intercourseAnalysis(plusDays(first, 90));
		assertEquals("10%", text(((ViewGroup) analysis.findViewById(R.id.lin_yjfx_tubiao)).getChildAt(59), R.id.tv_tfpro_gailv));
		list = details(analysis);
		assertEquals("月经期", text(list.getAdapter().getView(list.getCount() - 1, null, list), R.id.tv_item_yjxq_jq));
	}

	/** The intercourse analysis of the 60 days up to date. */
	private static TongFangFenXiActivity intercourseAnalysis(long date) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TongFangFenXiActivity.class);
		intent.putExtra("date", new Date(date));
		TongFangFenXiActivity analysis = Robolectric.buildActivity(TongFangFenXiActivity.class, intent).setup().get();
		// Runs the work that the activity posted while starting, so the chart and counts are
		// filled before the caller reads them.
		ShadowLooper.idleMainLooper();
		return analysis;
	}

	/** The analysis' details list, opened. */
	private static ListView details(TongFangFenXiActivity analysis) {
		// The list is shown only after the details button is tapped.
		tap(analysis, R.id.btn_yjfx_xiangqing);
		return (ListView) analysis.findViewById(R.id.listview_yjxq_list);
	}
}
