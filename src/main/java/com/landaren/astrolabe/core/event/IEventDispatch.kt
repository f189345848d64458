/*
 * Sends plugin events either by the common path, with a priority flag, or by a special path.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.plugin.BasePlugin

interface IEventDispatch {
    fun reportCommon(plugin: BasePlugin<*>, event: BaseEvent, isHighPriority: Boolean)
    fun reportSpecial(plugin: BasePlugin<*>, event: BaseEvent)
}
