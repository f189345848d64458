/*
 * Sends anti-addiction reports repeatedly on its own HandlerThread. init() must run first, because
 * every later call reaches workHandler through ?. and does nothing until it exists. Each WHAT
 * message gathers role and account data, asks the ICNChannelModule channel for extra fields, posts
 * them, and then queues itself again after time. It stops when stopped locally or when the server
 * answers stop. start() reports at once and resets the timers, stop() cancels the pending report
 * and records the elapsed time, and restart() waits only for what remains. isStop, lastSendTime
 * and cacheSendTime are volatile because both caller threads and the worker write them.
 */
package com.landaren.combo.account.antiaddiction

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.account.ICNChannelModule
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import org.json.JSONException
import org.json.JSONObject

/**
 * 防沉迷上报管理器
 */
class AntiIndulgenceManager private constructor() {

    companion object {
        @get:JvmName("instance")
        val instance: AntiIndulgenceManager = AntiInduHolder.holder
        fun getInstance() = instance

        /**
         * Only identifies the report message for sendEmptyMessage, sendEmptyMessageDelayed and
         * removeMessages.
         */
        const val WHAT = 291
        const val WORK_THREAD_NAME = "anti_indulgence"
    }

    private var workHandler: Handler? = null

    // 默认5分钟上报一次
    private var time = 5 * 60_000L

    /**
     * 防沉迷是否结束状态
     */
    @Volatile
    private var isStop = true

    /**
     * 停止时距最后一次上报已经过的时间
     */
    @Volatile
    private var cacheSendTime: Long = 0

    /**
     * 最后一次上报时间
     */
    @Volatile
    private var lastSendTime: Long = 0

    /**
     * handleMessage runs on the new worker thread's looper, not on the thread that calls start().
     */
    fun init() {
        val thread = HandlerThread(WORK_THREAD_NAME).apply {
            this.start()
        }
        workHandler = Handler(thread.looper, object : Handler.Callback {

            override fun handleMessage(msg: Message): Boolean {
                ComboLog.d("start report")
                val role: MutableMap<String, String> = hashMapOf(
                    "region" to SDKData.getInstance().gameData.serverId,
                    "uid" to SDKData.getInstance().gameData.roleId
                )
                val params: MutableMap<String, Any?> = hashMapOf(
                    "app_id" to SDKInfo.getEnvInfo().appId,
                    "channel_id" to SDKInfo.getChannelId(),
                    "client_type" to SDKInfo.getClientType(),
                    "combo_token" to SDKData.getInstance().userData?.token,
                    "open_id" to SDKData.getInstance().userData?.openId,
                    "device_id" to SDKInfo.deviceId(),
                    "role" to role
                )
                // Assumes the account channel implements ICNChannelModule; the casts below throw
                // otherwise.
                val internal = ComboInternal.accountChannelInternal()

                // 一并上报cn需要的参数
                val iAntiAddictionCallback = object : ICNChannelModule.IAntiAddictionCallback {
                    override fun onSuccess(json: JSONObject) {
                        ComboLog.d("onSuccess thread:" + Thread.currentThread())
                        // Copies every channel field into params and overwrites any existing key
                        // with the same name.
                        val iterator = json.keys()
                        while (iterator.hasNext()) {
                            val next = iterator.next()
                            params[next] = json[next]
                        }
                        // 上报服务器
                        report()
                    }

                    override fun onFailed(code: Int, e: Exception) {
                        ComboLog.d("onFailed thread:" + Thread.currentThread())
                        // 请求失败要继续
                        if (!isStop) {
                            // A failed channel check keeps the loop going at the current interval.
                            workHandler?.sendEmptyMessageDelayed(WHAT, time)
                        }
                    }

                    private fun report() {
                        // executeCall returns the result directly, so the request blocks the
                        // thread running onSuccess.
                        val requestResult = ComboNetClient.default().requestWithUrlId("antiAddiction")
                            .withRequestConfig { builder ->
                                builder.post(params)
                                ComboNetClient.fullCommonHeader(builder)
                            }
                            .executeCall(MutableMap::class.java)
                        // Updated whether or not the request succeeded; stop() measures elapsed
                        // time from here.
                        lastSendTime = System.currentTimeMillis()
                        ComboLog.d("防沉迷上报结果：$requestResult")
                        if (requestResult != null) {
                            try {
                                if (requestResult.isSuccess) {
                                    val json = JSONObject(requestResult.data as MutableMap<*, *>)
                                    // Returning here skips the reschedule at the end, so reports
                                    // stay off until start() or restart().
                                    if (json.optBoolean("stop")) {
                                        ComboLog.d("服务端要求停止上报")
                                        return
                                    }
                                    // The server interval is used only when the channel gives no
                                    // positive interval. It is in seconds: 120 gives 120000 ms,
                                    // while 60 or less, including a missing value read as 0, gives
                                    // the 300000 ms default.
                                    if ((internal as ICNChannelModule).antiAddictionIntervalTime() <= 0) {
                                        json.optInt("interval").let {
                                            time = if (it > 60) {
                                                it * 1000L
                                            } else {
                                                5 * 60_000L
                                            }
                                        }
                                    }

                                    ComboLog.d("start report finish :" + time)
                                }
                            } catch (e: JSONException) {
                                // A parse error still falls through to the reschedule below.
                                ComboLog.e("上报接口请求失败，解析出错", e)
                            }
                        }
                        // Null or unsuccessful results also reschedule, so only the server stop
                        // flag or isStop ends the loop.
                        if (!isStop) {
                            workHandler?.sendEmptyMessageDelayed(WHAT, time)
                        }
                    }
                }
                (internal as ICNChannelModule).checkAntiAddiction(iAntiAddictionCallback)
                // Returning true marks the message as handled.
                return true
            }
        })
    }

    /**
     * 暂停上报，并记录距最后一次上报已经过的时间
     */
    fun stop() {
        // The feature only runs when userData exists and heartBeat is true; otherwise nothing
        // changes.
        if (SDKData.getInstance().userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }
        isStop = true
        // For example, with the last report two minutes ago this stores 120000.
        cacheSendTime = System.currentTimeMillis() - lastSendTime
        workHandler?.removeMessages(WHAT)
    }

    fun restart() {
        if (SDKData.getInstance().userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }

        if (StringUtils.isEmpty(SDKData.getInstance().gameData.serverId, SDKData.getInstance().gameData.roleId)) {
            ComboLog.d("server id or role id is empty")
            return
        }
        workHandler?.removeMessages(WHAT)
        var delay = time
        // With time 300000 and cacheSendTime 120000 the delay is 180000. If the elapsed time is
        // already at least time, it waits the full interval instead of firing at once.
        if (cacheSendTime < time) {
            delay = time - cacheSendTime
        }
        workHandler?.sendEmptyMessageDelayed(WHAT, delay)
        isStop = false
    }

    fun start() {
        if (SDKData.getInstance().userData?.heartBeat != true) {
            ComboLog.d("the ping is close")
            return
        }

        if (StringUtils.isEmpty(SDKData.getInstance().gameData.serverId, SDKData.getInstance().gameData.roleId)) {
            ComboLog.d("server id or role id is empty")
            return
        }

        (ComboInternal.accountChannelInternal() as ICNChannelModule).apply {
            // The channel interval is used as given in milliseconds with no conversion, unlike the
            // server value.
            if (this.antiAddictionIntervalTime() > 0) {
                this@AntiIndulgenceManager.time = this.antiAddictionIntervalTime().toLong()
            }
        }

        // 重置状态
        lastSendTime = System.currentTimeMillis()
        cacheSendTime = 0
        workHandler?.removeMessages(WHAT)
        // The first report goes out immediately rather than after time.
        workHandler?.sendEmptyMessage(WHAT)
        isStop = false
    }

    private object AntiInduHolder {
        /**
         * Holds the single instance that the companion's instance field reads.
         */
        val holder: AntiIndulgenceManager = AntiIndulgenceManager()
    }
}
