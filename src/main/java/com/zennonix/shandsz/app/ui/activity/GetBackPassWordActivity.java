/*
 * Shows a password recovery screen with an input field and an image check code drawn by
 * BuildCheckCode; tapping the image draws a new code in place of the old one. onCreate sets up the
 * action bar, whose back button closes the screen, then finds the views and shows the first code.
 */
package com.zennonix.shandsz.app.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.utils.BuildCheckCode;

public class GetBackPassWordActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	private EditText check_number;

	private ImageView img_check_number;
	private int width;
	private int height;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getbackpassword_activity);
		dialog = new Dialog(this, R.style.dialog_translucent);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		getSupportActionBar().setCustomView(R.layout.actionbar_main);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.login_home_title_bg));
		((TextView) getSupportActionBar().getCustomView().findViewById(
				R.id.tv_acb_main_title)).setText("找回密码");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		ImageButton ib_back = (ImageButton) getSupportActionBar()
				.getCustomView().findViewById(R.id.ib_acb_main_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initViews must run first, because initData uses img_check_number and would otherwise get
		// null.
		initViews();
		initData();
	}

	private void initViews() {
		check_number = (EditText) findViewById(R.id.check_number);
		img_check_number = (ImageView) findViewById(R.id.img_check_number);
	}

	private void initData() {
		img_check_number.setImageBitmap(BuildCheckCode.getInstance()
				.createCodeBitmap());
		img_check_number.setOnClickListener(this);
	}

	/**
	 * The activity itself is the click listener, so one switch on the view id handles taps. Only
	 * the check-code image is registered, and any other id falls to the default case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_check_number:
			img_check_number.setImageBitmap(BuildCheckCode.getInstance()
					.createCodeBitmap());
			break;

		default:
			break;
		}
	}
}
