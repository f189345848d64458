/*
 * Builds and queues analytics reports: log, channelLog and logPerformanceEvent wrap event data in
 * a JSON envelope with device, version, user and launch-trace details, serialize it, pass it to
 * TracePersistenceWorker.recordEvent and then start TraceReportWorker. Device details come from
 * two maps: one built lazily and cached for the process, and one of volatile values rebuilt for
 * every event. Both are read through a weak Context reference that init sets. init must therefore
 * run before the first event is logged, because the cached map is fixed on first use.
 */
package com.landaren.combo.tracer

import android.content.Context
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.framework.LaunchTrace
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.tracer.db.TraceEventDao
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.UUID

object ComboTracker {

    const val KEY_DEVICE_ID = "deviceId"
    const val KEY_DEVICE_NAME = "deviceName"
    const val KEY_IP = "ip"
    const val KEY_NETWORK_TYPE = "networkType"
    const val KEY_ISP = "isp"
    const val KEY_SYSTEM = "systemInfo"

    const val KEY_CPU_CORE = "processorCount"
    const val KEY_CPU_NAME = "processorType"

    const val KEY_DEVICE_MODEL = "deviceModel"

    // 屏幕分辨率
    const val KEY_RESOLUTION_X = "deviceSciX"
    const val KEY_RESOLUTION_Y = "deviceSciY"

    const val KEY_PLATFORM = "platform"

    const val KEY_REGISTER_CPS = "registerCPS"
    const val KEY_CPS = "cps"

    const val KEY_PACKAGE_NAME = "packageName"
    const val KEY_APPLICATION_ID = "bundleId"

    const val KEY_DEVICE_FP = "deviceFp"

    // ram内存容量
    const val KEY_RAM_CAPACITY = "ramCapacity"

    // ram剩余容量
    const val KEY_RAM_REMAIN = "ramRemain"

    // 无线局域网MAC地址
    const val KEY_WMAC = "wmac"

    /**
     * Built once on first access and then reused; if contextRef is still empty at that moment, the
     * RAM total and CPU fields keep their defaults of 0 and empty for the rest of the process.
     */
    private val unchangedDeviceParams: HashMap<String, Any?> by lazy {
        // Channel 1 is qualified with its sub channel, so channel 1 with sub channel 3 gives
        // "1-3", while channel 5 gives "5"; the same string fills both registerCPS and cps.
        val channelId =
            if (SDKInfo.channelId == 1) {
                (SDKInfo.channelId.toString() + "-" + SDKInfo.subChannelId())
            } else {
                SDKInfo.channelId.toString()
            }

        var totalRam: Long = 0
        var cpuCore = 0
        var cpuName: String? = ""

        contextRef?.get()?.let {
            // Converts bytes to MB by two divisions, e.g. 4294967296 bytes becomes 4096.
            totalRam = DeviceUtils.getTotalRamSpace(it) / 1024L / 1024L
            cpuCore = DeviceUtils.getCpuCores()
            cpuName = DeviceUtils.getCpuModel(DeviceUtils.CPU_NAME)
        }

        // A missing proxy instance or fingerprint is stored as an empty string instead of null.
        val deviceFp = DeviceFPProxy.getInstance()?.obtain() ?: ""
        val cpu = cpuName ?: ""

        hashMapOf(
            // 固定值
            KEY_PLATFORM to SDKInfo.clientType,
            // 固定值
            KEY_SYSTEM to DeviceParams.apiLevel,
            // 固定值
            KEY_DEVICE_MODEL to DeviceParams.deviceProduct,
            KEY_RESOLUTION_X to DeviceParams.resolutionX,
            KEY_RESOLUTION_Y to DeviceParams.resolutionY,
            KEY_REGISTER_CPS to channelId,
            KEY_CPS to channelId,
            // 固定值
            KEY_APPLICATION_ID to DeviceParams.appName,
            // 固定值
            KEY_PACKAGE_NAME to DeviceParams.appPkgName,
            KEY_DEVICE_FP to deviceFp,
            KEY_RAM_CAPACITY to totalRam,
            KEY_CPU_CORE to cpuCore,
            KEY_CPU_NAME to cpu,
        )
    }

    /**
     * Held weakly so the singleton does not keep the Context alive; once it is cleared, device
     * lookups fall back to their defaults.
     */
    private var contextRef: WeakReference<Context>? = null

    /**
     * Initializes DeviceParams, the trace DAO and the persistence worker, then keeps the context
     * for later device lookups; it should run before any logging call so the cached device map
     * sees a context.
     */
    fun init(context: Context) {
        DeviceParams.init(context)
        TraceEventDao.init(context)
        TracePersistenceWorker.init()

        contextRef = WeakReference(context)
    }

    fun log(
        event: ComboTraceEvent,
        userId: String,
        accountType: String,
        openId: String,
        ext: HashMap<String, Any?>? = HashMap<String, Any?>()
    ) {
        // 公共参数
        val body = HashMap<String, Any?>()
        // A type of -1 means the event has no type, so the key is left out instead of being sent
        // as -1.
        if (event.type != -1) {
            body["type"] = event.type
        }
        body["stage"] = event.stage
        // 添加业务参数
        if (!ext.isNullOrEmpty()) {
            // Business parameters are added after type and stage, so an ext entry with either key
            // replaces the event's value.
            body.putAll(ext)
        }
        reportEvent(event.actionId, userId, accountType, openId, body)
    }

    fun channelLog(
        actionId: Int,
        userId: String,
        accountType: String,
        openId: String,
        bodyParams: HashMap<String, Any?>
    ) {
        // Passes the caller's map unchanged, with no type or stage added.
        reportEvent(actionId, userId, accountType, openId, bodyParams)
    }

    /**
     * Unlike reportEvent, this puts the caller's JSON into logInfo as a nested object with no
     * actionId or cBody and attaches no userInfo, and the envelope carries its own eventId and
     * eventName.
     */
    fun logPerformanceEvent(bodyParams: JSONObject) {
        val measureReportObj = JSONObject()
        val uploadContentObj = JSONObject()
        val eventId = 100014
        val eventName = "PerformanceReport"
        val currentEventTime = System.currentTimeMillis()

        val logInfo = bodyParams

        uploadContentObj.put("logInfo", logInfo)

        uploadContentObj.put("eventTimeMs", currentEventTime.toString())

        val deviceParamMap = changeableDeviceParams()
        // Fixed values are merged after the volatile ones, so on a shared key the cached value
        // wins.
        deviceParamMap.putAll(unchangedDeviceParams)

        val deviceInfo = JSONObject(deviceParamMap)

        uploadContentObj.put("deviceInfo", deviceInfo)

        val versionInfo = JSONObject(versionInfo())

        uploadContentObj.put("versionInfo", versionInfo)

        uploadContentObj.put("launchTraceId", LaunchTrace.getLaunchTraceId())

        measureReportObj.put("uploadContent", uploadContentObj)
        measureReportObj.put("applicationId", 900001)
        measureReportObj.put("applicationName", "mihoyosdk")
        measureReportObj.put("msgId", "${SDKInfo.deviceId()}_${UUID.randomUUID()}")
        // eventTime 等于当前时间 秒 s
        measureReportObj.put("eventTime", (currentEventTime / 1000).toString())
        measureReportObj.put("eventId", eventId)
        measureReportObj.put("eventName", eventName)

        // The serialized report is queued for persistence first, and the report worker is started
        // afterwards.
        TracePersistenceWorker.recordEvent(measureReportObj.toString())
        TraceReportWorker.start()
    }

    fun logPayPlatform(bodyParams: JSONObject) {
        // 暂无上报逻辑
    }

    /**
     * 组装上报数据并交给持久化队列上报
     */
    private fun reportEvent(
        actionId: Int,
        userId: String,
        accountType: String,
        openId: String,
        bodyParams: HashMap<String, Any?>
    ) {
        // Shared envelope for log and channelLog: eventTime is whole seconds as a string, so
        // 12345678 ms becomes "12345", and msgId joins the device id with a fresh random UUID so
        // each report gets a distinct id.
        val measureReportObj = JSONObject()

        val userInfo = JSONObject()
        userInfo.put("userId", userId)
        userInfo.put("accountType", accountType)
        userInfo.put("accountId", openId)
        // channelId reuses the cached cps value, so it matches the cps field in deviceInfo.
        userInfo.put("channelId", unchangedDeviceParams[KEY_CPS])

        val currentEventTime = System.currentTimeMillis()

        measureReportObj.put("eventTime", (currentEventTime / 1000).toString())
        measureReportObj.put("applicationId", 900001)
        measureReportObj.put("applicationName", "mihoyosdk")
        measureReportObj.put(
            "msgId",
            "${SDKInfo.deviceId()}_${UUID.randomUUID()}"
        )

        val uploadContent =
            uploadContent(actionId, bodyParams)
        uploadContent.put("userInfo", userInfo)
        uploadContent.put("launchTraceId", LaunchTrace.getLaunchTraceId())

        measureReportObj.put("uploadContent", uploadContent)

        TracePersistenceWorker.recordEvent(measureReportObj.toString())
        TraceReportWorker.start()
    }

    private fun uploadContent(
        actionId: Int,
        bodyParams: HashMap<String, Any?>
    ): JSONObject {
        val uploadContentObj = JSONObject()
        // Reads the clock again, so logTime and eventTimeMs can differ slightly from the
        // envelope's eventTime.
        val currentEventTime = System.currentTimeMillis()

        // 业务日志部分
        val logInfo = JSONObject()
        logInfo.put("actionId", actionId)
        // logTime is stored as a number of seconds, while eventTimeMs is a string of milliseconds.
        logInfo.put("logTime", currentEventTime / 1000)
        val cBody = cBodyContent()
        // Business parameters are written over the common fields, so a key such as env in
        // bodyParams replaces the SDK value.
        putAllMap(cBody, bodyParams)
        // cBody is embedded as a JSON string, not as a nested object.
        logInfo.put("cBody", cBody.toString())

        val deviceParamMap = changeableDeviceParams()
        deviceParamMap.putAll(unchangedDeviceParams)

        // 设备信息
        val deviceInfo = JSONObject(deviceParamMap)

        // 游戏版本信息
        val versionInfo = JSONObject(versionInfo())

        uploadContentObj.put("logInfo", logInfo)
        uploadContentObj.put("deviceInfo", deviceInfo)
        uploadContentObj.put("versionInfo", versionInfo)
        uploadContentObj.put("eventTimeMs", currentEventTime.toString())

        return uploadContentObj
    }

    private fun cBodyContent(): JSONObject {
        return JSONObject().apply {
            put("gamebiz", SDKInfo.gameBiz())
            put("env", SDKInfo.envInfo.env.toString())
            put("channel", SDKInfo.channelId.toString())
            put("subchannel", SDKInfo.subChannelId().toString())
        }
    }

    private fun putAllMap(jsonObject: JSONObject, map: HashMap<String, Any?>) {
        for ((k, v) in map) {
            // In org.json, putting a null value removes the key, so null entries in the map drop
            // out of cBody instead of appearing as null.
            jsonObject.put(k, v)
        }
    }

    /**
     * The version fields are constants, rebuilt as a new map on each call.
     */
    private fun versionInfo(): HashMap<String, Any?> = hashMapOf(
        "clientVersion" to "2.25.0",
        "logVersion" to "1.0.0"
    )

    /**
     * 设备信息容易变化
     */
    private fun changeableDeviceParams(): HashMap<String, Any?> {
        // Recomputed for every event; without a live context, remaining RAM stays 0 and the
        // network type keeps its fallback string.
        var ramRemain: Long = 0
        var networkType: String = "unkown"

        contextRef?.get()?.let {
            // 1048576 is 1024 times 1024, giving MB like the total RAM figure.
            ramRemain = DeviceUtils.getRamSpaceRemaining(it) / 1048576L
            networkType = DeviceUtils.getNetworkType(it)
        }

        return hashMapOf(
            //  设备名称
            KEY_DEVICE_NAME to DeviceParams.getDeviceName(),
            // 设备ID
            KEY_DEVICE_ID to SDKInfo.deviceId(),
            // 运营商
            KEY_ISP to DeviceParams.operatorType,
            // ram剩余容量 (M)
            KEY_RAM_REMAIN to ramRemain,
            // 网络情况
            KEY_NETWORK_TYPE to networkType
        )
    }
}
