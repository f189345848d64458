package com.landaren.aerial.core.api

import com.landaren.aerial.core.bean.AerialEvent

/**
 * Aerial事件监听器
 *
 */
public interface IAerialEventListener {

    /**
     * 接收到SDK事件回调函数
     *
     * @param event Aerial事件
     * @param msg 消息
     */
    public fun onReceiveEvent(event: AerialEvent, msg: String)
}
