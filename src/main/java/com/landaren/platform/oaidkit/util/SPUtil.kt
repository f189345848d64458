/*
 * Saves and reads the OAID, VAID and AAID strings in one private SharedPreferences file. The
 * handle lives in a single object-level field. init must run first: until then, each save or clear
 * only logs a debug message, and each getter returns an empty string.
 */
package com.landaren.platform.oaidkit.util

import android.content.Context
import android.content.SharedPreferences

object SPUtil {

    /**
     * Null until init; every other method checks it before touching storage.
     */
    private var sp: SharedPreferences? = null

    /**
     * 在 SDK_OAIDKIT 里面存放 OAID 的 key
     */
    private const val OAID_KEY = "oaid_key"

    /**
     * 在 SDK_OAIDKIT 里面存放 VAID 的 key
     */
    private const val VAID_KEY = "vaid_key"

    /**
     * 在 SDK_OAIDKIT 里面存放 AAID 的 key
     */
    private const val AAID_KEY = "aaid_key"

    fun init(context: Context) {
        sp = context.getSharedPreferences("SDK_OAIDKIT", Context.MODE_PRIVATE)
    }

    fun saveOAID(value: String) {
        if (sp == null) {
            LogUtil.d("sputil is not init")
            return
        }

        // apply writes to disk asynchronously, but a later get in this process already sees the
        // new value.
        sp?.edit()?.putString(OAID_KEY, value)?.apply()
    }

    fun getOAID(): String {

        if (sp == null) {
            LogUtil.d("sputil is not init")
            return ""
        }

        // A key never saved also reads as an empty string, so callers cannot tell it from the
        // uninitialised case.
        return sp?.getString(OAID_KEY, "") ?: ""
    }


    fun saveVAID(value: String) {

        if (sp == null) {
            LogUtil.d("sputil is not init")
            return
        }

        sp?.edit()?.putString(VAID_KEY, value)?.apply()
    }

    fun getVAID(): String {

        if (sp == null) {
            LogUtil.d("sputil is not init")
            return ""
        }

        return sp?.getString(VAID_KEY, "") ?: ""
    }

    fun saveAAID(value: String) {

        if (sp == null) {
            LogUtil.d("sputil is not init")
            return
        }

        sp?.edit()?.putString(AAID_KEY, value)?.apply()
    }

    fun getAAID(): String {

        if (sp == null) {
            LogUtil.d("sputil is not init")
            return ""
        }

        return sp?.getString(AAID_KEY, "") ?: ""
    }

    /**
     * 清空所有存储的值
     */
    fun clear() {

        if (sp == null) {
            LogUtil.d("sputil is not init")
            return
        }

        // Removes every key in this file, not only the three IDs.
        sp?.edit()?.clear()?.apply()
    }

}
