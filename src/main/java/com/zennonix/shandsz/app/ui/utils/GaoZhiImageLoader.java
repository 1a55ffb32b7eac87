/*
 * Maps stage names to drawable ids in two static tables, filled with three stages the first time
 * getGaoZhiImageLoader runs. The singleton must be fetched before getImage or get20Image, since
 * both tables stay empty until then; putImage and put20Image add or replace entries.
 */
package com.zennonix.shandsz.app.ui.utils;

import com.zennonix.shandsz.app.ui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 按阶段获取图标资源
 */
public class GaoZhiImageLoader {
	private static Map<String,Integer> IMAGEMAP = new HashMap<String, Integer>();
	private static Map<String,Integer> IMAGE20MAP = new HashMap<String, Integer>();
	private static GaoZhiImageLoader gaozhi ;
	
	private GaoZhiImageLoader(){}
	
	public static GaoZhiImageLoader getGaoZhiImageLoader(){
		if(gaozhi!=null){
			return gaozhi;
		}else{
			gaozhi = new GaoZhiImageLoader();
			
			IMAGEMAP.put("第一阶段", R.drawable.gztx_tb_03);
			IMAGEMAP.put("第二阶段", R.drawable.gztx_tb_07);
			IMAGEMAP.put("第三阶段", R.drawable.gztx_tb_10);
			
			
			IMAGE20MAP.put("第一阶段", R.drawable.gztx_tb_20_03);
			IMAGE20MAP.put("第二阶段", R.drawable.gztx_tb_20_07);
			IMAGE20MAP.put("第三阶段", R.drawable.gztx_tb_20_10);
			return gaozhi;
		}
	}
	
	public int getImage(String key){
		// A key with no entry makes the unboxing to int throw NullPointerException.
		return IMAGEMAP.get(key);
	}
	
	public void putImage(String key,Integer resid){
		IMAGEMAP.put(key, resid);
	}
	
	public int get20Image(String key){
		return IMAGE20MAP.get(key);
	}
	
	public void put20Image(String key,Integer resid){
		IMAGE20MAP.put(key, resid);
	}
	
}
