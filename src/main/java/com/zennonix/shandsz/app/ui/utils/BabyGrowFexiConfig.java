/*
 * Holds one private map from string keys to int arrays, created empty.
 */
package com.zennonix.shandsz.app.ui.utils;

import java.util.HashMap;
import java.util.Map;

public class BabyGrowFexiConfig {
	/**
	 * 男婴身高
	 */
	private Map<String, int[]> BOYHEIGHT_WHO = new HashMap<String, int[]>();
	
}
