/*
 * Shows a splash screen for two seconds, then opens HomeActivity with the alarm extras this screen
 * was started with. Meanwhile a background thread updates a stored activation type and reports it
 * to a server. The stored value comes out as 1 when it was anything but 1, and 2 when it was 1. So
 * launches starting from no value (-1) send 1, then 2, then 1, and so on.
 */
package com.zennonix.shandsz.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import com.zennonix.shandsz.app.ui.AlarmReceiver;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.fragment.Fragment_WebView;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.web.HttpConnection;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	
	/**
	 * Alarm extras from the launching intent, null when absent, passed unchanged to HomeActivity.
	 */
	private String alarmcontext;

	private String alarmtype;
	
	
	private SharedPreferences sp;

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sp = getSharedPreferences(StaticValues.SHANDA_SP,
				Context.MODE_PRIVATE);
		setContentView(R.layout.activity_splash);
		alarmcontext = this.getIntent().getStringExtra(AlarmReceiver.ALARMCONTEXT);
		alarmtype = this.getIntent().getStringExtra(AlarmReceiver.ALARMTYPE);
		// The task runs on the timer's own thread after 2000 ms. Finishing here keeps Back from
		// returning to the splash.
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Intent in = new Intent(SplashActivity.this,
						HomeActivity.class);
				in.putExtra(AlarmReceiver.ALARMCONTEXT, alarmcontext);
				in.putExtra(AlarmReceiver.ALARMTYPE, alarmtype);
				startActivity(in);
				SplashActivity.this.finish();
			}
		};
		timer.schedule(task, 2000);
		// sendState does preference and network I/O, so it runs on its own thread, apart from the
		// timer and the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendState();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Leaving during the wait must not open HomeActivity afterwards.
		timer.cancel();
		super.onDestroy();
	}

	private void sendState() {
		String actiatetype;
		int state;
		// Example: a stored -1 or 2 gives type "1"; a stored 1 gives "2".
		if (sp.getInt(StaticValues.ACTIATETYPE, -1) != 1) {
			actiatetype = "1";
			state = 1;
		} else {
			actiatetype = "2";
			state = 2;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(StaticValues.ACTIATETYPE, state);
		// commit writes synchronously, which is acceptable only because this runs off the main
		// thread.
		editor.commit();
		String mDeviceID=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The device id is the ANDROID_ID prefixed with "sdsz/".
		String params = "appdevice&deviceid=sdsz/" + mDeviceID+ "&actiatetype="+actiatetype+"&eid="+StaticValues.EID;
		HttpConnection.sendGet(Fragment_WebView.SENDDEVICEIDURL, params);
	}
}
