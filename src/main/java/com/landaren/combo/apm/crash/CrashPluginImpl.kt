/*
 * Builds and holds the crash plugin for the plugin manager. buildPlugin creates and stores a
 * CrashPlugin, and the other methods forward to it, doing nothing until buildPlugin has run.
 */
package com.landaren.combo.apm.crash

import com.landaRen.support.utils.LogUtils
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.crash_plugin.CrashCallback
import com.landaren.astrolabe.crash_plugin.CrashConfig
import com.landaren.astrolabe.crash_plugin.CrashPlugin
import com.landaren.astrolabe.crash_plugin.CrashType
import com.landaren.combo.module.apm.ICrashPluginListener

object CrashPluginImpl: ICrashPluginListener {
    private var crashPlugin: CrashPlugin? = null

    override fun buildPlugin(param: Map<String, Any>): BasePlugin<*> {
        val builder =
            CrashConfig.Builder().apply {
                enableJavaCrashHandler = true
                enableNativeCrashHandler = true
                enableReport = true
                // ANR handling is on only when param maps enableANR to Boolean true; a missing or
                // non-Boolean value turns it off.
                enableAnrHandler = param["enableANR"] as? Boolean ?: false
                crashCallBack = object : CrashCallback {
                    override fun onCrash(type: Enum<CrashType>, params: Map<String, String>) {
                        // Logs the crash type name and the ReportId entry of params, which prints
                        // null when absent.
                        LogUtils.i("onCrash: " + type.name + ", params: " + params["ReportId"])
                    }
                }
            }
        // Each call replaces the stored plugin, so later forwarding calls reach the newest one.
        crashPlugin = CrashPlugin(builder.build())
        return crashPlugin!!
    }

    override fun setCustomData(key: String?, value: String?) {
        crashPlugin?.setCustomData(key, value)
    }

    override fun deleteUnsentReports() {
        crashPlugin?.deleteUnsentReports()
    }

    override fun start() {
        crashPlugin?.start()
    }
}
