/*
 * Stores and reads timestamped records in one SQLite table through the shared helper
 * Constant.dbHelper. Entry names the columns and SQL holds the create and drop statements for
 * them. insert, update and delete write rows keyed by the ts column, and the query methods turn
 * rows back into Record objects. insert refuses a timestamp that already has a row, and update
 * falls back to insert when none exists. Every read path builds a Record the same way: it parses
 * integer columns from their string form, parses tiwen as a double, and hands the two JSON text
 * columns to Record.BuShuFu and Record.DongPei.
 */
package com.zennonix.shandsz.app.ui.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.domain.Record;

import java.util.ArrayList;
import java.util.List;

public class BiaoZhuContract {

	// Inner class that defines the table contents
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "biaozhu";
		/**
		 * Auto-incremented primary key. insert and update never set it, so SQLite assigns it, and
		 * it is never copied into a Record.
		 */
		public static final String COLUMN_NAME_tid = "tid";
		/**
		 * Lookup key for every write and query. The schema does not declare it unique, so one row
		 * per timestamp holds only through the existence check in insert.
		 */
		public static final String COLUMN_NAME_ts = "ts";
		public static final String COLUMN_NAME_tongfang = "tongfang";
		public static final String COLUMN_NAME_jiandang = "jiandang";
		public static final String COLUMN_NAME_jinzhouqi = "jinzhouqi";
		public static final String COLUMN_NAME_jianceBchao = "jianceBchao";
		public static final String COLUMN_NAME_nanfangzhunbei = "nanfangzhunbei";
		public static final String COLUMN_NAME_dayezhen = "dayezhen";
		public static final String COLUMN_NAME_quruan = "quruan";
		public static final String COLUMN_NAME_yizhi = "yizhi";
		/**
		 * Holds the JSON text from Record.DongPei.toJsonString and is read back through the
		 * Record.DongPei constructor.
		 */
		public static final String COLUMN_NAME_dongpeixufei = "dongpeixufei";
		public static final String COLUMN_NAME_xiaohuipeitai = "xiaohuipeitai";
		/**
		 * Declared INTEGER but read with Double.parseDouble. Under SQLite's INTEGER affinity a
		 * fractional value such as 36.5 stays stored as a real number, and a whole value such as
		 * 37 reads back as "37", which parses to 37.0.
		 */
		public static final String COLUMN_NAME_tiwen = "tiwen";
		/**
		 * Holds the JSON text from Record.BuShuFu.toJsonString and is read back through the
		 * Record.BuShuFu constructor.
		 */
		public static final String COLUMN_NAME_bushufu = "bushufu";
	}

	public abstract static class SQL {
		private static final String TEXT_TYPE = " TEXT";
		private static final String INTEGER_TYPE = " INTEGER";
		private static final String COMMA_SEP = ",";

		/**
		 * Every INTEGER column except tid defaults to -1, while the two TEXT columns have no
		 * default and stay NULL when left out. insert and update set all of them, so the defaults
		 * apply only to rows written by other means.
		 */
		public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME + "("
				+ Entry.COLUMN_NAME_tid + INTEGER_TYPE +" NOT NULL"+ " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP + Entry.COLUMN_NAME_ts
				+ INTEGER_TYPE+" DEFAULT -1" + COMMA_SEP + Entry.COLUMN_NAME_tongfang + INTEGER_TYPE+" DEFAULT -1" + COMMA_SEP
				+ Entry.COLUMN_NAME_jiandang + INTEGER_TYPE+" DEFAULT -1" + COMMA_SEP + Entry.COLUMN_NAME_jinzhouqi + INTEGER_TYPE+" DEFAULT -1"
				+ COMMA_SEP + Entry.COLUMN_NAME_jianceBchao
				+ INTEGER_TYPE+" DEFAULT -1" + COMMA_SEP + Entry.COLUMN_NAME_nanfangzhunbei + INTEGER_TYPE+" DEFAULT -1"
				+ COMMA_SEP + Entry.COLUMN_NAME_dayezhen
				+ INTEGER_TYPE+" DEFAULT -1" + COMMA_SEP + Entry.COLUMN_NAME_quruan + INTEGER_TYPE+" DEFAULT -1" + COMMA_SEP
				+ Entry.COLUMN_NAME_yizhi + INTEGER_TYPE+" DEFAULT -1" + COMMA_SEP + Entry.COLUMN_NAME_dongpeixufei + TEXT_TYPE
				+ COMMA_SEP + Entry.COLUMN_NAME_xiaohuipeitai + INTEGER_TYPE+" DEFAULT -1" + COMMA_SEP + Entry.COLUMN_NAME_tiwen
				+ INTEGER_TYPE+" DEFAULT -1" + COMMA_SEP + Entry.COLUMN_NAME_bushufu + TEXT_TYPE + ")";

		/**
		 * Removes the table and all its rows. The IF EXISTS clause lets it run even when the table
		 * was never created.
		 */
		public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;
	}

	public static long replace(Record record) {
		return 0L;
	}

	/**
	 * Returns -1 when a row with this timestamp already exists, and otherwise the row id from
	 * SQLiteDatabase.insert, which is also -1 on failure. Callers therefore cannot tell a
	 * duplicate from a failed write by the value alone.
	 */
	public static long insert(Record record) {
		// queryByTs reads and parses the whole matching row, so a stored row with a NULL integer
		// column makes this check throw before anything is written.
		if (queryByTs(record.getTimeStamp()) != null) {
			return -1;
		}

		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();

		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		// Every column except tid is set here, so a new row never relies on the DEFAULT -1 values.
		values.put(Entry.COLUMN_NAME_ts, record.getTimeStamp());
		values.put(Entry.COLUMN_NAME_tongfang, record.getTongFang());
		values.put(Entry.COLUMN_NAME_jiandang, record.getJianDang());
		values.put(Entry.COLUMN_NAME_jinzhouqi, record.getJinZhouQi());
		values.put(Entry.COLUMN_NAME_jianceBchao, record.getJianCeBChao());
		values.put(Entry.COLUMN_NAME_nanfangzhunbei, record.getNanFangZhunBei());
		values.put(Entry.COLUMN_NAME_dayezhen, record.getDaYeZhen());
		values.put(Entry.COLUMN_NAME_quruan, record.getQuRuan());
		values.put(Entry.COLUMN_NAME_yizhi, record.getYiZhi());
		// toJsonString is called on the two nested objects, so getDongPeiXuFei and getBuShuFu must
		// not return null, or a NullPointerException is raised before the write.
		values.put(Entry.COLUMN_NAME_dongpeixufei, record.getDongPeiXuFei().toJsonString());
		values.put(Entry.COLUMN_NAME_xiaohuipeitai, record.getXiaoHuiPeiTai());
		values.put(Entry.COLUMN_NAME_bushufu, record.getBuShuFu().toJsonString());
		values.put(Entry.COLUMN_NAME_tiwen, record.getTiwen());

		// Insert the new row, returning the primary key value of the new row
		long newRowId;
		// The values are never empty, so the null column hack argument is never needed.
		newRowId = db.insert(Entry.TABLE_NAME, null, values);
		return newRowId;
	}

	/**
	 * Removes every row whose ts equals the given text and returns how many rows were removed,
	 * which is 0 when none match.
	 */
	public static int delete(String ts) {
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Define 'where' part of query.
		String selection = Entry.COLUMN_NAME_ts + "=?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { ts };
		// Issue SQL statement.
		int deletedRows = db.delete(Entry.TABLE_NAME, selection, selectionArgs);
		return deletedRows;
	}

	/**
	 * When no row has this timestamp, the work goes to insert, and its row id, cast to int, is
	 * returned in place of a row count. For example, on an empty table the call returns the new
	 * tid, such as 1. When a row exists it returns the number of rows changed, which is 1 for a
	 * single match.
	 */
	public static int update(Record record) {
		if (queryByTs(record.getTimeStamp()) == null) {
			return (int) insert(record);
		}

		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();

		// New value for one or more columns
		ContentValues values = new ContentValues();
		// ts is rewritten with the same value used in the where clause, so the row keeps its key.
		values.put(Entry.COLUMN_NAME_ts, record.getTimeStamp());
		values.put(Entry.COLUMN_NAME_tongfang, record.getTongFang());
		values.put(Entry.COLUMN_NAME_jiandang, record.getJianDang());
		values.put(Entry.COLUMN_NAME_jinzhouqi, record.getJinZhouQi());
		values.put(Entry.COLUMN_NAME_jianceBchao, record.getJianCeBChao());
		values.put(Entry.COLUMN_NAME_nanfangzhunbei, record.getNanFangZhunBei());
		values.put(Entry.COLUMN_NAME_dayezhen, record.getDaYeZhen());
		values.put(Entry.COLUMN_NAME_quruan, record.getQuRuan());
		values.put(Entry.COLUMN_NAME_yizhi, record.getYiZhi());
		values.put(Entry.COLUMN_NAME_dongpeixufei, record.getDongPeiXuFei().toJsonString());
		values.put(Entry.COLUMN_NAME_xiaohuipeitai, record.getXiaoHuiPeiTai());
		values.put(Entry.COLUMN_NAME_bushufu, record.getBuShuFu().toJsonString());
		values.put(Entry.COLUMN_NAME_tiwen, record.getTiwen());
		// Which row to update, based on the timestamp
		String selection = Entry.COLUMN_NAME_ts + "=?";
		// The long is bound as text, for example 1500000000000 becomes "1500000000000". SQLite
		// applies the column's INTEGER affinity in the comparison, so it still matches the stored
		// integer.
		String[] selectionArgs = { record.getTimeStamp() + "" };

		// If several rows share the timestamp, all of them receive the same values.
		int count = db.update(Entry.TABLE_NAME, values, selection, selectionArgs);

		return count;
	}

	/**
	 * No selection and no sort order, so every row comes back in whatever order SQLite yields.
	 */
	public static List<Record> qureyAll() {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

		Cursor cursor = db.query(Entry.TABLE_NAME, // The table to query
				null, // The columns to return
				null, // The columns for the WHERE clause
				null, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				null // The sort order
		);

		List<Record> beans = new ArrayList<Record>();
		while (cursor.moveToNext()) {
			Record bean = new Record();
			// Each column is fetched as a string and then parsed. A NULL in any parsed column
			// gives a null string, and the parse throws.
			bean.setTimeStamp(Long.parseLong(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_ts))));
			bean.setBuShuFu(new Record.BuShuFu(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_bushufu))));
			bean.setDaYeZhen(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_dayezhen))));
			bean.setDongPeiXuFei(new Record.DongPei(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_dongpeixufei))));
			bean.setJianCeBChao(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jianceBchao))));
			bean.setJianDang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jiandang))));
			bean.setJinZhouQi(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jinzhouqi))));
			bean.setNanFangZhunBei(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_nanfangzhunbei))));
			bean.setQuRuan(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_quruan))));
			bean.setTongFang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_tongfang))));
			bean.setXiaoHuiPeiTai(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_xiaohuipeitai))));
			bean.setYiZhi(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_yizhi))));
			// tiwen goes through Double.parseDouble, so both integer and real storage read back as
			// a double.
			bean.setTiwen(Double.parseDouble(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_tiwen))));
			beans.add(bean);
		}
		cursor.close();
		return beans;
	}

	/**
	 * Both bounds are strict. With startTs 100 and endTs 200, rows with ts 101 through 199 are
	 * returned, but not those with ts 100 or 200. Results are sorted by ts, ascending by SQLite's
	 * default.
	 */
	public static List<Record> qureyBetwinTime(long startTs, long endTs) {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = Entry.COLUMN_NAME_ts + ">? and " + Entry.COLUMN_NAME_ts + "<?";
		String[] selectionArgs = { startTs + "", endTs + "" };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = Entry.COLUMN_NAME_ts;

		Cursor cursor = db.query(Entry.TABLE_NAME, // The table to query
				null, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
		);

		List<Record> beans = new ArrayList<Record>();
		while (cursor.moveToNext()) {
			Record bean = new Record();
			bean.setTimeStamp(Long.parseLong(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_ts))));
			bean.setBuShuFu(new Record.BuShuFu(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_bushufu))));
			bean.setDaYeZhen(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_dayezhen))));
			bean.setDongPeiXuFei(new Record.DongPei(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_dongpeixufei))));
			bean.setJianCeBChao(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jianceBchao))));
			bean.setJianDang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jiandang))));
			bean.setJinZhouQi(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jinzhouqi))));
			bean.setNanFangZhunBei(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_nanfangzhunbei))));
			bean.setQuRuan(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_quruan))));
			bean.setTongFang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_tongfang))));
			bean.setXiaoHuiPeiTai(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_xiaohuipeitai))));
			bean.setYiZhi(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_yizhi))));
			bean.setTiwen(Double.parseDouble(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_tiwen))));
			beans.add(bean);
			// Logs each built record at info level as it is added.
			Log.i("qureyBetwinTime", bean.toString());
		}
		cursor.close();
		return beans;

	}
	
	/**
	 * Same range and ordering as qureyBetwinTime, but keeps only rows whose tongfang is above 0,
	 * which excludes the -1 default and 0.
	 */
	public static List<Record> qureyTongFangBetwinTime(long startTs, long endTs) {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		// The 0 threshold is written into the SQL text rather than bound, so only the two
		// timestamps take placeholders.
		String selection = Entry.COLUMN_NAME_ts + ">? and " + Entry.COLUMN_NAME_ts + "<? and "+ Entry.COLUMN_NAME_tongfang+">0";
		String[] selectionArgs = { startTs + "", endTs + "" };

		// How you want the results sorted in the resulting Cursor
		String sortOrder = Entry.COLUMN_NAME_ts;

		Cursor cursor = db.query(Entry.TABLE_NAME, // The table to query
				null, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
		);

		List<Record> beans = new ArrayList<Record>();
		while (cursor.moveToNext()) {
			Record bean = new Record();
			bean.setTimeStamp(Long.parseLong(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_ts))));
			bean.setBuShuFu(new Record.BuShuFu(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_bushufu))));
			bean.setDaYeZhen(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_dayezhen))));
			bean.setDongPeiXuFei(new Record.DongPei(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_dongpeixufei))));
			bean.setJianCeBChao(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jianceBchao))));
			bean.setJianDang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jiandang))));
			bean.setJinZhouQi(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jinzhouqi))));
			bean.setNanFangZhunBei(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_nanfangzhunbei))));
			bean.setQuRuan(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_quruan))));
			bean.setTongFang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_tongfang))));
			bean.setXiaoHuiPeiTai(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_xiaohuipeitai))));
			bean.setYiZhi(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_yizhi))));
			bean.setTiwen(Double.parseDouble(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_tiwen))));
			beans.add(bean);
			// Uses the same log tag as qureyBetwinTime, so output from the two methods cannot be
			// told apart by tag.
			Log.i("qureyBetwinTime", bean.toString());
		}
		cursor.close();
		return beans;

	}

	/**
	 * Returns the first row with this exact timestamp, or null when moveToFirst finds no rows.
	 * insert and update both use this null result to decide whether a row exists.
	 */
	public static Record queryByTs(long ts) {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = Entry.COLUMN_NAME_ts + "=?";
		String[] selectionArgs = { ts + "" };

		Cursor cursor = db.query(Entry.TABLE_NAME, // The table to query
				null, // The columns to return
				selection, // The columns for the WHERE clause
				selectionArgs, // The values for the WHERE clause
				null, // don't group the rows
				null, // don't filter by row groups
				null // The sort order
				);

		Record bean = null;
		if (cursor.moveToFirst()) {
			bean = new Record();
			bean.setTimeStamp(Long.parseLong(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_ts))));
			bean.setBuShuFu(new Record.BuShuFu(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_bushufu))));
			bean.setDaYeZhen(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_dayezhen))));
			bean.setDongPeiXuFei(new Record.DongPei(cursor.getString(cursor.getColumnIndex(BiaoZhuContract.Entry.COLUMN_NAME_dongpeixufei))));
			bean.setJianCeBChao(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jianceBchao))));
			bean.setJianDang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jiandang))));
			bean.setJinZhouQi(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_jinzhouqi))));
			bean.setNanFangZhunBei(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_nanfangzhunbei))));
			bean.setQuRuan(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_quruan))));
			bean.setTongFang(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_tongfang))));
			bean.setXiaoHuiPeiTai(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_xiaohuipeitai))));
			bean.setYiZhi(Integer.parseInt(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_yizhi))));
			bean.setTiwen(Double.parseDouble(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_tiwen))));
			// The cursor is closed on both branches, so the returned Record never depends on an
			// open cursor.
			cursor.close();
		} else {
			cursor.close();
		}

		return bean;
	}

}
