/*
 * Gson-mapped payload whose toJSON parses the data string into a JSONObject, returning an empty
 * object when parsing fails.
 */
package com.landaren.platform.account.sdk.entity

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

data class AigisEntity(
    @SerializedName("data")
    val data: String?,

    @SerializedName("mmt_type")
    val mmtType: Int,

    @SerializedName("session_id")
    val sessionId: String?
) {
    fun toJSON(): JSONObject {
        var jsonObject = JSONObject()
        try {
            // Null data becomes an empty string, which JSONObject rejects, so the empty default is
            // returned.
            jsonObject = JSONObject(data ?: "")
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return jsonObject
    }
}
