/*
 * Shows the stored growth records as a list of swipeable rows. Each row has its creation time, its
 * remark text with images placed between the text parts, and a delete button. onCreateView sets
 * the shared action bar and reuses one inflated view, then initData turns the query result into
 * MessageItem rows behind GrowRecordListAdapter. A delete tap removes the record by tid, and
 * refreshData re-queries and rebinds. onSlide remembers one slid row so that sliding another row
 * shrinks it.
 */
package com.zennonix.shandsz.app.ui.fragment.baby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.db.BabyGrowRecordContract;
import com.zennonix.shandsz.app.ui.domain.BabyGrowRecord;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;
import com.zennonix.shandsz.app.ui.widgets.SlideView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class Fragment_Baby_Grow_Record extends Fragment implements SlideView.OnSlideListener, AdapterView.OnItemClickListener{

	private View contentView;
	private MainActivity mMainActivity;
	private Context context;
	private ListView growRecordList;
	/**
	 * getView reads rows from this field while getCount uses the adapter's own list, so
	 * refreshData hands the new list to the adapter to keep both the same object.
	 */
	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	private GrowRecordListAdapter recordAdapter;
	/**
	 * Marks where an image goes inside a remark, and is also the span text an image is drawn over.
	 */
	private static String REPLACESTR = "<IMG/>";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		mMainActivity = (MainActivity) this.getActivity();
		context = mMainActivity;
		mMainActivity.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.baby_home_title_bg));
		final ImageButton ib_back = (ImageButton)mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.ib_acb_main_back);
		final TextView topBar_mid_tv = (TextView) mMainActivity.getSupportActionBar().getCustomView().findViewById(R.id.tv_acb_main_title);
		topBar_mid_tv.setText("成长记录");
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replaces this fragment in the shared container without adding it to the back
				// stack.
				FragmentTransaction t= mMainActivity.getSupportFragmentManager().beginTransaction();
				Fragment_Baby_Grow frag_home = new Fragment_Baby_Grow();
				t.replace(R.id.lin_home_frag, frag_home);
				t.commit();
			}
		});
		// The view is kept across onCreateView calls, and a reused view is first detached by
		// clearing its old parent, because adding a view that already has a parent throws.
		if(contentView==null){
			contentView = inflater.inflate(R.layout.fragment_baby_grow_record, null);
		}else{
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if(vgp!=null){
				vgp.removeAllViews();
			}
		}
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		growRecordList = (ListView) contentView.findViewById(R.id.grow_recordList);
		initData();
		return contentView;
	}
	

	private void initData() {
		BabyGrowRecord record = new BabyGrowRecord();
		List<BabyGrowRecord> recordList = BabyGrowRecordContract.query(record);
		// mMessageItems outlives the view, so without the clear a reused fragment would list each
		// record twice.
		mMessageItems.clear();
		for(BabyGrowRecord babyGrowRecord : recordList){
			MessageItem item = new MessageItem();
			item.tid = babyGrowRecord.getTid();
			item.imgs = babyGrowRecord.getImgs();
			item.creat_time = babyGrowRecord.getCreat_time();
			item.remark = babyGrowRecord.getRemark();
			mMessageItems.add(item);  
		}
		recordAdapter = new GrowRecordListAdapter(context, mMessageItems);
		growRecordList.setAdapter(recordAdapter);
		growRecordList.setOnItemClickListener(this);
	}
	
	/**
	 * 成长记录
	 *
	 */
	class GrowRecordListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private List<MessageItem> list;
		
		public GrowRecordListAdapter(Context context, List<MessageItem> list) {
			inflater = LayoutInflater.from(context);
			if (list != null) {
				this.list = list;
			} else {
				this.list = new ArrayList<MessageItem>();
			}
		}
		

		public int getCount() {
			return list.size();
		}

		public Object getItem(int postion) {
			return list.get(postion);
		}

		public long getItemId(int postion) {
			return postion;
		}

		/**
		 * Casting convertView holds because every row returned here is a SlideView whose tag
		 * carries its ViewHolder.
		 */
		public View getView(int postion, View convertView, ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;  
			ViewHolder vh;
            if (slideView == null) {  
                View itemView = inflater.inflate(R.layout.grow_record_list_item, null);
                slideView = new SlideView(mMainActivity);  
                slideView.setContentView(itemView);  
  
                vh = new ViewHolder(slideView);  
                slideView.setOnSlideListener(Fragment_Baby_Grow_Record.this);  
                slideView.setTag(vh);  
            } else {  
                vh= (ViewHolder) slideView.getTag();  
            } 
			MessageItem item = mMessageItems.get(postion);
			item.slideView = slideView;
			// A recycled row may still be slid open from its previous item, so it is shrunk before
			// binding.
			item.slideView.shrink();
			final int tid = item.tid;
			vh.grow_record_time.setText(item.creat_time);
			vh.deleteHolder.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
					// refreshData re-queries after the delete so the row disappears.
					BabyGrowRecordContract.delete(tid);
					refreshData();
                }
            });
			
			initRemark(vh,item.remark,item.imgs);
			return slideView;
			
		}
        
		public void setList(List<MessageItem> list) {
			this.list = list;
		}
	}
	private class ViewHolder{
		
	   public TextView grow_record_time;
	   public TextView grow_record_remark;
	   public TextView deleteHolder;
	   
	   ViewHolder(View view){
		   grow_record_time = (TextView) view.findViewById(R.id.grow_record_time);
		   grow_record_remark = (TextView) view.findViewById(R.id.grow_record_remark);
		   deleteHolder = (TextView)view.findViewById(R.id.delete);
	   }
	   	
	}
	
	/**
	 * Splits remark on REPLACESTR and appends each part plus a newline, then appends the image at
	 * the same index of the comma-separated imgs. For remark "a<IMG/>b" with imgs "u1", it shows
	 * a, image u1, then b, and the missing second image ends the loop. Trailing empty parts are
	 * dropped by split, so "a<IMG/>" yields only a.
	 */
	private void initRemark(ViewHolder vh,String remark,String imgs){
		String[] remarkArr = remark.split(REPLACESTR);
		String[] imgsArr = imgs.split(",");
		int len = remarkArr.length;	
			// Cleared because a recycled view still holds the previous row's text and append would
			// add to it.
			vh.grow_record_remark.setText("");
			// stops at the first text part without a matching image
			try{
				for(int i = 0; i < len; i++){
					SpannableString spanStr = new SpannableString(remarkArr[i]);
					vh.grow_record_remark.append(spanStr);
					vh.grow_record_remark.append("\n");
					
					String imgUrl = imgsArr[i];
				    Bitmap bitmap = ZthzUtil.getBitmap(imgUrl);  
				    ImageSpan imageSpan = new ImageSpan(mMainActivity, bitmap);         
				    SpannableString img = new SpannableString(REPLACESTR);
				    // The span covers all six placeholder characters so they are drawn as the
				    // bitmap.
				    img.setSpan(imageSpan, 0, REPLACESTR.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				    vh.grow_record_remark.append(img);
				}
			}catch(Exception e){
				
			}

	}
	

	  
	    private SlideView mLastSlideViewWithStatusOn;  
	    /**
	     * A slide from any other row shrinks the remembered row, and a status of 2 makes the
	     * sliding row the remembered one.
	     */
	    public void onSlide(View view, int status) {  
	  
	        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {  
	            mLastSlideViewWithStatusOn.shrink();  
	        }  
	  
	        if (status == 2) {  
	            mLastSlideViewWithStatusOn = (SlideView) view;  
	        }  
	    }  
	    
	    
	/**
	 * Row data copied from a BabyGrowRecord, and slideView is the row view it was last bound to.
	 */
	public class MessageItem{
		public Integer tid;
		public String imgs;
		public String remark;
		public String creat_time;
		public SlideView slideView;  
	}	 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("", "Test onItemClick position = " + position);
	}
	
	/**
	 * Unlike initData, this queries with a null filter and builds a new list rather than clearing
	 * the old one.
	 */
	private void refreshData(){
			mMessageItems = new ArrayList<MessageItem>();
			List<BabyGrowRecord> recordList = BabyGrowRecordContract.query(null);
			for(BabyGrowRecord babyGrowRecord : recordList){
				MessageItem item = new MessageItem();
				item.tid = babyGrowRecord.getTid();
				item.imgs = babyGrowRecord.getImgs();
				item.creat_time = babyGrowRecord.getCreat_time();
				item.remark = babyGrowRecord.getRemark();
				mMessageItems.add(item);  
			}
			recordAdapter.setList(mMessageItems);
			recordAdapter.notifyDataSetChanged();
	}
}
