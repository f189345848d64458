/*
 * Plugs the crash reporting plugin into the combo module framework. init registers CrashPluginImpl
 * with AstrolabePluginManager. Dispatcher exposes no functions, so it answers every external call
 * with the no-such-method code, either through a callback or as a return value.
 */
package com.landaren.combo.apm.crash

import android.app.Application

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.module.apm.AstrolabePluginManager

import org.json.JSONObject

object APMCrashPluginModule : IComboModuleInterfaceRoot {
    override fun init(context: Application) {
        AstrolabePluginManager.registerCrashPluginListener(CrashPluginImpl)
    }

    /**
     * Language and environment changes have no effect on this module.
     */
    override fun setLanguage(lang: String) {
    }

    override fun setEnvironment(env: Int) {
    }

    object Dispatcher : IComboDispatcher {
        /**
         * 供外部调用的方法,以JSON形式传入参数,调用后如果需要后续返回 通过callback 函数将结果返回;
         * 如果无需返回,则 index 传入负数即可.
         * @param functionName function名字.
         * @param params JSON 格式的参数.
         * @param index callback index.
         * @see DefaultInvokeCallback
         *
         * 返回数据格式为 {ret:"error code", msg:"error msg"}
         */
        override fun invoke(functionName: String, params: String?, index: Int) {
            // The code does not depend on functionName, so every name is treated as unknown.
            val ret = IInvokeCallback.INVOKE_NO_SUCH_METHOD
            val json = try {
                // JSONObject rejects an empty string, so null params and malformed params both
                // fall back to an empty object.
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            // 没有可调用的方法,直接回调错误信息
            if (index >= 0) {
                // The reply carries the no-such-method code and names the requested function, with
                // an empty string as the callback's second argument.
                DefaultInvokeCallback(index, "").callback(ret, "no such method: $functionName found in combo.")
            }
        }

        /**
         * 供外部调用的方法,以JSON形式传入参数,并返回 JSON 格式返回值.
         * @param functionName function名字.
         * @param params JSON 格式的参数.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val ret = IInvokeCallback.INVOKE_NO_SUCH_METHOD
            val json = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }

            // For functionName foo the result is {"ret":"<code>","msg":"no such method: foo found
            // in com.landaren.combo.apm.crash.APMCrashPluginModule$Dispatcher"}.
            return """{"ret":"$ret","msg":"no such method: $functionName found in ${this.javaClass.name}"}"""
        }
    }
}
