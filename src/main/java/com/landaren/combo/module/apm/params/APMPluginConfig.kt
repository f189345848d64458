/*
 * Enable flags for the crash, gamelog and ANR plugins, each defaulting to false but nullable.
 */
package com.landaren.combo.module.apm.params

data class APMPluginConfig(
    var crash: Boolean? = false,
    var gamelog: Boolean? = false,
    var anr: Boolean? = false,
)
