/*
 * Turns the result of the AppsFlyer start request into log lines and tracker reports. On success
 * it logs, reports the init-success stage with an "isFirst" field, and only then calls
 * AppsFlyerHandler.onAppsFlyerStartSuccess. On error it logs the code and description and reports
 * the failed stage with no extra fields. Both methods defer to the m__m redirect first, using
 * indices 0 and 1.
 */
package com.landaren.combo.attribution.appsFlyer

import com.appsflyer.attribution.AppsFlyerRequestListener
import com.torvinor.module.platform.trace.MDKTracker
import com.landaren.combo.attribution.appsFlyer.constant.AppsFlyerConstant
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class AppsFlyerHandlerStartAppsFlyerClosure : AppsFlyerRequestListener {

    companion object {
        // Set by the hotfix runtime to redirect calls to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onSuccess() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // There are no arguments, so the empty array is spread.
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        AppsFlyerLogUtil.i(
            "AppsFlyer launch event sent successfully",
            "apps_flyer_init_success"
        )
        MDKTracker.trackAppsFlyerReport(
            stage = AppsFlyerConstant.APPS_FLYER_INIT_SUCCESS_STAGE,
            ext = hashMapOf(
                "isFirst" to let {
                    // isFirstActive is read when the callback fires: true gives
                    // FIRST_ACTIVE_EVENT_REPORT, and false gives the other constant.
                    if (AppsFlyerHandler.isFirstActive) AppsFlyerConstant.FIRST_ACTIVE_EVENT_REPORT else AppsFlyerConstant.NOT_FIRST_ACTIVE_EVENT_EVENT_REPORT
                },
            )
        )
        // This runs after the success report is tracked, and the error path never reaches it.
        AppsFlyerHandler.onAppsFlyerStartSuccess()
    }

    override fun onError(errorCode: Int, errorDesc: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, errorCode, errorDesc)
            return
        }
        AppsFlyerLogUtil.e(
            "Launch failed to be sent",
            "apps_flyer_init_failed",
            "Error code: $errorCode, Error description: $errorDesc"
        )
        MDKTracker.trackAppsFlyerReport(stage = AppsFlyerConstant.APPS_FLYER_INIT_FAILED_STAGE)
    }
}
