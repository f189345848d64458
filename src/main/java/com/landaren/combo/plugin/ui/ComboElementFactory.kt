/*
 * Builds ComboElement instances with text, visibility and hint filled in, and can wrap the
 * supplied invocation in a time-based throttle before storing it. As with the element accessors,
 * the builder first offers the whole call to m__m at index 0 and returns what it produces.
 */
package com.landaren.combo.plugin.ui

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

/**
 * ComboElement工厂类，提供一些默认参数
 */
object ComboElementFactory {

    // 热修复补丁的转发入口，为空时执行本地逻辑
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * 基础元素的封装，一些无逻辑的普通请求方法无需增加
     * 这类方法一个回调，一个元素id
     */
    @JvmOverloads
    fun baseElement(
        id: String,
        invocation: ((params: JSONObject, callback: INormalCallback?) -> Unit),
        text: String,
        visible: Boolean,
        hintText: String?,
        throttling: Long = 500
    ): ComboElement {
        val runtime = m__m
        if (runtime != null && runtime.isRedirect(0)) {
            return runtime.invocationDispatch(
                0,
                this,
                id,
                invocation,
                text,
                visible,
                hintText,
                throttling
            ) as ComboElement
        }
        val element = ComboElement(id)
        // A throttling of exactly 0 stores the invocation unwrapped. Any other value, including
        // the default 500, wraps it, and a negative value lets every call through.
        if (throttling == 0L) {
            element.invocation = invocation
        } else {
            //throttling 毫秒内禁止多次调用同一个回调
            var lastInvokeTime = 0L
            element.invocation = { jsonObject, callback ->
                val nowTime = System.currentTimeMillis()
                if (nowTime - lastInvokeTime > throttling) {
                    lastInvokeTime = nowTime
                    invocation.invoke(jsonObject, callback)
                } else {
                    LogUtils.i("throttling $lastInvokeTime, $nowTime avoid bypass invocation")
                }
            }
        }
        element.text = text
        element.visible = visible
        element.hintText = hintText
        return element
    }
}
