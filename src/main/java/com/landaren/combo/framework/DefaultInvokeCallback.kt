/*
 * Delivers the result of one invocation, tagged with its index and name, into the callback
 * interceptor chain. Every callback overload ends in realCallback, which packs code, message and
 * data into an InvokeResult that starts at position 0 and hands it to the first interceptor,
 * leaving any further hand-off to the interceptors themselves.
 */
package com.landaren.combo.framework

import androidx.annotation.Keep
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.InvokeResult

/**
 * 默认调用返回对象
 */
@Keep
class DefaultInvokeCallback(@get:Keep val index: Int, val invokeName: String) : IInvokeCallback {
    
    
    override fun callback(returnCode: Int, returnMessage: String, data: Any?) {
        realCallback(returnCode, returnMessage, data)
    }
    
    override fun callback(returnCode: Int, returnMessage: String, vararg data: Pair<String, Any?>) {
        // Pairs become a Map, and with duplicate keys the later pair wins, e.g. ("a" to 1, "a" to
        // 2) gives {a=2}.
        realCallback(returnCode, returnMessage, data.toMap())
    }
    
    @Keep
    override fun callbackPlainText(data: String?) {
        // Plain text is marked by Int.MIN_VALUE as the return code and an empty message, since no
        // real code is supplied.
        realCallback(Int.MIN_VALUE, "", data)
    }
    
    @Keep
    override fun callbackSuccess(message: String, vararg data: Pair<String, Any?>) {
        callback(0, message, *data)
    }
    
    @Keep
    override fun callbackSuccess(message: String, data: Any?) {
        // Because data is typed Any? here, this call resolves to the single-value overload, not
        // the vararg one.
        callback(0, message, data)
    }
    
    @Keep
    override fun invokeName(): String {
        return invokeName
    }
    
    private fun realCallback(returnCode: Int, returnMessage: String, data: Any?) {
        // 从第一个拦截器开始处理调用结果
        val invoke = InvokeResult(index, invokeName, returnCode, returnMessage, data, ComboInternal.callbackInterceptors, 0)
        // Index 0 is read directly, so the interceptor list must not be empty when any callback
        // fires.
        ComboInternal.callbackInterceptors[0].intercept(invoke)
    }
    
}
