/*
 * Handles the reply to an A/B test request: each non-null entry whose configId equals sceneId goes
 * to successAction, and every other entry is reported as a failure. Both success and failure paths
 * call ComboInitResponseCallback.countDownLock before or after reporting.
 */
package com.torvinor.module.passport.platform

import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.common.ComboInitResponseCallback
import com.landaren.combo.common.ComboResponseCallback

class PassportPlatformHandlerStartABTestRequestClosure2(
    private val sceneId: String,
    private val successAction: (ABTestEntry) -> Unit
) : ComboResponseCallback<List<ABTestEntry?>>() {

    override fun onSuccess(response: List<ABTestEntry?>?) {
        ComboLog.d("startABTestRequest onSuccess $response")
        response?.filterNotNull()?.forEach { entry ->
            when (entry.configId) {
                sceneId -> successAction.invoke(entry)
                else -> PassportPlatformHandler.kibanaReport(
                    "request_abtest",
                    -1,
                    ext = hashMapOf("stage" to "failed", "code" to entry.configId, "msg" to entry.toString())
                )
            }
        }

        // countDownLock is called after the loop. A null or empty list still reaches it and the
        // success report, so it runs once per reply whatever the entries held.
        ComboInitResponseCallback.countDownLock()
        PassportPlatformHandler.kibanaReport(
            "request_abtest",
            ext = hashMapOf("stage" to "success", "msg" to response?.toString())
        )
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        ComboInitResponseCallback.countDownLock()
        ComboLog.w("startABTestRequest onFailure $errCode | ${t.message}")
        PassportPlatformHandler.kibanaReport(
            "request_abtest",
            -1,
            ext = hashMapOf("stage" to "failed", "code" to errCode, "msg" to t.message)
        )
    }
}
