package com.zennonix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Tab button of the main bottom bar (radioGroup_main).
 */
public class MyRadioButton extends RadioButton {

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
