/*
 * Owns a single server and a dedicated handler thread. start and stop are posted to that thread,
 * so they run in call order and off the caller's thread. init builds the server once. A failed
 * init leaves isInit false, so a later call tries again.
 */
package com.torvinor.support.localhttp

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.torvinor.framework.utils.ComboLog

/**
 * Description : 本地服务器管理管理类
 */
class LocalHttpManager private constructor() {

    /**
     * Written by init and read on the handler thread, so it is volatile.
     */
    @Volatile
    var server: WiMoTransferServer? = null
    var isInit: Boolean = false
    var workHandler: Handler? = null

    init {
        val handlerThread = HandlerThread("local_http_thread")
        handlerThread.start()
        workHandler = Handler(handlerThread.looper)
    }

    fun init(context: Context) {
        if (isInit) return

        try {
            server = WiMoTransferServer(context)
            isInit = true
        } catch (e: Exception) {
            ComboLog.e("local http key store failed", e)
        }
    }

    fun start() {
        workHandler?.post(object : Runnable {
            override fun run() {
                try {
                    // A second start while the server is running only logs a warning.
                    if (server != null && server!!.isAlive) {
                        ComboLog.w("server is alive")
                        return
                    }
                    // Before a successful init, server is null and this call does nothing.
                    server?.start()
                } catch (e: Exception) {
                    ComboLog.d("start server failed", e)
                }
            }
        })
    }

    fun stop() {
        workHandler?.post(object : Runnable {
            override fun run() {
                try {
                    server?.closeAllConnections()
                } catch (e: Exception) {
                    ComboLog.d("stop server failed", e)
                }
            }
        })
    }

    /**
     * JVM class initialization creates the instance once, on first access.
     */
    object LocalHttpHolder {
        val instance = LocalHttpManager()
    }

    companion object {
        private val instance: LocalHttpManager = LocalHttpHolder.instance
        fun getInstance(): LocalHttpManager {
            return instance
        }
    }

}
