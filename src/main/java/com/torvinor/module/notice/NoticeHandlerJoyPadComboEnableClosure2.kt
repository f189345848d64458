/*
 * Reads the string resource combo_notice_joy_pad_enable from the app's own package and returns
 * true only when it is exactly "true".
 */
package com.torvinor.module.notice

import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication

object NoticeHandlerJoyPadComboEnableClosure2 : () -> Boolean {
    override operator fun invoke(): Boolean {
        try {
            ComboApplication.getContext().run {
                val id = resources
                    .getIdentifier(
                        "combo_notice_joy_pad_enable",
                        "string", packageName
                    )
                return resources.getString(id) == "true"
            }
        } catch (e: Exception) {
            // A missing resource gives id 0, so getString throws; the exception is logged here and
            // the result falls back to false.
            ComboLog.e("get resource error", e)
        }
        return false
    }
}
