/*
 * Describes one privacy agreement record: id, app id, language, major and minimum numbers,
 * creation time and two agreement texts. Gson maps the app_id, create_time, priv_proto and
 * user_proto keys through SerializedName, while id, language, major and minimum use their own
 * names as keys. Each getter and setter first asks the shared m__m director whether its index is
 * redirected. If it is, the accessor returns or forwards through invocationDispatch instead of
 * using the field. Indices run in pairs by declaration order, getter then setter, from 0 for the
 * id getter to 15 for the userProto setter.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 隐私协议信息
 *
 */
class UserAgreementEntity {
    companion object {
        /**
         * One static director serves every instance; while it is null, all accessors are plain
         * field reads and writes.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Without Expose, a Gson instance that skips unexposed fields never reads or writes id,
     * language, major or minimum.
     */
    var id: Long = 0
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, value)
                return
            }
            field = value
        }

    /**
     * Gson sets the fields directly by reflection, so none of these setters, and no redirect, runs
     * while a response is parsed.
     */
    @SerializedName("app_id")
    @Expose
    var appid: Long = 0
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                return runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, value)
                return
            }
            field = value
        }

    /**
     * Stays null until set or parsed, and a redirected getter may also return null since its cast
     * is to String?, so callers must handle null.
     */
    var language: String? = null
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                return runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String?
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
                runtimeDirector.invocationDispatch(5, this, value)
                return
            }
            field = value
        }

    var major: Long = 0
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
                return runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
                runtimeDirector.invocationDispatch(7, this, value)
                return
            }
            field = value
        }

    var minimum: Long = 0
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
                return runtimeDirector.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
                runtimeDirector.invocationDispatch(9, this, value)
                return
            }
            field = value
        }

    /**
     * Filled from create_time and kept as a raw Long; this class fixes no unit or clock for it.
     */
    @SerializedName("create_time")
    @Expose
    var createTime: Long = 0
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
                return runtimeDirector.invocationDispatch(10, this, *ArrayHelper.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
                runtimeDirector.invocationDispatch(11, this, value)
                return
            }
            field = value
        }

    /**
     * privProto and userProto come from priv_proto and user_proto and default to null, so a
     * response missing either key leaves that text null.
     */
    @SerializedName("priv_proto")
    @Expose
    var privProto: String? = null
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
                return runtimeDirector.invocationDispatch(12, this, *ArrayHelper.EMPTY) as String?
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
                runtimeDirector.invocationDispatch(13, this, value)
                return
            }
            field = value
        }

    @SerializedName("user_proto")
    @Expose
    var userProto: String? = null
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
                return runtimeDirector.invocationDispatch(14, this, *ArrayHelper.EMPTY) as String?
            }
            return field
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
                runtimeDirector.invocationDispatch(15, this, value)
                return
            }
            field = value
        }
}
