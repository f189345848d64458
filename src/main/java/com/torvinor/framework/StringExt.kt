/*
 * Provides a nullable-String integer parse with a fallback value, using its own file-level
 * RuntimeDirector rather than a companion one.
 */
package com.torvinor.framework

import android.text.TextUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 扩展方法
 */

// Set by the hotfix runtime
@JvmField
var m__m: RuntimeDirector? = null

fun String?.toIntSafely(defaultValue: Int = 0): Int {
    val director = m__m
    if (director != null && director.isRedirect(0)) {
        // An extension has no instance, so null is passed as the receiver and the receiver string
        // goes in the argument list.
        return director.invocationDispatch(0, null, this, defaultValue) as Int
    }

    // null or "" gives defaultValue, "42" gives 42, and "4x" or " 42" makes parseInt throw, so
    // these also give defaultValue.
    return if (TextUtils.isEmpty(this)) {
        defaultValue
    } else try {
        Integer.parseInt(this!!)
    } catch (e: Exception) {
        defaultValue
    }

}
