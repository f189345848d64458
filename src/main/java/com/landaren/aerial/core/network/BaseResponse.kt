/*
 * Wraps a server reply as message, return code and typed payload read from JSON; code defaults to
 * -1, payload to null.
 */
package com.landaren.aerial.core.network

import com.google.gson.annotations.SerializedName

class BaseResponse<T>(
    @SerializedName("message")
    val msg: String = "",
    @SerializedName("retcode")
    val code: Int = -1,
    @SerializedName("data")
    val data: T? = null
) {
    override fun toString(): String {
        return "message: $msg, retcode: $code, data: $data"
    }
}
