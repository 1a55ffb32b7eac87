/*
 * Shows a page of seven tappable text items in the main container and sets the action bar colour
 * and title for it. Each item opens Fragment_WebView on its own article page, built by appending a
 * page name to the base address in LAODURIL. The action bar's back button swaps the container back
 * to Fragment_Baby_Home. Both moves replace whatever sits in R.id.lin_home_frag. The hosting
 * activity must be MainActivity, whose action bar custom view supplies the back button and the
 * title.
 */
package com.zennonix.shandsz.app.ui.fragment.baby;

import android.content.Context;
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
import com.zennonix.shandsz.app.ui.fragment.Fragment_WebView;

public class Fragment_Baby_FaYu extends Fragment implements View.OnClickListener{
	/**
	 * Base address that each item's page name is appended to.
	 */
	private String LAODURIL="http://m.articles.example/";
	private FragmentTransaction t;
	private MainActivity mMainActivity;
	private Context context;
	private View contentView;
	private TextView third_six_age,one_third_age,zero_one_age,fenmian,yunwan,yunzhong,yunzao;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		mMainActivity = (MainActivity) getActivity();
		context = mMainActivity;
		mMainActivity
				.getSupportActionBar()
				.setBackgroundDrawable(
						getResources()
								.getDrawable(R.color.baby_home_title_bg));
		ImageButton ib_back = (ImageButton) mMainActivity
				.getSupportActionBar().getCustomView()
				.findViewById(R.id.ib_acb_main_back);
		TextView tv_title = (TextView) mMainActivity.getSupportActionBar()
				.getCustomView().findViewById(R.id.tv_acb_main_title);
		tv_title.setText("宝宝发育");

		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentTransaction t = mMainActivity
						.getSupportFragmentManager().beginTransaction();
				Fragment_Baby_Home frag_home = new Fragment_Baby_Home();
				t.replace(R.id.lin_home_frag, frag_home);
				t.commit();

			}
		});
		// The inflated view is kept across calls. When it is reused it is first removed from its
		// previous parent, because a view that still has a parent cannot be added to another
		// container.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_baby_fayu, null);
		} else {
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if (vgp != null) {
				vgp.removeAllViews();
			}

		}
		// Full-size layout params are set here because inflating with a null root leaves the view
		// without params from a parent.
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Runs after contentView is set, since it looks the items up in it and registers this
		// fragment as their click listener.
		initViews();
		return contentView;
	}

	private void initViews() {
		third_six_age = (TextView)contentView.findViewById(R.id.third_six_age);
		third_six_age.setOnClickListener(this);
		one_third_age=(TextView)contentView.findViewById(R.id.one_third_age);
		one_third_age.setOnClickListener(this);
		zero_one_age=(TextView)contentView.findViewById(R.id.zero_one_age);
		zero_one_age.setOnClickListener(this);
		fenmian=(TextView)contentView.findViewById(R.id.fenmian);
		fenmian.setOnClickListener(this);
		yunwan=(TextView)contentView.findViewById(R.id.yunwan);
		yunwan.setOnClickListener(this);
		yunzhong=(TextView)contentView.findViewById(R.id.yunzhong);
		yunzhong.setOnClickListener(this);
		yunzao=(TextView)contentView.findViewById(R.id.yunzao);
		yunzao.setOnClickListener(this);
	}

	/**
	 * Every case sets the same bar colour, title and flag on a new web fragment and differs only
	 * in the page name it appends; an id that is not listed changes nothing on screen.
	 */
	@Override
	public void onClick(View v) {
		Fragment_WebView web=new Fragment_WebView();
		web.setBarBackground(R.color.baby_home_title_bg);
		web.setTitleText("宝宝发育");
		// Each tap begins its own transaction, as a committed one cannot be committed again.
		t = mMainActivity.getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.third_six_age:
			web.setLoadURL(LAODURIL+"article-detail-1504.html");
			web.setHasBabyFayu(true);
			t.replace(R.id.lin_home_frag, web);
			t.commit();
			break;
		case R.id.one_third_age:
			web.setLoadURL(LAODURIL+"article-detail-1502.html");
			web.setHasBabyFayu(true);
			t.replace(R.id.lin_home_frag, web);
			t.commit();
			break;
		case R.id.zero_one_age:
			web.setLoadURL(LAODURIL+"article-detail-1464.html");
			web.setHasBabyFayu(true);
			t.replace(R.id.lin_home_frag, web);
			t.commit();
			break;
		case R.id.fenmian:
			web.setLoadURL(LAODURIL+"article-detail-1463.html");
			web.setHasBabyFayu(true);
			t.replace(R.id.lin_home_frag, web);
			t.commit();
			break;
		case R.id.yunwan:
			web.setLoadURL(LAODURIL+"article-detail-1462.html");
			web.setHasBabyFayu(true);
			t.replace(R.id.lin_home_frag, web);
			t.commit();
			break;
		case R.id.yunzhong:
			web.setLoadURL(LAODURIL+"article-detail-1461.html");
			web.setHasBabyFayu(true);
			t.replace(R.id.lin_home_frag, web);
			t.commit();
			break;
		case R.id.yunzao:
			web.setLoadURL(LAODURIL+"article-detail-1460.html");
			web.setHasBabyFayu(true);
			t.replace(R.id.lin_home_frag, web);
			t.commit();
			break;

		default:
			break;
		}
		
	}
}
