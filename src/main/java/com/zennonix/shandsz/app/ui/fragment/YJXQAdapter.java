/*
 * Builds one list row per period record, showing its start date, its length in days, and the days
 * from its start to the next record's start.
 */
package com.zennonix.shandsz.app.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class YJXQAdapter extends BaseAdapter {
	
	Context mContext;
	List<ZhouQiRecord> jingQiList;
	
	public YJXQAdapter(Context pContext,List<ZhouQiRecord> pYimaLsit){
		super();
		
		mContext = pContext;
		jingQiList = pYimaLsit;
	}

	@Override
	public int getCount() {
		
		return jingQiList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return jingQiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_yjxq, null);
		
		TextView tv_time = (TextView)inflate.findViewById(R.id.tv_item_yjxq_time);
		TextView tv_jq = (TextView)inflate.findViewById(R.id.tv_item_yjxq_jq);
		TextView tv_zq = (TextView)inflate.findViewById(R.id.tv_item_yjxq_zq);
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = new Date(jingQiList.get(position).getStart());
		String md = format.format(startDate);
		tv_time.setText(md);
		
		// Period length in whole days, the start and the end day both counted. For example, an
		// end 4 days after the start shows 5.
		int jingqidays =(int) ((jingQiList.get(position).getEnd()-jingQiList.get(position).getStart())/(1000*60*60*24)) + 1;
		tv_jq.setText(jingqidays+"");
		
		ZhouQiRecord thisRecord = jingQiList.get(position);
		
		// The cycle is the gap to the next entry in list order, truncated to whole days; starts on
		// 1 March and 29 March give 28. The last row has no next entry and shows "-", and a next
		// entry that starts earlier gives a negative number.
		if(position<jingQiList.size()-1){
			ZhouQiRecord nextRecord = jingQiList.get(position+1);
			int days =(int) ((nextRecord.getStart()-thisRecord.getStart())/(1000*60*60*24)); //上次  和   下次  
			tv_zq.setText(days+"");
		}else {
			tv_zq.setText("-");
		}
		
		return inflate;
	}

}
