/*
 * Keeps report event strings in the porte_event_report SQLite table through one shared handle.
 * init must run first. Until then db is null, so every call does nothing, count gives 0 and
 * queries give an empty list. Exceptions are caught and logged, never rethrown.
 */
package com.landaren.platform.account.sdk.report.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import kotlin.io.use

internal object ReportEventDao {
    fun init(context: Context) {
        ReportRecordDbHelper(context).writableDatabase.also { db = it }
    }
    private var db: SQLiteDatabase? = null
    fun insert(event: String) {
        try {
            val value = ContentValues().apply {
                put("event", event)
            }
            // Only the event column is filled. An exception here is printed to the stack trace,
            // not passed to PorteLogUtils.
            db?.insert("porte_event_report", null, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun cleanUp() {
        try {
            // A null where clause removes every row in the table.
            db?.delete("porte_event_report", null, null)
        } catch (e: Exception) {
            PorteLogUtils.reportError(e.stackTraceToString())
        }
    }

    fun count(): Int {
        try {
            return db?.query(
                "porte_event_report",
                null,
                null,
                null,
                null,
                null,
                null
            )?.use {
                // Cursor.count is the number of rows, so the whole table is counted, and use
                // closes the cursor afterwards.
                return@use it.count
            } ?: 0
        } catch (e: Exception) {
            PorteLogUtils.reportWarning("report count failed: ${e.message}")
            return 0
        }
    }

    fun deleteOldestEvents(count: Int) {
        try {
            // Removes up to count rows, picked by the inner LIMIT. The count value is placed
            // directly into the SQL text.
            db?.execSQL(
                "DELETE from porte_event_report where ${BaseColumns._ID} IN (Select ${BaseColumns._ID} from porte_event_report limit $count)"
            )
        } catch (e: Exception) {
            PorteLogUtils.reportWarning("report delete failed: ${e.message}")
        }
    }

    fun queryCountEvents(count: Int): ArrayList<String> {
        try {
            db?.query(
                "porte_event_report",
                null,
                null,
                null,
                null,
                null,
                null,
                count.toString()
            )?.use {
                if (it.count == 0) {
                    return arrayListOf()
                }

                // Reads the event column of each row, up to count rows. With count 3 and five rows
                // stored, three strings are returned.
                val eventPos = it.getColumnIndex("event")
                val list = arrayListOf<String>()
                while (it.moveToNext()) {
                    list.add(it.getString(eventPos))
                }
                return list
            } ?: return arrayListOf()
        } catch (e: Exception) {
            PorteLogUtils.reportWarning("report query failed: ${e.message}")
            return arrayListOf()
        }
    }
}
