/*
 * Shows the stored custom reminders in a list and takes over the shared action bar, setting its
 * title and making its back button finish MainActivity. onCreateView must run first, because it
 * stores the activity, the AlarmManager and the inflated layout that initViews, the adapter and
 * the click handlers all use. Tapping a row shows its full remark in a dialog, while the links
 * inside a row edit or delete it. Deleting cancels each listed alarm id with its record, deletes
 * the reminder and rebuilds the adapter from a new query. Text passed to setAlarmcontext before
 * the view exists is shown in a mask dialog.
 */
package com.zennonix.shandsz.app.ui.fragment.tixing;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.ZidingyiTixingAlarmReceiver;
import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.db.ZidingyiTixingContract;
import com.zennonix.shandsz.app.ui.domain.ZidingyiTixing;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the custom reminders. The add button and each row's edit link swap
 * Fragment_settting_tixing into R.id.lin_home_frag. Each row's delete link cancels that row's
 * alarms and removes its records. The 告知提醒 row swaps in Fragment_GaoZhiTixing the same way.
 */
public class Fragment_tixing extends Fragment implements View.OnClickListener {
	/**
	 * 上下文对象
	 */
	private MainActivity mMainActivity;
	/**
	 * Set by callers through setAlarmcontext before the view is built; onCreateView reads it once.
	 */
	private String alarmcontext;
	/**
	 * Only stored and returned through its getter and setter; nothing in this class reads it.
	 */
	private String alarmtype;
	/**
	 * 闹钟管理器
	 */
	private AlarmManager am;

	/**
	 * Kept after the first inflate so a re-created view reuses the same layout, and initViews
	 * rewires it each time.
	 */
	private View contentView;

	private ListView tixing_list;

	/**
	 * Replaced by a new instance in shuxinList after each delete.
	 */
	private ListAdapter listAdapter;

	private ImageView add_tixing_btn;

	/**
	 * 弹出对话框，做背景遮罩
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainActivity = (MainActivity) getActivity();
		// Stored here because the adapter's quxiaoAlarm cancels alarms through it.
		am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE); 
		/**
		 * 标题栏设置
		 */
		mMainActivity.getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.tixing_home_title_bg));
		// The action bar's custom view must already hold these two views, or findViewById returns
		// null and the calls below throw.
		ImageButton ib_back = (ImageButton) mMainActivity.getSupportActionBar()
				.getCustomView().findViewById(R.id.ib_acb_main_back);

		TextView tv=(TextView) mMainActivity.getSupportActionBar()
				.getCustomView().findViewById(R.id.tv_acb_main_title);
		tv.setText("自定义提醒");
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes the hosting activity rather than popping a fragment.
				mMainActivity.finish();
			}
		});

		/**
		 * 复用已有布局时先从原父容器中移除
		 */
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_tixing, null);
		} else {
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if (vgp != null) {
				// removeAllViews clears every child of the old parent, which frees contentView to
				// be returned again.
				vgp.removeAllViews();
			}
		}
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// initViews queries the reminders again, so each creation shows current data.
		initViews();
		
		// A fresh dialog is made on each creation, and it must exist before showDialogMsg uses it.
		dialog = new Dialog(mMainActivity, R.style.dialog_translucent);
		// Both null and the empty string skip the dialog.
		if(alarmcontext!=null&&!alarmcontext.equals("")){
			showDialogMsg(alarmcontext, true);
		}
		return contentView;
	}

	private void showDialogMsg(String msg, boolean isCanceledTouchOutside) {
		// Layout, size and offsets are fixed here; only the message and the touch-outside flag
		// vary.
		ZthzUtil.maskLayerDialog(dialog, R.layout.mask_layout, msg, null, null,
				400, 120, 0, 0, isCanceledTouchOutside);
	}

	private void initViews() {
		tixing_list = (ListView) contentView.findViewById(R.id.tixing_list);
		// This list only feeds the first adapter; later refreshes query again in shuxinList.
		final List<ZidingyiTixing> list = ZidingyiTixingContract.query(null);
		listAdapter = new ListAdapter(mMainActivity, list);
		tixing_list.setAdapter(listAdapter);
		
		add_tixing_btn = (ImageView) contentView
				.findViewById(R.id.add_tixing_btn);
		add_tixing_btn.setOnClickListener(this);
		contentView.findViewById(R.id.gaozhi_tixing_btn).setOnClickListener(this);
		
		tixing_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表刷新后会换成新的适配器，从当前适配器中取数据
				final ZidingyiTixing zdyTixing = (ZidingyiTixing) listAdapter.getItem(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mMainActivity);
				// The leading tabs shift the title and message text to the right inside the
				// dialog.
				builder.setTitle("\t\t\t\t\t\t\t\t\t\t\t\t\t自定义内容");
				builder.setMessage("\t\t\t\t"
						+ zdyTixing.getRemark());
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The button only dismisses the dialog.
								return;
							}
						});
				builder.show();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_tixing_btn:
			FragmentTransaction t = mMainActivity.getSupportFragmentManager()
					.beginTransaction();
			Fragment_settting_tixing frag_home = new Fragment_settting_tixing();
			// Neither transaction is added to the back stack, so system back does not return to
			// this list.
			t.replace(R.id.lin_home_frag, frag_home);
			t.commit();
			break;
		case R.id.gaozhi_tixing_btn:
			FragmentTransaction gt = mMainActivity.getSupportFragmentManager().beginTransaction();
			gt.replace(R.id.lin_home_frag, new Fragment_GaoZhiTixing());
			gt.commit();
			break;
		default:
			break;
		}

	}
	
	/**
	 *刷新列表数据 
	 */
	private void shuxinList(){
		List<ZidingyiTixing> list = ZidingyiTixingContract.query(null);
		listAdapter = new ListAdapter(mMainActivity, list);
		tixing_list.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 *  数据适配器
	 */
	class ListAdapter extends BaseAdapter {
		/**
		 * Never null, because the constructor substitutes an empty list.
		 */
		private List<ZidingyiTixing> list;
		private LayoutInflater inflater;

		public ListAdapter(Context context, List<ZidingyiTixing> list) {
			inflater = LayoutInflater.from(context);
			if (list != null) {
				this.list = list;
			} else {
				this.list = new ArrayList<ZidingyiTixing>();
			}
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int postion) {
			return this.list.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			// Ids are plain positions, not reminder ids.
			return postion;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row's
			// listeners capture only their own reminder.
			View itemView = inflater.inflate(R.layout.zidingyi_tixing_list,
					null);
			TextView tixing_time = (TextView) itemView
					.findViewById(R.id.tixing_time);
			TextView tixing_time_descript = (TextView) itemView
					.findViewById(R.id.tixing_time_descript);
			TextView tixing_remark = (TextView) itemView
					.findViewById(R.id.tixing_remark);
			TextView tixing_edit = (TextView) itemView
					.findViewById(R.id.tixing_edit);
			TextView tixing_delete = (TextView) itemView
					.findViewById(R.id.tixing_delete);
			final ZidingyiTixing zdyTixing = this.list.get(postion);

			tixing_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					FragmentTransaction t = mMainActivity
							.getSupportFragmentManager().beginTransaction();
					Fragment_settting_tixing frag_home = new Fragment_settting_tixing();
					// The reminder's tid is set on the new fragment before the transaction
					// commits.
					frag_home.setZidingyiTixingId(zdyTixing.getTid());
					t.replace(R.id.lin_home_frag, frag_home);
					t.commit();
				}
			});

			tixing_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mMainActivity);
					builder.setTitle("提示");
					builder.setMessage("您确定要删除吗？");
					// The positive slot is labelled 取消 and just dismisses; deletion runs from the
					// negative 确定 button.
					builder.setPositiveButton("取消", null);
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Alarms and their records go first, using the comma-separated
									// id string, then the reminder row by tid, and last the list
									// is rebuilt from a fresh query.
									deleteTixing(zdyTixing.getTixingId());	
									ZidingyiTixingContract.delete(zdyTixing.getTid());
									shuxinList();
								}
							});
					builder.show();
				}
			});

			tixing_time.setText(zdyTixing.getTixingTime());
			tixing_time_descript.setText(zdyTixing.getTimeDescribe());
			String remark = zdyTixing.getRemark();
			// A remark of 14 or more characters keeps its first 14 and gains six dots; for
			// example, 20 characters show as 14 plus "......", and exactly 14 still gets the dots.
			if (remark.length() >= 14) {
				remark = remark.substring(0, 14) + "......";
			}
			tixing_remark.setText(remark);

			return itemView;
		}
		
		/**
		 * 取消前一次的设定
		 * @param txIdsStr
		 */
		private void deleteTixing(String  txIdsStr){
			// For "12,,15" split gives "12", "", "15"; the empty piece is skipped and alarms 12
			// and 15 are cancelled, while trailing empty pieces are already dropped by split.
			String[] txIDs = txIdsStr.split(",");
			for(String id : txIDs){
				if(!id.trim().equals("")){
					quxiaoAlarm(Integer.parseInt(id));
				}
			}
			
		}
		
		private void quxiaoAlarm(int tixingId){
			Intent intent = new Intent(getActivity(),ZidingyiTixingAlarmReceiver.class);
			// cancel only removes an alarm set with a PendingIntent of the same request code and
			// an equal intent, so tixingId must be the code the alarm was scheduled with.
			PendingIntent pi = PendingIntent.getBroadcast(getActivity() , tixingId, intent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);
			
			// The record with this id is deleted whether or not an alarm was pending.
			TixingRecordContract.delete(tixingId);
		}

		/**
		 * Does not notify the ListView, so callers must call notifyDataSetChanged afterwards.
		 */
		public void setList(List<ZidingyiTixing> list) {
			this.list = list;
		}

	}

 

	public String getAlarmcontext() {
		return alarmcontext;
	}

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
