/*
 * Works out pregnancy dates from a saved last-period date and cycle length, and turns ten dated
 * reminders on or off. compute stores the picker date and cycle in SharedPreferences first;
 * getStart then reads them back, getDate derives the due date and each item's date, and showDue
 * writes the due date and current week. Each checkbox calls switchTixing, which schedules a 9:00
 * alarm through setTixing or cancels through quxiaoTixing, then saves the on/off flag. Alarm
 * records live in tixing_record and are found again only by their content text.
 */
package com.zennonix.shandsz.app.ui.fragment.baby;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennonix.shandsz.app.ui.DuePregnantAlarmReceiver;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.domain.TixingRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;

import java.text.ParseException;
import java.util.Calendar;

/**
 * 孕期提醒：由末次月经和月经周期算出预产期和当前孕周，各阶段提醒打开时设定闹钟。
 * 孕周起点为按周期校正的末次月经（周期每长于28天一天推后一天），受孕日为其后14天，预产期为其后280天。
 * 受孕14天、35天从受孕日算，孕12周、20周从孕周起点算，产后40天和宝宝6个月、1、2、4、7岁从预产期算。
 */
public class Fragment_DuePregnant extends Fragment {

	private static final String TICKER = "孕期提醒";
	/**
	 * Six index-aligned arrays: position i in FLAG_KEYS, DATE_KEYS, TITLES, CONTENTS, FIELDS and
	 * AMOUNTS describes the same item, so an item must be added or moved in all of them.
	 */
	private static final String[] FLAG_KEYS = { StaticValues.DUEGRENGNANT_FOURTEENDAY,
			StaticValues.DUEGRENGNANT_THIRTY_FIVEDAY, StaticValues.DUEGRENGNANT_TWELVEWEEK,
			StaticValues.DUEGRENGNANT_TWENTYWEEK, StaticValues.DUEGRENGNANT_FORTYDAY,
			StaticValues.DUEGRENGNANT_SIXMONTH, StaticValues.DUEGRENGNANT_ONEAGE,
			StaticValues.DUEGRENGNANT_TWOAGE, StaticValues.DUEGRENGNANT_FOURAGE,
			StaticValues.DUEGRENGNANT_SEVENAGE };
	private static final String[] DATE_KEYS = { StaticValues.DUEGRENGNANT_FOURTEENDAY_DATE,
			StaticValues.DUEGRENGNANT_THIRTY_FIVEDAY_DATE, StaticValues.DUEGRENGNANT_TWELVEWEEK_DATE,
			StaticValues.DUEGRENGNANT_TWENTYWEEK_DATE, StaticValues.DUEGRENGNANT_FORTYDAY_DATE,
			StaticValues.DUEGRENGNANT_SIXMONTH_DATE, StaticValues.DUEGRENGNANT_ONEAGE_DATE,
			StaticValues.DUEGRENGNANT_TWOAGE_DATE, StaticValues.DUEGRENGNANT_FOURAGE_DATE,
			StaticValues.DUEGRENGNANT_SEVENAGE_DATE };
	private static final String[] TITLES = { "受孕14天", "受孕35天", "孕12周", "孕20周", "产后40天",
			"宝宝6个月", "宝宝1岁", "宝宝2岁", "宝宝4岁", "宝宝7岁" };
	/** 提醒内容，取消提醒时也按它找到tixing_record中的记录 */
	private static final String[] CONTENTS = { "受孕14天了，可到医院抽血查HCG确认是否怀孕",
			"受孕35天了，请到医院做B超看胎囊和胎心", "孕12周了，请到医院建档并做NT检查",
			"孕20周了，请到医院做B超排畸检查", "产后40天了，请做产后复查并带宝宝体检",
			"宝宝6个月了，请带宝宝体检并按时添加辅食", "宝宝1岁了，请带宝宝做1岁体检",
			"宝宝2岁了，请带宝宝做2岁体检", "宝宝4岁了，请带宝宝做4岁体检", "宝宝7岁了，请带宝宝做7岁体检" };
	/** 前4项从孕周起点加天数，其余从预产期加天、月、年 */
	private static final int[] FIELDS = { Calendar.DATE, Calendar.DATE, Calendar.DATE, Calendar.DATE,
			Calendar.DATE, Calendar.MONTH, Calendar.YEAR, Calendar.YEAR, Calendar.YEAR, Calendar.YEAR };
	/**
	 * Item 0 is start plus 28 days, the 14th day after conception at start plus 14; item 5 is the
	 * due date plus 6 months.
	 */
	private static final int[] AMOUNTS = { 28, 49, 84, 140, 40, 6, 1, 2, 4, 7 };

	private View contentView;
	private MainActivity mMainActivity;
	private SharedPreferences sp;
	private AlarmManager am;
	private DatePicker dp_last_yujing;
	private EditText et_zhouqi;
	private TextView tv_due_date;
	private TextView tv_due_week;
	private CheckBox[] cbs = new CheckBox[TITLES.length];
	private Dialog dialog;
	/**
	 * Read only in onCreateView, so it must be set before the view is created for the mask dialog
	 * to show.
	 */
	private String alarmcontext;
	private String alarmtype;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainActivity = (MainActivity) getActivity();
		sp = mMainActivity.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		am = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);
		mMainActivity.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.baby_home_title_bg));
		ImageButton ib_back = (ImageButton) mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back);
		TextView tv_title = (TextView) mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.tv_acb_main_title);
		tv_title.setText("孕期提醒");
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction t = mMainActivity.getSupportFragmentManager().beginTransaction();
				Fragment_Baby_Home frag_home = new Fragment_Baby_Home();
				t.replace(R.id.lin_home_frag, frag_home);
				t.commit();
			}
		});
		// The inflated view is kept across view recreations; a reused one is taken out of its old
		// parent so it can be returned again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_due_pregnant, null);
		} else {
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if (vgp != null) {
				vgp.removeAllViews();
			}
		}
		initViews();
		dialog = new Dialog(mMainActivity, R.style.dialog_translucent);
		// The dialog is built on every view creation but handed to the mask layout only when
		// reminder text was passed in.
		if (alarmcontext != null && !alarmcontext.equals("")) {
			ZthzUtil.maskLayerDialog(dialog, R.layout.mask_layout, alarmcontext, null, null, ZthzUtil.int2otherfont(mMainActivity, 1, 300),
					ZthzUtil.int2otherfont(mMainActivity, 1, 120), 0, 0, true);
		}
		return contentView;
	}

	private void initViews() {
		dp_last_yujing = (DatePicker) contentView.findViewById(R.id.dp_last_yujing);
		et_zhouqi = (EditText) contentView.findViewById(R.id.et_zhouqi);
		tv_due_date = (TextView) contentView.findViewById(R.id.tv_due_date);
		tv_due_week = (TextView) contentView.findViewById(R.id.tv_due_week);
		String year = sp.getString(StaticValues.DUEGRENGNANT_LAST_YUJING_YEAR, "");
		// An empty year means compute has never saved, so the picker keeps its own default and no
		// due date is shown.
		if (!year.equals("")) {
			// The month is stored 1-based, and DatePicker takes it 0-based.
			dp_last_yujing.updateDate(Integer.parseInt(year),
					Integer.parseInt(sp.getString(StaticValues.DUEGRENGNANT_LAST_YUJING_MONTH, "1")) - 1,
					Integer.parseInt(sp.getString(StaticValues.DUEGRENGNANT_LAST_YUJING_DAY, "1")));
			et_zhouqi.setText(sp.getString(StaticValues.DUEGRENGNANT_ZHOUQI, ""));
			showDue(getStart());
		}
		LinearLayout lin = (LinearLayout) contentView.findViewById(R.id.lin_due_milestones);
		// Cleared first because a reused view would otherwise gain a second set of checkboxes.
		lin.removeAllViews();
		for (int i = 0; i < TITLES.length; i++) {
			final int index = i;
			cbs[i] = new CheckBox(mMainActivity);
			cbs[i].setTextSize(16);
			cbs[i].setText(TITLES[i] + "  " + sp.getString(DATE_KEYS[i], ""));
			// Restored before the listener is attached, so loading a saved flag neither schedules
			// nor cancels anything.
			cbs[i].setChecked(sp.getBoolean(FLAG_KEYS[i], false));
			cbs[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					switchTixing(index, isChecked);
				}
			});
			lin.addView(cbs[i]);
		}
		contentView.findViewById(R.id.btn_due_compute).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				compute();
			}
		});
	}

	/**
	 * 保存末次月经和周期，重算预产期、孕周和各阶段日期，已打开的提醒按新日期重设
	 */
	private void compute() {
		String zq = et_zhouqi.getText().toString().trim();
		// An empty field means the 28-day default; values outside 10 to 50 are refused before
		// anything is saved.
		int zhouqi = zq.equals("") ? 28 : Integer.parseInt(zq);
		if (zhouqi > 50 || zhouqi < 10) {
			Toast.makeText(mMainActivity, "你确定周期能这么不正常吗？", Toast.LENGTH_SHORT).show();
			return;
		}
		dp_last_yujing.clearFocus();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(StaticValues.DUEGRENGNANT_LAST_YUJING_YEAR, String.valueOf(dp_last_yujing.getYear()));
		editor.putString(StaticValues.DUEGRENGNANT_LAST_YUJING_MONTH, String.valueOf(dp_last_yujing.getMonth() + 1));
		editor.putString(StaticValues.DUEGRENGNANT_LAST_YUJING_DAY, String.valueOf(dp_last_yujing.getDayOfMonth()));
		editor.putString(StaticValues.DUEGRENGNANT_ZHOUQI, String.valueOf(zhouqi));
		// This first commit is needed because getStart reads the saved preferences, not the
		// picker.
		editor.commit();
		Calendar start = getStart();
		// Saves the whole weeks as text, or an empty string when today is outside the pregnancy
		// window.
		editor.putString(StaticValues.DUEGRENGNANT_NOWINWEEK, showDue(start));
		editor.putString(StaticValues.DUEGRENGNANT_PLAN, DateUtil.date2Str(getDate(start, -1).getTime()));
		for (int i = 0; i < TITLES.length; i++) {
			editor.putString(DATE_KEYS[i], DateUtil.date2Str(getDate(start, i).getTime()));
		}
		editor.commit();
		for (int i = 0; i < TITLES.length; i++) {
			cbs[i].setText(TITLES[i] + "  " + sp.getString(DATE_KEYS[i], ""));
			// Checked items are moved to the new date: the old alarm is cancelled first, and if
			// the new date has passed, unchecking runs switchTixing, which cancels again and saves
			// the flag as off.
			if (cbs[i].isChecked()) {
				quxiaoTixing(i);
				if (!setTixing(i)) {
					cbs[i].setChecked(false);
				}
			}
		}
		Toast.makeText(mMainActivity, "设置成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 孕周起点：保存的末次月经按周期校正
	 */
	private Calendar getStart() {
		Calendar c = Calendar.getInstance();
		// clear zeroes the time fields, so start is local midnight and every getDate result stays
		// at 00:00.
		c.clear();
		// Parsing an empty string throws, so this is called only after a date has been saved.
		c.set(Integer.parseInt(sp.getString(StaticValues.DUEGRENGNANT_LAST_YUJING_YEAR, "")),
				Integer.parseInt(sp.getString(StaticValues.DUEGRENGNANT_LAST_YUJING_MONTH, "")) - 1,
				Integer.parseInt(sp.getString(StaticValues.DUEGRENGNANT_LAST_YUJING_DAY, "")));
		// Shifts by the cycle's distance from 28: a 35-day cycle moves start 7 days later, and a
		// 21-day cycle moves it 7 days earlier.
		c.add(Calendar.DATE, Integer.parseInt(sp.getString(StaticValues.DUEGRENGNANT_ZHOUQI, "28")) - 28);
		return c;
	}

	/**
	 * 预产期（i为-1）或第i项的日期
	 */
	private Calendar getDate(Calendar start, int i) {
		Calendar c = (Calendar) start.clone();
		// Items 0 to 3 count from start, while -1 and items 4 to 9 first add the 280 days to reach
		// the due date; item 4 is start + 280 + 40 days, and item 6 is the due date plus one year.
		if (i < 0 || i > 3) {
			c.add(Calendar.DATE, 280);
		}
		if (i >= 0) {
			c.add(FIELDS[i], AMOUNTS[i]);
		}
		return c;
	}

	/**
	 * 显示预产期和当前孕周，返回孕周数（不在孕期返回""）
	 */
	private String showDue(Calendar start) {
		tv_due_date.setText("预产期：" + DateUtil.date2Str(getDate(start, -1).getTime()));
		Calendar today = Calendar.getInstance();
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Rounding to whole days absorbs an hour's shift when daylight saving falls between the
		// two midnights.
		int days = (int) Math.round((today.getTimeInMillis() - start.getTimeInMillis()) / 86400000d);
		// 294 days is 42 weeks; outside 0 to 294 the week text is replaced.
		if (days < 0 || days > 294) {
			tv_due_week.setText("当前不在孕期");
			return "";
		}
		// 100 days shows as 14 weeks 2 days and returns 14.
		tv_due_week.setText("当前孕" + days / 7 + "周" + days % 7 + "天");
		return String.valueOf(days / 7);
	}

	private void switchTixing(int i, boolean isChecked) {
		if (isChecked) {
			// An empty date means compute has not run yet.
			if (sp.getString(DATE_KEYS[i], "").equals("")) {
				Toast.makeText(mMainActivity, "请先计算预产期", Toast.LENGTH_SHORT).show();
				// Unchecking re-enters switchTixing with false, which runs quxiaoTixing and saves
				// the flag as off before this call returns.
				cbs[i].setChecked(false);
				return;
			}
			if (!setTixing(i)) {
				Toast.makeText(mMainActivity, "该提醒日期已过", Toast.LENGTH_SHORT).show();
				cbs[i].setChecked(false);
				return;
			}
		} else {
			quxiaoTixing(i);
		}
		// Reached only after a successful set or after a cancel.
		sp.edit().putBoolean(FLAG_KEYS[i], isChecked).commit();
	}

	/**
	 * 在第i项日期的9:00设定闹钟并记入tixing_record，日期已过返回false
	 */
	private boolean setTixing(int i) {
		long time;
		try {
			// Parses the saved date with 09:00 appended; an unparsable date counts as no alarm.
			time = DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", sp.getString(DATE_KEYS[i], "") + " 09:00");
		} catch (ParseException e) {
			return false;
		}
		// A 9:00 that has already passed is refused.
		if (time < System.currentTimeMillis()) {
			return false;
		}
		// The new id is the PendingIntent request code, which keeps each alarm distinct and lets
		// quxiaoTixing rebuild the same PendingIntent from the stored id.
		int tixingId = ZthzUtil.getTixingId();
		Intent intent = new Intent(mMainActivity, DuePregnantAlarmReceiver.class);
		intent.putExtra("TICKER", TICKER);
		intent.putExtra("CONTENTTEXT", CONTENTS[i]);
		intent.putExtra("TIXINGID", tixingId);
		PendingIntent pi = PendingIntent.getBroadcast(mMainActivity, tixingId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP fires at wall-clock time and wakes the device.
		am.set(AlarmManager.RTC_WAKEUP, time, pi);
		TixingRecord record = new TixingRecord();
		record.setTixingTicker(TICKER);
		record.setTixingContext(CONTENTS[i]);
		record.setTixingId(tixingId);
		record.setTixingTime(time);
		record.setTixingType(2);
		TixingRecordContract.insert(record);
		return true;
	}

	/**
	 * 取消第i项的闹钟并删除其记录
	 */
	private void quxiaoTixing(int i) {
		// Matches by content text, so every record of this item is cancelled and deleted,
		// duplicates included. The rebuilt intent has no extras, but PendingIntent matching
		// ignores extras, so the request code and receiver class are enough to find the alarm.
		for (TixingRecord record : TixingRecordContract.query(null)) {
			if (CONTENTS[i].equals(record.getTixingContext())) {
				int tixingId = record.getTixingId();
				Intent intent = new Intent(mMainActivity, DuePregnantAlarmReceiver.class);
				am.cancel(PendingIntent.getBroadcast(mMainActivity, tixingId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
				TixingRecordContract.delete(tixingId);
			}
		}
	}

	public void setAlarmcontext(String alarmcontext) {
		this.alarmcontext = alarmcontext;
	}

	public void setAlarmtype(String alarmtype) {
		this.alarmtype = alarmtype;
	}
}
