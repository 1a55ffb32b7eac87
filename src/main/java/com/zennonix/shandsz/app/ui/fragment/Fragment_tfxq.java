/*
 * Shows the list given to setRecordList in a ListView through TFXQAdapter. The list must be set
 * before the view is first created, because the adapter is built only on that first pass; later
 * passes return the cached view after detaching it from its old parent.
 */
package com.zennonix.shandsz.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennonix.shandsz.app.ui.R;
import com.zennonix.shandsz.app.ui.domain.Record;

import java.util.List;

public class Fragment_tfxq extends Fragment {
	View contentView;
	ListView listview;
	List<Record> tongfangList;

	public void setRecordList(List<Record> list) {
		tongfangList = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_tfxq, null);
			initViews();
		} else {
			ViewGroup vgp = (ViewGroup) contentView.getParent();
			if (vgp != null) {
				vgp.removeAllViews();
			}
		}
		return contentView;
	}

	private void initViews() {
		listview = (ListView) contentView.findViewById(R.id.listview_yjxq_list);
		// 创建一个Adapter的实例
		TFXQAdapter adapter = new TFXQAdapter(getActivity(), tongfangList);
		// 设置适配器
		listview.setAdapter(adapter);
	}

}
