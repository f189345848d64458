/*
 * Opens the report database file through SQLiteOpenHelper, creating a single table of text event
 * rows on first use. Each lifecycle callback first checks m__m: when it is set and isRedirect for
 * that callback's index returns true, the call and its arguments go to invocationDispatch and the
 * local body is skipped. Otherwise creation runs the CREATE statement, an upgrade does nothing,
 * and a downgrade falls back to the platform default.
 */
package com.torvinor.framework.module.report.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class ReportRecordDbHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.

    public static RuntimeDirector m__m;

    /**
     * Passed to the superclass; the stored version of the file is compared with this value to
     * decide whether onUpgrade or onDowngrade runs.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "COMBO_REPORT.db";

    /**
     * Builds "CREATE TABLE report_module_record (_ID INTEGER PRIMARY KEY, event TEXT)", with the
     * _ID name taken from BaseColumns, so each row is an auto-assigned integer key plus one text
     * event.
     */
    public static final String SQL_CREATE_ENTRIES = "CREATE TABLE " +
            ReportEntry.TABLE_NAME + " (" +
            ReportEntry._ID + " INTEGER PRIMARY KEY," +
            ReportEntry.COLUMN_NAME_EVENT + " TEXT)";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ReportEntry.TABLE_NAME;

    public ReportRecordDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // Index 0 is this callback's slot; a redirect returns without creating the table.
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, db);
            return;
        }
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Unless redirected, nothing changes on an upgrade, so the existing table and its rows
        // stay as they are.
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, db, oldVersion, newVersion);
            return;
        }

    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, db, oldVersion, newVersion);
            return;
        }
        // The SQLiteOpenHelper default throws an SQLiteException, so opening a file with a newer
        // stored version fails unless a redirect handles it.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
