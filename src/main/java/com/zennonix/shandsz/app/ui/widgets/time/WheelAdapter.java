package com.zennonix.shandsz.app.ui.widgets.time;

/**
 * 滚轮视图适配器
 */
public interface WheelAdapter {
	/**
	 * 获取项目的数量
	 * @return 项目的数量
	 */
	public int getItemsCount();
	
	/**
	 * 获取一个项目
	 * @param index 项目的索引 
	 */
	public String getItem(int index);
	
	/**
	 * 获取项目的最大长度
	 */
	public int getMaximumLength();
}
