/*
 * Holds auto-test settings read by Gson: module names to ignore and functions to mock, either
 * possibly null.
 */
package com.torvinor.framework.module.launch

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class AutoTestMock(
    @SerializedName("ignore_module")
    val ignoreModule: ArrayList<String>?,
    @SerializedName("mock_function")
    val mockFunctions: ArrayList<MockFunction>?
)
