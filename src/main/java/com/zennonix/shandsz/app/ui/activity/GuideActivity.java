package com.zennonix.shandsz.app.ui.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.zennonix.shandsz.app.ui.R;

/**
 * Guide screen. Only the layout and the action bar are set up here.
 */
public class GuideActivity extends SherlockActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guide);

		//set style for action bar
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.topbar_color));
		//set icon of action bar
		getSupportActionBar().setIcon(R.drawable.back);
		// 设置左上角的图标
		getSupportActionBar().setLogo(R.drawable.back);
		//hide back arrow
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		//enable home button and set title for action bar
		getSupportActionBar().setHomeButtonEnabled(true);
		// The home button is enabled with the back icon, but this class handles no menu or home
		// clicks.
		getSupportActionBar().setTitle("this is title");
		
	}
}
