/*
 * Wraps one shared Gson instance for parsing and serialising JSON. Every method catches
 * exceptions, logging the input and returning null, an empty collection or an empty string instead
 * of throwing.
 */
package com.landaren.aerial.core.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal object GsonUtil {
    @JvmField
    @PublishedApi
    internal val gson = Gson()

    @JvmStatic
    inline fun <reified T> castToType(jsonString: String): T? {
        return try {
            T::class.java.let {
                gson.fromJson(jsonString, it)
            }
        } catch (e: Exception) {
            LogUtil.e("exception when cast type with $jsonString")
            null
        }
    }

    @JvmStatic
    inline fun <reified T> castToList(jsonString: String): List<T> {
        return try {
            // The anonymous TypeToken subclass keeps the reified element type at runtime, and a
            // JSON null parses to null, which becomes an empty list.
            gson.fromJson<List<T>>(jsonString, object : TypeToken<List<T>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            LogUtil.e("exception when castToList with $jsonString")
            emptyList()
        }
    }

    @JvmStatic
    inline fun <reified T, reified R> castToMap(jsonString: String): Map<T, R> {
        return try {
            // As with lists, JSON null or malformed input both end as an empty map, so callers
            // cannot tell them apart.
            gson.fromJson<Map<T, R>>(jsonString, object : TypeToken<Map<T, R>>() {}.type)
                ?: emptyMap()
        } catch (e: Exception) {
            LogUtil.e("exception when castToMap with $jsonString")
            emptyMap()
        }
    }

    @JvmStatic
    fun toJsonString(target: Any?): String {
        return try {
            gson.toJson(target)
        } catch (e: Exception) {
            null
        } ?: ""
    }
}
