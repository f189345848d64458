/*
 * Gives each log level the integer value exchanged with the native logger.
 */
package com.landaren.astrolabe.log.milog

import java.util.NoSuchElementException

// 日志等级，由大到小
// 最详细到最不详细
enum class LogLevel(val value: Int) {

    // 打开所有日志，跟kMLevelVerbose日志级别相同
    kMLevelAll(0),

    // 详细的日志，包括敏感函数入参以及结果
    kMLevelVerbose(0),

    // 调试日志，用于测试
    kMLevelDebug(1),

    // 提示性日志
    kMLevelInfo(2),

    // 警告性日志，例如预期之外的，但是没有更好回复策略的错误信息
    kMLevelWarn(3),

    // 错误信息，例如某个预期需要执行的代码没有执行的时候
    kMLevelError(4),

    // 严重错误，导致程序直接崩溃的错误
    kMLevelFatal(5),

    // 关闭日志功能
    kMLevelNone(6);

    companion object {
        /**
         * Returns the first constant with a matching value, so 0 yields kMLevelAll; a value with
         * no match throws NoSuchElementException.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
