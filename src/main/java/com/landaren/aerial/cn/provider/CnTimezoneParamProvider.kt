/*
 * Supplies the "tz" parameter as a fixed +08:00 offset, whatever the device's time zone setting,
 * so init needs no context.
 */
package com.landaren.aerial.cn.provider

import android.content.Context
import com.landaren.aerial.core.api.IExtraParamProvider

class CnTimezoneParamProvider : IExtraParamProvider {
    override val key: String
        get() = "tz"
    override val isWhiteListEnable: Boolean
        get() = true
    override val value: String?
        get() = "+08:00"

    override fun init(context: Context) = Unit
}
