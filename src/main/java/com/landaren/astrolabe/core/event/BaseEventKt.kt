/*
 * Builds the root JSON body shared by every event: service identifiers, message id, send time and
 * the nested upload content, plus an optional Base64 dump.
 */
package com.landaren.astrolabe.core.event

import android.util.Base64

import org.json.JSONObject

fun buildRootRequestParams(
    info: IServiceInfo,
    uploadContent: Map<String, Any>,
    msgId: String,
    dump: ByteArray? = null
): JSONObject {
    return mutableMapOf<String, Any>(
        BaseEvent.KEY_APPLICATION_ID to info.getApplicationId(),
        BaseEvent.KEY_APPLICATION_NAME to info.getApplicationName(),
        BaseEvent.KEY_MSG_ID to msgId,
        BaseEvent.KEY_EVENT_TIME to (System.currentTimeMillis() / 1000).toString(),
        BaseEvent.KEY_EVENT_ID to info.getEventId(),
        BaseEvent.KEY_EVENT_NAME to info.getEventName(),
        BaseEvent.KEY_UPLOAD_CONTENT to uploadContent
    ).also { m ->
        dump?.also {
            // If encoding fails, the error is printed and the dump key is left out instead of
            // failing the whole request.
            val dumpData = try {
                Base64.encodeToString(it, Base64.DEFAULT)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
            dumpData?.also { d -> m[BaseEvent.KEY_DUMP] = d }
        }
    }.let { m ->
        JSONObject(m.toMap())
    }
}
