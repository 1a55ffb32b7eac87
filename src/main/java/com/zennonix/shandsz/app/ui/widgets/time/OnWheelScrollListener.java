package com.zennonix.shandsz.app.ui.widgets.time;

/**
 * 滚轮滚动监听器
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始时调用。
	 * @param wheel 正在滚动的滚轮视图
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动结束时调用。
	 * @param wheel 停止滚动的滚轮视图
	 */
	void onScrollingFinished(WheelView wheel);
}
