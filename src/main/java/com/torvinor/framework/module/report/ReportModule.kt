/*
 * Wires the event reporting feature into the combo framework. init prepares storage and the two
 * workers, and setEnvironment turns reporting on through ReportHandler. The nested Dispatcher
 * routes string-named calls from the host to setInfo and reportEvents, which pass the raw
 * parameter string to the shared ReportHandler.
 */
package com.torvinor.framework.module.report

import android.app.Application
import com.torvinor.framework.module.report.db.ReportEventDao
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import org.json.JSONObject

/**
 * 上报模块。
 */
object ReportModule: IComboModuleInterfaceRoot {

    fun setInfo(params: String) {
        ReportHandler.getInstance().setInfo(params)
    }

    fun reportEvents(params: String) {
        ReportHandler.getInstance().reportEvent(params)
    }

    object Dispatcher : IComboDispatcher {

        /**
         * Only "set_info" and "report_event" are routed, and a null params becomes an empty
         * string. Any other name is answered with INVOKE_NO_SUCH_METHOD, but only when index is
         * zero or more, because a negative index has no callback to answer.
         */
        override fun invoke(functionName: String, params: String?, index: Int) {
            val jsonParams = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "set_info" -> setInfo(params ?: "")
                "report_event" -> reportEvents(params ?: "")
                else -> {
                    if (index >= 0) {
                        val callbackImpl: IInvokeCallback = DefaultInvokeCallback(index, invokeName = "")
                        callbackImpl.callback(IInvokeCallback.INVOKE_NO_SUCH_METHOD, returnMessage = "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        /**
         * No function name is handled here, so every call returns the -10 error JSON naming this
         * dispatcher's class.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val jsonParams = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            return when (functionName) {
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
            }
        }

    }

    fun getModuleVersion(): String {
        return "1.0.0"
    }

    /**
     * Storage is set up first, then the persistence worker, then the report worker.
     */
    override fun init(context: Application) {
        ReportEventDao.init(context)
        PersistenceWorker.init()
        ReportWorker.init()
    }

    /**
     * The env value is not read; any call enables reporting.
     */
    override fun setEnvironment(env: Int) {
        ReportHandler.getInstance().setReportEnable()
    }

    override fun setLanguage(lang: String) {
    }

}
