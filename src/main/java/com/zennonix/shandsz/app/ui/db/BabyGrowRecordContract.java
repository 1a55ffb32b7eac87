/*
 * Static helpers for the baby_grow_record table, whose entries hold a record time, an image field
 * and a remark, accessed through Constant.dbHelper. insert and update write the same three
 * columns, query lists every row newest-first, queryByTID fetches one row by key, and delete
 * removes one row. Entry gives the table and column names that every statement uses, and SQL holds
 * the statements that create and drop the table. Both query methods close their cursor before
 * returning.
 */
package com.zennonix.shandsz.app.ui.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.domain.BabyGrowRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 小孩成长 sql合同
 */
public class BabyGrowRecordContract {

    /**
     * Returns the generated tid, or -1 for a null entity or, as SQLiteDatabase.insert reports, for
     * a failed insert.
     */
    public static long insert(BabyGrowRecord entity) {
        long tid = -1;
        if (null == entity) {
            return tid;
        }
        // Gets the data repository in write mode
        SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(Entry.COLUMN_NAME_time, entity.getCreat_time());
        values.put(Entry.COLUMN_NAME_imgs, entity.getImgs());
        values.put(Entry.COLUMN_NAME_remark, entity.getRemark());

        // Insert the new row, returning the primary key value of the new row
        tid = db.insert(Entry.TABLE_NAME, null, values);
        return tid;
    }

    /**
     * Returns -1 without touching the database when the entity or its tid is null. Otherwise it
     * returns the count of rows whose tid matched, which is 0 or 1 because tid is the primary key.
     */
    public static int update(BabyGrowRecord entity) {
        if (null == entity || null == entity.getTid()) {
            return -1;
        }
        // Gets the data repository in write mode
        SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();

        // New values for the columns
        ContentValues values = new ContentValues();
        values.put(Entry.COLUMN_NAME_time, entity.getCreat_time());
        values.put(Entry.COLUMN_NAME_imgs, entity.getImgs());
        values.put(Entry.COLUMN_NAME_remark, entity.getRemark());

        // Which row to update, based on the ID
        String selection = Entry.COLUMN_NAME_tid + "=?";
        String[] selectionArgs = {entity.getTid() + ""};

        int count = db.update(Entry.TABLE_NAME, values, selection, selectionArgs);
        return count;
    }

    /**
     * None of the argument's fields filter the result; every row comes back, sorted in descending
     * order by the creat_time text.
     */
    public static List<BabyGrowRecord> query(BabyGrowRecord entity) {
        if (null == entity) {
            entity = new BabyGrowRecord();
        }
        // Gets the data repository in read mode
        SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

        String selection = null;
        String[] selectionArgs = null;
        String orderBy = Entry.COLUMN_NAME_time + " desc";
        Cursor cursor = db.query(Entry.TABLE_NAME, null,
                selection, selectionArgs, null, null, orderBy);
        List<BabyGrowRecord> entityList = new ArrayList<BabyGrowRecord>();
        BabyGrowRecord record;
        while (cursor.moveToNext()) {
            record = new BabyGrowRecord();
            String tid = (cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_tid)));
            // The string tid is parsed to an Integer, and a null column value maps to null.
            record.setTid(null!=tid? Integer.parseInt(tid): null);
            record.setCreat_time(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_time)));
            record.setImgs(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_imgs)));
            record.setRemark(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_remark)));

            entityList.add(record);
        }
        cursor.close();
        return entityList;
    }

    /**
     * Returns null when no row has this tid. Since tid is the primary key, at most one row
     * matches, so only the first row is read; unlike query, tid is read here with getInt.
     */
    public static BabyGrowRecord queryByTID(int tid) {
        // Gets the data repository in read mode
        SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

        String selection = Entry.COLUMN_NAME_tid + "=?";
        String[] selectionArgs = {tid + ""};
        Cursor cursor = db.query(Entry.TABLE_NAME, null,
                selection, selectionArgs, null, null, null);
        BabyGrowRecord record = null;
        if (cursor.moveToFirst()) {
            record = new BabyGrowRecord();
            record.setTid(cursor.getInt(cursor.getColumnIndex(Entry.COLUMN_NAME_tid)));
            record.setCreat_time(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_time)));
            record.setImgs(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_imgs)));
            record.setRemark(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_remark)));
        }
        cursor.close();
        return record;
    }

    /**
     * Returns how many rows were deleted: 1 when the tid exists, 0 otherwise.
     */
    public static int delete(int tid) {
        // Gets the data repository in write mode
        SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
        // Which row to delete, based on the ID
        String selection = Entry.COLUMN_NAME_tid + "=?";
        String[] selectionArgs = {tid + ""};
        int count = db.delete(Entry.TABLE_NAME, selection, selectionArgs);
        return count;
    }

    /**
     * Table contents
     */
    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "baby_grow_record";
        public static final String COLUMN_NAME_tid = "tid";
        public static final String COLUMN_NAME_time = "creat_time";
        public static final String COLUMN_NAME_imgs = "imgs";
        public static final String COLUMN_NAME_remark = "remark";
    }

    /**
     * Database SQL
     */
    public static abstract class SQL {
        private static final String TEXT_TYPE = " TEXT";
        private static final String BLOB_TYPE = " BLOB";
        private static final String INTEGER_TYPE = " INTEGER";
        private static final String COMMA_SEP = ",";

        /**
         * Column order here differs from the order in Entry, which does no harm because every read
         * and write addresses columns by name. remark is declared BLOB, so SQLite applies no type
         * conversion, and a string written through ContentValues comes back unchanged from
         * getString.
         */
        public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME + "(" +
                Entry.COLUMN_NAME_tid + INTEGER_TYPE + " NOT NULL PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                Entry.COLUMN_NAME_imgs + TEXT_TYPE + COMMA_SEP +
                Entry.COLUMN_NAME_time + TEXT_TYPE + COMMA_SEP +
                Entry.COLUMN_NAME_remark + BLOB_TYPE +
                ")";

        public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;

    }
}
