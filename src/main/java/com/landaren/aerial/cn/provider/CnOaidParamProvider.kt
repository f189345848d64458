/*
 * Supplies the "oaid" parameter from OAIDInitializer on every read. Init does nothing, and the
 * white-list flag keeps the interface default.
 */
package com.landaren.aerial.cn.provider

import android.content.Context
import com.landaren.aerial.core.api.IExtraParamProvider
import com.landaren.platform.oaidkit.OAIDInitializer

class CnOaidParamProvider : IExtraParamProvider {
    override val key: String
        get() = "oaid"

    @Volatile
    private var oaid: String = ""

    override fun init(context: Context) {
    }

    override val isWhiteListEnable: Boolean
        get() = super.isWhiteListEnable

    override val value: String?
        get() {
            val sdkOaid = OAIDInitializer.getOAID()
            // An empty SDK value falls back to the oaid field, and any value starting with
            // "error_" is reported as null.
            return (if (sdkOaid.isEmpty()) oaid else sdkOaid).errorToNull()
        }

    private fun String?.errorToNull(): String? {
        return if (this?.startsWith("error_") == true) {
            null
        } else {
            this
        }
    }
}
