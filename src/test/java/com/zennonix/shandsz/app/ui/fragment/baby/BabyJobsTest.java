/*
 * Drives the baby and pregnancy screens through Robolectric the way a user would: each test starts
 * at Home, taps into MainActivity, then checks what the screens, SharedPreferences, database
 * contracts, alarms and notifications hold. The private helpers build that path in layers:
 * babyModule opens the module, growScreen the growth page, and measure, pickPicture and dueScreen
 * fill in forms on them. Work that finishes on another thread, such as picture uploads and
 * downloads, is awaited with waitFor, which keeps idling the main looper meanwhile. Expected dates
 * are built from the current day through today and day, so they follow the same clock as the
 * screens.
 */
package com.zennonix.shandsz.app.ui.fragment.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.AppTestSupport;
import com.zennonix.shandsz.app.ui.DuePregnantAlarmReceiver;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.activity.Activity_Baby_Grow_FenXi;
import com.zennonix.shandsz.app.ui.activity.HomeActivity;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.db.BabyGrowContract;
import com.zennonix.shandsz.app.ui.db.BabyGrowRecordContract;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.domain.BabyGrow;
import com.zennonix.shandsz.app.ui.fragment.Fragment_WebView;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.widgets.SlideView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J24-J30: the baby and pregnancy jobs from Home's 我和宝宝 label, then the rules they rest on. */
public class BabyJobsTest extends AppTestSupport {

	/**
	 * Opens the 我和宝宝 module: the Home label tap starts MainActivity, which is built from that
	 * started intent and made visible; the final idle lets the first fragment transactions finish
	 * before callers look for views.
	 */
	private static ActivityController<MainActivity> babyModule() {
		HomeActivity home = startHome();
		tap(home, R.id.tv_home_hebaobao);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().visible();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * Opens the growth page from the module, where the profile, the measurement dialog and the
	 * diary are; the returned activity is the one now showing it.
	 */
	private static MainActivity growScreen() {
		MainActivity main = babyModule().get();
		tap(main, R.id.tv_baby_grow);
		return main;
	}

	/**
	 * The fragment in the module's content container; tests check its class to know which screen
	 * is shown.
	 */
	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.lin_home_frag);
	}

	/**
	 * Presses the back button in the custom action bar, not the system back key, then idles so the
	 * change of screen is applied.
	 */
	private static void back(MainActivity main) {
		main.getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; the file name is StaticValues.SHANDA_SP, the one the
	 * assertions read the app's kept values from.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(StaticValues.SHANDA_SP, 0);
	}

	/**
	 * Formats through DateUtil.date2Str, so expectations compare against the app's own date format
	 * rather than a hand-written pattern.
	 */
	private static String day(Calendar c) {
		return DateUtil.date2Str(c.getTime());
	}

	/**
	 * Now shifted by amount of field, e.g. today(Calendar.MONTH, -3) is this moment three months
	 * ago; amount 0 gives now.
	 */
	private static Calendar today(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return c;
	}

	/** Fills the 添加成长数据 dialog (date, height, weight) and taps 保存; returns the dialog. */
	private static Dialog measure(MainActivity main, Calendar date, String height, String weight) {
		// Each tap opens a new dialog, so the latest dialog is the one just opened.
		tap(main, R.id.baby_grow_data);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null date leaves the three date fields blank, as the blank-field test needs;
		// Calendar.MONTH counts from 0, hence the +1, so a March date gives "3".
		String[] values = { date == null ? "" : String.valueOf(date.get(Calendar.YEAR)),
				date == null ? "" : String.valueOf(date.get(Calendar.MONTH) + 1),
				date == null ? "" : String.valueOf(date.get(Calendar.DATE)), height, weight };
		// Index i of ids pairs with index i of values, so both arrays must keep the same order.
		int[] ids = { R.id.birthday_year, R.id.birthday_month, R.id.birthday_day, R.id.baby_height, R.id.baby_weight };
		for (int i = 0; i < ids.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(values[i]);
		}
		dialog.findViewById(R.id.grow_btn_baocun).performClick();
		// Idle so the save, its message and any closing of the dialog are applied before the
		// caller checks them.
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	/** The text of the mask message dialog shown last, which the user then touches away. */
	private static String message() {
		// Reads the latest dialog, so it must follow right after the action that shows the
		// message; the text is the first child of the content frame.
		Dialog mask = ShadowDialog.getLatestDialog();
		String text = ((TextView) ((ViewGroup) mask.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		mask.cancel();
		return text;
	}

	/**
	 * Called again after a change, as the verdict tests do, to read the analysis as it stands at
	 * that moment.
	 */
	private static Activity_Baby_Grow_FenXi analysis(MainActivity main) {
		tap(main, R.id.cat_grow_fenxi);
		return next(main, Activity_Baby_Grow_FenXi.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first in child order: the first TextView whose whole text equals text wins, null if
	 * none, so with two cells reading "15" the earlier one is returned.
	 */
	private static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Same depth-first walk as withText, returning the first WebView found under view.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps view, picks 从相册选择 in the popup and returns the given crop as the gallery would; gives the pick request. */
	private static Intent pickPicture(MainActivity main, int view, Bitmap cropped) {
		// The tap shows a popup; its 从相册选择 button starts the pick request for a result.
		tap(main, view);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// The bitmap goes back under the "data" extra with RESULT_OK, the way a cropping gallery
		// returns its crop.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		return pick;
	}

	/** Runs the main looper until the upload or download on another thread has come back. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about ten seconds; each round idles the main looper so
		// callbacks the worker thread posted there can run and change what done reads.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// Fails the test if the condition never became true within the limit.
		assertTrue(done.getAsBoolean());
	}

	/** Opens the due-date screen, enters the last period (days ago) and the cycle, taps 计算预产期. */
	private static MainActivity dueScreen(ActivityController<MainActivity> controller, int daysAgo, String cycle) {
		MainActivity main = controller.get();
		tap(main, R.id.tv_pregnant_remind);
		// The last period daysAgo days back; Calendar.MONTH goes straight into
		// DatePicker.updateDate, which also counts months from 0, so no +1 here unlike measure.
		Calendar last = today(Calendar.DATE, -daysAgo);
		((DatePicker) main.findViewById(R.id.dp_last_yujing)).updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH),
				last.get(Calendar.DATE));
		((EditText) main.findViewById(R.id.et_zhouqi)).setText(cycle);
		// Computes only after both inputs are set, so the result reflects this date and cycle.
		tap(main, R.id.btn_due_compute);
		return main;
	}

	/**
	 * Milestone switches are the children of lin_due_milestones in display order; index picks one.
	 */
	private static View milestone(MainActivity main, int index) {
		return ((LinearLayout) main.findViewById(R.id.lin_due_milestones)).getChildAt(index);
	}

	/**
	 * The alarms the shadow AlarmManager holds, in the order it returns them.
	 */
	private static List<ScheduledAlarm> alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** J24: a development article opens its page in the web view; back returns to the article list. */
	@Test
	public void developmentArticleOpensItsPageAndBackReturnsToTheList() {
		MainActivity main = babyModule().get();
		tap(main, R.id.tv_child_development);
		assertTrue(shown(main) instanceof Fragment_Baby_FaYu);
		// A second quick tap, before the first has replaced the list, opens the page as well.
		main.findViewById(R.id.zero_one_age).performClick();
		tap(main, R.id.zero_one_age);
		assertTrue(shown(main) instanceof Fragment_WebView);
		// The page URL is read from the WebView found in the window, as last loaded.
		assertEquals("http://m.articles.example/article-detail-1464.html",
				shadowOf(webView(main.getWindow().getDecorView())).getLastLoadedUrl());
		// The first back leaves the page for the article list, the second leaves the list for the
		// module home.
		back(main);
		assertTrue(shown(main) instanceof Fragment_Baby_FaYu);
		back(main);
		assertTrue(shown(main) instanceof Fragment_Baby_Home);
	}

	/** J25: name, birthday picked on the calendar, sex and the uploaded head photo are kept and shown again. */
	@Test
	public void profileKeepsNameBirthdaySexAndHeadPhoto() throws Exception {
		// The picture pick and upload run with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = growScreen();
		// A 200 × 200 crop; its width is checked again when the head photo comes back.
		Intent pick = pickPicture(main, R.id.baby_upload, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The pick request asks for a crop with a 200 px output width.
		assertEquals("true", pick.getStringExtra("crop"));
		assertEquals(200, pick.getIntExtra("outputX", 0));
		final SharedPreferences sp = prefs(main);
		// Waits for the upload thread to store the returned picture URL in BABY_HEAD.
		waitFor(() -> sp.getString(StaticValues.BABY_HEAD, "").startsWith("http://m.upload.example/message/pic/"));
		EditText name = (EditText) main.findViewById(R.id.baby_name);
		name.requestFocus();
		name.setText("小米");
		// The name is typed while its field has focus, then focus moves to the remark field; the
		// kept name is checked only after that move.
		main.findViewById(R.id.record_remark).requestFocus();
		tap(main, R.id.add_baby_grow_info_btn);
		Dialog picker = ShadowDialog.getLatestDialog();
		View calendar = picker.findViewById(R.id.tv_view);
		// 上月 moves the calendar back one month before day 15 is tapped, so the birthday is the
		// 15th of last month.
		withText(calendar, "上月").performClick();
		withText(calendar, "15").performClick();
		ShadowLooper.idleMainLooper();
		// Expected birthday: one month back with the day set to 15, matching the two taps.
		Calendar birthday = today(Calendar.MONTH, -1);
		birthday.set(Calendar.DATE, 15);
		// Picking a day closes the picker and shows the date on the page.
		assertFalse(picker.isShowing());
		assertEquals(day(birthday), text(main, R.id.tv_babt_bir));
		tap(main, R.id.female);
		assertEquals("小米", sp.getString(StaticValues.BABY_NAME, ""));
		assertEquals(day(birthday), sp.getString(StaticValues.BABY_BIRTHDAY, ""));
		// Tapping female stored sex 2.
		assertEquals(2, sp.getInt(StaticValues.BABY_SEX, 0));
		// Leaving and re-entering the growth page makes it show the kept values rather than what
		// was typed.
		back(main);
		tap(main, R.id.tv_baby_grow);
		assertEquals("小米", text(main, R.id.baby_name));
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.female)).isChecked());
		final ImageView head = (ImageView) main.findViewById(R.id.baby_head);
		// The head photo is fetched again; waits until the image view holds a bitmap 200 px wide,
		// the uploaded crop's width.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 200);
	}

	/** J26: two measurements entered in the dialog are saved, the newest first. */
	@Test
	public void measurementsAreSavedFromTheDialog() {
		MainActivity main = growScreen();
		// Three months ago first, then today, so newest-first order is the reverse of entry order.
		Dialog dialog = measure(main, today(Calendar.MONTH, -3), "61.0", "6.0");
		// A saved measurement closes the dialog and shows 发布成功.
		assertFalse(dialog.isShowing());
		assertEquals("发布成功", message());
		measure(main, today(Calendar.DATE, 0), "62.0", "6.3");
		List<BabyGrow> rows = BabyGrowContract.query(null);
		assertEquals(2, rows.size());
		// Row 0 is today's measurement although it was entered second.
		assertEquals(day(today(Calendar.DATE, 0)), rows.get(0).getCreat_time());
		assertEquals("62.0", rows.get(0).getHeight());
		assertEquals("6.3", rows.get(0).getWeight());
		assertEquals(day(today(Calendar.MONTH, -3)), rows.get(1).getCreat_time());
	}

	/** J27: remarks are posted, the last with two uploaded pictures, listed with the pictures fetched back; one is slid open and deleted. */
	@Test
	public void diaryPostsListsAndSlidesToDelete() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = growScreen();
		final EditText remark = (EditText) main.findViewById(R.id.record_remark);
		// Three remarks posted in turn; only the third gets pictures, added by two picks before it
		// is posted.
		for (String posted : new String[] { "第一次翻身", "会叫妈妈了", "长了两颗牙" }) {
			remark.setText(posted);
			for (int n = 1; n <= 2 && posted.equals("长了两颗牙"); n++) {
				final int images = n;
				// A 1600 × 800 picture leads to a pick request with outputY 800.
				assertEquals(800, pickPicture(main, R.id.up_img, Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888))
						.getIntExtra("outputY", 0));
				// Each uploaded picture adds an <IMG/> marker to the remark; n pictures split into
				// n + 1 pieces, and the -1 limit keeps the empty piece after a trailing marker so
				// it still counts.
				waitFor(() -> remark.getText().toString().split("<IMG/>", -1).length == images + 1);
			}
			// Posting shows 发布成功 and clears the remark field.
			tap(main, R.id.add_grow_record_btn);
			assertEquals("发布成功", message());
			assertEquals("", text(main, R.id.record_remark));
		}
		// The third record keeps both picture URLs, each followed by a comma.
		assertTrue(BabyGrowRecordContract.query(null).get(2).getImgs()
				.matches("(http://m\\.upload\\.example/message/pic/\\d+\\.jpg,){2}"));
		tap(main, R.id.cat_grow_record);
		ListView list = (ListView) main.findViewById(R.id.grow_recordList);
		// The list shows records in posting order, so child 2 is the one with pictures and child 1
		// is 会叫妈妈了.
		assertEquals(3, list.getChildCount());
		Spanned shown = (Spanned) ((TextView) list.getChildAt(2).findViewById(R.id.grow_record_remark)).getText();
		ImageSpan[] pictures = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(2, pictures.length);
		// The picture fetched back keeps the 1600 px width it was picked with.
		assertEquals(1600, ((BitmapDrawable) pictures[1].getDrawable()).getBitmap().getWidth());
		SlideView row = (SlideView) list.getChildAt(1);
		assertTrue(((TextView) row.findViewById(R.id.grow_record_remark)).getText().toString().startsWith("会叫妈妈了"));
		// The swipe starts 10 px inside the row's right edge, halfway down.
		int y = row.getHeight() / 2;
		int x = row.getWidth() - 10;
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves of 60 px each drag 300 px to the left before the finger lifts at x - 300.
		for (int k = 1; k <= 5; k++) {
			row.dispatchTouchEvent(MotionEvent.obtain(0, k * 10, MotionEvent.ACTION_MOVE, x - k * 60, y, 0));
		}
		row.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x - 300, y, 0));
		// Half a second on the main looper lets the row's scroll finish.
		shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(500));
		View delete = row.findViewById(R.id.delete);
		// Fully open means scrolled left by exactly the delete button's width.
		assertEquals(delete.getWidth(), row.getScrollX());
		delete.performClick();
		ShadowLooper.idleMainLooper();
		// Deleting removes both the database row and the list row; the third record moves up to
		// position 1.
		assertEquals(2, BabyGrowRecordContract.query(null).size());
		assertEquals(2, list.getChildCount());
		assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.grow_record_remark)).getText().toString().startsWith("长了两颗牙"));
		// The same screen's view made again lists each record once.
		Fragment records = shown(main);
		// Detach then attach runs view creation again on the same fragment; the adapter must still
		// count two, not a second copy of each record.
		main.getSupportFragmentManager().beginTransaction().detach(records).commit();
		ShadowLooper.idleMainLooper();
		main.getSupportFragmentManager().beginTransaction().attach(records).commit();
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
	}

	/** J28: the analysis shows the newest measurement and its verdict, the three charts and the details. */
	@Test
	public void analysisShowsVerdictChartsAndDetails() {
		MainActivity main = growScreen();
		// Birthday six months back and a name, committed before any measurement so the analysis
		// reads them.
		prefs(main).edit().putString(StaticValues.BABY_BIRTHDAY, day(today(Calendar.MONTH, -6)))
				.putString(StaticValues.BABY_NAME, "小米").commit();
		measure(main, today(Calendar.MONTH, -3), "61.5", "6.5");
		// Today's 67.6 cm and 7.9 kg is the newest entry and is what the verdict and figures show.
		measure(main, today(Calendar.DATE, 0), "67.6", "7.9");
		Activity_Baby_Grow_FenXi analysis = analysis(main);
		assertEquals("小米", text(analysis, R.id.baby_name));
		assertEquals("发育正常", text(analysis, R.id.tv_yuejingfenxi_isnormal));
		assertEquals("7.9", text(analysis, R.id.tv_weight));
		assertEquals("67.6", text(analysis, R.id.tv_height));
		// Charts cycle in this order; btn_grow_fenxi is tapped after each check to show the next,
		// and a height above 0 means the chart was laid out.
		for (String chart : new String[] { "体重（kg）", "身高（cm）", "体质指数（BMI）" }) {
			Fragment_Baby_FenXi_Charts shownChart = (Fragment_Baby_FenXi_Charts) analysis.getSupportFragmentManager()
					.findFragmentById(R.id.lin_grow_fragment);
			assertEquals(chart, shownChart.getTitle());
			assertTrue(shownChart.getView().getHeight() > 0);
			tap(analysis, R.id.btn_grow_fenxi);
		}
		tap(analysis, R.id.btn_grow_xiangqing);
		ListView details = (ListView) analysis.findViewById(R.id.listview_fayu_record_list);
		assertEquals(2, details.getChildCount());
		View newest = details.getChildAt(0);
		assertEquals(day(today(Calendar.DATE, 0)), ((TextView) newest.findViewById(R.id.tv_record_time)).getText().toString());
		// BMI is weight over height in metres squared: 7.9 / (0.676 × 0.676) = 7.9 / 0.456976 ≈
		// 17.29, shown with one decimal as 17.3.
		assertEquals("17.3", ((TextView) newest.findViewById(R.id.tv_bmi)).getText().toString());
	}

	/** J29: the due date and week follow from the last period and cycle; milestone switches arm and cancel alarms. */
	@Test
	public void dueDateAndMilestoneAlarms() throws Exception {
		MainActivity main = dueScreen(babyModule(), 30, "30");
		// Last period 30 days ago with a 30-day cycle: the start counts from 28 days ago, the due
		// date is start + 280 days = today + 252, and the current week is 28 days = 4 weeks 0
		// days.
		Calendar start = today(Calendar.DATE, -28);
		assertEquals("预产期：" + day(today(Calendar.DATE, 252)), text(main, R.id.tv_due_date));
		assertEquals("当前孕4周0天", text(main, R.id.tv_due_week));
		// Milestones 2 and 4 are switched on; their alarms fall at start + 84 days (12 weeks) and
		// at due date + 40 days, both at 09:00.
		milestone(main, 2).performClick();
		milestone(main, 4).performClick();
		Calendar week12 = (Calendar) start.clone();
		week12.add(Calendar.DATE, 84);
		Calendar fortyDays = today(Calendar.DATE, 252 + 40);
		List<ScheduledAlarm> alarms = alarms(main);
		// Exactly two alarms and two reminder records, one per switched milestone; the week-12
		// alarm comes first.
		assertEquals(2, alarms.size());
		assertEquals(DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", day(week12) + " 09:00"), alarms.get(0).getTriggerAtMs());
		assertEquals(DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", day(fortyDays) + " 09:00"), alarms.get(1).getTriggerAtMs());
		assertEquals(2, TixingRecordContract.query(null).size());
		// Switching milestone 4 on also sets DUEGRENGNANT_FORTYDAY.
		assertTrue(prefs(main).getBoolean(StaticValues.DUEGRENGNANT_FORTYDAY, false));
		// Tapping milestone 2 again switches it off: its alarm and record go, and the one left is
		// the 40-day reminder.
		milestone(main, 2).performClick();
		assertEquals(1, alarms(main).size());
		assertEquals(1, TixingRecordContract.query(null).size());
		assertEquals("产后40天了，请做产后复查并带宝宝体检", TixingRecordContract.query(null).get(0).getTixingContext());
	}

	/** J30: a pregnancy alarm notifies; its tap reaches the running MainActivity, which shows the due screen and the text. */
	@Test
	public void pregnancyAlarmNotifiesAndOpensTheDueScreen() {
		ActivityController<MainActivity> controller = babyModule();
		// 28-day cycle, last period 30 days ago; milestone 1 is switched on and its alarm's intent
		// is kept to fire by hand.
		MainActivity main = dueScreen(controller, 30, "28");
		milestone(main, 1).performClick();
		// The PendingIntent's saved intent is what the alarm would deliver to the receiver.
		Intent armed = shadowOf(alarms(main).get(0).operation).getSavedIntent();
		// Leaves the due screen for the growth page, so the later check shows the notification tap
		// brings the due screen back.
		back(main);
		tap(main, R.id.tv_baby_grow);
		// MainActivity is reported as base and top of the running task, so the receiver sees the
		// app running.
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(main, MainActivity.class);
		shadowOf((android.app.ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Fires the receiver directly with the armed intent; afterwards no reminder record is
		// left.
		new DuePregnantAlarmReceiver().onReceive(main, armed);
		assertEquals(0, TixingRecordContract.query(null).size());
		Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("受孕35天了，请到医院做B超看胎囊和胎心", shadowOf(notification).getContentText());
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		// Delivers the notification's tap as a new intent to the activity already running.
		controller.newIntent(tapped);
		ShadowLooper.idleMainLooper();
		assertTrue(shown(main) instanceof Fragment_DuePregnant);
		// The due screen then shows the milestone text after 孕期提醒：.
		assertEquals("孕期提醒：受孕35天了，请到医院做B超看胎囊和胎心", message());
	}

	/** J28 rules: the verdict reads the tables of the baby's sex; 62 cm and 6.3 kg at 6 months is short and light for a boy, normal for a girl. */
	@Test
	public void verdictUsesTheTablesOfTheBabysSex() {
		MainActivity main = growScreen();
		// Six months old; the same 62 cm and 6.3 kg is judged against the boy or girl tables
		// according to the sex tapped last.
		prefs(main).edit().putString(StaticValues.BABY_BIRTHDAY, day(today(Calendar.MONTH, -6))).commit();
		measure(main, today(Calendar.DATE, 0), "62.0", "6.3");
		tap(main, R.id.male);
		assertEquals("发育迟缓体重不足", text(analysis(main), R.id.tv_yuejingfenxi_isnormal));
		tap(main, R.id.female);
		assertEquals("发育正常", text(analysis(main), R.id.tv_yuejingfenxi_isnormal));
		// Dated tomorrow, so this 8.5 kg entry is the newest and the one judged; with the girl
		// tables still chosen it reads 超重.
		measure(main, today(Calendar.DATE, 1), "62.0", "8.5");
		assertEquals("超重", text(analysis(main), R.id.tv_yuejingfenxi_isnormal));
	}

	/** J28 rule: a height above +2SD with no score below -2SD still reads 发育正常, for a boy and a girl. */
	@Test
	public void tallBabyReadsNormal() {
		MainActivity main = growScreen();
		// Seven months old with 74 cm and 9.5 kg; the verdict must be the same for either sex.
		prefs(main).edit().putString(StaticValues.BABY_BIRTHDAY, day(today(Calendar.MONTH, -7))).commit();
		measure(main, today(Calendar.DATE, 0), "74.0", "9.5");
		tap(main, R.id.male);
		assertEquals("发育正常", text(analysis(main), R.id.tv_yuejingfenxi_isnormal));
		tap(main, R.id.female);
		assertEquals("发育正常", text(analysis(main), R.id.tv_yuejingfenxi_isnormal));
	}

	/** J29 rules: a 35-day cycle moves the due date by 7 days; a past pregnancy and an odd cycle. */
	@Test
	public void dueDateFollowsTheCycleAndRefusesOddCycles() {
		// Cycle 35, last period 10 days ago: the start moves 7 days later, to 3 days ago, so due =
		// start + 280 = today + 277 and the week is 0 weeks 3 days.
		MainActivity main = dueScreen(babyModule(), 10, "35");
		assertEquals("预产期：" + day(today(Calendar.DATE, 277)), text(main, R.id.tv_due_date));
		assertEquals("当前孕0周3天", text(main, R.id.tv_due_week));
		// 400 days ago with an empty cycle: the due date today - 120 is 400 - 280 days back, what
		// a 28-day cycle gives, and the pregnancy is over.
		main = dueScreen(babyModule(), 400, "");
		assertEquals("预产期：" + day(today(Calendar.DATE, -120)), text(main, R.id.tv_due_date));
		assertEquals("当前不在孕期", text(main, R.id.tv_due_week));
		((EditText) main.findViewById(R.id.et_zhouqi)).setText("60");
		// A 60-day cycle is refused with a toast, and the stored cycle stays 28.
		tap(main, R.id.btn_due_compute);
		assertEquals("你确定周期能这么不正常吗？", ShadowToast.getTextOfLatestToast());
		assertEquals("28", prefs(main).getString(StaticValues.DUEGRENGNANT_ZHOUQI, ""));
	}

	/** J26 rules: each blank field is refused with its message, in order, and nothing is saved. */
	@Test
	public void blankMeasurementFieldsAreRefused() {
		MainActivity main = growScreen();
		String[] messages = { "记录时间（年）不能为空！", "身高不能为空！", "体重不能为空！" };
		// All blank: the year message comes first.
		Dialog dialog = measure(main, null, "", "");
		assertEquals(messages[0], message());
		// A height of one space is refused like an empty one.
		dialog = measure(main, today(Calendar.DATE, 0), " ", "6.3");
		assertEquals(messages[1], message());
		dialog = measure(main, today(Calendar.DATE, 0), "62.0", "");
		assertEquals(messages[2], message());
		// After a refusal the dialog stays open for correction.
		assertTrue(dialog.isShowing());
		assertEquals(0, BabyGrowContract.query(null).size());
	}
}
