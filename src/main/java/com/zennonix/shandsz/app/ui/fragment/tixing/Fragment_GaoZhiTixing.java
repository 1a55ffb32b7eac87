/*
 * Shows a calendar and a list of staged reminders and keeps each stage's alarm in step with a
 * server program. On first display, initViews either downloads the user's assigned program into
 * GaozhiTixingContract, when that store is empty, or refreshes the stored stages from the server.
 * The settings dialog lets the user pick a program and save its stages, choose the next stage and
 * its date within the current stage's day window, or quit the flow. setAlarm both schedules an
 * AlarmManager broadcast and marks that stage as the single current one. SharedPreferences keep
 * the assignment flag and the program id and name, and refurbish redraws the list and the calendar
 * marks from the store.
 */
package com.zennonix.shandsz.app.ui.fragment.tixing;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.GaozhiTixingAlarmReceiver;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.adapter.GaozhiAdapter;
import com.zennonix.shandsz.app.ui.db.GaozhiTixingContract;
import com.zennonix.shandsz.app.ui.domain.GaozhiTixingRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.Log;
import com.zennonix.shandsz.app.ui.utils.MaskLayerDialog;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;
import com.zennonix.shandsz.app.ui.vo.GaoZhiRecord;
import com.zennonix.shandsz.app.ui.web.HttpTools;
import com.zennonix.shandsz.app.ui.web.HttpTools.CallbackOfAsync;
import com.zennonix.shandsz.app.ui.widgets.LayerDialog;
import com.zennonix.shandsz.app.ui.widgets.PopMedicineConfigSelect;
import com.squareup.timessquare.CalendarView;
import com.squareup.timessquare.CalendarView.OnDateSelectedListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 告知提醒
 */
@SuppressLint("ResourceAsColor")
public class Fragment_GaoZhiTixing extends Fragment implements OnClickListener {

	/**
	 * Host activity, cast once per onCreateView; supplies the action bar, the dialog context and
	 * the display size.
	 */
	private MainActivity mMainActivity;

	/**
	 * Holds GAOZHI_TIXING_TYPE, GAOZHI_FANGAN_ID, GAOZHI_FANGAN_NAME and MATENAME across launches.
	 */
	private SharedPreferences sp;
	/**
	 * Used by setAlarm and quxiaoAlarm, whose PendingIntents are keyed by a stage's tixingId as
	 * the request code.
	 */
	private AlarmManager am;

	/**
	 * Kept across onCreateView calls so the inflated tree and its initialized views are reused
	 * rather than rebuilt.
	 */
	private View contentView;

	/**
	 * Static, so it is measured once in showShezhi and shared by every instance; it also sizes the
	 * date picker.
	 */
	private static DisplayMetrics mOutMetrics;

	private CalendarView calendarView;
	private ListView gaozhiListView;
	private GaozhiAdapter adapter;
	/**
	 * Same list object as allStateNameItemValues, because getListItems returns that field.
	 */
	private List<Map<String, Object>> listItems;
	private Dialog dialog;

	private TextView shezhi;
	private TextView close_dialog;
	private TextView fanganname;
	private TextView fanganbaocun;
	private TextView nowstate;
	private TextView next_state_name;
	private TextView next_state_date;
	private TextView tuichuliucheng;
	private TextView baocunliucheng;

	private Dialog shezhiDialog;

	/**
	 * fanganItemValues and fanganItemIDs are parallel: the name at index i belongs to the id at
	 * index i. They stay null until the program list request succeeds.
	 */
	private String[] fanganItemValues = null;
	private String[] fanganItemIDs = null;
	/**
	 * "-1" means no program picked yet; the save button refuses to proceed while it holds this
	 * value.
	 */
	private String fanganId = "-1";

	/**
	 * Titles offered for the next stage, rebuilt on each click of next_state_name.
	 */
	private String[] stateNameItemValues = null;
	/**
	 * Rows built by getListItems, reused by refreshAllGaoZhiRecords to mark dates on the calendar.
	 */
	private List<Map<String, Object>> allStateNameItemValues = null;

	private PopMedicineConfigSelect popItemSelect;

	private static String GET_DEFLAT_FANGAN_URL = "https://m.clinic.example/MApiGaoZhiTiXing/getAllProgram.html";
	/**
	 * Takes "&pid=" and "&type=" query parts; type "1" is used for an assigned program and "2" for
	 * one the user picked.
	 */
	private static String GET_FANGAN_BY_PID_URL = "https://m.clinic.example/MApiGaoZhiTiXing/getProgram.html";
	private static String GET_FANGAN_URL = "https://m.clinic.example/MApiGaoZhiTiXing/getRemindToUser.html";
	private static String TUICHULIUCHENG_URL = "https://m.clinic.example/MApiGaoZhiTiXing/quitProgram.html";

	/**
	 * True when the server reported an assigned program; onCreateView overwrites the initial value
	 * from preferences.
	 */
	private boolean tixing_type = true;

	/**
	 * Limits initViews to the first onCreateView of this instance, since contentView and its views
	 * are retained.
	 */
	private boolean isone = true;

	/**
	 * Message set from outside through setAlarmcontext; when non-empty, onCreateView shows it in a
	 * dialog.
	 */
	private String alarmcontext;
	private String alarmtype;

	/**
	 * Sets up the action bar on every call, reuses or inflates the content view, runs initViews
	 * only once, and shows any pending alarm message before returning the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMainActivity = (MainActivity) getActivity();
		am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		sp = getActivity().getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		// Defaults to false when the key is absent, so the settings button shows until a server
		// response stores true.
		tixing_type = sp.getBoolean(StaticValues.GAOZHI_TIXING_TYPE, false);

		mMainActivity.getSupportActionBar().setCustomView(R.layout.actionbar_config);
		mMainActivity.getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.color_deal_green_title));
		ImageButton ib_back = (ImageButton) mMainActivity.getSupportActionBar().getCustomView()
				.findViewById(R.id.ib_acb_main_back);
		TextView tv_acb_main_title = (TextView) mMainActivity.getSupportActionBar().getCustomView()
				.findViewById(R.id.tv_acb_main_title);
		shezhi = (TextView) mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.wancheng);
		shezhi.setText("设置");
		shezhi.setVisibility(View.GONE);
		if (!tixing_type) {
			shezhi.setVisibility(View.VISIBLE);
		}
		tv_acb_main_title.setText("告知提醒");

		ib_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.finish();
			}
		});
		shezhi.setOnClickListener(this);

		// A retained view still attached to an old parent must be detached before it is returned
		// again, or adding it would fail.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_gaozhitixing, null);
		} else {
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if (vgp != null) {
				vgp.removeAllViews();
			}
		}
		contentView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Runs after the content view exists, because initViews looks up its children.
		if (isone) {
			initViews();
			isone = false;
		}

		if (alarmcontext != null && !alarmcontext.equals("")) {

			showDialogMsg(alarmcontext, true);
		}

		return contentView;
	}

	/**
	 * Reads every stored stage into a map with "state_name" and "tixing_date". A missing date
	 * becomes "", so later toString calls on these values do not meet null. The result replaces
	 * allStateNameItemValues.
	 */
	private List<Map<String, Object>> getListItems() {
		List<GaozhiTixingRecord> list = GaozhiTixingContract.findAllRecord();
		allStateNameItemValues = new ArrayList<Map<String, Object>>();
		for (GaozhiTixingRecord gaozhiTixingRecord : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("state_name", gaozhiTixingRecord.getTitle());
			map.put("tixing_date", gaozhiTixingRecord.getTixingDate() == null ? "" : gaozhiTixingRecord
					.getTixingDate());
			allStateNameItemValues.add(map);
		}
		return allStateNameItemValues;
	}

	/**
	 * When the store is empty it fetches the assigned program and arms one alarm per dated stage.
	 * Otherwise it refreshes the stored stages from the server and redraws the list.
	 */
	private void initViews() {

		calendarView = (CalendarView) contentView.findViewById(R.id.calendar_view);
		gaozhiListView = (ListView) contentView.findViewById(R.id.gaozhi_listview);

		List<GaozhiTixingRecord> list = GaozhiTixingContract.findAllRecord();
		if (list == null || list.size() == 0) {
			// Headers are set on the shared static request before each call, so the timestamp
			// header is fresh for every request.
			HttpTools.httpStatusRequest.setEveryRequestHeaders(everyRequestHeaders());

			HttpTools.getJsonByAsync(GET_FANGAN_URL, null, new CallbackOfAsync() {
				@Override
				public void callback(JSONObject jo) throws JSONException {
					try {
						if (jo != null) {
							// Status "1" means the server assigned a program: the flag turns true,
							// the settings button hides, and the program id is stored for later
							// refreshes.
							if (jo.getString("status").equals("1")) {
								shezhi.setVisibility(View.GONE);

								Editor editor = sp.edit();
								editor.putBoolean(StaticValues.GAOZHI_TIXING_TYPE, true);

								editor.putString(StaticValues.GAOZHI_FANGAN_ID, jo.getString("fanganid"));
								editor.commit();

								JSONArray data = jo.getJSONArray("info");
								int len = data.length();
								for (int i = 0; i < len; i++) {
									JSONObject obj = data.getJSONObject(i);
									GaozhiTixingRecord record = new GaozhiTixingRecord();
									record.setContext(obj.getString("content"));
									// Assigned stages get max_day -1; min_day comes from
									// interval_day.
									record.setMax_day(-1);
									record.setMin_day(obj.getInt("interval_day"));
									record.setOrder_index(obj.getInt("remind_order"));
									record.setTitle(obj.getString("title"));
									GaozhiTixingContract.insert(record);

									// Each armed stage takes a fresh id so its PendingIntent does
									// not replace another stage's.
									int tixingId = ZthzUtil.getTixingId();
									String tixingDate = obj.getString("tixingDate");
									// A stage without a server date is stored but not armed. A
									// date "yyyy-MM-dd" is armed for "yyyy-MM-dd 08:00" with type
									// "1".
									if (tixingDate == null || tixingDate.trim().equals("")) {
										// do nothing
									} else {
										setAlarm(tixingDate + " 08:00", tixingId, record.getTitle(), record.getContext(),
												tixingDate + " 08:00", record.getOrder_index().toString(), "1");
									}
									refurbish();
								}
							} else {
								shezhi.setVisibility(View.VISIBLE);
								Editor editor = sp.edit();
								editor.putBoolean(StaticValues.GAOZHI_TIXING_TYPE, false);
								editor.commit();
							}
						}
					} catch (Exception e) {
						// Logs only the class name of each stack frame through the project's Log.
						StackTraceElement[] arr = e.getStackTrace();
						for (int i = 0; i < arr.length; i++) {
							Log.e("Test " + arr[i].getClassName());
						}
					}
				}
			});
		} else {
			// With stages already stored, a refresh needs the saved program id; an empty id skips
			// both the refresh and the redraw.
			String faId = sp.getString(StaticValues.GAOZHI_FANGAN_ID, "");
			if (!faId.equals("")) {
				String type = "1";
				if (!tixing_type) {
					type = "2";
				}
				// The refresh request is async, so refurbish draws the stored data before any
				// server change lands.
				refurbishFangAn(faId, type);
				refurbish();
				// When the store reports its last state, the stored stages are cleared after the
				// list was drawn from them.
				if (GaozhiTixingContract.isLastState()) {
					GaozhiTixingContract.clearData();
				}
			}

		}
	}

	/**
	 * Shows msg in a mask-layer dialog using layout show_gaozhi_message, sized by int2otherfont
	 * from 200 and 60, closing on an outside touch when the flag is true.
	 */
	private void showDialogMsg(String msg, boolean isCanceledTouchOutside) {
		// dialog is this fragment's own, so no destroyed activity is kept; it is made again when this
		// screen shows in another activity, as a dialog of a finished activity cannot be shown.
		if (dialog == null || dialog.getOwnerActivity() != mMainActivity) {
			dialog = new Dialog(mMainActivity, R.style.dialog_translucent);
		}
		ZthzUtil.maskLayerDialog(dialog, R.layout.show_gaozhi_message, msg, null, null,
				ZthzUtil.int2otherfont(mMainActivity, 1, 200),
				ZthzUtil.int2otherfont(mMainActivity, 1, 60), 0, 0, isCanceledTouchOutside);
	}

	/**
	 * Handles the action bar settings button and every clickable view of the settings dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wancheng:
			// The program list is fetched only while fanganItemValues is null, so a failed request
			// is retried on the next click. The dialog opens at once, without waiting for the
			// response.
			if (fanganItemValues == null) {
				HttpTools.httpStatusRequest.setEveryRequestHeaders(everyRequestHeaders());
				HttpTools.getJsonByAsync(GET_DEFLAT_FANGAN_URL, null, new CallbackOfAsync() {
					@Override
					public void callback(JSONObject jo) throws JSONException {
						try {
							if (jo != null) {
								if (jo.getString("status").equals("1")) {
									JSONArray ja = jo.getJSONArray("info");
									int len = ja.length();
									fanganItemValues = new String[len];
									fanganItemIDs = new String[len];
									for (int i = 0; i < len; i++) {
										JSONObject obj = ja.getJSONObject(i);
										fanganItemIDs[i] = obj.getString("id");
										fanganItemValues[i] = obj.getString("name");
									}
								}
							}
						} catch (Exception e) {
						}
					}
				});
			}
			showShezhi(null, null);

			break;
		// Without a loaded list this shows the network message. Otherwise picking row n shows name
		// n and stores id n.
		case R.id.fanganname:
			if (fanganItemValues == null) {
				showDialogMsg("获取方案失败，请检查网络。", true);
				return;
			}
			popItemSelect = new PopMedicineConfigSelect(mMainActivity);
			popItemSelect.addItems(fanganItemValues);
			popItemSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
					fanganname.setText(fanganItemValues[postion]);
					fanganId = fanganItemIDs[postion];
					popItemSelect.dismiss();
				}
			});
			popItemSelect.showAsDropDown(fanganname);
			break;
		// Saving requires a picked program id; initFangan then downloads its stages.
		case R.id.fanganbaocun:
			if (fanganId.equals("-1")) {
				showDialogMsg("请选择方案", true);
				return;
			} else {
				initFangan();
			}
			break;
		case R.id.next_state_name:
			// The titles are rebuilt from the store's next-stage records; with none, no popup
			// opens.
			initStateNameItemValues();
			if (stateNameItemValues == null || stateNameItemValues.length == 0) {
				return;
			} else {
				popItemSelect = new PopMedicineConfigSelect(mMainActivity);
				popItemSelect.addItems(stateNameItemValues);
				popItemSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int postion, long id) {
						next_state_name.setText(stateNameItemValues[postion]);
						popItemSelect.dismiss();
					}
				});
				popItemSelect.showAsDropDown(next_state_name);
			}

			break;
		case R.id.next_state_date:
			// stateNameItemValues is filled only by the next_state_name case, so the date picker
			// opens only after that list was opened with entries.
			if (stateNameItemValues == null || stateNameItemValues.length == 0) {
				return;
			} else {
				final LayerDialog ld = new LayerDialog(mMainActivity, R.layout.date_selected, mOutMetrics.widthPixels,
						mOutMetrics.heightPixels, 0, 0);
				CalendarView calendarView = (CalendarView) ld.getDialog().findViewById(R.id.tv_view);
				calendarView.setOnDateSelectedListener(new OnDateSelectedListener() {

					@Override
					public void onDateUnselected(View v, Date date) {
					}

					@Override
					public void onDateSelected(View v, Date date) {
						// This text later gets " 08:00" appended and is parsed as "yyyy-MM-dd
						// HH:mm", so date2Str must yield the yyyy-MM-dd part.
						next_state_date.setText(DateUtil.date2Str(date));
						ld.dismiss();
					}
				});
				ld.show(null, null, true);
			}

			break;
		case R.id.tuichuliucheng:
			AlertDialog.Builder alertBd = new AlertDialog.Builder(mMainActivity);
			alertBd.setTitle("请确认要退出流程！");
			alertBd.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each stage with a positive id has its alarm cancelled before the store is
					// cleared; ids of 0 or null were never armed.
					List<GaozhiTixingRecord> list = GaozhiTixingContract.findAllRecord();
					for (GaozhiTixingRecord record : list) {
						if (record.getTixingId() != null && record.getTixingId() > 0) {
							quxiaoAlarm(record.getTixingId());
						}
					}
					GaozhiTixingContract.clearData();
					refreshAllGaoZhiRecords();
					// Removes the program name and the type flag so the next display offers a
					// fresh choice; the stored program id stays.
					Editor editor = sp.edit();
					editor.remove(StaticValues.GAOZHI_FANGAN_NAME);
					editor.remove(StaticValues.GAOZHI_TIXING_TYPE);
					editor.commit();
					refurbish();

					// The settings dialog is closed before the quit request is sent to the server;
					// its response is ignored.
					shezhiDialog.dismiss();

					HttpTools.httpStatusRequest.setEveryRequestHeaders(everyRequestHeaders());
					HttpTools.postJsonByAsync(TUICHULIUCHENG_URL, null, new CallbackOfAsync() {

						@Override
						public void callback(JSONObject jo) throws JSONException {

						}
					});
				}
			});
			alertBd.setNegativeButton("取消", null);
			alertBd.show();
			break;
		case R.id.baocunliucheng:
			// The placeholder text counts as no choice, as does blank text.
			if (next_state_name.getText() == null || next_state_name.getText().toString().trim().equals("")
					|| next_state_name.getText().toString().trim().equals("下阶段名称")) {
				showDialogMsg("请选择下阶段", true);
				return;
			} else {
				if (next_state_date.getText() == null || next_state_date.getText().toString().trim().equals("下阶段日期")) {
					showDialogMsg("请选择下阶段提醒日期", true);
					return;
				} else {
					GaozhiTixingRecord nowStateGaozhi = GaozhiTixingContract.findAtStateRecord();
					GaozhiTixingRecord gzTixing = GaozhiTixingContract.queryByTitle(next_state_name.getText().toString()
							.trim());
					// Every manual alarm fires at 08:00 on the chosen day.
					String dtime = next_state_date.getText().toString().trim() + " 08:00";
					if (nowStateGaozhi != null) {
						// The chosen date must lie within the current stage's window. With min_day
						// 7, max_day 14 and a current date D, D+10 passes, while D+20 and a -1
						// result are rejected. With no current stage, no check is made.
						int between_days = DateUtil.computeDays(nowStateGaozhi.getTixingDate(), dtime, "yyyy-MM-dd HH:mm");
						if (between_days == -1 || between_days < nowStateGaozhi.getMin_day()
								|| between_days > nowStateGaozhi.getMax_day()) {
							showDialogMsg("下阶段提醒日期选择错误", true);
							return;
						}
					}

					// Armed with a fresh id and type "2"; setAlarm then makes the chosen stage the
					// current one.
					setAlarm(dtime, ZthzUtil.getTixingId(), gzTixing.getTitle(), gzTixing.getContext(), dtime,
							gzTixing.getOrder_index().toString(), "2");
					refurbish();
					shezhiDialog.dismiss();

				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * A null store result becomes an empty array, so callers only check the length.
	 */
	private void initStateNameItemValues() {
		List<GaozhiTixingRecord> list = GaozhiTixingContract.findNextStateRecord();
		if (list == null) {
			stateNameItemValues = new String[0];
			return;
		}
		stateNameItemValues = new String[list.size()];
		int index = 0;
		for (GaozhiTixingRecord gaozhiTixingRecord : list) {
			stateNameItemValues[index++] = gaozhiTixingRecord.getTitle();
		}
	}

	/**
	 * Builds the headers sent with every request: the MATENAME preference ("" when absent) under
	 * SHANDA_MATENAME, the EID constant, and the current time in milliseconds as "timespace".
	 */
	private Map<String, String> everyRequestHeaders() {
		String matevalue = sp.getString(StaticValues.MATENAME, "");
		Map<String, String> everyRequestHeaders = new HashMap<String, String>();
		everyRequestHeaders.put(StaticValues.SHANDA_MATENAME, matevalue);
		everyRequestHeaders.put("eid", StaticValues.EID);
		everyRequestHeaders.put("timespace", String.valueOf(new Date().getTime()));
		return everyRequestHeaders;
	}

	/**
	 * Runs only while the store is empty. It downloads the picked program with type 2 and stores
	 * each stage with its min_day and max_day window. On success it saves the name and id and
	 * locks the picker. No alarms are set here; the next-stage save arms them.
	 */
	private void initFangan() {
		List<GaozhiTixingRecord> list = GaozhiTixingContract.findAllRecord();
		if (list == null || list.size() == 0) {
			HttpTools.httpStatusRequest.setEveryRequestHeaders(everyRequestHeaders());
			HttpTools.getJsonByAsync(GET_FANGAN_BY_PID_URL, "&pid=" + fanganId + "&type=2", new CallbackOfAsync() {
				@Override
				public void callback(JSONObject jo) throws JSONException {
					try {
						if (jo != null) {
							if (jo.getString("status").equals("1")) {
								JSONArray data = jo.getJSONArray("info");
								int len = data.length();
								for (int i = 0; i < len; i++) {
									JSONObject obj = data.getJSONObject(i);
									GaozhiTixingRecord record = new GaozhiTixingRecord();
									record.setContext(obj.getString("content"));
									record.setMax_day(obj.getInt("max_day"));
									record.setMin_day(obj.getInt("interval_day"));
									record.setOrder_index(obj.getInt("remind_order"));
									record.setTitle(obj.getString("title"));
									GaozhiTixingContract.insert(record);
								}
								refurbish();
								Editor editor = sp.edit();
								editor.putString(StaticValues.GAOZHI_FANGAN_NAME, fanganname.getText().toString());
								editor.putString(StaticValues.GAOZHI_FANGAN_ID, fanganId);
								editor.commit();
								// Locks the chosen program so it cannot be changed until the flow
								// is quit.
								fanganname.setEnabled(false);
								fanganname.setClickable(false);
								fanganbaocun.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Matches server stages to stored ones by title and skips titles not stored. For type "1" it
	 * re-arms a stage whose server date changed. For type "2" it copies the min_day and max_day
	 * window.
	 */
	private void refurbishFangAn(final String faId, final String faType) {
		HttpTools.httpStatusRequest.setEveryRequestHeaders(everyRequestHeaders());
		HttpTools.getJsonByAsync(GET_FANGAN_BY_PID_URL, "&pid=" + faId + "&type=" + faType, new CallbackOfAsync() {
			@Override
			public void callback(JSONObject jo) throws JSONException {
				if (jo != null) {
					try {
						if (jo.getString("status").equals("1")) {
							JSONArray data = jo.getJSONArray("info");
							int len = data.length();



							for (int i = 0; i < len; i++) {
								JSONObject obj = data.getJSONObject(i);
								String title = obj.getString("title");
								GaozhiTixingRecord oldRecord = GaozhiTixingContract.queryByTitle(title);
								if (oldRecord != null) {
									if (faType.equals("1")) {
										String tixingDate = obj.getString("tixingDate");
										if (tixingDate == null || tixingDate.trim().equals("")) {
											// do nothing
										} else {
											tixingDate = tixingDate + " 08:00";
											if (!tixingDate.equals(oldRecord.getTixingDate())) {
												long time = DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", tixingDate);
												// 3600 * 24 * 1000 is 86,400,000 ms, so a date up to
												// 24 hours ago is still re-armed.
												if (time > (new Date().getTime() - 3600 * 24 * 1000)) {// skip dates more than a day in the past
													oldRecord.setTixingDate(tixingDate);
													// Reusing the stored tixingId makes the new alarm
													// replace the old one rather than add a second; a
													// stage that had no alarm gets a new id.
													int tixingId = oldRecord.getTixingId() > 0 ? oldRecord.getTixingId() : ZthzUtil.getTixingId();
													setAlarm(tixingDate, tixingId, oldRecord.getTitle(), oldRecord.getContext(),
															tixingDate, oldRecord.getOrder_index().toString(), "1");
													// setAlarm stored the date and made this stage the current one: write
													// back that, not the copy read before it.
													oldRecord = GaozhiTixingContract.queryByTitle(title);
												}
											}
										}
									} else {
										// Manual programs take no dates from the server; only the
										// window used to validate the next-stage date is
										// refreshed.
										int old_max_day = oldRecord.getMax_day();
										int old_min_day = oldRecord.getMin_day();
										int max_day = obj.getInt("max_day");
										int min_day = obj.getInt("interval_day");
										if (old_max_day != max_day) {
											oldRecord.setMax_day(max_day);
										}
										if (old_min_day != min_day) {
											oldRecord.setMin_day(min_day);
										}
									}
									// Writes the record back for every matched title, changed or
									// not.
									GaozhiTixingContract.update(oldRecord);
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Reloads the rows and sets the list height to 45 per row through int2otherfont, so 4 rows
	 * pass 180. It then sets a new adapter and refreshes the calendar marks.
	 */
	private void refurbish() {
		listItems = getListItems();
		LayoutParams layoutParams = gaozhiListView.getLayoutParams();
		layoutParams.height = ZthzUtil.int2otherfont(mMainActivity, 1, listItems.size() * 45);
		gaozhiListView.setLayoutParams(layoutParams);
		adapter = new GaozhiAdapter(mMainActivity, listItems);
		gaozhiListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		refreshAllGaoZhiRecords();
	}

	/**
	 * Converts the cached rows into GaoZhiRecord date and name pairs for the calendar. A null
	 * cache clears the marks. Undated stages pass "" as their date.
	 */
	void refreshAllGaoZhiRecords() {
		if (allStateNameItemValues != null) {
			List<GaoZhiRecord> recordList = new ArrayList<GaoZhiRecord>();
			for (Map<String, Object> map : allStateNameItemValues) {
				GaoZhiRecord record = new GaoZhiRecord();
				record.setDate(map.get("tixing_date").toString());
				record.setName(map.get("state_name").toString());
				recordList.add(record);
			}
			calendarView.setAllGaozhiRecordList(recordList);
		} else {
			calendarView.setAllGaozhiRecordList(null);
		}
	}

	/**
	 * Rebuilds the settings content on every call into one reused Dialog, so every view field is
	 * rebound to fresh views. A saved program name shows as fixed text, with no listeners on the
	 * picker or the save button. The window spans the full display, 30 px down.
	 */
	@SuppressLint("NewApi")
	private void showShezhi(MaskLayerDialog process, OnCancelListener listener) {
		if (mOutMetrics == null) {
			mOutMetrics = new DisplayMetrics();
			mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(mOutMetrics);
		}
		String fangan_name_str = sp.getString(StaticValues.GAOZHI_FANGAN_NAME, "");
		if (shezhiDialog == null) {
			shezhiDialog = new Dialog(mMainActivity, R.style.dialog_translucent);
		}
		// Resetting the content discards earlier selections, so the next-stage texts show their
		// placeholders again.
		shezhiDialog.setContentView(R.layout.gaozhi_setting);

		close_dialog = (TextView) shezhiDialog.findViewById(R.id.close_dialog);
		fanganname = (TextView) shezhiDialog.findViewById(R.id.fanganname);
		fanganbaocun = (TextView) shezhiDialog.findViewById(R.id.fanganbaocun);

		if (!fangan_name_str.equals("")) {
			fanganname.setText(fangan_name_str);
			fanganbaocun.setVisibility(View.GONE);
		} else {
			fanganbaocun.setOnClickListener(this);
			fanganname.setOnClickListener(this);
		}

		// Shows the title of the stage the store marks as current, if any.
		GaozhiTixingRecord nowStateGaozhi = GaozhiTixingContract.findAtStateRecord();
		nowstate = (TextView) shezhiDialog.findViewById(R.id.nowstate);
		if (nowStateGaozhi != null) {
			nowstate.setText(nowStateGaozhi.getTitle());
		}
		next_state_name = (TextView) shezhiDialog.findViewById(R.id.next_state_name);
		next_state_name.setOnClickListener(this);
		next_state_date = (TextView) shezhiDialog.findViewById(R.id.next_state_date);
		next_state_date.setOnClickListener(this);
		tuichuliucheng = (TextView) shezhiDialog.findViewById(R.id.tuichuliucheng);
		tuichuliucheng.setOnClickListener(this);
		baocunliucheng = (TextView) shezhiDialog.findViewById(R.id.baocunliucheng);
		baocunliucheng.setOnClickListener(this);

		close_dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shezhiDialog.isShowing()) {
					shezhiDialog.dismiss();
				}
			}
		});
		if (listener != null) {
			shezhiDialog.setOnCancelListener(listener);
		}

		Window window = shezhiDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 30;
		wl.width = mOutMetrics.widthPixels;
		wl.height = mOutMetrics.heightPixels;

		// Applies the changed position and size to the dialog window.
		shezhiDialog.onWindowAttributesChanged(wl);

		if (process != null) {
			process.inintLayout(shezhiDialog);
		}
		if (shezhiDialog != null && !shezhiDialog.isShowing()) {
			shezhiDialog.show();
		}

	}

	/**
	 * Rebuilds a PendingIntent with the same receiver and request code as setAlarm; extras play no
	 * part in matching, so it cancels that stage's alarm. It then clears the id in the store.
	 */
	private void quxiaoAlarm(int tixingId) {
		Intent intent = new Intent(getActivity(), GaozhiTixingAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(getActivity(), tixingId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
		GaozhiTixingContract.clearTixingId(tixingId);

	}

	/**
	 * Schedules a wake-up broadcast for dtime, then makes the stage titled ticker the only current
	 * one, storing its date and id. On a parse error nothing is scheduled and the store is
	 * untouched.
	 */
	private void setAlarm(String dtime, int tixingId, String ticker, String contenttext, String time, String in_stage,
			String type) {
		try {
			long dt = DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", dtime);
			Intent intent = new Intent(getActivity(), GaozhiTixingAlarmReceiver.class);
			// The receiver gets the title, content, time text, stage order as in_stage, and type:
			// "1" for server-dated stages, "2" for a manual choice.
			intent.putExtra("TICKER", ticker);
			intent.putExtra("CONTENTTEXT", contenttext);
			intent.putExtra("time", time);
			intent.putExtra("in_stage", in_stage);
			intent.putExtra("type", type);
			// FLAG_UPDATE_CURRENT with a reused id replaces the extras of that id's existing alarm
			// instead of adding a second alarm.
			PendingIntent pi = PendingIntent.getBroadcast(getActivity(), tixingId, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			am.set(AlarmManager.RTC_WAKEUP, dt, pi);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}

		// The previous current stage is unmarked first, so exactly one record is current
		// afterward.
		GaozhiTixingRecord nowStateGaozhi = GaozhiTixingContract.findAtStateRecord();
		if (nowStateGaozhi != null) {
			nowStateGaozhi.setAtState(0);
			GaozhiTixingContract.update(nowStateGaozhi);
		}
		// Looks the record up by title, so ticker must match a stored title.
		GaozhiTixingRecord gaozhiTixing = GaozhiTixingContract.queryByTitle(ticker);
		gaozhiTixing.setTixingDate(dtime);
		gaozhiTixing.setTixingId(tixingId);
		gaozhiTixing.setAtState(1);
		GaozhiTixingContract.update(gaozhiTixing);
	}

	public String getAlarmcontext() {
		return alarmcontext;
	}

	/**
	 * Set before the view is created; onCreateView then shows the text in a dialog.
	 */
	public void setAlarmcontext(String alarmcontext) {
		this.alarmcontext = alarmcontext;
	}

	public String getAlarmtype() {
		return alarmtype;
	}

	public void setAlarmtype(String alarmtype) {
		this.alarmtype = alarmtype;
	}

}
