/*
 * Draws a 60-day bar chart ending at currentDate, with one inflated column per day, and reports
 * summary numbers back to the hosting TongFangFenXiActivity. initViews loads every cycle record
 * from JingQiContract into yimaList. For each day it looks up a BiaoZhuContract record to choose
 * an icon, then uses isYueJingQi and getNextZhouQi to pick a percentage for the bar. Where the
 * recorded data runs out, the cycle helpers use the cycle and period lengths saved in shared
 * preferences, which default to 28 and 5. setActivity and setDate must both be called before the
 * view is first created, because initViews uses both values.
 */
package com.zennonix.shandsz.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.activity.TongFangFenXiActivity;
import com.zennonix.shandsz.app.ui.db.BiaoZhuContract;
import com.zennonix.shandsz.app.ui.db.JingQiContract;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.view.VerticalProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Fragment_tffenxi extends Fragment {
	View contentView;
	/**
	 * Receives refreshData with the 60-day average, the number of days whose record is above zero,
	 * and the number of those days that fall inside the window around pailuanTs.
	 */
	TongFangFenXiActivity mActivity;
	List<Record> tongfangList;
	/**
	 * Filled by initViews, and every helper below reads it, so those helpers depend on initViews
	 * having run first.
	 */
	List<ZhouQiRecord> yimaList;
	Date currentDate;
	LinearLayout lin_tubiao;

	public void setActivity(TongFangFenXiActivity activity) {
		this.mActivity = activity;
	}

	public void setDate(Date curDate) {
		this.currentDate = curDate;
	}

	public void setRecordList(List<Record> list) {
		tongfangList = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and built only once per fragment instance. Later calls return the
		// cached view after clearing its old parent, because a view that is still attached cannot
		// be added again; the chart is not rebuilt.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_tffx, null);
			initViews();
		} else {
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if (vgp != null) {
				vgp.removeAllViews();
			}
		}
		return contentView;
	}

	public int getShortestZhouqi() {
		// Starts at 10000 so the first length replaces it, which means an empty list returns
		// 10000. Each entry's length is the whole days to the next start, and the final entry uses
		// the saved cycle setting. Starts 30 and 27 days apart with a setting of 28 give 27.
		int shortestZhouqi = 10000;
		for (int i = 0; i < yimaList.size(); i++) {
			int zhouqi;
			if (i < yimaList.size() - 1) {
				zhouqi = (int) ((yimaList.get(i + 1).getStart() - yimaList.get(i).getStart()) / 86400000);
			} else {
				zhouqi = getActivity()
						.getSharedPreferences(StaticValues.SHANDA_SP,
								Context.MODE_PRIVATE).getInt(
								"zhouQiSettingKey", 28);
			}
			if (zhouqi < shortestZhouqi) {
				shortestZhouqi = zhouqi;
			}
		}
		return shortestZhouqi;
	}

	public int getLongestZhouqi() {
		// Uses the same per-entry lengths as getShortestZhouqi; an empty list returns 0.
		int LongestZhouqi = 0;
		for (int i = 0; i < yimaList.size(); i++) {
			int zhouqi;
			if (i < yimaList.size() - 1) {
				zhouqi = (int) ((yimaList.get(i + 1).getStart() - yimaList.get(i).getStart()) / 86400000);
			} else {
				zhouqi = getActivity()
						.getSharedPreferences(StaticValues.SHANDA_SP,
								Context.MODE_PRIVATE).getInt(
								"zhouQiSettingKey", 28);
			}
			if (zhouqi > LongestZhouqi) {
				LongestZhouqi = zhouqi;
			}
		}
		return LongestZhouqi;
	}

	public ZhouQiRecord getNextZhouQi(long ts) {
		// Returns the first record in list order whose start lies after ts, so the result is the
		// next cycle only when the list is in ascending start order.
		for (int i = 0; i < yimaList.size(); i++) {
			if (yimaList.get(i).getStart() > ts) {
				return yimaList.get(i);
			}
		}
		// Past the data, starts are projected from the last record's start in steps of the cycle
		// setting, with t counting up from 0 and each end placed the period setting later. With a
		// last start of Jan 1, a cycle of 28 and ts on Feb 10, it tries Jan 1 and Jan 29, then
		// returns Feb 26 to Mar 3. It needs a non-empty list and a positive cycle setting to stop.
		int t = 0;
		ZhouQiRecord record;
		while (true) {
			record = new ZhouQiRecord();
			int zhouqi = getActivity()
					.getSharedPreferences(StaticValues.SHANDA_SP,
							Context.MODE_PRIVATE).getInt(
							"zhouQiSettingKey", 28);
			int jingqi = getActivity()
					.getSharedPreferences(StaticValues.SHANDA_SP,
							Context.MODE_PRIVATE).getInt(
							"jingQiSettingKey", 5);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(yimaList.get(yimaList.size() - 1).getStart());
			cal.add(Calendar.DAY_OF_MONTH, t * zhouqi);
			Log.d("", "zhouqi=" + zhouqi + ",start=" + cal.getTimeInMillis());
			record.setStart(cal.getTimeInMillis());
			cal.add(Calendar.DAY_OF_MONTH, jingqi);
			record.setEnd(cal.getTimeInMillis());
			t++;
			if (record.getStart() > ts)
				break;
		}
		return record;
	}

	public ZhouQiRecord getLastZhouQi(long ts) {
		// Mirrors getNextZhouQi. It returns the first record in list order that starts before ts;
		// only if every record starts at or after ts does it step back from the last start by
		// whole cycles. The comparison is strict, so with a last start of Mar 1 and ts on Feb 1,
		// it skips Feb 1 and returns Jan 4.
		for (int i = 0; i < yimaList.size(); i++) {
			if (yimaList.get(i).getStart() < ts) {
				return yimaList.get(i);
			}
		}
		int t = 0;
		ZhouQiRecord record;
		while (true) {
			record = new ZhouQiRecord();
			int zhouqi = getActivity()
					.getSharedPreferences(StaticValues.SHANDA_SP,
							Context.MODE_PRIVATE).getInt(
							"zhouQiSettingKey", 28);
			int jingqi = getActivity()
					.getSharedPreferences(StaticValues.SHANDA_SP,
							Context.MODE_PRIVATE).getInt(
							"jingQiSettingKey", 5);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(yimaList.get(yimaList.size() - 1).getStart());
			cal.add(Calendar.DAY_OF_MONTH, -t * zhouqi);
			Log.d("", "zhouqi=" + zhouqi + ",start=" + cal.getTimeInMillis());
			record.setStart(cal.getTimeInMillis());
			cal.add(Calendar.DAY_OF_MONTH, jingqi);
			record.setEnd(cal.getTimeInMillis());
			t++;
			if (record.getStart() < ts)
				break;
		}
		return record;
	}

	/**
	 * Recorded periods count with both ends inclusive. Otherwise a day counts if it is cycle to
	 * cycle+period days after the last start (for a day after the first start) or before it, so 28
	 * and 5 mark days 28 through 33. get(0) requires a non-empty list.
	 */
	public boolean isYueJingQi(long ts) {
		for (int i = 0; i < yimaList.size(); i++) {
			if (yimaList.get(i).getStart() <= ts
					&& yimaList.get(i).getEnd() >= ts) {
				return true;
			}
		}
		if (ts > yimaList.get(0).getStart()) {
			// Both branches count whole days from the last record's start, truncated toward zero,
			// so a ts 28.9 days after that start counts as 28.
			int days = (int) ((ts - yimaList.get(yimaList.size() - 1).getStart()) / 86400000);
			if (days >= getActivity()
					.getSharedPreferences(StaticValues.SHANDA_SP,
							Context.MODE_PRIVATE).getInt(
							"zhouQiSettingKey", 28)
					&& days <= getActivity()
							.getSharedPreferences(StaticValues.SHANDA_SP,
									Context.MODE_PRIVATE).getInt(
									"zhouQiSettingKey", 28)
							+ getActivity()
									.getSharedPreferences(
											StaticValues.SHANDA_SP,
											Context.MODE_PRIVATE).getInt(
											"jingQiSettingKey", 5)) {
				return true;
			}
		} else {
			int days = (int) ((yimaList.get(yimaList.size() - 1).getStart() - ts) / 86400000);
			if (days >= getActivity()
					.getSharedPreferences(StaticValues.SHANDA_SP,
							Context.MODE_PRIVATE).getInt(
							"zhouQiSettingKey", 28)
					&& days <= getActivity()
							.getSharedPreferences(StaticValues.SHANDA_SP,
									Context.MODE_PRIVATE).getInt(
									"zhouQiSettingKey", 28)
							+ getActivity()
									.getSharedPreferences(
											StaticValues.SHANDA_SP,
											Context.MODE_PRIVATE).getInt(
											"jingQiSettingKey", 5)) {
				return true;
			}
		}
		return false;
	}

	public int getAverageZhouQi() {
		// Integer average over the same per-entry lengths: 30, 27 and 28 sum to 85 and give 28. An
		// empty list makes the division throw ArithmeticException.
		int totalZhouQi = 0;
		for (int i = 0; i < yimaList.size(); i++) {
			int zhouqi;
			if (i < yimaList.size() - 1) {
				zhouqi = (int) ((yimaList.get(i + 1).getStart() - yimaList.get(i).getStart()) / 86400000);
			} else {
				zhouqi = getActivity()
						.getSharedPreferences(StaticValues.SHANDA_SP,
								Context.MODE_PRIVATE).getInt(
								"zhouQiSettingKey", 28);
			}
			totalZhouQi = totalZhouQi + zhouqi;
		}
		return totalZhouQi / yimaList.size();
	}

	private void initViews() {
		// Loaded before the loop because isYueJingQi and getNextZhouQi read it for every day.
		yimaList = JingQiContract.qureyAll();
		lin_tubiao = (LinearLayout) contentView
				.findViewById(R.id.lin_yjfx_tubiao);
		// totalGailv sums each bar's progress, totalTongFang counts days whose record is above
		// zero, and yiyun counts the subset of those that fall in the window around pailuanTs.
		float totalGailv = 0;
		int totalTongFang = 0;
		int yiyun = 0;
		for (int i = 0; i < 60; i++) {
			LinearLayout linI = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.single_tf_progress, null);
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
					(int) (49 * Constant.screenDensity), (int) (220 * Constant.screenDensity));
			linI.setLayoutParams(layParams);
			lin_tubiao.addView(linI);

			TextView tv_md = (TextView) linI
					.findViewById(R.id.tv_tfpro_md);
			TextView tv_E = (TextView) linI
					.findViewById(R.id.tv_tfpro_E);
			TextView tv_gailv = (TextView) linI
					.findViewById(R.id.tv_tfpro_gailv);
			VerticalProgressBar vpb_progress = (VerticalProgressBar) linI
					.findViewById(R.id.vpb_tfpro_progress);
			ImageView iv_cuoshi = (ImageView) linI.findViewById(R.id.iv_tfpro_cuoshi);
			ImageView iv_what = (ImageView) linI.findViewById(R.id.iv_tfpro_what);

			Calendar currCal = Calendar.getInstance();
			currCal.setTimeInMillis(Constant.trimTime(currentDate));
			// The offset i - 59 makes bar 0 the day 59 days before the base and bar 59 the base
			// day itself.
			currCal.add(Calendar.DAY_OF_MONTH, i - 60 + 1);

			SimpleDateFormat mdFormat = new SimpleDateFormat("MM/d");
			Date startDate = new Date(currCal.getTimeInMillis());
			String md = mdFormat.format(startDate);
			tv_md.setText(md);
			SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");
			tv_E.setText(weekdayFormat.format(startDate));
			Record currRecord = BiaoZhuContract.queryByTs(currCal
					.getTimeInMillis());
			// Values 1, 2 and 3 each pick their own icon. Any other value above zero still counts
			// but keeps the layout's default image.
			if (currRecord != null && currRecord.getTongFang() > 0) {
				totalTongFang++;
				if (currRecord.getTongFang() == 1) {
					iv_cuoshi.setImageResource(R.drawable.tffx_wucuoshi);
				}
				if (currRecord.getTongFang() == 2) {
					iv_cuoshi.setImageResource(R.drawable.tffx_daitao);
				}
				if (currRecord.getTongFang() == 3) {
					iv_cuoshi.setImageResource(R.drawable.tffx_biyunyao);
				}
			} else {
				iv_cuoshi.setVisibility(View.INVISIBLE);
			}
			// With no cycle records, every bar shows 0% and its label keeps the default position.
			if (yimaList != null && yimaList.size() > 0) {
				if (isYueJingQi(currCal.getTimeInMillis())) {
					iv_what.setBackgroundResource(R.drawable.line_tffx_yjq);
					tv_gailv.setText("10%");
					vpb_progress.setProgress(10);
				} else {
					// pailuanTs is 14 days before the next cycle start returned by getNextZhouQi.
					// The equality test matches only when both timestamps share the same time of
					// day.
					long pailuanTs = getNextZhouQi(currCal.getTimeInMillis())
							.getStart() - 14 * 86400000;
					if (pailuanTs == currCal.getTimeInMillis()) {
						tv_md.setBackgroundResource(R.drawable.roundbtn_pailuan);
						tv_md.setTextColor(getResources().getColor(
								android.R.color.white));
					}
					boolean yimaqian = false;
					long deltaTs = currCal.getTimeInMillis() - pailuanTs;
					if (deltaTs >= -5 * 86400000 && deltaTs <= 4 * 86400000) {
						yimaqian = true;
					}
					if (yimaqian) {
						if (currRecord != null && currRecord.getTongFang() > 0) {
							yiyun++;
						}
						iv_what.setBackgroundResource(R.drawable.line_tffx_yyq);
						// Each whole-day offset has its own value, peaking at 90 on pailuanTs
						// itself. An offset inside the window that is not an exact multiple of a
						// day matches no branch and leaves the inflated defaults.
						if (deltaTs == -5 * 86400000) {
							tv_gailv.setText("35%");
							vpb_progress.setProgress(35);
						}
						if (deltaTs == -4 * 86400000) {
							tv_gailv.setText("40%");
							vpb_progress.setProgress(40);
						}
						if (deltaTs == -3 * 86400000) {
							tv_gailv.setText("55%");
							vpb_progress.setProgress(55);
						}
						if (deltaTs == -2 * 86400000) {
							tv_gailv.setText("65%");
							vpb_progress.setProgress(65);
						}
						if (deltaTs == -1 * 86400000) {
							tv_gailv.setText("80%");
							vpb_progress.setProgress(80);
						}
						if (deltaTs == 0 ) {
							tv_gailv.setText("90%");
							vpb_progress.setProgress(90);
						}
						if (deltaTs == 1*86400000) {
							tv_gailv.setText("80%");
							vpb_progress.setProgress(80);
						}
						if (deltaTs == 2*86400000) {
							tv_gailv.setText("75%");
							vpb_progress.setProgress(75);
						}
						if (deltaTs == 3*86400000) {
							tv_gailv.setText("60%");
							vpb_progress.setProgress(60);
						}
						if (deltaTs == 4*86400000) {
							tv_gailv.setText("50%");
							vpb_progress.setProgress(50);
						}
					} else {
						tv_gailv.setText("15%");
						vpb_progress.setProgress(15);
					}
				}
				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				flp.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.BOTTOM;
				// Lifts the label to the bar top: the bottom margin is 16 dp plus the filled
				// fraction of 165 dp, so progress 90 out of a max of 100 puts it 164.5 dp up.
				float per = vpb_progress.getProgress()
						/ (vpb_progress.getMax() * 1f);
				flp.setMargins(0, 0, 0, (int) ((16 + per * 165) * Constant.screenDensity));
				tv_gailv.setLayoutParams(flp);
				totalGailv = totalGailv + vpb_progress.getProgress();
			} else {
				vpb_progress.setProgress(0);
				tv_gailv.setText("0%");
			}
		}
		// Divides by all 60 days, so days without cycle data pull the average down with their 0.
		float aveGailv = totalGailv / 60;
		mActivity.refreshData(aveGailv, totalTongFang, yiyun);
	}

}
