/*
 * Computes average cycle length and average period length from cycle records in a window around
 * the intent's date. Shows both averages with a verdict based on the cycle average alone. Records
 * are loaded once in onCreate. Two buttons swap an analysis fragment and a detail fragment, both
 * given only the date, and the container's gravity is set to match the one shown. Selected button
 * state blocks re-adding the fragment already on screen.
 */
package com.zennonix.shandsz.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.JingQiContract;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.fragment.Fragment_yjfenxi;
import com.zennonix.shandsz.app.ui.fragment.Fragment_yjxq;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class YueJingFenXiActivity extends SherlockFragmentActivity implements View.OnClickListener {
	TextView tv_zq, tv_jq, tv_isnormal;
	Date date;
	List<ZhouQiRecord> jingQiList;
	LinearLayout lin;
	Button btn_fx, btn_xq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuejingfenxi);
		lin = (LinearLayout) findViewById(R.id.lin_yjfx_fragment);
		date = (Date) getIntent().getSerializableExtra("date");

		Calendar calend = Calendar.getInstance();
		calend.setTime(date);
		// Adding one month and then taking away three leaves the start two months before the date.
		// Example: 15 May gives 15 March to 15 June.
		calend.add(Calendar.MONTH, 1);
		long endTs = calend.getTimeInMillis();
		// 设置三个月之前
		calend.add(Calendar.MONTH, -3);
		long startTs = calend.getTimeInMillis();

		// The loop below treats consecutive list entries as consecutive cycles.
		jingQiList = JingQiContract.qureyBetwinTime(startTs, endTs);
		
		
		
		// 初始化Actionbar
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar_color));
		getSupportActionBar().setCustomView(R.layout.actionbar_main);
		getSupportActionBar().setTitle("");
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

		// 基础数据
		tv_zq = (TextView) findViewById(R.id.tv_yuejingfenxi_zq);
		tv_jq = (TextView) findViewById(R.id.tv_yuejingfenxi_pingjunjingqi);
		tv_isnormal = (TextView) findViewById(R.id.tv_yuejingfenxi_isnormal);
		
		btn_fx = (Button) findViewById(R.id.btn_yjfx_fenxi);
		btn_xq = (Button) findViewById(R.id.btn_yjfx_xiangqing);
		btn_fx.setOnClickListener(this);
		btn_xq.setOnClickListener(this);

		btn_fx.setSelected(true);
		// The analysis fragment sits at the container's bottom; the detail branch in onClick
		// switches to top.
		lin.setGravity(Gravity.BOTTOM);
		Fragment_yjfenxi fragment = new Fragment_yjfenxi();
		fragment.setDate(date);
		getSupportFragmentManager().beginTransaction().replace(R.id.lin_yjfx_fragment, fragment).commit();
		btn_fx.setSelected(true);
		btn_xq.setSelected(false);
		
		
		// 设置数据
		int zhouqiSum = 0;
		int jingqiSum = 0;
		// Each record's cycle length is the whole days from its start to the next entry's start.
		// The last entry has no successor, so it counts 30 days. Example: starts on 1 Mar, 29 Mar
		// and 28 Apr give 28 + 30 + 30 = 88.
		for (int i = 0; i < jingQiList.size(); i++) {
			ZhouQiRecord thisRecord = jingQiList.get(i);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(thisRecord.getStart());
			cal.add(Calendar.DAY_OF_MONTH, 30);
			// This default start, 30 days after thisRecord, stands in unless a following entry
			// replaces it.
			ZhouQiRecord nextRecord = new ZhouQiRecord();
			nextRecord.setStart(cal.getTimeInMillis());
			if (i < jingQiList.size() - 1) {
				nextRecord = jingQiList.get(i + 1);
			}

			// Integer division drops any partial day.
			int days = (int) ((nextRecord.getStart() - thisRecord.getStart()) / 86400000);
			zhouqiSum += days;
			// Both the start and the end day belong to the period.
			int jingqidays = (int) ((thisRecord.getEnd() - thisRecord.getStart()) / 86400000) + 1;
			jingqiSum += jingqidays;
		}
		// With no records there is nothing to average: the figures stay empty.
		if (jingQiList.size() == 0) {
			tv_isnormal.setText("没有数据，无法检测！");
			return;
		}
		// Averages are taken over the record count. Example: sums of 15 and 88 over 3 records show
		// 5.0 and 29.3.
		float jqf = jingqiSum / (jingQiList.size() * 1.0f);
		float zqf = zhouqiSum / (jingQiList.size() * 1.0f);
		tv_jq.setText(String.format("%.1f", jqf));
		tv_zq.setText(String.format("%.1f", zqf));

		// 判断是否正常
		if(zqf>40||zqf<21){
			tv_isnormal.setText("月经不调");
		}else{
			tv_isnormal.setText("基本正常");
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_yjfx_fenxi) {
			// Returning here keeps repeated taps from recreating the same fragment.
			if(btn_fx.isSelected())
				return;
			
			lin.setGravity(Gravity.BOTTOM);
			Fragment_yjfenxi fragment = new Fragment_yjfenxi();
			fragment.setDate(date);
			getSupportFragmentManager().beginTransaction().replace(R.id.lin_yjfx_fragment, fragment).commit();
			btn_fx.setSelected(true);
			btn_xq.setSelected(false);
		}
		if (vid == R.id.btn_yjfx_xiangqing) {
			if(btn_xq.isSelected())
				return;
			
			// The detail fragment is laid out from the container's top, unlike the analysis view.
			lin.setGravity(Gravity.TOP);
			Fragment_yjxq fragment = new Fragment_yjxq();
			fragment.setDate(date);
			getSupportFragmentManager().beginTransaction().replace(R.id.lin_yjfx_fragment, fragment).commit();
			btn_xq.setSelected(true);
			btn_fx.setSelected(false);
		}
	}
}
