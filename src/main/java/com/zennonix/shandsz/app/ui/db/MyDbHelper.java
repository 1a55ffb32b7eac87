/*
 * Opens the SQLite database "record.db" at version 1 and builds all of the app's tables when the
 * file is first created. A static SQLiteDatabase handle is shared by the onCreate callback and the
 * static reCreateTables, so the table-building SQL in initTables can also run outside the helper
 * callbacks. reCreateTables gets a writable database from Constant.dbHelper when onCreate has not
 * stored one, drops the tables and builds them again. The LiLiao and pharmacy tables come from
 * their contract classes' SQL strings; the rest are inline statements.
 */
package com.zennonix.shandsz.app.ui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennonix.shandsz.app.ui.Constant;

public class MyDbHelper extends SQLiteOpenHelper {
	private final static String dbName = "record.db";
	/**
	 * Static so that the static reCreateTables and initTables can reach it; it is set by the first
	 * onCreate or lazily in reCreateTables, and once set it is never replaced.
	 */
	private static SQLiteDatabase dataBase;

	public MyDbHelper(Context context) {
		// Version 1 with no cursor factory; SQLiteOpenHelper calls onCreate only when the database
		// file does not exist yet.
		super(context, dbName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// initTables works on this static field, not on the db argument, so the field has to be
		// filled before that call.
		if (dataBase == null) {
			dataBase = db;
		}
		initTables();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Drops every table, resets the autoincrement counters and recreates the tables
	public static void reCreateTables() {
		if (dataBase == null) {
			dataBase = Constant.dbHelper.getWritableDatabase();
		}

		dataBase.execSQL("DROP TABLE IF EXISTS biaozhu");
		dataBase.execSQL("DROP TABLE IF EXISTS dayima");
		dataBase.execSQL("DROP TABLE IF EXISTS baby_grow");
		dataBase.execSQL("DROP TABLE IF EXISTS baby_grow_record");
		dataBase.execSQL("DROP TABLE IF EXISTS koufubiyuanyao");
		dataBase.execSQL(LiLiaoContract.SQL.SQL_DELETE_ENTRIES);
		dataBase.execSQL("DROP TABLE IF EXISTS pharmacy_pelper");
		dataBase.execSQL(PharmacyContract.SQL.SQL_DELETE_ENTRIES);
		dataBase.execSQL("DROP TABLE IF EXISTS usepharmacyrecord");

		dataBase.execSQL("DROP TABLE IF EXISTS tixing_record");
		dataBase.execSQL("DROP TABLE IF EXISTS zidingyitixing");
		dataBase.execSQL("DROP TABLE IF EXISTS gaozhi_tixing_record");

		// sqlite_sequence holds the AUTOINCREMENT counters, so once it is emptied the first row
		// inserted into any recreated table gets tid 1 again.
		dataBase.execSQL("DELETE FROM sqlite_sequence ");
		// Must come after the drops, because each CREATE TABLE lacks IF NOT EXISTS and throws on a
		// table that still exists.
		initTables();
	}

	/**
	 * Only plain CREATE TABLE statements, so this suits a new database file (from onCreate) or one
	 * whose tables were just dropped (from reCreateTables).
	 */
	private static void initTables() {
		dataBase.execSQL("CREATE TABLE biaozhu(tid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,ts INTEGER DEFAULT -1,tongfang INTEGER DEFAULT -1,jiandang INTEGER DEFAULT -1,jinzhouqi INTEGER DEFAULT -1,jianceBchao INTEGER DEFAULT -1,nanfangzhunbei INTEGER DEFAULT -1,dayezhen INTEGER DEFAULT -1,quruan INTEGER DEFAULT -1,yizhi INTEGER DEFAULT -1,dongpeixufei TEXT,xiaohuipeitai INTEGER DEFAULT -1,tiwen INTEGER DEFAULT -1,bushufu TEXT)");
		dataBase.execSQL("CREATE TABLE dayima(tid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,start INTEGER NOT NULL DEFAULT -1,end INTEGER NOT NULL DEFAULT -1)");
		dataBase.execSQL("CREATE TABLE baby_grow(tid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,creat_time  TEXT,height  TEXT,weight  TEXT)");
		dataBase.execSQL("CREATE TABLE baby_grow_record(tid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,imgs  TEXT,creat_time  TEXT,remark  BLOB)");
		dataBase.execSQL("CREATE TABLE koufubiyuanyao(tid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,start INTEGER NOT NULL DEFAULT -1,end INTEGER DEFAULT -1)");
		// Built from the contract's constants so the schema uses the same column names that
		// LiLiaoContract queries by.
		dataBase.execSQL(LiLiaoContract.SQL.SQL_CREATE_ENTRIES);
		dataBase.execSQL("CREATE TABLE pharmacy_pelper(tid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,drug_name  TEXT,drug_type  TEXT,dosage  TEXT,pharmacy_way  TEXT,injection  TEXT,begin_time  DATE,end_time  DATE,first_alarm_state  INTEGER,second_alarm_state  INTEGER,third_alarm_state  INTEGER,alarm_time  TEXT,alarm_tixingidstr  TEXT,frequency  TEXT)");
		// Same for the pharmacy table, whose columns PharmacyContract reads and writes.
		dataBase.execSQL(PharmacyContract.SQL.SQL_CREATE_ENTRIES);
		dataBase.execSQL("CREATE TABLE usepharmacyrecord(tid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,pharmacy_name TEXT,type INTEGER NOT NULL DEFAULT -1,start INTEGER NOT NULL DEFAULT -1,end INTEGER DEFAULT -1)");

		dataBase.execSQL("CREATE TABLE tixing_record(tid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,tixingId  INTEGER,tixingTicker  TEXT,tixingContext  TEXT,tixingType  INTEGER,tixingTime  INTEGER)");
		dataBase.execSQL("CREATE TABLE zidingyitixing(tid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,tixingId  TEXT,week  TEXT,timeDescribe  TEXT,remark  TEXT,type  INTEGER,tixingTime  TEXT)");
		dataBase.execSQL("CREATE TABLE gaozhi_tixing_record(tid INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,title  TEXT,context  TEXT,min_day  INTEGER,max_day  INTEGER,order_index  INTEGER,at_state  INTEGER,tixing_id  INTEGER,tixing_date  TEXT)");
	}
}
