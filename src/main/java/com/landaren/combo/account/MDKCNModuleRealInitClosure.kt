/*
 * Passes the platform SDK's init result on to the account module's init callback. On success it
 * marks the SDK proxy's init as finished before the caller is told, and when auth login is enabled
 * it logs whether the device supports MYS.
 */
package com.landaren.combo.account

import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.utils.APKHelper

class MDKCNModuleRealInitClosure(private val callback: IAccountModule.IAccountModuleInitCallback): InitCallback {
    override fun onSuccess() {
        // Init is marked finished before the caller is told, so code run from the callback sees
        // init as done.
        MiHoYoSDKProxy.getInstance().initFinish()
        callback.onSuccess("miHoYo sdk init success.")
        // The support event is logged only when auth login is enabled, with is_bbs set to 1 or 0.
        if (MDKConfig.getInstance().initConfig.isAuthLoginEnable) {
            FrameworkTracker.log(
                FrameworkTracker.BBS_SUPPORT,
                hashMapOf(
                    Pair("is_bbs", if (APKHelper.isMYSSupported(ComboApplication.getContext())) 1 else 0)
                )
            )
        }
    }

    override fun onFailed(s: String) {
        // Every init failure uses the fixed code -999, and the platform text becomes the exception
        // message.
        callback.onFailed(-999,RuntimeException(s))
    }
}
