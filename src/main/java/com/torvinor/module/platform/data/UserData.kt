/*
 * Holds a signed-in account's identifiers, session token, flags and a JSON string of extra fields.
 * toDataJSON merges these with SDK-wide app, channel and device values into one flat map, and
 * getDataByKey reads a single extra field.
 */
package com.torvinor.module.platform.data

import android.text.TextUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import org.json.JSONException
import org.json.JSONObject

class UserData {

    var comboId: Long = 0
    var openId: String = ""
    var token: String = ""
    var heartBeat: Boolean? = false
    var data: String = ""
    var accountType: Int = 0
    var guest: Boolean = false
    var isNewAccount: Boolean? = null
    var channelToken: String = ""

    /**
     * Parses data afresh on each call and returns null for an absent key; data that is not a JSON
     * object makes this throw JSONException, since there is no catch here.
     */
    fun getDataByKey(key: String): Any? {
        val jsonObject = JSONObject(data)
        return if (jsonObject.has(key)) {
            jsonObject.get(key)
        } else {
            null
        }
    }

    fun toDataJSON(): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        map["app_id"] = SDKInfo.envInfo.appId
        map["channel_id"] = SDKInfo.channelId
        map["combo_id"] = comboId
        map["open_id"] = openId
        map["combo_token"] = token
        map["device_id"] = SDKInfo.deviceId()
        map["heartbeat"] = heartBeat
        map["account_type"] = accountType
        map["asterisk_name"] = ComboInternal.accountChannelInternal().getAsteriskAccountName()

        // Extra keys are copied after the fixed fields, so a key such as "open_id" in data
        // overwrites the fixed value; a parse error leaves only the fixed fields.
        if (!TextUtils.isEmpty(data)) {
            try {
                val jsonObject = JSONObject(data)
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = jsonObject.get(key)
                    map[key] = value
                }
            } catch (e: JSONException) {
                //ignore data parse error
            }
        }
        return map
    }
}
