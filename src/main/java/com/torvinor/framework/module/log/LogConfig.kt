/*
 * Gson-mapped log upload config holding an enable flag and a level name matched against LogLevel.
 */
package com.torvinor.framework.module.log

import com.google.gson.annotations.SerializedName

data class LogConfig(
    @SerializedName("enable")
    val enable: Int = 0, // 1 enables log upload
    @SerializedName("level")
    val level: String = LogLevel.Info.name
)
