/*
 * Tracks the app's activity history and foreground state by registering lifecycle callbacks in
 * init, then exposes that state along with application-scoped services. init must run first,
 * because it stores the Application and the start time. Until then app is null, so
 * activityManager, SPImpl and getCustomSPImpl return null, isMainProcess returns false, and the
 * activity stack and path log stay empty. The callbacks push and remove class names on
 * activityStack and append timestamped JSON entries to activityPathCollect, which
 * currentActivityName and currentActivityPathInfo read back.
 */
package com.landaren.astrolabe.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log

import java.text.SimpleDateFormat
import java.util.Stack
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

object BaseUtils {
    private const val activityPathCollectSize = 50

    private var bootTime: Long = 0L
    private var app: Application? = null

    /**
     * Holds class names, not instances, so the same class can appear more than once when several
     * of its instances are alive.
     */
    private val activityStack = Stack<String>()

    private var isAppForeground = false

    /**
     * Both formats are pinned to GMT, so the literal 'Z' in this pattern matches the zone actually
     * used.
     */
    val mTimestampDataFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }
    val mRecordLogTimeDataFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

    /**
     * 收集 App 中切换 Activity 代码导致的状态改变
     */
    private val activityPathCollect = LimitQueue<JSONObject>(
        activityPathCollectSize
    )

    val currentActivityName: String
        get() = if (activityStack.empty()) {
            ""
        } else {
            activityStack.peek()
        }

    val currentActivityPathInfo: String
        get() {
            val jsonArray = JSONArray()
            // The list from fillData is reversed before serializing, so the JSON array lists
            // entries in the opposite order from the one fillData returns.
            activityPathCollect.fillData(
                activityPathCollectSize
            ).asReversed().forEach {
                jsonArray.put(it)
            }
            Log.v(TAG, "CurrentActivityPathInfo:$jsonArray")
            return jsonArray.toString()
        }

    /**
     * Milliseconds since init, and elapsedRealtime keeps counting during deep sleep. Before init
     * bootTime is 0, so this equals the whole elapsedRealtime.
     */
    val pastTime: Long
        get() = SystemClock.elapsedRealtime() - bootTime

    val isApplicationForeground: Boolean
        get() = isAppForeground

    fun init(application: Application) {
        app = application
        bootTime = SystemClock.elapsedRealtime()
        application.registerActivityLifecycleCallbacks(object : EmptyActivityLifecycleCallbacks() {
            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?
            ) {
                activityStack.push(activity.componentName.className)
                activityPathCollect.offer(JSONObject().apply {
                    put("time", getLocalTimestamp())
                    put("content", "${activity.componentName.className} onCreated")
                })
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Pops when the destroyed activity is on top. A name destroyed out of order is
                // removed at its most recent position in the stack.
                if (activityStack.isNotEmpty()) {
                    val lastActivityName = activityStack.peek()
                    if (TextUtils.equals(lastActivityName, activity.componentName.className)) {
                        activityStack.pop()
                    } else {
                        // Example: with the stack [A, B, A] and B destroyed, the top A does not
                        // match, lastIndexOf finds B at index 1 and the stack becomes [A, A]. A
                        // name that is not present leaves the stack unchanged.
                        val index = activityStack.lastIndexOf(activity.componentName.className)
                        if (index >= 0) {
                            activityStack.removeAt(index)
                        }
                    }
                }
                activityPathCollect.offer(JSONObject().apply {
                    put("time", getLocalTimestamp())
                    put("content", "${activity.componentName.className} onDestroyed")
                })
            }

            override fun onActivityResumed(activity: Activity) {
                activityPathCollect.offer(JSONObject().apply {
                    put("time", getLocalTimestamp())
                    put("content", "${activity.componentName.className} onResumed")
                })
            }

            override fun onActivityPaused(activity: Activity) {
                activityPathCollect.offer(JSONObject().apply {
                    put("time", getLocalTimestamp())
                    put("content", "${activity.componentName.className} onPaused")
                })
            }

            override fun onEnterForeground() {
                isAppForeground = true
            }

            override fun onEnterBackground() {
                isAppForeground = false
            }
        })
    }

    fun registerActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        app?.registerActivityLifecycleCallbacks(callback)
    }

    fun unregisterActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        app?.unregisterActivityLifecycleCallbacks(callback)
    }

    val activityManager: ActivityManager?
        get() {
            var manager : ActivityManager?
            try {
                // When app is null the non-null cast throws, and the catch turns that into a null
                // result instead of letting it escape.
                manager = app?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            } catch (e: Throwable) {
                Log.e(TAG, "Throwable:$e")
                manager = null
            }

            return manager
        }

    fun isMainProcess(): Boolean {
        val currentProcessName = getCurrentProcessName()
        // Relies on the main process being named after the package, so any other process, or a
        // call made before init, yields false.
        return currentProcessName == app?.packageName
    }

    val SPImpl: SharedPreferences?
        get() = app?.getSharedPreferences(
            "astrolabe",
            Context.MODE_PRIVATE
        )

    fun getCustomSPImpl(key: String): SharedPreferences? {
        return app?.getSharedPreferences(key, Context.MODE_PRIVATE)
    }
}
