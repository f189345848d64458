/*
 * Defines monitoring stages for attribution init and report, plus type codes that go alongside
 * them. Stage numbers repeat across the two groups (1 to 3 each), so a stage value alone cannot
 * tell init from report; the enum constant can.
 */
package com.landaren.aerial.core.bean

/**
 * 监控事件
 *
 * @property stage 阶段
 *
 */
enum class MDKTrackerEvent(
    val stage: Int
) {

    /**
     * 阶段_归因_初始化_开始
     */
    STAGE_ATTRIBUTION_INIT_START(1),

    /**
     * 阶段_归因_初始化_加载_配置_成功
     */
    STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_SUCCESS(2),

    /**
     * 阶段_归因_初始化_加载_配置_失败
     */
    STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED(3),

    /**
     * 阶段_归因_报告_开始
     */
    STAGE_ATTRIBUTION_REPORT_START(1),

    /**
     * 阶段_归因_报告_成功
     */
    STAGE_ATTRIBUTION_REPORT_SUCCESS(2),

    /**
     * 阶段_归因_报告_失败
     */
    STAGE_ATTRIBUTION_REPORT_FAILED(3)
}

// 初始化监控的类型：首次激活 / 非首次激活
const val TYPE_ATTRIBUTION_INIT_FIRST_ACTIVE = 1
const val TYPE_ATTRIBUTION_INIT_NOT_FIRST_ACTIVE = 2

// 上报监控的类型：通用 / 自定义
const val TYPE_ATTRIBUTION_REPORT_COMMON = 1
const val TYPE_ATTRIBUTION_REPORT_CUSTOM = 2
