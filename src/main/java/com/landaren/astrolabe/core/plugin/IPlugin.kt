/*
 * Declares a plugin's identity (name, ID, version) and its lifecycle calls: setUp, init, start,
 * stop and destroy.
 */
package com.landaren.astrolabe.core.plugin

import android.content.Context
import com.landaren.astrolabe.core.event.IEventDispatch

interface IPlugin {

    /**插件名*/
    val NAME: String

    /**插件ID*/
    val ID: Int

    /**插件版本*/
    val VERSION: String

    /**初始化*/
    fun setUp(context: Context, dispatch: IEventDispatch)

    /**初始化*/
    fun init()

    /**开始运行*/
    fun start()

    /**停止运行*/
    fun stop()

    /**销毁*/
    fun destroy()
}
