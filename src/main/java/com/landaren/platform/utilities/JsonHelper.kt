/*
 * Gson wrappers that catch every exception and return an empty string, null or a possibly partial
 * list instead of throwing.
 */
package com.landaren.platform.utilities

import com.google.gson.Gson
import com.google.gson.JsonParser

object JsonHelper {

    /**
     * Created on first use and shared by toJSONString and fromJSON; toMaps and toList build a new
     * Gson on each call.
     */
    private val gson by lazy { Gson() }

    fun toJSONString(any: Any?): String {
        if (any == null) return ""
        return try {
            gson.toJson(any)
        } catch (e: Exception) {
            ""
        }
    }

    fun <T> fromJSON(jsonString: String, clazz: Class<T>) : T? {
        return try {
            gson.fromJson(jsonString, clazz)
        } catch (e : Exception){
            e.printStackTrace()
            null
        }
    }

    fun <T> toMaps(jsonString: String?): Map<String, T>? {
        return try {
            Gson().fromJson(jsonString, GsonTypeToken<Map<String, T>>().type)
        } catch (e: Exception) {
            null
        }
    }

    fun <T> toList(jsonString: String?, clazz: Class<T>?): List<T> {
        val list = mutableListOf<T>()
        return try {
            // Elements convert one by one, so if the third fails, the first two are returned;
            // non-array or null input yields an empty list.
            JsonParser.parseString(jsonString).asJsonArray.forEach { jo ->
                list.add(Gson().fromJson(jo, clazz))
            }
            list
        }catch(e: Exception){
            e.printStackTrace()
            list
        }
    }
}
