/*
 * Maps PharmacyHelper objects to and from one SQLite table and holds the schema text used to
 * create or drop it. Entry names the table and columns. SQL builds the CREATE and DROP statements
 * from those names. The static methods write and read rows through the shared Constant.dbHelper.
 * Writes put every data field, so a field left null is stored as NULL. Reads copy every column
 * back into a fresh PharmacyHelper. Both query methods build a WHERE clause only from the
 * non-blank filter fields and sort the same way: one returns all matches, the other only the
 * first.
 */
package com.zennonix.shandsz.app.ui.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.domain.PharmacyHelper;

import java.util.ArrayList;
import java.util.List;

public class PharmacyHelperContract {
	
	/**
	 * Column names shared by the CREATE statement, the ContentValues keys in insert and update,
	 * and the cursor lookups in the query methods, so a name changed here changes all of them
	 * together.
	 */
	public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "pharmacy_pelper";
        /**
         * The only key: insert never puts it, so SQLite assigns it, and update matches rows on it.
         */
        public static final String COLUMN_NAME_tid = "tid";//药片表tid(自动增长)
        public static final String COLUMN_NAME_drug_name = "drug_name";//药片名称
        public static final String COLUMN_NAME_drug_type = "drug_type";//药品类型
        public static final String COLUMN_NAME_dosage = "dosage";	//服用剂量
        public static final String COLUMN_NAME_pharmacy_way = "pharmacy_way";//服用方式
        public static final String COLUMN_NAME_injection = "injection";//注射方式
        public static final String COLUMN_NAME_begin_time = "begin_time";// 开始时间
        public static final String COLUMN_NAME_end_time = "end_time";//结束时间
        public static final String COLUMN_NAME_first_alarm_state = "first_alarm_state";//第一次提醒的状态
        public static final String COLUMN_NAME_second_alarm_state = "second_alarm_state";//第二次提醒的状态
        public static final String COLUMN_NAME_third_alarm_state = "third_alarm_state";//第三次提醒的状态
        public static final String COLUMN_NAME_alarm_tixingidstr = "alarm_tixingidstr";//闹铃Id
        public static final String COLUMN_NAME_alarm_time = "alarm_time";//闹铃时间
        public static final String COLUMN_NAME_frequency = "frequency";//提醒频率
    }
	
	public static abstract class SQL {
		private static final String TEXT_TYPE = " TEXT";
	    private static final String DATE_TYPE = " DATE";
	    private static final String INTEGER_TYPE = " INTEGER";
	    private static final String COMMA_SEP = ",";
		/**
		 * Each type constant already starts with a space and another " " is added, so each column
		 * has two spaces before its type, which SQLite accepts. SQLite has no DATE storage class;
		 * that declared type gets NUMERIC affinity, so time text that does not read as a number is
		 * kept as text. With AUTOINCREMENT, tid values keep growing and are not handed out again
		 * after deletes.
		 */
		public static final String SQL_CREATE_ENTRIES = 
					"CREATE TABLE " + Entry.TABLE_NAME + "(" +
	        		Entry.COLUMN_NAME_tid + INTEGER_TYPE+" NOT NULL PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
	                Entry.COLUMN_NAME_drug_name + " " + TEXT_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_drug_type + " " + TEXT_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_dosage + " " + TEXT_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_pharmacy_way + " " + TEXT_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_injection + " " + TEXT_TYPE + COMMA_SEP + 
	                Entry.COLUMN_NAME_begin_time + " " + DATE_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_end_time + " " + DATE_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_first_alarm_state + " " + INTEGER_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_second_alarm_state + " " + INTEGER_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_third_alarm_state + " " + INTEGER_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_alarm_time + " " + TEXT_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_alarm_tixingidstr + " " + TEXT_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_frequency + " " + TEXT_TYPE +
	                 ")";

	             
		/**
		 * IF EXISTS lets this run even when the table was never created.
		 */
		public static final String SQL_DELETE_ENTRIES =
	                "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;
		
	}
	
	/**
	 * 插入一条数据(添加药品信息)
	 * @param ph
	 * @return 新行的id,ph为null时返回-1
	 */
	public static long insert(PharmacyHelper ph) {
		// Starts at -1, the same value SQLiteDatabase.insert returns on failure, so callers test
		// one value for both a null argument and a failed insert.
		long value = -1;
		if (ph == null) {
			return value;
		}
		
		// Gets the data repository in write mode
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Puts all thirteen data columns but leaves tid out, so the AUTOINCREMENT key is
		// generated; because tid is an INTEGER PRIMARY KEY, the row id returned below is the new
		// tid.
		ContentValues values = new ContentValues();
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_drug_name, ph.getDrug_name());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_drug_type, ph.getDrug_type());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_dosage, ph.getDosage());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_pharmacy_way, ph.getPharmacy_way());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_injection, ph.getInjection());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_begin_time, ph.getBegin_time());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_end_time, ph.getEnd_time());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_first_alarm_state, ph.getFirst_alarm_state());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_second_alarm_state, ph.getSecond_alarm_state());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_third_alarm_state, ph.getThird_alarm_state());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_alarm_tixingidstr, ph.getAlarm_tixingidstr());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_alarm_time, ph.getAlarm_time());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_frequency, ph.getFrequency());
		value = db.insert(PharmacyHelperContract.Entry.TABLE_NAME, null, values);
		return value;
	}
	
	
	/**
	 * 根据tid更新数据
	 * @param ph
	 * @return 更新的行数,ph或tid为null时返回-1
	 */
	public static int update(PharmacyHelper ph) {
		// -1 marks a refused argument, as distinct from 0, which the update returns when no row
		// has this tid.
		int value = -1;
		if (ph == null || ph.getTid() == null) {
			return value;
		}
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// 新值  
		ContentValues values = new ContentValues();  
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_drug_name, ph.getDrug_name());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_drug_type, ph.getDrug_type());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_dosage, ph.getDosage());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_pharmacy_way, ph.getPharmacy_way());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_injection, ph.getInjection());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_begin_time, ph.getBegin_time());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_end_time, ph.getEnd_time());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_first_alarm_state, ph.getFirst_alarm_state());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_second_alarm_state, ph.getSecond_alarm_state());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_third_alarm_state, ph.getThird_alarm_state());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_alarm_tixingidstr, ph.getAlarm_tixingidstr());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_alarm_time, ph.getAlarm_time());
		values.put(PharmacyHelperContract.Entry.COLUMN_NAME_frequency, ph.getFrequency());
		String where = PharmacyHelperContract.Entry.COLUMN_NAME_tid + "=?";  
		// Selection arguments are strings, so tid 7 becomes "7"; the INTEGER affinity of the tid
		// column turns it back into a number for the comparison.
		String[] whereArgs = { ph.getTid() + "" };  
		value = db.update(PharmacyHelperContract.Entry.TABLE_NAME, values, where, whereArgs);
		return value;
	}
	
	
	/**
	 * 查询数据(只支持药名、起止时间的搜索)
	 * @param ph
	 * @return
	 */
	public static  List<PharmacyHelper> query(PharmacyHelper ph) {
		// A null argument becomes an empty filter, so every row is returned.
		if (ph == null) {
			ph = new PharmacyHelper();
		}
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		// 查询条件
		StringBuffer where = new StringBuffer("");
		List<String> valus = new ArrayList<String>();
		
		// A blank or whitespace-only name adds no condition; otherwise the untrimmed name must
		// match exactly.
		if (ph.getDrug_name() != null && !ph.getDrug_name().trim().equals("")) {
			where.append(PharmacyHelperContract.Entry.COLUMN_NAME_drug_name + " = ? ");
			valus.add(ph.getDrug_name());
		}
		if (ph.getBegin_time() != null && !ph.getBegin_time().trim().equals("")) {
			// Every clause appended here is longer than five characters, so a length above 5 just
			// means an earlier clause exists and " and " must join them. With name and begin set,
			// the clause reads "drug_name = ?  and begin_time >= ? " and the args are [name,
			// begin].
			if (where.length() > 5) {
				where.append(" and ");
			}
			where.append(PharmacyHelperContract.Entry.COLUMN_NAME_begin_time + " >= ? ");
			valus.add(ph.getBegin_time());
		}
		if (ph.getEnd_time() != null && !ph.getEnd_time().trim().equals("")) {
			if (where.length() > 5) {
				where.append(" and ");
			}
			where.append(PharmacyHelperContract.Entry.COLUMN_NAME_end_time + " >= ? ");
			valus.add(ph.getEnd_time());
		}
		// Copies the arguments in list order, which matches the order the ? marks were appended;
		// the three if blocks must keep the same order as their add calls.
		String[] valuss = new String[valus.size()];
		for (int i = 0; i < valuss.length; i++) {
			valuss[i] = valus.get(i);
		}
		
		// An empty selection adds no WHERE clause, so every row is returned. The order is
		// begin_time ascending, and end_time descending among rows with equal begin_time.
		Cursor cursor = db.query(PharmacyHelperContract.Entry.TABLE_NAME, null, where.toString(), valuss, null, null, PharmacyHelperContract.Entry.COLUMN_NAME_begin_time + "," + 
				PharmacyHelperContract.Entry.COLUMN_NAME_end_time +
				" desc");
		List<PharmacyHelper> phs = new ArrayList<PharmacyHelper>();
		while (cursor.moveToNext()) {
			PharmacyHelper p = new PharmacyHelper();
			// tid is read as text and parsed, so a NULL value stays null instead of becoming a
			// number.
			String tid = cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_tid));
			p.setTid(tid != null ? Integer.valueOf(Integer.parseInt(tid)) : null);
			p.setDrug_name(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_drug_name)));
			p.setDrug_type(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_drug_type)));
			p.setDosage(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_dosage)));
			p.setPharmacy_way(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_pharmacy_way)));
			p.setInjection(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_injection)));
			p.setBegin_time(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_begin_time)));
			p.setEnd_time(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_end_time)));
			p.setFirst_alarm_state(cursor.getInt(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_first_alarm_state)));
			p.setSecond_alarm_state(cursor.getInt(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_second_alarm_state)));
			p.setThird_alarm_state(cursor.getInt(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_third_alarm_state)));
			p.setAlarm_time(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_alarm_time)));
			p.setAlarm_tixingidstr(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_alarm_tixingidstr)));
			p.setFrequency(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_frequency)));
			phs.add(p);
		}
		cursor.close();
		return phs;
	}
	
	
	/**
	 * 查询数据(根据药名和时间查询,返回第一条)
	 * @param ph
	 * @return 没有匹配时返回null
	 */
	public static  PharmacyHelper queryByNameTime(PharmacyHelper ph) {
		// Same filter building as query, but the time tests form a containment check. The row's
		// begin_time must be at or before the given begin, and its end_time at or after the given
		// end. A row spanning day 1 to day 30 matches a given begin of day 10 and end of day 20.
		if (ph == null) {
			ph = new PharmacyHelper();
		}
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		// 查询条件
		StringBuffer where = new StringBuffer("");
		List<String> valus = new ArrayList<String>();
		
		if (ph.getDrug_name() != null && !ph.getDrug_name().trim().equals("")) {
			where.append(PharmacyHelperContract.Entry.COLUMN_NAME_drug_name + " = ? ");
			valus.add(ph.getDrug_name());
		}
		if (ph.getBegin_time() != null && !ph.getBegin_time().trim().equals("")) {
			if (where.length() > 5) {
				where.append(" and ");
			}
			where.append(" datetime("+PharmacyHelperContract.Entry.COLUMN_NAME_begin_time + ",'localtime') <= datetime(?,'localtime')");
			valus.add(ph.getBegin_time());
		}
		if (ph.getEnd_time() != null && !ph.getEnd_time().trim().equals("")) {
			if (where.length() > 5) {
				where.append(" and ");
			}
			where.append(" datetime(" + PharmacyHelperContract.Entry.COLUMN_NAME_end_time+",'localtime') >= datetime(?,'localtime')");
			valus.add(ph.getEnd_time());
		}
		String[] valuss = new String[valus.size()];
		for (int i = 0; i < valuss.length; i++) {
			valuss[i] = valus.get(i);
		}
		
		// With this ordering, "first" means the matching row with the earliest begin_time, and on
		// a tie the latest end_time.
		Cursor cursor = db.query(PharmacyHelperContract.Entry.TABLE_NAME, null, where.toString(), valuss, null, null, PharmacyHelperContract.Entry.COLUMN_NAME_begin_time + "," + 
				PharmacyHelperContract.Entry.COLUMN_NAME_end_time +
				" desc");
		List<PharmacyHelper> phs = new ArrayList<PharmacyHelper>();
		while (cursor.moveToNext()) {
			PharmacyHelper p = new PharmacyHelper();
			String tid = cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_tid));
			p.setTid(tid != null ? Integer.valueOf(Integer.parseInt(tid)) : null);
			p.setDrug_name(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_drug_name)));
			p.setDrug_type(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_drug_type)));
			p.setDosage(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_dosage)));
			p.setPharmacy_way(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_pharmacy_way)));
			p.setInjection(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_injection)));
			p.setBegin_time(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_begin_time)));
			p.setEnd_time(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_end_time)));
			p.setFirst_alarm_state(cursor.getInt(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_first_alarm_state)));
			p.setSecond_alarm_state(cursor.getInt(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_second_alarm_state)));
			p.setThird_alarm_state(cursor.getInt(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_third_alarm_state)));
			p.setAlarm_time(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_alarm_time)));
			p.setAlarm_tixingidstr(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_alarm_tixingidstr)));
			p.setFrequency(cursor.getString(cursor.getColumnIndex(PharmacyHelperContract.Entry.COLUMN_NAME_frequency)));
			phs.add(p);
		}
		cursor.close();
		// Every matching row is still built into the list, but only the first is returned; null
		// means nothing matched.
		return phs .size() > 0 ? phs.get(0) : null;
	}
	
}
