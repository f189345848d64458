/*
 * Exposes synchronized static accessors for app context: the game Activity from SDKConfig, the
 * current Activity from ComboApplication, the orientation from SDKInfo, and the app's display
 * label. The label is read through the game Activity's PackageManager and package name, so it
 * depends on gameActivity returning a live Activity.
 */
package com.landaren.combo.channel.plugin

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import com.torvinor.framework.base.SDKConfig
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.info.SDKInfo

import kotlin.jvm.JvmStatic

object AppConfig {

    /**
     * get application name,if you want to get package name,use application context
     * @see gameActivity() && packageName
     */
    val applicationName: String?
        @Synchronized
        @JvmStatic get() {
            var packageManager: PackageManager? = null
            var applicationInfo: ApplicationInfo? = null
            return try {
                packageManager = gameActivity().packageManager
                applicationInfo = packageManager.getApplicationInfo(gameActivity().packageName, 0)
                packageManager.getApplicationLabel(applicationInfo) as String
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

    /**
     * Looked up from SDKConfig on every call and never cached here.
     */
    @Synchronized
    @JvmStatic
    fun gameActivity(): Activity = SDKConfig.getInstance().activity

    @Synchronized
    @JvmStatic
    fun currentActivity(): Activity = ComboApplication.getCurrentActivity()


    /**
     * Read from SDKInfo on each access, so it reflects the current value there.
     */
    val orientation: Int
        @Synchronized
        @JvmStatic get() = SDKInfo.orientation

}
