/*
 * Lists the cycle records between two months before date and one month after, shown through
 * YJXQAdapter. setDate must be called before the view is first created, because the query and
 * adapter run only on that first pass. Later passes return the cached view after detaching it from
 * its old parent.
 */
package com.zennonix.shandsz.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.JingQiContract;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Fragment_yjxq extends Fragment {
	View contentView;
	ListView listview;
	Date date;
	List<ZhouQiRecord> jingQiList;

	public void setDate(Date curDate) {
		this.date = curDate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_yjxq, null);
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
		// Moves forward one month and then back three, so a date of Mar 15 gives Jan 15 to Apr 15.
		calend.add(Calendar.MONTH, 1);
		long endTs = calend.getTimeInMillis();
		calend.add(Calendar.MONTH, -3);
		long startTs = calend.getTimeInMillis();
		jingQiList = JingQiContract.qureyBetwinTime(startTs, endTs);
		listview = (ListView) contentView.findViewById(R.id.listview_yjxq_list);

		// 创建一个Adapter的实例
		YJXQAdapter adapter = new YJXQAdapter(getActivity(), jingQiList);
		// 设置适配器
		listview.setAdapter(adapter);
	}

}
