/*
 * Shows a growth-analysis screen for the baby: the header shows the weight and height of the first
 * stored growth record, a status line gives a verdict, and a container shows either a chart
 * fragment or a detail fragment. The verdict comes from computerGrowState, which reads the baby's
 * birthday and sex from shared preferences and turns the record's age in months into a row key. It
 * compares the record's BMI, and then its height and weight, against per-month reference tables
 * read from bundled .xls assets, using z-bands from getZpingfen. The avatar image is fetched on a
 * worker thread and applied through LoadHandler. The left button cycles the charts, and the right
 * button swaps in the detail view.
 */
package com.zennonix.shandsz.app.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.BabyGrowContract;
import com.zennonix.shandsz.app.ui.domain.BabyGrow;
import com.zennonix.shandsz.app.ui.fragment.baby.Fragment_Baby_FenXi_Charts;
import com.zennonix.shandsz.app.ui.fragment.baby.Fragment_Fayu_Xiangqing;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.JxlExcelForBabyGrowFenxi;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;
import com.zennonix.shandsz.app.ui.vo.BabyWHOVo;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.List;

public class Activity_Baby_Grow_FenXi extends SherlockFragmentActivity implements View.OnClickListener{
	
	private TextView baby_name;
	private TextView tv_yuejingfenxi_isnormal;
	private TextView tv_weight,tv_height;
	private ImageView baby_touxiang;
	private LoadHandler mloadHandler;
	/**
	 * Written by the avatar loader thread and read in LoadHandler once message 100 arrives, so it
	 * is only shown after the download finishes.
	 */
	private Bitmap bitmap;
	private SharedPreferences sp;
	private Button btn_fx,btn_xq;
	private List<BabyGrow> recordList;
	/**
	 * Tells which chart the next 体重/身高/BMI click shows: 1 shows height, 2 shows BMI and 0 shows
	 * weight. It starts at 1 because onCreate already shows the weight chart.
	 */
	private int leftClickCount = 1;
	/**
	 * The leftClickCount value saved after the last 体重/身高/BMI click, or at onCreate; the detail
	 * button compares against it.
	 */
	private int leftclicknowState = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_baby_grow_fenxi);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.baby_home_title_bg));
		getSupportActionBar().setCustomView(R.layout.actionbar_main);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		((TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_acb_main_title)).setText("成长分析");
		ImageButton ib_back = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back);
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mloadHandler = new LoadHandler();
		
		// With no stored rows this empty BabyGrow stays in use, so the header shows whatever its
		// getters return. Otherwise row 0 is used, the same row computerGrowState analyses.
		BabyGrow record = new BabyGrow();
		recordList = BabyGrowContract.query(record);
		if(recordList!=null && recordList.size()> 0){
			record=recordList.get(0);
		}
		
		sp = getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		tv_yuejingfenxi_isnormal = (TextView)findViewById(R.id.tv_yuejingfenxi_isnormal);
		
		tv_weight = (TextView)findViewById(R.id.tv_weight);
		tv_weight.setText(record.getWeight());
		
		tv_height = (TextView)findViewById(R.id.tv_height);
		tv_height.setText(record.getHeight());
		
		baby_touxiang = (ImageView) findViewById(R.id.baby_touxiang);
		baby_name = (TextView) findViewById(R.id.baby_name);
		baby_name.setText(sp.getString(StaticValues.BABY_NAME, ""));
		
		btn_fx = (Button) findViewById(R.id.btn_grow_fenxi);
		btn_fx.setSelected(true);
		btn_fx.setOnClickListener(this);
		btn_xq = (Button) findViewById(R.id.btn_grow_xiangqing);
		btn_xq.setOnClickListener(this);

		// Must run after sp and tv_yuejingfenxi_isnormal are assigned above, since
		// computerGrowState reads the first and writes the second. An asset IOException only gets
		// logged, which leaves the status text as the layout set it.
		try {
			computerGrowState();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Fetches the avatar off the main thread and then posts message 100. With no stored URL,
		// no message is sent and the default image stays.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = sp.getString(StaticValues.BABY_HEAD, "");
				if(!url.equals("")) {
					bitmap = ZthzUtil.getBitmap(url);
					mloadHandler.sendEmptyMessage(100);
				}
			}
		}).start();
		
		// The starting chart is weight (state 2), which matches leftClickCount starting at 1.
		Fragment_Baby_FenXi_Charts fragmentChart = new Fragment_Baby_FenXi_Charts();
		fragmentChart.setTitle("体重（kg）");
		fragmentChart.setState(2);
		getSupportFragmentManager().beginTransaction().replace(R.id.lin_grow_fragment, fragmentChart).commit();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_grow_fenxi:
			// Only the detail button makes the count negative. It goes from 0 to -1 when BMI was
			// showing, and resetting to 2 here shows BMI again.
			if(leftClickCount<0){
				leftClickCount=2;
			}
			
			btn_fx.setSelected(true);
			btn_xq.setSelected(false);
			
			if(leftClickCount == 0){
				btn_fx.setText("体重");
				leftClickCount=1;
				Fragment_Baby_FenXi_Charts fragmentChart = new Fragment_Baby_FenXi_Charts();
				fragmentChart.setTitle("体重（kg）");
				fragmentChart.setState(2);
				getSupportFragmentManager().beginTransaction().replace(R.id.lin_grow_fragment, fragmentChart).commit();
			}else if(leftClickCount == 1){
				btn_fx.setText("身高");
				leftClickCount=2;
				Fragment_Baby_FenXi_Charts fragmentChart = new Fragment_Baby_FenXi_Charts();
				fragmentChart.setTitle("身高（cm）");
				fragmentChart.setState(1);
				getSupportFragmentManager().beginTransaction().replace(R.id.lin_grow_fragment, fragmentChart).commit();
			}else if(leftClickCount == 2){
				btn_fx.setText("BMI");
				leftClickCount=0;
				Fragment_Baby_FenXi_Charts fragmentChart = new Fragment_Baby_FenXi_Charts();
				fragmentChart.setTitle("体质指数（BMI）");
				fragmentChart.setState(3);
				getSupportFragmentManager().beginTransaction().replace(R.id.lin_grow_fragment, fragmentChart).commit();
			}
			// Snapshot used by the detail button to see whether it has already stepped the count
			// back since this click.
			leftclicknowState = leftClickCount;
			break;

		case R.id.btn_grow_xiangqing:
			// Steps back once so the next left click re-shows the chart that was open. Trace:
			// height is showing (count 2, state 2), detail gives count 1, and the next left click
			// shows height again. A second detail click finds state ≠ count and leaves the count
			// alone.
			if(leftclicknowState == leftClickCount){
				leftClickCount=leftClickCount-1;
			}
			Fragment_Fayu_Xiangqing fragment = new Fragment_Fayu_Xiangqing();
			getSupportFragmentManager().beginTransaction().replace(R.id.lin_grow_fragment, fragment).commit();
			
			btn_fx.setSelected(false);
			btn_xq.setSelected(true);
			break;
		}
	}
	
	/**
	 * Built in onCreate on the main thread, so handleMessage runs there and may touch
	 * baby_touxiang.
	 */
	class LoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				baby_touxiang.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 根据宝宝的出世月份与数据库中的记录日期相比较，然后读取excel中相应的标准体重和身高结合数据库中的值判断发育状况
	 * 
	 * @throws IOException
	 */
	private void computerGrowState() throws IOException {
		// 根据月份取excel中的标准数据
		List<BabyGrow> growList = BabyGrowContract
				.query(new BabyGrow());
		
		if (growList != null && growList.size() > 0) {
			String birthday = sp.getString(StaticValues.BABY_BIRTHDAY, "");
			// Sex is stored as 1 (boy) or 2 (girl); with none stored, the boys' tables are used.
			int sex = sp.getInt(StaticValues.BABY_SEX, 1);
			BabyGrow grow = growList.get(0);
			String bdate = grow.getCreat_time();
			// 实际的月龄=宝宝的出生日期与最新纪录的日期差+1
			try {
				// Months between birthday and the record's creation time, plus one, is used as the
				// table key. For example, a record three months after birth looks up row "4".
				String monthIndex = String.valueOf(DateUtil.monthsBetween(
						birthday, bdate) + 1);

				// Both values are parsed from strings and rounded half-up to one decimal before
				// any comparison.
				double height = new BigDecimal(Double.valueOf(grow.getHeight()))
					.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				double weight = new BigDecimal(Double.valueOf(grow.getWeight()))
					.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				
				// Converts cm to metres for BMI. For example, 65.0 cm and 7.0 kg give 7.0 / 0.4225
				// = 16.568…, which rounds to 16.6.
				double heightMi = height/100;
				
				double bmi = new BigDecimal(weight / (heightMi * heightMi))
					.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

				/**
				 * 分析两步：
				 * 1、先判断BMI，如果不在正常范围内，再判断是否消瘦或超重 如果BMI指数完全正常，再判断生长有无迟缓和生长是否发育不足
				 * 其中判断依据，就是体重和年龄是否相称
				 * 2、根据参照身高表可以来判断是否生长发育迟缓 如达平均数-1SD，但小于-2SD为生长发育迟缓。
				 * 根据参照体重表可以来判断营养不良营养不良的只有两种类型，一个是体重不足，再一个是超重肥胖，不用分的这么细
				 * 如达平均数-1SD，但小于-2SD为体重不足。
				 * 
				 */
				int bmiZ ;
				// Boys' tables are used here; the else branch repeats the same logic on the girls'
				// files. Each branch opens its asset afresh on every call.
				if (sex == 1) {
					BabyWHOVo bmiVo = JxlExcelForBabyGrowFenxi.getBoyBMIMap(
							getResources().getAssets().open("boy_bmi.xls"))
							.get(monthIndex);
					// With no BMI row for this month, no judgement is made, and the icon beside
					// the text is removed.
					if(bmiVo == null){
						tv_yuejingfenxi_isnormal.setText("没有数据，无法检测！");
						tv_yuejingfenxi_isnormal.setCompoundDrawables(null, null, null, null);
					}else{
						bmiZ = getZpingfen(bmi,bmiVo);
						// BMI bands: z 4 is 肥胖, 3 is 超重, 2 is a trend toward 超重. The lows mirror
						// these (-4, -3, -2). Only z -1, 0 or 1 goes on to the height and weight
						// checks.
						if (bmiZ > 3) {
							tv_yuejingfenxi_isnormal.setText("肥胖");
						} else if (bmiZ > 2) {
							tv_yuejingfenxi_isnormal.setText("超重");
						} else if (bmiZ > 1) {
							tv_yuejingfenxi_isnormal.setText("有超重的发育趋势");
						} else if (bmiZ < -3) {
							tv_yuejingfenxi_isnormal.setText("严重消瘦");
						} else if (bmiZ < -2) {
							tv_yuejingfenxi_isnormal.setText("消瘦");
						} else if (bmiZ < -1) {
							tv_yuejingfenxi_isnormal.setText("有消瘦的发育趋势");
						}else{
							BabyWHOVo heightVo = JxlExcelForBabyGrowFenxi.getBoyHeightMap(
									getResources().getAssets().open("boy_height.xls"))
									.get(monthIndex);
							BabyWHOVo weightVo = JxlExcelForBabyGrowFenxi.getBoyWeightMap(
									getResources().getAssets().open("boy_weight.xls"))
									.get(monthIndex);
							
							StringBuffer sbStr=new StringBuffer();
							int zHeight=0,zWeight=0;
							// A missing height or weight row just skips that check. Only z -3 or
							// -4 (below F2SD) counts. When both fire, the two messages are joined
							// with no separator.
							if(heightVo!=null){
								zHeight = getZpingfen(height, heightVo);
								if(zHeight<-2){
									sbStr.append("发育迟缓");
								}
							}
							if(weightVo!=null){
								zWeight=getZpingfen(weight, weightVo);
								if(zWeight<-2){
									sbStr.append("体重不足");
								}
							}
							// Only a collected message (a score below -2) replaces 发育正常.
							if(sbStr.length() > 0){
								tv_yuejingfenxi_isnormal.setText(sbStr);
							}else{
								tv_yuejingfenxi_isnormal.setText("发育正常");
							}
						}
					}
				} else {
					// Same decision steps as the boy branch, fed from the girl_*.xls tables.
					BabyWHOVo bmiVo = JxlExcelForBabyGrowFenxi.getGirlBMIMap(
							getResources().getAssets().open("girl_bmi.xls"))
							.get(monthIndex);
					if(bmiVo == null){
						tv_yuejingfenxi_isnormal.setText("没有数据，无法检测！");
						tv_yuejingfenxi_isnormal.setCompoundDrawables(null, null, null, null);
					}else{
						bmiZ = getZpingfen(bmi,bmiVo);
						if (bmiZ > 3) {
							tv_yuejingfenxi_isnormal.setText("肥胖");
						} else if (bmiZ > 2) {
							tv_yuejingfenxi_isnormal.setText("超重");
						} else if (bmiZ > 1) {
							tv_yuejingfenxi_isnormal.setText("有超重的发育趋势");
						} else if (bmiZ < -3) {
							tv_yuejingfenxi_isnormal.setText("严重消瘦");
						} else if (bmiZ < -2) {
							tv_yuejingfenxi_isnormal.setText("消瘦");
						} else if (bmiZ < -1) {
							tv_yuejingfenxi_isnormal.setText("有消瘦的发育趋势");
						}else{
							BabyWHOVo heightVo = JxlExcelForBabyGrowFenxi.getGirlHeightMap(
									getResources().getAssets().open("girl_height.xls"))
									.get(monthIndex);
							BabyWHOVo weightVo = JxlExcelForBabyGrowFenxi.getGirlWeightMap(
									getResources().getAssets().open("girl_weight.xls"))
									.get(monthIndex);
							
							StringBuffer sbStr=new StringBuffer();
							int zHeight=0,zWeight=0;
							if(heightVo!=null){
								zHeight = getZpingfen(height, heightVo);
								if(zHeight<-2){
									sbStr.append("发育迟缓");
								}
							}
							if(weightVo!=null){
								zWeight=getZpingfen(weight, weightVo);
								if(zWeight<-2){
									sbStr.append("体重不足");
								}
							}
							if(sbStr.length() > 0){
								tv_yuejingfenxi_isnormal.setText(sbStr);
							}else{
								tv_yuejingfenxi_isnormal.setText("发育正常");
							}
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// An unparseable birthday or record date leaves no month key, so the no-data
				// message is shown instead.
				tv_yuejingfenxi_isnormal.setText("没有数据，无法检测！");
			}
		}
	}
	
	/**
	 * 根据实检值与标准值计算z评分的级别
	 * @param measured 实检值
	 * @param vo 标准值对象
	 * @return z评分的级别int型
	 */
	private int getZpingfen(double measured,BabyWHOVo vo){
		// Stays 0 when measured matches no band, such as NaN, where every comparison is false.
		int z=0;
		// The bands assume the table values rise from F3SD to Z3SD. Below the median each band
		// includes its lower bound, and above the median each includes its upper bound. For
		// example, with F2SD 14.0 and F1SD 15.0, a value of 14.5 gives -2.
		if (measured < vo.getF3sd()) {
			z = -4;
		} else if ((measured >= vo.getF3sd()) && (measured < vo.getF2sd())) {
			z = -3;
		} else if ((measured >= vo.getF2sd()) && (measured < vo.getF1sd())) {
			z = -2;
		} else if ((measured >= vo.getF1sd()) && (measured < vo.getMedian())) {
			z = -1;
		} else if (measured == vo.getMedian()) {
			z = 0;
		} else if ((measured > vo.getMedian()) && (measured <= vo.getZ1sd())) {
			z = 1;
		} else if ((measured > vo.getZ1sd()) && (measured <= vo.getZ2sd())) {
			z = 2;
		} else if ((measured > vo.getZ2sd()) && (measured <= vo.getZ3sd())) {
			z = 3;
		} else if (measured > vo.getZ3sd()) {
			z = 4;
		}
		return z;
	}
	
}
