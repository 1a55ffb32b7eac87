package com.zennonix.shandsz.app.ui.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zennonix.shandsz.app.ui.R;

/**
 * Bottom popup for choosing a picture: the pick button goes to the caller's listener, the
 * cancel button closes the popup. It wraps its PopupWindow so that showAtLocation has the one
 * View form its callers use.
 */
public class SelectPicPopupWindow {
	private PopupWindow window;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		View view = context.getLayoutInflater().inflate(R.layout.widget_select_pic, null);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
