/*
 * Runs a repeating report on its own HandlerThread, and the server reply steers the next delay.
 * start resets the counters and reports at once, while restart keeps them and waits one interval.
 * stop cancels the queued report. Each report posts account, device and role identifiers with an
 * accumulated time to "comboPing" and reads back "interval" and "banned". A ban message is
 * forwarded through InvokeNotify as "anti_addiction". init must run first, because start, restart
 * and stop reach the worker only through workHandler, which stays null until then.
 */
package com.torvinor.module.platform.module.ai

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.info.SDKInfo
import org.json.JSONException
import org.json.JSONObject

internal class AntiIndulgenceManagerV2 private constructor() {
    private object AntiInduHolder {
        val holder = AntiIndulgenceManagerV2()
    }

    companion object {
        const val WORK_THREAD_NAME = "anti_indulgence_v2"
        const val WHAT = 0x1234

        @get:JvmName("instance")
        val instance: AntiIndulgenceManagerV2 = AntiInduHolder.holder
        fun getInstance() = instance
    }

    /**
     * Null until init; the calls in start, restart and stop that go through it do nothing before
     * then.
     */
    private var workHandler: Handler? = null

    /**
     * Written on caller threads and read on the worker when it decides whether to reschedule, so
     * it must stay volatile.
     */
    @Volatile
    private var isStop: Boolean = true

    // report interval in seconds
    private var time: Long = 60 * 30 / 6

    /**
     * Each report adds the current interval before sending. After start, the first report sends
     * 300; if the server then returns interval 120, the next report sends 420.
     */
    @Volatile
    private var lastSendTime: Long = 0

    fun init() {
        val thread = HandlerThread(WORK_THREAD_NAME)
        thread.start()
        workHandler = Handler(thread.looper, object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                ComboLog.d("start report")
                lastSendTime += time
                val role = hashMapOf<String, Any>(
                    "region" to SDKData.instance.gameData.serverId,
                    "uid" to SDKData.instance.gameData.roleId,
                )
                val params = hashMapOf(
                    "app_id" to SDKInfo.envInfo.appId,
                    "channel_id" to SDKInfo.channelId,
                    "client_type" to SDKInfo.clientType,
                    "combo_token" to SDKData.instance.userData?.token,
                    "open_id" to SDKData.instance.userData?.openId,
                    "device_id" to SDKInfo.deviceId(),
                    "role" to role,
                    "time" to lastSendTime
                )
                val result = ComboNetClient.default()
                    .requestWithUrlId("comboPing")
                    .withRequestConfig {
                        it.post(params)
                    }
                    .executeCall(String::class.java)
                ComboLog.d("AntiIndulgence result：$result")
                result?.let {
                    try {
                        val resultObj = JSONObject(result.data ?: "")
                        val intervalTime = resultObj.optInt("interval")
                        // A missing "interval" reads as 0, and any value of 60 or less falls back
                        // to 60 seconds.
                        time = if (intervalTime > 60) {
                            intervalTime.toLong()
                        } else {
                            60L
                        }

                        // A ban does not stop reporting. Without a "msg" object, nothing is sent
                        // to InvokeNotify.
                        if (resultObj.optBoolean("banned", false)) {
                            ComboLog.d("server request banned")
                            val msgObj = resultObj.optJSONObject("msg")
                            msgObj?.let { msg ->
                                val json = GsonUtils.toString(msg)
                                InvokeNotify.notify("anti_addiction", json)
                            }
                        }
                        ComboLog.d("start report finish :$time")

                    } catch (e: JSONException) {
                        ComboLog.e("ping api error", e)
                    }


                }
                // Unless stopped or another report is already queued, schedules the next report, even
                // after a null result or a parse error, using the latest interval converted to milliseconds.
                if (!isStop && workHandler?.hasMessages(WHAT) != true) {
                    workHandler?.sendEmptyMessageDelayed(WHAT, time * 1000)
                }
                return true
            }

        })
    }


    /**
     * Uses the same guards as start but keeps lastSendTime and time. It clears any queued report
     * first, so only one chain runs, and the next report fires after a full interval instead of at
     * once.
     */
    fun restart() {
        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        val serverId = SDKData.instance.gameData.serverId
        val roleId = SDKData.instance.gameData.roleId
        if (StringUtils.isEmpty(serverId, roleId)) {
            ComboLog.d("server id or role id is empty")
            return
        }
        workHandler?.removeMessages(WHAT)
        workHandler?.sendEmptyMessageDelayed(WHAT, time * 1000)
        isStop = false
    }

    fun start() {

        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        val serverId = SDKData.instance.gameData.serverId
        val roleId = SDKData.instance.gameData.roleId
        if (StringUtils.isEmpty(serverId, roleId)) {
            ComboLog.d("server id or role id is empty")
            return
        }

        // Resets the accumulated time, and the interval to 300 seconds, before the immediate
        // report adds to them.
        lastSendTime = 0; time = 60 * 5
        isStop = false
        workHandler?.removeMessages(WHAT)
        workHandler?.sendEmptyMessage(WHAT)
    }

    /**
     * Acts only under the same heartbeat guard as start. Setting the flag stops a report already
     * running from queuing another, and removeMessages drops any report still waiting.
     */
    fun stop() {
        if (SDKData.instance.userData == null || SDKData.instance.userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        isStop = true
        workHandler?.removeMessages(WHAT)
    }

}
