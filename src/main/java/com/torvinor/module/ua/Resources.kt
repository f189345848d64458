/*
 * Holds the string map read from config_ua.json and exposes it through gameResource. The getter,
 * the setter and loadConfig each first defer to the RuntimeDirector in m__m under indices 0, 1 and
 * 2. A read that throws IOException is logged, and the map is left unchanged.
 */
package com.torvinor.module.ua

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.Tools
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.IOException

object Resources {

    var gameResource: Map<String, String> = mutableMapOf()
        get() {
            m__m?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Map<String, String>
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, value)
                    return
                }
            }
            field = value
        }

    fun loadConfig() {
        m__m?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                return
            }
        }
        try {
            // takeIf passes the map on only when it is empty, so later calls keep the first
            // non-empty result. Clear gameResource to force a reload.
            gameResource.takeIf { it.isNullOrEmpty() }?.let {
                val config =
                    Tools.getConfigMapJson(SDKConfig.getInstance().activity, "config_ua.json")
                // The result is copied into a new mutable map and written through the setter, so a
                // director taking index 1 receives it instead of the field.
                gameResource = config.toMutableMap()
            }
        } catch (e: IOException) {
            ComboLog.d("Fail to load UI resources", e)
        }
    }

    @JvmField
    var m__m: RuntimeDirector? = null
}
