/*
 * Maps Pharmacy objects to rows of the "pharmacy" table (tid, drug_name, remark) and back through
 * static insert, delete, update and query methods. Each method gets its database from the shared
 * Constant.dbHelper, so that helper has to be set up before any call. Entry holds the column
 * names, and SQL builds the CREATE and DROP statements that MyDbHelper runs when it creates or
 * rebuilds its tables. Rows are keyed by the autoincrement tid: insert lets SQLite assign it,
 * while update and delete match on it.
 */
package com.zennonix.shandsz.app.ui.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.domain.Pharmacy;

import java.util.ArrayList;
import java.util.List;

public class PharmacyContract {

	public static abstract class Entry implements BaseColumns {
		public static final String TABLE_NAME = "pharmacy";
		public static final String COLUMN_NAME_tid = "tid";
		public static final String COLUMN_NAME_drug_name = "drug_name";
		public static final String COLUMN_NAME_remark = "remark";

	}

	public static abstract class SQL {
		private static final String TEXT_TYPE = " TEXT";
		private static final String DATE_TYPE = " DATE";
		private static final String INTEGER_TYPE = " INTEGER";
		private static final String COMMA_SEP = ",";
		/**
		 * Yields "tid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,drug_name  TEXT,remark  TEXT";
		 * the extra space before TEXT_TYPE only widens the gap, which SQLite ignores.
		 */
		public static final String SQL_CREATE_ENTRIES = "CREATE TABLE "
				+ PharmacyContract.Entry.TABLE_NAME + "("
				+ PharmacyContract.Entry.COLUMN_NAME_tid + INTEGER_TYPE
				+ " NOT NULL PRIMARY KEY AUTOINCREMENT" + COMMA_SEP
				+ PharmacyContract.Entry.COLUMN_NAME_drug_name + " " + TEXT_TYPE
				+ COMMA_SEP
				+ PharmacyContract.Entry.COLUMN_NAME_remark + " " + TEXT_TYPE
				+ ")";

		public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS "
				+ PharmacyContract.Entry.TABLE_NAME;
	}

	/**
	 * Returns the new row's tid from SQLiteDatabase.insert, or -1 either for a null record or when
	 * SQLite fails to insert; tid is never put, so SQLite picks the next value.
	 */
	public static long insert(Pharmacy r) {
		if (r == null) {
			return -1;
		} else {
			SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
			// Create a new map of values, where column names are the keys
			ContentValues values = new ContentValues();

			values.put(PharmacyContract.Entry.COLUMN_NAME_drug_name,
					r.getDrug_name());
			values.put(PharmacyContract.Entry.COLUMN_NAME_remark,
					r.getRemark());

			// Insert the new row, returning the primary key value of the new
			// row
			long newRowId = db.insert(PharmacyContract.Entry.TABLE_NAME, null,
					values);
			return newRowId;
		}
	}

	/**
	 * Because tid is the primary key, the count is 1 when a row matches and 0 when none does.
	 */
	public static int delete(int tid) {
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// Define 'where' part of query.
		String selection = PharmacyContract.Entry.COLUMN_NAME_tid + "=?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { tid + "" };
		// Issue SQL statement.
		int count = db.delete(PharmacyContract.Entry.TABLE_NAME, selection,
				selectionArgs);

		return count;
	}


	/**
	 * Returns -1 for a missing record or tid, otherwise the number of changed rows, 0 if no row
	 * has that tid; no row is inserted in that case. Both columns are always written, so a null
	 * drug name or remark stores NULL over the old value.
	 */
	public static int update(Pharmacy p) {
		if (p == null || p.getTid() == null)
			return -1;
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(
				PharmacyContract.Entry.COLUMN_NAME_drug_name,
				p.getDrug_name());
		values.put(PharmacyContract.Entry.COLUMN_NAME_remark,
				p.getRemark());

		String selection = PharmacyContract.Entry.COLUMN_NAME_tid + "=?";
		String[] selectionArgs = { "" + p.getTid() };

		int count = db.update(PharmacyContract.Entry.TABLE_NAME, // 要更新的数据库表名
				values, // 要更行的字段及内容
				selection, // 匹配列名
				selectionArgs // 匹配列表
				);
		return count;
	}

	/**
	 * A null filter acts like an empty Pharmacy and matches all rows. Only drug_name filters, and
	 * it is compared exactly as given: the trim only tests for blankness, so "Aspirin " matches a
	 * stored "Aspirin " but not "Aspirin".
	 */
	public static List<Pharmacy> query(Pharmacy r) {
		if (r == null) {
			r = new Pharmacy();
		}
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String sortOrder = null;
		StringBuffer selection = new StringBuffer("");
		List<String> selectionArgsList = new ArrayList<String>();

		String selectionArgs[] = null;
		if (r.getDrug_name() != null && !r.getDrug_name().trim().equals("")) {
			selection.append(PharmacyContract.Entry.COLUMN_NAME_drug_name
					+ " = ? ");
			selectionArgsList.add(r.getDrug_name());
		}

		// With no filter the array has length 0 and the selection is "", which
		// SQLiteDatabase.query treats as no WHERE clause.
		int len = selectionArgsList.size();
		selectionArgs = new String[len];
		for (int i = 0; i < len; i++) {
			selectionArgs[i] = selectionArgsList.get(i);
		}
		Cursor myCursor = db.query(PharmacyContract.Entry.TABLE_NAME, null, // columns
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
				selection.toString(), selectionArgs, null, null, sortOrder);
		List<Pharmacy> rst = new ArrayList<Pharmacy>();
		while (myCursor.moveToNext()) {
			Pharmacy t = new Pharmacy();
			// Read as a string so that a NULL tid becomes a null Integer rather than the 0 that
			// getInt would give.
			String temp = myCursor.getString(myCursor
					.getColumnIndex(PharmacyContract.Entry.COLUMN_NAME_tid));
			t.setTid(temp == null ? null : Integer.parseInt(temp));
			t.setDrug_name(myCursor.getString(myCursor
					.getColumnIndex(PharmacyContract.Entry.COLUMN_NAME_drug_name)));
			t.setRemark(myCursor.getString(myCursor
					.getColumnIndex(PharmacyContract.Entry.COLUMN_NAME_remark)));
			
			rst.add(t);
		}
		// The list holds newly built Pharmacy objects, so the cursor can be closed before they are
		// returned.
		myCursor.close();
		return rst;
	}

}
