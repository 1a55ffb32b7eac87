/*
 * Screen for setting up one drug's regimen and its daily reminders: three dropdown fields, a start
 * and end date, and up to three fixed reminder times per day. onCreate reads the drug name and a
 * type from the Intent, initSelect fills the dropdowns for that type, and initData loads any
 * stored entry for the drug into the fields and the reminder states. Pressing Done checks every
 * field, cancels alarms from an earlier save, schedules one alarm per enabled slot per day of the
 * range, and inserts or updates both the PharmacyHelper row and its usage-cycle record. The
 * comma-terminated alarm id string saved on the row is what lets a later edit cancel the alarms
 * that this screen scheduled.
 */
package com.zennonix.shandsz.app.ui.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennonix.shandsz.app.ui.PharmacyAlarmReceiver;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.db.PharmacyHelperContract;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.db.UsePharmacyRecordContract;
import com.zennonix.shandsz.app.ui.domain.PharmacyHelper;
import com.zennonix.shandsz.app.ui.domain.PharmacyZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.TixingRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;
import com.zennonix.shandsz.app.ui.widgets.LayerDialog;
import com.zennonix.shandsz.app.ui.widgets.PopMedicineConfigSelect;
import com.squareup.timessquare.CalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MedicineConfigActivity extends SherlockFragmentActivity {

	private int height;
	private int width;
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	
	/**
	 * Chooses the form layout. 0 gives injection fields with mg doses, 1 gives injection fields
	 * with IU doses, and any other value, including the -1 default when the Intent has no "type",
	 * gives the oral fields.
	 */
	private int type = 0;
	
	/*
	 * tixing states
	 */
	private String first_tixing_time = "8:00";
	private String second_tixing_time = "12:30";
	private String third_tixing_time = "18:30";
	/**
	 * Reminder slot switches: 1 means on, 0 means off. setAlarmTixing schedules a slot only when
	 * its saved state is exactly 1.
	 */
	private int checkfirstState = 0;
	private int checksecondState = 0;
	private int checkthirdState = 0;
	
	/**
	 * Separator for the alarm id string. setAlarmTixing writes it after every id and
	 * quxiaoAlarmTixing splits on it, so both must use the same value.
	 */
	private static String SPLITSTR = ",";
	
	private String pharmacy_name;
	/**
	 * Row loaded by initData, or null when nothing matched. On the update path its stored id
	 * string names the alarms to cancel.
	 */
	private PharmacyHelper storedHelper;
	/**
	 * Stays null unless initData finds a stored row. Done updates when it is set and inserts when
	 * it is null.
	 */
	private Integer pharmacyHelper_id;
	private int pharmacy_type;
	
	private TextView select_1;
	private TextView select_2;
	private TextView select_3;
	private TextView first_tixing;
	private TextView second_tixing;
	private TextView third_tixing;
	private Drawable selected;
	private Drawable select;
	private PopMedicineConfigSelect popSelect1;
	private PopMedicineConfigSelect popSelect2;
	private PopMedicineConfigSelect popSelect3;
	private Context context;
	/**
	 * Each popup listener indexes the same array it passed to addItems by the clicked position, so
	 * the list shown and the value written stay in step.
	 */
	private static String[] specificationForDoseMGVals = new String[] {
			"3.75mg","1.88mg","0.1mg"
    };
	private static String[] specificationForDoseIUVals1 = new String[] {
			"37.5IU","50IU","75IU","100IU","187.5IU","200IU","225IU","300IU","375IU","450IU","525IU","600IU"
	};
	private static String[] injectionMethodVals = new String[] {"皮下注射","肌肉注射"};
	private static String[] injectionWhereDoseVals = new String[] {"上臂三角肌下缘","臀部","脐周二横指"};
	private static String[] usualDoseVals = new String[] {"1片/支","2片/支","3片/支"};
	private static String[] usualMethodVals = new String[] {"口服","阴道"};
	private static String[] routineUseVals = new String[] {"一次/一天","两次/一天","三次/一天"};
	
	/**
	 * Sets of type codes: oneClass holds 0 and twoClass holds 1. Every type check in the form goes
	 * through these lists.
	 */
	private static List<Integer> oneClass = new ArrayList<Integer>();
	private static List<Integer> twoClass = new ArrayList<Integer>();
	private static List<Integer> threeClass = new ArrayList<Integer>();
	static{
		oneClass.add(0);
		twoClass.add(1);
	}
	
	/**
	 * Placeholder texts for the three dropdowns. Done treats a field that still equals its
	 * placeholder as not yet chosen, so a placeholder must differ from every option value.
	 */
	private static String GUIGEJILIANG = "规格计量 ";
	private static String ZHUSHEFANGFA = "注射方法 ";
	private static String ZHUSHEBUWEI = "注射部位 ";
	private static String CHANGYONGLIANG = "常用量 ";
	private static String YONGYAOFANGFA = "用药方法";
	private static String SHIYONGPINCI = "常规使用频次 ";
	
	/**
	 * Reminder-slot dialog, built once in onCreate. The three slot rows are looked up inside it
	 * and tv_3 shows it again on each tap.
	 */
	private LayerDialog ld;
	
	private AlarmManager am;
	private Dialog dialog;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_config);
		
		// The popups are built with this application context, not the activity.
		context = getApplication();
		am = (AlarmManager) getApplication().getSystemService(
				Context.ALARM_SERVICE);
		sp = getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		dialog = new Dialog(this, R.style.dialog_translucent);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		ld = new LayerDialog(MedicineConfigActivity.this,
					R.layout.user_yao_tixing, width, height, 0, 0);
		// The slot views belong to the dialog's layout, not the activity's, so they are looked up
		// through ld.getDialog().
		first_tixing = (TextView) ld.getDialog().findViewById(R.id.first_tixing);
		second_tixing = (TextView) ld.getDialog().findViewById(R.id.second_tixing);
		third_tixing = (TextView) ld.getDialog().findViewById(R.id.third_tixing);
		
		// setCompoundDrawables draws a drawable at its own bounds, so bounds are set here once and
		// both icons can then be swapped freely.
		selected = getResources().getDrawable(R.drawable.lan_selected);
		selected.setBounds(0, 0,
				selected.getMinimumWidth(),
				selected.getMinimumHeight());
		select = getResources().getDrawable(R.drawable.lan_select);
		select.setBounds(0, 0,
				select.getMinimumWidth(),
				select.getMinimumHeight());
		
		
		getSupportActionBar().setCustomView(R.layout.actionbar_config);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar_color));
		((TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_acb_main_title)).setText("用药助手");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        
		ImageButton ib_back = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back);
		
		TextView wancheng = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.wancheng);
		wancheng.setVisibility(View.VISIBLE);
		wancheng.setText("完成");
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MedicineConfigActivity.this.finish();
			}
		});
		
		// "parantPostion" is stored as the drug type string on save. The drug name decides which
		// stored row initData loads.
		type = getIntent().getIntExtra("type", -1);
		pharmacy_name = getIntent().getStringExtra("pharmacy_name");
		pharmacy_type = getIntent().getIntExtra("parantPostion", -1);

		// initSelect must run before initData, because initData writes into select_1..3 and
		// tv_1..2, and those fields are only assigned in initSelect.
		initSelect(type);

		wancheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// With no drug name, Done does nothing and the screen stays open.
				if (pharmacy_name != null && !pharmacy_name.equals("")) {
					PharmacyHelper pharmacyHelper = new PharmacyHelper();
					pharmacyHelper.setTid(pharmacyHelper_id);
					pharmacyHelper.setDrug_name(pharmacy_name);
					
					// Injection types store the third field as the injection site, other types
					// store it as the frequency. initData reads it back by the same rule.
					if(oneClass.contains(type) || twoClass.contains(type)){
						if(select_1.getText().equals(GUIGEJILIANG)){
							showDialogMsg("请选择"+GUIGEJILIANG, true);
							return;
						}
						if(select_2.getText().equals(ZHUSHEFANGFA)){
							showDialogMsg("请选择"+ZHUSHEFANGFA, true);
							return;
						}
						if(select_3.getText().equals(ZHUSHEBUWEI)){
							showDialogMsg("请选择"+ZHUSHEBUWEI, true);
							return;
						}
						pharmacyHelper.setInjection(select_3.getText().toString());
					}else{
						if(select_1.getText().equals(CHANGYONGLIANG)){
							showDialogMsg("请选择"+CHANGYONGLIANG, true);
							return;
						}
						if(select_2.getText().equals(YONGYAOFANGFA)){
							showDialogMsg("请选择"+YONGYAOFANGFA, true);
							return;
						}
						if(select_3.getText().equals(SHIYONGPINCI)){
							showDialogMsg("请选择"+SHIYONGPINCI, true);
							return;
						}
						pharmacyHelper.setFrequency(select_3.getText().toString());
					}
					
					// The date labels act as placeholders. A message is shown and, since the save
					// sits in the final else, nothing is stored.
					if(tv_1.getText().equals("用药开始日期")){
						showDialogMsg("请选择用药开始日期",true);
					}else if(tv_2.getText().equals("用药结束日期")){
						showDialogMsg("请选择用药结束日期", true);
					}else{
						SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
						String beginTime = tv_1.getText().toString();
						String endTime = tv_2.getText().toString();
						long bTime = -1;
						long  eTime = -1;
						// If parsing fails, the catch leaves bTime and eTime at -1 and the save
						// still goes on with those values.
						try {
							bTime = sdf.parse(beginTime).getTime();
							eTime = sdf.parse(endTime).getTime();
							Date begindate = sdf.parse(beginTime);
							Date enddate = sdf.parse(endTime);
							
							// Only a strictly earlier end date is refused, so a one-day range with
							// begin equal to end passes.
							if(enddate.getTime()<begindate.getTime()){
								showDialogMsg("用药结束日期不能小于开始日期",true);
								return;
							}
						} catch (ParseException e) {
						}
						pharmacyHelper.setDosage(select_1.getText().toString());
						pharmacyHelper.setPharmacy_way(select_2.getText().toString());
						pharmacyHelper.setDrug_type(String.valueOf(pharmacy_type));
						pharmacyHelper.setBegin_time(beginTime);
						pharmacyHelper.setEnd_time(endTime);
						pharmacyHelper.setFirst_alarm_state(checkfirstState);
						pharmacyHelper.setSecond_alarm_state(checksecondState);
						pharmacyHelper.setThird_alarm_state(checkthirdState);

						// 更新
						if (pharmacyHelper.getTid() != null) {
							
							// Update path: the usage-cycle record is fetched by drug name and its
							// range and type are overwritten.
							PharmacyZhouQiRecord record = UsePharmacyRecordContract.queryByPharmacy_name(pharmacyHelper.getDrug_name());
							record.setEnd(eTime);
							record.setStart(bTime);
							record.setPharmacy_name(pharmacy_name);
							record.setType(type);
							UsePharmacyRecordContract.update(record);
						
							// Alarms from the previous save are cancelled and their records
							// deleted before new ones are scheduled, so a shortened range or a
							// slot switched off leaves no stale alarm.
							quxiaoAlarmTixing(storedHelper.getAlarm_tixingidstr());
							String tixingids = setAlarmTixing(pharmacyHelper,
									pharmacyHelper.getDrug_name(), "吃药的时间到了！");
							// The fresh id string replaces the old one on the row, so the next
							// edit cancels exactly the alarms made here.
							pharmacyHelper.setAlarm_tixingidstr(tixingids);
							PharmacyHelperContract.update(pharmacyHelper);
						} else {
							// setAlarmTixing runs before the insert so the row is stored with its
							// alarm id string.
							String tixingids = setAlarmTixing(pharmacyHelper,
									pharmacyHelper.getDrug_name(), "吃药的时间到了！");
							pharmacyHelper.setAlarm_tixingidstr(tixingids);
							PharmacyHelperContract.insert(pharmacyHelper);
							
							PharmacyZhouQiRecord record = new PharmacyZhouQiRecord();
							record.setEnd(eTime);
							record.setStart(bTime);
							record.setType(type);
							record.setPharmacy_name(pharmacyHelper.getDrug_name());
							UsePharmacyRecordContract.insert(record);
							
						}

						// Result code 100 tells the caller that a save happened. The back button
						// finishes without setting it.
						MedicineConfigActivity.this.setResult(100);
						MedicineConfigActivity.this.finish();
					}
				}
			}
		});
		initData();
	}

	/**
	 * 取消标签，根据id
	 * 
	 * @param tixingIdStr
	 */
	private void quxiaoAlarmTixing(String tixingIdStr) {
		if (tixingIdStr != null) {
			// A trailing separator leaves no empty last element, because String.split drops
			// trailing empty strings. "5,6,7," gives three ids and the blank check catches any
			// empty middle element.
			String[] tixingIdArr = tixingIdStr.split(SPLITSTR);
			int len = tixingIdArr.length;
			for (int i = 0; i < len; i++) {
				String tixingId = tixingIdArr[i];
				if (tixingId != null && !tixingId.trim().equals("")) {
					int id = Integer.parseInt(tixingId);
					// The alarm is cancelled and its TixingRecord deleted together, so neither
					// outlives the other.
					quxiaoAlarm(id);
					TixingRecordContract.delete(id);
				}
			}
		}
	}

	/**
	 * 闹钟标签,根据时间
	 * 
	 * @param pharmacyHelper
	 * @param ticker
	 * @param contenttext
	 * @return
	 */
	private String setAlarmTixing(PharmacyHelper pharmacyHelper, String ticker,
			String contenttext) {
		if (pharmacyHelper != null) {
			// Builds a comma-terminated id list for every date in the range. Each enabled slot
			// takes its own id, which is its alarm's request code, so two slots over two days give
			// a string like "5,6,7,8,".
			StringBuffer tixingIdStr = new StringBuffer();
			List<String> dateList = DateUtil.getDates(
					pharmacyHelper.getBegin_time(), pharmacyHelper.getEnd_time());
			// Each date tries the first, second and third slot in turn. A ParseException in one
			// slot skips the rest of that date's slots but not later dates, and slots already
			// handled keep their ids and alarms.
			for (String date : dateList) {
				try {
					
					if (pharmacyHelper.getFirst_alarm_state() == 1) {
						addTixing(tixingIdStr, date + " " + first_tixing_time, ticker, contenttext);
					}
					
					if (pharmacyHelper.getSecond_alarm_state() == 1) {
						addTixing(tixingIdStr, date + " " + second_tixing_time, ticker, contenttext);
					}
					
					if (pharmacyHelper.getThird_alarm_state() == 1) {
						addTixing(tixingIdStr, date + " " + third_tixing_time, ticker, contenttext);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return tixingIdStr.toString();
		}
		// A null id string is harmless later, since quxiaoAlarmTixing ignores null.
		return null;
	}

	/**
	 * One slot of one date: a new id in the list, its alarm, and its TixingRecord, which the fired
	 * alarm deletes and a restore re-arms.
	 */
	private void addTixing(StringBuffer tixingIdStr, String dateTime, String ticker,
			String contenttext) throws ParseException {
		// The id is the PendingIntent request code. Two slots with the same id would match, and
		// the second alarm would replace the first.
		int id = getTixingId();
		long time = DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", dateTime);
		// The id is appended and the record is inserted even when setAlarm skips a past time, so a
		// slot earlier today is still listed and later cleaned up by quxiaoAlarmTixing.
		tixingIdStr.append(id + SPLITSTR);
		setAlarm(time, id, ticker, contenttext);
		TixingRecord record = new TixingRecord();
		record.setTixingContext(contenttext);
		record.setTixingId(id);
		record.setTixingTime(time);
		record.setTixingType(1);
		record.setTixingTicker(ticker);
		TixingRecordContract.insert(record);
	}

	/**
	 * 提醒的id
	 */
	private int getTixingId() {
		return ZthzUtil.getTixingId();
	}

	/**
	 * 取消闹钟提醒
	 * 
	 * @param tixingId
	 */
	private void quxiaoAlarm(int tixingId) {
		// Cancelling works by rebuilding a matching PendingIntent: the same receiver component and
		// request code as setAlarm used. Intent matching ignores extras, so they can be left out
		// here.
		Intent intent = new Intent(this, PharmacyAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, tixingId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

	/**
	 * 闹钟提醒信息
	 * 
	 * @param dt
	 * @param tixingId
	 * @param ticker
	 * @param contenttext
	 */
	private void setAlarm(long dt, int tixingId, String ticker,
			String contenttext) {
		long nowTime = new Date().getTime();
		// Past times are skipped and a time equal to now is still set. For example, a 8:00 slot on
		// the start day, saved at 14:00, gets no alarm.
		if (dt >= nowTime) {
			Intent intent = new Intent(this, PharmacyAlarmReceiver.class);
			intent.putExtra("TICKER", ticker);
			intent.putExtra("CONTENTTEXT", contenttext);
			intent.putExtra("TIXINGID", tixingId);

			// FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code carry the
			// new extras instead of the old ones.
			PendingIntent pi = PendingIntent.getBroadcast(this, tixingId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC_WAKEUP counts in wall-clock milliseconds and wakes the device when the alarm
			// fires.
			am.set(AlarmManager.RTC_WAKEUP, dt, pi);
		}
	}

	/**
	 * Looks up a stored entry by drug name, with today's date as both begin and end in the query
	 * object. If nothing comes back, the labels and the all-zero reminder states stay, and
	 * pharmacyHelper_id stays null so Done inserts instead of updating.
	 */
	private void initData() {
		storedHelper = new PharmacyHelper();
		storedHelper.setDrug_name(pharmacy_name);
		storedHelper.setBegin_time(DateUtil.date2Str(new Date()));
		storedHelper.setEnd_time(DateUtil.date2Str(new Date()));
		// The query result replaces the probe object, so storedHelper is null when no row matches.
		storedHelper = PharmacyHelperContract.queryByNameTime(storedHelper);

		if (storedHelper != null) {
			checkfirstState = storedHelper.getFirst_alarm_state();
			checksecondState = storedHelper.getSecond_alarm_state();
			checkthirdState = storedHelper.getThird_alarm_state();
			// Each icon follows its loaded state, so the reminder dialog opens showing what was
			// saved.
			if (checkfirstState == 0) {
				first_tixing.setCompoundDrawables(null, null, select, null);
			} else {
				first_tixing.setCompoundDrawables(null, null, selected, null);
			}
			if (checksecondState == 0) {
				second_tixing.setCompoundDrawables(null, null, select, null);
			} else {
				second_tixing.setCompoundDrawables(null, null, selected, null);
			}
			if (checkthirdState == 0) {
				third_tixing.setCompoundDrawables(null, null, select, null);
			} else {
				third_tixing.setCompoundDrawables(null, null, selected, null);
			}
			// Setting this switches Done to the update path.
			pharmacyHelper_id = storedHelper.getTid();
			select_1.setText(storedHelper.getDosage());
			select_2.setText(storedHelper.getPharmacy_way());
			if(oneClass.contains(type)  || twoClass.contains(type)){
				select_3.setText(storedHelper.getInjection());
			}else{
				select_3.setText(storedHelper.getFrequency());
			}
			
			tv_1.setText(storedHelper.getBegin_time());
			tv_2.setText(storedHelper.getEnd_time());
		}
	}

	/**
	 * Sets the three dropdowns' placeholders and option lists by type, then binds the dropdown,
	 * date and reminder taps. Each of the three branches assigns all three popups, so the later
	 * click listeners never see a null popup.
	 */
	private void initSelect(int type) {
		select_1 = (TextView) findViewById(R.id.select_1);
		select_2 = (TextView) findViewById(R.id.select_2);
		select_3 = (TextView) findViewById(R.id.select_3);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		
		// Type 0: injection fields with the mg dose list.
		if(oneClass.contains(type)){
			select_1.setText(GUIGEJILIANG);
			select_2.setText(ZHUSHEFANGFA);
			select_3.setText(ZHUSHEBUWEI);
			
			popSelect1 = new PopMedicineConfigSelect(context);
			popSelect1.addItems(specificationForDoseMGVals);
			popSelect1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					select_1.setText(specificationForDoseMGVals[position]);
					popSelect1.dismiss();
				}
			});
			
			popSelect2 = new PopMedicineConfigSelect(context);
			popSelect2.addItems(injectionMethodVals);
			popSelect2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					select_2.setText(injectionMethodVals[position]);
					popSelect2.dismiss();
				}
			});
			
			popSelect3 = new PopMedicineConfigSelect(context);
			popSelect3.addItems(injectionWhereDoseVals);
			popSelect3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					select_3.setText(injectionWhereDoseVals[position]);
					popSelect3.dismiss();
				}
			});
			
		}else if(twoClass.contains(type)){
			// Type 1: the same injection fields as type 0 but with the IU dose list.
			select_1.setText(GUIGEJILIANG);
			select_2.setText(ZHUSHEFANGFA);
			select_3.setText(ZHUSHEBUWEI);
			
			popSelect1 = new PopMedicineConfigSelect(context);
			popSelect1.addItems(specificationForDoseIUVals1);
			popSelect1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					select_1.setText(specificationForDoseIUVals1[position]);
					popSelect1.dismiss();
				}
			});
			
			popSelect2 = new PopMedicineConfigSelect(context);
			popSelect2.addItems(injectionMethodVals);
			popSelect2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					select_2.setText(injectionMethodVals[position]);
					popSelect2.dismiss();
				}
			});
			
			popSelect3 = new PopMedicineConfigSelect(context);
			popSelect3.addItems(injectionWhereDoseVals);
			popSelect3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					select_3.setText(injectionWhereDoseVals[position]);
					popSelect3.dismiss();
				}
			});
		}else{
			// Every other type, the -1 default included: oral dose, route and daily frequency.
			select_1.setText(CHANGYONGLIANG);
			select_2.setText(YONGYAOFANGFA);
			select_3.setText(SHIYONGPINCI);
			
			popSelect1 = new PopMedicineConfigSelect(context);
			popSelect1.addItems(usualDoseVals);
			popSelect1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					select_1.setText(usualDoseVals[position]);
					popSelect1.dismiss();
				}
			});
			
			popSelect2 = new PopMedicineConfigSelect(context);
			popSelect2.addItems(usualMethodVals);
			popSelect2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					select_2.setText(usualMethodVals[position]);
					popSelect2.dismiss();
				}
			});
			
			popSelect3 = new PopMedicineConfigSelect(context);
			popSelect3.addItems(routineUseVals);
			popSelect3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					select_3.setText(routineUseVals[position]);
					popSelect3.dismiss();
				}
			});
		}
		

		select_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popSelect1.showAsDropDown(select_1);
			}
		});
		
		select_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popSelect2.showAsDropDown(select_2);
			}
		});
		
		select_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popSelect3.showAsDropDown(select_3);
			}
		});
		
		tv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new date dialog is built on each tap. This local ld shadows the reminder
				// dialog field.
				final LayerDialog ld = new LayerDialog(MedicineConfigActivity.this,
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
								// The chosen date goes into the label through DateUtil.date2Str,
								// and Done later parses that same text as yyyy-MM-dd.
								tv_1.setText(DateUtil.date2Str(date));
								ld.dismiss();
							}
						});
				ld.show(null, null, true);
			}
		});

		tv_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final LayerDialog ld = new LayerDialog(MedicineConfigActivity.this,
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
								tv_2.setText(DateUtil.date2Str(date));
								ld.dismiss();
							}
						});
				ld.show(null, null, true);
			}
		});

		// Shows the shared reminder dialog from onCreate. Its listeners are set again on each tap,
		// replacing the earlier ones, so a click still toggles once.
		tv_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 组件绑定
				first_tixing.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// State and icon flip together. Done reads the state fields directly, so a
						// change counts even if the dialog is closed without confirming.
						if (checkfirstState == 0) {
							first_tixing.setCompoundDrawables(null, null, selected, null);
							checkfirstState = 1;
						} else {
							first_tixing.setCompoundDrawables(null, null, select, null);
							checkfirstState = 0;
						}
					}
				});
				
				second_tixing.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checksecondState == 0) {
							second_tixing.setCompoundDrawables(null, null, selected, null);
							checksecondState = 1;
						} else {
							second_tixing.setCompoundDrawables(null, null, select, null);
							checksecondState = 0;
						}
					}
				});
				
				third_tixing.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkthirdState == 0) {
							third_tixing.setCompoundDrawables(null, null, selected, null);
							checkthirdState = 1;
						} else {
							third_tixing.setCompoundDrawables(null, null, select, null);
							checkthirdState = 0;
						}
					}
				});
				TextView tixing_queren = (TextView) ld.getDialog().findViewById(
						R.id.tixing_queren);
				// Confirm only closes the dialog. There is no undo for toggles, since they are
				// applied when clicked.
				tixing_queren.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ld.dismiss();
					}
				});
				ld.show(null, null, true);
			}
		});
	}
	
	
	/**
	 * Every check message on Done goes through the shared translucent dialog, with a fixed 400x120
	 * size.
	 */
	private void showDialogMsg(String msg,boolean isCanceledTouchOutside){
		ZthzUtil.maskLayerDialog(dialog, R.layout.mask_layout, msg, null, null, 400, 120, 0, 0, isCanceledTouchOutside);
	}

}
