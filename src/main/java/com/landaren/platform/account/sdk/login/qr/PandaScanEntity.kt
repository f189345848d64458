/*
 * Gson fills this nullable URL from the passport_qr_url JSON field, leaving it null when the field
 * is absent.
 */
package com.landaren.platform.account.sdk.login.qr

import com.google.gson.annotations.SerializedName

internal data class PandaScanEntity(
    @SerializedName("passport_qr_url")
    val passportQRUrl: String?
)
