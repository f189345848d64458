/*
 * Opens a per-app SQLite database that holds one report table built from ReportEntry's names.
 * SQLiteOpenHelper calls onCreate the first time the database is opened, which runs the CREATE
 * statement.
 */
package com.landaren.hotfix.runtime.event.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReportRecordDbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "elekto";

    /**
     * Defines _id as INTEGER PRIMARY KEY, so SQLite assigns the row ids, plus one nullable TEXT
     * column for sig.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ReportEntry.TABLE_NAME + " (" +
                    ReportEntry._ID + " INTEGER PRIMARY KEY," +
                    ReportEntry.COLUMN_NAME_SIG + " TEXT" +
            ")";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ReportEntry.TABLE_NAME;

    public ReportRecordDbHelper(Context context, String appId) {
        super(context, databaseName(appId), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // empty
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base implementation throws on a version downgrade, so opening a database file
        // written with a higher version fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    private static String databaseName(String appId) {
        // An appId of "abc" gives "elekto-abc.db"; a null appId is concatenated as the text
        // "null".
        return DATABASE_NAME + "-" + appId + ".db";
    }
}
