/*
 * Opens a web dialog over whatever activity the application reports as current, and broadcasts a
 * close event on the uniwebview channel when that dialog leaves the window.
 */
package com.torvinor.module.platform.module.user

import com.torvinor.openapi.ComboApplication
import com.landaren.combo.framework.InvokeNotify

object PersonalInfoViewUtils {

    const val UNI_WEBVIEW = "uniwebview"
    const val UNI_WEBVIEW_CLOSE = "uniwebview://close"

    fun open(url: String) {
        val currentActivity = ComboApplication.getCurrentActivity()
        PersonalInfoWebDialog(currentActivity, url).show()
    }

    fun onClose() {
        InvokeNotify.notify(UNI_WEBVIEW, UNI_WEBVIEW_CLOSE)
    }

}
