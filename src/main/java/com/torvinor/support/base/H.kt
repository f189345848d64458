/*
 * Holds one process-wide environment code string and builds request header maps. Each accessor and
 * method can be diverted to runtimeDirector under its own index: setter 0, getter 1, isDev 2,
 * getHeader(ext) 3, getHeader() 4. isDev reads env through its getter, so a redirected getter also
 * changes what isDev returns. getHeader(ext) starts from getHeader() and lays the extra entries
 * over it.
 */
package com.torvinor.support.base

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 封装的环境变量
 *
 */
object H {
    // 热修复运行时注入，非空时可将方法调用重定向到补丁
    @JvmField
    var runtimeDirector: RuntimeDirector? = null
    /**
     * The default "0" is not one of the values isDev accepts.
     */
    var env:String = "0"
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(1)) {
                    return runner.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(0)) {
                    runner.invocationDispatch(0, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }

    fun isDev(): Boolean {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(2)) {
                return runner.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Boolean
            }
        }
        val curEnv: String = env
        // Exact string match against four codes: the default "0" gives false, "3" gives true, and
        // " 3" gives false.
        return "1" == curEnv || "3" == curEnv || "6" == curEnv || "7" == curEnv
    }

    fun getHeader(ext: Map<String, String>): Map<String, String> {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(3)) {
                return runner.invocationDispatch(3, this, *arrayOf(ext)) as Map<String, String>
            }
        }
        // The base map is copied first. Entries in ext replace any base entry with the same key.
        val map = getHeader().toMutableMap()
        map.putAll(ext)
        return map
    }

    fun getHeader(): MutableMap<String, String> {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(4)) {
                return runner.invocationDispatch(4, this, *ArrayHelper.EMPTY) as MutableMap<String, String>
            }
        }
        // A new empty map is made on each call, so callers may change it without affecting later
        // calls.
        return HashMap<String, String>()
    }
}
