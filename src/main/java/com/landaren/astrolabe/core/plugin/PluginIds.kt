/*
 * Numeric constants identifying the built-in plugins; the sequence skips 1004.
 */
package com.landaren.astrolabe.core.plugin

object PluginIds {
    const val ID_PLUGIN_GAMELOG = 1001
    const val ID_PLUGIN_ANR = 1002
    const val ID_PLUGIN_MEMORY = 1003
    const val ID_PLUGIN_BLOCK = 1005
    const val ID_PLUGIN_CRASH = 1006
    const val ID_PLUGIN_LOGBACK = 1007
}
