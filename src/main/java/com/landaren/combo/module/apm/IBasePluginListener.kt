/*
 * Base listener contract: build a plugin from a parameter map, then start it.
 */
package com.landaren.combo.module.apm

import com.landaren.astrolabe.core.plugin.BasePlugin

internal interface IBasePluginListener {

    fun buildPlugin(param: Map<String, Any> = mapOf()): BasePlugin<*>?

    fun start()

}
