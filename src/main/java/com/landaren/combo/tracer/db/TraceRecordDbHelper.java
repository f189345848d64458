/*
 * Opens or creates a version-1 SQLite database with one trace table holding an integer row id and
 * a text event. Each lifecycle callback first reads the static m__m director; when it is set and
 * reports a redirect for that callback's index, the call and its arguments go to
 * invocationDispatch and the local body is skipped.
 */
package com.landaren.combo.tracer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class TraceRecordDbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "COMBO_TRACE.db";

    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TraceEntry.TABLE_NAME + " (" +
                    TraceEntry._ID + " INTEGER PRIMARY KEY," +
                    TraceEntry.COLUMN_NAME_EVENT + " TEXT" +
                    ")";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TraceEntry.TABLE_NAME;

    public static RuntimeDirector m__m;

    public TraceRecordDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        RuntimeDirector m = m__m;
        // Index 0 is this callback's slot; onUpgrade uses 1 and onDowngrade uses 2.
        if (m != null && m.isRedirect(0)) {
            m.invocationDispatch(0, this, database);
            return;
        }

        database.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int old, int newer) {

        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(1)) {
            m.invocationDispatch(1, this, sqLiteDatabase, old, newer);
            return;
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        RuntimeDirector m = m__m;
        if (m != null && m.isRedirect(2)) {
            m.invocationDispatch(2, this, db, oldVersion, newVersion);
            return;
        }
        // Uses the platform default, which throws when asked to downgrade.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
