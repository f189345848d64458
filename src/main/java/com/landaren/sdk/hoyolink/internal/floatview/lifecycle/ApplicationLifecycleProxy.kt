package com.landaren.sdk.hoyolink.internal.floatview.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.landaren.sdk.hoyolink.internal.floatview.control.FloatViewControlImpl
import java.lang.ref.WeakReference

/**
 * The app's activity events for one shown back button: each activity that comes up receives the
 * button, and the one in front is kept for the jump back.
 */
class ApplicationLifecycleProxy(private val control: FloatViewControlImpl) : Application.ActivityLifecycleCallbacks {

    private var topActivity: WeakReference<Activity>? = null

    fun getTopActivity(): WeakReference<Activity>? = topActivity

    fun releaseTopActivity() {
        topActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        control.attachNewActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        topActivity = WeakReference(activity)
        control.attachNewActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (topActivity?.get() === activity) {
            topActivity = null
        }
    }
}
