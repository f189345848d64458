package com.landaren.platform.sdk.devicefp

import com.landaren.platform.sdk.devicefp.bean.ConfigInfo
import org.json.JSONObject

/**
 * Reads the getExtList answer's data: {"ext_list": ["board", "oaid", ...]} into a ConfigInfo; the
 * GET request sends no body, so the request side is passed through.
 */
internal class LoadPropertiesListConverter : NetEngine.IConverter<String, ConfigInfo> {
    override fun requestToString(request: String): String = request

    override fun stringToResponse(response: String): ConfigInfo {
        val configInfo = ConfigInfo()
        val extList = JSONObject(response).optJSONArray("ext_list") ?: return configInfo
        for (i in 0 until extList.length()) {
            configInfo.propertiesList.add(extList.optString(i))
        }
        return configInfo
    }
}
