package com.landaRen.sdk

import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaren.combo.framework.ActivityStatus
import java.util.Observable
import java.util.Observer

/**
 * The game activity's pause hides the shown web views, and its resume shows again those that the
 * pause hid.
 */
object WebViewActivityObserver : Observer {
    override fun update(o: Observable?, status: Any?) {
        when (status) {
            ActivityStatus.ON_PAUSE -> MiHoYoWebview.hideDueToLifeCycle()
            ActivityStatus.ON_RESUME -> MiHoYoWebview.showDueToLifeCycle()
            else -> {
            }
        }
    }
}
