/*
 * Lists the kinds of web view that events are reported under, each carrying the string sent as
 * webview_type.
 */
package com.torvinor.support.basewebview.h5log

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

enum class WebviewType(webviewType: String) {
    //Activity 的webview
    WEBVIEW_TYPE_ACTIVITY("webview_type_activity"),
    // 公告 webview
    WEBVIEW_TYPE_NOTICE("webview_type_notice"),
    // UA webview
    WEBVIEW_TYPE_UA("webview_type_ua"),
    // Toolbar 以及Channel contractHelper中webview
    WEBVIEW_TYPE_MDK_OR_CHANNEL("webview_type_mdk_or_channel");

    /**
     * The getter returns the constructor string unless m__m is set with isRedirect(0) true, in
     * which case invocationDispatch supplies the value, cast to String.
     */
    val webviewType: String = webviewType
        get() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
