/*
 * Shared constants for the passport module: a preferences file name and key, a fallback device id,
 * an app id, and the login-type key and values.
 */
package com.torvinor.module.passport.platform

internal object PassportConstant {
    const val SP_NAME = "mdk_passport_sp"
    const val SP_KEY_TRANSFER = "account_transfer_key"

    const val DEFAULT_DEVICE_ID = "825454657684sdfgdfgtdgbfddgdgd546546545616"

    const val SHANYAN_APP_ID = "YOUR_SHANYAN_APP_ID"

    const val LOGIN_TYPE_MDK = "mdk"
    const val LOGIN_TYPE_PORTE = "porte"
    const val LOGIN_TYPE_KEY = "loginType"
}
