/*
 * Entry point of the share feature: it implements IShareModule by forwarding share requests and
 * the platform list to the ShareHandler singleton, and exposes a Dispatcher for calls routed by
 * function name. A command-style share wraps an IInvokeCallback in an IShareModule callback, so
 * results flow back as the same code, message and data pairs. ShareHandler is set up only in
 * onGameInitSuccess with the application context; the other lifecycle hooks do nothing.
 */
package com.torvinor.module.share.sora

import android.app.Application

import com.torvinor.openapi.ComboApplication
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IShareModule

import org.json.JSONObject

/**
 * 分享入口
 *
 */
object ShareModule : IShareModule {

    // 通过cmd运行的分享接口
    fun share(params: String?, invokeCallback: IInvokeCallback?) {
        // Each result is passed on unchanged, spreading the data pairs back into the vararg; with
        // a null invokeCallback results are dropped.
        share(params, object : IShareModule.IShareCallback {
            override fun onShareResult(
                code: Int,
                msg: String,
                vararg data: Pair<String, Any?>
            ) {
                invokeCallback?.callback(code, msg, *data)
            }
        })
    }

    // 正常的分享接口
    override fun share(params: String?, callback: IShareModule.IShareCallback?) {
        ShareHandler.getInstance().share(params, callback)
    }

    /**
     * 初始化的一些操作,SDK初始化完成后被调用
     */
    override fun onGameInitSuccess() {
        ShareHandler.getInstance().init(ComboApplication.getContext())
    }

    override fun init(context: Application) {
    }

    override fun onGameEnter(userId: String, region: String) {
    }

    override fun onGameReconnection() {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    override fun onGameInitStart() {
    }

    override fun onGameExit() {
    }

    /**
     * 分享的Dispatcher
     */
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            val paramsJsonObject: JSONObject = try {
                if (params != null) JSONObject(params) else JSONObject()
            } catch (e: Exception) {
                JSONObject()
            }
            // The raw params string, with null turned into an empty string, is what reaches share,
            // and results go to the caller identified by index.
            when (functionName) {
                "share" -> share(params ?: "", DefaultInvokeCallback(index, "share"))
                else -> {
                    // An unknown function name is answered with INVOKE_NO_SUCH_METHOD only when
                    // index is zero or more; with a negative index it is ignored silently.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").callback(
                            IInvokeCallback.INVOKE_NO_SUCH_METHOD,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val paramsJsonObject: JSONObject = try {
                if (params != null) JSONObject(params) else JSONObject()
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "platforms" -> {
                    // platforms is the only name answered synchronously, returning the string from
                    // ShareHandler.usableShareChannels.
                    return usableShareChannel().toString()
                }
                else -> {
                    // Unknown names get a JSON error string with ret -10 and the Dispatcher class
                    // name in msg, rather than an exception.
                    return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this.javaClass.name}\"}"
                }
            }
        }
    }

    override fun usableShareChannel(): String {
        return ShareHandler.getInstance().usableShareChannels()
    }
}
