/*
 * Counts started activities in onActivityStarted and onActivityStopped to find the transitions; a
 * subclass overriding either without calling super stops the hooks firing.
 */
package com.landaren.astrolabe.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity callbacks that do nothing by default, plus the app's move to the foreground (first
 * started activity) and to the background (last stopped one).
 */
open class EmptyActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    private var startedCount = 0

    /**
     * Set when an activity stops for a configuration change such as rotation, so the stop that
     * drops the count to 0 and the restart back to 1 fire neither hook.
     */
    private var isChangingConfigurations = false

    open fun onEnterForeground() {}

    open fun onEnterBackground() {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1 && !isChangingConfigurations) {
            onEnterForeground()
        }
        isChangingConfigurations = false
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        isChangingConfigurations = activity.isChangingConfigurations
        // Keeps the count from going negative on a stop with no matching start.
        if (startedCount > 0) {
            startedCount--
            if (startedCount == 0 && !isChangingConfigurations) {
                onEnterBackground()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
