/*
 * Holds two boolean switches as an immutable value with data-class style accessors, copy,
 * equality, hash and text form. Every method first reads the shared static RuntimeDirector m__m;
 * if it is set and isRedirect reports true for that method's index, the call goes to
 * invocationDispatch and the result is cast to the method's return type, otherwise the method's
 * own body runs. The indices are fixed per method: getters 0 and 1, components 2 and 3, copy 4,
 * toString 5, hashCode 6, equals 7.
 */
package com.landaren.combo.config

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class VietnamRuntimeConfig(
    @JvmField val enableLogo18: Boolean,
    @JvmField val enableLoginSkinChange: Boolean
){
    fun getEnableLogo18(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // The cast throws ClassCastException if the dispatched result is not a Boolean.
            return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Boolean
        }
        return enableLogo18
    }

    fun getEnableLoginSkinChange(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as Boolean
        }
        return enableLoginSkinChange
    }

    fun component1(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Boolean
        }
        return enableLogo18
    }

    fun component2(): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY) as Boolean
        }
        return enableLoginSkinChange
    }

    fun copy(
        enableLogo18: Boolean = this.enableLogo18,
        enableLoginSkinChange: Boolean = this.enableLoginSkinChange
    ): VietnamRuntimeConfig {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            // Unlike the getters, copy forwards its two arguments so the redirected code sees the
            // requested values, defaults included.
            return runtimeDirector.invocationDispatch(4, this, enableLogo18, enableLoginSkinChange) as VietnamRuntimeConfig
        }
        return VietnamRuntimeConfig(enableLogo18, enableLoginSkinChange)
    }

    override fun equals(other: Any?): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            return runtimeDirector.invocationDispatch(7, this, other) as Boolean
        }
        // Same reference is equal at once; otherwise both fields must match on another
        // VietnamRuntimeConfig, and any other type or null gives false.
        if (this !== other) {
            if (other is VietnamRuntimeConfig) {
                if (enableLogo18 == other.enableLogo18 && enableLoginSkinChange == other.enableLoginSkinChange) {
                    return true
                }
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Int
        }
        // Yields 0, 1, 31 or 32, one per combination; e.g. enableLogo18 true and
        // enableLoginSkinChange false gives 1*31+0 = 31.
        return (if (enableLogo18) 1 else 0) * 31 + (if (enableLoginSkinChange) 1 else 0)
    }

    override fun toString(): String {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return runtimeDirector.invocationDispatch(5, this, *ArrayHelper.EMPTY) as String
        }
        return "VietnamRuntimeConfig(enableLogo18=$enableLogo18, enableLoginSkinChange=$enableLoginSkinChange)"
    }

    companion object{
        /**
         * Null until assigned, so by default every method runs its own body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
