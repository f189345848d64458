package com.landaren.astrolabe.core.info

/**
 * The part of a plugin's remote (ACC) config every plugin has: state 0 turns the plugin off.
 */
open class ACCBaseConfig {
    var state: Int = 1
}
