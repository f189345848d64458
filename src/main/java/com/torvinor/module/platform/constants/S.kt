/*
 * Collects string identifiers for prompts, buttons and tips, grouped by feature: QR scanning,
 * login, account, recharge, error codes, notifications and HTTP status messages. Every member is a
 * const val holding a snake_case identifier rather than display text, so each use is inlined where
 * it appears.
 */
package com.torvinor.module.platform.constants

object S {

    /** 扫码 */
    const val QRCODE_TITLE = "combo_qrcode_title"
    const val QRCODE_NOTICE_SCAN = "combo_qrcode_notice_scan"
    const val QRCODE_NOTICE_PERMISSION = "combo_qrcode_notice_permission"
    const val QRCODE_SUCCESS = "combo_qrcode_success"
    const val QRCODE_FAILED = "combo_qrcode_failed"

    /** 登录 */
    const val LOGIN_FIRST = "combo_login_first"
    const val RE_LOGIN = "combo_re_login"

    /** 账号 */
    const val ENSURE_LOGOUT = "combo_account_ensure_logout"

    /** 充值 */
    const val CREATE_ORDER_FAILED = "createOrder_failed"

    /** 错误码提示 */
    const val INVALID_QRCODE = "combo_invalid_qrcode"
    const val EXPIRED_QRCODE = "combo_expired_qrcode"
    const val GUEST_SCAN_INVALID = "combo_guest_scan_invalid"

    /** 提示与通知 */
    const val FATIGUE_REMINDER_TIP = "fatigue_reminder_tip"
    const val TIPS_OK = "tips_ok"
    const val REASON_FOR_OPEN_NOTIFICATION = "reason_for_open_notification"
    const val TIPS_FOR_GO_TO_SETTING_NOTIFICATION = "go_to_setting_notification_tips"

    /** 登录确认提示 */
    const val ENSURE_LOGIN_TIPS = "combo_ensure_login_tips"
    const val ENSURE_LOGIN_TIPS_NEW = "combo_ensure_login_tips_new"
    const val ENSURE_LOGIN_TIPS_RISK = "combo_ensure_login_tips_risk"

    /** combo 公共词汇 */
    const val ENSURE_LOGIN = "combo_ensure_login"
    /**
     * ENSURE_EXIT, ENSURE and CANCEL use the "combo_platform_" prefix, while ENSURE_LOGIN just
     * above uses only "combo_".
     */
    const val ENSURE_EXIT = "combo_platform_ensure_exit"
    const val ENSURE = "combo_platform_ensure"
    const val CANCEL = "combo_platform_cancel"
    const val GO_SETTING = "combo_go_setting"

    /** 实名与监护人 */
    const val NEED_REALNAME = "oversea_realname"
    const val NEED_GUARDIAN = "oversea_guardian"

    /** 网络状态码提示 */
    const val HTTP_BUSY_4xx = "status_code_4xx"
    /**
     * Status 429 falls inside the 4xx range but has its own key, so 429 gets its own text only
     * when it is tested before the 4xx fallback.
     */
    const val HTTP_BUSY_5xx = "status_code_5xx"
    const val HTTP_BUSY_429 = "status_code_429"

    const val SCAN_TIPS_REQUEST_CAMERA_PERMISSION = "scan_tips_request_camera_permission"
    const val FILE_UPLOAD_SETTING_CAMERA_TITLE = "file_upload_setting_camera_title"
    const val LIST_TOKEN_REQUEST_FAIL = "list_token_request_fail"
}
