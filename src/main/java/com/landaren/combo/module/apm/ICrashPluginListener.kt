/*
 * Crash listener that adds custom key-value data and deletion of unsent reports.
 */
package com.landaren.combo.module.apm

internal interface ICrashPluginListener : IBasePluginListener {

    fun setCustomData(key: String?, value: String?)

    fun deleteUnsentReports()

}
