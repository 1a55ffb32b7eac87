/*
 * Shows the home screen: a background image with nine text labels over it, each opening
 * MainActivity with its own module key. onCreate sets up the action bar and the labels. It
 * forwards any alarm extras to MainActivity. If StaticValues.isUpdate is set, it schedules an
 * update check on the main thread, and it starts a background thread that uploads backup data when
 * its MD5 has changed. onWindowFocusChanged stores the screen metrics in Constant and places each
 * label by scaling its coordinates from a 640x1026 reference to the background's measured size.
 */
package com.zennonix.shandsz.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.zennonix.shandsz.app.ui.AlarmReceiver;
import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.DuePregnantAlarmReceiver;
import com.zennonix.shandsz.app.ui.GaozhiTixingAlarmReceiver;
import com.zennonix.shandsz.app.ui.PharmacyAlarmReceiver;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.ZidingyiTixingAlarmReceiver;
import com.zennonix.shandsz.app.ui.update.UpdateManager;
import com.zennonix.shandsz.app.ui.utils.DataJiaoHuUtil;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class HomeActivity extends SherlockActivity {
	RelativeLayout layout;
	TextView tv_home_yuyue;
	TextView tv_home_chaxun;
	TextView tv_home_hebaobao;
	TextView tv_home_jingli;
	TextView tv_home_me;
	TextView tv_home_paidui;
	TextView tv_home_tixing;
	TextView tv_home_wenyisheng;
	TextView tv_home_zixun;
	ImageView iv_home_bg;
	
	AtomicBoolean isRunning = new AtomicBoolean(false);
	private String alarmcontext;
	private String alarmtype;
	/**
	 * Created on the main thread, so checkVersion runs there; message 1 comes from the delayed
	 * runnable in onCreate, and any other what value is ignored.
	 */
	private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				checkVersion();
				break;
			default:
				break;
			}
    	};
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_home, null);
		setContentView(layout);
		Constant.init(getApplicationContext());
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar_home_color));
		getSupportActionBar().setCustomView(R.layout.actionbar_home);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		// Looked up through getCustomView, which only returns this button after setCustomView has
		// installed actionbar_home; the button closes the home screen.
		ImageButton ib_back = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_home_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		iv_home_bg = (ImageView)findViewById(R.id.iv_home_bg);
		tv_home_yuyue = (TextView)findViewById(R.id.tv_home_yuyue);
		tv_home_chaxun = (TextView)findViewById(R.id.tv_home_chaxun);
		tv_home_hebaobao = (TextView)findViewById(R.id.tv_home_hebaobao);
		tv_home_jingli = (TextView)findViewById(R.id.tv_home_jingli);
		tv_home_me = (TextView)findViewById(R.id.tv_home_me);
		tv_home_paidui = (TextView)findViewById(R.id.tv_home_paidui);
		tv_home_tixing = (TextView)findViewById(R.id.tv_home_tixing);
		tv_home_wenyisheng = (TextView)findViewById(R.id.tv_home_wenyisheng);
		tv_home_zixun = (TextView)findViewById(R.id.tv_home_zixun);
		
		// Each label handler below follows the same pattern and differs only in the MODULE_KEY
		// value; tv_home_hebaobao maps to MODULE_BABY.
		tv_home_tixing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_TIXING);
				startActivity(intent);
			}
		});
		tv_home_me.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_ME);
				startActivity(intent);
			}
		});
		tv_home_zixun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_ZIXUN);
				startActivity(intent);
			}
		});
		tv_home_wenyisheng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_WENYISHENG);
				startActivity(intent);
			}
		});
		tv_home_paidui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_PAIDUI);
				startActivity(intent);
			}
		});
		tv_home_chaxun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_CHAXUN);
				startActivity(intent);
			}
		});
		tv_home_yuyue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_YUYUE);
				startActivity(intent);
			}
		});
		tv_home_jingli.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_JINGLI);
				startActivity(intent);
			}
		});
		tv_home_hebaobao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_BABY);
				startActivity(intent);
			}
		});
		// If the launching intent has no ALARMTYPE extra, nothing is forwarded and the home screen
		// simply shows.
		alarmcontext = getIntent().getStringExtra(AlarmReceiver.ALARMCONTEXT);
		alarmtype = getIntent().getStringExtra(AlarmReceiver.ALARMTYPE);
		if(alarmtype != null){
			// 跳转到指定模块
			Intent intent =new Intent(getApplicationContext(), MainActivity.class);
			// Both extras are passed on, so MainActivity receives the alarm text as well as the
			// chosen module.
			intent.putExtra(AlarmReceiver.ALARMCONTEXT, alarmcontext);
			intent.putExtra(AlarmReceiver.ALARMTYPE, alarmtype);
			// DUEPREGNANT opens the baby module and PHARMACYALARM opens jingli; both reminder
			// types open tixing. Any other type starts MainActivity with no MODULE_KEY at all.
			if(alarmtype != null && alarmtype.equals(DuePregnantAlarmReceiver.DUEPREGNANT)){
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_BABY);
			}else if(alarmtype != null && alarmtype.equals(PharmacyAlarmReceiver.PHARMACYALARM)){
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_JINGLI);
			}else if(alarmtype != null && alarmtype.equals(ZidingyiTixingAlarmReceiver.ZIDINGYITIXING)){
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_TIXING);
			}else if(alarmtype != null && alarmtype.equals(GaozhiTixingAlarmReceiver.GAOZHITIXING)){
				intent.putExtra(StaticValues.MODULE_KEY, StaticValues.MODULE_TIXING);
			}
			// Started on top of this activity, so going back from the alarm's module returns to
			// the home screen.
			startActivity(intent);
		}
		//进行版本更新检查
        if(StaticValues.isUpdate){
        	// The delay is 3000 ms. The runnable only sends message 1, so the check itself runs
        	// through the field handler on the main thread.
        	new Handler().postDelayed(new Runnable() {
    			public void run() { 
    				handler.sendEmptyMessage(1);
    			} 
    		}, 3000);
        }
        // Cleared even when it was already false; because the flag is static, later HomeActivity
        // instances in the same process skip the check.
        StaticValues.isUpdate = false;
		// Reading, hashing and uploading the backup data happen off the main thread so onCreate
		// returns without waiting for them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				intiBeifenData();
			}
		}).start();
	}
	/**
	* 检查升级
	*/
	private void checkVersion(){
		// Receives both the application context and this activity.
		new UpdateManager(getApplicationContext(),this).checkUpdate();
	}
	/** 
	 * 初始化备份数据
	 */
	private void intiBeifenData() {
		// An upload happens only when three things hold: a mate name is stored, an earlier
		// BEIFENMD5 is stored, and that value differs from the MD5 of the current data. A missing
		// key reads as "" and stops the chain.
		SharedPreferences sp = getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		String mateName = sp.getString(StaticValues.MATENAME, "");
		if(!mateName.equals("")){
			//更新数据
			String oldMd5 = sp.getString(StaticValues.BEIFENMD5, "");
			// Hashed whenever a mate name is set, before the stored hash is checked, so the data
			// is read even on runs where nothing is uploaded.
			String newMd5 = ZthzUtil.md5(DataJiaoHuUtil.getData(getApplicationContext()));
			if(!oldMd5.equals("")){
				if(!oldMd5.equals(newMd5)){
					DataJiaoHuUtil.upLoadData(getApplicationContext());
				}
			}
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on both focus gain and loss. By then layout has happened, so the background's size
		// is measured and not 0, as it would be in onCreate.
		super.onWindowFocusChanged(hasFocus);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constant.screenH = dm.heightPixels; 
		Constant.screenW = dm.widthPixels;
		Constant.screenDensity = dm.density;
		//获得背景的高度
		int bgH = iv_home_bg.getHeight();
		int bgW = iv_home_bg.getWidth();
		// Float division keeps fractions. For example, a 1080x1731 background gives scaleW =
		// 1080/640 = 1.6875 and scaleH ≈ 1.687, so tv_home_yuyue lands at x ≈ 300.4 and y ≈ 60.7.
		float scaleW = bgW/640f;
		float scaleH = bgH/1026f;
		
		// ViewHelper from NineOldAndroids sets the position through the view's translation, so it
		// also works on old API levels; the later labels use the same reference coordinates.
		ViewHelper.setX(tv_home_yuyue, 178*scaleW);
		ViewHelper.setY(tv_home_yuyue, 36*scaleH);
		
		ViewHelper.setX(tv_home_chaxun, 286*scaleW);
		ViewHelper.setY(tv_home_chaxun, 602*scaleH);
		
		ViewHelper.setX(tv_home_hebaobao, 374*scaleW);
		ViewHelper.setY(tv_home_hebaobao, 516*scaleH);
		
		ViewHelper.setX(tv_home_jingli, 408*scaleW);
		ViewHelper.setY(tv_home_jingli, 284*scaleH);
		
		ViewHelper.setX(tv_home_me, 45*scaleW);
		ViewHelper.setY(tv_home_me, 204*scaleH);
		
		ViewHelper.setX(tv_home_paidui, 288*scaleW);
		ViewHelper.setY(tv_home_paidui, 90*scaleH);
		
		ViewHelper.setX(tv_home_tixing, 180*scaleW);
		ViewHelper.setY(tv_home_tixing, 646*scaleH);
		
		ViewHelper.setX(tv_home_wenyisheng, 370*scaleW);
		ViewHelper.setY(tv_home_wenyisheng, 176*scaleH);
		
		ViewHelper.setX(tv_home_zixun, 418*scaleW);
		ViewHelper.setY(tv_home_zixun, 400*scaleH);
	}
}
