/*
 * Holds five string attributes of a user, each starting empty. Every getter and setter first asks
 * the shared `m__m` director whether its slot is redirected. If it is, the call goes to
 * `invocationDispatch`; if not, the property reads or writes its own backing field. Getters use
 * even slots 0–8 and setters use odd slots 1–9, in declaration order. Only `accountType` and
 * `openId` carry Gson's `@Expose`, so a Gson built with `excludeFieldsWithoutExposeAnnotation`
 * writes just those two.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class UserInfo {
    /**
     * The director is shared by every instance, so setting it changes how every `UserInfo`
     * property behaves at once.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }


    var uid: String = ""
        get() {
            // When `m__m` is null the safe call yields null, `== true` is false, and the field is
            // used. A redirected result must be a non-null String, or the `as String` cast throws.
            if (m__m?.isRedirect(0) == true) {
                return m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }
        set(value) {
            // A redirected setter returns before `field = value`, so the stored value stays
            // unchanged unless the dispatched code sets it.
            if (m__m?.isRedirect(1) == true) {
                m__m?.invocationDispatch(1, this, value)
                return
            }
            field = value
        }
    var level: String = ""
        get() {
            if (m__m?.isRedirect(2) == true) {
                return m__m?.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(3) == true) {
                m__m?.invocationDispatch(3, this, value)
                return
            }
            field = value
        }

    /**
     * The JSON key is `account_type` rather than the Kotlin property name.
     */
    @Expose
    @SerializedName("account_type")
    var accountType: String = ""
        get() {
            if (m__m?.isRedirect(4) == true) {
                return m__m?.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(5) == true) {
                m__m?.invocationDispatch(5, this, value)
                return
            }
            field = value
        }

    @Expose
    @SerializedName("open_id")
    var openId: String = ""
        get() {
            if (m__m?.isRedirect(6) == true) {
                return m__m?.invocationDispatch(6, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(7) == true) {
                m__m?.invocationDispatch(7, this, value)
                return
            }
            field = value
        }
    var tag: String = ""
        get() {
            if (m__m?.isRedirect(8) == true) {
                return m__m?.invocationDispatch(8, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(9) == true) {
                m__m?.invocationDispatch(9, this, value)
                return
            }
            field = value
        }
}
