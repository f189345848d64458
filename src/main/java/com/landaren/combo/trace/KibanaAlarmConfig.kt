/*
 * Decides whether a request with a given HTTP code and URL should be reported, using the
 * "network_report_config" entry of the production config. A hotfix patch may take over first;
 * otherwise reporting needs a non-empty URL, enable equal to 1, no listed path in the URL, and a
 * code absent from status_codes.
 */
package com.landaren.combo.trace

import android.text.TextUtils
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object KibanaAlarmConfig {

    // set by the hotfix runtime to redirect calls to a patch
    @JvmField
    var m__m: RuntimeDirector? = null

    fun needReport(httpCode: Int?, url: String?): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            // When the patch redirects index 0, its result replaces the whole check.
            return director.invocationDispatch(0, this, httpCode, url) as Boolean
        }

        //without config
        if (!ConfigCenter.prodConfig().config.containsKey("network_report_config")) {
            return false
        }

        // url为空
        if (TextUtils.isEmpty(url)) {
            return false
        }

        // Example: with status_codes [404], code 500 returns true and code 404 returns false.
        try {
            val reportConfig = JSONObject(
                JSONHelper
                    .toJSONString(ConfigCenter.prodConfig().config["network_report_config"] ?: "")
            )

            //not enable
            if (reportConfig.optInt("enable", -1) != 1) {
                // A missing enable key reads as -1, so reporting stays off.
                return false
            }

            //unneeded url company path
            GsonUtils.toList(reportConfig.optString("url_paths"), String::class.java)
                .let { unUrlPaths ->
                    unUrlPaths.forEach { urlPath ->
                        if (url?.contains(urlPath) == true) {
                            // Matching is by substring, so a listed path anywhere in the URL
                            // excludes it.
                            return false
                        }
                    }
                }

            //block httpCodes
            GsonUtils.toList(reportConfig.optString("status_codes"), Int::class.java)
                .let { httpCodes ->
                    return !httpCodes.contains(httpCode)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Also reached after any exception in parsing, so a failure never reports.
        return false
    }
}
