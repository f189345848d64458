/*
 * Reads the AppsFlyer dev key from the application's manifest meta-data and reports through
 * AppsFlyerLogUtil whether it was found. The caller gets either the key or null.
 */
package com.landaren.combo.attribution.appsFlyer.combo.config

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.landaren.combo.attribution.appsFlyer.constant.AppsFlyerConstant
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object ComboConfigHandler {

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * 解析ComboSDK中配置的AppsFlyer
     */
    fun analyzeComboAppsFlyerConfig(context: Application): String? {
        val m = m__m;
        // When m__m is set and its isRedirect(0) is true, the result of invocationDispatch is
        // returned in place of the manifest lookup below.
        if (m != null && m.isRedirect(0)) {
            return m.invocationDispatch(0, this, context) as String?;
        }
        try {
            val ai: ApplicationInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            val appsFlyerDevKey = ai.metaData.getString(AppsFlyerConstant.APPS_FLYER_DEV_KEY)
            // A missing entry and an empty string both count as failure, so callers only ever get
            // a non-empty key or null.
            if (appsFlyerDevKey.isNullOrEmpty()) {
                AppsFlyerLogUtil.e(
                    message = "Load module config failed",
                    stage = "module_config_load_failed",
                    error = "appsFlyerDevKey is null or empty",
                    tkCode = -1
                )
                return null
            }
            AppsFlyerLogUtil.i(
                message = "Load module config success",
                stage = "module_config_load_success"
            )
            return appsFlyerDevKey
        } catch (e: Exception) {
            AppsFlyerLogUtil.e(
                message = "Unexpected error occurred while reading appsFlyerDevKey from AndroidManifest.xml",
                stage = "module_config_load_failed",
                error = e.message,
                tkCode = -1
            )
            return null
        }
    }
}
