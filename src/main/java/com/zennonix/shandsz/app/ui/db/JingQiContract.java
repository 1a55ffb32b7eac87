/*
 * Stores pairs of long values, start and end, in a SQLite table keyed by an autoincrement tid and
 * reached through the shared Constant.dbHelper. insert refuses a tid that already exists and
 * otherwise lets SQLite assign a new one. update falls back to insert when the tid is absent, so
 * it acts as an upsert. Each read builds a ZhouQiRecord by reading start and end as text and
 * parsing them back to long.
 */
package com.zennonix.shandsz.app.ui.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.domain.Record;
import com.zennonix.shandsz.app.ui.domain.ZhouQiRecord;

import java.util.ArrayList;
import java.util.List;

public class JingQiContract {

	/* Inner class that defines the table contents */
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "dayima";
		public static final String COLUMN_NAME_tid = "tid";
		public static final String COLUMN_NAME_start = "start";
		public static final String COLUMN_NAME_end = "end";
	}

	public static abstract class SQL {
		private static final String TEXT_TYPE = " TEXT";
		private static final String INTEGER_TYPE = " INTEGER";
		private static final String COMMA_SEP = ",";
		/**
		 * start and end both default to -1 and may not be null, so every row carries two numbers
		 * that can be parsed.
		 */
		public static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
				+ Entry.TABLE_NAME + "(" + Entry.COLUMN_NAME_tid + INTEGER_TYPE
				+ " NOT NULL PRIMARY KEY AUTOINCREMENT" + COMMA_SEP
				+ Entry.COLUMN_NAME_start + INTEGER_TYPE + " NOT NULL DEFAULT -1" + COMMA_SEP
				+ Entry.COLUMN_NAME_end + INTEGER_TYPE + " NOT NULL DEFAULT -1" + ""
				+ ")";

		public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
				+ Entry.TABLE_NAME;
	}

	/**
	 * Returns -1 when a row with the record's tid already exists. Otherwise it inserts only start
	 * and end, so the stored tid is newly assigned and may differ from the record's, and it
	 * returns the new row id, or -1 on failure.
	 */
	public static long insert(ZhouQiRecord record) {
		if (queryByTID(record.getTid()) != null) {
			return -1;
		}
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(Entry.COLUMN_NAME_start, record.getStart());
		values.put(Entry.COLUMN_NAME_end, record.getEnd());
		// Insert the new row, returning the primary key value of the new row
		long newRowId;
		newRowId = db.insert(Entry.TABLE_NAME, null, values);

		return newRowId;
	}

	public static long replace(Record record) {
		return 0;
	}

	/**
	 * Deletes by the record's tid alone and returns the count removed, 0 when none matched.
	 */
	public static int delete(ZhouQiRecord record) {
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Define 'where' part of query.
		String selection = Entry.COLUMN_NAME_tid + "=?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { String.valueOf(record.getTid()) };
		// Issue SQL statement.
		int ret = db.delete(Entry.TABLE_NAME, selection, selectionArgs);

		return ret;
	}

	/**
	 * With no row for this tid it inserts instead and returns the new row id cast to int;
	 * otherwise it returns the number of rows updated.
	 */
	public static int update(ZhouQiRecord record) {
		if (queryByTID(record.getTid()) == null) {
			return (int) insert(record);
		}
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(Entry.COLUMN_NAME_start, record.getStart());
		values.put(Entry.COLUMN_NAME_end, record.getEnd());
		// Which row to update, based on the ID
		String selection = Entry.COLUMN_NAME_tid + "=?";
		String[] selectionArgs = { record.getTid() + "" };

		return db.update(Entry.TABLE_NAME, values, selection, selectionArgs);
	}

	/**
	 * Rows come back in no set order, since the query passes no orderBy; an empty table gives an
	 * empty list.
	 */
	public static List<ZhouQiRecord> qureyAll() {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		Cursor cursor = db.query(Entry.TABLE_NAME, null,
				null, null, null, null,
				null);
		List<ZhouQiRecord> ret = new ArrayList<ZhouQiRecord>();
		while (cursor.moveToNext()) {
			ZhouQiRecord record = new ZhouQiRecord();
			record.setTid(cursor.getInt(cursor.getColumnIndex(Entry.COLUMN_NAME_tid)));
			record.setStart(Long.parseLong(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_start))));
			record.setEnd(Long.parseLong(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_end))));
			ret.add(record);

		}
		cursor.close();
		return ret;
	}

	/**
	 * 获取时间段内的经期
	 */
	public static List<ZhouQiRecord> qureyBetwinTime(long start, long end) {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		// Matches rows whose start or end lies strictly inside (start, end). For a window of 100
		// to 200, a row from 50 to 150 matches through its end, while rows from 50 to 250 or from
		// 100 to 200 do not, because neither endpoint is strictly inside. Results are sorted by
		// start.
		String selection = "(" + Entry.COLUMN_NAME_start + ">? and "
				+ Entry.COLUMN_NAME_start + "<?) or ("
				+ Entry.COLUMN_NAME_end + ">? and "
				+ Entry.COLUMN_NAME_end + "<?)";
		// Each half of the condition takes a start and an end, so the bounds are bound twice in
		// placeholder order.
		String[] selectionArgs = { start + "", end + "",
				start + "", end + "" };
		Cursor cursor = db.query(Entry.TABLE_NAME,
				null, selection, selectionArgs, null, null,
				Entry.COLUMN_NAME_start);
		List<ZhouQiRecord> ret = new ArrayList<ZhouQiRecord>();
		while (cursor.moveToNext()) {
			ZhouQiRecord record = new ZhouQiRecord();
			record.setTid(cursor.getInt(cursor.getColumnIndex(Entry.COLUMN_NAME_tid)));
			record.setStart(Long.parseLong(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_start))));
			record.setEnd(Long.parseLong(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_end))));
			ret.add(record);
			Log.i("qureyBetwinTime", record.toString());
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * Returns the row for this tid, or null, closing the cursor on both paths.
	 */
	public static ZhouQiRecord queryByTID(int tid) {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = Entry.COLUMN_NAME_tid + "=?";
		String[] selectionArgs = { tid + "" };
		Cursor c = db.query(Entry.TABLE_NAME, null, selection,
				selectionArgs, null, null, null);

		if (!c.moveToFirst()) {
			c.close();
			return null;
		}
		ZhouQiRecord record = new ZhouQiRecord();
		record.setTid(c.getInt(c.getColumnIndex(Entry.COLUMN_NAME_tid)));
		record.setStart(Long.parseLong(c.getString(c.getColumnIndex(Entry.COLUMN_NAME_start))));
		record.setEnd(Long.parseLong(c.getString(c.getColumnIndex(Entry.COLUMN_NAME_end))));
		c.close();
		return record;
	}

}
