package com.landaren.aerial.core.bean

/**
 * Aerial结果枚举
 *
 * @param state 状态
 *
 */
public enum class AerialEvent(public val state: Int) {
    /**
     * sdk_初始化_开始
     *
     */
    SDK_INIT_START(0),

    /**
     * sdk_初始化_首次_完成
     *
     */
    SDK_INIT_FIRST_TIME(1),

    /**
     * sdk_初始化_成功
     *
     */
    SDK_INIT_SUCCESS(2),

    /**
     * sdk_初始化_失败
     *
     */
    SDK_INIT_FAILED(3),

    /**
     * sdk_解析_参数_错误
     *
     */
    SDK_PARSE_PARAM_ERROR(4),

    /**
     * sdk_上报_归因
     *
     */
    SDK_REPORT_ATTRIBUTION(5)
}
