/*
 * Builds growth reference tables from the first sheet of a JXL workbook, one lazily filled static
 * map per sex and measure. Each getter parses the given stream only while its map is null and
 * afterwards returns the cached map, ignoring any new stream. A failed parse stores null, so the
 * next call parses again.
 */
package com.zennonix.shandsz.app.ui.utils;

import com.zennonix.shandsz.app.ui.vo.BabyWHOVo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * 从Excel读取婴幼儿身高、体重、BMI的生长标准数据，按月龄缓存
 */
public class JxlExcelForBabyGrowFenxi {

	public static Map<String, BabyWHOVo> boyHeightMap;
	public static Map<String, BabyWHOVo> boyWeightMap;
	public static Map<String, BabyWHOVo> boyBMIMap;

	public static Map<String, BabyWHOVo> girlHeightMap;
	public static Map<String, BabyWHOVo> girlWeightMap;
	public static Map<String, BabyWHOVo> girlBMIMap;

	public static Map<String, BabyWHOVo> getBoyHeightMap(InputStream is) {
		if (boyHeightMap != null) {
			return boyHeightMap;
		} else {
			boyHeightMap = initMap(is);
			return boyHeightMap;
		}
	}

	public static Map<String, BabyWHOVo> getBoyWeightMap(InputStream is) {
		if (boyWeightMap != null) {
			return boyWeightMap;
		} else {
			boyWeightMap = initMap(is);
			return boyWeightMap;
		}
	}

	public static Map<String, BabyWHOVo> getBoyBMIMap(InputStream is) {
		if (boyBMIMap != null) {
			return boyBMIMap;
		} else {
			boyBMIMap = initMap(is);
			return boyBMIMap;
		}
	}

	public static Map<String, BabyWHOVo> getGirlHeightMap(InputStream is) {
		if (girlHeightMap != null) {
			return girlHeightMap;
		} else {
			girlHeightMap = initMap(is);
			return girlHeightMap;
		}
	}
	public static Map<String, BabyWHOVo> getGirlWeightMap(InputStream is) {
		if (girlWeightMap != null) {
			return girlWeightMap;
		} else {
			girlWeightMap = initMap(is);
			return girlWeightMap;
		}
	}
	public static Map<String, BabyWHOVo> getGirlBMIMap(InputStream is) {
		if (girlBMIMap != null) {
			return girlBMIMap;
		} else {
			girlBMIMap = initMap(is);
			return girlBMIMap;
		}
	}

	private static Map<String, BabyWHOVo> initMap(InputStream is) {
		Map<String, BabyWHOVo> babyMap = new HashMap<String, BabyWHOVo>();
		try {
			Workbook rwb = Workbook.getWorkbook(is);
			// 根据索引获取特定的sheet标签
			Sheet rs = rwb.getSheet(0);
			int rows = rs.getRows();
			// Row 0 is skipped as a header, and row i is stored under key "i", so the second sheet
			// row becomes "1".
			for (int i = 1; i < rows; i++) {
				Cell[] cellArr = rs.getRow(i);
				int cells = cellArr.length;
				BabyWHOVo vo = new BabyWHOVo();
				vo.setMonth(String.valueOf(i));
				// Columns 0 to 6 map in order to the seven setters below; extra columns are
				// ignored, and a shorter row leaves later values unset. A non-numeric cell throws
				// NumberFormatException, which the catches below do not handle.
				for (int j = 0; j < cells; j++) {
					switch (j) {
					case 0:
						vo.setF3sd(Double.valueOf(cellArr[j].getContents()));
						break;
					case 1:
						vo.setF2sd(Double.valueOf(cellArr[j].getContents()));
						break;
					case 2:
						vo.setF1sd(Double.valueOf(cellArr[j].getContents()));
						break;
					case 3:
						vo.setMedian(Double.valueOf(cellArr[j].getContents()));
						break;
					case 4:
						vo.setZ1sd(Double.valueOf(cellArr[j].getContents()));
						break;
					case 5:
						vo.setZ2sd(Double.valueOf(cellArr[j].getContents()));
						break;
					case 6:
						vo.setZ3sd(Double.valueOf(cellArr[j].getContents()));
						break;
					default:
						break;
					}
				}
				babyMap.put(String.valueOf(i), vo);
			}
		} catch (BiffException e) {
			// Either failure discards the partial map and returns null.
			babyMap = null;
			e.printStackTrace();
		} catch (IOException e) {
			babyMap = null;
		}
		return babyMap;

	}
}
