/*
 * Static helpers that read and write the baby_grow table of growth entries (record time, height,
 * weight) through the shared helper Constant.dbHelper. Entry names the table and its columns, and
 * SQL holds the statements that create and drop the table. insert and update copy the same three
 * fields into ContentValues, and query maps every row back into BabyGrow objects, newest time
 * first. Each method fetches the database on every call, and query closes its cursor before
 * returning.
 */
package com.zennonix.shandsz.app.ui.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zennonix.shandsz.app.ui.Constant;
import com.zennonix.shandsz.app.ui.domain.BabyGrow;

import java.util.ArrayList;
import java.util.List;

/**
 * 小孩成长 sql合同
 */
public class BabyGrowContract {

    /**
     * Returns the new row's tid, or -1 when the entity is null; SQLiteDatabase.insert also returns
     * -1 when the insert fails. tid is never written, so the AUTOINCREMENT key assigns it.
     */
    public static long insert(BabyGrow entity) {
        long tid = -1;
        if (null == entity) {
            return tid;
        }
        // Gets the data repository in write mode
        SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(Entry.COLUMN_NAME_time, entity.getCreat_time());
        values.put(Entry.COLUMN_NAME_height, entity.getHeight());
        values.put(Entry.COLUMN_NAME_weight, entity.getWeight());

        // Insert the new row, returning the primary key value of the new row
        tid = db.insert(Entry.TABLE_NAME, null, values);
        return tid;
    }

    /**
     * Returns -1 without touching the database when the entity or its tid is null. Otherwise it
     * returns the number of rows changed, which is 0 when no row has that tid.
     */
    public static int update(BabyGrow entity) {
        if (null == entity || null == entity.getTid()) {
            return -1;
        }
        // Gets the data repository in write mode
        SQLiteDatabase db = Constant.dbHelper.getWritableDatabase();

        // New values for the columns
        ContentValues values = new ContentValues();
        values.put(Entry.COLUMN_NAME_time, entity.getCreat_time());
        values.put(Entry.COLUMN_NAME_height, entity.getHeight());
        values.put(Entry.COLUMN_NAME_weight, entity.getWeight());

        // Which row to update, based on the ID
        String selection = Entry.COLUMN_NAME_tid + "=?";
        String[] selectionArgs = {entity.getTid() + ""};

        int count = db.update(Entry.TABLE_NAME, values, selection, selectionArgs);
        return count;
    }

    /**
     * A null argument is replaced with an empty entity, but none of the argument's fields reach
     * the query: selection is null, so every row is returned.
     */
    public static List<BabyGrow> query(BabyGrow entity) {
        if (null == entity) {
            entity = new BabyGrow();
        }
        // Gets the data repository in read mode
        SQLiteDatabase db = Constant.dbHelper.getReadableDatabase();

        String selection = null;
        String[] selectionArgs = null;
        // creat_time is a TEXT column, so the descending order comes from string comparison. It
        // matches newest-first only when times are stored in a fixed-width format with the most
        // significant part first.
        String orderBy = Entry.COLUMN_NAME_time + " desc";
        Cursor cursor = db.query(Entry.TABLE_NAME, null,
                selection, selectionArgs, null, null, orderBy);
        List<BabyGrow> entityList = new ArrayList<BabyGrow>();
        BabyGrow record;
        while (cursor.moveToNext()) {
            record = new BabyGrow();
            String tid = (cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_tid)));
            // tid is read as text and parsed; a null value stays null instead of being passed to
            // parseInt.
            record.setTid(null!=tid? Integer.parseInt(tid): null);
            record.setCreat_time(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_time)));
            record.setHeight(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_height)));
            record.setWeight(cursor.getString(cursor.getColumnIndex(Entry.COLUMN_NAME_weight)));

            entityList.add(record);
        }
        cursor.close();
        return entityList;
    }

    /**
     * Table contents
     */
    public static abstract class Entry implements BaseColumns {
        public static final String TABLE_NAME = "baby_grow";
        public static final String COLUMN_NAME_tid = "tid";
        public static final String COLUMN_NAME_time = "creat_time";
        public static final String COLUMN_NAME_height = "height";
        public static final String COLUMN_NAME_weight = "weight";
    }

    /**
     * Database SQL
     */
    public static abstract class SQL {
        /**
         * Type fragments start with a space so they can be appended directly after a column name.
         */
        private static final String TEXT_TYPE = " TEXT";
        private static final String BLOB_TYPE = " BLOB";
        private static final String INTEGER_TYPE = " INTEGER";
        private static final String COMMA_SEP = ",";

        /**
         * tid 序列码 int
         *
         * creat_time 记录时间 text
         *
         * height 身高 text
         *
         * weight 体重 text
         */
        public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + Entry.TABLE_NAME + "(" +
                Entry.COLUMN_NAME_tid + INTEGER_TYPE + " NOT NULL PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                Entry.COLUMN_NAME_time + TEXT_TYPE + COMMA_SEP +
                Entry.COLUMN_NAME_height + TEXT_TYPE + COMMA_SEP +
                Entry.COLUMN_NAME_weight + TEXT_TYPE +
                ")";

        /**
         * Dropping the table removes every growth entry along with it.
         */
        public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + Entry.TABLE_NAME;

    }
}
