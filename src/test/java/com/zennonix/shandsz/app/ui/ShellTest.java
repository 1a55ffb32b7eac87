package com.zennonix.shandsz.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.zennonix.shandsz.app.ui.activity.HomeActivity;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.fragment.Fragment_JingLi_Home;
import com.zennonix.shandsz.app.ui.fragment.Fragment_WebView;
import com.zennonix.shandsz.app.ui.utils.StaticValues;

import org.junit.Test;

public class ShellTest extends AppTestSupport {

	private static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.lin_home_frag);
	}

	/** J2: a home label opens MainActivity with its module, which shows the module's screen. */
	@Test
	public void homeLabelOpensItsModule() {
		HomeActivity home = startHome();
		tap(home, R.id.tv_home_jingli);
		MainActivity main = next(home, MainActivity.class);
		assertEquals(StaticValues.MODULE_JINGLI, main.getIntent().getStringExtra(StaticValues.MODULE_KEY));
		assertTrue(shown(main) instanceof Fragment_JingLi_Home);
	}

	/** J3: the bottom tabs show the web pages, and home goes back to HomeActivity. */
	@Test
	public void bottomTabsSwitchPages() {
		HomeActivity home = startHome();
		tap(home, R.id.tv_home_tixing);
		MainActivity main = next(home, MainActivity.class);
		tap(main, R.id.rabtn_askdoc);
		assertTrue(shown(main) instanceof Fragment_WebView);
		tap(main, R.id.rabtn_home);
		next(main, HomeActivity.class);
		assertTrue(main.isFinishing());
	}
}
