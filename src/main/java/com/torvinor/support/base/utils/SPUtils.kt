/*
 * Wraps one Android SharedPreferences file per name behind typed put and get calls. getInstance in
 * the companion creates the instances and caches them, so every caller asking for the same name
 * shares one object. Each method first checks the shared m__m director: if it is set and
 * isRedirect reports true for that method's index, the arguments go to invocationDispatch and the
 * local body is skipped. Otherwise the call goes straight to the preferences. Every write opens
 * its own editor and ends with apply, so the change shows in memory at once and reaches disk in
 * the background.
 */
package com.torvinor.support.base.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.Collections

/**
 * The constructor is private, so getInstance is the only way to get an instance, and it keeps one
 * per file name.
 */
class SPUtils private constructor(context: Context, spName: String) {
    @JvmField
    val sp: SharedPreferences

    init {
        // MODE_PRIVATE restricts the file to the calling app.
        sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    fun put(key: String, value: String) {
        if (null != m__m && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, key, value)
            return
        }
        // Each put builds and applies its own editor, so several puts in a row are separate writes
        // rather than one atomic batch.
        sp.edit().putString(key, value).apply()
    }

    /**
     * Returns the stored string, or defaultValue when the key is absent; reading a key stored
     * under another type, such as an Int, makes SharedPreferences throw ClassCastException.
     */
    fun getString(key: String, defaultValue: String = ""): String? {
        if (null != m__m && m__m!!.isRedirect(1)) {
            return m__m!!.invocationDispatch(1, this, key, defaultValue) as String?
        }
        return sp.getString(key, defaultValue)
    }

    fun getString(s: String): String? {
        if (null != m__m && m__m!!.isRedirect(2)) {
            return m__m!!.invocationDispatch(2, this, s) as String?
        }
        // Delegates to the two-argument form, so a missing key yields an empty string rather than
        // null.
        return getString(s, "")
    }

    fun put(key: String, value: Int) {
        if (null != m__m && m__m!!.isRedirect(3)) {
            m__m!!.invocationDispatch(3, this, key, value)
            return
        }
        sp.edit().putInt(key, value).apply()
    }

    /**
     * With the -1 default, a stored -1 and a missing key read the same; use contains to tell them
     * apart.
     */
    fun getInt(key: String, defaultValue: Int = -1): Int {
        if (null != m__m && m__m!!.isRedirect(4)) {
            return m__m!!.invocationDispatch(4, this, key, defaultValue) as Int
        }
        return sp.getInt(key, defaultValue)
    }

    fun getInt(s: String): Int {
        if (null != m__m && m__m!!.isRedirect(5)) {
            return m__m!!.invocationDispatch(5, this, s) as Int
        }
        return getInt(s, -1)
    }

    fun put(key: String, value: Long) {
        if (null != m__m && m__m!!.isRedirect(6)) {
            m__m!!.invocationDispatch(6, this, key, value)
            return
        }
        sp.edit().putLong(key, value).apply()
    }

    fun getLong(key: String, defaultValue: Long = -1L): Long {
        if (null != m__m && m__m!!.isRedirect(7)) {
            return m__m!!.invocationDispatch(7, this, key, defaultValue) as Long
        }
        return sp.getLong(key, defaultValue)
    }

    fun getLong(s: String): Long {
        if (null != m__m && m__m!!.isRedirect(8)) {
            return m__m!!.invocationDispatch(8, this, s) as Long
        }
        return getLong(s, -1L)
    }

    fun put(key: String, value: Float) {
        if (null != m__m && m__m!!.isRedirect(9)) {
            m__m!!.invocationDispatch(9, this, key, value)
            return
        }
        sp.edit().putFloat(key, value).apply()
    }

    fun getFloat(key: String, defaultValue: Float = -1f): Float {
        if (null != m__m && m__m!!.isRedirect(10)) {
            return m__m!!.invocationDispatch(10, this, key, defaultValue) as Float
        }
        return sp.getFloat(key, defaultValue)
    }

    fun getFloat(s: String): Float {
        if (null != m__m && m__m!!.isRedirect(11)) {
            return m__m!!.invocationDispatch(11, this, s) as Float
        }
        return getFloat(s, -1f)
    }

    fun put(key: String, value: Boolean) {
        if (null != m__m && m__m!!.isRedirect(12)) {
            m__m!!.invocationDispatch(12, this, key, value)
            return
        }
        sp.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        if (null != m__m && m__m!!.isRedirect(13)) {
            return m__m!!.invocationDispatch(13, this, key, defaultValue) as Boolean
        }
        return sp.getBoolean(key, defaultValue)
    }

    fun getBoolean(s: String): Boolean {
        if (null != m__m && m__m!!.isRedirect(14)) {
            return m__m!!.invocationDispatch(14, this, s) as Boolean
        }
        // A missing key reads as false, the same as a stored false.
        return getBoolean(s, false)
    }

    fun put(key: String, values: Set<String>) {
        if (null != m__m && m__m!!.isRedirect(15)) {
            m__m!!.invocationDispatch(15, this, key, values)
            return
        }
        sp.edit().putStringSet(key, values).apply()
    }

    /**
     * The returned set may be the one SharedPreferences holds internally, so callers should copy
     * it before changing it.
     */
    fun getStringSet(key: String, defaultValue: Set<String> = Collections.emptySet()): Set<String>? {
        if (null != m__m && m__m!!.isRedirect(16)) {
            return m__m!!.invocationDispatch(16, this, key, defaultValue) as Set<String>?
        }
        return sp.getStringSet(key, defaultValue)
    }

    fun getStringSet(s: String): Set<String>? {
        if (null != m__m && m__m!!.isRedirect(17)) {
            return m__m!!.invocationDispatch(17, this, s) as Set<String>?
        }
        return getStringSet(s, Collections.emptySet())
    }

    fun getAll(): Map<String, *> {
        if (null != m__m && m__m!!.isRedirect(18)) {
            // getAll takes no arguments, so ArrayHelper.EMPTY goes to invocationDispatch in their
            // place.
            return m__m!!.invocationDispatch(18, this, ArrayHelper.EMPTY) as Map<String, *>
        }
        // Values keep their stored types, so callers must cast each entry.
        return sp.all
    }

    fun remove(key: String) {
        if (null != m__m && m__m!!.isRedirect(19)) {
            m__m!!.invocationDispatch(19, this, key)
            return
        }
        // Removing a key that is not present changes nothing.
        sp.edit().remove(key).apply()
    }

    /**
     * Being an operator, this also lets callers write key in prefs.
     */
    operator fun contains(key: String): Boolean {
        if (null != m__m && m__m!!.isRedirect(20)) {
            return m__m!!.invocationDispatch(20, this, key) as Boolean
        }
        return sp.contains(key)
    }

    fun clear() {
        if (null != m__m && m__m!!.isRedirect(21)) {
            m__m!!.invocationDispatch(21, this, ArrayHelper.EMPTY)
            return
        }
        // Clears every key in this one file only; instances for other names keep their data.
        sp.edit().clear().apply()
    }

    companion object {
        @JvmField
        val sSPMap = HashMap<String, SPUtils>()
        @JvmField
        var m__m: RuntimeDirector?=null;

        fun getInstance(context: Context, spName: String = "miHoYoSDK"): SPUtils {
            if (null != m__m && m__m!!.isRedirect(0)) {
                return m__m!!.invocationDispatch(0, this, context, spName) as SPUtils
            }
            // an empty name falls back to the default preferences file
            val name = if (TextUtils.isEmpty(spName)) "miHoYoSDK" else spName
            // Example: getInstance(ctx, "") and getInstance(ctx) both resolve to the default name
            // and return the same cached object, opened with the Context from the first call.
            var sp: SPUtils? = sSPMap[name]
            if (sp == null) {
                sp = SPUtils(context, name)
                sSPMap[name] = sp
            }
            return sp
        }
    }
}
