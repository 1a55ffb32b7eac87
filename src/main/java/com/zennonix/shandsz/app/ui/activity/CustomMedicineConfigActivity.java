/*
 * Lets the user edit a drug's name and usage note, pick a course start date, an end date and a
 * daily reminder time, then saves them and schedules one alarm per course day. onCreate wires the
 * action-bar back and done buttons, the delete button and the three pickers. At its end, initData
 * loads the drug row matched by the intent's pharmacy_name and any helper record found for that
 * name and today's date. The done handler validates the inputs, updates the drug row, and then
 * either updates or inserts the helper and course records. quxiaoAlarmTixing and setAlarmTixing
 * share the comma-joined id string kept in the helper: setAlarmTixing creates the alarms and
 * reminder rows and returns the string, and quxiaoAlarmTixing cancels what it lists.
 */
package com.zennonix.shandsz.app.ui.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennonix.shandsz.app.ui.PharmacyAlarmReceiver;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.PharmacyContract;
import com.zennonix.shandsz.app.ui.db.PharmacyHelperContract;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.db.UsePharmacyRecordContract;
import com.zennonix.shandsz.app.ui.domain.Pharmacy;
import com.zennonix.shandsz.app.ui.domain.PharmacyHelper;
import com.zennonix.shandsz.app.ui.domain.PharmacyZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.TixingRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;
import com.zennonix.shandsz.app.ui.widgets.LayerDialog;
import com.zennonix.shandsz.app.ui.widgets.time.JudgeDate;
import com.zennonix.shandsz.app.ui.widgets.time.ScreenInfo;
import com.zennonix.shandsz.app.ui.widgets.time.WheelMain;
import com.squareup.timessquare.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 自定义的医生医嘱添加
 */
public class CustomMedicineConfigActivity extends SherlockFragmentActivity {

	private EditText et_pharmacy_name;
	private EditText et_pharmacy_remark;

	private TextView start_dt;
	private TextView end_dt;
	private TextView tixing_time;
	private String first_tixing_time = "8:00";

	private Dialog dialog;
	WheelMain wheelMain;
	private Context context;
	private LayerDialog ld;
	private SharedPreferences sp;
	private AlarmManager am;

	private String pharmacy_name;
	private String pharmacy_remark_text;
	/**
	 * Tid of the drug row that initData found by name; the done handler updates that row and the
	 * delete button removes it.
	 */
	private Integer pharmacy_id;
	private Integer pharmacyHelper_id;

	/**
	 * initData always leaves this non-null. It is either a stored helper, whose non-null tid makes
	 * the done handler update instead of insert, or an empty one. Its alarm id string is what the
	 * delete and update paths cancel.
	 */
	private PharmacyHelper pharmacyHelper;

	private TextView qingchu;
	private int width;
	private int height;
	private int pharmacy_type;
	/**
	 * Copied from the intent extra "type", or -1 when absent, into every course record this screen
	 * saves.
	 */
	private int type = 0;

	private static String TIXINGSHIJIAN = "用药提醒时间 ";
	/**
	 * Separator of the reminder id string; setAlarmTixing appends it after each id and
	 * quxiaoAlarmTixing splits on it.
	 */
	private static String SPLITSTR = ",";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_medicine_config);
		context = getApplication();
		am = (AlarmManager) getApplication().getSystemService(ALARM_SERVICE);
		sp = getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		dialog = new Dialog(this, R.style.dialog_translucent);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		ld = new LayerDialog(this, R.layout.user_yao_tixing, width, height, 0,
				0);
		getSupportActionBar().setCustomView(R.layout.actionbar_config);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.topbar_color));
		((TextView) getSupportActionBar().getCustomView().findViewById(
				R.id.tv_acb_main_title)).setText("用药助手");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		ImageButton ib_back = (ImageButton) getSupportActionBar()
				.getCustomView().findViewById(R.id.ib_acb_main_back);
		TextView wancheng = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.wancheng);
		wancheng.setVisibility(View.VISIBLE);
		wancheng.setText("完成");
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// These extras are read before initData runs at the end of onCreate, since it looks up the
		// drug by pharmacy_name.
		type = getIntent().getIntExtra("type", -1);
		pharmacy_name = getIntent().getStringExtra("pharmacy_name");
		pharmacy_type = getIntent().getIntExtra("parantPostion", -1);

		start_dt = (TextView) findViewById(R.id.start_dt);
		end_dt = (TextView) findViewById(R.id.end_dt);
		tixing_time = (TextView) findViewById(R.id.tixing_time);
		et_pharmacy_name = (EditText) findViewById(R.id.pharmacy_name);
		et_pharmacy_remark = (EditText) findViewById(R.id.pharmacy_remark);
		qingchu = (TextView) findViewById(R.id.qingchu);

		qingchu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CustomMedicineConfigActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您确认要删除吗？");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes the drug-name record by the id loaded in initData,
								// cancels the reminders of its course and drops the course from
								// the calendar, then closes.
								PharmacyContract.delete(pharmacy_id);
								// When the helper holds no id string (null), nothing is cancelled
								// here.
								quxiaoAlarmTixing(pharmacyHelper.getAlarm_tixingidstr());
								// The course record is looked up by the name loaded from the
								// intent, not by the edited text, and is removed only when one
								// exists.
								PharmacyZhouQiRecord record = UsePharmacyRecordContract.queryByPharmacy_name(pharmacy_name);
								if (record != null) {
									UsePharmacyRecordContract.delete(record);
								}
								finish();
							}
						});
				builder.show();
			}
		});

		// 用药开始日期
		start_dt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh picker dialog is built on each tap, so the final local ld can be
				// dismissed from the listener once a date is chosen; the done handler later parses
				// the shown text as yyyy-MM-dd.
				final LayerDialog ld = new LayerDialog(
						CustomMedicineConfigActivity.this,
						R.layout.date_selected, width, height, 0, 0);
				CalendarView calendarView = (CalendarView) ld.getDialog()
						.findViewById(R.id.tv_view);
				calendarView
						.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {

							@Override
							public void onDateUnselected(View v, Date date) {

							}

							@Override
							public void onDateSelected(View v, Date date) {
								start_dt.setText(DateUtil.date2Str(date));
								ld.dismiss();
							}
						});
				ld.show(null, null, true);
			}
		});

		// 用药结束日期
		end_dt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final LayerDialog ld = new LayerDialog(
						CustomMedicineConfigActivity.this,
						R.layout.date_selected, width, height, 0, 0);
				CalendarView calendarView = (CalendarView) ld.getDialog()
						.findViewById(R.id.tv_view);
				calendarView
						.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {

							@Override
							public void onDateUnselected(View v, Date date) {

							}

							@Override
							public void onDateSelected(View v, Date date) {
								end_dt.setText(DateUtil.date2Str(date));
								ld.dismiss();
							}
						});
				ld.show(null, null, true);
			}
		});

		// 用药提醒时间
		tixing_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View timepickerview = LayoutInflater.from(
						CustomMedicineConfigActivity.this).inflate(
						R.layout.timepicker, null);

				ScreenInfo screenInfo = new ScreenInfo(
						CustomMedicineConfigActivity.this);
				wheelMain = new WheelMain(timepickerview, true, false);
				wheelMain.screenheight = screenInfo.getHeight();
				// The picker opens at the shown time when it is not the placeholder and JudgeDate
				// accepts it as HH:mm; otherwise Calendar keeps the current time. For "07:30" the
				// parsed Date falls on the epoch day, but only hour 7 and minute 30 are read
				// below.
				String time = tixing_time.getText().toString();
				Calendar calendar = Calendar.getInstance();
				if (!time.equals("用药提醒时间")) {
					if (JudgeDate.isDate(time, "HH:mm")) {
						try {
							calendar.setTime(DateUtil.str2Date("HH:mm", time));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				int hh = calendar.get(Calendar.HOUR_OF_DAY);
				int mm = calendar.get(Calendar.MINUTE);

				wheelMain.initDateTimePicker(hh, mm);
				new AlertDialog.Builder(CustomMedicineConfigActivity.this)
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										// The chosen text becomes the reminder time that
										// setAlarmTixing later joins to each course date and
										// parses with "yyyy-MM-dd HH:mm".
										tixing_time.setText(wheelMain.getTime());
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});

		wancheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first failure: name, note, then the
				// drug name loaded from the intent (an empty one makes the tap do nothing). Next
				// come the three pickers still showing their placeholder texts, and last the date
				// order.
				if (et_pharmacy_name.getText() != null
						&& !et_pharmacy_name.getText().toString().trim()
								.equals("")) {
					if (et_pharmacy_remark.getText() != null
							&& !et_pharmacy_remark.getText().toString().trim()
									.equals("")) {
						if (pharmacy_name != null && !pharmacy_name.equals("")) {
							if (start_dt.getText().equals("用药开始日期")) {
								showToastMsg("请选择用药开始日期！");
							} else {
								if (end_dt.getText().equals("用药结束日期")) {
									showToastMsg("请选择用药结束日期！");
								} else {
									String tixing_time_text = tixing_time
											.getText().toString();
									if (tixing_time_text.equals("用药提醒时间")) {
										showToastMsg("请选择用药提醒时间！");
									} else {
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd");
										String beginTime = start_dt.getText()
												.toString();
										String endTime = end_dt.getText()
												.toString();
										// Both dates are parsed to midnight milliseconds in the
										// default time zone. An end one day before the start gives
										// a smaller value and stops the save with a toast. If
										// parsing throws, the exception is ignored and both values
										// stay -1.
										long bTime = -1;
										long eTime = -1;
										try {
											bTime = sdf.parse(beginTime)
													.getTime();
											eTime = sdf.parse(endTime)
													.getTime();
											Date begindate = sdf
													.parse(beginTime);
											Date enddate = sdf.parse(endTime);

											if (enddate.getTime() < begindate
													.getTime()) {
												showToastMsg("用药结束日期不能小于开始日期");
												return;
											}
										} catch (ParseException e) {
										}
										// The edited name replaces pharmacy_name only after
										// validation, so the checks above still saw the loaded
										// name.
										pharmacy_name = et_pharmacy_name
												.getText().toString().trim();
										pharmacy_remark_text = et_pharmacy_remark
												.getText().toString().trim();
										// 更新药名库
										Pharmacy pharamacy = new Pharmacy();
										pharamacy.setDrug_name(pharmacy_name);
										pharamacy
												.setRemark(pharmacy_remark_text);
										pharamacy.setTid(pharmacy_id);
										PharmacyContract.update(pharamacy);

										pharmacyHelper.setBegin_time(beginTime);
										pharmacyHelper.setEnd_time(endTime);
										pharmacyHelper
												.setAlarm_time(tixing_time_text);

										// 已有用药助手记录则更新，否则新添加用药助手
										if (pharmacyHelper.getTid() != null) {
											// The course record is looked up by the helper's old
											// drug name, so this must happen before setDrug_name
											// below renames the helper.
											PharmacyZhouQiRecord record = UsePharmacyRecordContract
													.queryByPharmacy_name(pharmacyHelper
															.getDrug_name());
											record.setEnd(eTime);
											record.setStart(bTime);
											record.setPharmacy_name(pharmacy_name);
											record.setType(type);
											UsePharmacyRecordContract
													.update(record);

											// 更新提醒
											quxiaoAlarmTixing(pharmacyHelper
													.getAlarm_tixingidstr());
											String tixingids = setAlarmTixing(
													pharmacyHelper,
													tixing_time_text,
													pharmacy_name,
													pharmacy_remark_text);
											pharmacyHelper
													.setAlarm_tixingidstr(tixingids);
											pharmacyHelper
													.setDrug_name(pharmacy_name);
											PharmacyHelperContract
													.update(pharmacyHelper);
										} else {
											// 设置提醒
											String tixingids = setAlarmTixing(
													pharmacyHelper,
													tixing_time_text,
													pharmacy_name,
													pharmacy_remark_text);
											// The reminder ids are set on the helper before
											// insert, so the saved row can later be cancelled
											// through quxiaoAlarmTixing.
											pharmacyHelper
													.setAlarm_tixingidstr(tixingids);
											pharmacyHelper
													.setDrug_name(pharmacy_name);

											PharmacyHelperContract
													.insert(pharmacyHelper);

											PharmacyZhouQiRecord record = new PharmacyZhouQiRecord();
											record.setEnd(eTime);
											record.setStart(bTime);
											record.setType(type);
											record.setPharmacy_name(pharmacy_name);
											UsePharmacyRecordContract
													.insert(record);
										}
										// The caller gets result code 100 only after a successful
										// save; the back button finishes without setting it.
										setResult(100);
										finish();
									}
								}
							}
						}
					} else {
						showToastMsg("自定义用药说明不能为空！");
					}
				} else {
					showToastMsg("药物名称不能为空！");
				}
			}
		});
		initData();
	}

	/**
	 * 取消之前的提醒
	 * 
	 * @param tixingIdStr
	 */
	private void quxiaoAlarmTixing(String tixingIdStr) {
		// A null string means no reminders were stored. Splitting "17,18,19," yields 17, 18 and
		// 19, since String.split drops the trailing empty item, and any blank piece is skipped.
		// Each id cancels its pending alarm and deletes its reminder row.
		if (tixingIdStr != null) {
			String[] tixingIdArr = tixingIdStr.split(SPLITSTR);
			for (int i = 0, len = tixingIdArr.length; i < len; i++) {
				String tixingId = tixingIdArr[i];
				if (tixingId != null && !tixingId.trim().equals("")) {
					int id = Integer.parseInt(tixingId);
					quxiaoAlarm(id);
					TixingRecordContract.delete(id);
				}
			}
		}
	}

	/**
	 * 设置提醒
	 * 
	 * @param pharmacyHelper
	 * @param time
	 * @param ticker
	 * @param contenttext
	 */
	private String setAlarmTixing(PharmacyHelper pharmacyHelper, String time,
			String ticker, String contenttext) {
		StringBuffer tixingIdStr = new StringBuffer();
		// 得到每个提醒日期，为年月日，加上用户输入的时间
		List<String> dateList = DateUtil.getDates(
				pharmacyHelper.getBegin_time(), pharmacyHelper.getEnd_time());
		// One reminder is made per date that DateUtil.getDates returns for the helper's begin and
		// end. With ids 17, 18 and 19 for three dates, the result is "17,18,19,". A date that
		// fails to parse with the time is logged, and its id is left out of the string.
		for (String date : dateList) {
			// 提醒记录ID
			int id = getTixingId();
			try {
				long txTime = DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", date
						+ " " + time);
				// setAlarm skips times already past, but the reminder row is still inserted and
				// its id recorded, so past days of the course stay listed.
				setAlarm(txTime, id, ticker, contenttext);

				// 更新提醒信息
				TixingRecord record = new TixingRecord();
				record.setTixingContext(contenttext);
				record.setTixingId(id);
				record.setTixingTime(txTime);
				record.setTixingTicker(ticker);
				record.setTixingType(1);

				TixingRecordContract.insert(record);
				tixingIdStr.append(id).append(SPLITSTR);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return tixingIdStr.toString();
	}

	/**
	 * 获取提醒ID值
	 * 
	 * @return
	 */
	private int getTixingId() {
		return ZthzUtil.getTixingId();
	}

	/**
	 * 取消提醒
	 * 
	 * @param tixingId
	 */
	private void quxiaoAlarm(int tixingId) {
		// This PendingIntent matches the one made in setAlarm because it uses the same receiver
		// component and request code. Intent extras are ignored in that match, so this one needs
		// none.
		Intent intent = new Intent(CustomMedicineConfigActivity.this,
				PharmacyAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(
				CustomMedicineConfigActivity.this, tixingId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

	/**
	 * 添加提醒
	 */
	private void setAlarm(long dt, int tixingId, String ticker,
			String contenttext) {
		// Only a time at or after now is scheduled, so for a course that started earlier only the
		// remaining days get alarms. RTC_WAKEUP fires at wall-clock time dt. FLAG_UPDATE_CURRENT
		// replaces the extras of an existing PendingIntent with the same id.
		long nowTime = new Date().getTime();
		if (dt >= nowTime) {
			Intent intent = new Intent(CustomMedicineConfigActivity.this,
					PharmacyAlarmReceiver.class);

			intent.putExtra("TICKER", ticker);
			intent.putExtra("CONTENTTEXT", contenttext);
			intent.putExtra("TIXINGID", tixingId);
			PendingIntent pi = PendingIntent.getBroadcast(
					CustomMedicineConfigActivity.this, tixingId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			am.set(AlarmManager.RTC_WAKEUP, dt, pi);
		}
	}

	private void initData() {
		// 首先查看药名库中是否有记录
		Pharmacy py = new Pharmacy();
		py.setDrug_name(pharmacy_name);
		List<Pharmacy> list = PharmacyContract.query(py);
		if (list != null && list.size() > 0)
			py = list.get(0);
		pharmacy_id = py.getTid();
		pharmacy_remark_text = py.getRemark();
		et_pharmacy_name.setText(py.getDrug_name());
		et_pharmacy_remark.setText(py.getRemark());
		pharmacyHelper = new PharmacyHelper();
		pharmacyHelper.setDrug_name(pharmacy_name);
		pharmacyHelper.setBegin_time(DateUtil.date2Str(new Date()));
		pharmacyHelper.setEnd_time(DateUtil.date2Str(new Date()));
		// The helper is sought by drug name, with today's date string as both begin and end. When
		// one is found, its stored values replace the placeholder texts that the done handler
		// checks for.
		pharmacyHelper = PharmacyHelperContract
				.queryByNameTime(pharmacyHelper);

		if (null == pharmacyHelper) {
			// 没有当天该药物的提醒记录
			pharmacyHelper = new PharmacyHelper();
		} else {
			// 有用药助手信息，继续添加
			pharmacyHelper_id = pharmacyHelper.getTid();
			// 显示原始内容
			start_dt.setText(pharmacyHelper.getBegin_time());
			end_dt.setText(pharmacyHelper.getEnd_time());
			tixing_time.setText(pharmacyHelper.getAlarm_time());
		}

	}

	/**
	 * simple method to show toast message
	 * 
	 * @param msg
	 *            msg to show
	 */
	private void showToastMsg(final String msg) {
		// Empty messages are not shown; a null msg would throw here.
		if (msg.length() != 0) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
		}
	}

}
