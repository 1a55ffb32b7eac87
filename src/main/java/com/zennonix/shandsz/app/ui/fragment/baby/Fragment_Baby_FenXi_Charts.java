/*
 * Draws a growth chart as a smoothed line chart: the baby's recorded values against age in months,
 * over seven WHO reference curves from -3SD to 3SD. The caller picks the measure with setState (1
 * height, 2 weight, any other value the BMI table) and the legend and axis title with setTitle,
 * before the view is created. onCreateView reads birthday and sex from shared preferences and
 * loads the matching .xls asset through JxlExcelForBabyGrowFenxi. It then turns each BabyGrow
 * record into a point and hands the eight series to ChartFactory.
 */
package com.zennonix.shandsz.app.ui.fragment.baby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zennonix.shandsz.app.ui.db.BabyGrowContract;
import com.zennonix.shandsz.app.ui.domain.BabyGrow;
import com.zennonix.shandsz.app.ui.utils.AbstractDemoChart;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.JxlExcelForBabyGrowFenxi;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.vo.BabyWHOVo;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 宝宝生长发育分析,图表功能类,通过参数控制显示身高,体重或者BMI
 * 
 */
public class Fragment_Baby_FenXi_Charts extends AbstractDemoChart{
	
	private int state; // 1,身高；2,体重；3,BMI
	private String title;
	private SharedPreferences sp;
	View contentView;
	private static int lab_color=0xff737374;
	/**
	 * 按宝宝性别读取WHO标准数据，与宝宝的生长记录一起绘制曲线图
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sp = getActivity().getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		String birthday=sp.getString(StaticValues.BABY_BIRTHDAY, "");
		int sex=sp.getInt(StaticValues.BABY_SEX, 1);
		// Without a birthday no age can be worked out, so no chart is built and a toast asks for
		// the date.
		if(!birthday.equals("")){
			Map<String, BabyWHOVo> data = null;
			int xmin=0;
			int xmax=85;
			double ymin = 0;
			double ymax = 0;
			// Sex 1, which is also the default when none is stored, selects the boy tables, and
			// any other value selects the girl tables. The y range is set with each table; only
			// height differs by sex, 40 to 150 against 40 to 140.
			if(sex==1){
				try {
					if(state==1){
						ymin = 40;
						ymax = 150;
						data=JxlExcelForBabyGrowFenxi.getBoyHeightMap(getResources().getAssets().open("boy_height.xls"));
					}else if(state==2){
						ymin = 0;
						ymax = 40;
						data=JxlExcelForBabyGrowFenxi.getBoyWeightMap(getResources().getAssets().open("boy_weight.xls"));
					}else{
						ymin = 10;
						ymax = 25;
						data=JxlExcelForBabyGrowFenxi.getBoyBMIMap(getResources().getAssets().open("boy_bmi.xls"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }else{
		    	try {
		    		if(state==1){
		    			ymin = 40;
						ymax = 140;
						data=JxlExcelForBabyGrowFenxi.getGirlHeightMap(getResources().getAssets().open("girl_height.xls"));
		    		}else if(state==2){
		    			ymin = 0;
						ymax = 40;
		    			data=JxlExcelForBabyGrowFenxi.getGirlWeightMap(getResources().getAssets().open("girl_weight.xls"));
		    		}else{
		    			ymin = 10;
						ymax = 25;	
		    			data=JxlExcelForBabyGrowFenxi.getGirlBMIMap(getResources().getAssets().open("girl_bmi.xls"));
		    		}
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
			List<BabyGrow> growList = BabyGrowContract.query(new BabyGrow());
			int size = 0;
			if(data!=null)
				size = data.size();
			// x
			List<double[]> x = new ArrayList<double[]>();
			// y
			List<double[]> values = new ArrayList<double[]>();
			// Series 0 is the baby and 1 to 7 are the reference curves. x, values, titles, colors
			// and styles all use this order, so they must stay eight entries long and aligned.
			int childsize=growList.size();
			//x[0]为宝宝的月纪录   x[1-7]为母标准月
			x.add(new double[childsize]);
			x.add(new double[size]);
			x.add(new double[size]);
			x.add(new double[size]);
			x.add(new double[size]);
			x.add(new double[size]);
			x.add(new double[size]);
			x.add(new double[size]);
			
			double[] f3sdValues = new double[size];
			double[] f2sdValues = new double[size];
			double[] f1sdValues = new double[size];
			double[] medianValues = new double[size];
			double[] z1sdValues = new double[size];
			double[] z2sdValues = new double[size];
			double[] z3sdValues = new double[size];
			int index=0;
			if(data!=null){
				// The seven reference curves share the table's month column as x, filled in the
				// map's key iteration order.
				for(String key : data.keySet()){
					BabyWHOVo vo=data.get(key);
					x.get(1)[index] = Double.valueOf(vo.getMonth());
					x.get(2)[index] = Double.valueOf(vo.getMonth());
					x.get(3)[index] = Double.valueOf(vo.getMonth());
					x.get(4)[index] = Double.valueOf(vo.getMonth());
					x.get(5)[index] = Double.valueOf(vo.getMonth());
					x.get(6)[index] = Double.valueOf(vo.getMonth());
					x.get(7)[index] = Double.valueOf(vo.getMonth());
					f3sdValues[index] = vo.getF3sd();
					f2sdValues[index] = vo.getF2sd();
					f1sdValues[index] = vo.getF1sd();
					medianValues[index] = vo.getMedian();
					z1sdValues[index] = vo.getZ1sd();
					z2sdValues[index] = vo.getZ2sd();
					z3sdValues[index] = vo.getZ3sd();
					index++;
				}
			}
			String[] titles = new String[] { title,"-3SD", "-2SD", "-1SD","Median","1SD", "2SD","3SD" };
			// 曲线的标题和点的x坐标 数组中的索引对应
			// 曲线的y坐标
			double[] childs = new double[childsize];
			
			values.add(childs);
			values.add(f3sdValues);
			values.add(f2sdValues);
			values.add(f1sdValues);
			values.add(medianValues);
			values.add(z1sdValues);
			values.add(z2sdValues);
			values.add(z3sdValues);
			// Fills the baby's series from the last record to the first, each point at its own
			// index, so the arrays keep growList's order.
			for(int i=childsize;i>0;i--){
				String bdate=growList.get(i-1).getCreat_time();
				try {
					// One is added to the month count, so a record for which monthsBetween returns
					// 0 plots at month 1; if a date fails to parse, that point's x stays 0.
					int month=DateUtil.monthsBetween(birthday, bdate)+1;
					x.get(0)[i-1]=month;
				} catch (ParseException e) {
					e.printStackTrace();
				}
				double v = 0;
				if(state==1){
					v=Double.valueOf(growList.get(i-1).getHeight());
					childs[i-1]=v;
				}else if(state==2){
					v=Double.valueOf(growList.get(i-1).getWeight());
					childs[i-1]=v;
				}else if(state==3){
					// BMI is weight over the square of height in metres, rounded half up to one
					// decimal. For 75 cm and 9.5, that is 9.5 / 0.5625 = 16.888…, shown as 16.9.
					double heightMi=Double.valueOf(growList.get(i-1).getHeight())/100.0;
					double weight=Double.valueOf(growList.get(i-1).getWeight());
					v=weight/(heightMi*heightMi);
					v = new BigDecimal(v).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					childs[i-1]=v;
				}
			}
			

			List<Integer> colors = new ArrayList<Integer>();
			// The colours mirror around the median, so SD curves at the same distance above and
			// below it share a colour.
			colors.add(0xFF00964C);
			colors.add(0xFF5D32A6);
			colors.add(0xFF00BFC0);
			colors.add(0xFFFF7500);
			colors.add(0xFFD8EF90);
			colors.add(0xFFFF7500);
			colors.add(0xFF00BFC0);
			colors.add(0xFF5D32A6);
			PointStyle[] styles = new PointStyle[] {PointStyle.POINT, PointStyle.POINT,PointStyle.POINT, PointStyle.POINT,PointStyle.POINT, PointStyle.POINT,PointStyle.POINT, PointStyle.POINT};
			XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
			// The x axis is fixed at months 0 to 85 whatever the table holds, and zoom and pan are
			// turned off below, so these ranges are all that is shown.
			setChartSettings(renderer, "", "年龄（WHO标准月）", title, xmin, xmax, ymin,ymax, lab_color, lab_color);

			renderer.setAxesColor(lab_color);
			renderer.setXLabels(10);
			renderer.setYLabels(10);
			renderer.setAxisTitleTextSize(25f);
			renderer.setLabelsTextSize(20f);
			renderer.setLegendTextSize(20f);
			renderer.setLegendHeight(70);
			renderer.setYLabelsPadding(20f);
			renderer.setZoomRate(1.05f);
			renderer.setZoomButtonsVisible(false);
			renderer.setZoomEnabled(false, false);
			renderer.setPanEnabled(false, false);
			renderer.setMarginsColor(Color.WHITE);
			renderer.setMargins(new int[]{10, 90, 50, 40});
			renderer.setShowGrid(true);
			// The 0.3 passed last sets how much the cubic lines are smoothed between points.
			return ChartFactory.getCubeLineChartView(getActivity(), buildDataset(titles, x, values), renderer, 0.3f);
		}else{
			Toast.makeText(getActivity(), "请设置宝宝生日日期！", Toast.LENGTH_LONG).show();
			return contentView;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
