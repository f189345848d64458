/*
 * Exposes one SQLite table of id and content rows through ContentProvider; getAPMRuntimeInfo reads
 * the first row of that table. Every data method ignores the URI and acts on the table. Errors are
 * caught, so query and insert return null and delete and update return 0. The helper creates the
 * table on first open, and on upgrade it drops the table and creates it again, which loses every
 * stored row.
 */
package com.landaren.astrolabe.monitor

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

@SuppressLint("Registered")
class AstrolabeProvider : ContentProvider() {
    companion object {
        const val TABLE_NAME = "astrolabe_runtime_config"
        /**
         * Raising this value runs onUpgrade on existing installs, which wipes the table.
         */
        const val DATABASE_VERSION = 1
        const val COL_ID = "id"
        const val COL_CONTENT = "content"
    }

    private var dbHelper: DatabaseHelper? = null

    override fun onCreate(): Boolean {
        // SQLiteOpenHelper opens the database lazily on first access, so this step stays cheap.
        // The return is true whenever the constructor succeeds.
        dbHelper = DatabaseHelper(context!!)
        return dbHelper != null
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return kotlin.runCatching {
            val queryBuilder = SQLiteQueryBuilder()
            // If onCreate never ran, dbHelper!! throws and runCatching turns that into a null
            // cursor, as it does any SQL error.
            val db = dbHelper!!.readableDatabase
            queryBuilder.tables = TABLE_NAME
            // groupBy and having are null, and the caller's projection, selection and sortOrder
            // pass straight through.
            queryBuilder.query(
                db, projection, selection, selectionArgs, null, null,
                sortOrder
            )
        }.getOrNull()
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return runCatching {
            val db = dbHelper?.writableDatabase
            // SQLiteDatabase.insert returns -1 on failure. A null db makes rowID null, so rowID!!
            // throws and the result is null.
            var rowID = db?.insert(TABLE_NAME, "", values)

            if (rowID!! > 0) {
                return ContentUris.appendId(
                    uri.buildUpon(),
                    rowID
                ).build()
            }

            return null
        }.getOrNull()

    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return runCatching {
            val db = dbHelper?.writableDatabase
            // A null selection deletes every row. A null db or no matching row gives 0.
            var count = db?.delete(TABLE_NAME, selection, selectionArgs)
            if (count != null && count > 0) {
                return count
            }
            return 0
        }.getOrDefault(0)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return runCatching {
            val db = dbHelper?.writableDatabase
            // Any exception, including a write to the missing content column, falls through to
            // getOrDefault(0).
            val count = db?.update(TABLE_NAME, values, selection, selectionArgs)

            if (count != null && count > 0) {
                return count
            } else {
                return 0
            }
        }.getOrDefault(0)
    }

    private class DatabaseHelper(context: Context) :
        SQLiteOpenHelper(context, "mihoyo-shenhe", null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase?) {
            runCatching {
                // With AUTOINCREMENT, ids from deleted rows are never reused.
                db?.execSQL("Create table $TABLE_NAME(id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT);")
            }

        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            runCatching {
                // Dropping first and then calling onCreate rebuilds the empty table under the new
                // version.
                db?.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
                onCreate(db)
            }

        }

    }
}
