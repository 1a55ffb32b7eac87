package com.zennonix.shandsz.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.zennonix.shandsz.app.ui.activity.HomeActivity;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.activity.SplashActivity;
import com.zennonix.shandsz.app.ui.db.BiaoZhuContract;
import com.zennonix.shandsz.app.ui.db.JingQiContract;
import com.zennonix.shandsz.app.ui.db.MyDbHelper;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.db.ZidingyiTixingContract;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.domain.TixingRecord;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.ZidingyiTixing;
import com.zennonix.shandsz.app.ui.update.UpdateManager;
import com.zennonix.shandsz.app.ui.utils.DataJiaoHuUtil;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.web.HttpTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The jobs that talk to the clinic servers, run against stubs/server (start it first:
 * bash stubs/server/run.sh start); pom.xml points the servers' host names at it.
 */
public class ServerJobsTest extends AppTestSupport {

	/** GET on the stub, as the app's host names reach it, for the user that the header names. */
	static String stub(String url, String... user) throws Exception {
		URLConnection connection = new URL(url).openConnection();
		connection.setRequestProperty(StaticValues.SHANDA_MATENAME, user.length > 0 ? user[0] : "");
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The reports that the stub keeps for a device. */
	static JSONArray reports(String deviceId) throws Exception {
		JSONArray list = new JSONObject(stub("http://m.clinic-app.example/stub/reports")).optJSONArray(deviceId);
		return list == null ? new JSONArray() : list;
	}

	/** J1: starting the app reports this device to the server on the splash's own thread. */
	@Test
	public void launchReportsDevice() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "j1-device");
		int before = reports("sdsz/j1-device").length();
		Robolectric.buildActivity(SplashActivity.class).setup();
		long end = System.currentTimeMillis() + 10000;
		while (reports("sdsz/j1-device").length() == before && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		JSONArray after = reports("sdsz/j1-device");
		assertEquals(before + 1, after.length());
		JSONObject report = after.getJSONObject(before);
		assertEquals("appdevice", report.getString("action"));
		assertEquals("1", report.getString("actiatetype"));
		assertEquals("sdsz", report.getString("eid"));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the app's background work has made the condition true. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The backup that the stub keeps for the user, as getMessage.json answers it. */
	static JSONObject backupOf(String user) throws Exception {
		String message = new JSONObject(stub("https://m.clinic-app.example/message/getMessage.json", user)).getString("message");
		return new JSONObject(message.replace("&quot;", "\""));
	}

	/** The user's data goes to the stub by the app's upload; then the local tables are emptied. */
	static void backUpAndClear(String user) throws InterruptedException {
		prefs().edit().putString(StaticValues.MATENAME, user).putString(StaticValues.BEIFENMD5, "").commit();
		DataJiaoHuUtil.upLoadData(RuntimeEnvironment.getApplication());
		waitFor(() -> !prefs().getString(StaticValues.BEIFENMD5, "").isEmpty());
		MyDbHelper.reCreateTables();
	}

	static Record dayWithSymptom() {
		Record day = new Record();
		day.setTimeStamp(Constant.trimTime(new Date()));
		day.getBuShuFu().isOuTu = true;
		day.setTiwen(36.8);
		return day;
	}

	/**
	 * Runs HomeActivity's update check, 3 s after its start, and waits for its network thread;
	 * gives the offer dialog that it showed, or null.
	 */
	static AlertDialog updateCheck() throws InterruptedException {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(100);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement call : thread.getStackTrace()) {
				if (call.getClassName().startsWith(UpdateManager.class.getName())) {
					thread.join(10000);
					break;
				}
			}
		}
		ShadowLooper.idleMainLooper();
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest == before ? null : latest;
	}

	/** J32: Home uploads the changed data of a logged-in user as the DataVo backup. */
	@Test
	public void homeUploadsChangedDataAsBackup() throws Exception {
		Constant.init(RuntimeEnvironment.getApplication());
		BiaoZhuContract.insert(dayWithSymptom());
		ZhouQiRecord period = new ZhouQiRecord();
		period.setStart(Constant.trimTime(new Date()));
		JingQiContract.insert(period);
		prefs().edit().putString(StaticValues.MATENAME, "j32-user").putString(StaticValues.BEIFENMD5, "old")
				.putBoolean(StaticValues.DUEGRENGNANT_FORTYDAY, true).putString(StaticValues.DUEGRENGNANT_FORTYDAY_DATE, "2025-05-01").commit();
		startHome();
		waitFor(() -> !prefs().getString(StaticValues.BEIFENMD5, "").equals("old"));
		JSONObject backup = backupOf("j32-user");
		JSONObject day = backup.getJSONArray("biaozhuList").getJSONObject(0);
		assertEquals(36.8, day.getDouble("tiwen"), 0);
		assertTrue(day.getJSONObject("buShuFu").getBoolean("isOuTu"));
		assertEquals(period.getStart(), backup.getJSONArray("dayimaList").getJSONObject(0).getLong("start"));
		JSONObject due = backup.getJSONObject("duePregnant");
		assertEquals("true", due.getString("fortyday"));
		assertEquals("2025-05-01", due.getString("fortyday_date"));
		assertEquals("false", due.getString("fourteenday"));
	}

	/**
	 * J33: a restore from the stub cancels the alarms of the local rows, then brings back the
	 * tables (symptoms too), the preferences under their own keys and the reminders' alarms, a
	 * daily one whose time has passed today armed for tomorrow.
	 */
	@Test
	public void syncRestoresTablesPreferencesAndAlarms() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		startHome();
		BiaoZhuContract.insert(dayWithSymptom());
		TixingRecord pill = new TixingRecord();
		pill.setTixingId(9101);
		pill.setTixingType(1);
		pill.setTixingTime(System.currentTimeMillis() + 3600000);
		pill.setTixingTicker("用药提醒");
		pill.setTixingContext("服药");
		TixingRecordContract.insert(pill);
		pill.setTixingId(9103);
		pill.setTixingType(3);
		TixingRecordContract.insert(pill);
		ZidingyiTixing daily = new ZidingyiTixing();
		daily.setTixingId("9104");
		daily.setType(2);
		daily.setTixingTime("00:00");
		daily.setWeek("");
		daily.setTimeDescribe("每天");
		daily.setRemark("晨检");
		ZidingyiTixingContract.insert(daily);
		prefs().edit().putBoolean(StaticValues.DUEGRENGNANT_FORTYDAY, true).putString(StaticValues.DUEGRENGNANT_FORTYDAY_DATE, "d40")
				.putString(StaticValues.DUEGRENGNANT_FOURTEENDAY_DATE, "d14").commit();
		backUpAndClear("j33-user");
		// Local state after the backup: another reminder's row and alarm, a changed preference.
		TixingRecord old = new TixingRecord();
		old.setTixingId(9102);
		old.setTixingType(4);
		TixingRecordContract.insert(old);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
				PendingIntent.getBroadcast(app, 9102, new Intent(app, ZidingyiTixingAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
		prefs().edit().putString(StaticValues.MATENAME, "j33-user").putBoolean(StaticValues.DUEGRENGNANT_FOURTEENDAY, true).commit();

		DataJiaoHuUtil.tongBuData(app);
		waitFor(() -> BiaoZhuContract.qureyAll().size() == 1);
		assertTrue(BiaoZhuContract.qureyAll().get(0).getBuShuFu().isOuTu);
		assertEquals(9101, (int) TixingRecordContract.query(null).get(0).getTixingId());
		assertEquals("j33-user", prefs().getString(StaticValues.MATENAME, ""));
		assertFalse(prefs().getBoolean(StaticValues.DUEGRENGNANT_FOURTEENDAY, true));
		assertEquals("d14", prefs().getString(StaticValues.DUEGRENGNANT_FOURTEENDAY_DATE, ""));
		assertTrue(prefs().getBoolean(StaticValues.DUEGRENGNANT_FORTYDAY, false));
		assertEquals("d40", prefs().getString(StaticValues.DUEGRENGNANT_FORTYDAY_DATE, ""));
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(3, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			Intent armed = shadowOf(alarm.operation).getSavedIntent();
			if (armed.getComponent().getClassName().equals(ZidingyiTixingAlarmReceiver.class.getName())) {
				assertEquals(24 * 3600 * 1000L, alarm.interval);
				assertTrue(alarm.triggerAtTime > System.currentTimeMillis() - 60000);
				continue;
			}
			boolean pillAlarm = armed.getIntExtra("TIXINGID", 0) == 9101;
			assertEquals((pillAlarm ? PharmacyAlarmReceiver.class : AlarmReceiver.class).getName(), armed.getComponent().getClassName());
		}
	}

	/** A reply without a body that is not an error (204) gives the callers no JSON, not a crash. */
	@Test
	public void noContentReplyGivesNoJson() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			assertNull(HttpTools.getJsonBySynchronous("http://127.0.0.1:" + server.getAddress().getPort() + "/", null));
		} finally {
			server.stop(0);
		}
	}

	/** J4's login branch: a page naming a new user syncs that user's data (J33) and keeps the login. */
	@Test
	public void pageNamingNewUserStoresLoginAndSyncs() throws Exception {
		HomeActivity home = startHome();
		String user = Base64.encodeToString("j4-user|77|1".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		ZhouQiRecord period = new ZhouQiRecord();
		period.setStart(Constant.trimTime(new Date()));
		JingQiContract.insert(period);
		backUpAndClear(user);

		tap(home, R.id.tv_home_me);
		MainActivity main = next(home, MainActivity.class);
		WebView page = (WebView) main.findViewById(R.id.webView);
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		Object bridge = shadowOf(page).getJavascriptInterface("local_obj");
		Method showSource = bridge.getClass().getMethod("showSource", String.class);
		showSource.setAccessible(true);
		showSource.invoke(bridge, "<html><head><meta name=\"MATENAME\" content=\"" + user + "\"></head><body></body></html>");
		waitFor(() -> JingQiContract.qureyAll().size() == 1);
		assertEquals(period.getStart(), JingQiContract.qureyAll().get(0).getStart());
		// The login stays through the restore.
		assertEquals(user, prefs().getString(StaticValues.MATENAME, ""));
		assertEquals(77, prefs().getInt(StaticValues.UID, -1));
	}

	/** J34: 3 s after Home starts, a newer version on the server is offered; the same version is not. */
	@Test
	public void updateCheckOffersOnlyANewerVersion() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		int mine = info.versionCode;
		String version = "http://m.clinic-app.example/stub/version?versionCode=";
		try {
			stub(version + (mine + 1) + "&versionName=9.9&content=fixes&url=http://m.clinic-app.example/app.apk");
			StaticValues.isUpdate = true;
			startHome();
			AlertDialog offer = updateCheck();
			assertNotNull(offer);
			assertEquals("最新版本：9.9\nfixes", shadowOf(offer).getMessage().toString());
			stub(version + mine);
			StaticValues.isUpdate = true;
			startHome();
			assertNull(updateCheck());
		} finally {
			stub(version + mine + "&versionName=" + info.versionName + "&content=&url=");
		}
	}
}
