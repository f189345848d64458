/*
 * Reacts to activity lifecycle notifications: only when the pushed value is the ON_DESTROY status,
 * matched by identity, does it fetch the application-wide context and pass it to stop.
 */
package com.torvinor.module.download

import android.content.Context
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.framework.ActivityStatus
import java.util.Observable
import java.util.Observer

/**
 * Stops the live service when the observed activity is destroyed.
 */
object DownloadActivityObserver : Observer {

    override fun update(observable: Observable?, o: Any?) {
        if (o === ActivityStatus.ON_DESTROY) {
            val context: Context = ComboApplication.getContext()
            stop(context)
        }
    }
}
