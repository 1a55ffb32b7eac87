package com.zennonix.shandsz.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.activity.HomeActivity;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start here, where Robolectric is the host: not a test. It launches SplashActivity as
 * the launcher would, waits for its 2 s timer, shows HomeActivity and, given -Dmodule=<MODULE_*
 * value>, taps that label and shows the module in MainActivity, on a common phone's screen. Each
 * screen's texts are printed and its window is written to target/<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().visible().get();
		show("splash", splash);
		Intent next = waitForNext(splash, 2500);
		Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
		home.onWindowFocusChanged(true);
		show("home", home);
		// J34: Home's update check 3 s after its start; the offer's texts when the server has a newer version.
		AlertDialog offer = ServerJobsTest.updateCheck();
		if (offer != null) {
			System.out.println("== update offer (AlertDialog)");
			printTexts(offer.getWindow().getDecorView());
		}
		String module = System.getProperty("module");
		if (module == null || module.isEmpty()) {
			return;
		}
		int id = home.getResources().getIdentifier("tv_home_" + (module.equals("baby") ? "hebaobao" : module), "id", home.getPackageName());
		home.findViewById(id).performClick();
		Intent main = waitForNext(home, 0);
		Activity screen = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
		ShadowLooper.idleMainLooper();
		show(module, screen);
	}

	private static Intent waitForNext(Activity from, long waitMs) throws InterruptedException {
		long end = System.currentTimeMillis() + waitMs + 5000;
		Intent next;
		while ((next = Shadows.shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return next;
	}

	private static void show(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   window drawn to target/" + name + ".png");
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
