/*
 * Routes string-named calls from a bridge to launch-time features: permission checks and requests,
 * notifications, the user agreement, test switches, OAID, the consent banner and headset Bluetooth
 * permission. Dispatcher.invoke handles calls that answer through a callback id, and
 * Dispatcher.invokeReturn handles calls whose answer is returned as a string. Most methods pass
 * their raw parameter string straight to LaunchHandler.instance or to an optional internal module
 * fetched from ComboInternal. When an optional module is null, most calls do nothing and send no
 * reply, but the headset and consent paths still answer. The string constants are the function
 * names the dispatcher matches on.
 */
package com.torvinor.framework

import android.app.Application
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.launch.LaunchHandler
import com.torvinor.framework.module.launch.Permission
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.trace.KibanaDataReport
import org.json.JSONObject

object LaunchModule : ILaunchModuleInternal {

    object Dispatcher : IComboDispatcher {
        /**
         * Null params become "", and any text that is not a JSON object falls back to an empty
         * JSONObject. For example, null becomes "", JSONObject("") throws, so json is empty. Then
         * optString("level") yields "", and showConsentBanner reports "level is null or empty".
         * Every other branch receives the raw string, not the parsed object.
         */
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            @Suppress("NAME_SHADOWING")
            val params = params ?: ""
            val json = try {
                JSONObject(params)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                SHOW_USER_AGREEMENT -> {
                    showUserAgreement(DefaultInvokeCallback(callbackId, SHOW_USER_AGREEMENT))
                }
                ENABLE_AUTO_TEST -> {
                    enableAutoTest(params)
                }
                ENABLE_ALL_AUTO_TEST -> {
                    setGlobalAutoTest(params)
                }
                ENABLE_UI_AUTO_TEST -> {
                    enableUiAutoTest(params)
                }
                ENABLE_OAID -> {
                    enableOAID(params)
                }
                REQUEST_PERMISSION -> {
                    requestPermission(
                        params, DefaultInvokeCallback(callbackId, REQUEST_PERMISSION)
                    )
                }
                REQUEST_MULTI_PERMISSION -> {
                    requestMultiPermission(
                        params, DefaultInvokeCallback(callbackId, REQUEST_MULTI_PERMISSION)
                    )
                }
                OPEN_NOTIFICATION_SETTING -> {
                    openNotificationSetting()
                }
                SHOW_NOTIFICATION -> {
                    showNotification(params)
                }
                DEL_NOTIFICATION -> {
                    deleteNotification(params)
                }
                SHOW_USER_AGREEMENT_WITH_PARAMETERS -> {
                    showUserAgreementWithParams(
                        params,
                        DefaultInvokeCallback(callbackId, SHOW_USER_AGREEMENT_WITH_PARAMETERS)
                    )
                }
                REQUEST_HEADSET_BLUETOOTH_PERMISSION -> {
                    requestHeadSetPermission(
                        DefaultInvokeCallback(
                            callbackId, REQUEST_HEADSET_BLUETOOTH_PERMISSION
                        )
                    )
                }
                OPEN_URL -> {
                    openUrl(params)
                }
                SHOW_CONSENT_BANNER -> {
                    showConsentBanner(
                        json.optString(SHOW_CONSENT_BANNER_PARAM_LEVEL),
                        DefaultInvokeCallback(callbackId, SHOW_CONSENT_BANNER)
                    )
                }
                else -> {
                    // A negative callbackId gets no error reply for an unknown name; otherwise the
                    // caller receives INVOKE_NO_SUCH_METHOD with the function name in the message.
                    if (callbackId >= 0) {
                        val msg = "no such method: $functionName found in combo."
                        DefaultInvokeCallback(callbackId, "").callback(IInvokeCallback.INVOKE_NO_SUCH_METHOD, msg)
                    }
                }
            }
        }

        /**
         * Boolean results are turned into "true"/"false", and the disk branch returns a byte count
         * as text. An unknown name returns a JSON error string with ret "-10" and this class's
         * name instead of throwing.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            @Suppress("NAME_SHADOWING")
            val params = params ?: ""
            try {
                JSONObject(params)
            } catch (e: Exception) {
                JSONObject()
            }
            return when (functionName) {
                IS_NOTIFICATION_OPEN -> {
                    isNotificationOpen().toString()
                }
                IS_MULTI_PERMISSION_OPEN -> {
                    isMultiPermissionOpen(params).toString()
                }
                GET_DISK_FREE_SPACE -> {
                    getDiskFreeSpace().toString()
                }
                IS_PERMISSION_OPEN -> {
                    isPermissionOpen(params).toString()
                }
                IS_HEADSET_BLUETOOTH_PERMISSION_OPEN -> {
                    headSetBluetoothPermissionOpen(params).toString()
                }
                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: " + functionName + " found in " + javaClass.name + "\"}"
                }
            }
        }
    }

    //<editor-fold desc="// 仅供调试使用 主要用于消解登陆验证码以及某些测试行为">
    override fun setGlobalAutoTest(param: String?) {

        // Stores the global test flag in LaunchHandler; isGlobalAutoTest reads the same state
        // back.
        LaunchHandler.instance.setGlobalAutoTest(param)
    }

    /**
     * The answer comes from LaunchHandler, which decides whether a call named invokeFuncName
     * should be served by mockFunctionDueAutoTest.
     */
    override fun needMockFunction(invokeFuncName: String): Boolean {
        return LaunchHandler.instance.needMockFunction(invokeFuncName)
    }

    override fun mockFunctionDueAutoTest(
        invokeFuncName: String,
        index: Int,
        isInvokeReturn: Boolean
    ): String {
        // index and isInvokeReturn are passed through unchanged, so LaunchHandler can produce a
        // mock for either the callback path or the return path.
        return LaunchHandler.instance.mockFunctionDueAutoTest(invokeFuncName, index, isInvokeReturn)
    }

    /** Debug测试使用，隐藏方法 */
    const val ENABLE_ALL_AUTO_TEST = "enable_all_auto_test"

    //</editor-fold>

    //<editor-fold desc="// 仅供调试使用 设置跳过标记">

    /** 设置用户协议模块的跳过标记 */
    fun enableAutoTest(param: String?) {
        // Kotlin's String?.toBoolean is true only for "true" ignoring case. So "TRUE" sets the
        // flag, while "1", "yes" or null clear it. If the user agreement module is null, nothing
        // happens.
        ComboInternal.uaInternal()?.setSkipFlag(param.toBoolean())
    }

    /** Debug测试使用，隐藏方法 */
    const val ENABLE_AUTO_TEST = "enable_auto_test"

    //</editor-fold>

    //<editor-fold desc="// 设置 UI Auto Test开关">

    /**
     * 设置 UI Auto Test开关
     */
    fun enableUiAutoTest(param: String?) {
        // The same parsing applies: only "true" in any case enables the UI test header, and any
        // other value, including null, disables it.
        LaunchHandler.instance.addHeaderForUiTest(param.toBoolean())
    }

    /** Debug测试使用，隐藏方法 */
    const val ENABLE_UI_AUTO_TEST = "enable_ui_auto_test"
    //</editor-fold>

    //<editor-fold desc="// 设置 OAID开关">

    /**
     * 设置 OAID开关
     *
     * @param param "true"为开启，其他为关闭
     */
    fun enableOAID(param: String?) {
        // Skipped silently when the OAID module is null; any param other than a case-insensitive
        // "true" disables it.
        ComboInternal.oaidInternal()?.setEnable(param.toBoolean())
    }

    /** Debug测试使用，隐藏方法 */
    const val ENABLE_OAID = "enable_oaid"

    //</editor-fold>

    //<editor-fold desc="// 权限申请">

    /**
     * 返回权限是否开启
     *
     * @param params PermissionSingleParams
     * @return value为"true"/"false"
     */
    fun isPermissionOpen(params: String?): Boolean {
        // The raw JSON string is passed unparsed; LaunchHandler reads the permission from it.
        return LaunchHandler.instance.isPermissionOpen(params)
    }

    const val IS_PERMISSION_OPEN = "is_permission_open"

    /**
     * 权限请求
     *
     * @param params  PermissionSingleParams
     * @param callback
     */
    fun requestPermission(params: String?, callback: IInvokeCallback) {
        // LaunchHandler owns the request and reports the result through callback.
        LaunchHandler.instance.requestPermission(params, callback)
    }

    const val REQUEST_PERMISSION = "request_permission"

    /**
     * 返回一组权限是否全部开启
     *
     * @param params PermissionMultiParams
     * @return value为"true"/"false"
     */
    @Suppress("FunctionName")
    fun isMultiPermissionOpen(params: String?): Boolean {
        // The result is true only if LaunchHandler finds every permission in the set granted, per
        // the documented contract.
        return LaunchHandler.instance.isMultiPermissionOpen(params)
    }

    const val IS_MULTI_PERMISSION_OPEN = "is_multi_permission_open"

    /**
     *
     * 一组权限请求
     *
     * @param params  PermissionMultiParams
     * @param callback
     */
    fun requestMultiPermission(params: String?, callback: IInvokeCallback) {
        // The whole permission set goes to LaunchHandler in one request, and it answers once
        // through callback.
        LaunchHandler.instance.requestMultiPermission(params, callback)
    }

    /** 权限请求类型 */
    const val REQUEST_MULTI_PERMISSION = "request_multi_permission"

    //</editor-fold>

    //<editor-fold desc="// 获取磁盘剩余存储空间(bytes)">

    /**
     * 获取外置存储空间的剩余空间
     *
     * @return 剩余磁盘空间，单位bytes
     */
    fun getDiskFreeSpace(): String {
        // File.getFreeSpace returns the bytes free on the partition holding this path, or 0 if the
        // path names no partition.
        val sdDir = Environment.getExternalStorageDirectory()
        return sdDir.freeSpace.toString()
    }

    const val GET_DISK_FREE_SPACE = "get_disk_free_space"

    //</editor-fold>

    //<editor-fold desc="// 推送">

    /**
     * 通知权限是否开启
     */
    fun isNotificationOpen(): Boolean {
        // The activity held in SDKConfig serves as the context for reading the app-level
        // notification switch.
        val manager = NotificationManagerCompat.from(SDKConfig.instance.activity)
        return manager.areNotificationsEnabled()
    }

    const val IS_NOTIFICATION_OPEN = "is_notification_open"

    /**
     * 打开notification settings 页
     */
    fun openNotificationSetting() {
        // The settings page is opened by LaunchHandler; no result comes back.
        LaunchHandler.instance.openNotificationSetting()
    }

    const val OPEN_NOTIFICATION_SETTING = "open_notification_setting"

    /**
     * 推送
     *
     * @param params [PushParam]
     */
    fun showNotification(params: String?) {
        // params is a JSON string that LaunchHandler parses; nothing is reported back.
        LaunchHandler.instance.showNotification(params)
    }

    const val SHOW_NOTIFICATION = "show_notification"

    /**
     * 删除推送
     *
     * @param params [PushParam]
     */
    @Suppress("FunctionName")

    fun deleteNotification(params: String?) {
        // The call maps to LaunchHandler.delNotification with the same raw params.
        LaunchHandler.instance.delNotification(params)
    }

    const val DEL_NOTIFICATION = "del_notification"

    //</editor-fold>

    //<editor-fold desc="// OpenUrl">

    /**
     * 打开URL
     */
    fun openUrl(params: String?) {
        // The raw params string goes to LaunchHandler, which extracts the URL.
        LaunchHandler.instance.openUrl(params)
    }

    const val OPEN_URL = "open_url"

    //</editor-fold>

    //<editor-fold desc="展示用户协议">

    /**
     * 展示用户协议
     *
     * @param callback 结果回调
     * */
    fun showUserAgreement(callback: IInvokeCallback) {
        // Outcomes map to codes: accept gives 0, refuse gives -1, and skip gives 1, with its
        // reason dropped. onShown sends nothing, so each display gets one reply. If the user
        // agreement module is null, the callback never fires.
        ComboInternal.uaInternal()?.show(object : IUAModule.IUACallback {

            override fun onShown() {
                // 外部无需感知
            }

            override fun onAccept() {
                callback.callback(0, "agree user agreement")
            }

            override fun onRefuse() {
                callback.callback(-1, "refuse user agreement")
            }

            override fun onSkip(reason: String) {
                callback.callback(1, "agree user agreement | not updated")
            }
        })
    }

    const val SHOW_USER_AGREEMENT = "show_user_agreement"

    fun showUserAgreementWithParams(param: String?, callback: IInvokeCallback) {
        // Through Dispatcher, param is never null because null was already replaced by "". A
        // direct caller passing null gets a NullPointerException here. The closure adapts the
        // module's result to callback.
        ComboInternal.uaInternal()?.showWithParams(
            param!!, LaunchModuleShowUserAgreementWithParamsClosure(callback)
        )
    }

    const val SHOW_USER_AGREEMENT_WITH_PARAMETERS = "show_user_agreement_with_parameters"
    //</editor-fold>

    //<editor-fold desc="蓝牙耳机">
    override fun headSetBluetoothPermissionOpen(param: String?): Boolean {
        // Returns false when the headset module is null; param is not used.
        return ComboInternal.headsetBlueToothModuleInternal()?.headSetBluetoothPermissionOpen()
            ?: false
    }

    
    override fun requestHeadSetPermission(callback: IInvokeCallback) {
        // Without a headset module, the caller still gets a plain-text reply of STATE_NOT_DECLARE
        // instead of waiting forever.
        ComboInternal.headsetBlueToothModuleInternal()
            ?.requestHeadSetPermission(callback)
            ?: callback.callbackPlainText(Permission.STATE_NOT_DECLARE.toString())

    }

    const val REQUEST_HEADSET_BLUETOOTH_PERMISSION =
        "request_headset_bluetooth_permission"

    const val IS_HEADSET_BLUETOOTH_PERMISSION_OPEN =
        "is_headset_bluetooth_permission_open"

    //</editor-fold>

    override fun setLanguage(languageCode: String) {
    }

    /**
     * 检测当前是否需要展示Consent Banner📄
     */
    override fun showConsentBanner(level: String, callback: IInvokeCallback) {
        // 上报边界情况并回调不展示编辑入口
        val edgeCase: (String) -> Unit = { reason ->
            KibanaDataReport.instance.report(
                hashMapOf(
                    "module" to "consent",
                    "msg" to "edgeCase",
                    "reason" to reason
                )
            )
            callback.callback(
                1, "", hashMapOf(
                    "shouldShowEdit" to false
                )
            )
        }
        //  仅在海外包开启
        if (!ConfigCenter.currentConfig().isOversea) {
            // Each early exit goes through edgeCase, which reports the reason to Kibana and
            // answers code 1 with shouldShowEdit false. The checks run in order: oversea, then ad
            // module, then level. A domestic config therefore reports "not oversea" even when
            // level is also empty.
            edgeCase("not oversea")
            return
        }
        //  依赖广告模块
        val adReport = ComboInternal.adReportInternal()
        if (adReport == null) {
            // The banner logic lives in the ad report module, so without it there is nothing to
            // call.
            edgeCase("adModule is null")
            return
        }
        //  level不能为空
        if (level.isNullOrEmpty()) {
            edgeCase("level is null or empty")
            return
        }
        // Only after all three checks pass does the ad module decide whether to show the banner,
        // and it answers the callback itself.
        adReport.checkAndShowConsentBanner(level, callback)
    }

    /**
     * The JSON key that Dispatcher.invoke reads the banner level from.
     */
    const val SHOW_CONSENT_BANNER_PARAM_LEVEL = "level"
    const val SHOW_CONSENT_BANNER = "show_consent_banner"


    /**
     * Reads the flag written by setGlobalAutoTest through the same LaunchHandler instance.
     */
    override fun isGlobalAutoTest(): Boolean =
        LaunchHandler.instance.getGlobalAutoTest()


    override fun init(context: Application) {
    }


    override fun setEnvironment(env: Int) {
    }
}
