/*
 * Queues log events from report and alarm onto a per-alias background HandlerThread, which
 * encrypts each one and stores it in a local database. The same thread polls every ten seconds and
 * sends up to twenty stored rows as one RC4-wrapped JSON POST through OkHttp. Rows are deleted
 * only after an HTTP 200 arrives on OkHttp's callback thread. The handler thread and that callback
 * share dbUtils, so every database step locks on the instance. setUp must run first: until then
 * the handler is null and reported events are dropped.
 */
package com.landaren.platform.h5log.sdk

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import com.torvinor.support.base.utils.CryptoUtils
import com.landaRen.support.db.DbException
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.sqlite.Selector
import com.landaren.platform.utilities.ClassFieldAESUtils
import com.landaren.platform.utilities.JsonHelper
import com.landaren.platform.utilities.PreferenceUtils
import com.landaren.platform.utilities.RC4Utils
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException

/**
 * One instance per alias, obtained through getInstance; the alias keeps the preferences file,
 * database and thread of each instance apart.
 */
class H5LogReport(alias: String) : IH5LogReportModule {
    private val TAG = "H5LogReport"
    /**
     * Guards against starting a second polling loop when setUp is called again.
     */
    private var isStart = false
    private lateinit var applicationContext: Context
    private lateinit var config: ReportConfig
    private var baseParams: BaseParams? = null
    private lateinit var dbUtils: DbUtils
    private var okHttpClient: OkHttpClient? = null
    /**
     * Null until setUp runs; report uses a safe call on it, so earlier events are silently
     * discarded.
     */
    private var kibanaHandler: Handler? = null

    private lateinit var reportHost: H5logHost
    private val spName = "h5log_sp_${alias}"
    private val dbName = "h5log_db_${alias}"
    private val threadName = "h5log_thread_${alias}"

    companion object {
        private const val WHAT_SAVE = 1
        private const val WHAT_REPORT = 2
        private const val H5LOG_DB_IS_UPDATE = "h5log_db_is_update"
        private const val BATCH_NUM_LIMIT = 20
        /**
         * Delay in milliseconds between polling passes.
         */
        private const val TIME_INTERVAL = (1000 * 10).toLong() // 10s
        /**
         * Seconds, applied to connect, read and write timeouts alike.
         */
        private const val TIME_OUT = 15L
        /**
         * Created once per process and shared by all aliases, so every event from one launch
         * carries the same trace id.
         */
        private val launchTraceId = UUID.randomUUID().toString()

        /**
         * alias：创建实例时需要传入的别名
         */
        private val instanceMap = ConcurrentHashMap<String, H5LogReport>()
        /**
         * The lock-free map read serves existing aliases; the synchronized re-check stops two
         * threads from creating separate instances for one alias.
         */
        fun getInstance(alias: String): H5LogReport {
            return instanceMap[alias] ?: synchronized(this) {
                instanceMap[alias] ?: H5LogReport(alias).also { instanceMap[alias] = it }
            }
        }
    }

    /**
     * Order matters: applicationContext must be set before the database callback uses it, dbUtils
     * before checkAesSecret, and the handler before startReport. A repeated call replaces the
     * config, database and client, but the thread is kept.
     */
    override fun setUp(context: Context, config: ReportConfig, params: BaseParams) {
        this.applicationContext = context.applicationContext ?: context
        this.config = config
        this.baseParams = params
        CryptoUtils.init(applicationContext)
        reportHost = H5logHost(config.env, config.topic)

        //初始化内部组件
        dbUtils = DbUtils.create(
            context,
            dbName,
            2
        ) { dbUtils, oldVersion, newVersion ->
            if (oldVersion != newVersion) {
                // Runs only when the stored schema version differs from 2.
                updateTable(dbUtils, KibanaEntity::class.java)
            }
        }
        // Re-encrypts rows that updateTable flagged during an upgrade.
        checkAesSecret(context)

        okHttpClient = OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .connectionPool(ConnectionPool(5, 20, TimeUnit.SECONDS))
            .build()

        initMessageHandler()
        startReport()
    }

    /**
     * Builds the payload on the caller's thread; encryption and the database write happen later on
     * the handler thread. Any exception is swallowed.
     */
    override fun report(module: String?, function: String?, extraData: Map<String, Any?>?) {
        try {
            val kibanaEntity = KibanaEntity()
            // Copies extraData so the caller's map is never changed.
            val data = extraData?.toMutableMap() ?: mutableMapOf()
            // These three keys overwrite any keys of the same name in extraData.
            data["launch_trace_id"] = launchTraceId
            data["module"] = module
            data["function"] = function
            kibanaEntity.data = SingleDataEntity(baseParams).toJson(data)
            kibanaHandler?.sendMessage(Message.obtain(kibanaHandler, WHAT_SAVE, kibanaEntity))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun alarm(
        tkCode: Int,
        tkMessage: String,
        module: String?,
        function: String?,
        extraData: Map<String, Any?>?
    ) {
        // The extraData entries are added after these, so they win. For example, tkCode 1 with
        // extraData {"tk_code": 5} sends 5.
        val param = mutableMapOf<String, Any?>(
            "tk_code" to tkCode,
            "tk_message" to tkMessage
        )
        if (!extraData.isNullOrEmpty()) param.putAll(extraData)
        report(module, function, param)
    }

    override fun setDeviceFp(deviceFp: String) {
        baseParams?.deviceFp = deviceFp
    }

    private fun initMessageHandler() {
        // A later setUp keeps the existing handler thread; its callback reads the current fields.
        if (kibanaHandler != null) return
        val thread = HandlerThread(threadName)
        thread.start()

        // Every message returns true, marking it handled.
        kibanaHandler = Handler(thread.looper) {
            when (it.what) {
                WHAT_SAVE -> {
                    try {
                        //数据转换加密并保存到数据库
                        if (it.obj is KibanaEntity) {
                            saveData(it.obj as KibanaEntity)
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, e.stackTraceToString())
                    }
                }
                WHAT_REPORT -> {
                    try {
                        // Skips the network call when the table is empty.
                        if (hasData()) {
                            uploadData()
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, e.stackTraceToString())
                    }
                    // Reschedules after every pass, whether or not it succeeded. uploadData only
                    // enqueues the request, so the next pass follows ten seconds later without
                    // waiting for the response.
                    kibanaHandler?.sendMessageDelayed(
                        Message.obtain(
                            kibanaHandler, WHAT_REPORT, null
                        ), TIME_INTERVAL
                    )
                }
            }
            true
        }
    }

    private fun startReport() {
        if (isStart) return
        isStart = true
        // The first pass runs at once, not after the interval.
        Message.obtain(kibanaHandler, WHAT_REPORT, null).sendToTarget()
    }

    /**
     * The batch is read under the lock, but the HTTP call is asynchronous; deletion happens later
     * in the callback.
     */
    private fun uploadData() {
        val dataArray: ArrayList<Map<String, Any?>> = arrayListOf()
        val logList = queryNewestData()
        // Sends the fetched rows in the reverse of the query's order.
        logList?.asReversed()?.forEach {

            it.data?.let { data ->
                try {
                    val singleData = JsonHelper.toMaps<Any?>(data)
                    if (singleData != null) {
                        // device_fp is added at send time, so a value set through setDeviceFp also
                        // applies to events already stored.
                        dataArray.add(singleData + ("device_fp" to baseParams?.deviceFp))
                    } else {
                        Log.w(TAG, "single data is null")
                    }
                } catch (e: JSONException) {
                    Log.w(TAG, "report find single data error" + e.message)
                }
            }
        }
        // Resulting body: {"data": RC4 of the JSON {"data": [event, ...]}}.
        val dataMap = hashMapOf(
            "data" to dataArray
        )

        val requestData2Rc4 = hashMapOf(
            "data" to RC4Utils.encrypt(JsonHelper.toJSONString(dataMap))
        )

        val body = JsonHelper.toJSONString(requestData2Rc4).toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
        val request = Request.Builder().url(reportHost.getUrl())
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json").post(body)
            .build()

        okHttpClient?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, e.stackTraceToString())
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // Failures and non-200 codes keep the rows for a later pass. Rows whose JSON
                    // failed to parse are still in logList and are deleted here too.
                    if (response.code == 200) {
                        delete(logList)
                    } else {
                        Log.w(TAG, "h5log upload response err: ${response.code} ${response.message}")
                    }
                }
            }
        })
    }

    /**
     * A database error counts as empty, so that pass is skipped.
     */
    private fun hasData(): Boolean {
        synchronized(this) {
            return try {
                dbUtils.count(KibanaEntity::class.java) != 0L
            } catch (e: DbException) {
                Log.w(TAG, e.stackTraceToString())
                false
            }
        }
    }

    /**
     * If encryption fails, the event is dropped.
     */
    private fun saveData(kibanaEntity: KibanaEntity) {
        val encryptData = encrypt(applicationContext, kibanaEntity) ?: return
        synchronized(this) {
            try {
                val count = dbUtils.count(KibanaEntity::class.java)
                // Caps the table size: at 1000 rows, 300 rows chosen by the id ordering are
                // removed before the insert, so 1000 becomes 701.
                if (count >= 1000) {
                    val list = dbUtils.findAll<KibanaEntity>(
                        Selector.from(KibanaEntity::class.java).orderBy("id", true)
                            .limit(300)
                    )
                    dbUtils.deleteAll(list)
                }
                dbUtils.saveOrUpdate(encryptData)
            } catch (e: DbException) {
                Log.w(TAG, e.stackTraceToString())
            }
        }
    }

    /**
     * Returns null on a database error, and otherwise the decrypted rows, at most BATCH_NUM_LIMIT
     * of them.
     */
    private fun queryNewestData(): List<KibanaEntity>? {
        val list = arrayListOf<KibanaEntity>()
        synchronized(this) {
            try {
                val kibanaEntities = dbUtils.findAll<KibanaEntity>(
                    Selector.from(KibanaEntity::class.java).orderBy("id", true)
                        .limit(BATCH_NUM_LIMIT)
                )
                kibanaEntities.forEach {
                    val data = decrypt(applicationContext, it)
                    // Rows that cannot be decrypted are removed so they do not occupy every later
                    // batch.
                    if (data != null) list.add(data) else dbUtils.delete(it)
                }
            } catch (e: DbException) {
                Log.w(TAG, e.stackTraceToString())
                return null
            }
        }
        return list
    }

    private fun delete(dataList: List<KibanaEntity>?) {
        synchronized(this) {
            try {
                // A DbException stops the loop, leaving the remaining rows in place.
                dataList?.forEach { dbUtils.deleteById(KibanaEntity::class.java, it?.id) }
            } catch (e: DbException) {
                Log.w(TAG, e.stackTraceToString())
            }
        }
    }

    /**
     * Called from the upgrade callback. It sets the preference flag for checkAesSecret and adds
     * any KibanaEntity column missing from the existing table.
     */
    private fun updateTable(dbUtils: DbUtils, clazz: Class<*>?) {
        try {
            //判断是否存在
            if (dbUtils.tableIsExist(clazz)) {
                PreferenceUtils.saveBoolean(
                    applicationContext, spName, H5LOG_DB_IS_UPDATE, true
                )
                val fixedMap: MutableMap<String, String?> = HashMap()
                // The query is read only for its column names.
                val dbTempCursor = dbUtils.execQuery("select * from plat_h5log_table")
                //获取原表所有字段
                for (i in 0 until dbTempCursor.columnCount) {
                    val columnName = dbTempCursor.getColumnName(i)
                    fixedMap[columnName] = dbTempCursor.getColumnName(i)
                }
                dbTempCursor.close()
                val fields = KibanaEntity.getCol()
                val entries: Set<String> = fields.keys
                for (key in entries) {
                    //防止反复添加
                    if (fixedMap.containsKey(key)) {
                        continue
                    }
                    // Field types other than the four listed get no column.
                    fixedMap[key] = key
                    //添加缺失字段
                    val value: Int? = fields[key]
                    if (value != null) {
                        if (value == KibanaEntity.TYPE_STRING) {
                            dbUtils.execNonQuery("alter table plat_h5log_table add $key TEXT ")
                        } else if (value == KibanaEntity.TYPE_INT || value == KibanaEntity.TYPE_LONG || value == KibanaEntity.TYPE_BOOLEAN) {
                            dbUtils.execNonQuery("alter table plat_h5log_table add $key INTEGER ")
                        }
                    }
                }
            }
        } catch (e: DbException) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only after an upgrade has set the flag. It encrypts rows whose isAes is false, saves
     * them, then clears the flag so the next setUp skips this step.
     */
    private fun checkAesSecret(context: Context) {
        val hasUpgrade = PreferenceUtils.getBoolean(context, spName, H5LOG_DB_IS_UPDATE)
        if (hasUpgrade) {
            val allData = dbUtils.findAll(KibanaEntity::class.java)
            val allList: MutableList<KibanaEntity> = ArrayList()
            if (allData.isNotEmpty()) {
                with(allData.iterator()) {
                    forEach {
                        if (!it.isAes) {
                            val encryptData =
                                encrypt(context, it) ?: return@forEach
                            allList.add(encryptData)
                            // Removes the entry from the in-memory list only; the row is rewritten
                            // by saveOrUpdateAll.
                            remove()
                        }
                    }
                }
            }
            if (allList.isNotEmpty()) dbUtils.saveOrUpdateAll(allList)
            PreferenceUtils.saveBoolean(
                context, spName, H5LOG_DB_IS_UPDATE, false
            )
        }
    }

    private fun encrypt(context: Context, kibanaEntity: KibanaEntity): KibanaEntity? {
        try {
            // The flag is set before encryption, so it is stored along with the encrypted fields.
            kibanaEntity.isAes = true
            return ClassFieldAESUtils.encrypt(context, kibanaEntity)
        } catch (e: Exception) {
            Log.w(TAG, e.stackTraceToString())
        }
        // Any failure yields null, and callers treat null as "drop this entity".
        return null
    }

    private fun decrypt(context: Context, kibanaEntity: KibanaEntity): KibanaEntity? {
        try {
            kibanaEntity.isAes = true
            // A null result makes queryNewestData delete the row.
            return ClassFieldAESUtils.decrypt(context, kibanaEntity)
        } catch (e: Exception) {
            Log.w(TAG, e.stackTraceToString())
        }
        return null
    }
}
