/*
 * Lists growth measurements from BabyGrowContract with date, weight, height and a computed BMI.
 * initViews runs only when the view is first inflated. It rewrites any creation time given as
 * milliseconds into a year-month-day string before handing the records to FaYuXqAdpter. getView
 * rounds height and weight and derives BMI for each row.
 */
package com.zennonix.shandsz.app.ui.fragment.baby;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.BabyGrowContract;
import com.zennonix.shandsz.app.ui.domain.BabyGrow;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class Fragment_Fayu_Xiangqing extends Fragment {

	View contentView;
	List<BabyGrow> recordList;
	ListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The query and date rewrite happen only on first inflation, so a reused view shows the
		// rows loaded then.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_grow_xiangqing,
					null);
			initViews();
		} else {
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if (vgp != null) {
				vgp.removeAllViews();
			}
		}
		return contentView;
	}

	private void initViews() {
		BabyGrow record = new BabyGrow();
		List<BabyGrow> recordList = BabyGrowContract.query(record);
		for (int i = 0; i < recordList.size(); i++) {
			String date = recordList.get(i).getCreat_time();
			// A time with no hyphen is parsed as epoch milliseconds, and a non-numeric value
			// throws NumberFormatException. The record is updated in place so the adapter shows
			// the formatted text.
			if(date.indexOf("-") == -1){
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(Long.parseLong(date));
				Formatter ft = new Formatter(Locale.CHINA);
				String dateInfo = ft.format("%1$tY-%1$tm-%1$td", cal).toString();
				recordList.get(i).setCreat_time(dateInfo);
			}
			
		}
		listview = (ListView) contentView
				.findViewById(R.id.listview_fayu_record_list);
		Fragment_Fayu_Xiangqing.FaYuXqAdpter adapter = new Fragment_Fayu_Xiangqing.FaYuXqAdpter(
				getActivity(), recordList);
		listview.setAdapter(adapter);
	}

	class FaYuXqAdpter extends BaseAdapter {
		Context mContext;
		List<BabyGrow> list;

		public FaYuXqAdpter(Context context, List<BabyGrow> list) {
			mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_grow_xiangqing, null);
			TextView tv_record_time = (TextView) view
					.findViewById(R.id.tv_record_time);
			TextView tv_record_weight = (TextView) view
					.findViewById(R.id.tv_record_weight);
			TextView tv_height_record = (TextView) view
					.findViewById(R.id.tv_height_record);
			TextView tv_bmi = (TextView) view.findViewById(R.id.tv_bmi);

			BabyGrow record = list.get(position);
			tv_record_time.setText(record.getCreat_time());
			tv_record_weight.setText(record.getWeight());
			tv_height_record.setText(record.getHeight());
			
			// new BigDecimal(double) takes the double's exact binary value, so a stored 1.15,
			// which lies just below 1.15, rounds half-up to 1.1.
			double height = new BigDecimal(Double.valueOf(record.getHeight())).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			double weight = new BigDecimal(Double.valueOf(record.getWeight())).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

			// Height is in centimetres, so dividing by 100 gives metres. For height 75.0 and
			// weight 9.0, BMI is 9.0 / 0.5625 = 16.0. A height of 0 gives an infinite quotient,
			// which BigDecimal rejects with NumberFormatException.
			double heightMi = height / 100;
			double bmi = new BigDecimal(weight / (heightMi * heightMi)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			tv_bmi.setText(String.valueOf(bmi));

			return view;
		}

	}

}
