package com.landaren.combo.plugin.ui

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.bridge.TransferBridgeFactory

/**
 * 实现 UI 变更的通知
 */
@Suppress("NonAsciiCharacters", "unused")
object UIEventNotify {

    /**
     * These names are sent as the message's method name, so renaming one changes what the receiver
     * is asked to handle.
     */
    private object EventName {
        /**
         * 当 UI 显示时的事件名
         */
        const val SHOW_UI = "OnShowUI"

        /**
         * 当 UI 关闭时的事件名
         */
        const val CLOSE_UI = "OnCloseUI"

        /**
         * 当 UI 更新时的事件名
         */
        const val ON_UPDATE_UI = "OnUpdateUI"

        /**
         * 当 UI 触发通知事件的事件名
         */
        const val ON_NOTIFY_MESSAGE = "OnNotifyMessage"
    }

    /**
     * 通知 Unity UI 被显示
     *
     * @param params 通知内容
     */
    fun notifyShowEvent(params: String) {
        notifyInternal(EventName.SHOW_UI, params)
    }

    /**
     * 通知 Unity UI 被隐藏
     *
     * @param params 通知内容
     */
    fun notifyHideEvent(params: String) {
        notifyInternal(EventName.CLOSE_UI, params)
    }

    /**
     * 通知 Unity UI 被更新
     *
     * @param params 通知内容
     */
    fun notifyUpdateEvent(params: String) {
        notifyInternal(EventName.ON_UPDATE_UI, params)
    }

    /**
     * 通知 Unity UI 触发某事件
     *
     * @param params 通知内容
     */
    fun notifyMessageEvent(params: String) {
        notifyInternal(EventName.ON_NOTIFY_MESSAGE, params)
    }

    /**
     * 内部方法，用于将 UI 界面相关消息传递给 Unity
     */
    private fun notifyInternal(notifyEventName: String, param: String) {
        // Every UI event goes to the fixed receiver "MiHoYoSDKUIEvent", with the event name and
        // params passed through unchanged.
        LogUtils.d("combo_invoke send UI event notify to Unity")
        // Use TransferBridgeFactory load ITransferBridge
        // Notify Unity UI events
        TransferBridgeFactory
            .loadITransferBridge()
            .sendMessage(
                "MiHoYoSDKUIEvent",
                notifyEventName,
                param
            )
    }

}
