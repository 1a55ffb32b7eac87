/*
 * Fills list rows for dated records with the record's date, a contraception label and a cycle
 * phase judged against period records. Those periods are loaded once, through
 * JingQiContract.qureyAll(), when the adapter is built. A day that isYueJingQi places inside a
 * stored or predicted period is labelled as period. Otherwise getNextZhouQi finds the next period
 * start, and the day is placed relative to an ovulation day 14 days before it. Cycle and period
 * lengths come from shared preferences, defaulting to 28 and 5 days.
 */
package com.zennonix.shandsz.app.ui.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.JingQiContract;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.utils.StaticValues;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TFXQAdapter extends BaseAdapter {
	
	Context mContext;
	List<Record> tongfangList;
	List<ZhouQiRecord> yimaList;
	
	public TFXQAdapter(Context pContext,List<Record> pTongFangLsit){
		super();
		
		mContext = pContext;
		tongfangList = pTongFangLsit;
		yimaList = JingQiContract.qureyAll();	
	}

	@Override
	public int getCount() {
		
		return tongfangList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return tongfangList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_yjxq, null);
		
		TextView tv_time = (TextView)inflate.findViewById(R.id.tv_item_yjxq_time);
		TextView tv_slq = (TextView)inflate.findViewById(R.id.tv_item_yjxq_jq);
		TextView tv_aqcs = (TextView)inflate.findViewById(R.id.tv_item_yjxq_zq);

		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = new Date(tongfangList.get(position).getTimeStamp());
		String md = format.format(startDate);
		tv_time.setText(md);
		
		// Codes 1, 2 and 3 pick the no-measure, condom and pill labels; any other code leaves the
		// field as the layout has it.
		if(tongfangList.get(position)!=null && tongfangList.get(position).getTongFang()>0){
			if(tongfangList.get(position).getTongFang()== 1){
				tv_aqcs.setText("无措施");
			}
			if(tongfangList.get(position).getTongFang()== 2){
				tv_aqcs.setText("避孕套");
			}if(tongfangList.get(position).getTongFang()== 3){
				tv_aqcs.setText("避孕药");
			}
		}
		
		if(yimaList.isEmpty()){
			// With no stored period nothing can be predicted, so the phase stays blank.
		}else if(isYueJingQi(tongfangList.get(position).getTimeStamp())){
			tv_slq.setText("月经期");
		}else {
			//非月经期：下次月经开始前14天为排卵日
			long start = getNextZhouQi(tongfangList.get(position).getTimeStamp()).getStart();
			long gap = start-14*24*60*60*1000L; //排卵日期
			long timeStamp = tongfangList.get(position).getTimeStamp();
			long diff = timeStamp-gap; //当前日期与排卵日的时间差
			
			// The ovulation window runs from 5 days before to 4 days after the ovulation day. With
			// the next start on day 30, ovulation is day 16: a record on day 12 gives -4 days and
			// shows ovulation, one on day 21 gives +5 and shows safe.
			if(diff>=-5*24*60*60*1000L && diff <= 4*24*60*60*1000L){
				tv_slq.setText("排卵期");
			}else {
				tv_slq.setText("安全期");
			}

		}
		
		return inflate;
	}
	
	/**
	 * True when pVal lies in a stored period, both ends included, or in the period predicted from
	 * the last record's start with the cycle and period lengths in preferences.
	 */
	public boolean isYueJingQi(long pVal){
		
		for(int i=0;i<yimaList.size();i++){
			if(yimaList.get(i).getStart() <= pVal && yimaList.get(i).getEnd() >=pVal){
				return true;
			}
		}
		// This branch handles a day that falls in no stored period. It is predicted forward from the
		// last record when pVal is after the first record's start, and otherwise back from it.
		// Reaching here needs yimaList to hold at least one record.
		if(pVal > yimaList.get(0).getStart()){
			// Whole days from the last record's start, truncated. With the defaults, a day 30 days
			// after that start gives 30, within 28 to 33, so it counts as period.
			int duan = (int) ((pVal - yimaList.get(yimaList.size()-1).getStart())/(1000*60*60*24));
			if(duan>= mContext.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).getInt("zhouQiSettingKey", 28) && duan<=
					mContext.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).getInt("zhouQiSettingKey", 28)+mContext.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).getInt("jingQiSettingKey", 5)){
				return true;
			}
			
			
		} else {
			// The same bounds are applied to the distance counted backwards from the last record's
			// start to pVal.
			int duan = (int) ((yimaList.get(yimaList.size()-1).getStart() - pVal)/(1000*60*60*24));
			
			if(duan>= mContext.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).getInt("zhouQiSettingKey", 28) && duan<=
					mContext.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).getInt("zhouQiSettingKey", 28)+mContext.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).getInt("jingQiSettingKey", 5)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 条件  pVal小于 下一个周期开始的天数 
	 * 
	 * 查询出指定 日期之后  下次月经日期 根据当前日期 需要 去 计算
	 */
	public ZhouQiRecord getNextZhouQi(long pVal){
		ZhouQiRecord result;
		
		// The first stored record in list order that starts after pVal is returned as it is.
		for(int i=0;i<yimaList.size();i++){
			if(yimaList.get(i).getStart() > pVal){
				return yimaList.get(i);
			}
		}
		// No stored start is after pVal, so t = 0 gives the last record's start again and each
		// pass adds one more cycle. With the last start on 1 March, cycle 28 and pVal 10 April,
		// the starts go 1 March, 29 March, 26 April; the last is returned, ending 1 May with a 5
		// day period.
		int t = 0;
		do { //从最后一次记录开始按周期推算，直到开始日期晚于指定日期
			result = new ZhouQiRecord();
			int zhouqi = mContext.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).getInt("zhouQiSettingKey", 28);
			int jingqi = mContext.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE).getInt("jingQiSettingKey", 5);
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(yimaList.get(yimaList.size()-1).getStart());
			cal.add(Calendar.DATE, t*zhouqi);
			Log.d("", "zhouqi="+zhouqi+",start="+cal.getTimeInMillis());
			
			
			result.setStart(cal.getTimeInMillis());	
			cal.add(Calendar.DATE, jingqi);
			result.setEnd(cal.getTimeInMillis());
			
			t++;
		} while(result.getStart()<= pVal);
			
		
		return result;
	}



}
