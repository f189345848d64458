/*
 * Sets up and feeds the log reporter registered under MODULE. init maps the SDK environment to a
 * log environment, builds base parameters from PorteInfo and the device fingerprint, and sets up
 * the shared H5LogFactory instance, but only when an application context exists. report and alarm
 * first ask needReport whether the box config allows the module. They then send the current
 * account's aid and mid, the source device ID when set, and any extra data through that same
 * instance.
 */
package com.landaren.platform.account.sdk.utils

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteEnv
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.config.PorteBoxConfigManager
import com.landaren.platform.h5log.sdk.BaseParamsBuilder
import com.landaren.platform.h5log.sdk.H5LogEnv
import com.landaren.platform.h5log.sdk.H5LogFactory
import com.landaren.platform.h5log.sdk.H5LogTopic
import com.landaren.platform.h5log.sdk.ReportConfig
import com.landaren.platform.sdk.devicefp.cn.DeviceUniqueIdentifierCN

/**
 * h5logsdk初始化
 */
internal object PorteH5logUtils {
    private const val MODULE = "porte_login"

    private var reportInvoke: ((String) -> Unit)? = null

    /**
     * Only stores the lambda; a later call replaces the earlier one.
     */
    internal fun registKibanaReport(reportInvoke: (String) -> Unit) {
        this.reportInvoke = reportInvoke
    }

    internal fun init(env:PorteEnv){
        // SANDBOX and DEV both go to the development log environment; every other value goes to
        // production.
        val h5LogEnv = when (env) {
            PorteEnv.SANDBOX -> H5LogEnv.DEV_CN
            PorteEnv.DEV -> H5LogEnv.DEV_CN
            else -> H5LogEnv.PRODUCT_CN
        }

        // Base parameters are read from PorteInfo once here, so later changes to those fields are
        // not sent unless init runs again.
        val params = BaseParamsBuilder()
            .clientType(PorteInfo.clientType)
            .sdkEnv(env.toString())
            .sdkVersion("2.25.0")
            .appId(PorteInfo.appId)
            .appVersion(PorteInfo.appVersion)
            .gameBiz(PorteInfo.gameBiz)
            .packageName(PorteInfo.packageName)
            .deviceFp(DeviceUniqueIdentifierCN.obtain())
            .deviceId(PorteInfo.deviceID)
            .deviceName(PorteInfo.deviceName)
            .deviceModel(PorteInfo.deviceModel)
            .sysVersion(PorteInfo.deviceOs)
            .build()
        // Without an application context, the instance is not set up and init does nothing more.
        PorteInfo.applicationContext?.run {
            H5LogFactory.getInstance(MODULE).setUp(this, ReportConfig(h5LogEnv, H5LogTopic.H5LOG_ACCOUNT_SDK), params)
        }
    }

    /**
     * 记录信息
     * @param module 模块，必填
     * @param function 方法，可选
     * @param extraData 自定义参数，可选
     */
    fun report(module: String, function: String? = null, extraData: Map<String, Any?>? = null) {
        // Nothing is sent when needReport finds the module disabled.
        if (!needReport(module)) return

        val params = mutableMapOf<String, Any?>()
        val mihoyoAccount = PorteAccountManager.getCurrentAccount()
        // With no current account, aid and mid are still added, with null values.
        params["aid"] = mihoyoAccount?.aid
        params["mid"] = mihoyoAccount?.mid
        // sourceDeviceId is added only when non-empty, so an empty ID leaves the key out entirely.
        if (PorteInfo.sourceDeviceID.isNotEmpty()) {
            params["sourceDeviceId"] = PorteInfo.sourceDeviceID
        }

        // Extra data is added last, so any of its keys named aid, mid or sourceDeviceId override
        // the values set above.
        extraData?.takeIf { it.isNotEmpty() }?.let {
            params.putAll(it)
        }

        H5LogFactory.getInstance(MODULE).report(module, function, params)
    }

    /**
     * 记录告警信息
     * @param module 模块，必填
     * @param function 方法，可选
     * @param tkCode 投诉响应码，必填
     * @param tkMessage 投诉响应码含义，必填
     * @param extraData 自定义参数，可选
     */
    fun alarm(
        module: String,
        function: String? = null,
        tkCode: Int,
        tkMessage: String,
        extraData: Map<String, Any?>? = null
    ) {
        if (!needReport(module)) return

        val params = mutableMapOf<String, Any?>()
        val mihoyoAccount = PorteAccountManager.getCurrentAccount()
        params["aid"] = mihoyoAccount?.aid
        params["mid"] = mihoyoAccount?.mid
        if (PorteInfo.sourceDeviceID.isNotEmpty()) {
            params["sourceDeviceId"] = PorteInfo.sourceDeviceID
        }


        extraData?.takeIf { it.isNotEmpty() }?.let {
            params.putAll(it)
        }

        // Same parameters as report; the code and message are passed to alarm ahead of module and
        // function.
        H5LogFactory.getInstance(MODULE).alarm(tkCode, tkMessage, module, function, params)
    }

    private fun needReport(module: String): Boolean {
        // With no box config available, every module is reported.
        val config = PorteBoxConfigManager.obtain() ?: return true
        // The global disabled flag overrides the module list.
        if (config.h5logConfig?.disabled == true) return false
        // A module is reported unless it is listed in disabledModules; a null h5logConfig or a
        // null list counts as not disabled.
        return config.h5logConfig?.disabledModules?.contains(module) != true
    }
}
