package com.zennonix.shandsz.app.ui;

import android.app.Activity;
import android.content.Intent;

import com.zennonix.shandsz.app.ui.activity.HomeActivity;
import com.zennonix.shandsz.app.ui.db.MyDbHelper;
import com.zennonix.shandsz.app.ui.utils.DataJiaoHuUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Robolectric gives each test a new application and data folder but keeps
 * the app's static fields, so the database handles are cleared before each test; the app then
 * opens a fresh record.db the way it does on a first start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	@Before
	public void resetAppState() throws Exception {
		Constant.dbHelper = null;
		Field dataBase = MyDbHelper.class.getDeclaredField("dataBase");
		dataBase.setAccessible(true);
		dataBase.set(null, null);
		// DataJiaoHuUtil keeps the first context and AlarmManager it is given.
		for (String name : new String[] { "mContext", "am" }) {
			Field field = DataJiaoHuUtil.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** HomeActivity started as SplashActivity starts it after its timer. */
	protected static HomeActivity startHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
		home.onWindowFocusChanged(true);
		return home;
	}

	/** The activity that from started last, created and shown as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		ShadowLooper.idleMainLooper();
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Taps a view of the activity by id and runs what it posted. */
	protected static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}
}
