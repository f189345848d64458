/*
 * Parses a JSON configuration string once, when the object is built, and offers typed lookups over
 * it. These cover top-level string keys, an "ext" sub-object, a Vietnam sub-object and a consent
 * flag. Like EnvConfig, each lookup first checks the companion director for its own index, 0 to 6,
 * and returns the dispatched result when redirected. The string lookups treat a missing key and an
 * empty value the same way and return null for both.
 */
package com.landaren.combo.config

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

data class RuntimeConfig(
    private val configString: String
) {
    /**
     * Parsing happens in the initializer, so a malformed configString makes construction throw
     * JSONException.
     */
    private val runtimeJson = JSONObject(configString)
    /**
     * Falls back to an empty object, so extensionValue still works when there is no "ext" key.
     */
    private val extensionJson = runtimeJson.optJSONObject("ext") ?: JSONObject()

    fun extensionValue(key: String): String? {
        if (m__m?.isRedirect(0) == true) {
            return m__m!!.invocationDispatch(0, this, key) as String?
        }
        return extensionJson.optString(key).ifEmpty { null }
    }

    fun bbsAuthKey(): String? {
        if (m__m?.isRedirect(1) == true) {
            return m__m!!.invocationDispatch(1, this, *ArrayHelper.EMPTY)
                    as String?
        }
        return runtimeJson.optString("bbs_auth_key").ifEmpty { null }
    }

    fun taptapId(): String? {
        if (m__m?.isRedirect(2) == true) {
            return m__m!!.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                    as String?
        }
        return runtimeJson.optString("taptap_client_id").ifEmpty { null }
    }

    fun vietnamRunTimeConfig(): VietnamRuntimeConfig {
        if (m__m?.isRedirect(3) == true) {
            return m__m!!.invocationDispatch(3, this, *ArrayHelper.EMPTY)
                    as VietnamRuntimeConfig
        }
        return try {
            // A flag missing inside the object reads as false, and a missing object gives false
            // for both flags.
            runtimeJson.optJSONObject("vietnam-configuration")?.let {
                VietnamRuntimeConfig(
                    it.optBoolean("enable_logo_18"),
                    it.optBoolean("enable_login_skin_change")
                )
            } ?: VietnamRuntimeConfig(false, false)
        }catch (e: Exception){
            VietnamRuntimeConfig(false, false)
        }
    }

    fun defaultConsentConfig(): Boolean {
        if (m__m?.isRedirect(4) == true) {
            return m__m!!.invocationDispatch(4, this, *ArrayHelper.EMPTY)
                    as Boolean
        }
        return try {
            // A missing "consent" object and a missing "skip_consent" key both give false.
            runtimeJson.optJSONObject("consent")?.optBoolean("skip_consent")?: false
        }catch (e: Throwable){
            false
        }
    }

    fun load(key: String): String? {
        if (m__m?.isRedirect(5) == true) {
            return m__m!!.invocationDispatch(5, this, key) as String?
        }
        return runtimeJson.optString(key).ifEmpty { null }
    }

    fun game(): String {
        if (m__m?.isRedirect(6) == true) {
            return m__m!!.invocationDispatch(6, this, *ArrayHelper.EMPTY)
                    as String
        }
        // Throws NullPointerException when "game" is missing or empty, because load turns both
        // cases into null.
        return load("game")!!
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
