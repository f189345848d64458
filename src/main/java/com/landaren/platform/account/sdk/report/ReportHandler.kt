/*
 * Turns JSON behavior events into persisted upload records. setInfo merges app identity into the
 * shared baseInfo. reportEvent accepts an event only when the event has an id and name and
 * baseInfo has a nonzero applicationId and a non-empty applicationName. It then fills a
 * ReportEntity with device, account, version and log data, records its JSON through
 * PersistenceWorker and starts ReportWorker. setInfo must therefore run before reportEvent
 * produces anything.
 */
package com.landaren.platform.account.sdk.report

import android.text.TextUtils

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.risk.RiskManager
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils

import java.util.UUID

/**
 *  事件埋点处理
 */
object ReportHandler {
    val baseInfo = InfoEntity()

    /**
     * setinfo传入的参数数据处理
     */
    fun setInfo(params: String?) {
        val entity = GsonUtils.toBean(params, InfoEntity::class.java)
        baseInfo.copy(entity)
    }

    fun reportEvent(params: String?) {
        if (TextUtils.isEmpty(params)) return
        val reportEntity: PorteReportEntity? = GsonUtils.toBean(params, PorteReportEntity::class.java)
        if (reportEntity?.isNotEmpty() == true) {
            val entity = ReportEntity()
            // A single timestamp feeds both eventTime and logTime so the two always match; it
            // replaces the constructor default.
            val currentTimeSeconds = System.currentTimeMillis() / 1000
            entity.eventTime = currentTimeSeconds.toString()
            entity.applicationId = baseInfo.applicationId
            entity.applicationName = baseInfo.applicationName
            // The message id is the device id, an underscore and a random UUID, for example
            // "dev_<uuid>".
            entity.msgId = PorteInfo.deviceID + "_" + UUID.randomUUID()
            val content = UploadContent()

            val deviceInfo = DeviceInfo()
            deviceInfo.clientType = PorteInfo.clientType
            deviceInfo.deviceId = PorteInfo.deviceID
            deviceInfo.sourceDeviceId = PorteInfo.sourceDeviceID
            deviceInfo.deviceFp = RiskManager.getDeviceFp()
            deviceInfo.deviceName = PorteInfo.deviceName
            deviceInfo.deviceModel = DeviceUtils.getDeviceModel()
            deviceInfo.bundleId = PorteInfo.packageName
            deviceInfo.registerCPS = ""
            deviceInfo.ip = ""
            deviceInfo.cps = ""
            deviceInfo.isp = PorteInfo.isp
            deviceInfo.sciX = PorteInfo.sciX
            deviceInfo.sciY = PorteInfo.sciY
            deviceInfo.systemInfo = PorteInfo.deviceOs
            content.deviceInfo = deviceInfo
            val userInfo = UserInfo()
            userInfo.accountType = 1
            userInfo.userId = 0
            // The fields fall back to empty strings when no account is signed in.
            userInfo.accountId = PorteAccountManager.getCurrentAccount()?.aid ?: ""
            userInfo.mid = PorteAccountManager.getCurrentAccount()?.mid ?: ""
            userInfo.channelId = 0
            content.userInfo = userInfo
            val versionInfo = VersionInfo()
            versionInfo.clientVersion = PorteInfo.appVersion
            versionInfo.sdkVersion = "2.25.0"
            versionInfo.logVersion = "1.1.0"
            content.versionInfo = versionInfo
            val logInfo = LogInfo()
            logInfo.actionId = reportEntity.eventId
            logInfo.actionName = reportEntity.eventName
            logInfo.cBody = reportEntity.cBody
            logInfo.logTime = currentTimeSeconds.toString()
            content.logInfo = logInfo
            entity.uploadContent = content
            //录制事件
            PersistenceWorker.recordEvent(GsonUtils.toString(entity))
            ReportWorker.start()
        } else {
            // This path also covers events rejected because setInfo has not yet supplied an
            // application id and name.
            PorteLogUtils.reportError("report action error ,the params is empty")
        }


    }

    class InfoEntity {
        var applicationId: Long = 0

        var applicationName: String = ""

        var clientVersion: String = ""

        fun copy(entity: InfoEntity?) {
            // applicationId is overwritten whenever the parsed entity is non-null. JSON such as
            // {"applicationName":"x"} resets it to the default 0, while empty names keep their
            // previous values.
            entity?.let { applicationId = it.applicationId }
            if (!TextUtils.isEmpty(entity?.applicationName)) {
                applicationName = entity?.applicationName ?: ""
            }
            if (!TextUtils.isEmpty(entity?.clientVersion)) {
                clientVersion = entity?.clientVersion ?: ""
            }
        }
    }

    class PorteReportEntity {
        /**
         * A value of -1 marks an input with no event_id, which isNotEmpty rejects.
         */
        @SerializedName("event_id")
        @Expose
        var eventId: Int = -1

        @SerializedName("event_name")
        @Expose
        var eventName: String = ""

        @SerializedName("c_body")
        @Expose
        var cBody: String = ""

        fun isNotEmpty(): Boolean {
            // The check also reads the shared baseInfo, so a well-formed event is still dropped
            // until setInfo has provided the id and name.
            return eventId != -1 && baseInfo.applicationId.toInt() != 0
                    && !TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(baseInfo.applicationName)
        }
    }
}
