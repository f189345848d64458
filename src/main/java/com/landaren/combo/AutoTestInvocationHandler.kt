/*
 * Builds a dynamic proxy over mObject's interfaces whose calls never reach mObject. Each call
 * instead returns a fixed default chosen by return-type name, or completes any recognised callback
 * among its arguments and returns null. m__m can take over either method when its isRedirect
 * answers true for that method's index.
 */
package com.landaren.combo

import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Resolve java's dynamic proxy class, InvocationHandler is just for the interfaces.
 */
class AutoTestInvocationHandler(@JvmField val mObject: Any) : InvocationHandler {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    fun getProxyInstance(): Any {
        m__m?.let { runtime ->
            if (runtime.isRedirect(0)) {
                return runtime.invocationDispatch(
                    0,
                    this,
                    *ArrayHelper.EMPTY,
                ) as Any
            }
        }
        // Class.getInterfaces lists only interfaces declared directly on mObject's class, so
        // interfaces inherited from superclasses are not proxied.
        return Proxy.newProxyInstance(
            mObject::class.java.classLoader,
            mObject::class.java.interfaces,
            this
        )
    }

    override fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?): Any? {
        m__m?.let { runtime ->
            if (runtime.isRedirect(1)) {
                return runtime.invocationDispatch(
                    1,
                    this,
                    proxy,
                    method,
                    args,
                )
            }
        }
        val methodReturnType: String? = method?.returnType?.name

        // return a default value for the method's return type.
        if (methodReturnType != null) {
            // Matching uses the return type's name. A Boolean or boolean method yields false, and
            // an IChannelModule.ExitType method yields EXIT_TYPE_OPEN_DIALOG. Any unlisted type,
            // such as void, falls through to the callback loop.
            when (methodReturnType) {
                "java.lang.Integer" -> {
                    return 0
                }
                "java.util.Map" -> {
                    return mapOf<Any, Any>()
                }
                "com.landaren.combo.interf.IChannelModule\$LogoutType" -> {
                    return IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
                }
                "long" -> {
                    return 0L
                }
                "java.lang.Boolean", "boolean" -> {
                    return false
                }
                "float" -> {
                    return 0.0f
                }
                "java.lang.String" -> {
                    return ""
                }
                "com.landaren.combo.interf.IChannelModule\$ExitType" -> {
                    return IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
                }
            }
        }

        // complete any callback passed among the arguments.
        args?.forEach {
            // Only methods with an unlisted return type reach here. For example, a void method
            // given an IShareCallback gets onShareResult(0, "share succeed") and then returns
            // null.
            when (it) {
                is IAccountModule.IResultCallback -> {
                    it.onResult("")
                }
                is IUAModule.IUACallback -> {
                    it.onSkip("autotest")
                }
                is IShareModule.IShareCallback -> {
                    it.onShareResult(0, "share succeed")
                }
            }
        }; return null
    }
}
