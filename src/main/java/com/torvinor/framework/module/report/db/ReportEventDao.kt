/*
 * Keeps report event strings in the SQLite table `report_module_record`, from which they can be
 * inserted, counted, read in batches and trimmed. `init` must run first: until `db` is set, every
 * call quietly does nothing, or returns 0 or an empty list. The insert, count, delete and query
 * methods are `@Synchronized` on this single object, so they never overlap with each other. Each
 * catches any exception, prints it and forwards the stack trace through `reportException`. Every
 * method first checks the director for its slot (0–5) and dispatches the call there if redirected.
 */
package com.torvinor.framework.module.report.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal object ReportEventDao {
    @JvmField
    var m__m: RuntimeDirector? = null
    @JvmField
    var db: SQLiteDatabase? = null

    /**
     * A new helper is built on each call, but the writable database is opened only while `db` is
     * still null. Later calls keep the first handle.
     */
    fun init(context: Context) {
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(
                0,
                this,
                *arrayOf(
                    context
                )
            )
            return
        }
        val dbHelper = ReportRecordDbHelper(context)
        if (db == null) {
            db = dbHelper.writableDatabase
        }
    }


    @Synchronized
    fun insert(event: String) {
        if (m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(
                1,
                this,
                *arrayOf(
                    event
                )
            )
            return
        }
        try {
            val values = ContentValues().apply {
                put("event", event)
            }
            // A null `db` skips the insert. The row gets only the `event` column, and any other
            // columns come from the table definition.
            db?.insert("report_module_record", null, values)
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTraceToString())
        }
    }


    @Synchronized
    fun count(): Int {
        if (m__m?.isRedirect(2) == true) {
            return m__m?.invocationDispatch(
                2,
                this,
                *ArrayHelper.EMPTY
            ) as Int
        }
        try {
            // Loads every row just to count them, so the cost grows with the table size.
            val cursor: Cursor? = db?.query(
                "report_module_record",  // The table to query
                null,  // The array of columns to return (pass null to get all)
                null,  // The columns for the WHERE clause
                null,  // The values for the WHERE clause
                null,  // don't group the rows
                null,  // don't filter by row groups
                null // The sort order
            )
            // `use` closes the cursor after counting. A null cursor, meaning `db` is unset, gives
            // 0.
            return cursor?.use { it.count } ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTraceToString())
        }
        return 0
    }


    @Synchronized
    fun deleteOldestEvents(count: Int) {
        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(
                3,
                this,
                *arrayOf(
                    count
                )
            )
            return
        }
        try {
            // `count` is put straight into the SQL. For example, 3 deletes the three `_id`s the
            // subquery returns first, and 0 deletes nothing. SQLite treats a negative LIMIT as no
            // limit, so a negative count deletes all rows.
            val sql =
                "DELETE from report_module_record where _id IN (Select _id from report_module_record limit $count)"
            db?.execSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTraceToString())
        }
    }


    @Synchronized
    fun queryCountEvents(count: Int): ArrayList<String> {
        if (m__m?.isRedirect(4) == true) {
            return m__m?.invocationDispatch(
                4,
                this,
                *arrayOf(
                    count
                )
            ) as ArrayList<String>
        }
        try {
            // The limit goes in as text, so `count` 50 returns at most 50 rows in the order SQLite
            // yields them, with no ORDER BY.
            val cursor = db?.query(
                "report_module_record",  // The table to query
                null,  // The array of columns to return (pass null to get all)
                null,  // The columns for the WHERE clause
                null,  // The values for the WHERE clause
                null,  // don't group the rows
                null,  // don't filter by row groups
                null, // The sort order
                count.toString() // The count limit
            )
            return cursor?.use {
                val eventList = arrayListOf<String>()
                // An empty result returns the list straight away, without looking up the column.
                if (it.count == 0) {
                    return@use eventList
                }
                // The index is looked up once and reused for each row. Only the `event` text is
                // returned, not `_id`.
                val eventColumnIndex =
                    it.getColumnIndex("event")

                while (it.moveToNext()) {
                    val content = it.getString(eventColumnIndex)
                    eventList.add(content)
                }
                eventList
            } ?: arrayListOf()
        } catch (e: Exception) {
            e.printStackTrace()
            reportException(e.stackTraceToString())
        }
        // Reached only after an exception, so callers cannot tell a failure from an empty table.
        return arrayListOf()
    }


    private fun reportException(exceptionMessage: String) {
        if (m__m?.isRedirect(5) == true) {
            m__m?.invocationDispatch(
                5,
                this,
                *arrayOf(
                    exceptionMessage
                )
            )
            return
        }
        // Every caught exception gets the same fixed `error_type`, whatever its cause. The full
        // stack trace goes in `message`.
        val extraInfo = hashMapOf<String, String>()
        extraInfo["error_type"] = "report sqlite database locked."
        extraInfo["message"] = exceptionMessage
        KibanaDataReport.getInstance().report(extraInfo)
    }
}
