/*
 * Log severities are declared from lowest to highest, so ordinal comparison ranks Trace below
 * Error.
 */
package com.torvinor.framework.module.log

import com.landaren.hotfix.runtime.patch.RuntimeDirector

enum class LogLevel {
    Trace,
    Debug,
    Info,
    Warning,
    Error;

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null //runtime hotfix hook
    }
}
