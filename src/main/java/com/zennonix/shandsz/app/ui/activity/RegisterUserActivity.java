/*
 * Shows a registration form and a captcha image drawn by BuildCheckCode. onCreate sets up the
 * action bar, binds the form fields and then attaches click handling. Tapping the image draws a
 * new code image. Tapping register shows a success dialog through ZthzUtil without reading the
 * form fields.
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
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;

public class RegisterUserActivity extends SherlockFragmentActivity implements
		View.OnClickListener {

	private ImageView img_check_number;
	private Dialog dialog;
	private int width;
	private int height;
	private BuildCheckCode checkCode;
	private String code;
	private TextView regist_user;
	private EditText  name ;
	private EditText  shenfenzheng ;
	private EditText yikatong;
	private EditText mobile_number;    
	private EditText password; 
	private EditText  repassword; 
	private EditText text_check_number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.registeruser_activity);
		// The dialog and screen size are kept for showDialogMsg, which passes them to
		// ZthzUtil.maskLayerDialog.
		dialog = new Dialog(this, R.style.dialog_translucent);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		getSupportActionBar().setCustomView(R.layout.actionbar_main);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.login_home_title_bg));
		((TextView) getSupportActionBar().getCustomView().findViewById(
				R.id.tv_acb_main_title)).setText("注册");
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
		// initViews has to run first, because initData attaches listeners to the views it binds.
		initViews();
		initData();
	}

	private void initViews() {
		regist_user = (TextView)findViewById(R.id.regist_user);
		img_check_number = (ImageView) findViewById(R.id.img_check_number);
		name = (EditText)findViewById(R.id.name);
		shenfenzheng = (EditText)findViewById(R.id.shenfenzheng);
		yikatong = (EditText)findViewById(R.id.yikatong);
		mobile_number = (EditText)findViewById(R.id.mobile_number);
		password = (EditText)findViewById(R.id.password);
		repassword = (EditText)findViewById(R.id.re_password);
	}

	private void initData() {
		checkCode = BuildCheckCode.getInstance();
		regist_user.setOnClickListener(this);
		// The first code image is drawn here; onClick draws the replacements.
		img_check_number.setImageBitmap(checkCode.createCodeBitmap());
		img_check_number.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_check_number:
			// Each tap replaces the shown bitmap with a newly created one from
			// BuildCheckCode.getInstance().
			img_check_number.setImageBitmap(BuildCheckCode.getInstance()
					.createCodeBitmap());
			break;
		case R.id.regist_user:
			 // Goes straight to the success dialog, passing true so a touch outside dismisses it.
			 // No bound input is read on this path.
			 showDialogMsg("注册成功", true);
			break;
		default:
			break;
		}

	}

	/**
	 * The message goes into the update_password_success layout, and isCanceledTouchOutside is
	 * passed through unchanged.
	 */
	private void showDialogMsg(String msg, boolean isCanceledTouchOutside) {
		ZthzUtil.maskLayerDialog(dialog, R.layout.update_password_success, msg,
				null, null, width, height, 0, 0, isCanceledTouchOutside);
	}
}
