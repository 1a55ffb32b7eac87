/*
 * Holds one dated record of integer fields, two nested value objects and a temperature, and
 * renders it as text through toString. BuShuFu keeps nine symptom flags and DongPei keeps seven
 * integers; each can be rebuilt from the JSON string its toJsonString produces, because the
 * constructor and the serializer use the same order or keys. Record holds both nested objects by
 * reference, so edits made through a getter change the stored record.
 */
package com.zennonix.shandsz.app.ui.domain;

import org.json.JSONArray;
import org.json.JSONObject;

public class Record {

	private long timeStamp;
	
	private int tongFang;
	private int jianDang;
	private int jinZhouQi;
	private int jianCeBChao;
	private int nanFangZhunBei;
	private int daYeZhen;
	/**
	 * Unlike the other ints, which default to 0, this starts at -1, so toString prints quRuan=-1
	 * until the setter runs.
	 */
	private int quRuan = -1;
	private int yiZhi;
	/**
	 * Starts as a non-null instance so toString can call dongpei.toJsonString() on a fresh Record;
	 * passing null to the setter makes toString throw NullPointerException.
	 */
	private DongPei dongpei = new DongPei();
	private int xiaoHuiPeiTai;
	
	private BuShuFu buShuFu = new BuShuFu();  //不适反应

	private double tiwen = 0;    //体温
	
	
	
	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getTongFang() {
		return tongFang;
	}

	public void setTongFang(int tongFang) {
		this.tongFang = tongFang;
	}

	public int getJianDang() {
		return jianDang;
	}

	public void setJianDang(int jianDang) {
		this.jianDang = jianDang;
	}

	public int getJinZhouQi() {
		return jinZhouQi;
	}

	public void setJinZhouQi(int jinZhouQi) {
		this.jinZhouQi = jinZhouQi;
	}

	public int getJianCeBChao() {
		return jianCeBChao;
	}

	public void setJianCeBChao(int jianCeBChao) {
		this.jianCeBChao = jianCeBChao;
	}

	public int getNanFangZhunBei() {
		return nanFangZhunBei;
	}

	public void setNanFangZhunBei(int nanFangZhunBei) {
		this.nanFangZhunBei = nanFangZhunBei;
	}

	public int getDaYeZhen() {
		return daYeZhen;
	}

	public void setDaYeZhen(int daYeZhen) {
		this.daYeZhen = daYeZhen;
	}

	public int getQuRuan() {
		return quRuan;
	}

	public void setQuRuan(int quRuan) {
		this.quRuan = quRuan;
	}

	public int getYiZhi() {
		return yiZhi;
	}

	public void setYiZhi(int yiZhi) {
		this.yiZhi = yiZhi;
	}

	/**
	 * Returns the stored instance itself, so changing its public fields changes this Record.
	 */
	public DongPei getDongPeiXuFei() {
		return dongpei;
	}

	public void setDongPeiXuFei(DongPei dongPeiXuFei) {
		dongpei = dongPeiXuFei;
	}

	public int getXiaoHuiPeiTai() {
		return xiaoHuiPeiTai;
	}

	public void setXiaoHuiPeiTai(int xiaoHuiPeiTai) {
		this.xiaoHuiPeiTai = xiaoHuiPeiTai;
	}


	public BuShuFu getBuShuFu() {
		return buShuFu;
	}

	public void setBuShuFu(BuShuFu buShuFu) {
		this.buShuFu = buShuFu;
	}

	public double getTiwen() {
		return tiwen;
	}

	public void setTiwen(double tiwen) {
		this.tiwen = tiwen;
	}

	@Override
	public String toString() {
		// The DongPei part is written as JSON. On a fresh Record it reads
		// dongPeiXuFei={"remainCount":-1,...,"tixingDay":-1}.
		String jinliStr = String.format("tongFang=%d,jianDang=%d,jinZhouQi=%d,jianCeBChao=%d,nanFangZhunBei=%d,daYeZhen=%d,quRuan=%d,yiZhi=%d,dongPeiXuFei=%s,xiaoHuiPeiTai=%d", 
				tongFang,jianDang,jinZhouQi,jianCeBChao,nanFangZhunBei,daYeZhen,quRuan,yiZhi,dongpei.toJsonString(),xiaoHuiPeiTai);
		// BuShuFu contributes its symptom-label text rather than its JSON, so a record with no
		// flags set ends up with "bushufuStr=,timeStamp=...".
		String contextStr = String.format(",bushufuStr=%s,timeStamp=%d", buShuFu.toString(),timeStamp);
		return jinliStr+contextStr;
	}




	public static class BuShuFu {
		public boolean isTouTong; //头痛
		public boolean isOuTu;   //呕吐
		public boolean isFuXie;  //腹泻
		public boolean isZhuiZhang;  //小腹坠胀
		public boolean isRuFangZhang;  //乳房胀痛
		public boolean isBaiDaiYiChang; //白带异常
		public boolean isFuTong;   //腹痛
		public boolean isGanMao;  //感冒
		public boolean isQiTa; //其他
		
		public BuShuFu() {
			isTouTong = false;
			isOuTu = false;
			isFuXie = false;
			isZhuiZhang = false;
			isRuFangZhang = false;
			isBaiDaiYiChang = false;
			isFuTong = false;
			isGanMao = false;
			isQiTa = false;
		}
		
		/**
		 * Expects a JSON array of at least nine booleans, in the order toJsonString writes them.
		 * If parsing fails or an index is missing, the exception is printed and swallowed. Flags
		 * read before the failure keep their values and the rest stay false.
		 */
		public BuShuFu(String jsonStr) {
			try {
				JSONArray jsonArr = new JSONArray(jsonStr);
				isTouTong = jsonArr.getBoolean(0);
				isOuTu = jsonArr.getBoolean(1);
				isFuXie = jsonArr.getBoolean(2);
				isZhuiZhang = jsonArr.getBoolean(3);
				isRuFangZhang = jsonArr.getBoolean(4);
				isBaiDaiYiChang = jsonArr.getBoolean(5);
				isFuTong = jsonArr.getBoolean(6);
				isGanMao = jsonArr.getBoolean(7);
				isQiTa = jsonArr.getBoolean(8);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 是否有任一不适症状
		 * @return 有任一个返回true
		 */
		public boolean isAnyTrue() {
			// True as soon as any one of the nine flags is set; false only when all nine are
			// false.
			if(isTouTong || isOuTu || isFuXie || isZhuiZhang || isRuFangZhang || isBaiDaiYiChang || isFuTong || isGanMao || isQiTa) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Writes all nine flags in constructor index order, with the last entry closing the array;
		 * for example, only isOuTu set gives
		 * "[false,true,false,false,false,false,false,false,false]".
		 */
		public String toJsonString() {
			String ret = "[";
			if(isTouTong) {
				ret += "true,";
			}else {
				ret += "false,";
			}
			if(isOuTu) {
				ret += "true,";
			}else {
				ret += "false,";
			}
			if(isFuXie) {
				ret += "true,";
			}else {
				ret += "false,";
			}
			if(isZhuiZhang) {
				ret += "true,";
			}else {
				ret += "false,";
			}
			if(isRuFangZhang) {
				ret += "true,";
			}else {
				ret += "false,";
			}
			if(isBaiDaiYiChang) {
				ret += "true,";
			}else {
				ret += "false,";
			}
			if(isFuTong) {
				ret += "true,";
			}else {
				ret += "false,";
			}
			if(isGanMao) {
				ret += "true,";
			}else {
				ret += "false,";
			}
			if(isQiTa) {
				ret += "true]";
			}else {
				ret += "false]";
			}
			return ret;
		}
		
		@Override
		public String toString() {
			// Each set flag appends its label followed by a full-width comma, so a non-empty
			// result always ends with that comma and no flags give "".
			String toStr = "";
			toStr += isTouTong?"头痛，":"";
			toStr += isOuTu?"呕吐，":"";
			toStr += isFuXie?"腹泻，":"";
			toStr += isZhuiZhang?"小腹坠胀，":"";
			toStr += isRuFangZhang?"乳房胀痛，":"";
			toStr += isBaiDaiYiChang?"白带异常，":"";
			toStr += isFuTong?"腹痛，":"";
			toStr += isGanMao?"感冒，":"";
			toStr += isQiTa?"其它，":"";
			return toStr;
		}
		
	}


	
	public static class DongPei {
		public int remainCount;
		public int xufeiYear;
		public int toYear;
		public int toMonth;
		public int tixingYear;
		public int tixingMonth;
		public int tixingDay;
		
		/**
		 * -1 in every field marks the value as not yet set, and toJsonString writes it as is.
		 */
		public DongPei() {
			remainCount = -1;
			xufeiYear = -1;
			toYear = -1;
			toMonth = -1;
			tixingYear = -1;
			tixingMonth = -1;
			tixingDay = -1;
		}
		
		/**
		 * Each getInt throws on a missing or non-integer key, which is caught and printed. Fields
		 * parsed before the failure keep their values, but later ones stay at Java's default 0,
		 * not the -1 the no-argument constructor uses.
		 */
		public DongPei(String jsonStr) {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				remainCount = obj.getInt("remainCount");
				xufeiYear = obj.getInt("xufeiYear");
				toYear = obj.getInt("toYear");
				toMonth = obj.getInt("toMonth");
				tixingYear = obj.getInt("tixingYear");
				tixingMonth = obj.getInt("tixingMonth");
				tixingDay = obj.getInt("tixingDay");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public String toJsonString() {
			// The key names match those the JSON constructor reads, so new
			// DongPei(d.toJsonString()) restores all seven values.
			String ret =  "{\"remainCount\":"+remainCount+",\"xufeiYear\":"+xufeiYear;
			ret += ",\"toYear\":"+toYear+",\"toMonth\":"+toMonth;
			ret += ",\"tixingYear\":"+tixingYear+",\"tixingMonth\":"+tixingMonth;
			ret += ",\"tixingDay\":"+tixingDay+"}";
			return ret;
		}
		
	}
	
	
	
}
