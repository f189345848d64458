/*
 * Helpers for the download module: one sends a data report tagged download_live and enriched with
 * the current account's identifiers, one finds a drawable id for a small icon, and one classifies
 * where the app's task sits among the running tasks. The three functions share the file-level m__m
 * director. When the director claims a function's index, the call is handed to it and the local
 * body is skipped.
 */
package com.torvinor.module.download.utils

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * While this is null, every function here runs its own body. Each function asks about its own
 * fixed index: kibanaReport uses 0, getSmallIconId uses 1 and isAppAlive uses 2.
 */
@JvmField
var m__m: RuntimeDirector? = null

fun kibanaReport(type: String, ext: Map<String, Any?>? = null) {
    val runtimeDirector = m__m
    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
        runtimeDirector.invocationDispatch(0, null, type, ext)
        return
    }
    // The ext entries are put after the two base keys, so an ext carrying "model" or "type"
    // overwrites them. The account fields put afterwards likewise win over ext keys with the same
    // name.
    val data: MutableMap<String, Any?> =
        mutableMapOf("model" to "download_live", "type" to type)
    ext?.let { data.putAll(it) }
    val module = ComboInternal.accountChannelInternal()

    // 填充必要参数
    module.getLoginData()?.openId?.let {
        // Each account field is added only when it is non-null and non-empty, so a missing value
        // leaves the key absent rather than blank.
        if (!TextUtils.isEmpty(it)) {
            data.put("open_id", it)
        }
    }
    module.getRoleId()?.let {
        if (!TextUtils.isEmpty(it)) {
            data.put("uid", it)
        }
    }
    module.getServerId()?.let {
        if (!TextUtils.isEmpty(it)) {
            data.put("region", it)
        }
    }
    // 数据上报
    KibanaDataReport.getInstance().report(data)
}

fun getSmallIconId(context: Context): Int {
    val runtimeDirector = m__m
    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
        return runtimeDirector.invocationDispatch(1, null, context) as Int
    }
    // 获取application icon
    var iconId = 0
    // getIdentifier returns 0 when the package has no drawable of that name, and that falls
    // through to the application icon below.
    try {
        iconId = context.resources.getIdentifier(
            "combo_download_icon", "drawable", context.applicationInfo
                    .packageName
        )
    } catch (e: Exception) {
        ComboLog.w("getSmallIconId error", e)
    }
    if (iconId == 0) {
        iconId = context.applicationInfo.icon
    }
    // 找不到默认返回application
    return iconId
}

/**
 * @return 0: not alive，1:top alive，2:buttom alive
 */
fun isAppAlive(context: Context): Int {
    val runtimeDirector = m__m
    if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
        return runtimeDirector.invocationDispatch(2, null, context) as Int
    }
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningTaskInfo = am.getRunningTasks(20)
    // Tasks come most recent first. A match at index 0 gives 1, a match further down the first 20
    // tasks gives 2, and no match gives 0.
    if (runningTaskInfo.isNotEmpty() && runningTaskInfo[0].topActivity!!.packageName == context.applicationInfo.packageName) {
        return 1
    }
    for (info in runningTaskInfo) {
        if (info.topActivity!!.packageName == context.applicationInfo.packageName) {
            return 2
        }
    }
    return 0
}
