/*
 * Builds the APMInfo section of an event's upload content, pairing the SDK version from Astrolabe
 * with the given plugin's version, name and id.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.plugin.IPlugin

class APMInfo(private val plugin: IPlugin) {

    companion object {
        const val KEY_SDK_VERSION = "SDKVersion"
        const val KEY_PLUGIN_VERSION = "PluginVersion"
        const val KEY_PLUGIN_NAME = "PluginName"
        const val KEY_PLUGIN_ID = "PluginId"
    }

    /**
     * Values are read on each call, so the map reflects the plugin's fields at the moment the
     * event is built.
     */
    fun getApmInfo(): Map<String, Any> {
        return mapOf(
            KEY_SDK_VERSION to Astrolabe.sdkVersion,
            KEY_PLUGIN_VERSION to plugin.VERSION,
            KEY_PLUGIN_NAME to plugin.NAME,
            KEY_PLUGIN_ID to plugin.ID
        )
    }
}
