/*
 * Keeps twelve shared, mutable size values, each named after its starting number, and moves them
 * all together through changeSize. Each property has a getter and a setter with their own redirect
 * index: getters take the even indices 0 to 22 and setters the odd ones 1 to 23, in declaration
 * order, and changeSize uses 24. changeSize updates each size with a compound assignment that runs
 * through that size's getter and then its setter, so redirects also affect resizing. Being one
 * object, every reader sees the latest values. After changeSize(Type.ADD, 2), SIZE_14 reads 16.
 */
package com.torvinor.support.base

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 默认的默认值
 */
object Text {
    // 热修复运行时注入，非空时可将方法调用重定向到补丁
    @JvmField
    var runtimeDirector: RuntimeDirector? = null
    /**
     * The name records only the default value. After changeSize the value differs, so the name no
     * longer matches it.
     */
    var SIZE_14 = 14
        get() {
            // A redirected getter returns the dispatched value cast to Int, and the stored field
            // is not read.
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(0)) {
                    return runner.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            // A redirected setter returns without storing, so the field keeps its old value.
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(1)) {
                    runner.invocationDispatch(1, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }
    /**
     * Same pattern: getter index 2, setter index 3.
     */
    var SIZE_16 = 16
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(2)) {
                    return runner.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(3)) {
                    runner.invocationDispatch(3, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }

    var SIZE_18 = 18
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(4)) {
                    return runner.invocationDispatch(4, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(5)) {
                    runner.invocationDispatch(5, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }

    var SIZE_20 = 20
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(6)) {
                    return runner.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(7)) {
                    runner.invocationDispatch(7, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }
    var SIZE_22 = 22
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(8)) {
                    return runner.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(9)) {
                    runner.invocationDispatch(9, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }

    var SIZE_24 = 24
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(10)) {
                    return runner.invocationDispatch(10, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(11)) {
                    runner.invocationDispatch(11, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }
    var SIZE_26 = 26
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(12)) {
                    return runner.invocationDispatch(12, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(13)) {
                    runner.invocationDispatch(13, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }

    var SIZE_28 = 28
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(14)) {
                    return runner.invocationDispatch(14, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(15)) {
                    runner.invocationDispatch(15, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }
    var SIZE_30 = 30
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(16)) {
                    return runner.invocationDispatch(16, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(17)) {
                    runner.invocationDispatch(17, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }

    var SIZE_32 = 32
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(18)) {
                    return runner.invocationDispatch(18, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(19)) {
                    runner.invocationDispatch(19, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }

    /**
     * The sequence skips from 32 to 38, and then to 42. There is no size in between.
     */
    var SIZE_38 = 38
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(20)) {
                    return runner.invocationDispatch(20, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(21)) {
                    runner.invocationDispatch(21, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }
    var SIZE_42 = 42
        get() {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(22)) {
                    return runner.invocationDispatch(22, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { runner ->
                if (runner.isRedirect(23)) {
                    runner.invocationDispatch(23, this, *arrayOf(value))
                    return
                }
            }
            field = value
        }

    /**
     * 控制字号增减
     */
    fun changeSize(type: Type, value: Int) {
        // A redirect here skips all twelve updates below.
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(24)) {
                runner.invocationDispatch(24, this, *arrayOf(type, value))
                return
            }
        }
        // There is no clamping and no reset: the result builds on the current values, so repeated
        // calls accumulate. Example: changeSize(ADD, 2) twice takes SIZE_14 from 14 to 18. A
        // negative value with ADD works like SUB.
        when (type) {
            Type.ADD -> {
                // Each line reads through the getter and writes through the setter. A size whose
                // setter alone is redirected can keep its value while the others move.
                SIZE_14 += value
                SIZE_16 += value
                SIZE_18 += value
                SIZE_20 += value
                SIZE_22 += value
                SIZE_24 += value
                SIZE_26 += value
                SIZE_28 += value
                SIZE_30 += value
                SIZE_32 += value
                SIZE_38 += value
                SIZE_42 += value
            }

            Type.SUB -> {
                // No lower bound applies. changeSize(SUB, 15) on the defaults leaves SIZE_14 at -1
                // and SIZE_16 at 1. The Int arithmetic wraps silently on overflow.
                SIZE_14 -= value
                SIZE_16 -= value
                SIZE_18 -= value
                SIZE_20 -= value
                SIZE_22 -= value
                SIZE_24 -= value
                SIZE_26 -= value
                SIZE_28 -= value
                SIZE_30 -= value
                SIZE_32 -= value
                SIZE_38 -= value
                SIZE_42 -= value
            }
        }
    }

    /**
     * Chooses the direction in changeSize. The when there covers both constants, so no other case
     * exists.
     */
    enum class Type {
        ADD, SUB;
        companion object {
            @JvmField
            var runtimeDirector: RuntimeDirector? = null
        }
    }
}
