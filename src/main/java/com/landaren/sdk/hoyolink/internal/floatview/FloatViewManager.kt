/*
 * Holds at most one floating back-button controller, plus the colors it should use.
 * attachApplication forwards every activity lifecycle event to whichever controller is current, so
 * the button can follow activity changes. Before showBackButton is first called, those events are
 * dropped. setFloatIconColor must run before showBackButton for the colors to apply, because the
 * colors are read only when a controller is created.
 */
package com.landaren.sdk.hoyolink.internal.floatview

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import com.landaren.sdk.hoyolink.internal.floatview.control.FloatViewControlImpl

// 悬浮球控制类，悬浮球颜色设置
object FloatViewManager {

    private var mFloatButtonBGColor: String? = null
    private var mFloatButtonTextColor: String? = null

    /**
     * Replaced on each showBackButton call; null until the first one.
     */
    private var currentFloatViewControl: FloatViewControlImpl? = null

    fun attachApplication(application: Application) {
        // SDK内部管理生命周期
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentFloatViewControl?.mAppLifecycleProxy?.onActivityCreated(activity, savedInstanceState)
            }

            override fun onActivityStarted(activity: Activity) {
                currentFloatViewControl?.mAppLifecycleProxy?.onActivityStarted(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                currentFloatViewControl?.mAppLifecycleProxy?.onActivityResumed(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                currentFloatViewControl?.mAppLifecycleProxy?.onActivityPaused(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                currentFloatViewControl?.mAppLifecycleProxy?.onActivityStopped(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                currentFloatViewControl?.mAppLifecycleProxy?.onActivitySaveInstanceState(activity, outState)
            }

            override fun onActivityDestroyed(activity: Activity) {
                currentFloatViewControl?.mAppLifecycleProxy?.onActivityDestroyed(activity)
            }
        })
    }

    fun setFloatIconColor(bgColor: String?, textColor: String?) {
        mFloatButtonBGColor = bgColor
        mFloatButtonTextColor = textColor
    }

    fun showBackButton(activity: Activity, buttonText: String, backUri: Uri) {
        // Cancels the previous controller before the reference is overwritten, since afterwards it
        // can no longer be reached from here.
        currentFloatViewControl?.cancel()
        currentFloatViewControl = FloatViewControlImpl().apply {
            initConfig(activity, buttonText, backUri, mFloatButtonTextColor, mFloatButtonBGColor)
        }
    }
}
