/*
 * Holds four version-related values that are sent as JSON. Each is guarded by the same director
 * check as the other report models, using slots 0–7 in getter/setter pairs. When `m__m` is null or
 * a slot is not redirected, the property reads or writes its backing field. All four fields carry
 * `@Expose` with snake_case names, so an expose-only Gson writes every one of them.
 */
package com.torvinor.framework.module.report

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class VersionInfo {
    /**
     * Shared across all instances; assigning it redirects any slot it reports true for, on every
     * object.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

    }

    @Expose
    @SerializedName("client_version")
    var clientVersion: String = ""
        get() {
            if (m__m?.isRedirect(0) == true) {
                return m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }
        set(value) {
            if (m__m?.isRedirect(1) == true) {
                m__m?.invocationDispatch(1, this, value)
                return
            }
            field = value
        }

    /**
     * The only non-string field here, defaulting to 0. A redirected getter's result must cast to a
     * non-null Int.
     */
    @Expose
    @SerializedName("sdk_env")
    var sdkEnv: Int = 0
        get() {
            if (m__m?.isRedirect(2) == true) {
                return m__m?.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Int
            }
            return field
        }
        set(value) {
            // When redirected, the setter skips `field = value`, so `sdkEnv` keeps its prior value
            // unless the dispatched code changes it.
            if (m__m?.isRedirect(3) == true) {
                m__m?.invocationDispatch(3, this, value)
                return
            }
            field = value
        }

    @Expose
    @SerializedName("sdk_version")
    var sdkVersion: String = ""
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

    /**
     * This field is written under the key `log_version`, next to `client_version`, `sdk_env` and
     * `sdk_version`.
     */
    @Expose
    @SerializedName("log_version")
    var logVersion: String = ""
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

}
