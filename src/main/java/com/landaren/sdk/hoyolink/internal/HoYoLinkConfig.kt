/*
 * Singleton that the host app calls to wire up deep-link handling. The host attaches its
 * Application, and sets colors and a launch listener before any launch is analyzed. Each activity
 * launch with a data URI then goes through analyzeUri. That method notifies the listener and
 * reports the launch. When the URI names a known channel and a backurl with a known scheme, it
 * asks FloatViewManager to show a floating back button that returns to that URL. The area value is
 * only held here for other code to read back.
 */
package com.landaren.sdk.hoyolink.internal

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.util.Log
import com.landaren.sdk.hoyolink.const_.Area
import com.landaren.sdk.hoyolink.const_.IAppLaunchEvent
import com.landaren.sdk.hoyolink.const_.LaunchType
import com.landaren.sdk.hoyolink.internal.config.MarketingChannel
import com.landaren.sdk.hoyolink.internal.config.MarketingUtils
import com.landaren.sdk.hoyolink.internal.config.QueryConst
import com.landaren.sdk.hoyolink.internal.floatview.FloatViewManager
import com.landaren.sdk.hoyolink.internal.network.DataUpload

object HoYoLinkConfig {

    private const val TAG = "HoYoLink"

    /**
     * Set only through registerAppLaunchListener; while it is null, launches are still reported
     * but no callback runs.
     */
    var appLaunchEvent: IAppLaunchEvent? = null
        private set

    /**
     * 当前所属区域 OVERSEA海外 ｜ MAINLAND大陆
     */
    private var mCurrentArea: Area? = null

    val currentArea: Area?
        get() = mCurrentArea

    /**
     * 请在Application注入,内部处理了悬浮球的生命周期，如果不注入Application，无法做到返回按钮的拦截
     */
    fun attachApplication(application: Application) = FloatViewManager.attachApplication(application)

    /**
     * 设置悬浮球颜色
     *
     * @param bgColor   背景颜色
     * @param textColor 文字颜色
     */
    fun setFloatIconColor(bgColor: String?, textColor: String?) =
        FloatViewManager.setFloatIconColor(bgColor, textColor)

    /**
     * 监听打点信息，提供给宿主工程使用（内部完成数据上报，不需要宿主工程上报）
     */
    fun registerAppLaunchListener(appLaunchEvent: IAppLaunchEvent?) {
        this.appLaunchEvent = appLaunchEvent
    }

    fun analyzeUri(activity: Activity?, launchType: LaunchType = LaunchType.ON_CREATE) {
        val uri = activity?.intent?.data
        try {
            if (uri != null) {
                Log.i(TAG, "uri is $uri")
                appLaunchEvent?.onAppLaunch(launchType, uri)

                // This report is sent before the channel and backurl checks, so every launch with
                // a data URI is reported even if no button follows.
                DataUpload.reportAppLaunch(activity, launchType, uri.toString())
                // 获取utm
                uri.getQueryParameter(QueryConst.UTM)
                val channelName = uri.getQueryParameter(QueryConst.CHANNEL)
                val backUrl = uri.getQueryParameter(QueryConst.BACK_URL)
                if (channelName.isNullOrEmpty() || backUrl.isNullOrEmpty()) {
                    Log.w(TAG, "null query,channel:$channelName|backUrl:$backUrl")
                    return
                }
                val backUrlUri = Uri.parse(backUrl) ?: let {
                    Log.i(TAG, "backUrlUri is null")
                    return
                }
                val channel = MarketingUtils.getChannelInfo(channelName)
                if (channel == null) {
                    Log.i(TAG, "not support channel:$channelName")
                    return
                }
                val app = MarketingUtils.getAppInfo(backUrlUri.scheme)
                if (app == null) {
                    Log.i(TAG, "not support scheme:${backUrlUri.scheme}")
                    return
                }
                var backButtonName = channel.backButtonName
                if (channel == MarketingChannel.TOUTIAO) {
                    backButtonName = app?.backButtonName ?: ""
                }
                // 显示返回按钮
                FloatViewManager.showBackButton(activity!!, backButtonName, backUrlUri)
            }
        } catch (e: Exception) {
            Log.i(TAG, "analyzeUri exception:$e")
        }
        // This runs after the try block, so a missing URI is only logged, and the listener and
        // report are both skipped.
        uri ?: Log.i(TAG, "uri is null")
    }

    fun setCurrentArea(area: Area) {
        mCurrentArea = area
    }

}
