package com.zennonix.shandsz.app.ui;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.zennonix.shandsz.app.ui.activity.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The jobs that talk to the clinic servers, run against stubs/server (start it first:
 * bash stubs/server/run.sh start); pom.xml points the servers' host names at it.
 */
public class ServerJobsTest extends AppTestSupport {

	/** GET on the stub, as the app's host names reach it. */
	static String stub(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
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
}
