/*
 * Opens and versions the SQLite database that holds the account table, with a file name chosen by
 * the environment passed to setEnv. onCreate builds the current schema, and onUpgrade adds the
 * columns an older file lacks.
 */
package com.landaren.platform.account.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landaren.platform.account.sdk.PorteEnv;

public class AccountDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 3;

    /**
     * mid is the primary key, so SQLite rejects a plain insert of a second row with the same mid;
     * IF NOT EXISTS keeps table creation harmless if the table already exists.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS " + AccountDbEntry.TABLE_NAME + " (" +
            AccountDbEntry.COLUMN_MID + " TEXT PRIMARY KEY, " +
            AccountDbEntry.COLUMN_AID + " TEXT, " +
            AccountDbEntry.COLUMN_TYPE + " TEXT, " +
            AccountDbEntry.COLUMN_TIMESTAMP + " TEXT, " +
            AccountDbEntry.COLUMN_DATA + " TEXT)";

    private static String dbName = "PORTE_ACCOUNT.db";

    /**
     * Call this before constructing a helper, because the constructor reads dbName; a helper built
     * earlier keeps the default file name.
     */
    public static void setEnv(PorteEnv env) {
        dbName = String.format("PORTE_ACCOUNT_%s.db", env.toString());
    }

    public AccountDbHelper(Context context) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 table lacked type, timestamp and aid, and a version 2 table lacked only aid,
        // so each branch brings an old table to the version 3 schema in one step.
        if (oldVersion == 1) {
            final String SQL_ALTER = "ALTER TABLE " + AccountDbEntry.TABLE_NAME + " ADD COLUMN ";
            db.execSQL(SQL_ALTER + AccountDbEntry.COLUMN_TYPE + " TEXT");
            db.execSQL(SQL_ALTER + AccountDbEntry.COLUMN_TIMESTAMP + " TEXT");
            db.execSQL(SQL_ALTER + AccountDbEntry.COLUMN_AID + " TEXT");
        } else if (oldVersion == 2) {
            final String SQL_ALTER = "ALTER TABLE " + AccountDbEntry.TABLE_NAME + " ADD COLUMN ";
            db.execSQL(SQL_ALTER + AccountDbEntry.COLUMN_AID + " TEXT");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            super.onDowngrade(db, oldVersion, newVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
