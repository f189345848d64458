/*
 * Keeps caller-supplied custom string pairs in a concurrent map and caps the total size by
 * character count. setCustomKey is the entry point and swallows any Throwable from the inner
 * check. getCustomKeys hands out a read-only view of the live map, so later writes show up in it.
 */
package com.landaren.astrolabe.crash_plugin.meta

import com.landaren.astrolabe.log.log
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class CallerCustomData {
    companion object {
        private const val TAG = "CallerCustomData"
        // limit for the JSON map plus a single message, key included
        private const val MAX_ATTRIBUTE_VALUE_LENGTH = 3 * 1024 * 2

    }

    private val attributes = ConcurrentHashMap<String, String>()

    private fun setCustomKeyInner(key: String?, value: String?) {
        // 检查key
        if (key.isNullOrEmpty()) {
            log.w(TAG, "CustomData key must not be null or empty");
            return;
        }

        // 计算字符数
        val messageLength = (value?.length ?: 0) + key.length
        // The JSON text includes braces, quotes and any old value for the same key. A map of 6000
        // characters plus a 10-character key and a 200-character value gives 6210, which is over
        // 6144, so the pair is dropped.
        val mapLength = JSONObject(attributes.toMap()).toString().length
        val total = messageLength + mapLength
        if (total > MAX_ATTRIBUTE_VALUE_LENGTH) {
            log.w(TAG, "CustomData exceeded the length limit, key: $key, current map length: $mapLength byte, current message length: $messageLength byte, limit: $MAX_ATTRIBUTE_VALUE_LENGTH byte")
            return;
        }
        // a null value is stored as an empty string
        attributes.put(key, value ?: "")
        log.i(TAG, "current CustomData length = ${JSONObject(attributes.toMap()).toString().length}" )
    }

    fun setCustomKey(key: String?, value: String?) {
        try {
            setCustomKeyInner(key, value)
        } catch (e: Throwable) {
            // ignored
        }
    }

    fun getCustomKeys() : Map<String, String> {
        return Collections.unmodifiableMap(attributes)
    }
}
