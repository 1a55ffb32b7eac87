/*
 * Shows a screen with two text entries and, on each view creation, sets the host activity's action
 * bar background, its title and a back button that finishes the activity. The inflated view is
 * cached in a field and reused on later calls. Tapping either entry replaces whatever fragment
 * sits in the lin_home_frag container with a new Fragment_home or Fragment_Pharmacy_Helper.
 */
package com.zennonix.shandsz.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.fragment.jingli.Fragment_Pharmacy_Helper;

/**
 * 我的经历
 */
public class Fragment_JingLi_Home extends Fragment {

	/** 用来指向mainActivity，为了方便mainActivity的更改界面 **/
	private MainActivity mMainActivity;

	/** 当前页的contentView **/
	private View contentView;

	/** 周期经历 **/
	private TextView tv_zhouqijingli;
	
	/** 用药助手 **/
	private TextView tv_yongyaozhushou;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The cast requires the host activity to be MainActivity; any other host throws
		// ClassCastException here.
		mMainActivity = (MainActivity) getActivity();
		mMainActivity.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.topbar_color));
		ImageButton ib_back = (ImageButton) mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back);

		TextView tv_acb_main_title = (TextView) mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.tv_acb_main_title);
		tv_acb_main_title.setText("我的经历");

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.finish();
			}
		});

		// The view is built once and reused. On a later call it is still attached to its old
		// container, and Android refuses to add a view that already has a parent. Removing all
		// views from that parent, including any siblings, detaches it first.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_jingli_home, null);
		} else {
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if (vgp != null) {
				vgp.removeAllViews();
			}
		}

		// Runs on every call, so the views are looked up again and their click listeners are
		// replaced rather than stacked.
		initViews();

		return contentView;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		tv_zhouqijingli = (TextView) contentView.findViewById(R.id.tv_zhouqijingli);
		tv_zhouqijingli.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a new Fragment_home and swaps it into lin_home_frag, taking the
				// place of this fragment or any other fragment there.
				FragmentTransaction t = mMainActivity.getSupportFragmentManager().beginTransaction();
				Fragment_home frag_home = new Fragment_home();
				t.replace(R.id.lin_home_frag, frag_home);
				t.commit();
			}
		});
		
		tv_yongyaozhushou = (TextView) contentView.findViewById(R.id.tv_yongyaozhushou);
		tv_yongyaozhushou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same swap into lin_home_frag as the entry above, with a new
				// Fragment_Pharmacy_Helper; the local name frag_home is reused only as a variable
				// name.
				FragmentTransaction t = mMainActivity.getSupportFragmentManager().beginTransaction();
				Fragment_Pharmacy_Helper frag_home = new Fragment_Pharmacy_Helper();
				t.replace(R.id.lin_home_frag, frag_home);
				t.commit();
			}
		});
		
	}

}
