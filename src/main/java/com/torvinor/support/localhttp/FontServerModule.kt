/*
 * Ties the local HTTP server to the game and app lifecycle through LocalHttpManager. init creates
 * the server. onGameInitSuccess sets hasGameInit and starts the server, and onGameExit or the app
 * going to background stops it. Coming back to foreground restarts the server only after game init
 * has succeeded. init must run before any start, because start does nothing while no server
 * exists.
 */
package com.torvinor.support.localhttp

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.interf.IFontServerModule
import com.landaren.combo.interf.IGameLifecycle
import org.json.JSONObject

object FontServerModule : IFontServerModule, IGameLifecycle {

    /**
     * Set on game init success and never reset in this object, so every later foreground event
     * restarts the server.
     */
    private var hasGameInit = false

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            val dataJson = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }

            // Only a non-negative index gets a no-such-method callback; a negative index gets no
            // reply.
            if(index >= 0) {
                DefaultInvokeCallback(
                        index,
                        ""
                ).callback(
                        IInvokeCallback.INVOKE_NO_SUCH_METHOD,
                        "no such method: $functionName found in combo."
                )
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val dataJson = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }

            // Every synchronous call gets this error JSON with ret -10, naming this dispatcher's
            // class.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
        }
    }

    override fun init(context: Application) {
        LocalHttpManager.getInstance().init(context)
    }

    override fun onGameInitStart() {

    }

    override fun onGameInitSuccess() {
        hasGameInit = true
        // 启动本地服务器
        LocalHttpManager.getInstance().start()
    }

    override fun onGameEnter(userId: String, region: String) {
    }

    override fun onGameExit() {
        // 关闭本地服务器
        LocalHttpManager.getInstance().stop()
    }

    override fun onGameReconnection() {
    }

    override fun setEnvironment(env: Int) {

    }

    override fun setLanguage(lang: String) {
    }

    /**
     * Runs when the object is first used, so the background and foreground observer is registered
     * once.
     */
    init {
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback() {
            override fun onBackground() {
                // 关闭本地服务器
                LocalHttpManager.getInstance().stop()
            }

            override fun onForeground() {
                if (!hasGameInit) return
                // 启动本地服务器
                LocalHttpManager.getInstance().start()
            }
        })
    }
}
