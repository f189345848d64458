/*
 * Queues log records for batch upload. report and alarm build a map, add the launch trace id, the
 * device fingerprint and any extra data, and post it as a WHAT_SAVE message to a dedicated handler
 * thread. That thread encrypts the record and stores it in a local database capped near 1000 rows.
 * After start, a WHAT_REPORT loop on the same thread reads up to 20 rows, decrypts them, posts
 * them RC4-encrypted and deletes them on success, then reschedules itself with a doubling delay.
 * init must run before any message is handled. Most members first check a numbered redirect slot;
 * when it is taken, they hand the call to invocationDispatch instead of running their body.
 */
package com.landaren.combo.trace

import android.annotation.SuppressLint
import android.content.Context
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.text.SimpleDateFormat
import java.util.TimeZone
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.support.base.utils.ClassFieldAESUtils
import com.torvinor.support.base.utils.RC4Utils
import com.landaRen.support.db.DbException
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.sqlite.Selector
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.framework.LaunchTrace
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.utils.JSONHelper
import org.json.JSONException

internal const val KIBANA_CHINA = "https://h5log-api-dualstack.cn.example/"
internal const val KIBANA_DEV = "https://testing-h5log-api-dualstack.cn.example/"
internal const val KIBANA_OS = "https://minor-api-os.global.example/"
internal const val KIBANA_DEV_OS = "https://devapi-os.global.example/"

/**
 * Shared by the file-level properties below; while it is null, every accessor falls through to its
 * plain backing value.
 */
private var director: RuntimeDirector? = null

private var applicationContextValue: Context? = null

/**
 * Behaves like a lateinit property: reading it before init has stored a context throws
 * UninitializedPropertyAccessException, unless redirect slot 0 supplies the value.
 */
internal var applicationContext: Context
    get() {
        if (director?.isRedirect(0) == true) {
            return director?.invocationDispatch(
                0,
                null,
                *ArrayHelper.EMPTY
            ) as Context
        }
        return applicationContextValue
            ?: throw UninitializedPropertyAccessException("lateinit property applicationContext has not been initialized")
    }
    set(value) {
        // When slot 1 is redirected, the write goes to invocationDispatch and the backing value is
        // left unchanged.
        if (director?.isRedirect(1) == true) {
            director?.invocationDispatch(1, null, value)
        } else {
            applicationContextValue = value
        }
    }

/**
 * Formats in GMT with a literal Z suffix and millisecond precision, so the output reads as a UTC
 * ISO-8601 timestamp.
 */
@SuppressLint("SimpleDateFormat")
private val mTimestampFormat: SimpleDateFormat =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

/**
 * Same millisecond precision, but rendered in GMT+8 and without the T and Z separators.
 */
@SuppressLint("SimpleDateFormat")
private val tkTimeFormat: SimpleDateFormat =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").apply {
        timeZone = TimeZone.getTimeZone("GMT+8:00")
    }

/**
 * Read-only views of the two formatters; slots 2 and 3 can substitute another formatter, otherwise
 * the single shared instance is returned.
 */
internal val mTimestampDataFormat: SimpleDateFormat
    get() = if (director?.isRedirect(2) == true) {
        director?.invocationDispatch(
            2,
            null,
            *ArrayHelper.EMPTY
        ) as java.text.SimpleDateFormat
    } else {
        mTimestampFormat
    }

@get:SuppressLint("SimpleDateFormat")
internal val tkTimeDataFormat: SimpleDateFormat
    get() = if (director?.isRedirect(3) == true) {
        director?.invocationDispatch(
            3,
            null,
            *ArrayHelper.EMPTY
        ) as java.text.SimpleDateFormat
    } else {
        tkTimeFormat
    }


/**
 * 数据上报
 */
class KibanaDataReport private constructor(){

    /**
     * Instances come only from KibanaHolder, so the handler thread built in the constructor is
     * started once, when the holder is first loaded.
     */
    companion object {
        /**
         * When this is set and a method's slot is redirected, that method returns
         * invocationDispatch's result instead of running its body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
        const val THREAD_NAME = "kibana_report"
        const val HTTP_PATH = "common/h5log/log/batch?topic=plat_explog_sdk_v2"

        const val DB_NAME = "mihoyo_kibana"
        const val DB_TABLE_NAME = "mihoyo_kibana"
        const val DB_VERSION = 2

        const val WHAT_SAVE = 1
        const val WHAT_REPORT = 2
        /**
         * Base delay between report passes; 10 * 1000L is ten seconds, and each attempt doubles
         * the current delay until a success resets it.
         */
        const val TIME_INTERVAL = 10 * 1000L
        const val BATCH_NUM_LIMIT = 20
        /**
         * Number of consecutive report attempts without success that are allowed before reporting
         * is switched off for the rest of the process.
         */
        const val MAX_REQUEST_COUNT = 4

        const val ERR_TYPE = "error_type"
        const val ERR_MSG = "error_msg"

        /**
         * Exposed to Java as instance() alongside getInstance(); both return the holder's single
         * object.
         */
        @get:JvmName("instance")
        val instance = KibanaHolder.holder
        fun getInstance() = instance
    }

    object KibanaHolder {
        val holder = KibanaDataReport()
    }

    /**
     * Set in the constructor, so it is always available; dbUtils is set only by init and is used
     * by every database helper below.
     */
    lateinit var kibanaHandler: Handler
    lateinit var dbUtils: DbUtils

    /**
     * Guards start, so repeated calls do not queue a second, parallel report loop.
     */
    private var isStart: Boolean = false
    private var requestTimes: Int = 0
    /**
     * Captured once at construction and added to every record.
     */
    private val launchTraceId = LaunchTrace.getLaunchTraceId()
    private var reportInterval: Long = TIME_INTERVAL
    /**
     * Cleared after MAX_REQUEST_COUNT failed attempts; nothing sets it back, so the report loop
     * then ends.
     */
    private var requestEnable = true
    /**
     * Guarded by its own monitor, since setExtraData and report run on whatever thread calls them.
     */
    private val extraData: MutableMap<String, Any?> = mutableMapOf()

    init {
        // A single looper thread serializes saving and reporting, so a save never interleaves with
        // a report pass on this thread.
        HandlerThread(THREAD_NAME).also { thread ->
            thread.start()
            kibanaHandler = Handler(thread.looper, object : Handler.Callback{
                override fun handleMessage(message: Message): Boolean {
                    when (message.what) {
                        WHAT_SAVE -> {
                            val entity = message.obj
                            // Any other object in message.obj is ignored.
                            if (entity is KibanaEntity) {
                                saveData(entity)
                            }
                        }
                        WHAT_REPORT -> {
                            // Returning without rescheduling ends the loop for good once
                            // requestEnable is false.
                            if (!requestEnable) {
                                return true
                            }
                            // With no stored rows, nothing is sent and the pass just reschedules
                            // at the current delay.
                            if (hasData()) {
                                val datas = mutableListOf<Map<String, Any?>>()
                                val entities = queryNewestData()
                                entities?.forEach {
                                    it?.data?.also { data ->
                                        try {
                                            // Each stored JSON string becomes a map with device_id
                                            // added. A row that fails to parse is logged and
                                            // skipped, but it is still deleted on success, because
                                            // delete receives the full entity list.
                                            GsonUtils.toMaps<Any?>(data)?.also { maps ->
                                                val dataEntity = maps + ("device_id" to SDKInfo.deviceId())
                                                datas.add(dataEntity)
                                            } ?: LogUtils.w("data is null")
                                        } catch (e: JSONException) {
                                            LogUtils.w("report find single data error", e)
                                        }
                                    }
                                }
                                // The batch is wrapped as a data list, serialized to JSON and
                                // RC4-encrypted, and the cipher text is sent as the data field of
                                // the POST body; if queryNewestData returned null, an empty batch
                                // is still posted.
                                val requestBody = hashMapOf<String, List<Map<String, Any?>>>("data" to datas)
                                val body = hashMapOf<String, Any?>("data" to RC4Utils.encrypt(JSONHelper.toJSONString(requestBody)))
                                // The result is used directly on the handler thread, so the next
                                // pass cannot start until this call returns.
                                val responseBean = ComboNetClient.default()
                                        .requestWithUrlId("h5log")
                                        .withRequestConfig(KibanaDataReportResultClosure1x1(body))
                                        .executeCall(String::class.java)
                                // The delay and the attempt count rise before the result is known
                                // and are reset only on success. For example, four failures in a
                                // row give delays of 20, 40, 80 and 160 seconds, after which
                                // requestTimes reaches 4 and reporting stops.
                                reportInterval *= 2
                                requestTimes++
                                responseBean?.also {
                                    try {
                                        if (it.isSuccess) {
                                            reportInterval = TIME_INTERVAL
                                            requestTimes = 0
                                            delete(entities)
                                        }
                                    } catch (e: JSONException) {
                                        LogUtils.w("parse http result error", e)
                                    }
                                }
                                if (requestTimes >= MAX_REQUEST_COUNT) {
                                    requestEnable = false
                                }
                            }
                            // Runs even on the pass that disables reporting, so one more message
                            // arrives and exits at the requestEnable check.
                            kibanaHandler.sendMessageDelayed(Message.obtain(kibanaHandler, WHAT_REPORT, null), reportInterval)
                        }
                    }
                    return true
                }
            })
        }
    }

    /**
     * Must run before any queued message is handled, because saveData and the report pass use
     * dbUtils and applicationContext, which are set only here.
     */
    fun init(context: Context) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, context)
                return
            }
        }

        // Falls back to the given context when it has no application context.
        applicationContext = context.applicationContext ?: context
        dbUtils = DbUtils.create(context, DB_NAME, DB_VERSION, object : DbUtils.DbUpgradeListener {
            override fun onUpgrade(dbUtils: DbUtils, oldVersion: Int, newVersion: Int) {
                // Any version change adds missing columns through updateTable, which also raises
                // the flag that checkAesSecret reads.
                if (oldVersion != newVersion) {
                    updateTable(dbUtils, KibanaEntity::class.java)
                }
            }
        })
        // Runs once the database is open and converts rows still marked as unencrypted when the
        // upgrade flag is set.
        checkAesSecret(context)
    }

    fun start() {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(5)) {
                runtimeDirector.invocationDispatch(5, this, *ArrayHelper.EMPTY)
                return
            }
        }

        // Only the first call starts the loop; later calls return, even if the loop has since
        // stopped.
        if (isStart) {
            return
        }
        isStart = true
        // The first pass runs immediately; later passes are scheduled by the handler itself.
        Message.obtain(kibanaHandler, WHAT_REPORT, null).sendToTarget()
    }

    /**
     * 上报
     */
    fun report(data: Map<String, Any?>?) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(6)) {
                runtimeDirector.invocationDispatch(6, this, data)
                return
            }
        }

        // Runs on the caller's thread and only the built entity crosses to the handler thread; any
        // exception here prints its trace and the record is dropped.
        try {
            val kibanaEntity = KibanaEntity()
            // A null data map stays null, so no ids or extra data are added to it.
            val mutableData = data?.toMutableMap()
            mutableData?.also {
                it["launch_trace_id"] = launchTraceId
                it["device_fp"] = DeviceFPProxy.getInstance()?.obtain()
            }
            synchronized(extraData) {
                // Added last, so extra data overrides launch_trace_id, device_fp or caller keys
                // with the same name.
                mutableData?.putAll(extraData)
            }
            val dataEntity = SingleDataEntity()
            // The record is stored as a JSON string; encryption happens later, in saveData.
            kibanaEntity.data = dataEntity.toJson(mutableData)
            kibanaHandler.sendMessage(Message.obtain(kibanaHandler, WHAT_SAVE, kibanaEntity))
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    /**
     * Builds a record with tk_code and tk_message, where keys of the same name in extraData
     * replace them, and sends it through report.
     */
    fun alarm(tkCode: Int, tkMessage: String, extraData: Map<String, Any?>?) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(7)) {
                runtimeDirector.invocationDispatch(7, this, tkCode, tkMessage, extraData)
                return
            }
        }

        val map = mutableMapOf<String, Any?>()
        map["tk_code"] = tkCode
        map["tk_message"] = tkMessage
        if (extraData?.isNotEmpty() == true) {
            map.putAll(extraData)
        }
        report(map)
    }

    /**
     * 设置额外的数据，每次上报都会带上
     */
    fun setExtraData(data: Map<String, Any?>) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(8)) {
                runtimeDirector.invocationDispatch(8, this, data)
                return
            }
        }

        // Merges into the stored map rather than replacing it; a later value for an existing key
        // wins.
        synchronized(extraData) {
            extraData.putAll(data)
        }
    }

    private fun hasData(): Boolean {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(9)) {
                return runtimeDirector.invocationDispatch(9, this, *ArrayHelper.EMPTY) as Boolean
            }
        }

        // A database error is logged and treated as no data, so the pass just reschedules.
        synchronized(this@KibanaDataReport) {
            try {
                return dbUtils.count(KibanaEntity::class.java) != 0L
            } catch (e: DbException) {
                LogUtils.w("has data exception", e)
            }
            return false
        }
    }

    private fun saveData(entity: KibanaEntity) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(10)) {
                runtimeDirector.invocationDispatch(10, this, entity)
                return
            }
        }

        // A record that fails to encrypt is dropped without being stored.
        encrypt(applicationContext, entity)?.also { _entity ->
            synchronized(this@KibanaDataReport) {
                try {
                    // At 1000 or more rows, 300 rows chosen by id ordering are deleted before the
                    // insert; for example, 1000 stored rows become 700 plus the new one.
                    if (dbUtils.count(KibanaEntity::class.java) >= 1000) {
                        val findAll = dbUtils.findAll<KibanaEntity>(Selector.from(KibanaEntity::class.java).orderBy("id", true).limit(300))
                        dbUtils.deleteAll(findAll)
                    }
                    dbUtils.saveOrUpdate(_entity)
                } catch (e: DbException) {
                    LogUtils.w("save data exception", e)
                }
            }
        }
    }

    private fun queryNewestData(): List<KibanaEntity>? {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(11)) {
                return runtimeDirector.invocationDispatch(11, this, *ArrayHelper.EMPTY) as List<KibanaEntity>?
            }
        }

        // Rows that fail to decrypt are deleted at once rather than returned, so a bad row cannot
        // block later batches; a database error returns null.
        val resultList = mutableListOf<KibanaEntity>()
        synchronized(this@KibanaDataReport) {
            try {
                val listData = dbUtils.findAll<KibanaEntity>(Selector.from(KibanaEntity::class.java).orderBy("id", true).limit(BATCH_NUM_LIMIT))
                listData.forEach {
                    val entity = decrypt(applicationContext, it)
                    if (entity != null) {
                        resultList.add(entity)
                    } else {
                        dbUtils.delete(it)
                    }
                }
            } catch (e: DbException) {
                LogUtils.w("query newest data exception", e)
                return null
            }
            return resultList
        }
    }

    private fun delete(entities: List<KibanaEntity>?) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(12)) {
                runtimeDirector.invocationDispatch(12, this, entities)
                return
            }
        }

        // Deletes row by row by id; an error ends the loop at the failing row and leaves the rest,
        // which the next pass may send again.
        synchronized(this@KibanaDataReport) {
            try {
                entities?.forEach {
                    dbUtils.deleteById(KibanaEntity::class.java, it?.id)
                }
            } catch (e: DbException) {
                LogUtils.w("del data exception", e)
            }
        }
    }

    private fun updateTable(dbUtils: DbUtils, clazz: Class<*>) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(13)) {
                runtimeDirector.invocationDispatch(13, this, dbUtils, clazz)
                return
            }
        }

        // Only adds columns. It reads the current column names from a select on the table, then
        // issues ALTER TABLE ADD for each key of KibanaEntity.col that is missing: TEXT for
        // TYPE_STRING, INTEGER for the int, long and boolean types. The update flag is saved
        // first, so checkAesSecret reviews the rows even when no column was added.
        try {
            // If the table does not exist yet, nothing is changed and the flag is not set.
            if (dbUtils.tableIsExist(clazz)) {
                PreferenceTools.saveBoolean(applicationContext, "kibana_db_is_update", true)
                val oldCols = HashMap<String, String>()
                val c = dbUtils.execQuery("select * from $DB_TABLE_NAME")
                val columnCount = c.columnCount
                for (i in 0 until columnCount) {
                    LogUtils.i("find in table push_info column ${c.getColumnName(i)}")
                    oldCols[c.getColumnName(i)] = c.getColumnName(i)
                }
                c.close()

                val newCols = KibanaEntity.col
                val set: Set<String> = newCols.keys
                for (i in set) {
                    LogUtils.i("find in entity field $i")
                    if (oldCols.containsKey(i))
                        continue
                    oldCols[i] = i
                    LogUtils.i("need add field $i")
                    // column type 1 is text, 0, 2 and 3 are integer
                    if (newCols[i] == KibanaEntity.TYPE_STRING) {
                        dbUtils.execNonQuery("alter table $DB_TABLE_NAME add $i TEXT ")
                        LogUtils.i("exec sql:alter table $DB_TABLE_NAME add $i TEXT ")
                    } else if (newCols[i] == KibanaEntity.TYPE_INT || newCols[i] == KibanaEntity.TYPE_LONG || newCols[i] == KibanaEntity.TYPE_BOOLEAN) {
                        dbUtils.execNonQuery("alter table $DB_TABLE_NAME add $i INTEGER ")
                        LogUtils.i("exec sql:alter table $DB_TABLE_NAME add $i INTEGER ")
                    }
                }
            }
        } catch (e: DbException) {
            e.printStackTrace()
        }
    }

    private fun checkAesSecret(context: Context) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(14)) {
                runtimeDirector.invocationDispatch(14, this, context)
                return
            }
        }

        // Every row whose isAes is false is encrypted and written back in one saveOrUpdateAll, and
        // the flag is then cleared; rows that fail to encrypt stay as they are.
        if (PreferenceTools.getBoolean(context, "kibana_db_is_update")) {
            val findAll = dbUtils.findAll(KibanaEntity::class.java)
            val rebuilds = arrayListOf<KibanaEntity>()
            if (findAll.isNotEmpty()) {
                val iterator = findAll.iterator()
                while (iterator.hasNext()) {
                    val entity = iterator.next()
                    if (!entity.isAes) {
                        val kibanaEntity = encrypt(context, entity)
                        kibanaEntity?.also {
                            rebuilds.add(kibanaEntity)
                            iterator.remove()
                        }
                    }
                }
            }
            if (rebuilds.isNotEmpty()) {
                dbUtils.saveOrUpdateAll(rebuilds)
            }
            PreferenceTools.saveBoolean(context, "kibana_db_is_update", false)
        }
    }

    private fun encrypt(context: Context, kibanaEntity: KibanaEntity): KibanaEntity? {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(15)) {
                return runtimeDirector.invocationDispatch(15, this, context, kibanaEntity) as KibanaEntity?
            }
        }

        // Marks the entity as encrypted before encrypting its annotated fields; on any Throwable,
        // it logs and returns null, and isAes stays set on the passed object.
        try {
            kibanaEntity.isAes = true
            return ClassFieldAESUtils.encrypt(context, kibanaEntity)
        } catch (throwable: Throwable) {
            LogUtils.e("kibana encrypt error ${throwable.message}")
        }
        return null
    }

    private fun decrypt(context: Context, kibanaEntity: KibanaEntity): KibanaEntity? {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(16)) {
                return runtimeDirector.invocationDispatch(16, this, context, kibanaEntity) as KibanaEntity?
            }
        }

        // Returns null on any Exception, which queryNewestData treats as a row to delete.
        try {
            kibanaEntity.isAes = true
            return ClassFieldAESUtils.decrypt(context, kibanaEntity)
        } catch (throwable: Exception) {
            LogUtils.e("kibana decrypt error ${throwable.message}")
        }
        return null
    }
}
