/*
 * Forms the abstract base that modules extend, adding init, application hooks, string-command
 * messaging and inter-module calls on top of AppLifecycle. Because no AppLifecycle bodies are
 * given here, a concrete subclass must implement all of them as well as every abstract method.
 * Each open member first asks the companion RuntimeDirector whether its index, from 0 to 8, is
 * redirected. If so, the call is dispatched there and the default body, mostly a ComboLog line, is
 * skipped.
 */
package com.torvinor.framework.base

import android.app.Application
import android.content.Context
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * SDK  Module 基类
 * SDK 渠道以及外部接入开发者需继承实现
 */
abstract class BaseModule : AppLifecycle {

    /**
     * The getter and setter use separate redirect indices, 0 and 1, so a redirect can replace
     * either one alone.
     */
    var moduleCallback: ModuleCallback? = null
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                // A redirected read returns the dispatched result cast to ModuleCallback? and
                // never reads the stored field.
                return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as ModuleCallback?
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                // A redirected write returns before assigning, so the stored field keeps its
                // previous value.
                director.invocationDispatch(1, this, value)
                return
            }
            field = value
        }

    /**
     * 模块的初始化方法
     */
    abstract fun init()

    /**
     * By default this only logs; the context and params are passed only to a redirect at index 2.
     */
    @Deprecated(message = "deprecated since 1.5.0")
    open fun setOsParams(context: Context, params: String?) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, context, params)
            return
        }
        ComboLog.i("setOsParams")
    }

    @Deprecated(message = "deprecated since 1.5.0")
    open fun setOsDevParams(params: String?) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, params)
            return
        }
        ComboLog.i("setOsDevParams")
    }

    /****************************************application************************************************/
    /**
     * App 被提到最前端时触发的接口
     */
    open fun onAppForward() {
        // Index 4 here and index 5 in onAppBackground follow the same pattern: dispatch and
        // return, or log the method name.
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onAppForward")
    }

    /**
     * App 被退到后台时触发的接口
     */
    open fun onAppBackground() {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onAppBackground")
    }

    abstract fun attachBaseContext(context: Context, params: String?)

    abstract fun appOnCreate(application: Application)

    // 生命周期接口，不需要可不实现
    open fun onAttachedToWindow() {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onAttachedToWindow")
    }

    // 生命周期接口，不需要可不实现
    open fun onDetachedFromWindow() {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            director.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }
        ComboLog.i("onDetachedFromWindow")
    }

    /**
     * 通过此方法传递数据到Module
     * @param funcName 通用指令
     * @param params 参数
     */
    abstract operator fun invoke(funcName: String, params: String?)

    /**
     * 通过此方法传递数据到Module并等待该命令返回值
     * @param funcName 通用指令
     * @param params 参数
     */
    abstract fun invokeReturn(funcName: String, params: String?): String

    /**
     * Module间通信
     * @param fromModuleName 调用方Module
     * @param funcName 通用指令
     * @param params 参数
     */
    abstract fun moduleCall(fromModuleName: String, funcName: String, params: String?)

    /**
     * Module间通信，该方法会等待被调用方Module的返回值
     * @param funcName 通用指令
     * @param params 参数
     */
    abstract fun moduleCallReturn(funcName: String, params: String?): String?

    @Deprecated(message = "deprecated since 1.5.0")
    abstract fun setDevParams(params: String?)

    /**
     * Index 8 is the last redirect index used in this class.
     */
    open fun getModuleVersion(): String {
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            // The dispatched result is cast to non-null String, so a null result here throws
            // instead of falling back.
            return director.invocationDispatch(8, this, *ArrayHelper.EMPTY) as String
        }
        // The default path returns whatever FrameworkTools.getSdkVersion yields, passing "1.0.0"
        // as its defaultVersion.
        return FrameworkTools.getSdkVersion(defaultVersion = "1.0.0")
    }

    /**
     * One director is shared by all BaseModule subclasses, so a redirect set here applies to every
     * module instance.
     */
    companion object {

        // Set by the hotfix runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
