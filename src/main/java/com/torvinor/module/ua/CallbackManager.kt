/*
 * Keeps a process-wide list of IUAModule.IUACallback listeners and runs a caller-supplied action
 * on each one, in registration order.
 */
package com.torvinor.module.ua

import com.landaren.combo.interf.IUAModule

/**
 * ### 一般回调管理
 */
@Deprecated(
    "暂无替代，不过不建议新增"
)
object CallbackManager {
    /**
     * Duplicates are not filtered, so a callback registered twice is invoked twice per
     * callbackInvoke.
     */
    private val callbackList = mutableListOf<IUAModule.IUACallback>()


    /**
     * ### 注册弹框回调
     * @param callback
     */
    fun registerCallback(callback: IUAModule.IUACallback) {
        callbackList.add(callback)
    }

    /**
     * ### 清理弹框回调
     */
    fun clearCallback() {
        callbackList.clear()
    }

    /**
     * ### 触发回调
     * @param action `(IUAModule.IUACallback) -> Unit`
     */
    fun callbackInvoke(action: (IUAModule.IUACallback) -> Unit) {
        callbackList.forEach {
            action.invoke(it)
        }
    }
}
