/*
 * Defines application-level callbacks for creation and foreground/background changes, with default
 * bodies that only log.
 */
package com.landaren.combo.channel.plugin

import android.app.Application
import com.torvinor.framework.utils.ComboLog

interface IApplicationLifeCycle {
    /**
     * This logs "onCreate", the same text as the Activity callback.
     */
    fun onAppCreate(context: Application) {
        ComboLog.i("onCreate")
    }

    fun onAppForward() {
        ComboLog.i("onAppForward")
    }

    fun onAppBackground() {
        ComboLog.i("onAppBackground")
    }
}
