/*
 * Declares creation and destruction hooks for a Combo UI plus the Boolean query needTraceUIStack.
 * It also supplies NONE, an implementation that does nothing unless its own m__m redirects it.
 */
package com.landaren.combo.plugin.ui

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Combo的UI创建基类，需要实现一些跟 Activity 基本类似的方法，目前仅限基础的生命周期方法
 */
interface IUILifecycle {

    fun onCreate()

    fun onDestroy()

    fun needTraceUIStack() : Boolean

    /**
     * NONE's hooks are empty and needTraceUIStack returns false, unless m__m redirects index 0, 1
     * or 2 respectively. Because NONE keeps its own m__m, it can be redirected independently of
     * ComboElement and the other classes.
     */
    object NONE : IUILifecycle {
        // 热修复补丁的转发入口，为空时执行本地逻辑
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun onCreate() {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(0)) {
                runtime.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            }
        }

        override fun onDestroy() {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(1)) {
                runtime.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            }
        }

        override fun needTraceUIStack(): Boolean {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(2)) {
                return (runtime.invocationDispatch(
                    2,
                    this,
                    *ArrayHelper.EMPTY
                ) as Boolean)
            }
            return (false)
        }
    }
}
