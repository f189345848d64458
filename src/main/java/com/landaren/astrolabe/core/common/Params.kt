/*
 * Holds the context and ConfigParams passed to init and exposes app identity values derived from
 * them. Each App property is lazy, so it is computed once on first read and never recomputed;
 * reading one before init freezes its fallback value. Non-empty config values win; otherwise
 * values come from string resources, Device, or fixed defaults.
 */
package com.landaren.astrolabe.core.common

import android.content.Context
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.log.getLog
import com.landaren.astrolabe.utils.Device
import java.util.UUID

object Params {

    private var mContext: Context? = null
    private var mParams: Astrolabe.ConfigParams? = null

    object App {
        val appVersionName: String by lazy {
            val appVersionName = mParams?.appVersion
            return@lazy if (appVersionName?.isNotEmpty() == true) {
                appVersionName
            } else {
                Device.App.appVersionName
            }
        }

        /**
         * Random per process and fixed after the first read.
         */
        val lifecycleId: String by lazy {
            UUID.randomUUID().toString()
        }

        val appId: String by lazy {
            val appId = mParams?.appId
            return@lazy if (appId?.isNotEmpty() == true) {
                appId
            } else {
                // Looks up a string resource with this name, as buildId and symbolId also do.
                loadKeeperParam("symbol_upload_plugin_appId")
            }
        }

        /**
         * There is no resource fallback here, so this is empty when unset.
         */
        val appSecret: String by lazy {
            val appSecret = mParams?.appSecret
            return@lazy if (appSecret?.isNotEmpty() == true) {
                appSecret
            } else {
                ""
            }
        }

        val buildId: String by lazy {
            loadKeeperParam("symbol_upload_plugin_buildId")
        }

        val area: String by lazy {
            mParams?.area?.value ?: "cn"
        }

        val compileType: String by lazy {
            mParams?.compileType?.value ?: "release"
        }

        val symbolId: String by lazy {
            val symbolId = mParams?.symbolId
            return@lazy if (symbolId?.isNotEmpty() == true) {
                symbolId
            } else {
                loadKeeperParam("symbol_upload_plugin_symbol_id")
            }
        }

        fun globalUseDeviceName(): Boolean {
            return mParams?.useDeviceName ?: false
        }

        // Reads a string resource by name; returns "" when no context is set or the lookup fails
        internal fun loadKeeperParam(key: String): String {
            try {
                val context = mContext ?: return ""
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws, which
                // the catch turns into "".
                val resId = context.resources.getIdentifier(key, "string", context.packageName)
                return context.resources.getString(resId)
            } catch (e: Exception) {
                getLog().e("Params", "loadKeeperParam failed, key: $key", e)
            }
            return ""
        }
    }

    /**
     * Must run before any App property is first read, because lazy values keep whatever they saw
     * then.
     */
    fun init(context: Context, params: Astrolabe.ConfigParams) {
        mContext = context
        mParams = params
    }
}
