/*
 * Creates one random UUID string when the object first loads, then returns that same value on
 * every later access.
 */
package com.landaren.combo.framework

import androidx.annotation.Keep
import java.util.UUID

/**
 * APP Launch时会分配一次launchTraceId。
 *
 */
object LaunchTrace {

    /**
     * 获取某次启动时的launch Trace Id
     */
    @Keep
    @JvmStatic
    @get:JvmName("launchTraceId")
    val launchTraceId: String = UUID.randomUUID().toString()

    /**
     * Returns the cached id; the property's renamed JVM getter avoids a signature clash with this
     * getLaunchTraceId method.
     */
    @JvmStatic
    fun getLaunchTraceId() = launchTraceId

}
