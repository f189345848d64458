/*
 * Keeps monitoring events in one SQLite table named by the caller and acts as the IStorage behind
 * saving, querying and deleting them. A caller must run init first. It opens the writable database
 * into db and creates the table; until that succeeds db stays null, so queries give null or 0 and
 * writes are skipped. Each row keeps an id, the content passed through CryptoUtils on write and
 * back on read, a text creation time, a priority number and a sensitivity flag. All public methods
 * are synchronized on the instance, so threads take turns, and most of them catch failures and
 * report them to Monitor instead of throwing.
 */
package com.landaren.astrolabe.monitor

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.SystemClock
import android.util.Log
import com.landaren.astrolabe.crypto.CryptoUtils
import com.landaren.astrolabe.monitor.monitor.Monitor
import java.util.concurrent.TimeUnit

/**
 * The table name is fixed per instance and spliced straight into every SQL string, while the file
 * name, factory and version go to SQLiteOpenHelper.
 */
internal class DBHelper(
    context: Context?,
    dbName: String?,
    private val tableName: String,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, dbName, factory, version), IStorage {
    /**
     * Null until init succeeds; every database call goes through it with ?., so a failed or
     * skipped init turns those calls into no-ops.
     */
    private var db: SQLiteDatabase? = null

    @Synchronized
    fun init() {
        try {
            db = writableDatabase
            // IF NOT EXISTS makes repeated init calls harmless once the table exists; id is the
            // primary key, so ids must be unique within the table.
            val sql = """
            CREATE TABLE IF NOT EXISTS $tableName (
                $COL_ID TEXT PRIMARY KEY NOT NULL,
                $COL_CONTENT TEXT,
                $COL_CREATETIME TEXT,
                $COL_PRIORITY INTEGER,
                $COL_ISSENSITIVE INTEGER
            )
        """
            db?.execSQL(sql)
        } catch (e: Exception) {
            Log.e(TAG, "init failed", e)
            Monitor.getInstance().monitor("db_init_sql_exception", e)
        }
    }

    /**
     * Schema work lives in init, so nothing is created here and a version change migrates nothing.
     */
    override fun onCreate(db: SQLiteDatabase) {

    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }


    /**
     * 删除过期数据
     * @param timeInterval Pair<Long, TimeUnit> 过期时间
     */
    @Synchronized
    fun expiredData(timeInterval: Pair<Long, TimeUnit>) {
        val currentTime = System.currentTimeMillis()
        // Converts the interval to milliseconds, e.g. Pair(7, TimeUnit.DAYS) gives 604800000, and
        // rows whose createTime compares below now minus that are removed.
        val diffTime = timeInterval.second.toMillis(timeInterval.first)
        val expiredTime = currentTime - diffTime
        Log.i(
            TAG,
            "【expiredData】： currentTime: ${currentTime}, diffTime: ${diffTime}, expiredTime: $expiredTime"
        )
        val deleteCount =
            db?.delete(tableName, "$COL_CREATETIME<?", arrayOf(expiredTime.toString()))
        Log.i(TAG, "【expiredData】： delete count: $deleteCount")
        // Reported in seconds, so the 7-day example becomes 604800; del_count becomes the text
        // null if db was never opened.
        val expiredTimeSeconds: Long = diffTime / 1000
        val item: Map<String, String> = mapOf(
            "report_tag" to "expired_strategy",
            "del_count" to deleteCount.toString(),
            "expired_time" to expiredTimeSeconds.toString()
        )
        Monitor.getInstance().monitor(item)
    }

    /**
     * 加密保存
     */
    @Synchronized
    override fun saveData(event: DBEvent) {
        try {
            // A duplicate id hits the primary key, so SQLiteDatabase.insert returns -1 and the old
            // row stays; other failures are logged and sent to Monitor.
            val value = ContentValues()
            value.put(COL_ID, event.id)
            value.put(
                COL_CONTENT,
                CryptoUtils.RC4EncryptUnSafe(event.content)
            )
            value.put(COL_CREATETIME, event.createTime)
            value.put(COL_PRIORITY, event.priority)
            value.put(COL_ISSENSITIVE, event.isSensitive)
            val lastInsertRow = db?.insert(tableName, null, value)
            Log.i(TAG, "save row：$lastInsertRow")
        } catch (error: Throwable) {
            Log.e(TAG, "saveData failed", error)
            Monitor.getInstance().monitor("db_save_exception", error)
        }
    }

    @Synchronized
    override fun queryData(queryCount: Int, priority: Priority): MutableList<DBEvent>? {
        // Any failure, such as a missing column, is reported and mapped to null, the same result
        // as finding no rows.
        return try {
            queryDataReal(queryCount, priority)
        } catch (error: Throwable) {
            Monitor.getInstance().monitor("db_query_exception", error)
            null
        }
    }

    private fun queryDataReal(queryCount: Int, priority: Priority): MutableList<DBEvent>? {
        // Zero or negative counts return null before the database is touched.
        if (queryCount <= 0) {
            Log.w(TAG, "【queryDataDB】: queryCount: $queryCount, return null")
            return null
        }
        val columns = arrayOf(
            COL_ID,
            COL_CONTENT,
            COL_CREATETIME,
            COL_PRIORITY,
            COL_ISSENSITIVE
        )
        // Caps one read at MAX_QUERY_LIMIT, e.g. a request for 500 becomes 200.
        val queryCountProtected = queryCount.coerceIn(1, MAX_QUERY_LIMIT)
        // The LIMIT rides on the order-by string, so rows come back with the newest createTime
        // first.
        val sortOrder = "$COL_CREATETIME DESC limit $queryCountProtected"
        // Filters on the priority's stored number, e.g. HIGH matches rows holding 0.
        val cursor = db?.query(
            tableName,
            columns,
            "$COL_PRIORITY=?",
            arrayOf(priority.value.toString()),
            null,
            null,
            sortOrder
        )
        val now = SystemClock.elapsedRealtimeNanos()
        val dbEventList = mutableListOf<DBEvent>()
        cursor?.apply {
            while (moveToNext()) {
                val event = DBEvent()
                event.id =
                    getString(getColumnIndexOrThrow(COL_ID))
                // Content is read as bytes, turned into a string with the platform charset and
                // passed back through CryptoUtils; a null result is kept as an empty string.
                event.content =
                    CryptoUtils.RC4DecryptUnSafe(
                        String(
                            getBlob(getColumnIndexOrThrow(COL_CONTENT))
                        )
                    )
                        ?: ""
                event.createTime =
                    getString(getColumnIndexOrThrow(COL_CREATETIME))
                event.priority =
                    getInt(getColumnIndexOrThrow(COL_PRIORITY))
                event.isSensitive =
                    getInt(getColumnIndexOrThrow(COL_ISSENSITIVE))
                dbEventList.add(event)
            }
            close()
        }
        val spendTime: Long = SystemClock.elapsedRealtimeNanos() - now
        Log.i(
            TAG,
            "【queryDataDB】: spendTime: ${spendTime}ns " +
                    "queryCount: $queryCount, queryFromDBCount: ${dbEventList.size}, " +
                    "priority: ${priority.name}"
        )
        // Returns null instead of an empty list, matching the zero-count and failure paths.
        return dbEventList.ifEmpty { null }
    }

    @Synchronized
    override fun delData(datas: List<DBEvent>) {
        // Deletes one row per id; a repeated or unknown id adds 0 to the count, which is only
        // logged.
        var deleteCount = 0
        val ids = datas.map { it.id }
        for (id in ids) {
            val deleteRows = db?.delete(tableName, "$COL_ID=?", arrayOf(id)) ?: 0
            deleteCount += deleteRows
        }
        Log.i(TAG, "delete finish, realDeleteCount: $deleteCount")
    }

    @Synchronized
    fun hasData(): Boolean {
        // Relies on getCount, which also yields 0 on failure, so errors read as an empty table.
        return getCount() != 0
    }

    @Synchronized
    fun getCount(): Int {
        var count = 0
        try {
            // Counting the primary key counts every row; when db is null or the query fails the
            // result stays 0.
            val cursor = db?.rawQuery("select count($COL_ID) from $tableName", null)
            var countProtected = 0
            cursor?.moveToFirst()
            countProtected = cursor?.getInt(0) ?: 0
            cursor?.close()
            count = countProtected
        } catch (e: Exception) {
            Monitor.getInstance().monitor("db_get_count_exception", e)
        }
        return count
    }

    @Synchronized
    fun getCount(priority: Priority): Int {
        var count = 0
        try {
            // The priority number is inlined into the SQL rather than bound, and only the enum's
            // integer value can reach it.
            val cursor = db?.rawQuery(
                "select count($COL_ID) from $tableName where $COL_PRIORITY = ${priority.value}",
                null
            )
            var countProtected = 0
            cursor?.moveToFirst()
            countProtected = cursor?.getInt(0) ?: 0
            cursor?.close()
            count = countProtected
        } catch (e: Exception) {
            Monitor.getInstance().monitor("db_get_count_priority_exception", e)
        }
        return count
    }

    companion object {
        const val TAG = "DBHelper"

        const val DB_NAME = "mihoyo-shenhe"
        const val DB_VERSION = 1

        const val COL_ID = "id"
        const val COL_CONTENT = "content"
        const val COL_CREATETIME = "createTime"
        const val COL_PRIORITY = "priority"
        const val COL_ISSENSITIVE = "isSensitive"

        /**
         * Upper bound on the rows one queryDataReal call returns.
         */
        const val MAX_QUERY_LIMIT = 200
    }

}
