/*
 * Converts a platform callback's result into calls on the wrapped anti-addiction callback: a
 * success map is copied key by key into a JSONObject, and any failure becomes a fixed code. Before
 * running its own body, each method reads the static m__m director. If isRedirect is true for that
 * method's index, the call goes to invocationDispatch instead.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.PlatformSimpleCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import org.json.JSONObject

class ChannelProxyModuleCheckAntiAddictionClosure(private val callback: ICNChannelModule.IAntiAddictionCallback) :
    PlatformSimpleCallback<Map<String, Any>, Any> {

    override fun onSuccess(s: Map<String, Any>?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, s)
            return
        }
        // A null map still reaches the callback, as an empty JSONObject.
        val ret = JSONObject()
        if (s != null) {
            for (key in s.keys) {
                ret.put(key, s[key])
            }
        }
        callback.onSuccess(ret)
    }

    override fun onFailed(f: Any?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, f)
            return
        }
// 此处错误码为默认值,不设置统一错误码
        callback.onFailed(-999, RuntimeException())
    }

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
