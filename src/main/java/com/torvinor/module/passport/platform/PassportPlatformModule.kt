package com.torvinor.module.passport.platform

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import org.json.JSONObject

class PassportPlatformModule {
    object Dispatcher : IComboDispatcher {
        // No methods are handled here; every call is answered with "no such method".
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null or malformed params fall back to an empty JSONObject instead of throwing.
            val paramsJson = try {
                val tParams = params ?: ""
                JSONObject(tParams)
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                else -> {
                    // A negative index means no callback is expected, so the "no such method"
                    // reply is sent only for index 0 or above.
                    if (index >= 0) run {
                        val callback: IInvokeCallback = DefaultInvokeCallback(index, "")
                        callback.callback(
                            -10,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val paramsJson = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            // The synchronous reply is a JSON string with ret -10, naming the dispatcher's class
            // instead of "combo".
            return when (functionName) {
                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
                }
            }
        }
    }
}
