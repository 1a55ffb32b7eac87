/*
 * Persists ZidingyiTixing entries (week, timeDescribe, tixingId, tixingTime, remark and type) in
 * the zidingyitixing table through static methods that share the database from Constant.dbHelper.
 * Entry names the columns and SQL builds the create and drop statements from them. insert, update,
 * delete and queryByTID work on rows keyed by the auto-assigned tid, and query reads rows back.
 * insert does no existence check, so identical records can be stored more than once, each under
 * its own tid.
 */
package com.zennonix.shandsz.app.ui.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.domain.ZidingyiTixing;

import java.util.ArrayList;
import java.util.List;

public class ZidingyiTixingContract {
	
	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "zidingyitixing";
		public static final String COLUMN_NAME_tid = "tid";
		public static final String COLUMN_NAME_tixingId = "tixingId";
		public static final String COLUMN_NAME_week = "week";
		public static final String COLUMN_NAME_timeDescribe = "timeDescribe";// 时间描述

		public static final String COLUMN_NAME_remark = "remark";

		public static final String COLUMN_NAME_type = "type";
		public static final String COLUMN_NAME_tixingTime = "tixingTime";
	}
	public static abstract class SQL {
		private static final String TEXT_TYPE = " TEXT";
		private static final String INTEGER_TYPE = " INTEGER";
		private static final String COMMA_SEP = ",";
		/**
		 * tid is the AUTOINCREMENT primary key and type is INTEGER. Every other column is nullable
		 * TEXT with no default, so week and tixingTime are stored as text, not numbers.
		 */
		public static final String SQL_CREATE_ENTRIES 
		= "CREATE TABLE "
		+ ZidingyiTixingContract.Entry.TABLE_NAME 
		+ "("
			+ Entry.COLUMN_NAME_tid + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"+ COMMA_SEP
			
			+ Entry.COLUMN_NAME_tixingId + " " + TEXT_TYPE + COMMA_SEP
			
			+ Entry.COLUMN_NAME_week + " " + TEXT_TYPE + COMMA_SEP
			+ Entry.COLUMN_NAME_timeDescribe + " " + TEXT_TYPE + COMMA_SEP
			+ Entry.COLUMN_NAME_remark + " " + TEXT_TYPE + COMMA_SEP
			+ Entry.COLUMN_NAME_type + " " + INTEGER_TYPE + COMMA_SEP
			+ Entry.COLUMN_NAME_tixingTime + " " + TEXT_TYPE
		+ ")";
		/**
		 * IF EXISTS lets this run even when the table was never created.
		 */
		public static final String SQL_DELETE_ENTRIES 
		= "DROP TABLE IF EXISTS "
		+ ZidingyiTixingContract.Entry.TABLE_NAME;
	}
	
	public static long insert(ZidingyiTixing record) {
		// Stays -1 for a null record, in which case the database is not touched. Otherwise it
		// becomes the row id from SQLiteDatabase.insert, which is also -1 on failure.
		long id = -1;
		if (null != record) {
				SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();

				values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_week,
						record.getWeek());
				values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_timeDescribe,
						record.getTimeDescribe());
				values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_tixingId,
						record.getTixingId());
				values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_tixingTime,
						record.getTixingTime());
				values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_remark,
						record.getRemark());
				values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_type,
						record.getType());
				// tid is not in the values, so SQLite assigns the next tid. The returned row id is
				// that tid, since an INTEGER PRIMARY KEY is the rowid.
				id = db.insert(ZidingyiTixingContract.Entry.TABLE_NAME, null,
						values);
		}

		return id;
	}

	public static int delete(int tid) {
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Define 'where' part of query.
		String selection = ZidingyiTixingContract.Entry.COLUMN_NAME_tid + "=?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { tid + "" };
		// Returns the number of rows removed: 0 when no row has this tid, otherwise 1 because tid
		// is unique.
		int count = db.delete(ZidingyiTixingContract.Entry.TABLE_NAME,
				selection, selectionArgs);
		return count;

	}

	public static int update(ZidingyiTixing record) {
		int count = -1;
		// Returns -1 without touching the database when the record or its tid is null. There is no
		// insert fallback, so an unknown tid yields 0 from db.update.
		if (null != record&&null!=record.getTid()) {
			SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_week,
					record.getWeek());
			values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_timeDescribe,
					record.getTimeDescribe());
			values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_tixingId,
					record.getTixingId());
			values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_tixingTime,
					record.getTixingTime());
			values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_remark,
					record.getRemark());
			values.put(ZidingyiTixingContract.Entry.COLUMN_NAME_type,
					record.getType());
			// Which row to update, based on the ID
			String selection = ZidingyiTixingContract.Entry.COLUMN_NAME_tid + "=?";
			String[] selectionArgs = { record.getTid() + "" };

			// Overwrites all six non-key columns of the matching row with the record's values.
			count = db.update(ZidingyiTixingContract.Entry.TABLE_NAME, values,
					selection, selectionArgs);
		}
		return count;
	}

	/**
	 * Returns the row with this tid, or null when none matches. type is read with getInt, and
	 * every other field is read as a string.
	 */
	public static ZidingyiTixing queryByTID(int tid) {
		ZidingyiTixing record = null;
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

		String selection = ZidingyiTixingContract.Entry.COLUMN_NAME_tid
				+ "=?";
		String[] selectionArgs = { tid + "" };

		Cursor c = db.query(ZidingyiTixingContract.Entry.TABLE_NAME,
				null, selection, selectionArgs, null, null, null);
		if (!c.moveToFirst()) {
			c.close();
		} else {
			record = new ZidingyiTixing();
			record.setTid(c.getInt(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_tid)));
			record.setWeek(c
					.getString(c
							.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_week)));
			record.setTimeDescribe(c.getString(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_timeDescribe)));
			record.setTixingId(c.getString(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_tixingId)));
			record.setTixingTime(c.getString(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_tixingTime)));
			record.setRemark(c.getString(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_remark)));
			record.setType(c.getInt(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_type)));
			c.close();
		}
		return record;
	}

	/**
	 * 未进行查询条件校验
	 * 
	 * @param record
	 * @return
	 */
	public static List<ZidingyiTixing> query(ZidingyiTixing record) {

		if (null == record) {
			record = new ZidingyiTixing();
		}
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = null;
		String[] selectionArgs = null;

		// Both selection and args are null, so this returns every row in the table, whatever the
		// argument holds, in the order SQLite yields them.
		Cursor c = db.query(ZidingyiTixingContract.Entry.TABLE_NAME,
				null, selection, selectionArgs, null, null, null);
		List<ZidingyiTixing> list = new ArrayList<ZidingyiTixing>();
		while (c.moveToNext()) {
			ZidingyiTixing temp = new ZidingyiTixing();
			temp.setTid(c.getInt(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_tid)));
			temp.setWeek(c
					.getString(c
							.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_week)));
			temp.setTimeDescribe(c.getString(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_timeDescribe)));
			temp.setTixingId(c.getString(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_tixingId)));
			temp.setTixingTime(c.getString(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_tixingTime)));
			temp.setRemark(c.getString(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_remark)));
			temp.setType(c.getInt(c
					.getColumnIndex(ZidingyiTixingContract.Entry.COLUMN_NAME_type)));
			list.add(temp);
		}
		c.close();
		return list;
	}

}
