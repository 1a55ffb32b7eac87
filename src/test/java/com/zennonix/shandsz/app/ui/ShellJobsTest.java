/*
 * Drives the app from its launch through Robolectric to check splash routing, the web labels of
 * MainActivity, the page's login metadata, alarm notifications and the account screens. Each test
 * builds activities, taps views through AppTestSupport's tap and next, and follows the intents
 * each screen starts. The helpers read the fragment shown in lin_home_frag, the texts of the
 * dialog shown last, and the SHANDA_SP preferences. pageMetaSetsTheLoginState reads the stub
 * server's report lists through ServerJobsTest.reports, so it needs that server running.
 * tapNotification fakes the running tasks so that an alarm receiver chooses between a cold start
 * and the running MainActivity.
 */
package com.zennonix.shandsz.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.activity.GetBackPassWordActivity;
import com.zennonix.shandsz.app.ui.activity.GuideActivity;
import com.zennonix.shandsz.app.ui.activity.HomeActivity;
import com.zennonix.shandsz.app.ui.activity.InputNewPassWordActivity;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.activity.RegisterUserActivity;
import com.zennonix.shandsz.app.ui.activity.SplashActivity;
import com.zennonix.shandsz.app.ui.activity.UpdatePassWordActivity;
import com.zennonix.shandsz.app.ui.fragment.Fragment_WebView;
import com.zennonix.shandsz.app.ui.fragment.baby.Fragment_Baby_FaYu;
import com.zennonix.shandsz.app.ui.fragment.baby.Fragment_DuePregnant;
import com.zennonix.shandsz.app.ui.fragment.jingli.Fragment_Pharmacy_Helper;
import com.zennonix.shandsz.app.ui.fragment.tixing.Fragment_GaoZhiTixing;
import com.zennonix.shandsz.app.ui.fragment.tixing.Fragment_tixing;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.web.HttpTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J1, J4, J5 and J31 from the app's start. */
public class ShellJobsTest extends AppTestSupport {

	/**
	 * Every expected page URL is built on this prefix, so an assertion fails if the app loads its
	 * pages from any other base.
	 */
	private static final String SITE = "http://m.hospital.example/";

	/**
	 * MainActivity swaps its module fragments in lin_home_frag; this is the fragment found there
	 * now, or null if none was added.
	 */
	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.lin_home_frag);
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE, so this is the same file that ServerJobsTest.prefs opens.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(StaticValues.SHANDA_SP, 0);
	}

	/** The texts of the dialog shown last. */
	private static String dialogText() {
		// Checking isShowing first makes a dismissed dialog fail here instead of yielding stale
		// texts.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Concatenates, depth first and with no separator, the texts of every TextView under the view,
	 * hidden ones included; views "注册" and "成功" give "注册成功". A TextView's own children are not
	 * visited.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String all = "";
		// The instanceof test in the condition ends the loop at once for a leaf that is not a
		// TextView, so such a view adds "".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all += texts(((ViewGroup) view).getChildAt(i));
		}
		return all;
	}

	/** Waits for an activity started from another thread (the splash timer). */
	private static void awaitStart(Activity from) throws InterruptedException {
		// peek leaves the intent queued so that next can still take it; after 100 passes of 50 ms
		// it returns without failing, and next then raises the AssertionError.
		for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/** J1: the splash shows, and after its 2 s timer opens HomeActivity with the alarm extras. */
	@Test
	public void splashOpensHomeWithTheAlarmExtras() throws Exception {
		// Extras of a medication alarm; the test checks that the splash passes them on to Home
		// unchanged.
		Intent launch = new Intent().putExtra(AlarmReceiver.ALARMCONTEXT, "服药：一片")
				.putExtra(AlarmReceiver.ALARMTYPE, PharmacyAlarmReceiver.PHARMACYALARM);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// The splash's content view must be a single TextView showing the app name, or the cast
		// fails.
		View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(splash.getString(R.string.app_name), ((TextView) content).getText().toString());
		// Nothing has started yet because the timer runs on another thread; awaitStart waits for
		// it.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		awaitStart(splash);
		HomeActivity home = next(splash, HomeActivity.class);
		assertEquals("服药：一片", home.getIntent().getStringExtra(AlarmReceiver.ALARMCONTEXT));
		assertEquals(PharmacyAlarmReceiver.PHARMACYALARM, home.getIntent().getStringExtra(AlarmReceiver.ALARMTYPE));
		// The splash finishes itself, so back from Home does not return to it.
		assertTrue(splash.isFinishing());
	}

	private static WebView webView(MainActivity main) {
		return (WebView) main.findViewById(R.id.webView);
	}

	/** J4: each web label's page loads with its headers; back walks the history, then closes. */
	@Test
	public void webPagesLoadWithTheirHeadersAndGoBack() {
		// The stored login name is expected back in each page's SHANDA_MATENAME header.
		prefs().edit().putString(StaticValues.MATENAME, "token").commit();
		Application app = RuntimeEnvironment.getApplication();
		// A last GPS fix whose coordinates the queue page (paidui) must carry in its URL.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.5);
		fix.setLongitude(120.25);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		String eid = "?eid=" + StaticValues.EID;
		// Each row pairs the label in the id tv_home_<label> with the path expected after SITE;
		// only zixun goes without eid, and only paidui adds the location.
		String[][] pages = { { "yuyue", "shandaReservation/yuyue.html" + eid }, { "wenyisheng", "ucenter/askdoctor.html" + eid },
				{ "me", "ucenter/mobileIndex.html" + eid }, { "chaxun", "shandaReservation/chaxun.html" + eid },
				{ "paidui", "shandaReservation/paidui.html" + eid + "&latitude=31.5&longitude=120.25" }, { "zixun", "article-list-956.html" } };
		HomeActivity home = startHome();
		MainActivity main = null;
		for (String[] page : pages) {
			// The ids are looked up by name, so the table lists labels rather than R fields.
			tap(home, home.getResources().getIdentifier("tv_home_" + page[0], "id", home.getPackageName()));
			// Every tap starts a new MainActivity from the same Home; the last one is kept for the
			// back checks.
			main = next(home, MainActivity.class);
			assertEquals(SITE + page[1], shadowOf(webView(main)).getLastLoadedUrl());
			Map<String, String> headers = shadowOf(webView(main)).getLastAdditionalHttpHeaders();
			assertEquals("token", headers.get(StaticValues.SHANDA_MATENAME));
			assertEquals(StaticValues.EID, headers.get("eid"));
			// timespace must be a millisecond timestamp within a minute of now.
			assertTrue(Math.abs(Long.parseLong(headers.get("timespace")) - System.currentTimeMillis()) < 60000);
		}
		WebView web = webView(main);
		// Two entries give the web view a page to go back to: the first back returns to the list,
		// the second finds none and closes the screen.
		shadowOf(web).pushEntryToHistory(SITE + "article-list-956.html");
		shadowOf(web).pushEntryToHistory(SITE + "article-detail-1.html");
		tap(main, R.id.ib_acb_main_back);
		assertEquals(SITE + "article-list-956.html", web.getUrl());
		assertFalse(main.isFinishing());
		tap(main, R.id.ib_acb_main_back);
		assertTrue(main.isFinishing());

		// The seven baby articles, each back to the articles list.
		tap(home, R.id.tv_home_hebaobao);
		// The baby label's MainActivity; tv_child_development then opens its development screen
		// with the article links.
		main = next(home, MainActivity.class);
		tap(main, R.id.tv_child_development);
		// Paired by index with numbers: each article view loads article-detail-<number>.html from
		// the articles host, not SITE.
		int[] articles = { R.id.third_six_age, R.id.one_third_age, R.id.zero_one_age, R.id.fenmian, R.id.yunwan, R.id.yunzhong, R.id.yunzao };
		String[] numbers = { "1504", "1502", "1464", "1463", "1462", "1461", "1460" };
		for (int i = 0; i < articles.length; i++) {
			tap(main, articles[i]);
			assertEquals("http://m.articles.example/article-detail-" + numbers[i] + ".html", shadowOf(webView(main)).getLastLoadedUrl());
			tap(main, R.id.ib_acb_main_back);
			// Back from an article shows the development fragment again instead of closing the
			// screen.
			assertTrue(shown(main) instanceof Fragment_Baby_FaYu);
		}
	}

	/** J4 with GPS off: the queue page asks the network for updates until the screen is destroyed. */
	@Test
	public void networkLocationUpdatesEndWithTheScreen() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the queue page must request updates from another provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HomeActivity home = startHome();
		tap(home, R.id.tv_home_paidui);
		// The controller is kept so that the test can run the screen through pause, stop and
		// destroy.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		main.pause().stop().destroy();
		// Destroying the screen must remove its one listener; any listener left would keep
		// receiving updates.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	/** J4 links: a tel: link opens the dialer and is not loaded; a page link loads once; only the site gets the location. */
	@Test
	public void linksAndLocationOfAPage() {
		HomeActivity home = startHome();
		tap(home, R.id.tv_home_me);
		MainActivity main = next(home, MainActivity.class);
		WebView web = webView(main);
		String page = shadowOf(web).getLastLoadedUrl();
		// true means the app handles the link itself: it starts an intent carrying the tel: URI
		// and loads nothing, so the last loaded URL stays the page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:053112345678"));
		assertEquals("tel:053112345678", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// A page link also returns true, but the app loads it itself, so it becomes the last
		// loaded URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SITE + "article-detail-1.html"));
		assertEquals(SITE + "article-detail-1.html", shadowOf(web).getLastLoadedUrl());

		// The callback records each origin it is told to allow; the hospital site must be the only
		// one.
		List<String> granted = new ArrayList<String>();
		for (String origin : new String[] { "http://m.hospital.example/", "http://maps.other.example/" }) {
			shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> {
				if (allow) {
					granted.add(o);
				}
			});
		}
		assertEquals(Collections.singletonList("http://m.hospital.example/"), granted);
	}

	/** The page of the site finishes loading and its script hands the page's HTML to the app. */
	private static void pageLoads(WebView web, String meta) throws Exception {
		// Passing the site's own page makes the app inject the script that returns the HTML.
		String url = SITE + "ucenter/mobileIndex.html?eid=" + StaticValues.EID;
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// The app answers a finished page by loading a javascript: URL that calls the bridge's
		// showSource.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource("));
		Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
		// The bridge's class is looked up at run time and made accessible so that its method can
		// be invoked from here.
		Method showSource = bridge.getClass().getMethod("showSource", String.class);
		showSource.setAccessible(true);
		// Only the head's meta matters; the body text is filler.
		showSource.invoke(bridge, "<html><head>" + meta + "</head><body>个人中心</body></html>");
		// Runs whatever showSource posted to the main thread before the caller checks preferences
		// and headers.
		ShadowLooper.idleMainLooper();
	}

	/** The login reports that reached the server stand-in, waiting for one more than seen. */
	private static JSONArray loginReports(int seen) throws Exception {
		// Polls for up to 100 passes of 50 ms until more than seen reports exist, then returns the
		// list as it is; a timeout shows up as a failed assertion in the caller.
		for (int i = 0; i < 100 && ServerJobsTest.reports("sdsz/j4-device").length() <= seen; i++) {
			Thread.sleep(50);
		}
		return ServerJobsTest.reports("sdsz/j4-device");
	}

	/** J4 login state (with stubs/server): no meta, a new user, the same user again, a logout. */
	@Test
	public void pageMetaSetsTheLoginState() throws Exception {
		// The stub keeps this device's reports under "sdsz/j4-device", which loginReports reads.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "j4-device");
		// The stub keeps reports across runs, so the test counts only those added after this
		// point.
		int before = ServerJobsTest.reports("sdsz/j4-device").length();
		HomeActivity home = startHome();
		tap(home, R.id.tv_home_me);
		WebView web = webView(next(home, MainActivity.class));
		// Cleared so that each step's assertion shows whether that step sent a request.
		HttpTools.httpStatusRequest.setEveryRequestHeaders(null);

		pageLoads(web, "<meta name=\"keywords\" content=\"医院\">");
		// A page without a MATENAME meta stores no login and sends no request.
		assertEquals("", prefs().getString(StaticValues.MATENAME, ""));
		assertNull(HttpTools.httpStatusRequest.getEveryRequestHeaders());

		// The token is Base64 of "u|42|" and a 15-digit number taken from nanoTime, so each run
		// logs in a user the stub has not seen; 123 gives "u|42|000000000000123", and the 42 is
		// the UID the app stores.
		String user = Base64.encodeToString(String.format("u|42|%015d", System.nanoTime() % 1000000000000000L).getBytes("UTF-8"), Base64.NO_WRAP);
		pageLoads(web, "<meta name=\"MATENAME\" content=\"" + user + "\">");
		assertEquals(user, prefs().getString(StaticValues.MATENAME, ""));
		assertEquals(42, prefs().getInt(StaticValues.UID, -1));
		// The sync (tongBuData) asks for the backup with the new user's header.
		assertEquals(user, HttpTools.httpStatusRequest.getEveryRequestHeaders().get(StaticValues.SHANDA_MATENAME));
		JSONObject login = loginReports(before).getJSONObject(before);
		// The report at index before is the first one added since the count, this login's.
		assertEquals("checkLoginState", login.getString("action"));
		// The stand-in keeps the query as sent: the token (ending in "=") goes URL-encoded.
		assertEquals(URLEncoder.encode(user, "UTF-8"), login.getString("login_state"));

		// Seeing the same user again must send no request, so the headers stay null.
		HttpTools.httpStatusRequest.setEveryRequestHeaders(null);
		pageLoads(web, "<meta name=\"MATENAME\" content=\"" + user + "\">");
		assertNull(HttpTools.httpStatusRequest.getEveryRequestHeaders());

		pageLoads(web, "<meta name=\"MATENAME\" content=\"\">");
		// An empty MATENAME is a logout: the app uploads under the previous user's header.
		assertEquals(user, HttpTools.httpStatusRequest.getEveryRequestHeaders().get(StaticValues.SHANDA_MATENAME));
		// Once the upload returns, the backup's MD5 is kept and the login name cleared.
		for (int i = 0; i < 200 && prefs().getString(StaticValues.BEIFENMD5, "").isEmpty(); i++) {
			// Up to 200 passes of 50 ms give the upload 10 s to return and store the MD5.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// An MD5 in hex is 32 characters long.
		assertEquals(32, prefs().getString(StaticValues.BEIFENMD5, "").length());
		assertEquals("", prefs().getString(StaticValues.MATENAME, ""));
		// The same user sent no report; the logout did, with an empty login state.
		JSONArray reports = loginReports(before + 1);
		// Exactly two new reports: the login, then the logout.
		assertEquals(before + 2, reports.length());
		assertEquals("", reports.getJSONObject(before + 1).getString("login_state"));
	}

	/**
	 * Fires the alarm and taps its notification: with no task of the app running it opens
	 * Splash -> Home -> Main; with one running it reaches the running MainActivity. Returns the
	 * MainActivity shown, or null when Home opens none.
	 */
	private static MainActivity tapNotification(BroadcastReceiver receiver, Intent alarm, String text,
			ActivityController<MainActivity> running) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With a running screen the list holds one task with Home at its base and MainActivity on
		// top; an empty list stands for no task of the app.
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (running != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = new ComponentName(app, HomeActivity.class);
			task.topActivity = new ComponentName(app, MainActivity.class);
			tasks.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so that get(0) is the notification this alarm posts.
		nm.cancelAll();
		// TICKER and CONTENTTEXT carry the notification's texts; putExtra also changes the
		// caller's intent.
		receiver.onReceive(app, alarm.putExtra("TICKER", "提醒").putExtra("CONTENTTEXT", text));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
		// The intent that the notification's PendingIntent holds, which is what a tap would
		// deliver.
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		if (running != null) {
			assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
			// Delivered to the existing instance, as Android does for an activity already on top.
			running.newIntent(tapped);
			ShadowLooper.idleMainLooper();
			return running.get();
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
		awaitStart(splash);
		HomeActivity home = next(splash, HomeActivity.class);
		// Home starts MainActivity only for the alarm types it routes; for others this returns
		// null.
		return shadowOf(home).peekNextStartedActivity() == null ? null : next(home, MainActivity.class);
	}

	/** J5: a medication alarm tapped while the app is closed opens the helper with its text. */
	@Test
	public void closedAppOpensOnTheAlarm() throws Exception {
		Intent alarm = new Intent().putExtra("TIXINGID", 3);
		MainActivity main = tapNotification(new PharmacyAlarmReceiver(), alarm, "阿司匹林", null);
		assertTrue(shown(main) instanceof Fragment_Pharmacy_Helper);
		// The dialog shows "提醒：" before the alarm's text.
		assertEquals("提醒：阿司匹林", dialogText());
		// The home tab goes back to the Home below, not to a new Home that would route again.
		ActivityInfo info = main.getPackageManager().getActivityInfo(new ComponentName(main, HomeActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
	}

	/** J5: every alarm type opens its screen with its text, running or not; the plain one opens Home. */
	@Test
	public void eachAlarmTypeOpensItsScreen() throws Exception {
		// The running MainActivity is opened from the jingli label and reused for every running
		// case.
		HomeActivity home = startHome();
		tap(home, R.id.tv_home_jingli);
		ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().visible();
		ShadowLooper.idleMainLooper();
		// Paired by index with screens: each receiver's alarm must open that fragment.
		Class<?>[] receivers = { PharmacyAlarmReceiver.class, ZidingyiTixingAlarmReceiver.class,
				DuePregnantAlarmReceiver.class, GaozhiTixingAlarmReceiver.class };
		Class<?>[] screens = { Fragment_Pharmacy_Helper.class, Fragment_tixing.class, Fragment_DuePregnant.class,
				Fragment_GaoZhiTixing.class };
		for (int i = 0; i < receivers.length; i++) {
			for (boolean isRunning : new boolean[] { true, false }) {
				// The closed-app case of the first receiver is covered by
				// closedAppOpensOnTheAlarm.
				if (i == 0 && !isRunning) {
					continue; // closedAppOpensOnTheAlarm
				}
				Intent alarm = new Intent().putExtra(ZidingyiTixingAlarmReceiver.ISONLYONE, "0");
				BroadcastReceiver receiver = (BroadcastReceiver) receivers[i].newInstance();
				// The text differs per type and state, e.g. "Fragment_tixingtrue", so a dialog
				// left from an earlier round cannot pass the check.
				String text = screens[i].getSimpleName() + isRunning;
				MainActivity main = tapNotification(receiver, alarm, text, isRunning ? running : null);
				// The exact class is required, so a subclass would fail.
				assertEquals(screens[i], shown(main).getClass());
				assertEquals("提醒：" + text, dialogText());
			}
		}
		// A plain AlarmReceiver alarm opens Home only, so tapNotification finds no MainActivity.
		assertNull(tapNotification(new AlarmReceiver(), new Intent(), "复苏", null));
	}

	private static Bitmap checkCode(Activity screen) {
		// The cast fails unless the check code is shown as a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_check_number)).getDrawable()).getBitmap();
	}

	/** The check code draws something on its light ground. */
	private static void assertDrawn(Bitmap code) {
		// The top-left pixel is taken as the ground; any pixel of another colour counts as drawn,
		// so a bitmap of one colour fails.
		int ground = code.getPixel(0, 0);
		boolean drawn = false;
		for (int x = 0; x < code.getWidth() && !drawn; x++) {
			for (int y = 0; y < code.getHeight() && !drawn; y++) {
				drawn = code.getPixel(x, y) != ground;
			}
		}
		assertTrue(drawn);
	}

	/** J31: the account screens and the guide open; check codes draw and redraw; success dialogs show. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void accountScreensOpen() {
		// Native graphics, set on this test, make Canvas draw real pixels, which assertDrawn and
		// sameAs compare.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
		assertEquals("this is title", guide.getSupportActionBar().getTitle());
		Activity[] withCode = { Robolectric.buildActivity(RegisterUserActivity.class).setup().visible().get(),
				Robolectric.buildActivity(GetBackPassWordActivity.class).setup().visible().get() };
		for (Activity screen : withCode) {
			Bitmap first = checkCode(screen);
			assertDrawn(first);
			// The first bitmap is kept, so the comparison fails if the tap leaves the same pixels.
			tap(screen, R.id.img_check_number);
			assertDrawn(checkCode(screen));
			assertFalse(first.sameAs(checkCode(screen)));
		}
		// Tapping with the form left empty must still show the success dialog with exactly this
		// text.
		tap(withCode[0], R.id.regist_user);
		assertEquals("注册成功", dialogText());
		Activity input = Robolectric.buildActivity(InputNewPassWordActivity.class).setup().visible().get();
		tap(input, R.id.submit_btn);
		assertEquals("新密码已确认请重新登录", dialogText());
		Activity update = Robolectric.buildActivity(UpdatePassWordActivity.class).setup().visible().get();
		tap(update, R.id.submit_btn);
		assertEquals("密码修改成功", dialogText());
	}
}
