/*
 * Holds environment settings read from JSON, using the names in the SerializedName annotations. It
 * answers URL lookups by key from the url map and tells whether the area is overseas. Each method
 * first asks the shared companion director whether its index is redirected: 0 for url, 1 for
 * optUrl and 2 for isOversea. If it is, the result of invocationDispatch is cast and returned in
 * place of the local logic.
 */
package com.landaren.combo.config

import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.ConcurrentHashMap

/**
 * 环境配置model
 */
data class EnvConfig(
    val env: Int,
    @SerializedName("app_id")
    val appId: Int,
    @SerializedName("app_key")
    val appKey: String,
    @SerializedName("passport_app_id")
    val passportAppId: String,
    @SerializedName("passport_env")
    val passportEnv: Int,
    val horizontal: Boolean,
    val area: String,
    @SerializedName("channel_id")
    val channelId: Int,
    @SerializedName("cp_app_id")
    val gameBiz: String,
    @SerializedName("cp_app_key")
    val cpAppKey: String,
    @SerializedName("domain_prefix")
    val domainPrefix: String?,
    @SerializedName("api_sdk_domain")
    val apiSDKDomain: String?,
    @SerializedName("url")
    private val urls: ConcurrentHashMap<String, String>,
) {

    fun url(key: String): String {
        if (m__m?.isRedirect(0) == true) {
            return m__m!!.invocationDispatch(0, this, key)
                    as String
        }
        // Throws NullPointerException when the key is absent; optUrl is the form that returns null
        // instead.
        return urls[key]!!
    }

    fun optUrl(key: String): String? {
        if (m__m?.isRedirect(1) == true) {
            return m__m!!.invocationDispatch(1, this, key) as String?
        }
        return urls[key]
    }

    val isOversea: Boolean
        /**
         * The JvmName keeps this property's getter from clashing with the isOversea() method on
         * the JVM.
         */
        @JvmName("isOverseaValue") get() = isOversea()

    fun isOversea(): Boolean {
        if (m__m?.isRedirect(2) == true) {
            return m__m!!.invocationDispatch(2, this, *ArrayHelper.EMPTY)
                    as Boolean
        }
        // The match is exact and case-sensitive, so an area of "OS" is not treated as overseas.
        return this.area == "os"
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
