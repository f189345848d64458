/*
 * Finds the class of the app's launch activity by asking the package manager for this package's
 * launch intent and loading the class named by its component. It returns null for a null context,
 * a missing intent or component, or any exception; only an exception is logged.
 */
package com.torvinor.support.base.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.landaRen.support.utils.LogUtils

/**
 * Activity相关工具
 */
object ActivityUtils {

    /**
     * 获取应用入口Activity
     */
    fun getLauncherActivity(context: Context?): Class<*>? {
        if (context == null) {
            return null
        }
        return try {
            val pm = context.packageManager
            val intent: Intent? = pm.getLaunchIntentForPackage(context.packageName)
            val component: ComponentName? = intent?.component
            // Class.forName uses the caller's class loader; a class that cannot be found throws
            // and is caught below.
            component?.className?.let { className ->
                Class.forName(className)
            }
        } catch (e: Exception) {
            LogUtils.w("getLauncherActivity error ,e:${e.message}")
            null
        }
    }
}
