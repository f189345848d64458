/*
 * Opens the per-identity SQLite file that holds the retry table, creating the table on first open.
 */
package com.landaren.hotfix.runtime.patch.retry.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RetryRecordDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "elekto_plat";

    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + RetryEntry.TABLE_NAME + " (" +
                    RetryEntry._ID + " INTEGER PRIMARY KEY," +
                    RetryEntry.COLUMN_NAME_PATCH_VERSION + " TEXT," +
                    RetryEntry.COLUMN_NAME_RETRY_TIMES + " INTEGER" +
                    " )";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + RetryEntry.TABLE_NAME;

    public RetryRecordDbHelper(Context context, String uid) {
        // Each uid gets its own file, e.g. uid "42" opens "elekto_plat-42.db".
        super(context, DATABASE_NAME + "-" + uid + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created; the table has an integer primary key plus the
        // version text and count columns.
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Defers to SQLiteOpenHelper, whose default throws when a file of a newer schema version is
     * opened.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
