/*
 * Holds a certificate record parsed by Gson, mapping snake_case JSON keys onto these properties.
 */
package com.landaren.oaidkit.beans

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to an empty string, so Kotlin also generates a no-argument constructor.
 */
data class CertResult(
    @SerializedName("md5_value")
    val md5: String = "",
    @SerializedName("pem_download_url")
    val url: String = "",
    @SerializedName("game_biz")
    val gameBiz: String = "",
    @SerializedName("package_name")
    val pkgName: String = ""
)
