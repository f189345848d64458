/*
 * Gson-mapped pair of a method name and its response text, both nullable.
 */
package com.torvinor.framework.module.launch

import com.google.gson.annotations.SerializedName

data class MockFunction(
    @SerializedName("method")
    val method: String?,
    @SerializedName("response")
    val response: String?
)
