package com.landaren.aerial.core.bean

/**
 * 事件的类枚举
 *
 * @property eventName 事件名称
 *
 */
internal enum class InternalReportEvent(
    val eventName: String
) {
    /**
     * 事件_活跃
     */
    EVENT_ACTIVE("event_active"),

    /**
     * 事件_登录
     */
    EVENT_LOGIN("event_login"),

    /**
     * 事件_创建_订单
     */
    EVENT_CREATE_ORDER("event_create_order"),

    /**
     * 事件_支付_成功
     */
    EVENT_PAY_SUCCESS("event_pay_success"),

    /**
     * 事件_服务器_入口
     */
    EVENT_SERVER_ENTRY("event_server_entry"),

    /**
     * 事件_firebase同意_状态
     */
    EVENT_FIREBASE_CONSENT("consent_agree_status"),
}
