/*
 * Shows a month calendar of per-day marks and lets the user view and edit the marks of one
 * selected day. onCreateView inflates the layout once, loads the displayed month's Record map from
 * BiaoZhuContract and the full cycle lists from JingQiContract, KouFuContract and LiLiaoContract,
 * and hands each to the CalendarView for drawing. Selecting a date sets currentSelectDate, and
 * refreshCurrentSelectedRecord copies that day's Record into the labels and the three toggles.
 * Each label opens a dialog that changes the Record and saves it with BiaoZhuContract.update,
 * while each toggle edits a start/end cycle list; both paths then reload what they changed and
 * refresh the selected-day view. The month map must be loaded before the selected record is read,
 * because lookups try that map first.
 */
package com.zennonix.shandsz.app.ui.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zennonix.shandsz.app.ui.AlarmReceiver;
import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.activity.TongFangFenXiActivity;
import com.zennonix.shandsz.app.ui.activity.YueJingFenXiActivity;
import com.zennonix.shandsz.app.ui.db.BiaoZhuContract;
import com.zennonix.shandsz.app.ui.db.JingQiContract;
import com.zennonix.shandsz.app.ui.db.KouFuContract;
import com.zennonix.shandsz.app.ui.db.LiLiaoContract;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.domain.TixingRecord;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.Lunar;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.squareup.timessquare.CalendarView;
import com.squareup.timessquare.CalendarView.OnDateSelectedListener;
import com.squareup.timessquare.CalendarView.OnMonthChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the shared click handler for the labels, the check handler for the toggles and the
 * date-selected handler for the calendar. Month changes from the calendar go to the anonymous
 * listener built in initViews, which also reloads the month's marks.
 */
public class Fragment_home extends Fragment implements OnClickListener,
		OnCheckedChangeListener, OnDateSelectedListener, OnMonthChangedListener {
	/**
	 * Set in initViews; every refresh method writes into it, so those refreshes need initViews to
	 * have run first.
	 */
	private CalendarView calendarView;
	/**
	 * Inflated on the first onCreateView only and reused afterwards, so the views found in
	 * initViews stay valid when the fragment's view is created again.
	 */
	private View contentView;

	private TextView tv_AnQuanCuoShi;
	private TextView tv_JianDang;
	private TextView tv_JinZhouQi;
	private TextView tv_JianCheBChao;
	private TextView tv_NanFangZhunBei;
	private TextView tv_DaYeZhen;
	private TextView tv_QuRuan;
	private TextView tv_YiZhi;
	private TextView tv_XiaoHuiPeiTai;
	private TextView tv_DongPeiXuFei;
	private TextView tv_BuShuFu;
	private TextView tv_main_jichutiwen;
	private TextView tv_YiMaFenXi;
	private TextView tv_JingQiSetting;
	private ToggleButton ib_YiMa;
	private ToggleButton ib_KouFuBiYunYao;
	private ToggleButton ib_ReDianLiLiao;
	/**
	 * Any day inside the month the calendar shows; getRecordsCurrentMonth derives its query range
	 * from it.
	 */
	private Date currentMonthDate;
	/**
	 * The day every dialog and toggle edits. It starts as the current moment, not the start of a
	 * day, and returns to now when the date is unselected.
	 */
	private Date currentSelectDate;
	/**
	 * Marks of the displayed month keyed by timestamp in decimal text, the same form
	 * getcurrentSelectDateRecord builds for its lookup.
	 */
	private Map<String, Record> currentMonthRecords;
	/**
	 * The Record the dialogs change and save. refreshCurrentSelectedRecord reloads it, so it may
	 * be a new Record that is not yet stored.
	 */
	private Record currentSelectDateRecord;
	/**
	 * Each list is reloaded whole after its toggle changes. The last-record helpers scan from the
	 * end and the next-record helpers from the front, so they find the nearest cycle when the list
	 * comes ordered by start.
	 */
	private List<ZhouQiRecord> allYiMaRecords;
	private List<ZhouQiRecord> allKouFuRecords;
	private List<ZhouQiRecord> allReDianRecords;
	/**
	 * Holds jingQiSettingKey and zhouQiSettingKey; initViews and onCheckedChanged read them and
	 * showJingQiSetting writes or removes them.
	 */
	private SharedPreferences preferences;
	private MainActivity mMainActivity;
	/**
	 * One popup shared by every date tap; showPopupWindow swaps its content each time.
	 */
	private PopupWindow message_lay;
	/**
	 * Created in onCreateView on the main thread so runui can be posted to it from the Timer
	 * thread.
	 */
	private Handler handler;
	/**
	 * Closes the date popup; it is posted through handler because the PopupWindow must be changed
	 * on the thread that shows it.
	 */
	Runnable runui = new Runnable() {
		@Override
		public void run() {
			message_lay.dismiss();
		}
	};

	/**
	 * Order matters here: preferences must exist before initViews reads the period setting, and
	 * the month map must be loaded before refreshCurrentSelectedRecord looks the day up in it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		preferences = getActivity().getSharedPreferences(
				StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		mMainActivity = (MainActivity) getActivity();
		message_lay = new PopupWindow(mMainActivity);
		handler = new Handler();
		// Restyles the activity's action bar, whose custom view holds the back button and title
		// used here.
		mMainActivity.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar_color));
		ImageButton ib_back=(ImageButton)mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back);
		TextView tv_title=(TextView) mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.tv_acb_main_title);
		tv_title.setText("周期经历");
		// The back button swaps this fragment out of lin_home_frag for a new Fragment_JingLi_Home.
		ib_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				FragmentTransaction t = mMainActivity.getSupportFragmentManager()
						.beginTransaction();
				Fragment_JingLi_Home frag_home=new Fragment_JingLi_Home();
				t.replace(R.id.lin_home_frag, frag_home);
				t.commit();
			}
			
		});
		
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_main, null);
			initViews();
		} else {
			// A View can have only one parent, so the reused view is detached from its old
			// container before it is returned again.
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if (vgp != null) {
				vgp.removeAllViews();
			}
		}

		// Each creation jumps back to the current month and the current moment, dropping any
		// earlier selection.
		currentMonthDate = new Date();
		refreshCurrentMonthRecords();
		refreshAllYiMaRecords();
		refreshAllKouFuRecords();
		refreshAllReDianRecords();
		currentSelectDate = new Date();
		refreshCurrentSelectedRecord();
		return contentView;
	}

	/**
	 * Inflates new content on each call, shows it below the anchor shifted by -50 and -180 pixels,
	 * and schedules its own closing.
	 */
	private void showPopupWindow(View parant, String message) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mMainActivity).inflate(
				R.layout.message_lay, null);
		TextView tv_title = (TextView) layout.findViewById(R.id.message_lay_title);
		tv_title.setText(message);
		message_lay.setContentView(layout);
		// A non-null background lets the outside-touch setting close the popup.
		message_lay.setBackgroundDrawable(new BitmapDrawable());
		message_lay.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		message_lay.setOutsideTouchable(true);
		message_lay.setFocusable(true);
		message_lay.showAsDropDown(parant, -50, -180);
		// A new Timer is made per popup and closes it after 2000 ms, then ends its thread.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, so the dismiss is handed to the main-thread handler
				// instead of being called here.
				handler.post(runui);
				timer.cancel();
			}
		};
		timer.schedule(task, 2000);
	}

	/**
	 * Reloads the selected day's Record, resets the three toggles and rewrites every label from
	 * the Record. Each label shows 未标注 when its field holds the unset value that the matching
	 * clear button stores.
	 */
	void refreshCurrentSelectedRecord() {
		currentSelectDateRecord = getcurrentSelectDateRecord();
		refreshYiMaToggle();
		refreshKouFuToggle();
		refreshReDianToggle();

		// Codes 1, 2 and 3 come from the radio buttons in showTongFangDialog; the clear button
		// stores -1, which lands in the else branch. Any other positive code leaves the previous
		// text in place.
		if (currentSelectDateRecord.getTongFang() > 0) {
			if (currentSelectDateRecord.getTongFang() == 1)
				tv_AnQuanCuoShi.setText("无安全措施");
			if (currentSelectDateRecord.getTongFang() == 2)
				tv_AnQuanCuoShi.setText("避孕套");
			if (currentSelectDateRecord.getTongFang() == 3)
				tv_AnQuanCuoShi.setText("避孕药");
		} else {
			tv_AnQuanCuoShi.setText("未标注");
		}

		if (currentSelectDateRecord.getJianDang() > 0) {
			tv_JianDang.setText("已标注");
		} else {
			tv_JianDang.setText("未标注");
		}

		if (currentSelectDateRecord.getJinZhouQi() > 0) {
			tv_JinZhouQi.setText("已标注");
		} else {
			tv_JinZhouQi.setText("未标注");
		}

		if (currentSelectDateRecord.getJianCeBChao() > 0) {
			tv_JianCheBChao.setText("已标注");
		} else {
			tv_JianCheBChao.setText("未标注");
		}

		if (currentSelectDateRecord.getNanFangZhunBei() > 0) {
			tv_NanFangZhunBei.setText("已标注");
		} else {
			tv_NanFangZhunBei.setText("未标注");
		}

		if (currentSelectDateRecord.getDaYeZhen() > 0) {
			tv_DaYeZhen.setText("已标注");
		} else {
			tv_DaYeZhen.setText("未标注");
		}

		// Unlike the other counts this test includes zero, so a stored 0 reads as 取卵0个; the clear
		// button stores -1 to reach 未标注.
		if (currentSelectDateRecord.getQuRuan() >= 0) {
			tv_QuRuan.setText("取卵" + currentSelectDateRecord.getQuRuan() + "个");
		} else {
			tv_QuRuan.setText("未标注");
		}

		// showYiZhiDialog stores 1 or 2 here and its clear button stores 0.
		if (currentSelectDateRecord.getYiZhi() > 0) {
			tv_YiZhi.setText("移植" + currentSelectDateRecord.getYiZhi() + "个");
		} else {
			tv_YiZhi.setText("未标注");
		}

		if (currentSelectDateRecord.getXiaoHuiPeiTai() > 0) {
			tv_XiaoHuiPeiTai.setText("已标注");
		} else {
			tv_XiaoHuiPeiTai.setText("未标注");
		}

		// The label text comes from BuShuFu's own toString when any symptom flag is set.
		if (currentSelectDateRecord.getBuShuFu().isAnyTrue()) {
			tv_BuShuFu.setText(currentSelectDateRecord.getBuShuFu().toString());
		} else {
			tv_BuShuFu.setText("未标注");
		}

		// Only xufeiYear decides this label; clearing replaces the whole DongPei block with a new
		// one.
		if (currentSelectDateRecord.getDongPeiXuFei().xufeiYear > 0) {
			tv_DongPeiXuFei.setText("已标注");
		} else {
			tv_DongPeiXuFei.setText("未标注");
		}
		
		// An empty temperature entry is saved as 0.0, so it shows 未标注 like a day that was never
		// set.
		if(currentSelectDateRecord.getTiwen()>0){
			tv_main_jichutiwen.setText(currentSelectDateRecord.getTiwen()+"℃");
		}else{
			tv_main_jichutiwen.setText("未标注");
		}
	}

	/**
	 * After any save this must run before refreshCurrentSelectedRecord, or the selected-day lookup
	 * reads the old map entry.
	 */
	void refreshCurrentMonthRecords() {
		currentMonthRecords = getRecordsCurrentMonth();
		calendarView.setRecords(currentMonthRecords);
	}

	/**
	 * Each of these three refreshes hands its list to the calendar for drawing and keeps it for
	 * the toggle helpers further down.
	 */
	void refreshAllYiMaRecords() {
		allYiMaRecords = getAllYiMaRecords();
		calendarView.setYiMaRecords(allYiMaRecords);
	}

	void refreshAllKouFuRecords() {
		allKouFuRecords = getAllKouFuRecords();
		calendarView.setKouFuRecords(allKouFuRecords);
	}

	void refreshAllReDianRecords() {
		allReDianRecords = getAllReDianRecords();
		calendarView.setReDianRecords(allReDianRecords);
	}

	/**
	 * Example: an anchor of March 10 gives a start of March 1 and an end from April 11, trimmed to
	 * April 1. The returned list is then indexed by timestamp.
	 */
	Map<String, Record> getRecordsCurrentMonth() {
		// The query range runs from the anchor day to one month and one day after it, both taken
		// back to the start of their month by Constant.trimDay: the anchor's whole month.
		long montStart = Constant.trimDay(currentMonthDate);
		Calendar nextCal = Calendar.getInstance();
		nextCal.setTime(currentMonthDate);
		nextCal.add(Calendar.MONTH, 1);
		nextCal.add(Calendar.DATE, 1);
		Date nextMonth = nextCal.getTime();
		long monthEnd = Constant.trimDay(nextMonth);
		List<Record> records = BiaoZhuContract.qureyBetwinTime(montStart,
				monthEnd);
		// Keys are the record timestamps as text; two records with the same timestamp leave the
		// later one in list order.
		Map<String, Record> recordMap = new HashMap<String, Record>();
		for (int i = 0; i < records.size(); i++) {
			Record record = records.get(i);
			recordMap.put(record.getTimeStamp() + "", record);
		}

		return recordMap;
	}

	/**
	 * These three loaders return a contract's whole list; nothing is filtered by month.
	 */
	List<ZhouQiRecord> getAllYiMaRecords() {
		return JingQiContract.qureyAll();
	}

	List<ZhouQiRecord> getAllKouFuRecords() {
		return KouFuContract.qureyAll();
	}

	List<ZhouQiRecord> getAllReDianRecords() {
		return LiLiaoContract.qureyAll();
	}

	/**
	 * Runs once per inflated view. Wires up the calendar, labels and toggles, then fills the
	 * period-setting label from preferences.
	 */
	void initViews() {
		calendarView = (CalendarView) contentView
				.findViewById(R.id.calendar_view);
		calendarView.setOnDateSelectedListener(this);
		// Unlike this fragment's own month-change methods, these reload the marks for the new
		// month.
		calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
			@Override
			public void onChangedToPreMonth(Date dateOfMonth) {
				currentMonthDate = dateOfMonth;
				refreshCurrentMonthRecords();
			}

			@Override
			public void onChangedToNextMonth(Date dateOfMonth) {
				currentMonthDate = dateOfMonth;
				refreshCurrentMonthRecords();
			}

		});

		tv_AnQuanCuoShi = (TextView) contentView
				.findViewById(R.id.tv_main_anquancuoshi);
		tv_BuShuFu = (TextView) contentView.findViewById(R.id.tv_main_bushufu);
		tv_main_jichutiwen=(TextView) contentView.findViewById(R.id.tv_main_jichutiwen);
		tv_DaYeZhen = (TextView) contentView.findViewById(R.id.tv_main_dayezhen);
		tv_DongPeiXuFei = (TextView) contentView
				.findViewById(R.id.tv_main_dongpeixufei);
		tv_JianCheBChao = (TextView) contentView
				.findViewById(R.id.tv_main_jiancebchao);
		tv_JianDang = (TextView) contentView.findViewById(R.id.tv_main_jiandang);
		tv_JingQiSetting = (TextView) contentView
				.findViewById(R.id.tv_main_shezhijingqi);
		tv_JinZhouQi = (TextView) contentView.findViewById(R.id.tv_main_jinzhouqi);
		tv_NanFangZhunBei = (TextView) contentView
				.findViewById(R.id.tv_main_nanfangzhunbei);
		tv_QuRuan = (TextView) contentView.findViewById(R.id.tv_main_quruan);
		tv_XiaoHuiPeiTai = (TextView) contentView
				.findViewById(R.id.tv_main_xiaohuipeitai);
		tv_YiMaFenXi = (TextView) contentView
				.findViewById(R.id.tv_main_viewyimafenxi);
		tv_YiZhi = (TextView) contentView.findViewById(R.id.tv_main_yizhi);

		// Every label routes to onClick, which tells them apart by view id.
		tv_YiMaFenXi.setOnClickListener(this);
		tv_JingQiSetting.setOnClickListener(this);
		tv_AnQuanCuoShi.setOnClickListener(this);
		tv_JianDang.setOnClickListener(this);
		tv_JinZhouQi.setOnClickListener(this);
		tv_JianCheBChao.setOnClickListener(this);
		tv_NanFangZhunBei.setOnClickListener(this);
		tv_DaYeZhen.setOnClickListener(this);
		tv_QuRuan.setOnClickListener(this);
		tv_YiZhi.setOnClickListener(this);
		tv_DongPeiXuFei.setOnClickListener(this);
		tv_XiaoHuiPeiTai.setOnClickListener(this);
		tv_BuShuFu.setOnClickListener(this);
		tv_main_jichutiwen.setOnClickListener(this);

		// No check listener is set on this toggle here; refreshYiMaToggle attaches this fragment
		// after setting the toggle's state.
		ib_YiMa = (ToggleButton) contentView.findViewById(R.id.ib_main_dayima);
		ib_KouFuBiYunYao = (ToggleButton) contentView
				.findViewById(R.id.ib_main_koufubiyunyao);
		ib_KouFuBiYunYao.setOnCheckedChangeListener(this);
		ib_ReDianLiLiao = (ToggleButton) contentView
				.findViewById(R.id.ib_main_redianliliao);
		ib_ReDianLiLiao.setOnCheckedChangeListener(this);

		// A stored value of zero or less counts as unset. Otherwise the cycle falls back to 28
		// when only the period length was saved, e.g. a period of 6 alone shows 经期6天,周期28天.
		if (preferences.getInt("jingQiSettingKey", 0) <= 0) {
			tv_JingQiSetting.setText(R.string.str_deal_jingqisetting_no);
		} else {
			int jingqi = preferences.getInt("jingQiSettingKey",5);
			int zhouqi = preferences.getInt("zhouQiSettingKey",28);
			String jingqiStr = "经期" + jingqi + "天,周期" + zhouqi + "天";
			tv_JingQiSetting.setText(jingqiStr);
		}
		tv_yimaTitle = (TextView) contentView.findViewById(R.id.tv_main_yima_title);
	}

	/**
	 * Future dates block every action, including the period setting and the analysis link. The
	 * check compares the selected Date's full time with now.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (currentSelectDate.getTime() > System.currentTimeMillis()) {
			showBiaoZhuDialog("提示", "无法选择未来的日期哦", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {

			// The six yes/no marks share one pattern: which is 0 from the no button and 1 from the
			// yes button, the Record is fetched again for the selected day, saved, and then the
			// month and the selected day are reloaded in that order.
			if (vid == R.id.tv_main_jiandang) {
				showBiaoZhuDialog("建档", "确定标注建档吗？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Record todayRecord = getcurrentSelectDateRecord();
						if (which == 0) {
							todayRecord.setJianDang(0);
						} else {
							todayRecord.setJianDang(1);
						}
						BiaoZhuContract.update(todayRecord);
						refreshCurrentMonthRecords();
						refreshCurrentSelectedRecord();
						dialog.dismiss();
					}
				});
			}

			if (vid == R.id.tv_main_jinzhouqi) {
				showBiaoZhuDialog("进周期", "确定标注进周期吗？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Record todayRecord = getcurrentSelectDateRecord();
						if (which == 0) {
							todayRecord.setJinZhouQi(0);
						} else {
							todayRecord.setJinZhouQi(1);
						}
						BiaoZhuContract.update(todayRecord);
						refreshCurrentMonthRecords();
						refreshCurrentSelectedRecord();
						dialog.dismiss();
					}
				});
			}

			if (vid == R.id.tv_main_jiancebchao) {
				showBiaoZhuDialog("监测B超", "确定标注监测B超吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Record todayRecord = getcurrentSelectDateRecord();
						if (which == 0) {
							todayRecord.setJianCeBChao(0);
						} else {
							todayRecord.setJianCeBChao(1);
						}
						BiaoZhuContract.update(todayRecord);
						refreshCurrentMonthRecords();
						refreshCurrentSelectedRecord();
						dialog.dismiss();
					}
				});
			}

			if (vid == R.id.tv_main_nanfangzhunbei) {
				showBiaoZhuDialog("男方准备", "确定标注男方准备吗？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Record todayRecord = getcurrentSelectDateRecord();
						if (which == 0) {
							todayRecord.setNanFangZhunBei(0);
						} else {
							todayRecord.setNanFangZhunBei(1);
						}
						BiaoZhuContract.update(todayRecord);
						refreshCurrentMonthRecords();
						refreshCurrentSelectedRecord();
						dialog.dismiss();
					}
				});
			}

			if (vid == R.id.tv_main_dayezhen) {
				showBiaoZhuDialog("打夜针", "确定标注打夜针吗？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Record todayRecord = getcurrentSelectDateRecord();
						if (which == 0) {
							todayRecord.setDaYeZhen(0);
						} else {
							todayRecord.setDaYeZhen(1);
						}
						BiaoZhuContract.update(todayRecord);
						refreshCurrentMonthRecords();
						refreshCurrentSelectedRecord();
						dialog.dismiss();
					}
				});
			}

			if (vid == R.id.tv_main_xiaohuipeitai) {
				showBiaoZhuDialog("销毁胚胎", "确定标注销毁胚胎吗？", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Record todayRecord = getcurrentSelectDateRecord();
						if (which == 0) {
							todayRecord.setXiaoHuiPeiTai(0);
						} else {
							todayRecord.setXiaoHuiPeiTai(1);
						}
						BiaoZhuContract.update(todayRecord);
						refreshCurrentMonthRecords();
						refreshCurrentSelectedRecord();
						dialog.dismiss();
					}
				});
			}

			if (vid == R.id.tv_main_shezhijingqi) {
				showJingQiSetting();
			}

			if (vid == R.id.tv_main_anquancuoshi) {
				showTongFangDialog();
			}

			if (vid == R.id.tv_main_quruan) {
				showQuRuanDialog();
			}

			if (vid == R.id.tv_main_yizhi) {
				showYiZhiDialog();
			}
			
			if (vid == R.id.tv_main_bushufu) {
				showBuShuFu();
			}

			if(vid == R.id.tv_main_jichutiwen){
				showJiChutiwen();
			}
			
			// The Date goes as a Serializable extra, so the analysis screen gets the selected day,
			// not the displayed month.
			if (vid == R.id.tv_main_viewyimafenxi) {
				Intent intent = new Intent(getActivity(),YueJingFenXiActivity.class);
				intent.putExtra("date", currentSelectDate);
				startActivity(intent);
			}
			
			if(vid == R.id.tv_main_dongpeixufei){
				showDongPeiXuFei();
			}

		}
	}

	/**
	 * Returns the stored record for the selected day, or a new unsaved Record carrying only its
	 * timestamp. Nothing is persisted until BiaoZhuContract.update is called. Only the displayed
	 * month is in the map, so a day outside it is read from the database first.
	 */
	public Record getcurrentSelectDateRecord() {
		// Built in the same decimal-text form as the month map keys.
		String currentTs = Constant.trimTime(currentSelectDate) + "";
		Record record;
		if (currentMonthRecords.containsKey(currentTs)) {
			record = currentMonthRecords.get(currentTs);
		} else if ((record = BiaoZhuContract.queryByTs(Long.parseLong(currentTs))) == null) {
			record = new Record();
			record.setTimeStamp(Long.parseLong(currentTs));
		}
		return record;
	}

	/**
	 * The popup shows the tapped day converted by Lunar.solarTolunar from DateUtil's text form,
	 * then the labels switch to that day.
	 */
	@Override
	public void onDateSelected(View v, Date date) {
		currentSelectDate = date;
		String day = DateUtil.date2Str(date);
		day = Lunar.solarTolunar(day);
		showPopupWindow(v, day);
		refreshCurrentSelectedRecord();
	}

	/**
	 * Unselecting returns to the current moment, not to the displayed month.
	 */
	@Override
	public void onDateUnselected(View v, Date date) {
		currentSelectDate = new Date();
		refreshCurrentSelectedRecord();
	}

	/**
	 * These two only store the anchor; the listener the calendar calls is the anonymous one set in
	 * initViews.
	 */
	@Override
	public void onChangedToPreMonth(Date dateOfMonth) {
		currentMonthDate = dateOfMonth;
	}

	@Override
	public void onChangedToNextMonth(Date dateOfMonth) {
		currentMonthDate = dateOfMonth;
	}

	/**
	 * Builds a two-button dialog on dialog_layout. The AlertDialog sets up its own content when
	 * first shown, so the layout is set afterwards to replace it. The buttons never close the
	 * dialog; the listener gets 0 for no and 1 for yes and must dismiss it.
	 */
	public void showBiaoZhuDialog(String title, String msg,
			final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new Builder(getActivity());
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_layout);
		Button btn_no = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_no);
		Button btn_yes = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_yes);
		TextView tv_msg = (TextView) dialog.getWindow().findViewById(
				R.id.tv_dialog_biaozhu_msg);
		TextView tv_title = (TextView) dialog.getWindow().findViewById(
				R.id.tv_dialog_biaozhu_title);
		tv_msg.setText(msg);
		tv_title.setText(title);
		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(dialog, 0);
			}
		});

		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(dialog, 1);
			}
		});
	}

	/**
	 * Edits the period length and cycle length in preferences. The length filters allow one digit
	 * for the period and two for the cycle, so only 3 to 9 and 10 to 50 can pass the checks below.
	 */
	private void showJingQiSetting() {
		AlertDialog.Builder builder = new Builder(getActivity());
		final AlertDialog dialog = builder.create();
		dialog.show();
		//解决软键盘无法弹出的Bug
		dialog.getWindow().clearFlags(
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setContentView(R.layout.dialog_zhouqishezhi_layout);
		Button btn_no = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_no);
		Button btn_yes = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_yes);
		final EditText edit_jingqi = (EditText) dialog.getWindow().findViewById(R.id.edit_dialog_jingqi);
		final EditText edit_zhouqi = (EditText) dialog.getWindow().findViewById(R.id.edit_dialog_zhouqi);
		edit_jingqi.setFilters(new InputFilter[] { new LengthFilter(1) });
		edit_zhouqi.setFilters(new InputFilter[] { new LengthFilter(2) });

		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing removes both keys, so initViews and the toggle code fall back to their
				// defaults.
				preferences.edit().remove("jingQiSettingKey").commit();
				preferences.edit().remove("zhouQiSettingKey").commit();
				tv_JingQiSetting.setText(R.string.str_deal_jingqisetting_no);
				Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank field keeps the stored value, or 5 and 28 when none is stored, and those
				// values are only shown, not written.
				int jingqi = preferences.getInt("jingQiSettingKey", 5);
				int zhouqi = preferences.getInt("zhouQiSettingKey", 28);
				if (edit_jingqi.getText() == null
						|| edit_jingqi.getText().toString().length() <= 0) {
				}else{
					// The period is committed before the cycle is checked, so an out-of-range
					// cycle returns with the new period already stored and the dialog still open.
					jingqi = Integer.parseInt(edit_jingqi.getText().toString());
					if (jingqi > 15 || jingqi < 3) {
						Toast.makeText(getActivity(), "你确定经期能这么不正常吗？",
								Toast.LENGTH_SHORT).show();
						return;
					}else{
						preferences.edit().putInt("jingQiSettingKey", jingqi).commit();
					}
				}

				
				if (edit_zhouqi.getText() == null
						|| edit_zhouqi.getText().toString().length() <= 0) {
				}else{
					zhouqi = Integer.parseInt(edit_zhouqi.getText().toString());
					if (zhouqi > 50 || zhouqi < 10) {
						Toast.makeText(getActivity(), "你确定周期能这么不正常吗？",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						preferences.edit().putInt("zhouQiSettingKey", zhouqi).commit();
					}
				}

				// Example: period 6 entered, cycle blank and nothing stored yet gives 经期6天,周期28天.
				String jingqiStr = "经期" + jingqi + "天,周期" + zhouqi + "天";
				tv_JingQiSetting.setText(jingqiStr);
				Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Works on the cached currentSelectDateRecord rather than fetching it again. The radio group
	 * starts on the first option each time, not on the stored code.
	 */
	private void showTongFangDialog() {
		AlertDialog.Builder builder = new Builder(getActivity());
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_tongfang_layout);
		Button btn_no = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_no);
		Button btn_yes = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_yes);

		final RadioGroup radiogroup = (RadioGroup) dialog.getWindow().findViewById(
				R.id.radiogroup_tongfangdialog);
		radiogroup.check(R.id.radio_tongfang_wu);

		btn_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 is the cleared code that refreshCurrentSelectedRecord shows as 未标注.
				currentSelectDateRecord.setTongFang(-1);
				BiaoZhuContract.update(currentSelectDateRecord);
				refreshCurrentMonthRecords();
				refreshCurrentSelectedRecord();
				Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		btn_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Maps the three radio ids to codes 1, 2 and 3; if none matches, the previous code
				// is saved unchanged.
				int cid = radiogroup.getCheckedRadioButtonId();
				if (cid == R.id.radio_tongfang_wu) {
					currentSelectDateRecord.setTongFang(1);
				}
				if (cid == R.id.radio_tongfang_tao) {
					currentSelectDateRecord.setTongFang(2);
				}
				if (cid == R.id.radio_tongfang_yao) {
					currentSelectDateRecord.setTongFang(3);
				}
				BiaoZhuContract.update(currentSelectDateRecord);
				refreshCurrentMonthRecords();
				refreshCurrentSelectedRecord();
				Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		
		TextView tv_dialog_biaozhu_fenxi=(TextView) dialog.getWindow().findViewById(R.id.tv_dialog_biaozhu_fenxi);
		// Opens the analysis screen for the selected day and leaves the dialog open behind it.
		tv_dialog_biaozhu_fenxi.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),TongFangFenXiActivity.class);
				intent.putExtra("date", currentSelectDate);
				getActivity().startActivity(intent);
			}
			
		});
	}

	/**
	 * The one-digit filter limits input to 0 to 9 before the 0 to 60 range check below.
	 */
	private void showQuRuanDialog() {
		AlertDialog.Builder builder = new Builder(getActivity());
		final AlertDialog dialog = builder.create();
		dialog.show();
		//解决软键盘无法弹出的Bug
		dialog.getWindow().clearFlags(
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setContentView(R.layout.dialog_quluan_layout);
		Button btn_no = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_no);
		Button btn_yes = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_yes);
		final EditText edit_quruan = (EditText) dialog.getWindow().findViewById(R.id.edit_dialog_quruan);
		edit_quruan.setFilters(new InputFilter[] { new LengthFilter(1) });

		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// -1 is the cleared value, because the label treats 0 as a real count.
				currentSelectDateRecord.setQuRuan(-1);
				BiaoZhuContract.update(currentSelectDateRecord);
				refreshCurrentMonthRecords();
				refreshCurrentSelectedRecord();
				Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty input shows an error toast and keeps the dialog open for another try.
				if (edit_quruan.getText() == null
						|| edit_quruan.getText().toString().length() <= 0) {
					Toast.makeText(getActivity(), "请检查输入的数量是否正确",
							Toast.LENGTH_SHORT).show();
				} else {
					int quruanshu = Integer.parseInt(edit_quruan.getText()
							.toString());
					if (quruanshu < 0 || quruanshu > 60) {
						Toast.makeText(getActivity(), "请检查输入的数量是否正确",
								Toast.LENGTH_SHORT).show();
					} else {
						currentSelectDateRecord.setQuRuan(quruanshu);
						Log.d("--->before:",currentSelectDateRecord.toString());
						BiaoZhuContract.update(currentSelectDateRecord);
						refreshCurrentMonthRecords();
						refreshCurrentSelectedRecord();
						Log.d("--->after:",currentSelectDateRecord.toString());
						Toast.makeText(getActivity(), "设置成功",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				}

			}

		});
	}

	/**
	 * Stores 1 or 2 from the radio group, which starts on 1 each time.
	 */
	private void showYiZhiDialog() {
		AlertDialog.Builder builder = new Builder(getActivity());
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_yizhi_layout);
		Button btn_no = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_no);
		Button btn_yes = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_yes);

		final RadioGroup radiogroup = (RadioGroup) dialog.getWindow().findViewById(
				R.id.radiogroup_yizhidialog);
		radiogroup.check(R.id.radio_yizhi_1);

		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 0 is the cleared value for this field.
				currentSelectDateRecord.setYiZhi(0);
				BiaoZhuContract.update(currentSelectDateRecord);
				refreshCurrentMonthRecords();
				refreshCurrentSelectedRecord();
				Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int cid = radiogroup.getCheckedRadioButtonId();
				if (cid == R.id.radio_yizhi_1) {
					currentSelectDateRecord.setYiZhi(1);
				}
				if (cid == R.id.radio_yizhi_2) {
					currentSelectDateRecord.setYiZhi(2);
				}

				BiaoZhuContract.update(currentSelectDateRecord);
				refreshCurrentMonthRecords();
				refreshCurrentSelectedRecord();
				Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

		});
	}
	
	
	
	/**
	 * Edits the DongPei block and its reminder alarm. The reminder id is the reminder date packed
	 * as yyyyMMdd digits, e.g. 2030, 6, 15 gives 20300615, used both as the PendingIntent request
	 * code and as the TixingRecord id.
	 */
	private void showDongPeiXuFei() {
		AlertDialog.Builder builder = new Builder(getActivity());
		final AlertDialog dialog = builder.create();
		dialog.show();
		//解决软键盘无法弹出的问题
		dialog.getWindow().clearFlags(
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setContentView(R.layout.dialog_dongpeixufei_layout);
		Button btn_no = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_no);
		Button btn_yes = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_yes);
		
		final EditText edit_dongpei_remainCount=(EditText) dialog.getWindow().findViewById(R.id.edit_dongpei_shengyu);
		final EditText edit_dongpei_xufeiYear=(EditText) dialog.getWindow().findViewById(R.id.edit_dialog_dongpei_year);
		final EditText edit_dongpei_toyear=(EditText) dialog.getWindow().findViewById(R.id.edit_dialog_dongpei_toyear);
		final EditText edit_dongpei_tomonth=(EditText) dialog.getWindow().findViewById(R.id.edit_dialog_dongpei_tomonth);
		final EditText edit_dongpei_tixingyear=(EditText) dialog.getWindow().findViewById(R.id.edit_dialog_dongpei_tixingyear);
		final EditText edit_dongpei_tixingmonth=(EditText) dialog.getWindow().findViewById(R.id.edit_dialog_dongpei_tixingmonth);
		final EditText edit_dongpei_tixingday=(EditText) dialog.getWindow().findViewById(R.id.edit_dialog_dongpei_tixingri);
		
		edit_dongpei_remainCount.setFilters(new InputFilter[] { new LengthFilter(2) });
		edit_dongpei_xufeiYear.setFilters(new InputFilter[] { new LengthFilter(2) });
		edit_dongpei_toyear.setFilters(new InputFilter[] { new LengthFilter(4) });
		edit_dongpei_tomonth.setFilters(new InputFilter[] { new LengthFilter(2) });
		edit_dongpei_tixingyear.setFilters(new InputFilter[] { new LengthFilter(4) });
		edit_dongpei_tixingmonth.setFilters(new InputFilter[] { new LengthFilter(2) });
		edit_dongpei_tixingday.setFilters(new InputFilter[] { new LengthFilter(2) });
		
		// Fields are prefilled only when remainCount is positive, so a cleared block opens empty.
		if(currentSelectDateRecord.getDongPeiXuFei().remainCount>0){
			edit_dongpei_remainCount.setText(currentSelectDateRecord.getDongPeiXuFei().remainCount+"");
			edit_dongpei_xufeiYear.setText(currentSelectDateRecord.getDongPeiXuFei().xufeiYear+"");
			edit_dongpei_toyear.setText(currentSelectDateRecord.getDongPeiXuFei().toYear+"");
			edit_dongpei_tomonth.setText(currentSelectDateRecord.getDongPeiXuFei().toMonth+"");
			edit_dongpei_tixingyear.setText(currentSelectDateRecord.getDongPeiXuFei().tixingYear+"");
			edit_dongpei_tixingmonth.setText(currentSelectDateRecord.getDongPeiXuFei().tixingMonth+"");
			edit_dongpei_tixingday.setText(currentSelectDateRecord.getDongPeiXuFei().tixingDay+"");
		}

		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// -1 marks a blank field; the alarm cancel below runs only when all seven fields
				// pass both range checks.
				int remainCount=-1;
				int xufeiYear=-1;
				int toyear=-1;
				int tomonth=-1;
				int tixingyear=-1;
				int tixingmonth=-1;
				int tixingday=-1;
				
				if (edit_dongpei_remainCount.getText() == null
						|| edit_dongpei_remainCount.getText().toString().length() <= 0) {
				}else{
					remainCount = Integer.parseInt(edit_dongpei_remainCount.getText()
							.toString());
				}
				
				if (edit_dongpei_xufeiYear.getText() == null
						|| edit_dongpei_xufeiYear.getText().toString().length() <= 0) {
				} else {
					xufeiYear = Integer.parseInt(edit_dongpei_xufeiYear.getText()
							.toString());
				}
				
				if (edit_dongpei_toyear.getText() == null
						|| edit_dongpei_toyear.getText().toString().length() <= 0) {
				}else{
					toyear=Integer.parseInt(edit_dongpei_toyear.getText().toString());
				}
				
				if (edit_dongpei_tomonth.getText() == null
						|| edit_dongpei_tomonth.getText().toString().length() <= 0) {
				}else{
					tomonth=Integer.parseInt(edit_dongpei_tomonth.getText().toString());
				}
				
				if (edit_dongpei_tixingyear.getText() == null
						|| edit_dongpei_tixingyear.getText().toString().length() <= 0) {
				}else{
					tixingyear=Integer.parseInt(edit_dongpei_tixingyear.getText().toString());
				}
				
				if (edit_dongpei_tixingmonth.getText() == null
						|| edit_dongpei_tixingmonth.getText().toString().length() <= 0) {
				}else{
					tixingmonth=Integer.parseInt(edit_dongpei_tixingmonth.getText().toString());
				}
				
				if (edit_dongpei_tixingday.getText() == null
						|| edit_dongpei_tixingday.getText().toString().length() <= 0) {
				}else{
					tixingday=Integer.parseInt(edit_dongpei_tixingday.getText().toString());
				}

				if (remainCount > 0 && xufeiYear > 0 && toyear>0 && tomonth>0 && tixingyear >0 && tixingmonth>0 && tixingday>0 ) {
					if(toyear>1970 && toyear<3000 && tomonth<13 && tixingyear < 3000 && tixingmonth < 13 && tixingday<32){
						// Rebuilds the id from the fields as shown, so it matches the alarm the
						// yes button set for that same date.
						String tixingStr=String.format("%04d%02d%02d", tixingyear,tixingmonth,tixingday);
						AlarmManager am = (AlarmManager)getActivity().getSystemService(
								Context.ALARM_SERVICE);
						Intent intent=new Intent(getActivity(),AlarmReceiver.class);
						int tixingId=Integer.parseInt(tixingStr);
						// An Intent for the same receiver with the same request code matches the
						// earlier PendingIntent, since extras are not compared, so cancel finds
						// it.
						PendingIntent pi = PendingIntent.getBroadcast(getActivity(),
								tixingId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						am.cancel(pi);
						TixingRecordContract.delete(tixingId);
						
					}
				}
				
				// The block is cleared whether or not an alarm was cancelled.
				currentSelectDateRecord.setDongPeiXuFei(new Record.DongPei());
				BiaoZhuContract.update(currentSelectDateRecord);
				refreshCurrentMonthRecords();
				refreshCurrentSelectedRecord();
				Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Same parsing as the clear button; a blank field stays -1 and fails the next
				// check.
				int remainCount=-1;
				int xufeiYear=-1;
				int toyear=-1;
				int tomonth=-1;
				int tixingyear=-1;
				int tixingmonth=-1;
				int tixingday=-1;
				
				if (edit_dongpei_remainCount.getText() == null
						|| edit_dongpei_remainCount.getText().toString().length() <= 0) {
				}else{
					remainCount = Integer.parseInt(edit_dongpei_remainCount.getText()
							.toString());
				}
				
				if (edit_dongpei_xufeiYear.getText() == null
						|| edit_dongpei_xufeiYear.getText().toString().length() <= 0) {
				} else {
					xufeiYear = Integer.parseInt(edit_dongpei_xufeiYear.getText()
							.toString());
				}
				
				if (edit_dongpei_toyear.getText() == null
						|| edit_dongpei_toyear.getText().toString().length() <= 0) {
				}else{
					toyear=Integer.parseInt(edit_dongpei_toyear.getText().toString());
				}
				
				if (edit_dongpei_tomonth.getText() == null
						|| edit_dongpei_tomonth.getText().toString().length() <= 0) {
				}else{
					tomonth=Integer.parseInt(edit_dongpei_tomonth.getText().toString());
				}
				
				if (edit_dongpei_tixingyear.getText() == null
						|| edit_dongpei_tixingyear.getText().toString().length() <= 0) {
				}else{
					tixingyear=Integer.parseInt(edit_dongpei_tixingyear.getText().toString());
				}
				
				if (edit_dongpei_tixingmonth.getText() == null
						|| edit_dongpei_tixingmonth.getText().toString().length() <= 0) {
				}else{
					tixingmonth=Integer.parseInt(edit_dongpei_tixingmonth.getText().toString());
				}
				
				if (edit_dongpei_tixingday.getText() == null
						|| edit_dongpei_tixingday.getText().toString().length() <= 0) {
				}else{
					tixingday=Integer.parseInt(edit_dongpei_tixingday.getText().toString());
				}

				// Every field must be positive; the second check then keeps years below 3000,
				// months at 12 or less and days at 31 or less, and the expiry year above 1970.
				if (remainCount <= 0 || xufeiYear <= 0 || toyear<=0 || tomonth<=0 || tixingyear <=0 || tixingmonth<=0 || tixingday<=0 ) {
					Toast.makeText(getActivity(), "请检查输入是否有误", Toast.LENGTH_SHORT).show();
					return;
				}
					
				if(toyear<=1970 || toyear>=3000 || tomonth>=13 || tixingyear >= 3000 || tixingmonth >= 13 || tixingday>=32){
					Toast.makeText(getActivity(), "请检查输入是否有误", Toast.LENGTH_SHORT).show();
					return;
				}
				
						// A new DongPei replaces the old one rather than editing it.
						Record.DongPei dongpei=new Record.DongPei();
						dongpei.remainCount=remainCount;
						dongpei.xufeiYear=xufeiYear;
						dongpei.toYear=toyear;
						dongpei.toMonth=tomonth;
						dongpei.tixingYear=tixingyear;
						dongpei.tixingMonth=tixingmonth;
						dongpei.tixingDay=tixingday;
						

						// The pattern matches the %04d%02d%02d string built below it.
						SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
						String tixingStr=String.format("%04d%02d%02d", tixingyear,tixingmonth,tixingday);
						
						// parse reads the yyyyMMdd text in the default time zone, so the alarm
						// fires at local midnight of the reminder date.
						Date date=new Date();
						try {
							date=format.parse(tixingStr);
							AlarmManager am = (AlarmManager)getActivity().getSystemService(
									Context.ALARM_SERVICE);
							Intent intent=new Intent(getActivity(),AlarmReceiver.class);
							intent.putExtra("TICKER", "尊敬的病友，您的冻胚已到期，请及时与医院联系");
							intent.putExtra("CONTENTTEXT", "尊敬的病友，您的冻胚已到期，请及时与医院联系");
							// Using the date as the request code gives one alarm per reminder day:
							// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same
							// code and refreshes its extras.
							int tixingId=Integer.parseInt(tixingStr);
							PendingIntent pi = PendingIntent.getBroadcast(getActivity(),
									tixingId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when
							// the time comes.
							am.set(AlarmManager.RTC_WAKEUP,date.getTime(),pi);
							
							TixingRecord record=new TixingRecord();
							record.setTixingContext("尊敬的病友，您的冻胚已到期，请及时与医院联系");
							record.setTixingId(tixingId);
							record.setTixingTicker("尊敬的病友，您的冻胚已到期，请及时与医院联系");
							record.setTixingTime(date.getTime());
							// The reminder is also stored under its id; 3 is the type this dialog
							// always writes.
							record.setTixingType(3);
							TixingRecordContract.insert(record);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						currentSelectDateRecord.setDongPeiXuFei(dongpei);
						BiaoZhuContract.update(currentSelectDateRecord);
						refreshCurrentMonthRecords();
						refreshCurrentSelectedRecord();
				Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

		});
	}
	
	//基础体温
	private void showJiChutiwen() {
		AlertDialog.Builder builder = new Builder(getActivity());
		final AlertDialog dialog = builder.create();
		dialog.show();
		//解决软键盘无法弹出的Bug
		dialog.getWindow().clearFlags(
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setContentView(R.layout.dialog_tiwen_layout);
		Button btn_no = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_no);
		Button btn_yes = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_yes);
		final EditText tiwen = (EditText) dialog.getWindow().findViewById(R.id.edit_dialog_tiwen);
		tiwen.setFilters(new InputFilter[] { new LengthFilter(4) });
		
		if(currentSelectDateRecord!=null){
			// An unset temperature prefills as the text of the stored double, e.g. 0.0.
			tiwen.setText(String.valueOf(currentSelectDateRecord.getTiwen()));
		}
		
		// The no button only closes the dialog; it does not clear the stored value.
		btn_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		btn_yes.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(tiwen.getText()==null){
					dialog.dismiss();
				}else{
					String value=tiwen.getText().toString();
					// An empty entry becomes 0.0, which refreshCurrentSelectedRecord shows as 未标注.
					if(value == null || value.length() == 0){
						value = "0.0";
					}
					double vTiwen=Double.valueOf(value);
					currentSelectDateRecord.setTiwen(vTiwen);
					BiaoZhuContract.update(currentSelectDateRecord);
					refreshCurrentMonthRecords();
					refreshCurrentSelectedRecord();
					Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		});
		
	}
	
	
	
	
	/**
	 * Edits nine symptom flags shown as selectable buttons; each tap flips a button's selected
	 * state, and only the yes button saves.
	 */
	private void showBuShuFu() {
		AlertDialog.Builder builder = new Builder(getActivity());
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_bushufu_layout);
		Button btn_no = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_no);
		Button btn_yes = (Button) dialog.getWindow().findViewById(R.id.btn_dialog_yes);

		View.OnClickListener listener=new OnClickListener(){
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
			}
		};
		
		final Button btn_toutong=(Button) dialog.getWindow().findViewById(R.id.btn_touteng);
		final Button btn_outu=(Button) dialog.getWindow().findViewById(R.id.btn_outu);
		final Button btn_fuxie=(Button) dialog.getWindow().findViewById(R.id.btn_fuxie);
		final Button btn_zhuizhang=(Button) dialog.getWindow().findViewById(R.id.btn_zhuizhang);
		final Button btn_rufangzhang=(Button) dialog.getWindow().findViewById(R.id.btn_zhangtong);
		final Button btn_baidai=(Button) dialog.getWindow().findViewById(R.id.btn_baidai);
		final Button btn_futong=(Button) dialog.getWindow().findViewById(R.id.btn_futong);
		final Button btn_ganmao=(Button) dialog.getWindow().findViewById(R.id.btn_ganmao);
		final Button btn_qita=(Button) dialog.getWindow().findViewById(R.id.btn_qita);
		
		btn_toutong.setOnClickListener(listener);
		btn_outu.setOnClickListener(listener);
		btn_fuxie.setOnClickListener(listener);
		btn_zhuizhang.setOnClickListener(listener);
		btn_rufangzhang.setOnClickListener(listener);
		btn_baidai.setOnClickListener(listener);
		btn_futong.setOnClickListener(listener);
		btn_ganmao.setOnClickListener(listener);
		btn_qita.setOnClickListener(listener);
		
		// Buttons start from the stored flags of the cached Record.
		Record.BuShuFu bushufu=currentSelectDateRecord.getBuShuFu();
		 btn_toutong.setSelected(bushufu.isTouTong);
		 btn_outu.setSelected(bushufu.isOuTu);
		 btn_fuxie.setSelected(bushufu.isFuXie);
		 btn_zhuizhang.setSelected(bushufu.isZhuiZhang);
		 btn_rufangzhang.setSelected(bushufu.isRuFangZhang);
		 btn_baidai.setSelected(bushufu.isBaiDaiYiChang);
		 btn_futong.setSelected(bushufu.isFuTong);
		 btn_ganmao.setSelected(bushufu.isGanMao);
		 btn_qita.setSelected(bushufu.isQiTa);
		
		// Deselects every button without saving or closing; the user still has to press yes to
		// store the empty set.
		btn_no.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				btn_toutong.setSelected(false);
				btn_outu.setSelected(false);
				btn_fuxie.setSelected(false);
				btn_zhuizhang.setSelected(false);
				btn_rufangzhang.setSelected(false);
				btn_baidai.setSelected(false);
				btn_futong.setSelected(false);
				btn_ganmao.setSelected(false);
				btn_qita.setSelected(false);
			}});
		
		btn_yes.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
					// A fresh BuShuFu is filled from the buttons, so every flag is overwritten.
					Record.BuShuFu bushuf=new Record.BuShuFu();
					bushuf.isTouTong=btn_toutong.isSelected();
					bushuf.isOuTu=btn_outu.isSelected();
					bushuf.isFuXie=btn_fuxie.isSelected();
					bushuf.isZhuiZhang=btn_zhuizhang.isSelected();
					bushuf.isRuFangZhang=btn_rufangzhang.isSelected();
					bushuf.isBaiDaiYiChang=btn_baidai.isSelected();
					bushuf.isFuTong=btn_futong.isSelected();
					bushuf.isGanMao=btn_ganmao.isSelected();
					bushuf.isQiTa=btn_qita.isSelected();
					currentSelectDateRecord.setBuShuFu(bushuf);
					
					BiaoZhuContract.update(currentSelectDateRecord);
					refreshCurrentMonthRecords();
					refreshCurrentSelectedRecord();
				Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}});
		
	}

	

	

	/**
	 * True when any cycle in the list starts on the selected day, matched by its Constant.trimTime
	 * value; a null list gives false.
	 */
	private boolean isCurrentdayYiMaStart() {
		if (allYiMaRecords != null) {
			for (int i = 0; i < allYiMaRecords.size(); i++) {
				ZhouQiRecord record = allYiMaRecords.get(i);
				long ts = record.getStart();
				long mts = Constant.trimTime(currentSelectDate);
				if (ts == mts) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * Same scan as above, matched against cycle ends.
	 */
	private boolean isCurrentdayYiMaEnd() {
		if (allYiMaRecords != null) {
			for (int i = 0; i < allYiMaRecords.size(); i++) {
				ZhouQiRecord record = allYiMaRecords.get(i);
				long ts = record.getEnd();
				long mts = Constant.trimTime(currentSelectDate);
				if (ts == mts) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * True when the selected day falls inside any cycle, both ends included.
	 */
	private boolean isCurrentdayYiMaIng() {
		if (allYiMaRecords != null) {
			for (int i = 0; i < allYiMaRecords.size(); i++) {
				ZhouQiRecord record = allYiMaRecords.get(i);
				long tsStart = record.getStart();
				long tsEnd = record.getEnd();
				long mts = Constant.trimTime(currentSelectDate);
				if (mts >= tsStart && mts <= tsEnd) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * Walks backwards and returns the first cycle starting on or before the selected day, or null.
	 */
	private ZhouQiRecord getLastRecord() {
		for (int i = allYiMaRecords.size() - 1; i >= 0; i--) {
			ZhouQiRecord recordI = allYiMaRecords.get(i);
			if (recordI.getStart() <= Constant.trimTime(currentSelectDate)) {
				return recordI;
			}
		}
		return null;
	}

	/**
	 * Returns the cycle starting exactly on the selected day, or null.
	 */
	private ZhouQiRecord getCurrentZhouQiRecord() {
		for (int i = 0; i < allYiMaRecords.size(); i++) {
			ZhouQiRecord recordI = allYiMaRecords.get(i);
			if (recordI.getStart() == Constant.trimTime(currentSelectDate)) {
				return recordI;
			}
		}
		return null;
	}

	/**
	 * Returns the first cycle in list order that starts after the selected day, or null.
	 */
	private ZhouQiRecord getNextRecord() {
		for (int i = 0; i < allYiMaRecords.size(); i++) {
			ZhouQiRecord recordI = allYiMaRecords.get(i);
			if (recordI.getStart() > Constant.trimTime(currentSelectDate)) {
				return recordI;
			}
		}
		return null;
	}

	/**
	 * Title next to ib_YiMa, found in initViews and rewritten by the two methods below.
	 */
	TextView tv_yimaTitle;

	/**
	 * Shows the wording used when the next tap sets the end of the latest cycle; checked is passed
	 * straight to the toggle.
	 */
	private void changeYMtoGo(boolean checked) {
		tv_yimaTitle.setText("姨妈走了");
		ib_YiMa.setChecked(checked);
	}

	private void changeYMtoCome(boolean checked) {
		tv_yimaTitle.setText("姨妈来了");
		ib_YiMa.setChecked(checked);
	}

	/**
	 * The listener is removed while the state is set, so setChecked does not reach
	 * onCheckedChanged and write to the database, and is attached again at the end. The toggle is
	 * checked only on a start day; otherwise the title depends on whether the day is within 14
	 * days after the latest start.
	 */
	private void refreshYiMaToggle() {
		ib_YiMa.setOnCheckedChangeListener(null);
		if (isCurrentdayYiMaStart()) {
			changeYMtoCome(true);
		} else {
			ZhouQiRecord lastRecord = getLastRecord();
			if (lastRecord == null) {
				changeYMtoCome(false);
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(lastRecord.getStart());
				cal.add(Calendar.DATE, 14);// 在姨妈来后14天内标注最后一天即为姨妈走了
				// Example: a latest start of March 1 gives a limit of March 15; a selected moment
				// before that shows the end wording, one at or after it the start wording.
				if (cal.getTimeInMillis() <= currentSelectDate.getTime()) {
					changeYMtoCome(false);
				} else {
					changeYMtoGo(false);
				}
			}
		}

		ib_YiMa.setOnCheckedChangeListener(this);
	}

	/**
	 * Checked on a start day, when the latest course is still open (end 0 or less), or when its
	 * end is on or after the selected day; every other case leaves it unchecked.
	 */
	private void refreshKouFuToggle() {
		ib_KouFuBiYunYao.setOnCheckedChangeListener(null);
		if (isCurrentdayKouFuStart()) {
			ib_KouFuBiYunYao.setChecked(true);
		} else {
			ZhouQiRecord lastRecord = getLastKouFuRecord();
			ZhouQiRecord nextRecord = getNextKouFuRecord();
			if (lastRecord == null) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(Constant.trimTime(currentSelectDate));
				cal.add(Calendar.DATE, 4);// 4天后
				if (nextRecord != null
						&& cal.getTimeInMillis() >= nextRecord.getStart()) {
					ib_KouFuBiYunYao.setChecked(false);
				} else {
					ib_KouFuBiYunYao.setChecked(false);
				}
			} else {
				if (lastRecord.getEnd() <= 0) {
					ib_KouFuBiYunYao.setChecked(true);
				} else {
					if (lastRecord.getEnd() >= Constant
							.trimTime(currentSelectDate)) {
						ib_KouFuBiYunYao.setChecked(true);
					} else {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(Constant.trimTime(currentSelectDate));
						cal.add(Calendar.DATE, 4);// 4天后
						if (nextRecord != null
								&& cal.getTimeInMillis() >= nextRecord
										.getStart()) {
							ib_KouFuBiYunYao.setChecked(false);
						} else {
							ib_KouFuBiYunYao.setChecked(false);
						}
					}
				}
			}

		}
		ib_KouFuBiYunYao.setOnCheckedChangeListener(this);
	}

	/**
	 * Same rules as refreshKouFuToggle, applied to the LiLiaoContract list.
	 */
	private void refreshReDianToggle() {
		ib_ReDianLiLiao.setOnCheckedChangeListener(null);
		if (isCurrentdayReDianStart()) {
			ib_ReDianLiLiao.setChecked(true);
		} else {
			ZhouQiRecord lastRecord = getLastReDianRecord();
			ZhouQiRecord nextRecord = getNextReDianRecord();
			if (lastRecord == null) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(Constant.trimTime(currentSelectDate));
				cal.add(Calendar.DATE, 4);// 4天后
				if (nextRecord != null
						&& cal.getTimeInMillis() >= nextRecord.getStart()) {
					ib_ReDianLiLiao.setChecked(false);
				} else {
					ib_ReDianLiLiao.setChecked(false);
				}
			} else {
				if (lastRecord.getEnd() <= 0) {
					ib_ReDianLiLiao.setChecked(true);
				} else {
					if (lastRecord.getEnd() >= Constant
							.trimTime(currentSelectDate)) {
						ib_ReDianLiLiao.setChecked(true);
					} else {
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(Constant.trimTime(currentSelectDate));
						cal.add(Calendar.DATE, 4);// 4天后
						if (nextRecord != null
								&& cal.getTimeInMillis() >= nextRecord
										.getStart()) {
							ib_ReDianLiLiao.setChecked(false);
						} else {
							ib_ReDianLiLiao.setChecked(false);
						}
					}
				}
			}
		}
		ib_ReDianLiLiao.setOnCheckedChangeListener(this);
	}

	/**
	 * Handles all three toggles by view id. Each branch rewrites its contract list, then reloads
	 * that list and the selected day, and that refresh sets the toggle's state again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.ib_main_dayima) {
			// Tapping on a start day deletes that whole cycle.
			if (isCurrentdayYiMaStart()) {
				ZhouQiRecord record = getCurrentZhouQiRecord();
				if (record != null) {
					JingQiContract.delete(record);
				}
			} else {
				ZhouQiRecord lastRecord = getLastRecord();
				ZhouQiRecord nextRecord = getNextRecord();
				if (lastRecord == null) {
					// 20 days is 1,728,000,000 ms, still inside int range. With no earlier cycle,
					// a later cycle starting within 20 days is pulled back to start on this day
					// and keeps its end; otherwise a new cycle of the configured length is made.
					if (nextRecord == null || (nextRecord.getStart() - currentSelectDate.getTime()) > 20 * 24 * 60 * 60 * 1000) {
						nextRecord = new ZhouQiRecord();
						int jingqi = preferences.getInt("jingQiSettingKey",5);
						Calendar cal = Calendar.getInstance();
						cal.setTime(currentSelectDate);
						// The end is jingqi − 1 days after the start: with a period of 7, a start
						// on March 10 ends March 16.
						cal.add(Calendar.DATE, jingqi - 1);
						nextRecord.setEnd(Constant.trimTime(cal.getTime()));
					}
					nextRecord.setStart(Constant.trimTime(currentSelectDate));
					JingQiContract.update(nextRecord);
				} else {
					// With an earlier cycle, a day at least 14 days after its start opens a new
					// cycle or pulls the next one back; an earlier day sets that cycle's end.
					// Example: start March 1, select March 6, the end becomes March 6.
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(lastRecord.getStart());
					cal.add(Calendar.DATE, 14);
					if (cal.getTimeInMillis() <= currentSelectDate.getTime()) {
						// Unlike the case with no earlier cycle, an existing later cycle is reused
						// here whatever its distance.
						if (nextRecord == null) {
							nextRecord = new ZhouQiRecord();
							int jingqi = preferences.getInt("jingQiSettingKey",5);
							Calendar cal2 = Calendar.getInstance();
							cal2.setTime(currentSelectDate);
							// As above, both ends are counted: with the default 5, a period
							// starting on the 1st ends on the 5th.
							cal2.add(Calendar.DATE, jingqi - 1);
							nextRecord.setEnd(Constant.trimTime(cal2.getTime()));
						}
						nextRecord.setStart(Constant.trimTime(currentSelectDate));
						JingQiContract.update(nextRecord);// 保存或更新下一个
					} else {
						lastRecord.setEnd(Constant.trimTime(currentSelectDate));
						JingQiContract.update(lastRecord);// 更新最后一个
					}
				}
			}
			// The list must be reloaded before the selected day, since the toggle refresh reads
			// allYiMaRecords.
			refreshAllYiMaRecords();
			refreshCurrentSelectedRecord();
		}

		// Tapping on a start day deletes that course. Otherwise an open course, or one ending on
		// or after the selected day, is closed on that day, and a day after a closed course either
		// begins a new open course or moves a nearby next course.
		if (buttonView.getId() == R.id.ib_main_koufubiyunyao) {
			if (isCurrentdayKouFuStart()) {
				ZhouQiRecord record = getCurrentKouFuRecord();
				if (record != null) {
					KouFuContract.delete(record);
				}
			} else {
				ZhouQiRecord lastRecord = getLastKouFuRecord();
				ZhouQiRecord nextRecord = getNextKouFuRecord();
				if (lastRecord == null) {
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(Constant.trimTime(currentSelectDate));
					cal.add(Calendar.DATE, 4);// 4天后
					// When the next course starts within 4 days, its start becomes exactly four
					// days after the selected day, not the day itself: selecting March 10 with a
					// next start of March 12 gives March 14.
					if (nextRecord != null
							&& cal.getTimeInMillis() >= nextRecord.getStart()) {
						nextRecord.setStart(cal.getTimeInMillis());
						KouFuContract.update(nextRecord);
					} else {
						// A new course gets only a start; its end stays unset until a later tap
						// closes it.
						ZhouQiRecord newRecord = new ZhouQiRecord();
						newRecord.setStart(Constant.trimTime(currentSelectDate));
						KouFuContract.update(newRecord);
					}
				} else {
					// An end of 0 or less marks a course that is still running.
					if (lastRecord.getEnd() <= 0) {
						lastRecord.setEnd(Constant.trimTime(currentSelectDate));
						KouFuContract.update(lastRecord);
					} else {
						if (lastRecord.getEnd() >= Constant
								.trimTime(currentSelectDate)) {
							lastRecord.setEnd(Constant
									.trimTime(currentSelectDate));
							KouFuContract.update(lastRecord);
						} else {
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(Constant.trimTime(currentSelectDate));
							cal.add(Calendar.DATE, 4);// 4天后
							if (nextRecord != null
									&& cal.getTimeInMillis() >= nextRecord
											.getStart()) {
								nextRecord.setStart(cal.getTimeInMillis());
								KouFuContract.update(nextRecord);
							} else {
								ZhouQiRecord newRecord = new ZhouQiRecord();
								newRecord.setStart(Constant.trimTime(currentSelectDate));
								KouFuContract.update(newRecord);
							}
						}
					}
				}
			}
			refreshAllKouFuRecords();
			refreshCurrentSelectedRecord();
		}

		// Same rules as the branch above, applied to the LiLiaoContract list.
		if (buttonView.getId() == R.id.ib_main_redianliliao) {
			if (isCurrentdayReDianStart()) {
				ZhouQiRecord record = getCurrentReDianRecord();
				if (record != null) {
					LiLiaoContract.delete(record);
				}
			} else {
				ZhouQiRecord lastRecord = getLastReDianRecord();
				ZhouQiRecord nextRecord = getNextReDianRecord();
				if (lastRecord == null) {
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(Constant.trimTime(currentSelectDate));
					cal.add(Calendar.DATE, 4);// 4天后
					if (nextRecord != null
							&& cal.getTimeInMillis() >= nextRecord.getStart()) {
						nextRecord.setStart(cal.getTimeInMillis());
						LiLiaoContract.update(nextRecord);
					} else {
						ZhouQiRecord newRecord = new ZhouQiRecord();
						newRecord.setStart(Constant.trimTime(currentSelectDate));
						LiLiaoContract.update(newRecord);
					}
				} else {
					if (lastRecord.getEnd() <= 0) {
						lastRecord.setEnd(Constant.trimTime(currentSelectDate));
						LiLiaoContract.update(lastRecord);
					} else {
						if (lastRecord.getEnd() >= Constant
								.trimTime(currentSelectDate)) {
							lastRecord.setEnd(Constant.trimTime(currentSelectDate));
							LiLiaoContract.update(lastRecord);
						} else {
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(Constant.trimTime(currentSelectDate));
							cal.add(Calendar.DATE, 4);// 4天后
							if (nextRecord != null
									&& cal.getTimeInMillis() >= nextRecord.getStart()) {
								nextRecord.setStart(cal.getTimeInMillis());
								LiLiaoContract.update(nextRecord);
							} else {
								ZhouQiRecord newRecord = new ZhouQiRecord();
								newRecord.setStart(Constant.trimTime(currentSelectDate));
								LiLiaoContract.update(newRecord);
							}
						}
					}
				}
			}
			refreshAllReDianRecords();
			refreshCurrentSelectedRecord();
		}
	}

	/**
	 * Compares with the selected Date's full time, while the start-day checks compare with its
	 * Constant.trimTime value.
	 */
	private ZhouQiRecord getLastKouFuRecord() {
		for (int i = allKouFuRecords.size() - 1; i >= 0; i--) {
			ZhouQiRecord recordI = allKouFuRecords.get(i);
			if (recordI.getStart() <= currentSelectDate.getTime()) {
				return recordI;
			}
		}
		return null;
	}

	/**
	 * Matches a course start to the selected day's Constant.trimTime value; a null list gives
	 * false.
	 */
	private boolean isCurrentdayKouFuStart() {
		if (allKouFuRecords != null) {
			for (int i = 0; i < allKouFuRecords.size(); i++) {
				ZhouQiRecord record = allKouFuRecords.get(i);
				long ts = record.getStart();
				long mts = Constant.trimTime(currentSelectDate);
				if (ts == mts) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * Returns the first course in list order that starts after the selected moment, or null.
	 */
	private ZhouQiRecord getNextKouFuRecord() {
		for (int i = 0; i < allKouFuRecords.size(); i++) {
			ZhouQiRecord recordI = allKouFuRecords.get(i);
			if (recordI.getStart() > currentSelectDate.getTime()) {
				return recordI;
			}
		}
		return null;
	}

	/**
	 * The course starting exactly on the selected day, which the toggle deletes.
	 */
	private ZhouQiRecord getCurrentKouFuRecord() {
		for (int i = 0; i < allKouFuRecords.size(); i++) {
			ZhouQiRecord recordI = allKouFuRecords.get(i);
			if (recordI.getStart() == Constant.trimTime(currentSelectDate)) {
				return recordI;
			}
		}
		return null;
	}

	/**
	 * Same backward scan as getLastKouFuRecord, over the LiLiaoContract list.
	 */
	private ZhouQiRecord getLastReDianRecord() {
		for (int i = allReDianRecords.size() - 1; i >= 0; i--) {
			ZhouQiRecord recordI = allReDianRecords.get(i);
			if (recordI.getStart() <= currentSelectDate.getTime()) {
				return recordI;
			}
		}
		return null;
	}

	/**
	 * Same start-day match as isCurrentdayKouFuStart, over the LiLiaoContract list.
	 */
	private boolean isCurrentdayReDianStart() {
		if (allReDianRecords != null) {
			for (int i = 0; i < allReDianRecords.size(); i++) {
				ZhouQiRecord record = allReDianRecords.get(i);
				long ts = record.getStart();
				long mts = Constant.trimTime(currentSelectDate);
				if (ts == mts) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}

	private ZhouQiRecord getNextReDianRecord() {
		for (int i = 0; i < allReDianRecords.size(); i++) {
			ZhouQiRecord recordI = allReDianRecords.get(i);
			if (recordI.getStart() > currentSelectDate.getTime()) {
				return recordI;
			}
		}
		return null;
	}

	private ZhouQiRecord getCurrentReDianRecord() {
		for (int i = 0; i < allReDianRecords.size(); i++) {
			ZhouQiRecord recordI = allReDianRecords.get(i);
			if (recordI.getStart() == Constant.trimTime(currentSelectDate)) {
				return recordI;
			}
		}
		return null;
	}
}
