/*
 * Run modes, each tied to a fixed integer value.
 */
package com.landaren.astrolabe.core

/**
 * 模式
 */
enum class Mode(val value: Int) {
    RELEASE(1),
    EXP(2),
    DEV(3)
}
