/*
 * Screen for confirming a new password: it sets up the action bar with a title and a back button,
 * then wires the submit button to show a confirmation in a translucent dialog through
 * ZthzUtil.maskLayerDialog. The screen size read in onCreate is handed to that helper.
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

public class InputNewPassWordActivity extends SherlockFragmentActivity implements View.OnClickListener{
	private int width;
	private int height;
	
	private Dialog dialog ;
	private ImageView img_check_number;
	private EditText check_number;
	private TextView submit_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputnewpassword_activity);
		// Created once per activity and reused by each showDialogMsg call.
		dialog = new Dialog(this, R.style.dialog_translucent);
		// Screen size in pixels, read here and passed to the dialog helper.
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		// 修改背景色
		getSupportActionBar().setCustomView(R.layout.actionbar_main);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.login_home_title_bg));
		TextView tv_title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_acb_main_title);
		tv_title.setText("输入新密码");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		// The back button in the custom action bar closes this screen.
		ImageButton ib_back = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run before initData, which sets a listener on submit_btn and would fail on null if
		// the order were swapped.
		initViews();
		initData();
	}
	private void initViews(){
		submit_btn = (TextView)findViewById(R.id.submit_btn);
	}
	private void initData(){
		submit_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			showDialogMsg("新密码已确认请重新登录",true);
			break;

		default:
			break;
		}
		
	}
	/**
	 * 弹出提示信息
	 * @param msg 提示信息
	 */
	private void showDialogMsg(String msg,boolean isCanceledTouchOutside) {
		// Shows msg in the update_password_success layout; onClick passes true for
		// isCanceledTouchOutside.
		ZthzUtil.maskLayerDialog(dialog, R.layout.update_password_success, msg,null,null,width,height,0,0,isCanceledTouchOutside);
	}
}
