/*
 * Analyses records from a two-month window ending at the date passed in the intent. The list is
 * loaded once in onCreate. Two buttons swap an analysis fragment and a detail fragment in the same
 * container, both built from that list. The analysis fragment also gets the date and this
 * activity, and public refreshData fills the header ring and counts from a percentage and two
 * totals. Each button's selected state marks which fragment is showing and blocks replacing it
 * with a fresh copy.
 */
package com.zennonix.shandsz.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.BiaoZhuContract;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.fragment.Fragment_tffenxi;
import com.zennonix.shandsz.app.ui.fragment.Fragment_tfxq;
import com.zennonix.view.CircleProgress;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TongFangFenXiActivity extends SherlockFragmentActivity implements View.OnClickListener {
	RelativeLayout rela;
	List<Record> tongfangList;
	CircleProgress cp;
	TextView tv_tfcs, tv_yycs, tv_isnormal;
	Date currentDate;
	
	Button btn_fx,btn_xq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tongfangfenxi);
		rela = (RelativeLayout) findViewById(R.id.rela_tffx_fragment);

		// The "date" extra must be a serialized Date; Constant.trimTime turns it into the
		// timestamp used for both ends of the query.
		currentDate = (Date) getIntent().getSerializableExtra("date");
		long currentTs = Constant.trimTime(currentDate);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentTs);
		cal.add(Calendar.MONTH, -2);
		// Start is two calendar months before currentTs; end is 24 hours after it. Example:
		// currentTs on 10 March gives 10 January up to one day past currentTs.
		tongfangList = BiaoZhuContract.qureyTongFangBetwinTime(cal.getTimeInMillis(), currentTs + 24 * 60 * 60 * 1000);

		cp = (CircleProgress) findViewById(R.id.circleprogress_tffx);
		// A placeholder of 30 stays on the ring until refreshData sets the real value.
		cp.setMainProgress(30);
		tv_tfcs = (TextView) findViewById(R.id.tv_tffenxi_tfcs);
		tv_yycs = (TextView) findViewById(R.id.tv_tffenxi_yiyunqics);
		tv_isnormal = (TextView) findViewById(R.id.tv_tffenxi_isnormal);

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

		btn_fx = (Button) findViewById(R.id.btn_yjfx_fenxi);
		btn_xq = (Button) findViewById(R.id.btn_yjfx_xiangqing);
		btn_fx.setOnClickListener(this);
		btn_xq.setOnClickListener(this);

		// This is the same setup as the analysis-button branch in onClick. The fragment gets this
		// activity as well as the list and date.
		Fragment_tffenxi tffx_frag = new Fragment_tffenxi();
		tffx_frag.setRecordList(tongfangList);
		tffx_frag.setDate(currentDate);
		tffx_frag.setActivity(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.rela_tffx_fragment, tffx_frag).commit();
		// Marking the analysis button selected makes its first tap a no-op, since its fragment is
		// already shown.
		btn_fx.setSelected(true);
		btn_xq.setSelected(false);
	}

	/**
	 * gailv is truncated to int for the ring, while the text compares the unrounded value with 50.
	 * Example: 49.9 shows 49 and the low-chance text; 50.0 shows the high-chance text. The two
	 * counts are shown as plain integers.
	 */
	public void refreshData(float gailv,int totalTongfang,int yiYun) {
		tv_tfcs.setText(totalTongfang+"");
		tv_yycs.setText(yiYun+"");		
		cp.setMainProgress((int) gailv);
		
		if(gailv<50){
			tv_isnormal.setText("怀孕几率低");
		}else{
			tv_isnormal.setText("怀孕几率高");
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btn_yjfx_fenxi) {
			// Returning here keeps repeated taps from recreating the same fragment.
			if(btn_fx.isSelected())
				return;
			
			Fragment_tffenxi tffx_frag = new Fragment_tffenxi();
			tffx_frag.setRecordList(tongfangList);
			tffx_frag.setDate(currentDate);
			tffx_frag.setActivity(this);
			getSupportFragmentManager().beginTransaction().replace(R.id.rela_tffx_fragment, tffx_frag).commit();
			btn_fx.setSelected(true);
			btn_xq.setSelected(false);
		}
		if (vid == R.id.btn_yjfx_xiangqing) {
			if(btn_xq.isSelected())
				return;
			
			// The detail fragment receives only the list, not the date or this activity.
			Fragment_tfxq frag = new Fragment_tfxq();
			frag.setRecordList(tongfangList);
			getSupportFragmentManager().beginTransaction().replace(R.id.rela_tffx_fragment, frag).commit();
			btn_xq.setSelected(true);
			btn_fx.setSelected(false);
		}
	}
}
