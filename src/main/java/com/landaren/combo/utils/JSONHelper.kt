/*
 * Wraps one lazily created Gson for encoding and decoding objects, and turns Gson output into an
 * org.json JSONObject. Parse failures are logged to the combo_json logger and become null or an
 * empty JSONObject instead of being thrown.
 */
package com.landaren.combo.utils

import com.google.gson.Gson
import com.landaren.combo.log.LoggerFactory

import java.lang.reflect.Type

import org.json.JSONObject

object JSONHelper {
    private val logger by lazy { LoggerFactory.getLogger("combo_json") }
    private val gson by lazy { Gson() }

    /**
     * 对象编码成Json
     */
    fun toJSONString(any: Any?): String {



        // Null input gives an empty string, not the text "null".
        return any?.let { gson.toJson(any) } ?: ""
    }

    fun <T> fromJSON(jsonString: String, clazz: Class<T>): T? {



        return try {
            gson.fromJson(jsonString, clazz)
        } catch (ignore: Exception) {
            logger.e(ignore.stackTraceToString())
            null
        }
    }

    /**
     * This overload serves generic targets such as a list of some class, which a Class token
     * cannot describe.
     */
    fun <T> fromJSON(jsonString: String, typeOfT: Type): T? {



        return try {
            gson.fromJson(jsonString, typeOfT)
        } catch (ignore: Exception) {
            logger.e(ignore.stackTraceToString())
            null
        }
    }

    fun obj2JSONObject(obj: Any?): JSONObject {



        return if (obj == null) {
            JSONObject()
        } else try {
            // Goes through Gson text. An object that Gson writes as an array or primitive makes
            // JSONObject throw, which ends in an empty JSONObject.
            JSONObject(toJSONString(obj))
        } catch (ignore: Exception) {
            logger.e(ignore.stackTraceToString())
            JSONObject()
        }
    }
}
