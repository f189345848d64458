/*
 * Collects monitoring events as JSON strings, stores them in a local SQLite table through DBHelper
 * on a dedicated HandlerThread, and uploads them in batches as an encrypted POST every ten
 * seconds. init must run first, because it creates the DB helper, resolves the upload URL and
 * starts the looper; until then both monitor overloads drop their input. Saves and the report loop
 * run as messages on that one handler, and rows are deleted only after the server answers with
 * retcode 0. A separate throttle counts TAG_DB_SAVE_EXCEPTION reports and, on a burst, sends one
 * summary event directly and mutes that tag for a minute.
 */
package com.landaren.astrolabe.monitor.monitor

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.SystemClock
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landaren.astrolabe.crypto.CryptoUtils
import com.landaren.astrolabe.monitor.APMRuntimeInfo
import com.landaren.astrolabe.monitor.DBEvent
import com.landaren.astrolabe.monitor.DBHelper
import com.landaren.astrolabe.monitor.Priority
import com.landaren.astrolabe.upload.base.BaseUploader
import com.landaren.astrolabe.upload.base.internal.RequestMessage
import com.landaren.astrolabe.upload.base.internal.ResponseMessage
import com.landaren.astrolabe.upload.base.network.BaseRequest
import com.landaren.astrolabe.upload.base.network.BaseResult
import com.landaren.astrolabe.upload.base.network.HttpMethod
import com.landaren.astrolabe.upload.oss.internal.AbstractResponseParser
import com.landaren.astrolabe.utils.Device

import java.io.IOException
import java.net.URI

import org.json.JSONArray
import org.json.JSONObject

/**
 * Description   :   监控工具类(使用独立线程，将采集的信息落地本地DB再进行上传)
 */
class Monitor {

    companion object {
        /**
         * handler处理的本地监控落地DB消息
         */
        private val WHAT_MONITOR_SAVE = 0x01

        /**
         * handler处理的本地监控上报DB-->远端消息
         */
        private val WHAT_MONITOR_REPORT = 0x02

        /**
         * handler处理的监控保存异常时重置消息
         */
        private val WHAT_MONITOR_SAVA_ERROR_RESET = 0x65

        /**
         * 单次查询上限
         */
        private val queryCount = 10

        /**
         * 降级策略:
         * db保存失败次数
         */
        private val SKIP_LIMIT_COUNT = 10

        /**
         * 降级策略:
         * 单位时间范围
         */
        private val SKIP_TIME_RANGE = 1000L

        /**
         * 降级策略:
         * 默认起始值
         */
        private val SKIP_DEFAULT_TIME = -1L

        /**
         * 降级策略:
         * 重置时间
         */
        private val SKIP_RESET_DALAY_TIME = 60 * 1000L
        /**
         * FAILED_CODE is the retcode a result starts with, and reportReal deletes the uploaded
         * rows only when the server returns SUCCESS_CODE.
         */
        private const val FAILED_CODE = -1
        private const val SUCCESS_CODE = 0

        /**
         * Monitor handler线程名
         */
        private val THREAD_NAME = "Monitor-Looper"
        private val TAG = "Monitor"

        // 落地数据库
        private val TABLE_NAME = "shenhe_local_monitor"
        /**
         * PATH is appended to whichever host init picks from the area argument.
         */
        private val PATH = "common/h5log/log/batch?topic=plat_apm_sdk"
        private val KIBANA_OS = "https://log-os.example/"
        private val KIBANA_CN = "https://log-cn.example/"
        private val KIBANA_DEV = "https://log-dev.example/"

        /**
         * 监控上报间隔(10s)
         */
        private val monitorTimeInterval = 10000L
        /**
         * Held in the companion, so the liveness check in init sees one thread for the whole
         * process.
         */
        private var handlerThread: HandlerThread? = null

        /**
         * The holder object is initialized on first access, so every caller shares one Monitor.
         */
        fun getInstance(): Monitor = MonitorHolder.holder
    }

    private object MonitorHolder {
        val holder = Monitor()
    }

    /**
     * Stays null until init, and while it is null both monitor overloads skip sending, so the
     * event is lost.
     */
    private var handler: Handler? = null
    private var mContext: Context? = null
    private var monitorUrl: String? = null

    /**
     * 本地监控落地DB工具类
     */
    private var monitorDbHelper: DBHelper? = null

    /**
     * 处理消息机制
     */
    private val monitorHandler: Handler.Callback = Handler.Callback { msg ->
        when (msg.what) {
            // Runs on the handler thread, so DB writes are serialized with the reads and deletes
            // done in reportEvent.
            WHAT_MONITOR_SAVE ->                 // 必须是DBEvent
                if (msg.obj is DBEvent) {
                    if (monitorDbHelper != null) {
                        monitorDbHelper!!.saveData(msg.obj as DBEvent)
                    }
                }
            // Each report reschedules itself after monitorTimeInterval even when reportEvent
            // threw, so one failure does not stop the loop; init posts the first message.
            WHAT_MONITOR_REPORT -> {
                try {
                    reportEvent()
                } catch (e: Exception) {
                    Log.e(TAG, "monitorHandler failed", e)
                }

                //间隔一段时间重新上报
                handler?.sendMessageDelayed(Message.obtain(handler, WHAT_MONITOR_REPORT, null),
                    monitorTimeInterval)
            }

            // Posted one minute after skip mode begins, it clears the whole throttle state so
            // TAG_DB_SAVE_EXCEPTION reports are counted afresh.
            WHAT_MONITOR_SAVA_ERROR_RESET -> {
                firstTime = SKIP_DEFAULT_TIME
                errCount = 0
                skipMode = false
                Log.i(TAG, "do WHAT_MONITOR_SAVA_ERROR_RESET")
            }

            else -> {}
        }
        // Returning true marks the message as handled, so Handler does not also pass it to
        // handleMessage.
        true
    }

    /**
     * 降级统计: 保存异常次数及首次异常时间
     */
    private var errCount = 0
    /**
     * SKIP_DEFAULT_TIME means no window is open, and dbSaveErrorSkip opens one on the next DB-save
     * error.
     */
    private var firstTime = SKIP_DEFAULT_TIME

    /**
     * 降级标识
     */
    private var skipMode = false

    /**
     * 初始化本地DB、上报地址及监控线程
     */
    fun init(context: Context, area: String) {
        // A second call while the thread is alive changes nothing, so the first context and area
        // stay in effect.
        if (handlerThread != null && handlerThread!!.isAlive) {
            return
        }
        mContext = context
        /*
            1.创建本地DB保留监控数据
            2.创建HandlerThread并创建looper
            3.初始化Monitor主机地址
         */
        monitorDbHelper = DBHelper(context, "mihoyo-shenhe", TABLE_NAME, null, DBHelper.DB_VERSION)
        monitorDbHelper!!.init() //提前初始化

        // Urls
        monitorUrl = APMRuntimeInfo.serviceUrl(if ("os" == area) {
            // Any area other than "os", including an empty one, selects KIBANA_CN.
            KIBANA_OS + PATH
        } else {
            KIBANA_CN + PATH
        })
        // 1、创建线程，并启动
        handlerThread = HandlerThread(THREAD_NAME)
        // The thread must be started before its looper is read below.
        handlerThread!!.start()
        // 2、利用Handler指定callback为子线程的looper，保证Handler上面调用的方法是运行在子线程中的
        //       而不是主线程中
        handler = Handler(handlerThread!!.looper, monitorHandler)
        // 启动监控事件上报
        handler?.sendMessageDelayed(Message.obtain(handler, WHAT_MONITOR_REPORT, null),
            monitorTimeInterval)
    }

    /**
     * 从本地sqlite db中读取event(每次<=queryCount条)并上报
     */
    private fun reportEvent() {
        // Each early return leaves the rows in the DB, and the next tick ten seconds later tries
        // again.
        if (monitorDbHelper == null) {
            return
        }
        // 代表本次无数据上报
        if (!monitorDbHelper!!.hasData()) {
            return
        }
        // 读取数据库新增数据
        val readyDatas = monitorDbHelper!!.queryData(queryCount, Priority.HIGH)
        // At most queryCount (10) HIGH-priority rows are read per tick, so a backlog of 35 rows
        // needs four successful ticks (10, 10, 10, 5).
        if (null == readyDatas || readyDatas.isEmpty()) {
            return
        }

        // 是否有网络可用
        if (!Device.isNetworkAvailable) {
            return
        }

        // 处理数据
        reportReal(readyDatas)
    }

    /**
     * readyDatas上报逻辑，具体处理
     */
    private fun reportReal(readyDatas: List<DBEvent>) {
        // Null only before init has run.
        if (monitorUrl == null) {
            return
        }
        // 解析数据
        val dataArray = JSONArray()
        for (contentObj in readyDatas) {
            try {
                // Rows with empty content, or content that is not a JSON object, are left out of
                // the payload, but they stay in readyDatas and are deleted with the batch on
                // success.
                if (contentObj!!.content.length > 0) {
                    val data = JSONObject(contentObj.content)
                    dataArray.put(data)
                }
            } catch (e: Exception) {
                Log.w(TAG, "shenhe jsonobject error: " + e)
            }
        }
        // The inner payload is {"data":[...]}, and that whole string is encrypted and sent as the
        // value of "data" in the outer body.
        val dataJSONObject = JSONObject()
        dataJSONObject.put("data", dataArray)

        val dataContentObject = JSONObject()
        try {
            val encodedData = CryptoUtils.RC4EncryptUnSafe(dataJSONObject.toString())
            dataContentObject.put("data", encodedData)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        //
        // 可能该步骤耗时较长
        //
        try {
            // Without a context nothing is sent, and the rows stay in the DB for the next tick.
            if (mContext != null) {
                val httpMessage = RequestMessage()
                httpMessage.endpoint = URI.create(monitorUrl)
                val requestHeaders = httpMessage.headers
                requestHeaders["Content-Type"] = "application/json"
                httpMessage.stringBody = dataContentObject.toString()
                httpMessage.method = HttpMethod.POST
                val monitorRequest = BaseRequest<BaseResult>()
                monitorRequest.requestMessage = httpMessage

                // Blocking Function
                val monitorResult =
                    BaseUploader.instance
                        .postInfo<BaseRequest<BaseResult>, MihoyoMonitorResponseParser, MihoyoMonitorResult>(mContext!!,
                            monitorRequest,
                            MihoyoMonitorResponseParser(),
                            null)
                // A null result or any retcode other than 0 leaves the rows in the DB for a later
                // retry.
                if (monitorResult != null && monitorResult.retcode == SUCCESS_CODE) {
                    //上报成功，删除该条
                    if (monitorDbHelper != null) {
                        monitorDbHelper!!.delData(readyDatas)
                    }
                }
            }
        } catch (t: Throwable) {
            // 上报失败，数据保留在DB中等待下次上报
        }
    }

    /**
     * 直接监控event，耗时较短
     */
    fun monitor(contentMap: Map<String, Any?>) {
        // The JSON is built on the calling thread, and only the DB insert moves to the handler
        // thread.
        val data = MonitorEntity().toJson(contentMap)
        //落地DB
        var msg: Message? = null
        if (handler != null) {
            // Events from this path are always stored as HIGH, the priority that reportEvent
            // queries.
            msg = Message.obtain(handler, WHAT_MONITOR_SAVE, DBEvent(data, Priority.HIGH))
            handler!!.sendMessage(msg)
        }
    }

    /**
     * 监控指定的
     */
    fun monitor(
        reportTAG: String,
        throwable: Throwable? = null,
        errorMsg: String? = null,
        params: Map<String, String>? = null,
    ) {
        // db save降级触发阈值
        if (dbSaveErrorSkip(reportTAG)) {
            // A throttled DB-save error is dropped here and never stored.
            return
        }
        val contentMap = HashMap<String, String>()
        // Keys from params are copied last, so a param with the same key as the tag or error
        // fields overwrites that field.
        contentMap[KEY_KIBANA_REPORT_TAG] = reportTAG
        // 监控异常的堆栈
        if (throwable != null) {
            // The stack text holds only this throwable's frames, one per line, without causes; its
            // toString goes into the separate message field.
            val stackTraceStr = getStackTrace(throwable)
            contentMap[KEY_KIBANA_ERROR_STACK] = stackTraceStr
            contentMap[KEY_KIBANA_ERROR_STACK_MESSAGE] = throwable.toString()
        }
        // 手动输入的异常信息
        if (errorMsg != null) {
            contentMap[KEY_KIBANA_EXTRA_ERROR_MESSAGE] = errorMsg
        }
        if (params != null) {
            for ((key, value) in params) {
                contentMap[key] = value
            }
        }
        monitor(contentMap)
    }

    private fun getStackTrace(throwable: Throwable): String {
        val sb = StringBuilder()
        val stackTraces = throwable.stackTrace
        for (stackTrace in stackTraces) {
            sb.append(stackTrace.toString()).append("\n")
        }
        return sb.toString()
    }

    /**
     * Description: db保存异常降级上报机制,以下条件满足下即降级上报:
     * 1. 首次异常后单位时间(1s)内异常达到10次及以上，触发降级并立即上报;
     * 2. 降级期间的异常不再上报;
     * 3. 但1min后重置降级状态，又可正常上报
     *
     * @param reportTAG
     * @return true: 降级，不上报; false: 不降级
     */
    private fun dbSaveErrorSkip(reportTAG: String): Boolean {
        // Only TAG_DB_SAVE_EXCEPTION is throttled, and every other tag passes straight through.
        if (TAG_DB_SAVE_EXCEPTION != reportTAG) {
            return false
        }
        // The count is raised before the checks, so the error that opens a window counts as 1.
        ++errCount
        if (firstTime == SKIP_DEFAULT_TIME) {
            // Opens the window at the first error and never skips that error.
            firstTime = SystemClock.elapsedRealtime()
            return false
        } else if (skipMode) {
            // While muted, every such error is skipped until the reset message clears skipMode.
            return true
        } else if (SystemClock.elapsedRealtime() - firstTime >= SKIP_TIME_RANGE) {
            // After 1000 ms the window restarts with this error as count 1, so errors at 0, 300
            // and 1200 ms never reach 10.
            firstTime = SystemClock.elapsedRealtime()
            errCount = 1
            return false
        } else if (errCount >= SKIP_LIMIT_COUNT
            && SystemClock.elapsedRealtime() - firstTime < SKIP_TIME_RANGE
        ) {
            // For example, errors at 0, 50, …, 450 ms make this the tenth error inside 1000 ms, so
            // skip mode starts.
            Log.e(TAG, "dbSaveErrorSkip, try to report it immediately.")
            skipMode = true
            val data = MonitorEntity().toJson(
                hashMapOf(Pair(KEY_KIBANA_REPORT_TAG, TAG_DB_SKIP_SAVE_MULTI_EXCEPTION)))
            // Sends one summary event straight to reportReal on the caller's thread, bypassing the
            // DB, then mutes the tag.
            reportReal(listOf(DBEvent(data)))
            // Schedules the reset on the handler thread one minute later.
            handler?.sendEmptyMessageDelayed(WHAT_MONITOR_SAVA_ERROR_RESET, SKIP_RESET_DALAY_TIME)
            return true
        }
        return false
    }

    /**
     * 解析MihoyoMonitorResult
     */
    internal class MihoyoMonitorResponseParser : AbstractResponseParser<MihoyoMonitorResult>() {
        @Throws(IOException::class)
        override fun parse(responseMessage: ResponseMessage?): MihoyoMonitorResult {
            // Starts from a default result, so a null message yields FAILED_CODE.
            var tResult = MihoyoMonitorResult()
            if (responseMessage != null) {
                val responseBody = responseMessage.response.body
                val contentStr = responseBody?.string()
                // Gson returns null for a null or empty body, so the default carrying FAILED_CODE
                // is kept and the upload counts as a failure.
                tResult = Gson().fromJson<MihoyoMonitorResult?>(contentStr,
                    object : TypeToken<MihoyoMonitorResult?>() {}.type) ?: tResult
            }
            return tResult
        }

        override fun parseData(
            responseMessage: ResponseMessage?,
            result: BaseResult?,
        ): BaseResult? {
            // This parser supports only parse, and calling parseData always throws
            // AbstractMethodError.
            throw AbstractMethodError()
        }
    }

    /**
     * 上报接口返回结果
     */
    internal class MihoyoMonitorResult : BaseResult() {
        /**
         * Set to FAILED_CODE in init, so a response body without a retcode field is not treated as
         * success.
         */
        var retcode: Int
        var message: String = ""
        var data: String? = null

        init {
            retcode = FAILED_CODE
        }
    }
}
