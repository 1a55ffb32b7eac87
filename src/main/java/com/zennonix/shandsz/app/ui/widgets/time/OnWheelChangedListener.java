package com.zennonix.shandsz.app.ui.widgets.time;

/**
 * 滚轮改变监听器
 */
public interface OnWheelChangedListener {
	/**
	 * 当前项更改后触发回调。
	 * @param wheel 滚轮视图 
	 * @param oldValue 老的当前项
	 * @param newValue 新的当前项
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
