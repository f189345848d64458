/*
 * Persists strings and ints in a private SharedPreferences file named per app id. init must run
 * first, because sp is lateinit and any earlier access throws.
 */
package com.landaren.aerial.core.utils

import android.content.Context
import android.content.SharedPreferences

object LocalStorage {

    private lateinit var sp: SharedPreferences

    fun init(context: Context, appId: String) {
        sp = context.getSharedPreferences("Aerial_$appId", Context.MODE_PRIVATE)
    }

    fun saveString(key: String, value: String) {
        // apply writes asynchronously and reports no disk failure to the caller.
        sp.edit().putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String = ""): String {
        return sp.getString(key, defaultValue) ?: defaultValue
    }


    fun saveInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return sp.getInt(key, defaultValue)
    }
}
