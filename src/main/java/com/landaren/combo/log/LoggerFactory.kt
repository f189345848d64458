/*
 * Hands out ILogger instances. default() returns one shared logger tagged "combo", while getLogger
 * builds a new ComboLogger on every call with no caching, so two calls with the same tag give
 * distinct objects. Redirected calls must return an ILogger.
 */
package com.landaren.combo.log

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object LoggerFactory
{
    @JvmField
    var runtimeDirector: RuntimeDirector? = null
    @JvmField
    val DEFAULT_LOGGER = ComboLogger("combo")

    @JvmStatic
    fun default(): ILogger {
        if (runtimeDirector?.isRedirect(0) == true) {
            return runtimeDirector?.invocationDispatch(0,null, *ArrayHelper.EMPTY) as com.landaren.combo.log.ILogger
        }
        return DEFAULT_LOGGER
    }

    fun getLogger(tag: String): ILogger {
        if (runtimeDirector?.isRedirect(1) == true) {
            return runtimeDirector?.invocationDispatch(1,this,tag) as com.landaren.combo.log.ILogger
        }
        return ComboLogger(tag)
    }
}
