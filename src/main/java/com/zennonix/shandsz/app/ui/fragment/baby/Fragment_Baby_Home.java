/*
 * Shows the baby home menu and switches the main container to the chosen section. onCreateView
 * titles the shared action bar and makes its back button finish the activity, then reuses or
 * inflates the layout and wires the entries. Each of the three entries replaces the fragment in
 * R.id.lin_home_frag, with Fragment_DuePregnant, Fragment_Baby_FaYu or Fragment_Baby_Grow.
 */
package com.zennonix.shandsz.app.ui.fragment.baby;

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

public class Fragment_Baby_Home extends Fragment{
	
	private View contentView;
	private TextView tv_pregnant_remind;
	private TextView tv_child_development;
	private TextView tv_baby_grow;
	private TextView tv_health_mm;
	private MainActivity mMainActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		// The cast requires a MainActivity host. Its custom action bar view is shared, so this
		// fragment resets the title, the background and the back action.
		mMainActivity = (MainActivity) this.getActivity();
		mMainActivity.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.baby_home_title_bg));
		final ImageButton ib_back = (ImageButton)mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back);
		final TextView topBar_mid_tv = (TextView) mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.tv_acb_main_title);
		topBar_mid_tv.setText("我和宝宝");
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On this screen back closes the whole activity instead of swapping fragments.
				mMainActivity.finish();
			}
		});
		// A kept view is detached from its old parent before being returned again, since a view
		// with a parent cannot be added elsewhere.
		if(contentView==null){
			contentView = inflater.inflate(R.layout.fragment_baby_home, null);
		}else{
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if(vgp!=null){
				vgp.removeAllViews();
			}
		}
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// Listeners are reattached on every onCreateView, reused view or not.
		initViews();
		return contentView;
	}
	

	private void initViews() {
		tv_pregnant_remind = (TextView) contentView.findViewById(R.id.tv_pregnant_remind);
		tv_pregnant_remind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each transaction replaces the current fragment without addToBackStack, so the
				// previous fragment is not kept.
				FragmentTransaction t= mMainActivity.getSupportFragmentManager().beginTransaction();
				Fragment_DuePregnant frag_home = new Fragment_DuePregnant();
				t.replace(R.id.lin_home_frag, frag_home);
				t.commit();
			}
		});
		tv_child_development = (TextView) contentView.findViewById(R.id.tv_child_development);
		tv_child_development.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction t= mMainActivity.getSupportFragmentManager().beginTransaction();
				Fragment_Baby_FaYu frag_home = new Fragment_Baby_FaYu();
				t.replace(R.id.lin_home_frag, frag_home);
				t.commit();
			}
		});
		
		tv_baby_grow = (TextView) contentView.findViewById(R.id.tv_baby_grow);
		tv_baby_grow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction t= mMainActivity.getSupportFragmentManager().beginTransaction();
				Fragment_Baby_Grow frag_home = new Fragment_Baby_Grow();
				t.replace(R.id.lin_home_frag, frag_home);
				t.commit();
			}
		});
		
	}
	
}
