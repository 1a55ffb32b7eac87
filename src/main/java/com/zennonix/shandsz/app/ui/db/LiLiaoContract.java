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

/**
 * Data access for the "redianliliao" table, one row per start/end pair keyed by tid; every method
 * goes through the shared Constant.dbHelper.
 */
public class LiLiaoContract {

	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "redianliliao";
		public static final String COLUMN_NAME_tid = "tid";
		public static final String COLUMN_NAME_start = "start";
		public static final String COLUMN_NAME_end = "end";
	}

	public static abstract class SQL {
		private static final String TEXT_TYPE = " TEXT";
		private static final String INTEGER_TYPE = " INTEGER";
		private static final String COMMA_SEP = ",";
		/**
		 * tid is assigned by AUTOINCREMENT; start and end fall back to -1 when an insert leaves
		 * them out, and only start is NOT NULL.
		 */
		public static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
				+ LiLiaoContract.Entry.TABLE_NAME + "("
				+ LiLiaoContract.Entry.COLUMN_NAME_tid + INTEGER_TYPE
				+ " NOT NULL PRIMARY KEY AUTOINCREMENT"
				+ COMMA_SEP
				+ LiLiaoContract.Entry.COLUMN_NAME_start + INTEGER_TYPE
				+ " NOT NULL DEFAULT -1"
				+ COMMA_SEP
				+ LiLiaoContract.Entry.COLUMN_NAME_end + INTEGER_TYPE
				+ " DEFAULT -1"
				+ ")";

		public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
				+ LiLiaoContract.Entry.TABLE_NAME;
	}

	/**
	 * Returns -1 without writing when a row with this tid already exists. tid itself is not
	 * written, so the new row takes the next autoincrement value, which can differ from
	 * r.getTid(). Otherwise returns the new row id, or -1 if SQLiteDatabase.insert fails.
	 */
	public static long insert(ZhouQiRecord r) {
		if (queryByTID(r.getTid()) != null) {
			return -1;
		} else {
			SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();

			values.put(LiLiaoContract.Entry.COLUMN_NAME_start, r.getStart());
			values.put(LiLiaoContract.Entry.COLUMN_NAME_end, r.getEnd());

			// Insert the new row, returning the primary key value of the new row
			long newRowId = db.insert(LiLiaoContract.Entry.TABLE_NAME, null,
					values);
			return newRowId;
		}
	}

	public static long replace(Record r) {
		return 0;
	}

	/**
	 * Deletes by tid and returns the number of rows removed, 0 when none matched.
	 */
	public static int delete(ZhouQiRecord r) {
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Define 'where' part of query.
		String selection = LiLiaoContract.Entry.COLUMN_NAME_tid + "=?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { r.getTid() + "" };
		// Issue SQL statement.
		int count = db.delete(LiLiaoContract.Entry.TABLE_NAME, selection,
				selectionArgs);

		return count;
	}

	/**
	 * When no row has this tid, this falls through to insert, so the value returned is the new row
	 * id cast to int (or -1), not a count of updated rows.
	 */
	public static int update(ZhouQiRecord r) {
		if (queryByTID(r.getTid()) == null)
			return (int) insert(r);
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(LiLiaoContract.Entry.COLUMN_NAME_start, r.getStart());
		values.put(LiLiaoContract.Entry.COLUMN_NAME_end, r.getEnd());

		String selection = LiLiaoContract.Entry.COLUMN_NAME_tid + "=?";
		String[] selectionArgs = { r.getTid() + "" };

		// Since tid is the primary key, the count here is 0 or 1.
		int count = db.update(LiLiaoContract.Entry.TABLE_NAME, // 要更新的数据库表名
				values, // 要更行的字段及内容
				selection, // 匹配列名
				selectionArgs // 匹配列表
				);
		return count;
	}

	/**
	 * Returns every row in no defined order, or an empty list when the table is empty.
	 */
	public static List<ZhouQiRecord> qureyAll() {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor myCursor = db.query(LiLiaoContract.Entry.TABLE_NAME, null, // columns
																			// -
																			// As
																			// this
																			// is
																			// the
																			// "wildcard"
																			// answer
																			// *
																			// (SELECT
																			// *)
				selection, selectionArgs, null, null, sortOrder);
		List<ZhouQiRecord> rst = new ArrayList<ZhouQiRecord>();
		while (myCursor.moveToNext()) {
			ZhouQiRecord r = new ZhouQiRecord();

			r.setTid(myCursor.getInt(myCursor
					.getColumnIndex(LiLiaoContract.Entry.COLUMN_NAME_tid)));
			// start and end are read as text and parsed, so each row needs a numeric value in both
			// columns.
			r.setStart(Long.parseLong(myCursor.getString(myCursor
					.getColumnIndex(LiLiaoContract.Entry.COLUMN_NAME_start))));
			r.setEnd(Long.parseLong(myCursor.getString(myCursor
					.getColumnIndex(LiLiaoContract.Entry.COLUMN_NAME_end))));
			rst.add(r);
		}
		myCursor.close();
		return rst;
	}

	/**
	 * Matches rows whose start or end lies strictly between from and to, sorted by start. With
	 * from=10 and to=20, start 15 matches, but start 10 with end 20 does not, and neither does
	 * start 5 with end 25.
	 */
	public static List<ZhouQiRecord> qureyBetwinTime(long from, long to) {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = "("
				+ LiLiaoContract.Entry.COLUMN_NAME_start
				+ ">? and "
				+ LiLiaoContract.Entry.COLUMN_NAME_start
				+ "<?) or ("

				+ LiLiaoContract.Entry.COLUMN_NAME_end
				+ ">? and "
				+ LiLiaoContract.Entry.COLUMN_NAME_end
				+ "<?)";
		// The arguments are in placeholder order: from and to for start, then the same pair
		// for end. INTEGER column affinity makes SQLite compare these text arguments as numbers.
		String[] selectionArgs = { from + "", to + "", from + "",
				to + "" };
		// How you want the results sorted in the resulting Cursor
		String sortOrder = LiLiaoContract.Entry.COLUMN_NAME_start;
		Cursor myCursor = db.query(LiLiaoContract.Entry.TABLE_NAME, null, // columns
																			// -
																			// As
																			// this
																			// is
																			// the
																			// "wildcard"
																			// answer
																			// *
																			// (SELECT
																			// *)
				selection, selectionArgs, null, null, sortOrder);
		List<ZhouQiRecord> rst = new ArrayList<ZhouQiRecord>();
		while (myCursor.moveToNext()) {
			ZhouQiRecord r = new ZhouQiRecord();

			r.setTid(myCursor.getInt(myCursor
					.getColumnIndex(LiLiaoContract.Entry.COLUMN_NAME_tid)));
			r.setStart(Long.parseLong(myCursor.getString(myCursor
					.getColumnIndex(LiLiaoContract.Entry.COLUMN_NAME_start))));
			r.setEnd(Long.parseLong(myCursor.getString(myCursor
					.getColumnIndex(LiLiaoContract.Entry.COLUMN_NAME_end))));
			rst.add(r);
			Log.i("qureyBetwinTime", r.toString());
		}
		myCursor.close();
		return rst;
	}

	/**
	 * Returns null when no row has this tid. tid is the primary key, so at most one row is read.
	 */
	public static ZhouQiRecord queryByTID(int tid) {
		ZhouQiRecord r = null;
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = LiLiaoContract.Entry.COLUMN_NAME_tid + "=?";
		String[] selectionArgs = { tid + "" };
		Cursor myCursor = db.query(LiLiaoContract.Entry.TABLE_NAME, null, // columns
																			// -
																			// As
																			// this
																			// is
																			// the
																			// "wildcard"
																			// answer
																			// *
																			// (SELECT
																			// *)
				selection, selectionArgs, null, null, null);

		if (!myCursor.moveToFirst()) {
			myCursor.close();
			return null;
		}
		r = new ZhouQiRecord();
		r.setTid(myCursor.getInt(myCursor
				.getColumnIndex(LiLiaoContract.Entry.COLUMN_NAME_tid)));
		r.setStart(Long.parseLong(myCursor.getString(myCursor
				.getColumnIndex(LiLiaoContract.Entry.COLUMN_NAME_start))));
		r.setEnd(Long.parseLong(myCursor.getString(myCursor
				.getColumnIndex(LiLiaoContract.Entry.COLUMN_NAME_end))));

		myCursor.close();
		return r;
	}

}
