/*
 * Generic response envelope read by Gson, with two status fields, two alternative message fields
 * and a typed data payload.
 */
package com.landaren.combo.common

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BaseResponse<T>(
    @Expose
    @SerializedName("retcode")
    val retCode: Int,
    @Expose
    @SerializedName("code")
    val code: Int,
    @Expose
    @SerializedName("msg")
    private val describe: String?,
    @Expose
    @SerializedName("message")
    private val message: String?,
    @Expose
    @SerializedName("data")
    val data: T
) {

    /**
     * Either field may signal success: code 200, or retcode 0 when no code is given.
     */
    val isSuccess: Boolean
        get() = code == SUCCESS || (code == 0 && retCode == RET_SUCCESS)

    /**
     * Prefers message over msg and falls back to an empty string, so callers never get null.
     */
    fun message(): String {
        return if (message != null) {
            message
        } else if (describe != null) {
            describe
        } else {
            ""
        }
    }

    companion object {
        /**
         * With these values, code 200 succeeds whatever retcode is, code 0 with retcode 0
         * succeeds, and code 0 with retcode 5 fails.
         */
        const val RET_SUCCESS = 0
        const val SUCCESS = 200
    }
}
