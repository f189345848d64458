/*
 * Collects game-side analytics events, adds device, account, version and stored app details to
 * each one, and passes it to a persistence step before starting an upload worker. ReportHandler is
 * one shared instance: setInfo merges JSON into its InfoEntity, and reportEvent reads that merged
 * state whenever it builds a ReportEntity from a GameReportEntity. Events are accepted only after
 * setInfo has supplied an applicationId, because GameReportEntity.isNotEmpty checks it on the
 * singleton. Nearly every getter, setter and method first asks a RuntimeDirector whether its index
 * is redirected; if so, it returns the dispatched result and skips the local body.
 */
package com.torvinor.framework.module.report

import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.DeviceUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.tracer.DeviceParams
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.Locale
import java.util.UUID

/**
 * The constructor is private, so the only instance this class creates is the one held by
 * ReportHandlerHolder.
 */
class ReportHandler private constructor() {
    companion object {
        /**
         * ReportHandler's own members check this director at indexes 0 to 4: baseInfo 0, hasSetEnv
         * 1, setInfo 2, setReportEnable 3, reportEvent 4.
         */
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Consulted only by the instance property, with index 0 for reads and 1 for writes.
         */
        private var companionDirector: RuntimeDirector? = null

        /**
         * Kotlin would otherwise emit a getInstance() getter for this property, which clashes on
         * the JVM with the getInstance() function below; renaming it to instance() keeps both. The
         * field starts as the holder's instance and, as a public var, can be replaced.
         */
        @get:JvmName("instance")
        var instance: ReportHandler = ReportHandlerHolder.holder
            get() = if (companionDirector?.isRedirect(0) == true) companionDirector?.invocationDispatch(
                0,
                this,
                *ArrayHelper.EMPTY
            ) as ReportHandler
            else field
            set(value) {
                // A redirected write returns before storing, so the current instance stays in
                // place.
                if (companionDirector?.isRedirect(1) == true) {
                    companionDirector?.invocationDispatch(1, this, value)
                    return
                }
                field = value
            }
        /**
         * Goes through the instance getter, so it follows the same redirect check as reading the
         * property.
         */
        fun getInstance() = instance
    }

    /**
     * The object is initialized on first access, which happens when the companion's instance field
     * is initialized, so the handler is built at that point.
     */
    private object ReportHandlerHolder {
        @JvmField
        var m__m: RuntimeDirector? = null

        val holder = ReportHandler()
            get() = if (m__m?.isRedirect(0) == true) {
                m__m?.invocationDispatch(
                    0,
                    this,
                    *ArrayHelper.EMPTY
                ) as ReportHandler
            } else {
                field
            }
    }

    /**
     * Becomes true only through setReportEnable; the setter is private, so outside callers cannot
     * change it directly.
     */
    var hasSetEnv = false
        private set
        get() = if (m__m?.isRedirect(1) == true) m__m?.invocationDispatch(
            1,
            this,
            *ArrayHelper.EMPTY
        ) as Boolean
        else field

    /**
     * Shared context read by every reportEvent call; the reference never changes, only its fields
     * through copy.
     */
    val baseInfo = InfoEntity()
        get() = if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY) as InfoEntity
        } else {
            field
        }

    /**
     * 基础 最全的信息
     */
    fun setInfo(params: String?) {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, params)
            return
        }
        // Null params become an empty string before parsing. Inside apply, this is the parsed
        // InfoEntity, and copy merges it into baseInfo instead of replacing it. Example:
        // {"uid":"a","region":"r1"} followed by {"uid":"b"} leaves uid "b" and region "r1".
        JSONHelper.fromJSON<InfoEntity>(params ?: "", InfoEntity::class.java).apply {
            baseInfo.copy(this)
        }
    }

    /**
     * 配置上报模块是否能使用
     */
    fun setReportEnable() {
        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, this, *ArrayHelper.EMPTY)
            return
        }
        // No shown code sets the flag back to false.
        hasSetEnv = true
    }

    /**
     * Builds and queues one report from a JSON event. Input that is empty or fails the checks
     * below is dropped without queuing anything, and only the second case is logged.
     */
    fun reportEvent(params: String?) {
        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, this, params)
            return
        }

        // TextUtils.isEmpty treats null and "" alike, so both return here without logging.
        if (TextUtils.isEmpty(params)) {
            return
        }

        val entity =
            JSONHelper.fromJSON<GameReportEntity>(params ?: "", GameReportEntity::class.java)

        // A null parse result or an event that fails isNotEmpty is logged and discarded. This
        // includes the case where baseInfo never got an applicationId.
        if (entity == null || !entity.isNotEmpty()) {
            ComboLog.e("report action error ,the params is empty")
            return
        }

        val record = ReportEntity().apply {

            // One clock read feeds all three timestamps so they agree: 12345678 ms gives timeMs
            // "12345678" and timeS "12345" after integer division by 1000. eventTime and logTime
            // take the seconds form, and eventTimeMs takes the milliseconds form.
            val time = System.currentTimeMillis()
            val timeMs = time.toString()
            val timeS = (time / 1000).toString()

            eventTime = timeS

            applicationId = baseInfo.applicationId
            applicationName = baseInfo.applicationName
            // The device id is joined to a random UUID with an underscore, so two events from one
            // device in the same millisecond still get distinct ids.
            msgId = "${SDKInfo.deviceId()}_${UUID.randomUUID()}"

            uploadContent = UploadContent().apply {
                eventTimeMs = timeMs

                deviceInfo = DeviceInfo().apply {
                    ip = baseInfo.ip
                    deviceId = SDKInfo.deviceId()
                    deviceName = DeviceUtils.getUserName(ComboApplication.getContext())
                    deviceModel = DeviceUtils.getDeviceModel()
                    bundleId = ComboApplication.getContext().applicationInfo.packageName
                    os = DeviceUtils.getDeviceVersion()
                    registerCps = baseInfo.registerCps
                    currentCps = baseInfo.currentCps
                    // The value from getRamSpaceRemaining is divided by 1024 * 1024 = 1,048,576,
                    // so 2,097,152 becomes 2.
                    ramRemaining = DeviceUtils.getRamSpaceRemaining(
                        ComboApplication.getContext()
                    ) / (1024 * 1024)
                    val operatorType = DeviceParams.operatorType
                    // Only the exact string "Unknown" is rewritten to lower case; any other
                    // operator type, including null, passes through unchanged.
                    isp =
                        if (TextUtils.equals(operatorType, "Unknown")) "unknown" else operatorType
                    // The value is lowercased with the device's default locale, so the result can
                    // vary with that locale.
                    networkType =
                        DeviceUtils.getNetworkType(ComboApplication.getContext()).lowercase(
                            Locale.getDefault()
                        )
                }

                userInfo = UserInfo().apply {
                    uid = baseInfo.uid
                    level = entity.level
                    // With no login data, accountType and openId are empty strings; otherwise
                    // accountType is the string form of the login data's account type.
                    val loginData = ComboInternal.accountChannelInternal().getLoginData()
                    accountType = "${loginData?.accountType ?: ""}"
                    openId = loginData?.openId ?: ""
                    tag = baseInfo.tag
                }

                // Combines the client version set through setInfo with the SDK environment, the
                // channel version and the report module version.
                versionInfo = VersionInfo().apply {
                    clientVersion = baseInfo.clientVersion
                    sdkEnv = SDKInfo.getEnvInfo().env
                    sdkVersion = SDKInfo.getChannelVersion()
                    logVersion = ReportModule.getModuleVersion()
                }

                // actionId and actionName carry the event's id and name, and cBody is passed
                // through as the raw string from the event JSON.
                logInfo = LogInfo().apply {
                    region = baseInfo.region
                    actionId = entity.eventId
                    actionName = entity.eventName
                    cBody = entity.cBody
                    logTime = timeS
                    platformType = baseInfo.platformType
                }
            }
        }

        // The serialized record goes to PersistenceWorker before ReportWorker.start is called, so
        // it has already been handed over when the worker is started.
        PersistenceWorker.recordEvent(JSONHelper.toJSONString(record))

        ReportWorker.start()
    }

    /**
     * JSON-mapped application and user context. Each property's getter uses an even director index
     * and its setter the next odd one (0 to 19), and copy uses 20. The defaults, -1 for
     * applicationId and empty strings elsewhere, are what copy and isNotEmpty treat as unset.
     */
    class InfoEntity {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        @Expose
        @SerializedName("applicationId")
        var applicationId: Int = -1
            get() = if (m__m?.isRedirect(0) == true) {
                m__m?.invocationDispatch(
                    0,
                    this,
                    *ArrayHelper.EMPTY
                ) as Int
            } else {
                field
            }
            set(value) {
                // A redirected set returns early and leaves the backing field unchanged; every
                // setter in this class follows the same pattern.
                if (m__m?.isRedirect(1) == true) {
                    m__m?.invocationDispatch(1, this, value)
                    return
                }
                field = value
            }

        @Expose
        @SerializedName("applicationName")
        var applicationName: String = ""
            get() = if (m__m?.isRedirect(2) == true) {
                m__m?.invocationDispatch(
                    2,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(3) == true) {
                    m__m?.invocationDispatch(3, this, value)
                    return
                }
                field = value
            }

        @Expose
        @SerializedName("ip")
        var ip: String = ""
            get() = if (m__m?.isRedirect(4) == true) {
                m__m?.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(5) == true) {
                    m__m?.invocationDispatch(5, this, value)
                    return
                }
                field = value
            }

        @Expose
        @SerializedName("client_version")
        var clientVersion: String = ""
            get() = if (m__m?.isRedirect(6) == true) {
                m__m?.invocationDispatch(
                    6,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(7) == true) {
                    m__m?.invocationDispatch(7, this, value)
                    return
                }
                field = value
            }

        @Expose
        @SerializedName("region")
        var region: String = ""
            get() = if (m__m?.isRedirect(8) == true) {
                m__m?.invocationDispatch(8, this, *ArrayHelper.EMPTY) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(9) == true) {
                    m__m?.invocationDispatch(9, this, value)
                    return
                }
                field = value
            }

        @Expose
        @SerializedName("uid")
        var uid: String = ""
            get() = if (m__m?.isRedirect(10) == true) {
                m__m?.invocationDispatch(10, this, *ArrayHelper.EMPTY) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(11) == true) {
                    m__m?.invocationDispatch(11, this, value)
                    return
                }
                field = value
            }

        @Expose
        @SerializedName("register_cps")
        var registerCps: String = ""
            get() = if (m__m?.isRedirect(12) == true) {
                m__m?.invocationDispatch(
                    12,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(13) == true) {
                    m__m?.invocationDispatch(13, this, value)
                    return
                }
                field = value
            }


        @Expose
        @SerializedName("current_cps")
        var currentCps: String = ""
            get() = if (m__m?.isRedirect(14) == true) {
                m__m?.invocationDispatch(
                    14,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(15) == true) {
                    m__m?.invocationDispatch(15, this, value)
                    return
                }
                field = value
            }

        @Expose
        @SerializedName("tag")
        var tag: String = ""
            get() = if (m__m?.isRedirect(16) == true) {
                m__m?.invocationDispatch(16, this, *ArrayHelper.EMPTY) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(17) == true) {
                    m__m?.invocationDispatch(17, this, value)
                    return
                }
                field = value
            }

        @SerializedName("platform_type")
        var platformType: String = ""
            get() = if (m__m?.isRedirect(18) == true) {
                m__m?.invocationDispatch(
                    18,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(19) == true) {
                    m__m?.invocationDispatch(19, this, value)
                    return
                }
                field = value
            }


        /**
         * Merges non-empty values from entity into this instance in place. A null entity changes
         * nothing, because TextUtils.isEmpty treats null as empty and applicationId has its own
         * null check.
         */
        fun copy(entity: InfoEntity?) {
            if (m__m?.isRedirect(20) == true) {
                m__m?.invocationDispatch(20, this, entity)
                return
            }
            // Only -1 counts as unset here, so any other id, including 0, is copied.
            if (entity != null && entity.applicationId != -1) applicationId = entity.applicationId
            // Empty strings never overwrite, so repeated setInfo calls cannot clear a field back
            // to "".
            if (!TextUtils.isEmpty(entity?.applicationName)) applicationName =
                entity?.applicationName ?: ""
            if (!TextUtils.isEmpty(entity?.ip)) ip = entity?.ip ?: ""
            if (!TextUtils.isEmpty(entity?.clientVersion)) clientVersion =
                entity?.clientVersion ?: ""
            if (!TextUtils.isEmpty(entity?.region)) region = entity?.region ?: ""
            if (!TextUtils.isEmpty(entity?.uid)) uid = entity?.uid ?: ""
            if (!TextUtils.isEmpty(entity?.registerCps)) registerCps = entity?.registerCps ?: ""
            if (!TextUtils.isEmpty(entity?.currentCps)) currentCps = entity?.currentCps ?: ""
            if (!TextUtils.isEmpty(entity?.tag)) tag = entity?.tag ?: ""
            if (!TextUtils.isEmpty(entity?.platformType)) platformType =
                entity?.platformType ?: ""
        }
    }

    /**
     * Shape of an event in the game-side JSON. Getters and setters use director indexes 0 to 7 in
     * get/set pairs, and isNotEmpty uses 8.
     */
    class GameReportEntity {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        @Expose
        @SerializedName("event_id")
        var eventId: Int = -1
            get() = if (m__m?.isRedirect(0) == true) {
                m__m?.invocationDispatch(
                    0,
                    this,
                    *ArrayHelper.EMPTY
                ) as Int
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(1) == true) {
                    m__m?.invocationDispatch(1, this, value)
                    return
                }
                field = value
            }

        @Expose
        @SerializedName("event_name")
        var eventName: String = ""
            get() = if (m__m?.isRedirect(2) == true) {
                m__m?.invocationDispatch(
                    2,
                    this,
                    *ArrayHelper.EMPTY
                ) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(3) == true) {
                    m__m?.invocationDispatch(3, this, value)
                    return
                }
                field = value
            }

        @Expose
        @SerializedName("c_body")
        var cBody: String = ""
            get() = if (m__m?.isRedirect(4) == true) {
                m__m?.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(5) == true) {
                    m__m?.invocationDispatch(5, this, value)
                    return
                }
                field = value
            }

        @Expose
        @SerializedName("level")
        var level: String = ""
            get() = if (m__m?.isRedirect(6) == true) {
                m__m?.invocationDispatch(6, this, *ArrayHelper.EMPTY) as String
            } else {
                field
            }
            set(value) {
                if (m__m?.isRedirect(7) == true) {
                    m__m?.invocationDispatch(7, this, value)
                    return
                }
                field = value
            }

        /**
         * Checks both this event and the singleton's baseInfo, so the result depends on earlier
         * setInfo calls and not only on this event.
         */
        fun isNotEmpty(): Boolean {
            if (m__m?.isRedirect(8) == true) {
                return m__m?.invocationDispatch(
                    8,
                    this,
                    *ArrayHelper.EMPTY
                ) as Boolean
            }
            // To pass, eventId and baseInfo.applicationId must both differ from -1, and
            // StringUtils.isEmpty must return false for eventName and applicationName taken
            // together.
            return eventId != -1 && instance.baseInfo.applicationId != -1 && !StringUtils.isEmpty(
                eventName,
                instance.baseInfo.applicationName
            )
        }
    }

}
