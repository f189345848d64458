package com.landaren.platform.account.sdk.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.utils.PorteLogUtils

/**
 * Stores the accounts of this device in porte_account_table, one row per mid with the account as
 * JSON; every call is a no-op (or an empty answer) until init has opened the database.
 */
internal object AccountDao {

    private var db: SQLiteDatabase? = null

    // Rows are ordered by their login time, which is stored as text of milliseconds.
    private const val ORDER_BY_TIME = "CAST(${AccountDbEntry.COLUMN_TIMESTAMP} AS INTEGER)"

    // Tap accounts do not count against the account limit.
    private const val NOT_TAP = "${AccountDbEntry.COLUMN_TYPE} != ?"

    fun init(context: Context) {
        try {
            db = AccountDbHelper(context).writableDatabase
        } catch (e: Exception) {
            PorteLogUtils.reportError("account db open failed: ${e.message}")
        }
    }

    fun replace(mid: String, aid: String, loginType: Int, timestamp: String, data: String) {
        val values = ContentValues().apply {
            put(AccountDbEntry.COLUMN_MID, mid)
            put(AccountDbEntry.COLUMN_AID, aid)
            put(AccountDbEntry.COLUMN_TYPE, loginType.toString())
            put(AccountDbEntry.COLUMN_TIMESTAMP, timestamp)
            put(AccountDbEntry.COLUMN_DATA, data)
        }
        try {
            db?.replace(AccountDbEntry.TABLE_NAME, null, values)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning("account replace failed: ${e.message}")
        }
    }

    fun delete(mid: String, loginType: Int) {
        try {
            db?.delete(
                AccountDbEntry.TABLE_NAME,
                "${AccountDbEntry.COLUMN_MID} = ? AND ${AccountDbEntry.COLUMN_TYPE} = ?",
                arrayOf(mid, loginType.toString())
            )
        } catch (e: Exception) {
            PorteLogUtils.reportWarning("account delete failed: ${e.message}")
        }
    }

    fun accountExist(mid: String, loginType: Int): Boolean {
        return queryData(
            "${AccountDbEntry.COLUMN_MID} = ? AND ${AccountDbEntry.COLUMN_TYPE} = ?",
            arrayOf(mid, loginType.toString()),
            null
        ).isNotEmpty()
    }

    /**
     * The number of stored accounts that count against the limit.
     */
    fun currentNumbers(): Int {
        return queryData(NOT_TAP, arrayOf(LoginType.TAP_LOGIN.type.toString()), null).size
    }

    /**
     * Deletes the account with the oldest login time among those that count against the limit.
     */
    fun deleteOldestOne() {
        try {
            db?.execSQL(
                "DELETE FROM ${AccountDbEntry.TABLE_NAME} WHERE ${AccountDbEntry.COLUMN_MID} IN " +
                        "(SELECT ${AccountDbEntry.COLUMN_MID} FROM ${AccountDbEntry.TABLE_NAME} WHERE $NOT_TAP ORDER BY $ORDER_BY_TIME ASC LIMIT 1)",
                arrayOf(LoginType.TAP_LOGIN.type.toString())
            )
        } catch (e: Exception) {
            PorteLogUtils.reportWarning("account delete oldest failed: ${e.message}")
        }
    }

    /**
     * All stored accounts as JSON, oldest login first.
     */
    fun getAll(): List<String> {
        return queryData(null, null, null)
    }

    /**
     * The JSON of the account with the latest login time, or null when none is stored.
     */
    fun getLatest(includeTapTap: Boolean = true): String? {
        return if (includeTapTap) {
            queryData(null, null, "1").firstOrNull()
        } else {
            queryData(NOT_TAP, arrayOf(LoginType.TAP_LOGIN.type.toString()), "1").firstOrNull()
        }
    }

    fun queryByAid(aid: String): String? {
        return queryData("${AccountDbEntry.COLUMN_AID} = ?", arrayOf(aid), "1").firstOrNull()
    }

    /**
     * With a limit the newest rows come first, without one the oldest; an error gives an empty list.
     */
    private fun queryData(selection: String?, args: Array<String>?, limit: String?): List<String> {
        val list = ArrayList<String>()
        try {
            db?.query(
                AccountDbEntry.TABLE_NAME,
                arrayOf(AccountDbEntry.COLUMN_DATA),
                selection,
                args,
                null,
                null,
                if (limit == null) "$ORDER_BY_TIME ASC" else "$ORDER_BY_TIME DESC",
                limit
            )?.use {
                while (it.moveToNext()) {
                    list.add(it.getString(0) ?: "")
                }
            }
        } catch (e: Exception) {
            PorteLogUtils.reportWarning("account query failed: ${e.message}")
        }
        return list
    }
}
