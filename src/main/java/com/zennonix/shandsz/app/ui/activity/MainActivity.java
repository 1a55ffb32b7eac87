/*
 * Runs the main screen: a bottom RadioGroup plus one fragment container, lin_home_frag, whose
 * content comes from a module extra, a radio selection or an alarm intent. onCreate reads the
 * module extra, registers the radio listener, takes a cached location, sets up the action bar,
 * calls initRoulse and finally onNewIntent. An alarm fragment, if any, therefore replaces whatever
 * module fragment initRoulse showed. Radio changes act only when a module was given, and the home
 * button restarts HomeActivity with the current alarm extras. The location read at create time is
 * used only in the queue-service URL.
 */
package com.zennonix.shandsz.app.ui.activity;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennonix.shandsz.app.ui.AlarmReceiver;
import com.zennonix.shandsz.app.ui.DuePregnantAlarmReceiver;
import com.zennonix.shandsz.app.ui.GaozhiTixingAlarmReceiver;
import com.zennonix.shandsz.app.ui.PharmacyAlarmReceiver;
import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.ZidingyiTixingAlarmReceiver;
import com.zennonix.shandsz.app.ui.fragment.Fragment_JingLi_Home;
import com.zennonix.shandsz.app.ui.fragment.Fragment_WebView;
import com.zennonix.shandsz.app.ui.fragment.Fragment_null;
import com.zennonix.shandsz.app.ui.fragment.baby.Fragment_Baby_Home;
import com.zennonix.shandsz.app.ui.fragment.baby.Fragment_DuePregnant;
import com.zennonix.shandsz.app.ui.fragment.jingli.Fragment_Pharmacy_Helper;
import com.zennonix.shandsz.app.ui.fragment.tixing.Fragment_GaoZhiTixing;
import com.zennonix.shandsz.app.ui.fragment.tixing.Fragment_tixing;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.view.MyRadioButton;

public class MainActivity extends SherlockFragmentActivity implements
		RadioGroup.OnCheckedChangeListener {

	RadioGroup mainRadioGroup;
	View mainContentView;
	protected LocationManager locationManager;
	protected LocationListener locationListener;
	/**
	 * Stays 0 when no cached fix exists, and then goes out as 0.0 in the queue-service URL.
	 */
	double latitude = 0;
	double longitude = 0;
	/**
	 * Both alarm fields come from the latest intent, and onNewIntent overwrites them, possibly
	 * with null. The home radio forwards them to HomeActivity.
	 */
	private String alarmcontext;
	private String alarmtype;
	/**
	 * Null when the activity starts without MODULE_KEY. In that case radio changes do nothing and
	 * initViews checks the home button.
	 */
	private String module;
	/**
	 * Page paths below are appended to this base directly, with no separator of their own, so it
	 * has to end with a slash.
	 */
	private String LAODURIL = "http://m.hospital.example/";

	private int mTitleRes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainContentView = LayoutInflater.from(this).inflate(
				R.layout.activity_main, null);
		setContentView(mainContentView);

		// Has to be read before initViews and initRoulse, because both branch on it.
		module = getIntent().getStringExtra(StaticValues.MODULE_KEY);
		initViews();

		locationManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);
		// With GPS enabled, only its cached fix is read and no listener is registered. Otherwise
		// network updates are requested every 1000 ms with no distance threshold, and the
		// network's cached fix is read.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// 获取移动设备当前经纬度
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} else {
			locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				// Only logs. Latitude and longitude are not updated here, so later fixes never
				// reach the URLs built in initRoulse.
				@Override
				public void onLocationChanged(Location location) {
					// 移动设备当前经纬度
					if (location != null) {
						Log.e("Map", "Location changed : Lat: "
								+ location.getLatitude() + " Lng: "
								+ location.getLongitude());
					}
				}
			};
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0,
					locationListener);
			// 获取移动设备当前经纬度
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
		
		getSupportActionBar().setCustomView(R.layout.actionbar_main);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		
		// Runs after the location lookup so the queue URL carries the fix. It also runs after
		// initViews, so the radio listener is already registered when initRoulse checks a button.
		initRoulse();
		// An alarm tapped while the app was closed arrives here through Splash and Home.
		onNewIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		// The network listener exists only when GPS was off at create.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	/**
	 * The listener is attached before any check call, so later checks go through onCheckedChanged.
	 * With no module the home button is checked, but onCheckedChanged ignores that because module
	 * is null.
	 */
	private void initViews() {
		mainRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_main);
		mainRadioGroup.setOnCheckedChangeListener(this);
		
		if(module==null){
			mainRadioGroup.check(R.id.rabtn_home);
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each web branch starts its own transaction and builds a URL that passes StaticValues.EID
		// as eid.
		if (module != null) {
			FragmentTransaction t = getSupportFragmentManager()
					.beginTransaction();
			switch (checkedId) {
			case R.id.rabtn_home:
				// Home leaves this activity: HomeActivity starts with the saved alarm extras and
				// this one finishes, leaving transaction t uncommitted.
				Intent intent = new Intent(MainActivity.this, HomeActivity.class);
				intent.putExtra(AlarmReceiver.ALARMCONTEXT, alarmcontext);
				intent.putExtra(AlarmReceiver.ALARMTYPE, alarmtype);
				startActivity(intent);
				finish();
				break;
			case R.id.rabtn_yuyue:
				Fragment_WebView yuyue = new Fragment_WebView();
		 		yuyue.setBarBackground(R.color.yuyue_home_title_bg);
		 		yuyue.setTitleText("我要预约");
		 		yuyue.setLoadURL(LAODURIL+"shandaReservation/yuyue.html?eid="+StaticValues.EID); 
		 		 t.replace(R.id.lin_home_frag, yuyue);
		 		 t.commit();
				break;
			case R.id.rabtn_askdoc:
				Fragment_WebView wenyisheng = new Fragment_WebView();
				wenyisheng.setBarBackground(R.color.wenyisheng_home_title_bg);
				wenyisheng.setTitleText("我问医生");
				wenyisheng.setLoadURL(LAODURIL+"ucenter/askdoctor.html?eid="+StaticValues.EID);
				t.replace(R.id.lin_home_frag, wenyisheng);
				t.commit();
				break;
			case R.id.rabtn_mine:
				Fragment_WebView gerenzhongxin = new Fragment_WebView();
				gerenzhongxin.setBarBackground(R.color.wenyisheng_home_title_bg);
				gerenzhongxin.setTitleText("个人中心");
				gerenzhongxin.setLoadURL(LAODURIL+"ucenter/mobileIndex.html?eid="+StaticValues.EID);
				 t.replace(R.id.lin_home_frag, gerenzhongxin);
				 t.commit();
				break;
			// Any other checked id shows the empty fragment.
			default:
				Fragment_null frag_null = new Fragment_null();
				t.replace(R.id.lin_home_frag, frag_null);
				t.commit();
				break;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Both extras are read on every intent, including the launch intent that onCreate passes
		// in.
		alarmcontext = intent.getStringExtra(AlarmReceiver.ALARMCONTEXT);
		alarmtype = intent.getStringExtra(AlarmReceiver.ALARMTYPE);
		// Only these four alarm types swap the fragment. A null or other type leaves the current
		// fragment in place.
		if(alarmtype!=null&& alarmtype.equals(DuePregnantAlarmReceiver.DUEPREGNANT)){
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			Fragment_DuePregnant fragment = new Fragment_DuePregnant();
			fragment.setAlarmcontext(alarmcontext);
			fragment.setAlarmtype(alarmtype);
			t.replace(R.id.lin_home_frag, fragment);
			t.commit();
		}else if(alarmtype!=null&& alarmtype.equals(PharmacyAlarmReceiver.PHARMACYALARM)){
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			Fragment_Pharmacy_Helper fragment = new Fragment_Pharmacy_Helper();
			fragment.setAlarmcontext(alarmcontext);
			fragment.setAlarmtype(alarmtype);
			t.replace(R.id.lin_home_frag, fragment);
			t.commit();
		}else if(alarmtype!=null&& alarmtype.equals(ZidingyiTixingAlarmReceiver.ZIDINGYITIXING)){
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			Fragment_tixing fragment = new Fragment_tixing();
			// The setters run after replace but still before commit, so the fragment already holds
			// both values when the transaction executes.
			t.replace(R.id.lin_home_frag, fragment);
			fragment.setAlarmcontext(alarmcontext);
			fragment.setAlarmtype(alarmtype);
			t.commit();
		}else if(alarmtype!=null&& alarmtype.equals(GaozhiTixingAlarmReceiver.GAOZHITIXING)){
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			Fragment_GaoZhiTixing fragment = new Fragment_GaoZhiTixing();
			t.replace(R.id.lin_home_frag, fragment);
			fragment.setAlarmcontext(alarmcontext);
			fragment.setAlarmtype(alarmtype);
			t.commit();
		}
		
		
		super.onNewIntent(intent);
	}

	/**
	 * Maps module to the first screen. Yuyue, wenyisheng and me only check their radio button,
	 * which fires onCheckedChanged to load the page and leaves t unused. Every other branch
	 * replaces the container directly, and an unrecognised module falls back to the JingLi home,
	 * the same as MODULE_JINGLI.
	 */
	public void initRoulse(){
		if (module != null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			if (module.equals(StaticValues.MODULE_YUYUE)) {
				((MyRadioButton) mainContentView
						.findViewById(R.id.rabtn_yuyue)).setChecked(true);
			} else if (module.equals(StaticValues.MODULE_WENYISHENG)) {
				((MyRadioButton) mainContentView.findViewById(R.id.rabtn_askdoc))
						.setChecked(true);
			} else if (module.equals(StaticValues.MODULE_ME)) {
				 ((MyRadioButton) mainContentView.findViewById(R.id.rabtn_mine)).setChecked(true);
			} else if (module.equals(StaticValues.MODULE_JINGLI)) {
				
				Fragment_JingLi_Home jingli_home = new Fragment_JingLi_Home();
				
				 t.replace(R.id.lin_home_frag, jingli_home);
				 t.commit();
				 
			} else if (module.equals(StaticValues.MODULE_BABY)) {
			 
				Fragment_Baby_Home baby_home = new Fragment_Baby_Home();
				 t.replace(R.id.lin_home_frag, baby_home);
				 t.commit();
			} else if (module.equals(StaticValues.MODULE_TIXING)){
				Fragment_tixing tixing = new Fragment_tixing();
				 t.replace(R.id.lin_home_frag, tixing);
				 t.commit();
			} else if (module.equals(StaticValues.MODULE_CHAXUN)){
				Fragment_WebView chaxun = new Fragment_WebView();
				chaxun.setBarBackground(R.color.chaxun_home_title_bg);
				chaxun.setTitleText("我要查询");
		 		chaxun.setLoadURL(LAODURIL+"shandaReservation/chaxun.html?eid="+StaticValues.EID); 
		 		 t.replace(R.id.lin_home_frag, chaxun);
		 		 t.commit();
			} else if (module.equals(StaticValues.MODULE_PAIDUI)){
				Fragment_WebView paidui = new Fragment_WebView();
				paidui.setBarBackground(R.color.paidui_home_title_bg);
				paidui.setTitleText("排队服务");
		 		// Example: with no cached fix the URL ends in &latitude=0.0&longitude=0.0.
		 		paidui.setLoadURL(LAODURIL+"shandaReservation/paidui.html?eid="+StaticValues.EID+"&latitude="+latitude+"&longitude="+longitude); 
		 		t.replace(R.id.lin_home_frag, paidui);
		 		t.commit();
			} else if (module.equals(StaticValues.MODULE_ZIXUN)){
				Fragment_WebView zixun = new Fragment_WebView();
				zixun.setBarBackground(R.color.zixun_home_title_bg);
				zixun.setTitleText("医院资讯");
		 		// The news list is the one page here built without eid.
		 		zixun.setLoadURL(LAODURIL+"article-list-956.html"); 
		 		t.replace(R.id.lin_home_frag, zixun);
		 		t.commit();
			}else {
				Fragment_JingLi_Home jingli_home = new Fragment_JingLi_Home();
				
				 t.replace(R.id.lin_home_frag, jingli_home);
				 t.commit();
			}

				
		}
		
	}
}
