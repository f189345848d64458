package com.landaren.platform.oaidkit.interf

import com.landaren.platform.oaidkit.OAIDInitEvent

/**
 * Implementations receive each OAID kit event together with a result string and a message string.
 */
interface IOAIDInitListener {
    /**
     * OAIDKIT 的回调
     *
     * event 事件类型
     * result 结果
     * msg 返回的消息
     */
    fun onEvent(event: OAIDInitEvent, result: String, msg: String)
}
