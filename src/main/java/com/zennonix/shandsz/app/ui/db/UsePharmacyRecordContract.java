/*
 * Stores medication-use periods in the usepharmacyrecord SQLite table and maps its rows to and
 * from PharmacyZhouQiRecord objects through static methods that all get their database from the
 * shared Constant.dbHelper. Entry names the table and columns, and SQL builds the create and drop
 * statements from those names. Writes go through insert, update and delete, all keyed on the tid
 * column; update falls back to insert when queryByTID finds no row. Reads filter by tid, by
 * pharmacy name, by exact start time or by a time window. Each read method closes its cursor
 * before returning, and no method closes a database handle.
 */
package com.zennonix.shandsz.app.ui.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.domain.PharmacyZhouQiRecord;
import com.zennonix.shandsz.app.ui.domain.Record;

import java.util.ArrayList;
import java.util.List;

public class UsePharmacyRecordContract {
	/**
	 * Column names used by the DDL in SQL and by most lookups below. The time-window selections
	 * write start, end and type as literal strings, so renaming one of these constants also means
	 * changing those strings.
	 */
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "usepharmacyrecord";
		public static final String COLUMN_NAME_tid = "tid";
		public static final String COLUMN_NAME_pharmacy_name = "pharmacy_name";
		public static final String COLUMN_NAME_type = "type";
		public static final String COLUMN_NAME_start = "start";
		public static final String COLUMN_NAME_end = "end";
	}

	public static abstract class SQL {
		private static final String TEXT_TYPE = " TEXT";
		private static final String INTEGER_TYPE = " INTEGER";
		private static final String COMMA_SEP = ",";
		/**
		 * tid is an AUTOINCREMENT primary key, so SQLite assigns it on insert. type and start are
		 * NOT NULL with a default of -1. end also defaults to -1 but is not NOT NULL, so it may
		 * hold NULL. pharmacy_name is plain nullable TEXT.
		 */
		public static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
				+ UsePharmacyRecordContract.Entry.TABLE_NAME + "("
				+ Entry.COLUMN_NAME_tid
				+ " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
				+ COMMA_SEP
				+ Entry.COLUMN_NAME_pharmacy_name
				+ TEXT_TYPE
				+ COMMA_SEP
				+ Entry.COLUMN_NAME_type
				+ " INTEGER NOT NULL DEFAULT -1"
				+ COMMA_SEP
				+ Entry.COLUMN_NAME_start
				+ INTEGER_TYPE
				+ " NOT NULL DEFAULT -1" + COMMA_SEP + Entry.COLUMN_NAME_end
				+ INTEGER_TYPE + " DEFAULT -1" + ")";

		/**
		 * IF EXISTS lets this run on a database where the table was never created.
		 */
		public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
				+ UsePharmacyRecordContract.Entry.TABLE_NAME;
	}

	
	/**
	 * 仅当该 tid 的记录不存在时插入，否则返回 -1
	 * 
	 * @param record
	 * @return
	 */
	public static long insert(PharmacyZhouQiRecord record) {

		// The result stays -1 when a row with this tid already exists, which is the same value
		// SQLiteDatabase.insert returns on failure.
		long id = -1;
		// The tid is used only for this existence check and is not put into the values. The new
		// row therefore gets a fresh tid from AUTOINCREMENT, and the returned row id equals that
		// tid because an INTEGER PRIMARY KEY is the rowid.
		if (UsePharmacyRecordContract.queryByTID(record.getTid()) == null) {
			SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put(UsePharmacyRecordContract.Entry.COLUMN_NAME_type,
					record.getType());
			values.put(UsePharmacyRecordContract.Entry.COLUMN_NAME_pharmacy_name,
					record.getPharmacy_name());
			values.put(UsePharmacyRecordContract.Entry.COLUMN_NAME_start,
					record.getStart());
			values.put(UsePharmacyRecordContract.Entry.COLUMN_NAME_end,
					record.getEnd());
			id = db.insert(UsePharmacyRecordContract.Entry.TABLE_NAME, null, values);
		}
		return id;
	}

	/**
	 * 未实现，始终返回 0
	 * 
	 * @param record
	 * @return
	 */
	public static long replace(Record record) {
		return 0;
	}

	public static int delete(PharmacyZhouQiRecord record) {
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Define 'where' part of query.
		String selection = Entry.COLUMN_NAME_tid + "=?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { record.getTid() + "" };
		// Returns the number of rows removed: 0 when no row has this tid, and at most 1 because
		// tid is the primary key.
		int count = db.delete(Entry.TABLE_NAME, selection, selectionArgs);
		return count;

	}

	public static int update(PharmacyZhouQiRecord record) {
		int count = -1;
		// When the tid is missing, the update becomes an insert and the long row id is cast to
		// int. The result is then a new tid (or -1) rather than a row count, and the stored tid
		// can differ from record.getTid().
		if (UsePharmacyRecordContract.queryByTID(record.getTid()) == null) {
			count = (int) UsePharmacyRecordContract.insert(record);
		} else {

			SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(UsePharmacyRecordContract.Entry.COLUMN_NAME_type,
					record.getType());
			values.put(UsePharmacyRecordContract.Entry.COLUMN_NAME_pharmacy_name,
					record.getPharmacy_name());
			values.put(UsePharmacyRecordContract.Entry.COLUMN_NAME_start,
					record.getStart());
			values.put(UsePharmacyRecordContract.Entry.COLUMN_NAME_end,
					record.getEnd());
			// Which row to update, based on the ID
			String selection = UsePharmacyRecordContract.Entry.COLUMN_NAME_tid + "=?";
			String[] selectionArgs = { record.getTid() + "" };

			// Overwrites type, name, start and end of the matching row, so count is 1 here.
			count = db.update(UsePharmacyRecordContract.Entry.TABLE_NAME, values, selection,
					selectionArgs);
		}
		return count;
	}

	/**
	 * 查询全部用药记录
	 * 
	 * @return
	 */
	public static List<PharmacyZhouQiRecord> qureyAll() {

		// No selection and no ORDER BY, so every row comes back in whatever order SQLite yields.
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		Cursor c = db.query(UsePharmacyRecordContract.Entry.TABLE_NAME, null, null,
				null, null, null, null);
		List<PharmacyZhouQiRecord> recordList = new ArrayList<PharmacyZhouQiRecord>();
		while (c.moveToNext()) {

			PharmacyZhouQiRecord temp = new PharmacyZhouQiRecord();
			temp.setTid(c.getInt(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_tid)));
			temp.setPharmacy_name(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_pharmacy_name)));
			// type, start and end are read as strings and then parsed, so each must hold numeric
			// text. The -1 defaults satisfy this, but a NULL end makes Long.parseLong throw
			// NumberFormatException.
			temp.setType(Integer.parseInt(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_type))));
			temp.setStart(Long.parseLong(c
					.getString(c
							.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_start))));
			temp.setEnd(Long.parseLong(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_end))));

			recordList.add(temp);
		}
		c.close();
		return recordList;
	}

	/**
	 * 查询开始或结束时间落在时间段内的数据，按开始时间排序
	 * 
	 * @param startTime
	 * @param timeEnd
	 */
	public static List<PharmacyZhouQiRecord> qureyBetwinTime(long startTime,
			long timeEnd) {

		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

		// Both bounds are strict, and a row matches when either its start or its end lies strictly
		// inside the window. With startTime=100 and timeEnd=200, a row 150..300 matches by start
		// and a row 50..150 matches by end. A row 50..300, which spans the whole window, does not
		// match, and neither does 100..200, whose ends only touch the bounds.
		String selection = "(start" + ">? and start<?) or (end>? and end<?)";
		// Each bound appears twice because the placeholders are bound in order. INTEGER column
		// affinity is applied to the text arguments, so SQLite compares them as numbers.
		String[] selectionArgs = { startTime + "", timeEnd + "", startTime + "",
				timeEnd + "" };

		// Rows come back ascending by start, which is SQLite's default direction.
		String sortOrder = UsePharmacyRecordContract.Entry.COLUMN_NAME_start;
		Cursor c = db.query(UsePharmacyRecordContract.Entry.TABLE_NAME, null,
				selection, selectionArgs, null, null, sortOrder);
		List<PharmacyZhouQiRecord> recordList = new ArrayList<PharmacyZhouQiRecord>();
		while (c.moveToNext()) {

			PharmacyZhouQiRecord temp = new PharmacyZhouQiRecord();
			temp.setTid(c.getInt(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_tid)));
			temp.setPharmacy_name(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_pharmacy_name)));
			temp.setType(Integer.parseInt(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_type))));
			temp.setStart(Long.parseLong(c
					.getString(c
							.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_start))));
			temp.setEnd(Long.parseLong(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_end))));

			recordList.add(temp);
			Log.i("qureyBetwinTime", temp.toString());
		}
		c.close();
		return recordList;
	}

	/**
	 * 查询 nowTime 落在开始与结束时间之间的数据
	 * 
	 * @param nowTime
	 */
	public static List<PharmacyZhouQiRecord> qureyByNowTime(long nowTime) {

		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

		// Both ends are inclusive: for a row with start=100 and end=200, nowTime 100 and 200 match
		// but 201 does not. A row still holding the -1 end default never matches a non-negative
		// nowTime.
		String selection = "(start <= ? and end >= ?)";
		String[] selectionArgs = { nowTime + "", nowTime + "" };

		String sortOrder = UsePharmacyRecordContract.Entry.COLUMN_NAME_start;
		Cursor c = db.query(UsePharmacyRecordContract.Entry.TABLE_NAME, null,
				selection, selectionArgs, null, null, sortOrder);
		List<PharmacyZhouQiRecord> recordList = new ArrayList<PharmacyZhouQiRecord>();
		while (c.moveToNext()) {

			PharmacyZhouQiRecord temp = new PharmacyZhouQiRecord();
			temp.setTid(c.getInt(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_tid)));
			temp.setPharmacy_name(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_pharmacy_name)));
			temp.setType(Integer.parseInt(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_type))));
			temp.setStart(Long.parseLong(c
					.getString(c
							.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_start))));
			temp.setEnd(Long.parseLong(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_end))));

			recordList.add(temp);
		}
		c.close();
		return recordList;
	}

	/**
	 * 按类型查询 nowTime 落在开始与结束时间之间的数据
	 * 
	 * @param type
	 * @param nowTime
	 */
	public static List<PharmacyZhouQiRecord> qureyByNowTime(int type, long nowTime) {

		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

		// Uses the same inclusive test as the one-argument overload, narrowed to rows whose type
		// equals the given value. The three args bind to the placeholders in the order written.
		String selection = "(start <= ? and end >= ?) and type = ? ";
		String[] selectionArgs = { nowTime + "", nowTime + "", type + "" };

		String sortOrder = UsePharmacyRecordContract.Entry.COLUMN_NAME_start;
		Cursor c = db.query(UsePharmacyRecordContract.Entry.TABLE_NAME, null,
				selection, selectionArgs, null, null, sortOrder);
		List<PharmacyZhouQiRecord> recordList = new ArrayList<PharmacyZhouQiRecord>();
		while (c.moveToNext()) {

			PharmacyZhouQiRecord temp = new PharmacyZhouQiRecord();
			temp.setTid(c.getInt(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_tid)));
			temp.setPharmacy_name(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_pharmacy_name)));
			temp.setType(Integer.parseInt(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_type))));
			temp.setStart(Long.parseLong(c
					.getString(c
							.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_start))));
			temp.setEnd(Long.parseLong(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_end))));

			recordList.add(temp);
			Log.i("qureyBetwinTime", temp.toString());
		}
		c.close();
		return recordList;
	}

	/**
	 * Looks for a row whose start equals timeStamp exactly and returns null when none exists. Only
	 * the first match is used, and only its start and end are copied, so tid, name and type keep
	 * the values of a freshly constructed PharmacyZhouQiRecord.
	 */
	public static PharmacyZhouQiRecord queryByTs(long timeStamp) {
		PharmacyZhouQiRecord record = null;
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

		String selection = Entry.COLUMN_NAME_start + "=?";
		String[] selectionArgs = { timeStamp + "" };

		Cursor c = db.query(Entry.TABLE_NAME, null, selection, selectionArgs,
				null, null, null);
		if (!c.moveToFirst()) {
			c.close();
		} else {
			record = new PharmacyZhouQiRecord();
			record.setStart(Long.parseLong(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_start))));
			record.setEnd(Long.parseLong(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_end))));
			c.close();
		}
		return record;
	}

	/**
	 * Returns the full row with this tid, or null when none exists. insert and update rely on that
	 * null to choose their branch.
	 */
	public static PharmacyZhouQiRecord queryByTID(int tid) {
		PharmacyZhouQiRecord record = null;
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

		String selection = Entry.COLUMN_NAME_tid + "=?";
		String[] selectionArgs = { tid + "" };

		Cursor c = db.query(Entry.TABLE_NAME, null, selection, selectionArgs,
				null, null, null);
		if (!c.moveToFirst()) {
			c.close();
		} else {
			record = new PharmacyZhouQiRecord();
			record.setTid(c.getInt(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_tid)));
			record.setPharmacy_name(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_pharmacy_name)));
			record.setType(Integer.parseInt(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_type))));
			record.setStart(Long.parseLong(c
					.getString(c
							.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_start))));
			record.setEnd(Long.parseLong(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_end))));
			c.close();
		}
		return record;
	}

	/**
	 * Returns only the first row whose pharmacy_name equals the argument exactly, or null when
	 * nothing matches. The query has no ORDER BY, so if names repeat, which row comes first is not
	 * fixed.
	 */
	public static PharmacyZhouQiRecord queryByPharmacy_name(String pharmacy_name) {

		PharmacyZhouQiRecord record = null;
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

		String selection = Entry.COLUMN_NAME_pharmacy_name + "=?";
		String[] selectionArgs = { pharmacy_name };

		Cursor c = db.query(Entry.TABLE_NAME, null, selection, selectionArgs,
				null, null, null);
		if (!c.moveToFirst()) {
			c.close();
		} else {
			record = new PharmacyZhouQiRecord();
			record.setTid(c.getInt(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_tid)));
			record.setPharmacy_name(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_pharmacy_name)));
			record.setType(Integer.parseInt(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_type))));
			record.setStart(Long.parseLong(c
					.getString(c
							.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_start))));
			record.setEnd(Long.parseLong(c.getString(c
					.getColumnIndex(UsePharmacyRecordContract.Entry.COLUMN_NAME_end))));
			c.close();
		}
		return record;
	}

}
