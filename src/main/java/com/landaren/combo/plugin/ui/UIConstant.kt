package com.landaren.combo.plugin.ui

/**
 * Element types and notify ids are plain Ints, so values within each group must stay distinct. The
 * throttle interval is in milliseconds.
 */
object UIConstant {
    /**
     * UI 元素类型（普通情况）
     */
    const val UI_ELEMENT_TYPE_NORMAL = 0

    /**
     * UI 元素类型（列表元素）
     */
    const val UI_ELEMENT_TYPE_LIST = 1

    /**
     * Toast 相关属性
     */
    object ToastAttribute {
        /**
         * 正向 Toast 类型
         */
        const val POSITIVE = "positive"

        /**
         * 负向 Toast 类型
         */
        const val NEGATIVE = "negative"
    }

    /**
     * SDK 界面显示时控制中心的通知 Id
     */
    const val NOTIFY_ID_SHOW_ELEMENT = 1

    /**
     * SDK 界面隐藏时控制中心的通知 Id
     */
    const val NOTIFY_ID_HIDE_ELEMENT = 2

    /**
     * 隐私协议框显示时控制中心的通知 Id
     */
    const val NOTIFY_ID_AGREE_CHECK = 3

    /**
     * 调用 UI 类接口时节流的时间间隔（毫秒）
     */
    const val UI_ACTION_INVOKE_THROTTLE_INTERVAL = 500L

    /**
     * IntentKey：界面 ID
     */
    const val INTENT_KEY_INTERFACE_ID = "interface_id"

}
