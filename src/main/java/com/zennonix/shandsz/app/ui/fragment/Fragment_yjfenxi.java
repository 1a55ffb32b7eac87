/*
 * Draws one bar for each cycle record found between two months before date and one month after,
 * each showing the days from that record's start to the next. The view is built once and cached in
 * the same way as the other fragments. setDate must come first, since initViews reads date.
 */
package com.zennonix.shandsz.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.JingQiContract;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.view.VerticalProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Fragment_yjfenxi extends Fragment {
	View contentView;
	Date date;
	List<ZhouQiRecord> jingQiList;
	LinearLayout lin_tubiao;

	public void setDate(Date curDate) {
		this.date = curDate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_yjfx, null);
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
		
		Calendar calend = Calendar.getInstance();
		calend.setTime(date);
		// The window runs from date plus one month back three months, so a date of Mar 15 queries
		// Jan 15 to Apr 15.
		calend.add(Calendar.MONTH, 1);
		long endTs = calend.getTimeInMillis();
		calend.add(Calendar.MONTH, -3);
		long startTs = calend.getTimeInMillis();
		jingQiList = JingQiContract.qureyBetwinTime(startTs, endTs);		
		
		lin_tubiao = (LinearLayout) contentView
				.findViewById(R.id.lin_yjfx_tubiao);
		for (int i = 0; i < jingQiList.size(); i++) {
			LinearLayout linI = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.single_jq_progress, null);
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
					(int) (49 * Constant.screenDensity), (int) (220 * Constant.screenDensity));
			linI.setLayoutParams(layParams);
			lin_tubiao.addView(linI);

			TextView tv_md = (TextView) linI.findViewById(R.id.tv_jqpro_md);
			TextView tv_yyyy = (TextView) linI.findViewById(R.id.tv_jqpro_yyyy);
			TextView tv_zhouqi = (TextView) linI
					.findViewById(R.id.tv_jqpro_zhouqi);
			VerticalProgressBar vpb_progress = (VerticalProgressBar) linI
					.findViewById(R.id.vpb_jqpro_progress);
			ZhouQiRecord thisRecord = jingQiList.get(i);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(thisRecord.getStart());
			cal.add(Calendar.DAY_OF_MONTH, 30);
			// The last record has no successor, so its length is taken as 30 days from its own
			// start. Every other record uses the next record's start instead.
			ZhouQiRecord nextRecord = new ZhouQiRecord();
			nextRecord.setStart(cal.getTimeInMillis());
			if (i < jingQiList.size() - 1) {
				nextRecord = jingQiList.get(i + 1);
			}
			int days = (int) ((nextRecord.getStart() - thisRecord.getStart()) / 86400000);

			// The last bar, whose length is the 30-day placeholder, is drawn as secondary
			// progress; all earlier bars use primary progress.
			if (i < jingQiList.size() - 1) {
				// Bars count from 15 days, so a 28-day gap fills 13.
				vpb_progress.setProgress(days - 15);
			} else {
				vpb_progress.setSecondaryProgress(days - 15);
			}
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
					flp.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.BOTTOM;
					// The label sits 17 dp plus (days - 15) / 45 of 185 dp above the bottom. For
					// 28 days that is 13/45 ≈ 0.289, or about 70.4 dp.
					float per = (days-15)/45f;
			flp.setMargins(0, 0, 0, (int) ((17+per*185) * Constant.screenDensity));
			tv_zhouqi.setLayoutParams(flp);
			tv_zhouqi.setText(days + "");

			SimpleDateFormat mdFormat = new SimpleDateFormat("MM/d");
			Date startDate = new Date(thisRecord.getStart());
			String md = mdFormat.format(startDate);
			tv_md.setText(md);
			SimpleDateFormat yyyyFormat = new SimpleDateFormat("yyyy");
			tv_yyyy.setText(yyyyFormat.format(startDate));
		}

	}

}
