package com.landaren.platform.thirdparty.tap

/**
 * TapTap授权流程的结果码
 *
 * @property code 结果码的值
 */
enum class TapTapResultCode(val code: Int) {
    /**
     * The codes 0, 1 and 2 are what the code property exposes.
     */
    SUCCESS(0),
    CANCEL(1),
    ERROR(2),
}
