package com.landaren.platform.thirdparty.tap

/**
 * 获取TapTap Action Ticket的结果码
 *
 * @property code 结果码的值
 */
enum class TapActionTicketResult(val code: Int) {
    /**
     * Only SUCCESS carries code 0.
     */
    SUCCESS(0),
    FAILED(1),
}
