/*
 * A focusable PopupWindow that lists strings in a ListView. The list is backed by an ArrayAdapter
 * that uses the widget_pop_select_item row layout. Callers add items and a click listener. Each
 * showAsDropDown call sizes the popup to the anchor's current width before showing it below the
 * anchor.
 */
package com.zennonix.shandsz.app.ui.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zennonix.shandsz.app.ui.R;

/**
 * Drop-down list of choices shown under a field, as wide as the field.
 */
public class PopMedicineConfigSelect extends PopupWindow {
	private ListView listView;
	private ArrayAdapter<String> adapter;

	public PopMedicineConfigSelect(Context context) {
		super(context);
		listView = new ListView(context);
		adapter = new ArrayAdapter<String>(context, R.layout.widget_pop_select_item);
		listView.setAdapter(adapter);
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that setOutsideTouchable can close the popup on a touch
		// outside it.
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.widget_popup_bg)));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * Items are appended to the existing ones and duplicates are kept, so calling this twice lists
	 * everything twice.
	 */
	public void addItems(String[] items) {
		for (String item : items) {
			adapter.add(item);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	@Override
	public void showAsDropDown(View anchor) {
		// The width is read on each show, so the anchor must already be laid out. An unmeasured
		// anchor has width 0.
		setWidth(anchor.getWidth());
		super.showAsDropDown(anchor);
	}
}
