/*
 * Queries the app's own AstrolabeProvider authority and parses the content column of the first row
 * as JSON. Its isServiceEnvDebug and isLogcatOpen booleans are copied into APMRuntimeInfo.
 */
@file:JvmName("APMRuntimeInfoKt")

package com.landaren.astrolabe.monitor

import android.app.Application
import android.net.Uri
import android.util.Log

import org.json.JSONObject

fun getAPMRuntimeInfo(app: Application) {
    // Any failure is swallowed, including a missing column, bad JSON or a missing key, and the
    // timing log is then skipped. If only the second key is missing, isServiceEnvDebug has already
    // been updated and isLogcatOpen has not.
    runCatching {
        val startTime = System.currentTimeMillis()
        val url = Uri.parse("content://${app.packageName}.AstrolabeProvider")
        // use closes the cursor. A null cursor or an empty table skips parsing but the time is
        // still logged.
        app.contentResolver.query(url, null, null, null, null)?.use { cursor -> cursor.apply {
            var content: String
            if (moveToFirst()) {
                content = getString(getColumnIndex("content"))
                JSONObject(content)?.run {
                    APMRuntimeInfo.isServiceEnvDebug = getBoolean(APMRuntimeInfo.IS_SERVICE_ENV_DEBUG)
                    APMRuntimeInfo.isLogcatOpen = getBoolean(APMRuntimeInfo.IS_LOGCAT_OPEN)
                }
            }
        } }
        Log.v(APMRuntimeInfo.TAG, "provider spend time:${System.currentTimeMillis() - startTime} is_service_env_debug:${APMRuntimeInfo.isServiceEnvDebug}")
    }
}
