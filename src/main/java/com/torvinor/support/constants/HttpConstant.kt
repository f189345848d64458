/*
 * Defines SKIP_REPORT, a network-related string constant whose value is skip_report.
 */
package com.torvinor.support.constants

/**
 * Description : 网络相关的常量
 */
object HttpConstant {
    const val SKIP_REPORT = "skip_report"
}
