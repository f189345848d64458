/*
 * Stores trace event strings in the report_module_record table of a SQLite database, and counts,
 * reads and trims them. init must run first. Until it sets db, the other methods do nothing or
 * return 0 or an empty list. Each method catches any exception, prints its stack trace and falls
 * back to that same empty result.
 */
package com.landaren.combo.tracer.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

object TraceEventDao {

    private var db: SQLiteDatabase? = null

    /**
     * Synchronized so concurrent first calls open the writable database only once, and later calls
     * keep the first handle.
     */
    @Synchronized
    fun init(context: Context) {
        val dbHelper = TraceRecordDbHelper(context)
        if (db == null) {
            db = dbHelper.writableDatabase
        }
    }

    fun insert(event: String) {
        try {
            val values = ContentValues()
            values.put("event", event)
            db?.insert("report_module_record", null, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun count(): Int {
        return try {
            // Counts by opening a cursor over the whole table and reading its size. use closes the
            // cursor, and a null db gives null, which becomes 0 below.
            val cursor = db?.query(
                "report_module_record",
                null,
                null,
                null,
                null,
                null,
                null
            )?.use {
                it.count
            }
            cursor ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    fun deleteOldestEvents(count: Int) {
        try {
            // The subquery takes up to count _id values through LIMIT, and the outer DELETE
            // removes those rows; in SQLite a negative LIMIT means no limit, so every row goes.
            val sql = "DELETE from report_module_record where _id IN (Select _id from report_module_record limit $count)"
            db?.execSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 按照条数查询
     */
    fun queryCountEvents(count: Int): ArrayList<String> {
        return try {
            // The last argument is the LIMIT clause, so count 20 returns up to 20 event strings.
            db?.query(
                "report_module_record",
                null,
                null,
                null,
                null,
                null,
                null,
                count.toString()

            )?.use {
                // This return leaves the function with an empty list, and use still closes the
                // cursor on the way out.
                if (it.count == 0) {
                    return ArrayList()
                }
                val columnIndex = it.getColumnIndex("event")
                val eventList = ArrayList<String>()
                while (it.moveToNext()) {
                    eventList.add(it.getString(columnIndex))
                }
                eventList
            } ?: ArrayList()
        } catch (e: Exception) {
            e.printStackTrace()
            ArrayList()
        }
    }

}
