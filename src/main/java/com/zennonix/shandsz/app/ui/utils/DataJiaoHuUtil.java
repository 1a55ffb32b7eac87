/*
 * Backs up local data to a server and rebuilds it from the server copy. upLoadData calls getData,
 * which reads every table through the db contracts and the baby and due-pregnancy settings from
 * SharedPreferences into one DataVo, serializes it with Gson, and posts that JSON; its callback
 * records an MD5 of the sent text. tongBuData downloads the JSON, cancels alarms for each stored
 * reminder id, clears preferences except the mate name and uid, and recreates the tables. It then
 * walks tableName and hands each list to an init method that inserts rows and, for reminders,
 * re-arms alarms. mContext and am are static state shared by all of these methods.
 */
package com.zennonix.shandsz.app.ui.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zennonix.shandsz.app.ui.AlarmReceiver;
import com.zennonix.shandsz.app.ui.DuePregnantAlarmReceiver;
import com.zennonix.shandsz.app.ui.PharmacyAlarmReceiver;
import com.zennonix.shandsz.app.ui.ZidingyiTixingAlarmReceiver;
import com.zennonix.shandsz.app.ui.db.BabyGrowContract;
import com.zennonix.shandsz.app.ui.db.BabyGrowRecordContract;
import com.zennonix.shandsz.app.ui.db.BiaoZhuContract;
import com.zennonix.shandsz.app.ui.db.JingQiContract;
import com.zennonix.shandsz.app.ui.db.KouFuContract;
import com.zennonix.shandsz.app.ui.db.LiLiaoContract;
import com.zennonix.shandsz.app.ui.db.MyDbHelper;
import com.zennonix.shandsz.app.ui.db.PharmacyContract;
import com.zennonix.shandsz.app.ui.db.PharmacyHelperContract;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.db.UsePharmacyRecordContract;
import com.zennonix.shandsz.app.ui.db.ZidingyiTixingContract;
import com.zennonix.shandsz.app.ui.domain.BabyGrow;
import com.zennonix.shandsz.app.ui.domain.BabyGrowRecord;
import com.zennonix.shandsz.app.ui.domain.Pharmacy;
import com.zennonix.shandsz.app.ui.domain.PharmacyHelper;
import com.zennonix.shandsz.app.ui.domain.PharmacyZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.domain.TixingRecord;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.ZidingyiTixing;
import com.zennonix.shandsz.app.ui.vo.BabyVo;
import com.zennonix.shandsz.app.ui.vo.DataVo;
import com.zennonix.shandsz.app.ui.vo.DuePregnantVo;
import com.zennonix.shandsz.app.ui.web.HttpTools;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataJiaoHuUtil {
	/**
	 * Fetched only in tongBuData, before its request is sent; every alarm helper below is reached
	 * only from that request's callback, so am is already set whenever they use it.
	 */
	private static AlarmManager am;
	/**
	 * Restore order and keys of the downloaded JSON. Keys ending in "List" are parsed as arrays
	 * and routed to an init method; "baby" and "duePregnant" are parsed as objects and written
	 * back to SharedPreferences. Every key is read with getString, so the JSON must hold all
	 * thirteen.
	 */
	private static String[] tableName={"baby","duePregnant","tixingRecordList","pharmacyZhouQiRecordList","pharmacyHelperList","pharmacyList","liliaoList","biyunyaoList","dayimaList","biaozhuList","babyGrowRecordList","babyGrowList","zidingyiTixingList"};
	/**
	 * Set from the first context any public method receives and never replaced afterwards; the
	 * callbacks and alarm helpers use it instead of their caller's context for preferences,
	 * PendingIntents and the alarm service.
	 */
	private static Context mContext;
	public static void upLoadData(Context context){
		if(mContext==null){
			mContext=context;
		}
		// Built before the request and kept final so the callback hashes exactly the text that was
		// sent, not a later snapshot.
		final String data=getData(context);
		SharedPreferences sp=context.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		// An absent mate name is sent as an empty header value, and "timespace" carries the
		// current epoch milliseconds. The headers are set on HttpTools.httpStatusRequest before
		// the post is issued.
		String matevalue=sp.getString(StaticValues.MATENAME, "");
		Map<String,String> everyRequestHeaders = new HashMap<String, String>();
		everyRequestHeaders.put(StaticValues.SHANDA_MATENAME,matevalue);
		everyRequestHeaders.put("eid", StaticValues.EID);
		everyRequestHeaders.put("timespace", String.valueOf(new Date().getTime()));
		HttpTools.httpStatusRequest.setEveryRequestHeaders(everyRequestHeaders);
		
		// The JSON goes out unencoded after "&remindcontent=". The restore side later undoes
		// "&quot;" quoting.
		HttpTools.postJsonByAsync("https://m.clinic-app.example//message/upMessage.json", "&remindcontent="+data, new HttpTools.CallbackOfAsync() {
			@Override
			public void callback(JSONObject jo)	throws JSONException {
				SharedPreferences sp=mContext.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
				// The callback does not look at jo; any call stores the MD5 of the uploaded JSON
				// under BEIFENMD5 and blanks MATENAME in one commit.
				String md5=ZthzUtil.md5(data);
				SharedPreferences.Editor editor=sp.edit();
				editor.putString(StaticValues.BEIFENMD5, md5);
				editor.putString(StaticValues.MATENAME, "");
				editor.commit();
			}
		});
		
	}
	public static String getData(Context context){
		if(mContext==null){
			mContext=context;
		}
		// Each query(null) or qureyAll call reads a whole table, and the lists go into DataVo
		// unchanged.
		List<BabyGrow> babyGrowList=BabyGrowContract.query(null);
		List<BabyGrowRecord> babyGrowRecordList=BabyGrowRecordContract.query(null);
		List<Record> biaozhuList=BiaoZhuContract.qureyAll();
		List<ZhouQiRecord>  dayimaList=JingQiContract.qureyAll();
		List<ZhouQiRecord>  biyunyaoList=KouFuContract.qureyAll();
		List<ZhouQiRecord>  liliaoList=LiLiaoContract.qureyAll();
		List<Pharmacy> pharmacyList=PharmacyContract.query(null);
		List<PharmacyHelper> pharmacyHelperList=PharmacyHelperContract.query(null);
		List<PharmacyZhouQiRecord> pharmacyZhouQiRecordList=UsePharmacyRecordContract.qureyAll();
		List<TixingRecord> tixingRecordList=TixingRecordContract.query(null);
		
		BabyVo bbVo=new BabyVo();
		List<ZidingyiTixing> zidingTixingList=ZidingyiTixingContract.query(null);
		SharedPreferences sp=mContext.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		
		// Missing preference strings become empty strings in the backup, and restore writes them
		// back as empty strings.
		bbVo.setBirthday(sp.getString(StaticValues.BABY_BIRTHDAY, ""));
		bbVo.setHeadUrl(sp.getString(StaticValues.BABY_HEAD, ""));
		bbVo.setName(sp.getString(StaticValues.BABY_NAME, ""));
		// Sex is stored as 1 (boy) or 2 (girl), defaulting to 1, and sent as its decimal string.
		// Restore parses it back with Integer.parseInt.
		bbVo.setSex(sp.getInt(StaticValues.BABY_SEX, 1)+"");
		
		DuePregnantVo dpVo=new DuePregnantVo();
		dpVo.setLast_yujing_day(sp.getString(StaticValues.DUEGRENGNANT_LAST_YUJING_DAY, ""));
		dpVo.setLast_yujing_month(sp.getString(StaticValues.DUEGRENGNANT_LAST_YUJING_MONTH, ""));
		dpVo.setLast_yujing_year(sp.getString(StaticValues.DUEGRENGNANT_LAST_YUJING_YEAR, ""));
		dpVo.setPlan(sp.getString(StaticValues.DUEGRENGNANT_PLAN,""));
		dpVo.setZhouqi(sp.getString(StaticValues.DUEGRENGNANT_ZHOUQI, ""));
		dpVo.setNowinweek(sp.getString(StaticValues.DUEGRENGNANT_NOWINWEEK, ""));
		
		// Each milestone flag goes out as the text "true" or "false", with absent flags as
		// "false"; restore turns it back with Boolean.valueOf, which yields true only for "true"
		// in any letter case.
		dpVo.setFourteenday(sp.getBoolean(StaticValues.DUEGRENGNANT_FOURTEENDAY, false)+"");
		dpVo.setFourteenday_date(sp.getString(StaticValues.DUEGRENGNANT_FOURTEENDAY_DATE,""));
		dpVo.setThirty_fiveday(sp.getBoolean(StaticValues.DUEGRENGNANT_THIRTY_FIVEDAY, false)+"");
		dpVo.setThirty_fiveday_date(sp.getString(StaticValues.DUEGRENGNANT_THIRTY_FIVEDAY_DATE, ""));
		dpVo.setTwelveweek(sp.getBoolean(StaticValues.DUEGRENGNANT_TWELVEWEEK,false)+"");
		dpVo.setTwelveweek_date(sp.getString(StaticValues.DUEGRENGNANT_TWELVEWEEK_DATE,""));
		dpVo.setTwentyweek(sp.getBoolean(StaticValues.DUEGRENGNANT_TWENTYWEEK, false)+"");
		dpVo.setTwentyweek_date(sp.getString(StaticValues.DUEGRENGNANT_TWENTYWEEK_DATE,""));
		dpVo.setFortyday(sp.getBoolean(StaticValues.DUEGRENGNANT_FORTYDAY, false)+"");
		dpVo.setFortyday_date(sp.getString(StaticValues.DUEGRENGNANT_FORTYDAY_DATE,""));
		dpVo.setSixmonth(sp.getBoolean(StaticValues.DUEGRENGNANT_SIXMONTH, false)+"");
		dpVo.setSixmonth_date(sp.getString(StaticValues.DUEGRENGNANT_SIXMONTH_DATE,""));
		dpVo.setOneage(sp.getBoolean(StaticValues.DUEGRENGNANT_ONEAGE, false)+"");
		dpVo.setOneage_date(sp.getString(StaticValues.DUEGRENGNANT_ONEAGE_DATE,""));
		dpVo.setTwoage(sp.getBoolean(StaticValues.DUEGRENGNANT_TWOAGE, false)+"");
		dpVo.setTwoage_date(sp.getString(StaticValues.DUEGRENGNANT_TWOAGE_DATE,""));
		dpVo.setFourage(sp.getBoolean(StaticValues.DUEGRENGNANT_FOURAGE, false)+"");
		dpVo.setFourage_date(sp.getString(StaticValues.DUEGRENGNANT_FOURAGE_DATE,""));
		dpVo.setSevenage(sp.getBoolean(StaticValues.DUEGRENGNANT_SEVENAGE, false)+"");
		dpVo.setSevenage_date(sp.getString(StaticValues.DUEGRENGNANT_SEVENAGE_DATE,""));
		
		DataVo dataVo=new DataVo();
		dataVo.setBaby(bbVo);
		dataVo.setBabyGrowList(babyGrowList);
		dataVo.setBabyGrowRecordList(babyGrowRecordList);
		dataVo.setBiaozhuList(biaozhuList);
		dataVo.setBiyunyaoList(biyunyaoList);
		dataVo.setDayimaList(dayimaList);
		dataVo.setDuePregnant(dpVo);
		dataVo.setLiliaoList(liliaoList);
		dataVo.setPharmacyHelperList(pharmacyHelperList);
		dataVo.setPharmacyList(pharmacyList);
		dataVo.setPharmacyZhouQiRecordList(pharmacyZhouQiRecordList);
		dataVo.setTixingRecordList(tixingRecordList);
		dataVo.setZidingyiTixingList(zidingTixingList);
		
		// serializeNulls keeps null fields in the output as null values. The restore side rewrites
		// each ":null," into ":\"\"," before parsing, so {"remark":null,"x":1} comes back as
		// {"remark":"","x":1}; a null that is the last member of an object is followed by "}" and
		// is not rewritten.
		Gson gson=new GsonBuilder().serializeNulls().create();
		return gson.toJson(dataVo);
		
		
	}
	public static void tongBuData(Context context){
		if(mContext==null){
			mContext=context;
		}
		 // Final so the callback can read the mate name and uid from it.
		 final SharedPreferences sp= context.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
		 String matevalue=sp.getString(StaticValues.MATENAME, "");
		 Map<String,String> everyRequestHeaders = new HashMap<String, String>();
		 everyRequestHeaders.put(StaticValues.SHANDA_MATENAME,matevalue);
		 everyRequestHeaders.put("eid", StaticValues.EID);
		 everyRequestHeaders.put("timespace", String.valueOf(new Date().getTime()));
		 HttpTools.httpStatusRequest.setEveryRequestHeaders(everyRequestHeaders);
		
		 if(am==null){
			 am=(AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		 }
		// Sent without parameters; only the headers set above go with it.
		HttpTools.getJsonByAsync("https://m.clinic-app.example/message/getMessage.json", null, new HttpTools.CallbackOfAsync() {
			@Override
			public void callback(JSONObject jo) throws JSONException {
				// A null response or an empty message leaves all local data untouched.
				if(jo!=null){
					String message=jo.getString("message");
					if(message!=null && !message.equals("")){
						message=message.replace("&quot;", "\"");
						message=message.replace(":null,", ":\"\",");
						// Parsing happens before any alarm is cancelled or any preference cleared,
						// so text that is not valid JSON throws out of the callback with nothing
						// deleted.
						JSONObject messageJson=new JSONObject(message);
						// Alarms for every id in the current reminder table are cancelled while
						// those rows can still be read, before the tables are recreated below; a
						// failure on one id is ignored and the loop moves on.
						List<Integer> tixingIds=TixingRecordContract.queryAllTixingIds();
						for(Integer i : tixingIds){
							try{
								quxiaoAlarm(i);
							}catch(Exception e){
							}
							
						}
						// Keep only the account name and uid, then rebuild all local data from the server copy
						String matevalue=sp.getString(StaticValues.MATENAME, "");
						// An absent uid is read as -1 and written back as -1, so after a restore
						// the key always exists.
						int uid=sp.getInt(StaticValues.UID, -1);
						SharedPreferences.Editor clearEditor=sp.edit();
						// Two separate commits: the clear commits first, then the second editor
						// puts back only the two kept values. The "baby" and "duePregnant"
						// branches below refill their own keys; other keys, such as BEIFENMD5,
						// stay cleared.
						clearEditor.clear();
						clearEditor.commit();
						SharedPreferences.Editor linshi=sp.edit();
						linshi.putString(StaticValues.MATENAME, matevalue);
						linshi.putInt(StaticValues.UID, uid);
						linshi.commit();
						// Must run after the old alarm ids are read and before any init method
						// inserts rows.
						MyDbHelper.reCreateTables();
						int tableLen=tableName.length;
						for(int i=0;i<tableLen;i++){
							String key =tableName[i];
							// Routing is by key suffix, then by exact name; a list key without a
							// matching branch would be parsed and then dropped.
							if(key.endsWith("List")){
								// getString throws JSONException when the key is absent; it leaves
								// the callback, so keys later in tableName are not restored while
								// earlier ones already are.
								String data= messageJson.getString(key);
								JSONArray ja=new JSONArray(data);
								if(key.equals("tixingRecordList")){
									initTixingRecord(ja);
								}else if(key.equals("pharmacyZhouQiRecordList")){
									initPharmacyZhouQiRecord(ja);
								}else if(key.equals("pharmacyHelperList")){
									initPharmacyHelperList(ja);
								}
								else if(key.equals("pharmacyList")){
									initPharmacyList(ja);
								}else if(key.equals("liliaoList")){
									initLiliaoList(ja);
								}else if(key.equals("biyunyaoList")){
									initBiyunyaoList(ja);
								}else if(key.equals("dayimaList")){
									initDayimaList(ja);
								}else if(key.equals("biaozhuList")){
									initBiaozhuList(ja);
								}else if(key.equals("babyGrowRecordList")){
									initBabyGrowRecordList(ja);
								}else if(key.equals("babyGrowList")){
									initBabyGrowList(ja);
								}else if(key.equals("zidingyiTixingList")){
									initZidingyiTxing(ja);
								}
							}else{
								String data= messageJson.getString(key);
								JSONObject obj=new JSONObject(data);
								
								 // Shadows the outer sp; both refer to the same SHANDA_SP file,
								 // and each branch commits its own editor.
								 SharedPreferences sp = mContext.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
								 if(key.equals("baby")){
									 SharedPreferences.Editor editor=sp.edit();
									 editor.putString(StaticValues.BABY_BIRTHDAY, obj.getString("birthday"));
									 editor.putString(StaticValues.BABY_HEAD, obj.getString("headUrl"));
									 editor.putString(StaticValues.BABY_NAME, obj.getString("name"));
									 // Sex must be an integer string such as "1" or "2"; anything
									 // else throws NumberFormatException out of the callback
									 // before this editor commits.
									 editor.putInt(StaticValues.BABY_SEX, Integer.parseInt(obj.getString("sex")));
									 editor.commit();
								 }else if(key.equals("duePregnant")){
									 SharedPreferences.Editor editor=sp.edit();
									 editor.putString(StaticValues.DUEGRENGNANT_LAST_YUJING_DAY, obj.getString("last_yujing_day"));
									 editor.putString(StaticValues.DUEGRENGNANT_LAST_YUJING_MONTH, obj.getString("last_yujing_month"));
									 editor.putString(StaticValues.DUEGRENGNANT_LAST_YUJING_YEAR, obj.getString("last_yujing_year"));
									 editor.putString(StaticValues.DUEGRENGNANT_PLAN, obj.getString("plan"));
									 editor.putString(StaticValues.DUEGRENGNANT_ZHOUQI, obj.getString("zhouqi"));
									 editor.putString(StaticValues.DUEGRENGNANT_NOWINWEEK, obj.getString("nowinweek"));
									 // Flags are read back from their "true"/"false" strings, and
									 // each date value is stored as the text it came in.
									 editor.putBoolean(StaticValues.DUEGRENGNANT_FOURTEENDAY, Boolean.valueOf(obj.getString("fourteenday")));
									 editor.putString(StaticValues.DUEGRENGNANT_FOURTEENDAY_DATE, obj.getString("fourteenday_date"));
									 editor.putBoolean(StaticValues.DUEGRENGNANT_THIRTY_FIVEDAY, Boolean.valueOf(obj.getString("thirty_fiveday")));
									 editor.putString(StaticValues.DUEGRENGNANT_THIRTY_FIVEDAY_DATE, obj.getString("thirty_fiveday_date"));
									 editor.putBoolean(StaticValues.DUEGRENGNANT_TWELVEWEEK, Boolean.valueOf(obj.getString("twelveweek")));
									 editor.putString(StaticValues.DUEGRENGNANT_TWELVEWEEK_DATE, obj.getString("twelveweek_date"));
									 editor.putBoolean(StaticValues.DUEGRENGNANT_TWENTYWEEK, Boolean.valueOf(obj.getString("twentyweek")));
									 editor.putString(StaticValues.DUEGRENGNANT_TWENTYWEEK_DATE, obj.getString("twentyweek_date"));
									 editor.putBoolean(StaticValues.DUEGRENGNANT_FORTYDAY, Boolean.valueOf(obj.getString("fortyday")));
									 editor.putString(StaticValues.DUEGRENGNANT_FORTYDAY_DATE, obj.getString("fortyday_date"));
									 editor.putBoolean(StaticValues.DUEGRENGNANT_SIXMONTH, Boolean.valueOf(obj.getString("sixmonth")));
									 editor.putString(StaticValues.DUEGRENGNANT_SIXMONTH_DATE, obj.getString("sixmonth_date"));
									 editor.putBoolean(StaticValues.DUEGRENGNANT_ONEAGE, Boolean.valueOf(obj.getString("oneage")));
									 editor.putString(StaticValues.DUEGRENGNANT_ONEAGE_DATE, obj.getString("oneage_date"));
									 editor.putBoolean(StaticValues.DUEGRENGNANT_TWOAGE, Boolean.valueOf(obj.getString("twoage")));
									 editor.putString(StaticValues.DUEGRENGNANT_TWOAGE_DATE, obj.getString("twoage_date"));
									 editor.putBoolean(StaticValues.DUEGRENGNANT_FOURAGE, Boolean.valueOf(obj.getString("fourage")));
									 editor.putString(StaticValues.DUEGRENGNANT_FOURAGE_DATE, obj.getString("fourage_date"));
									 editor.putBoolean(StaticValues.DUEGRENGNANT_SEVENAGE, Boolean.valueOf(obj.getString("sevenage")));
									 editor.putString(StaticValues.DUEGRENGNANT_SEVENAGE_DATE, obj.getString("sevenage_date"));
									 editor.commit();
								 }
								
								
								
							}

							
						}
					}
					
					
				}
			}
		});
	}
	/**
	 * Each row is inserted, then its alarms are armed straight away. One try wraps the whole loop,
	 * so the first row that fails to read, insert or arm ends the list, keeping the rows before
	 * it.
	 */
	private static void initZidingyiTxing(JSONArray ja)throws JSONException{
		if(ja!=null){
			try{
				for(int i=0;i<ja.length();i++){
					JSONObject obj=ja.getJSONObject(i);
					ZidingyiTixing zidingyiTixing=new ZidingyiTixing();
					zidingyiTixing.setRemark(obj.getString("remark"));
					zidingyiTixing.setTimeDescribe(obj.getString("timeDescribe"));
					zidingyiTixing.setTixingId(obj.getString("tixingId"));
					zidingyiTixing.setWeek(obj.getString("week"));
					zidingyiTixing.setTixingTime(obj.getString("tixingTime"));
					// The type arrives as a string and decides in setAlarm how the time and id
					// fields are read.
					int tixingtype=Integer.parseInt(obj.getString("type"));
					zidingyiTixing.setType(tixingtype);
					ZidingyiTixingContract.insert(zidingyiTixing);
					setAlarm(zidingyiTixing);
				}
			}catch(Exception e){
				
			}
			
		}
	}
	/**
	 * Arms a custom reminder by type. Type 1 is a single alarm at a full "yyyy-MM-dd HH:mm" time,
	 * 2 repeats daily at "HH:mm", 3 repeats weekly Monday to Friday with one id per day, and 4
	 * repeats weekly on the listed days with one id per day. Any other type arms nothing. Every
	 * alarm carries the fixed ticker text passed below and the remark as content.
	 */
	private static void setAlarm(ZidingyiTixing zidingyiTixing){
		int tixingtype=zidingyiTixing.getType();
		String time=zidingyiTixing.getTixingTime();
		String today=DateUtil.getNowTime();
		long tixingTime=0;
		String remark=zidingyiTixing.getRemark();
		long nowTime=DateUtil.getNowTime("yyyy-MM-dd HH:mm");
		if(tixingtype==1){
			try {
				 tixingTime=DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", time);
				 // A one-time reminder whose time has already passed is not armed at all.
				 if(tixingTime<nowTime){
					 return;
				 }
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int tixingId=Integer.parseInt(zidingyiTixing.getTixingId());
			setOnlyOneAlarm(tixingTime,tixingId,"自定义提醒",remark);
		}else if(tixingtype==2){
			// Prefixing today's date lets the "HH:mm" time parse with the full pattern, so today
			// must come back in "yyyy-MM-dd" form.
			time=today+" "+time;
			try {
				 tixingTime=DateUtil.str2TimeMillis("yyyy-MM-dd HH:mm", time);
				 // A daily time already passed today is armed for the same time tomorrow.
				 if(tixingTime<nowTime){
					 tixingTime+=1000*60*60*24;
				 }
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The delay is measured from nowTime and added to the current clock. Example: now
			// 09:00 and time "08:30": today's 08:30 is past, so one day (86,400,000 ms) is added
			// and addtime is 84,600,000 ms, 23.5 hours, landing on tomorrow's 08:30.
			long addtime=tixingTime-nowTime;
			int tixingId=Integer.parseInt(zidingyiTixing.getTixingId());
			// 1000*60*60*24 is 86,400,000 and fits in an int; setRepeatingAlarm widens it to a
			// long.
			int dayZhouqi=1000*60*60*24;
			if(addtime<0){
				addtime+=dayZhouqi;
			}
			setRepeatingAlarm(new Date().getTime()+addtime,tixingId,dayZhouqi, "自定义提醒", remark);
		}else if(tixingtype==3){
			String tixingIdStr=zidingyiTixing.getTixingId();
			if(tixingIdStr!=null){
				try{
					// tixingIds must hold at least five ids: id 0 goes to Monday (DAY_OF_WEEK 2)
					// and id 4 to Friday (6). With fewer, the index error is caught and the days
					// already armed stay armed.
					String tixingIds[]=tixingIdStr.split(",");
					StringBuffer sbTxing=new StringBuffer();
					Date dtTime=DateUtil.str2Date("HH:mm",time);
					int hour=dtTime.getHours();
					int mins=dtTime.getMinutes();
					// Weekly alarms for Monday through Friday
					for(int i=2;i<7;i++){
						// Seven days is 604,800,000 ms, still below Integer.MAX_VALUE.
						int weekZhouqiTime=1000*60*60*24*7;
						Calendar calendar=Calendar.getInstance();
						// Setting DAY_OF_WEEK moves the calendar within the current week, which
						// can land in the past; a negative gap then gets one week added, so the
						// first alarm falls within the next seven days.
						calendar.set(Calendar.DAY_OF_WEEK, i);
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, mins);
						calendar.set(Calendar.SECOND, 00);
						calendar.set(Calendar.MILLISECOND, 0);
						int tixingId=Integer.parseInt(tixingIds[i-2]);
						sbTxing.append(tixingId+",");
						long chatime=calendar.getTimeInMillis()-nowTime;
						if(chatime<0){
							chatime+=weekZhouqiTime;
						}
						
						setRepeatingAlarm(new Date().getTime()+chatime, tixingId, weekZhouqiTime, "自定义提醒", remark);
					}
				}catch(Exception e){
					
				}
			}
			
			
		}else if(tixingtype==4){
			String weekStr=zidingyiTixing.getWeek();
			String tixingIdStr=zidingyiTixing.getTixingId();
			if(weekStr!=null && tixingIdStr!=null){
				try{
					// weeks and tixingIds are parallel: weeks[i] is a Calendar DAY_OF_WEEK number
					// (1 Sunday to 7 Saturday) armed under tixingIds[i]. If weeks is shorter, the
					// index error is caught after the earlier days are armed.
					String weeks[]=weekStr.split(",");
					String tixingIds[]=tixingIdStr.split(",");
					Date dtTime=DateUtil.str2Date("HH:mm",time);
					int hour=dtTime.getHours();
					int mins=dtTime.getMinutes();
					for(int i=0;i<tixingIds.length;i++){
						String week=weeks[i];
						String tixingId=tixingIds[i];
						// A blank entry ends the whole method, so days listed after it get no
						// alarm.
						if(week.trim().equals("") || tixingId.trim().equals("")){
							return;
						}
						int weekZhouqiTime=1000*60*60*24*7;
						Calendar calendar=Calendar.getInstance();
						calendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(week));
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, mins);
						calendar.set(Calendar.SECOND, 00);
						calendar.set(Calendar.MILLISECOND, 0);
						long chaTime=calendar.getTimeInMillis()-nowTime;
						if(chaTime<0){
							chaTime+=weekZhouqiTime;
						}
						setRepeatingAlarm(new Date().getTime()+chaTime, Integer.parseInt(tixingId), weekZhouqiTime, "自定义提醒", remark);
					}
				}catch(Exception e){
					
				}
			}
		}
		
	}
	/**
	 * The request code is tixingId, so a later alarm with the same id and receiver reuses this
	 * PendingIntent and AlarmManager.set replaces the earlier one. ISONLYONE is "1" here against
	 * "0" in setRepeatingAlarm.
	 */
	private static void setOnlyOneAlarm(long dt,int tixingId,String ticker, String contenttext) {
		 Intent intent =new  Intent(mContext,ZidingyiTixingAlarmReceiver.class);
		 intent.putExtra("TICKER", ticker);
		 intent.putExtra("CONTENTTEXT", contenttext);
		 intent.putExtra("ISONLYONE","1");
		
		 PendingIntent pi = PendingIntent.getBroadcast(mContext,tixingId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, dt, pi);
    }
	/**
	 * First fires at dt and then every intervalMillis. As in setOnlyOneAlarm the request code is
	 * tixingId, which lets quxiaoAlarm cancel it by the same id.
	 */
	private static void setRepeatingAlarm(long dt,int tixingId,long intervalMillis,String ticker, String contenttext) {
		 Intent intent =new  Intent(mContext,ZidingyiTixingAlarmReceiver.class);
		 intent.putExtra("TICKER", ticker);
		 intent.putExtra("CONTENTTEXT", contenttext);
		 intent.putExtra("ISONLYONE","0");
		
		 PendingIntent pi = PendingIntent.getBroadcast(mContext,tixingId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP, dt, intervalMillis, pi);
    }
	
	/**
	 * Same pattern as the other list loaders: each key must be present in every object, getString
	 * throws otherwise, and the shared catch stops the list at that row while rows already
	 * inserted remain.
	 */
	private static void initBabyGrowList(JSONArray ja)throws JSONException{
		if(ja!=null){
			try{
				for(int i=0;i<ja.length();i++){
					JSONObject obj=ja.getJSONObject(i);
					BabyGrow record=new BabyGrow();
					record.setCreat_time(obj.getString("creat_time"));
					record.setHeight(obj.getString("height"));
					record.setWeight(obj.getString("weight"));
					BabyGrowContract.insert(record);
				}
			}catch(Exception e){
				
			}
			
		}
	}
	private static void initBabyGrowRecordList(JSONArray ja)throws JSONException{
		if(ja!=null){
			try{
				for(int i=0;i<ja.length();i++){
					JSONObject obj=ja.getJSONObject(i);
					BabyGrowRecord record=new BabyGrowRecord();
					record.setCreat_time(obj.getString("creat_time"));
					record.setImgs(obj.getString("imgs"));
					record.setRemark(obj.getString("remark"));
					BabyGrowRecordContract.insert(record);
				}
			}catch(Exception e){
				
			}
			
		}
	}
	
	private static void initPharmacyHelperList(JSONArray ja)throws JSONException{
		if(ja!=null){
			try{
				for(int i=0;i<ja.length();i++){
					JSONObject obj=ja.getJSONObject(i);
					PharmacyHelper pharacyHelper=new PharmacyHelper();
					pharacyHelper.setAlarm_time(obj.getString("alarm_time"));
					pharacyHelper.setAlarm_tixingidstr(obj.getString("alarm_tixingidstr"));
					pharacyHelper.setBegin_time(obj.getString("begin_time"));
					pharacyHelper.setDosage(obj.getString("dosage"));
					pharacyHelper.setDrug_name(obj.getString("drug_name"));
					String drug_type=obj.getString("drug_type");
					if(drug_type==null){
						drug_type="";
					}
					pharacyHelper.setDrug_type(drug_type);
					pharacyHelper.setEnd_time(obj.getString("end_time"));
					// The three alarm states must be integer strings; a non-number ends the list
					// at this row.
					pharacyHelper.setFirst_alarm_state(Integer.parseInt(obj.getString("first_alarm_state")));
					String frequency=obj.getString("frequency");
					if(frequency==null){
						frequency="";
					}
					pharacyHelper.setFrequency(frequency);
					pharacyHelper.setInjection(obj.getString("injection"));
					pharacyHelper.setPharmacy_way(obj.getString("pharmacy_way"));
					pharacyHelper.setSecond_alarm_state(Integer.parseInt(obj.getString("second_alarm_state")));
					pharacyHelper.setThird_alarm_state(Integer.parseInt(obj.getString("third_alarm_state")));
					PharmacyHelperContract.insert(pharacyHelper);
				}
			}catch(Exception e){
				
			}
			
		}
	}
	
	private static void initPharmacyList(JSONArray ja)throws JSONException{
		if(ja!=null){
			try{
				for(int i=0;i<ja.length();i++){
					JSONObject obj=ja.getJSONObject(i);
					Pharmacy pharmacy=new Pharmacy();
					pharmacy.setDrug_name(obj.getString("drug_name"));
					pharmacy.setRemark(obj.getString("remark"));
					PharmacyContract.insert(pharmacy);
				}
			}catch(Exception e){
				
			}
			
		}
	}
	/**
	 * Same start/end shape as initBiyunyaoList and initDayimaList; the three differ only in the
	 * contract written to, mirroring the three ZhouQiRecord lists getData reads. start and end
	 * must be integer strings that Long.valueOf accepts.
	 */
	private static void initLiliaoList(JSONArray ja)throws JSONException{
		if(ja!=null){
			try{
				for(int i=0;i<ja.length();i++){
					JSONObject obj=ja.getJSONObject(i);
					ZhouQiRecord record=new ZhouQiRecord();
					record.setEnd(Long.valueOf(obj.getString("end")));
					record.setStart(Long.valueOf(obj.getString("start")));
					LiLiaoContract.insert(record);
				}
			}catch(Exception e){
				
			}
			
		}
	}
	private static void initBiyunyaoList(JSONArray ja)throws JSONException{
		if(ja!=null){
			try{
				for(int i=0;i<ja.length();i++){
					JSONObject obj=ja.getJSONObject(i);
					ZhouQiRecord record=new ZhouQiRecord();
					record.setEnd(Long.valueOf(obj.getString("end")));
					record.setStart(Long.valueOf(obj.getString("start")));
					KouFuContract.insert(record);
				}
			}catch(Exception e){
				
			}
			
		}
	}
	private static void initDayimaList(JSONArray ja)throws JSONException{
		if(ja!=null){
			try{
				for(int i=0;i<ja.length();i++){
					JSONObject obj=ja.getJSONObject(i);
					ZhouQiRecord record=new ZhouQiRecord();
					record.setEnd(Long.valueOf(obj.getString("end")));
					record.setStart(Long.valueOf(obj.getString("start")));
					JingQiContract.insert(record);
				}
			}catch(Exception e){
				
			}
			
		}
	}
	private static void initBiaozhuList(JSONArray ja)throws JSONException{
		if(ja!=null){
			try{
				for(int i=0;i<ja.length();i++){
					JSONObject obj=ja.getJSONObject(i);
					Record record=new Record();
					// Every field must be a numeric string except buShuFu and dongpei, the objects that
					// gson wrote. Any parse failure ends the restore of this list.
					record.setTimeStamp(Long.parseLong(obj.getString("timeStamp")));
					// getString returns the nested buShuFu object as its JSON text, which Gson
					// turns back into a Record.BuShuFu.
					record.setBuShuFu(new Gson().fromJson(obj.getString("buShuFu"), Record.BuShuFu.class));
					record.setDaYeZhen(Integer.parseInt(obj.getString("daYeZhen")));
					record.setDongPeiXuFei(new Record.DongPei(obj.getString("dongpei")));
					record.setJianCeBChao(Integer.parseInt(obj.getString("jianCeBChao")));
					record.setJianDang(Integer.parseInt(obj.getString("jianDang")));
					record.setJinZhouQi(Integer.parseInt(obj.getString("jinZhouQi")));
					record.setNanFangZhunBei(Integer.parseInt(obj.getString("nanFangZhunBei")));
					record.setQuRuan(Integer.parseInt(obj.getString("quRuan")));
					record.setTongFang(Integer.parseInt(obj.getString("tongFang")));
					record.setXiaoHuiPeiTai(Integer.parseInt(obj.getString("xiaoHuiPeiTai")));
					record.setYiZhi(Integer.parseInt(obj.getString("yiZhi")));
					// tiwen is the one decimal field, read with Double.parseDouble.
					record.setTiwen(Double.parseDouble(obj.getString("tiwen")));
					BiaoZhuContract.insert(record);
				}
			}catch(Exception e){
				
			}
			
		}
	}
	/**
	 * Like the ZhouQiRecord loaders, with type as an integer string and pharmacy_name as plain
	 * text.
	 */
	private static void initPharmacyZhouQiRecord(JSONArray ja)throws JSONException{
		if(ja!=null){
			try{
				for(int i=0;i<ja.length();i++){
					JSONObject obj=ja.getJSONObject(i);
					PharmacyZhouQiRecord record=new PharmacyZhouQiRecord();
					record.setEnd(Long.valueOf(obj.getString("end")));
					record.setStart(Long.valueOf(obj.getString("start")));
					record.setType(Integer.parseInt(obj.getString("type")));
					record.setPharmacy_name(obj.getString("pharmacy_name"));
					UsePharmacyRecordContract.insert(record);
				}
			}catch(Exception e){
				
			}
			
		}
	}
	
	/**
	 * Unlike the other loaders the try sits inside the loop, so a bad row is skipped and the rest
	 * still load. Rows of type 4 are skipped before insert and get neither a row nor an alarm.
	 */
	private static void initTixingRecord(JSONArray ja)throws JSONException{
		if(ja!=null){
			for(int j=0;j<ja.length();j++){
				try{
					TixingRecord record=new TixingRecord();
					JSONObject obj=ja.getJSONObject(j);
					String typestr=obj.getString("tixingType");
					if(typestr==null){
						typestr="0";
					}
					int type=Integer.parseInt(typestr);
					if(type==4){
						continue;
					}
					// tixingTime is an absolute epoch-millisecond time, since setAlarm compares it
					// with the current clock; a past time is still inserted but not armed.
					long dt=Long.valueOf(obj.getString("tixingTime"));
					int tixingId=Integer.parseInt(obj.getString("tixingId"));
					String ticker=obj.getString("tixingTicker");
					String contenttext=obj.getString("tixingContext");
					
					record.setTixingContext(contenttext);
					record.setTixingId(tixingId);
					record.setTixingTicker(ticker);
					record.setTixingTime(dt);
					record.setTixingType(type);
					TixingRecordContract.insert(record);
					// Types 1 to 3 get the receiver that armed them. For other types the intent
					// stays null, the record is still inserted, and setAlarm throws inside its own
					// catch, so no alarm is set.
					Intent intent=null;
					if(type==1){
						intent =new  Intent(mContext, PharmacyAlarmReceiver.class);
					}else if(type==2){
						intent =new  Intent(mContext, DuePregnantAlarmReceiver.class);
					}else if(type==3){
						intent =new  Intent(mContext, AlarmReceiver.class);
					}
					setAlarm(dt,tixingId,ticker,contenttext,intent); 
				}catch(Exception e){
					
				}
				
			}
		}
		
	}
	/**
	 * Cancels by rebuilding each candidate PendingIntent with the same request code and receiver;
	 * extras are not part of the match, so a bare Intent is enough. Failures are swallowed.
	 */
	private static void quxiaoAlarm(int tixingId){
		try{
			// A stored id does not say which receiver armed it, so each receiver of tixing_record rows is matched.
			for(Class<?> receiver : new Class<?>[]{PharmacyAlarmReceiver.class, DuePregnantAlarmReceiver.class, AlarmReceiver.class, ZidingyiTixingAlarmReceiver.class}){
				PendingIntent pi = PendingIntent.getBroadcast(mContext,tixingId,new Intent(mContext,receiver),PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(pi);
			}
		}catch(Exception e){
			
		}
		
		
	}
	
	/**
	 * Only times at or after now are armed. TIXINGID is added here alongside ticker and content,
	 * unlike in the custom-reminder helpers, and the request code is again tixingId, which lets
	 * quxiaoAlarm cancel it on the next restore.
	 */
	private static void setAlarm(long dt,int tixingId,String ticker, String contenttext,Intent intent) {
	       try{
	    	   long nowTime=new Date().getTime();
	    	   if(dt>=nowTime){
	    		   intent.putExtra("TICKER", ticker);
				   intent.putExtra("CONTENTTEXT", contenttext);
				   intent.putExtra("TIXINGID",tixingId);
				
				   PendingIntent pi = PendingIntent.getBroadcast(mContext,tixingId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
	             am.set(AlarmManager.RTC_WAKEUP, dt, pi);
	    	   }
	       }catch(Exception e){
	    	   
	       }
       
    }
}
