/*
 * Periodically downloads the gray-release config and replaces DrmManager.config with it. A single
 * handler thread is shared by all instances through the companion object. The first instance
 * creates it, and later instances only cancel the pending pull and trigger an immediate one.
 */
package com.torvinor.framework.drm.impl

import android.os.Handler
import android.os.HandlerThread
import com.torvinor.framework.drm.DrmManager
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import com.landaRen.support.utils.GsonUtils

class UpdateScheduler {
    companion object {
        const val WORK_THREAD_NAME = "drm_switch_update"
        private var workHandler: Handler? = null
        const val MSG_PULL_CONFIG = 0xcc02
        private var time = 5 * 60 * 1000L

    }

    init {
        if (workHandler == null) {
            val thread = HandlerThread(WORK_THREAD_NAME).also { it.start() }
            // Every message runs a pull and then queues the next one 5 minutes (300000 ms) later,
            // so a single message keeps the cycle going.
            workHandler = Handler(thread.looper) {
                pullGrayConfig()
                workHandler?.sendEmptyMessageDelayed(MSG_PULL_CONFIG, time)
                true
            }
            workHandler?.sendEmptyMessage(MSG_PULL_CONFIG)
            ComboLog.i("DrmManager:startPullConfig")
        } else {
            // Removing the queued message before sending keeps only one pull cycle alive instead
            // of a second overlapping one.
            workHandler?.removeMessages(MSG_PULL_CONFIG)
            workHandler?.sendEmptyMessage(MSG_PULL_CONFIG)
            ComboLog.i("DrmManager:restartPullConfig")
        }
    }

    private fun pullGrayConfig() {
        ComboLog.i("DrmManager:pullGrayConfig")
        ComboNetClient.default()
            .requestWithUrlId(urlId = "comboDrmSwitch")
            .withRequestConfig {
                it.sortQueries(
                    "biz_key" to SDKInfo.gameBiz(),
                    "client_type" to SDKInfo.getClientType().toString(),
                )
            }
            .enqueue(object : ComboResponseCallback<Any>() {
                override fun onSuccess(data: Any?) {
                    if (data != null) {
                        // The "vals" object replaces the whole config. On failure, null data or a
                        // missing "vals", the previous config stays in use.
                        val map = GsonUtils.toMaps<Any?>(data.toString())
                        val value = map?.get("vals") as Map<String, Any>?
                        if (value != null) {
                            DrmManager.config = value
                            ComboLog.i("pullGrayConfig success")
                        }
                    }
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    ComboLog.i("pullGrayConfig failure:${errCode} ${t.message}")
                }
            })
    }
}
