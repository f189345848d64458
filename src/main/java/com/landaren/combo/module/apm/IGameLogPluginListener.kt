/*
 * Game-log listener that adds report, which takes log type, stack trace, title, priority flag and
 * optional custom data.
 */
package com.landaren.combo.module.apm

internal interface IGameLogPluginListener : IBasePluginListener {

    fun report(
        logType: String, stackTrace: String, title: String,
        isHighPriority: Boolean, customData: Map<String, String>?
    )

}
