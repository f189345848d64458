/*
 * Watches activity lifecycle events. When an activity is created or gets a new intent, it copies
 * the intent's "mhy_push" string extra into the attribution provider.
 */
package com.torvinor.module.push.impl

import com.torvinor.openapi.ComboApplication
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.ComboInternal
import java.util.Observable
import java.util.Observer

object JPushPushInitClosure : Observer {
    override fun update(o: Observable?, arg: Any?) {
        if (arg === ActivityStatus.ON_CREATE || arg === ActivityStatus.ON_NEW_INTENT) {
            val activity = ComboApplication.getCurrentActivity()
            // A missing intent or extra yields null, so the provider value is not updated for that
            // event.
            val pushData = activity.intent?.getStringExtra("mhy_push")
            if (pushData != null) {
                ComboInternal.attributionInternal()?.updateProviderValue("mhy_push", pushData)
            }
        }
    }
}
