/*
 * Declares one callback, inintLayout, that receives a Dialog to set up.
 */
package com.zennonix.shandsz.app.ui.utils;

import android.app.Dialog;

/**
 * 遮罩层
 */
public interface MaskLayerDialog  {
	
	void inintLayout(Dialog dialog);
	
}
