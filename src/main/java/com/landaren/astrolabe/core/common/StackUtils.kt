/*
 * Formats stack frames as text, one indented "at" line each, newline-terminated; empty input gives
 * "".
 */
package com.landaren.astrolabe.core.common

internal fun getStack(elements: Array<StackTraceElement>): String {
    val sb = StringBuilder()
    elements.forEach {
        sb.append("    at ").append(it.toString()).append("\n")
    }
    return sb.toString()
}
