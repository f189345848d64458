/*
 * Keeps a plain list of application lifecycle callbacks and calls every one, in registration
 * order, when a background or foreground event is published.
 */
package com.landaren.combo.framework

import androidx.annotation.Keep

/**
 * 监听Application生命周期
 */
object LifecycleObservable {

    /**
     * 轻量级Application生命周期监听
     */
    private val applicationCallbackList = mutableListOf<ApplicationLifecycleCallback>()

    /**
     * There is no duplicate check and no removal, so a callback added twice runs twice per event
     * and stays registered for the object's lifetime.
     */
    @Keep
    fun registerApplicationObserver(callback: ApplicationLifecycleCallback) {
        applicationCallbackList.add(callback)
    }

    /**
     * 发布Application退到后台
     */
    fun invokeApplicationBackground() {
        applicationCallbackList.forEach {
            it.onBackground()
        }
    }

    /**
     * 发布Application切换到前台
     */
    fun invokeApplicationForeground() {
        applicationCallbackList.forEach {
            it.onForeground()
        }
    }

    /**
     * 监听Application生命周期回调。
     */
    abstract class ApplicationLifecycleCallback {
        /**
         * 退到后台回调
         */
        open fun onBackground() {

        }

        /**
         * 切换到前台回调
         */
        open fun onForeground() {

        }
    }
}
