/*
 * Runnable that hands a result to the game callback held in SDKConfig, then reports that callback.
 */
package com.torvinor.framework.base

import com.torvinor.framework.ComboCallback
import com.torvinor.support.base.utils.ComboDataReportUtils

/**
 * 把结果回调给游戏，并上报这次回调
 */
class FrameworkHandlerCallbackClosure(private val funcName: String?, private val data: String?) : Runnable {
    override fun run() {
        SDKConfig.instance.callback?.onResult(funcName, data)

        // A null name skips the report, but the game callback still runs.
        funcName?.let {
            ComboDataReportUtils.report("callback", it, null, data)
        }
    }
}
