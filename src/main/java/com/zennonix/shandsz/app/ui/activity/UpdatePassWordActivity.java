/*
 * Shows a change-password screen with a custom action bar titled "修改密码" and a back button that
 * finishes the activity. Only the submit button is wired up; tapping it shows a success dialog
 * through ZthzUtil.maskLayerDialog. That dialog uses the translucent dialog instance and the
 * screen size, both captured in onCreate.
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
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;

public class UpdatePassWordActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private ImageView img_check_number;

	private EditText check_number;

	private TextView submit_btn;

	/**
	 * One translucent-styled dialog is created in onCreate and reused for every message shown.
	 */
	private Dialog dialog;

	/**
	 * Screen width and height in pixels are read once in onCreate and passed to maskLayerDialog to
	 * size the dialog.
	 */
	private int width;

	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepassword_activity);
		dialog = new Dialog(this, R.style.dialog_translucent);
		// These must be read before any click can reach showDialogMsg, which uses them.
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		getSupportActionBar().setCustomView(R.layout.actionbar_main);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.login_home_title_bg));
		TextView tx = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_acb_main_title);
		tx.setText("修改密码");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		ImageButton ib_back = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initViews must run first: initData registers the listener on submit_btn, which is null
		// until initViews assigns it.
		initViews();
		initData();
	}

	private void initViews() {
		submit_btn = (TextView) findViewById(R.id.submit_btn);
	}

	private void initData() {
		submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The submit tap goes straight to the success dialog, passing true for
		// isCanceledTouchOutside.
		case R.id.submit_btn:
			showDialogMsg("密码修改成功", true);
			break;
		}
	}

	/**
	 * msg and isCanceledTouchOutside go unchanged to ZthzUtil.maskLayerDialog, together with this
	 * activity's dialog and the update_password_success layout.
	 */
	private void showDialogMsg(String msg, boolean isCanceledTouchOutside) {
		ZthzUtil.maskLayerDialog(dialog, R.layout.update_password_success, msg, null, null, width, height, 0, 0, isCanceledTouchOutside);

	}

}
