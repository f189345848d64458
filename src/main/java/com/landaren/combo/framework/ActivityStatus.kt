/*
 * Enumerates activity lifecycle and callback events, with nullable fields on each constant that
 * hold the arguments of the callback behind it; the nested data classes give those arguments their
 * shape.
 */
package com.landaren.combo.framework

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

enum class ActivityStatus {
    UNKNOWN,
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_RESTART,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_NEW_INTENT,
    ON_REQUEST_PERMISSION_RESULT, //请求权限的回调
    ON_ATTACHED_TO_WINDOW,
    ON_DETACHED_TO_WINDOW,
    ON_ACTIVITY_RESULT, //startActivityForResult 的回调
    ON_SAVE_INSTANCE_STATE, //数据保存
    ON_CONFIGURATION_CHANGED, //配置改变的回调
    ON_BACK_PRESSED; //返回键点击时回调


    /**
     * Enum constants are single shared instances, so a value set here stays on that constant until
     * overwritten and is seen by every holder of it.
     */
    var intentData: IntentData? = null

    var requestPermissionResultData: RequestPermissionResultData? = null
    var activityResultData: ActivityResultData? = null
    var onSaveInstanceStateData: OnSaveInstanceStateData? = null
    var onConfigurationChangedData: OnConfigurationChanged? = null

    data class IntentData(val intent: Intent? = null)
    data class RequestPermissionResultData(
        val requestCode: Int? = null,
        val permission: List<String>? = null,
        val grantResult: IntArray? = null
    )

    /**
     * requestCode and resultCode have no defaults, unlike the other payload classes, where every
     * field defaults to null.
     */
    data class ActivityResultData(
        val requestCode: Int,
        val resultCode: Int,
        val data: Intent? = null
    )

    data class OnSaveInstanceStateData(val outState: Bundle? = null)
    data class OnConfigurationChanged(val newConfig: Configuration? = null)
}
