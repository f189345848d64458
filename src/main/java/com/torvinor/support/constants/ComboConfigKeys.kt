package com.torvinor.support.constants

/**
 * Each value is the key looked up in remote config, so renaming a value changes which setting is
 * read.
 */
object ComboConfigKeys {
    /**
     * Keys marked internal are visible only inside this module. Keys without it are public to
     * other modules.
     */
    internal const val MYS_AUTH_SUPPORT_VERSION = "mys_auth_support_version"

    // Web 公告水印开关
    internal const val WATER_MARK_ENABLE_WEB_NOTICE = "watermark_enable_web_notice"

    // 监控数据
    internal const val KIBANA_DB_IS_UPDATE = "kibana_db_is_update"
    internal const val VALS = "vals"

    // 注册完成自动登录
    const val ENABLE_REGISTER_AUTOLOGIN = "enable_register_autologin"

    // 新注册页面开关
    const val NEW_REGISTER_PAGE_ENABLE = "new_register_page_enable"

    // Combo 通用配置
    internal const val COMBO_CLIENT_CONFIG = "combo_client_config"

    // 上报黑名单配置
    internal const val REPORT_BLACK_LIST = "report_black_list"

    // 禁用静默通知上报
    internal const val DISABLE_SILENT_NOTIFY_REPORT = "disable_silent_notify_report"

    // 隐私框配置
    internal const val CONSENT_BANNER_ENABLE = "consent_banner_enable"

    // HTTP 连接保活时间
    internal const val HTTP_KEEP_ALIVE_TIME = "http_keep_alive_time"

    // 开启 Google pay Aid & Uid 绑定
    internal const val ENABLE_BIND_GOOGLE_PAY_AID_UID =
        "enable_bind_google_pay_aid_uid"

    // 开启 Google pay 取消购买回调
    internal const val ENABLE_GOOGLE_CANCEL_CALLBACK = "enable_google_cancel_callback"

    // 获取 Google 商品信息请求的重试次数
    internal const val GET_GOOGLE_PRODUCT_INFO_RETRY_COUNT = "google_product_info_retry_count"

    // 获取 spu/sku 信息的方式
    internal const val LIST_GOODS_WORK_MODE = "list_goods_work_mode"

    /**
     * 绑邮箱引导配置
     * */
    const val EMAIL_BIND_REMIND = "email_bind_remind"
    /**
     * Read together with EMAIL_BIND_REMIND to space out email-binding reminders.
     */
    const val EMAIL_BIND_REMIND_INTERVAL = "email_bind_remind_interval"

    /**
     * 禁用绑邮箱跳过
     */
    const val DISABLE_EMAIL_BIND_SKIP = "disable_email_bind_skip"

    /**
     * 登录流程通知配置项
     */
    const val LOGIN_FLOW_NOTIFICATION = "login_flow_notification"

    /**
     * 支付平台 H5 收银台拦截开关
     */
    const val PAY_PLATFORM_BLOCK_H5_CASHIER = "pay_platform_block_h5_cashier"

    /**
     * 支付平台 H5 页面 Loading 上限
     */
    const val PAY_PLATFORM_H5_LOADING_LIMIT = "pay_platform_h5_loading_limit"

    /**
     * WebView 上报采样除数
     */
    const val WEB_VIEW_TRACK_DIVISOR = "webview_track_divisor"
}
