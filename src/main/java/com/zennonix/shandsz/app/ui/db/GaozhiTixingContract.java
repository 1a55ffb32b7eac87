/*
 * Keeps an ordered list of steps in one SQLite table and tracks which step is current. Every
 * method opens the database through the shared Constant.dbHelper, and each read turns rows into
 * records through buildGaozhiTixingRecord. A step counts as current when at_state is 1.
 * findAtStateRecord picks the current step with the highest order_index, and findNextStateRecord()
 * uses it to choose what follows by moving order_index forward by one. isLastState compares the
 * last step's stored date with today, and clearData empties the table by dropping and recreating
 * it.
 */
package com.zennonix.shandsz.app.ui.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.domain.GaozhiTixingRecord;
import com.zennonix.shandsz.app.ui.utils.DateUtil;
import com.zennonix.shandsz.app.ui.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GaozhiTixingContract {

	public GaozhiTixingContract() {
	}

	/* Inner class that defines the table contents */
	public static abstract class Entry implements BaseColumns {
		/**
		 * These names are the keys used by every query, ContentValues map and cursor lookup below,
		 * so renaming one also changes the table built by SQL_CREATE_ENTRIES.
		 */
		public static final String TABLE_NAME = "gaozhi_tixing_record";
		public static final String COLUMN_NAME_tid = "tid";
		public static final String COLUMN_NAME_context = "context";
		public static final String COLUMN_NAME_title = "title";
		public static final String COLUMN_NAME_min_day = "min_day";
		public static final String COLUMN_NAME_max_day = "max_day";
		public static final String COLUMN_NAME_order_index = "order_index";
		public static final String COLUMN_NAME_atState = "at_state";
		public static final String COLUMN_NAME_tixingId = "tixing_id";
		public static final String COLUMN_NAME_tixingDate = "tixing_date";

	}

	public static abstract class SQL {
		private static final String TEXT_TYPE = " TEXT";
		private static final String INTEGER_TYPE = " INTEGER";
		private static final String BLOB_TYPE = " BLOB";
		private static final String COMMA_SEP = ",";
		/**
		 * tid is the only key and SQLite assigns it, which is why insert never puts it into the
		 * values; tixing_date is stored as text, so date checks on it are plain string
		 * comparisons.
		 */
		public static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
				+ Entry.TABLE_NAME + "(" + Entry.COLUMN_NAME_tid + INTEGER_TYPE
				+ " NOT NULL PRIMARY KEY AUTOINCREMENT" + COMMA_SEP
				+ Entry.COLUMN_NAME_title + " " + TEXT_TYPE + COMMA_SEP
				+ Entry.COLUMN_NAME_context + " " + TEXT_TYPE + COMMA_SEP
				+ Entry.COLUMN_NAME_min_day + " " + INTEGER_TYPE + COMMA_SEP
				+ Entry.COLUMN_NAME_max_day + " " + INTEGER_TYPE + COMMA_SEP
				+ Entry.COLUMN_NAME_order_index + " " + INTEGER_TYPE + COMMA_SEP
				+ Entry.COLUMN_NAME_atState + " " + INTEGER_TYPE + COMMA_SEP
				+ Entry.COLUMN_NAME_tixingId + " " + INTEGER_TYPE + COMMA_SEP
				+ Entry.COLUMN_NAME_tixingDate + " " + TEXT_TYPE 
				+ ")";

		/**
		 * clearData runs this before SQL_CREATE_ENTRIES; IF EXISTS keeps the drop from failing
		 * when the table is absent.
		 */
		public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
				+ Entry.TABLE_NAME;
	}

	/**
	 * Returns the at_state = 1 row with the largest order_index, or null when no row has at_state
	 * 1; sorting descending and stopping after the first row is what picks the largest when
	 * several rows are active.
	 */
	public static GaozhiTixingRecord findAtStateRecord() {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = GaozhiTixingContract.Entry.COLUMN_NAME_atState
				+ "= ? ";
		String[] selectionArgs = { 1 + "" };
		Cursor cursor = db.query(GaozhiTixingContract.Entry.TABLE_NAME, null,
				selection, selectionArgs, null, null,
				GaozhiTixingContract.Entry.COLUMN_NAME_order_index + " desc");
		GaozhiTixingRecord gaozhiTixingRecord = null;
		while (cursor.moveToNext()) {
			gaozhiTixingRecord = buildGaozhiTixingRecord(cursor);
			break;
		}
		cursor.close();
		return gaozhiTixingRecord;
	}

	/**
	 * Returns the row whose order_index equals the argument, or null when none exists; if several
	 * rows share that index, only the first is returned.
	 */
	public static GaozhiTixingRecord findNextStateRecord(int order_index) {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = GaozhiTixingContract.Entry.COLUMN_NAME_order_index
				+ " = ? ";
		String[] selectionArgs = { order_index + "" };
		Cursor cursor = db.query(GaozhiTixingContract.Entry.TABLE_NAME, null,
				selection, selectionArgs, null, null,
				GaozhiTixingContract.Entry.COLUMN_NAME_order_index);
		GaozhiTixingRecord gaozhiTixingRecord = null;
		while (cursor.moveToNext()) {
			gaozhiTixingRecord = buildGaozhiTixingRecord(cursor);
			break;
		}
		cursor.close();
		return gaozhiTixingRecord;
	}

	/**
	 * Builds the list of steps to offer next. With no active row it returns the first two rows by
	 * ascending order_index, or fewer when the table holds fewer. With an active row at
	 * order_index n it returns only the row at n + 1: an active row at 3 yields the row at 4, and
	 * an empty list when no row has index 4.
	 */
	public static List<GaozhiTixingRecord> findNextStateRecord() {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		Cursor cursor = db.query(GaozhiTixingContract.Entry.TABLE_NAME, null,
				null, null, null, null,
				GaozhiTixingContract.Entry.COLUMN_NAME_order_index);
		GaozhiTixingRecord gaozhiTixingRecord = findAtStateRecord();
		boolean isBegin = false;
		if (gaozhiTixingRecord == null) {
			isBegin = true;
		}
		List<GaozhiTixingRecord> ret = new ArrayList<GaozhiTixingRecord>();
		if (isBegin) {
			// no record is active yet: return the first two records
			int i = 1;
			while (cursor.moveToNext()) {
				ret.add(buildGaozhiTixingRecord(cursor));
				if(i == 2) {
					break;
				}
				i++;
			}
		} else {
			// The next step is found by exact index, so a gap in order_index, such as 3 followed
			// by 5, ends the sequence at 3.
			gaozhiTixingRecord = findNextStateRecord(gaozhiTixingRecord
					.getOrder_index() + 1);
			if (gaozhiTixingRecord != null) {
				ret.add(gaozhiTixingRecord);
			}
		}
		// The cursor opened above is closed on both branches, including the branch that does not
		// read it.
		cursor.close();
		return ret;
	}

	/**
	 * Returns every row sorted by ascending order_index; an empty table gives an empty list, never
	 * null.
	 */
	public static List<GaozhiTixingRecord> findAllRecord() {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

		Cursor cursor = db.query(GaozhiTixingContract.Entry.TABLE_NAME, null,
				null, null, null, null,
				GaozhiTixingContract.Entry.COLUMN_NAME_order_index);
		List<GaozhiTixingRecord> ret = new ArrayList<GaozhiTixingRecord>();
		while (cursor.moveToNext()) {
			ret.add(buildGaozhiTixingRecord(cursor));
		}
		cursor.close();
		return ret;
	}

	/**
	 * Reads each column by name, so it needs a cursor already moved onto a row and a query that
	 * selects every column, which the null projection in each query here provides.
	 */
	private static GaozhiTixingRecord buildGaozhiTixingRecord(Cursor cursor) {
		GaozhiTixingRecord gaozhiTixingRecord = new GaozhiTixingRecord();
		gaozhiTixingRecord
				.setTid(cursor.getInt(cursor
						.getColumnIndex(GaozhiTixingContract.Entry.COLUMN_NAME_tid)));
		gaozhiTixingRecord
				.setAtState(cursor.getInt(cursor
						.getColumnIndex(GaozhiTixingContract.Entry.COLUMN_NAME_atState)));
		gaozhiTixingRecord
				.setContext(cursor.getString(cursor
						.getColumnIndex(GaozhiTixingContract.Entry.COLUMN_NAME_context)));
		gaozhiTixingRecord
				.setMax_day(cursor.getInt(cursor
						.getColumnIndex(GaozhiTixingContract.Entry.COLUMN_NAME_max_day)));
		gaozhiTixingRecord
				.setMin_day(cursor.getInt(cursor
						.getColumnIndex(GaozhiTixingContract.Entry.COLUMN_NAME_min_day)));
		gaozhiTixingRecord
				.setOrder_index(cursor.getInt(cursor
						.getColumnIndex(GaozhiTixingContract.Entry.COLUMN_NAME_order_index)));
		gaozhiTixingRecord
				.setTitle(cursor.getString(cursor
						.getColumnIndex(GaozhiTixingContract.Entry.COLUMN_NAME_title)));
		gaozhiTixingRecord
				.setTixingDate(cursor.getString(cursor
						.getColumnIndex(GaozhiTixingContract.Entry.COLUMN_NAME_tixingDate)));
		gaozhiTixingRecord
				.setTixingId(cursor.getInt(cursor
						.getColumnIndex(GaozhiTixingContract.Entry.COLUMN_NAME_tixingId)));
		return gaozhiTixingRecord;
	}

	/**
	 * Returns the row with this tid, or null; the cursor is closed on both branches.
	 */
	public static GaozhiTixingRecord queryByTID(int tid) {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = GaozhiTixingContract.Entry.COLUMN_NAME_tid + "=?";
		String[] selectionArgs = { tid + "" };
		Cursor cursor = db.query(GaozhiTixingContract.Entry.TABLE_NAME, null,
				selection, selectionArgs, null, null, null);
		GaozhiTixingRecord ret = null;
		if (cursor.moveToFirst()) {
			ret = buildGaozhiTixingRecord(cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		return ret;
	}

	public static GaozhiTixingRecord queryByTitle(String title) {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = GaozhiTixingContract.Entry.COLUMN_NAME_title
				+ "=?";
		// Concatenating with "" turns a null title into the text "null", so a null argument
		// matches only a row whose title is that literal string.
		String[] selectionArgs = { title + "" };
		Cursor cursor = db.query(GaozhiTixingContract.Entry.TABLE_NAME, null,
				selection, selectionArgs, null, null, null);
		GaozhiTixingRecord ret = null;
		if (cursor.moveToFirst()) {
			ret = buildGaozhiTixingRecord(cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		return ret;
	}

	/**
	 * Writes every column except tid, which SQLite assigns. Returns the new row id from
	 * SQLiteDatabase.insert, which is -1 on failure, and also returns -1 for a null record.
	 */
	public static long insert(GaozhiTixingRecord gaozhiTixingRecord) {
		if (gaozhiTixingRecord == null) {
			return -1;
		}
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_title, gaozhiTixingRecord.getTitle());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_context, gaozhiTixingRecord.getContext());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_min_day, gaozhiTixingRecord.getMin_day());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_max_day, gaozhiTixingRecord.getMax_day());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_order_index, gaozhiTixingRecord.getOrder_index());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_atState, gaozhiTixingRecord.getAtState());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_tixingId, gaozhiTixingRecord.getTixingId());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_tixingDate, gaozhiTixingRecord.getTixingDate());
				
		// Insert the new row, returning the primary key value of the new row
		long newRowId;
		newRowId = db.insert(GaozhiTixingContract.Entry.TABLE_NAME, null, values);
		return newRowId;
	}
	
	public static int update(GaozhiTixingRecord gaozhiTixingRecord) {
		// tid must be set because it is the only way the row is selected; the method returns the
		// number of rows changed, which is 0 when no row has that tid.
		if (gaozhiTixingRecord == null || gaozhiTixingRecord.getTid() == null) {
			return -1;
		}
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		// Every data column is overwritten from the record, not just the changed ones, so callers
		// should pass a fully loaded record, such as one from queryByTID.
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_title, gaozhiTixingRecord.getTitle());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_context, gaozhiTixingRecord.getContext());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_min_day, gaozhiTixingRecord.getMin_day());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_max_day, gaozhiTixingRecord.getMax_day());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_order_index, gaozhiTixingRecord.getOrder_index());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_atState, gaozhiTixingRecord.getAtState());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_tixingId, gaozhiTixingRecord.getTixingId());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_tixingDate, gaozhiTixingRecord.getTixingDate());

		// Which row to update, based on the ID
		String selection = GaozhiTixingContract.Entry.COLUMN_NAME_tid + "=?";
		String[] selectionArgs = { gaozhiTixingRecord.getTid() + "" };

		return db.update(GaozhiTixingContract.Entry.TABLE_NAME, values,
				selection, selectionArgs);
	}
	
	/**
	 * Removes the row with this tid and returns how many rows were deleted, 0 when none matched.
	 */
	public static int delete(int tid) {
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();

		// Define 'where' part of query.
		String selection = GaozhiTixingContract.Entry.COLUMN_NAME_tid + "=?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { String.valueOf(tid) };
		// Issue SQL statement.
		int ret = db.delete(GaozhiTixingContract.Entry.TABLE_NAME, selection,
				selectionArgs);

		return ret;
	}

	/**
	 * Finds the first row holding this tixing_id and rewrites it with its own values, except that
	 * tixing_id becomes an empty string. Returns the number of rows changed, or -1 when no row
	 * holds that id.
	 */
	public static int clearTixingId(int tixingId) {
		GaozhiTixingRecord gaozhiTixingRecord = queryByTixingId(tixingId);
		if (gaozhiTixingRecord == null || gaozhiTixingRecord.getTid() == null) {
			return -1;
		}
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_title, gaozhiTixingRecord.getTitle());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_context, gaozhiTixingRecord.getContext());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_min_day, gaozhiTixingRecord.getMin_day());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_max_day, gaozhiTixingRecord.getMax_day());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_order_index, gaozhiTixingRecord.getOrder_index());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_atState, gaozhiTixingRecord.getAtState());
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_tixingId, "");
		values.put(GaozhiTixingContract.Entry.COLUMN_NAME_tixingDate, gaozhiTixingRecord.getTixingDate());

		// Which row to update, based on the ID
		String selection = GaozhiTixingContract.Entry.COLUMN_NAME_tid + "=?";
		String[] selectionArgs = { gaozhiTixingRecord.getTid() + "" };

		return db.update(GaozhiTixingContract.Entry.TABLE_NAME, values,
				selection, selectionArgs);
	}
	
	/**
	 * Returns the first row whose tixing_id equals the argument, or null; the query has no
	 * ordering, so when several rows share the id, which one comes first is not fixed.
	 */
	public static GaozhiTixingRecord queryByTixingId(int tixingId) {
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = GaozhiTixingContract.Entry.COLUMN_NAME_tixingId + "=?";
		String[] selectionArgs = { tixingId + "" };
		Cursor cursor = db.query(GaozhiTixingContract.Entry.TABLE_NAME, null,
				selection, selectionArgs, null, null, null);
		GaozhiTixingRecord ret = null;
		if (cursor.moveToFirst()) {
			ret = buildGaozhiTixingRecord(cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * The drop must run before the create, since CREATE TABLE fails on an existing table; the
	 * result is an empty table with the same schema.
	 */
	public static void clearData() {
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		db.execSQL(SQL.SQL_DELETE_ENTRIES);
		db.execSQL(SQL.SQL_CREATE_ENTRIES);

	}
	
	/**
	 * 高质提醒是否到达最后一项，最后一项：日期相同
	 */
	public static boolean isLastState() {
		// Only the row with the largest order_index matters, so the descending sort plus the break
		// keeps just that one; an empty table returns false.
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		Cursor cursor = db.query(GaozhiTixingContract.Entry.TABLE_NAME, null,
				null, null, null, null,
				GaozhiTixingContract.Entry.COLUMN_NAME_order_index + " desc");
		List<GaozhiTixingRecord> ret = new ArrayList<GaozhiTixingRecord>();
		while (cursor.moveToNext()) {
			ret.add(buildGaozhiTixingRecord(cursor));
			break;
		}
		cursor.close();
		if(ret.size() == 0) {
			return false;
		} else {
			// Today's date as yyyy-MM-dd plus the fixed text " 08:00" must equal the stored
			// tixing_date exactly; a stored value with another time or format returns false even
			// on the same day.
			String currDate = DateUtil.date2Str(new Date(), "yyyy-MM-dd") + " 08:00";
			Log.i("Test list.get(0).getTixingDate() = " + ret.get(0).getTixingDate());
			Log.i("Test nowDate = " + currDate);
			return currDate.equals(ret.get(0).getTixingDate());
		}
	}

}
