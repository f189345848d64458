package com.landaRen.support.http

import com.google.gson.annotations.SerializedName

/**
 * A server reply {"retcode", "message", "data"}; retcode 0 is success and message is the text
 * shown to the user otherwise.
 */
class BaseResponse<T>(
    @SerializedName("retcode")
    val retCode: Int,
    @SerializedName("message")
    val toast: String?,
    @SerializedName("data")
    val data: T
) {
    fun isSuccess(): Boolean = retCode == 0
}
