/*
 * Opens a private SharedPreferences file by name on every call and reads, writes, checks or
 * deletes one key. Writes use commit, which blocks until the change is written and returns
 * success. The exception is remove, which uses apply and returns nothing. Missing keys read as an
 * empty string, -1 or false.
 */
package com.landaren.platform.utilities

import android.content.Context

object PreferenceUtils {
    fun saveString(context: Context, spName: String, key:String, value: String): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).commit()
    }

    fun getString(context: Context, spName: String, key:String): String? {
        // A missing key and a stored empty string both read as ""; use containsKey to tell them
        // apart.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "")
    }

    fun removeString(context: Context, spName: String, key:String): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().remove(key).commit()
    }

    fun saveLong(context: Context, spName: String, key:String, value: Long): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putLong(key, value).commit()
    }

    fun getLong(context: Context, spName: String, key:String): Long {
        // Reading a key stored with another type throws ClassCastException, as SharedPreferences
        // does.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getLong(key, -1)
    }

    fun saveBoolean(context: Context, spName: String, key:String, boolean: Boolean): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putBoolean(key, boolean).commit()
    }

    fun getBoolean(context: Context, spName: String, key:String): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, false)
    }

    fun saveInt(context: Context, spName: String, key:String, int: Int): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putInt(key, int).commit()
    }

    fun getInt(context: Context, spName: String, key:String): Int {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getInt(key, -1)
    }

    fun clear(context: Context, spName: String) {
        // The commit result is discarded, so a failed clear is not reported.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE)?.edit()?.clear()?.commit()
    }

    fun containsKey(context: Context, spName: String, key:String): Boolean {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).contains(key)
    }

    fun remove(context: Context, spName: String, key:String) {
        // Returns before the change reaches disk, though later reads in this process already see
        // the key gone.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().remove(key).apply()
    }
}
