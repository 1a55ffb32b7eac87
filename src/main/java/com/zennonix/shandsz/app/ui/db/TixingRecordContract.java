/*
 * Stores TixingRecord objects in one SQLite table. Entry holds the column names and SQL holds the
 * create and drop statements. Rows are added with insert and changed with update, which is keyed
 * by the generated tid. delete removes rows by tixingId instead. Reads return one record by tid,
 * every record, or just every tixingId value. All methods go through the shared Constant.dbHelper.
 */
package com.zennonix.shandsz.app.ui.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.domain.TixingRecord;

import java.util.ArrayList;
import java.util.List;

public class TixingRecordContract {
	
	public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "tixing_record";
        public static final String COLUMN_NAME_tid = "tid";//提醒表tid(自动增长)
        public static final String COLUMN_NAME_tixingContext = "tixingContext";//提醒内容
        public static final String COLUMN_NAME_tixingTicker = "tixingTicker";//提醒Ticker
        public static final String COLUMN_NAME_tixingId = "tixingId";//提醒ID
        public static final String COLUMN_NAME_tixingTime = "tixingTime";//提醒时间
        public static final String COLUMN_NAME_tixingType = "tixingType";//类型
    }
	
	public static abstract class SQL {
		private static final String TEXT_TYPE = " TEXT";
	    private static final String INTEGER_TYPE = " INTEGER";
	    private static final String COMMA_SEP = ",";
		/**
		 * tixingId is a plain INTEGER with no UNIQUE constraint, so several rows may share one
		 * value. tixingTime is an INTEGER read back with getLong, so it may hold values beyond int
		 * range.
		 */
		public static final String SQL_CREATE_ENTRIES = 
					"CREATE TABLE " + Entry.TABLE_NAME + "(" +
	        		Entry.COLUMN_NAME_tid + INTEGER_TYPE+" NOT NULL PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
	                Entry.COLUMN_NAME_tixingId + " " + INTEGER_TYPE + COMMA_SEP +
	                Entry.COLUMN_NAME_tixingTicker + " " + TEXT_TYPE + COMMA_SEP +
	                Entry.COLUMN_NAME_tixingContext + " " + TEXT_TYPE + COMMA_SEP +
	                Entry.COLUMN_NAME_tixingType + " " + INTEGER_TYPE + COMMA_SEP+
	                Entry.COLUMN_NAME_tixingTime + " " + INTEGER_TYPE+
	                 ")";

	             
		/**
		 * IF EXISTS lets this run even when the table was never created.
		 */
		public static final String SQL_DELETE_ENTRIES =
	                "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;
		
	}
	
	/**
	 * 插入一条数据
	 * @param record
	 * @return 新行的id,record为null时返回-1
	 */
	public static long insert(TixingRecord record) {
		// -1 matches what SQLiteDatabase.insert returns on failure, so a null record and a failed
		// insert look the same to callers.
		long value = -1;
		if (record == null) {
			return value;
		}
		
		// Gets the data repository in write mode
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// tid is left out so SQLite generates it; the returned row id is that new tid because tid
		// is an INTEGER PRIMARY KEY.
		ContentValues values = new ContentValues();
		values.put(TixingRecordContract.Entry.COLUMN_NAME_tixingContext, record.getTixingContext());
		values.put(TixingRecordContract.Entry.COLUMN_NAME_tixingTicker, record.getTixingTicker());
		values.put(TixingRecordContract.Entry.COLUMN_NAME_tixingId, record.getTixingId());
		values.put(TixingRecordContract.Entry.COLUMN_NAME_tixingTime, record.getTixingTime());
		values.put(TixingRecordContract.Entry.COLUMN_NAME_tixingType, record.getTixingType());

		value = db.insert(TixingRecordContract.Entry.TABLE_NAME, null, values);
		return value;
	}
	
	/**
	 * 根据tixingId删除指定数据
	 * @param tixingId
	 * @return 删除的行数
	 */
	public static int delete(int tixingId) {
		// Matches on tixingId, not tid, so every row sharing that value is removed. For tixingId
		// 12 the clause is "tixingId=?" with args ["12"]. The count returned is 0 when nothing
		// matched.
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// 定义删除条件 
		String where = TixingRecordContract.Entry.COLUMN_NAME_tixingId + "=?";  
		String[] whereArgs = { tixingId + "" };  
		return db.delete(TixingRecordContract.Entry.TABLE_NAME, where, whereArgs); 
	}
	
	
	/**
	 * 根据tid更新数据
	 * @param tms
	 * @return 更新的行数,tms或tid为null时返回-1
	 */
	public static int update(TixingRecord tms) {
		// Keyed by tid, unlike delete; all five data columns are overwritten, including with NULL
		// for unset fields.
		int value = -1;
		if (tms == null || tms.getTid() == null) {
			return value;
		}
		SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
		// 新值  
		ContentValues values = new ContentValues();  
		values.put(TixingRecordContract.Entry.COLUMN_NAME_tixingContext, tms.getTixingContext());
		values.put(TixingRecordContract.Entry.COLUMN_NAME_tixingTicker, tms.getTixingTicker());
		values.put(TixingRecordContract.Entry.COLUMN_NAME_tixingId, tms.getTixingId());
		values.put(TixingRecordContract.Entry.COLUMN_NAME_tixingTime, tms.getTixingTime());
		values.put(TixingRecordContract.Entry.COLUMN_NAME_tixingType, tms.getTixingType());
		String where = TixingRecordContract.Entry.COLUMN_NAME_tid + "=?";  
		String[] whereArgs = { tms.getTid() + "" };  
		value = db.update(TixingRecordContract.Entry.TABLE_NAME, values, where, whereArgs);
		return value;
	}
	
	
	/**
	 * 根据tid查询数据
	 * @param tid
	 * @return 没有匹配时返回null
	 */
	public static  TixingRecord queryByTID(int tid) {
		// Stays null unless a row is found. tid is the primary key, so at most one row can match.
		TixingRecord txrec = null;
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		String selection = TixingRecordContract.Entry.COLUMN_NAME_tid + " = ?";  
	    String[] selectionArgs = {tid+""};
	    Cursor cursor = db.query(
        		TixingRecordContract.Entry.TABLE_NAME, null, selection, selectionArgs, null, null, null);
	    // moveToFirst returns false on an empty result; the cursor is closed in both branches.
	    if (!cursor.moveToFirst()) {
	    	cursor.close();
	    }else{
	    	txrec = new TixingRecord();
	    	// tid is read with getInt here, while query reads it as text and parses it.
	    	txrec.setTid(cursor.getInt(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tid)));
	    	txrec.setTixingContext(cursor.getString(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tixingContext)));
	    	txrec.setTixingTicker(cursor.getString(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tixingTicker)));
	    	txrec.setTixingId(cursor.getInt(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tixingId)));
	    	txrec.setTixingTime(cursor.getLong(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tixingTime)));
	    	txrec.setTixingType(cursor.getInt(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tixingType)));
			cursor.close();
	    }
		return txrec;
	}
	

	
	/**
	 * 查询所有提醒信息的ID
	 * @return
	 */
	public static List<Integer> queryAllTixingIds(){
		// No ORDER BY, so the ids come back in whatever order SQLite returns the rows. One id is
		// added per row, so a tixingId shared by several rows appears several times.
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		Cursor cursor = db.query(
				TixingRecordContract.Entry.TABLE_NAME,  // The table to query
		        null, 
		        null,    // The columns for the WHERE clause
		        null,// The values for the WHERE clause
		        null,                                     // don't group the rows
		        null,                                     // don't filter by row groups
		        null                                 // The sort order
	    		);
		List<Integer> tixingIds = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
	    	tixingIds.add(cursor.getInt(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tixingId)));
	    }
		cursor.close();
		return tixingIds;
	}
	
	
	
	/**
	 * 查询所有提醒记录(不使用record作为查询条件)
	 * @param record
	 * @return
	 */
	public static  List<TixingRecord> query(TixingRecord record) {
		if (record == null) {
			record = new TixingRecord();
		}
		SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();
		// No selection and no ORDER BY: every row is returned, in whatever order SQLite yields
		// them.
		Cursor cursor = db.query(
				TixingRecordContract.Entry.TABLE_NAME,  // The table to query
		        null,                               // The columns to return
		        null,    // The columns for the WHERE clause
		        null,                            // The values for the WHERE clause
		        null,                                     // don't group the rows
		        null,                                     // don't filter by row groups
		        null                                 // The sort order
	    		);
		List<TixingRecord> phs = new ArrayList<TixingRecord>();
		while (cursor.moveToNext()) {
			TixingRecord p = new TixingRecord();
			// tid is read as text and parsed, so a NULL value stays null instead of becoming a
			// number.
			String tid = cursor.getString(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tid));
			p.setTid(tid != null ? Integer.valueOf(Integer.parseInt(tid)) : null);
			p.setTixingContext(cursor.getString(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tixingContext)));
			p.setTixingTicker(cursor.getString(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tixingTicker)));
			p.setTixingId(cursor.getInt(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tixingId)));
			p.setTixingTime(cursor.getLong(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tixingTime)));
			p.setTixingType(cursor.getInt(cursor.getColumnIndex(TixingRecordContract.Entry.COLUMN_NAME_tixingType)));
			phs.add(p);
		}
		cursor.close();
		return phs;
	}
	

	
}
