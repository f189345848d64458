/*
 * Runs Android runtime permission requests for an Activity and reports each outcome through a
 * RequestPermissionResultCallback. requestPermission picks the multi-permission path or the
 * single-permission path. Below API 23 both paths report success at once; otherwise a missing
 * grant stores the request in map under its request code and shows a tip dialog. The Activity must
 * forward onRequestPermissionsResult and onActivityResult here; they look up the stored request
 * and finish it through onSuccess or onFailure, which remove the entry. hasAlarmPermission is a
 * separate exact-alarm check and does not use map.
 */
package com.torvinor.framework.utils

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.torvinor.framework.view.PermissionDialogUtils
import com.landaren.combo.language.MultiLangManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Has no instance state; all behaviour lives in the companion, and the nested classes only carry
 * request settings.
 */
class PermissionUtils {
    companion object {
        /**
         * Pending requests keyed by requestCode, shared by every caller. A second request with the
         * same code replaces the first entry, and the result handlers then use the newer
         * parameters.
         */
        @JvmField
        val map: ConcurrentMap<Int, RequestPermissionParam> = ConcurrentHashMap()

        /**
         * 默认调用入口.如果compatPermission.isNullOrEmpty()==true，则调用单一权限，否则调用兼容权限.
         */
        fun requestPermission(activity: Activity?, param: RequestPermissionParam?) {
            // A non-empty compatPermission takes precedence over permission. A null param goes to
            // the single path, which ends without calling anything because there is no callback to
            // reach.
            if (param != null && !param.compatPermission.isNullOrEmpty()) {
                //compat permission
                requestCompatPermissions(activity, param)
            } else {
                //original permission
                requestOriginalPermission(activity, param)
            }
        }

        /**
         * 处理Android M及以上版本的权限，Android M以下直接返回成功.
         * 大致流程为：
         * 1.检查权限是否已经赋予，是则直接返回成功
         * 2.保存当前请求到map内
         * 3.弹窗
         * 4.调用requestPermissions请求权限
         * 5.成功则结果回调的时候获取权限保存的参数来执行param.callback?.onSuccess()回调成功
         * 6.失败则结果回调的时候获取权限保存的参数来执行param.callback?.onFailure()回调失败
         */
        private fun requestOriginalPermission(activity: Activity?, param: RequestPermissionParam?) {
            // Below API 23 permissions are granted at install time, so the callback is told
            // success without any check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                param?.callback?.onSuccess()
                return
            }

            // If activity, param or permission is null, the code falls through to the onFailure
            // call below.
            if (activity != null && param != null && param.permission != null) {
                if (checkSelfPermission(activity, param.permission)) {
                    param.callback?.onSuccess()
                } else {
                    // Stored before the dialog or system request so the result handlers can find
                    // the parameters by request code.
                    map[param.requestCode] = param
                    // A null tipsUIParam also shows the dialog. Missing texts become empty
                    // strings.
                    if (param.tipsUIParam?.needShowTipDialog != false) { //为空和true都会显示
                        val tips = param.tipsUIParam?.tipsText ?: ""
                        val btnText = param.tipsUIParam?.buttonText ?: ""
                        PermissionDialogUtils.showOneButtonDialog(
                            activity, tips, btnText,
                            PermissionUtilsCompanionRequestOriginalPermissionClosure(activity, param),
                            PermissionUtilsCompanionRequestOriginalPermissionClosure2(param)
                        )
                    } else {
                        // Requests the permission directly with no dialog; the outcome still
                        // arrives through onRequestPermissionsResult.
                        requestSelfPermissions(activity, arrayListOf(param.permission), param.requestCode)
                    }
                }
                // Returning here keeps the failure callback below for invalid input only.
                return
            }

            param?.callback?.onFailure()
        }

        /**
         * 处理Android M及以上版本的多权限，Android M以下直接返回成功.
         * 大致流程为：
         * 1.检查权限是否已经赋予，是则直接返回成功
         * 2.保存当前请求到map内
         * 3.弹窗
         * 4.通过onRequestPermissionsResult监听结果，成功则回调param.callback?.onSuccess()成功，失败则回调param.callback?.onFailure()失败
         */
        private fun requestCompatPermissions(
            activity: Activity?,
            param: RequestPermissionParam?
        ) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                param?.callback?.onSuccess()
                return
            }

            if (activity != null && param != null && !param.compatPermission.isNullOrEmpty()) {
                if (checkMultiPermission(activity, param.compatPermission)) {
                    param.callback?.onSuccess()
                } else {
                    // Unlike the single path, this path always shows the dialog and never reads
                    // needShowTipDialog.
                    map[param.requestCode] = param

                    val tips = param.tipsUIParam?.tipsText ?: ""
                    val btnText = param.tipsUIParam?.buttonText ?: ""
                    PermissionDialogUtils.showOneButtonDialog(
                        activity, tips, btnText,
                        PermissionUtilsCompanionRequestCompatPermissionsClosure(activity, param),
                        PermissionUtilsCompanionRequestCompatPermissionsClosure2(param)
                    )
                }
                return
            }

            param?.callback?.onFailure()
        }


        /**
         * check compat permissions
         */
        fun checkMultiPermission(
            activity: Activity?,
            permissions: List<String>?
        ): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true
            }

            // An empty or null list counts as not granted, so an empty compat list fails rather
            // than passing vacuously.
            if (activity == null || permissions.isNullOrEmpty()) {
                return false
            }

            // Stops at the first permission that is not granted.
            for (permission in permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }

        /**
         * check original permission
         */
        fun checkSelfPermission(activity: Activity?, permission: String?): Boolean {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true
            }
            return activity != null && permission != null && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * 通过调用系统API，动态申请权限，结果会在onRequestPermissionsResult中监听
         */
        fun requestSelfPermissions(activity: Activity?, permissions: List<String?>?, requestCode: Int) {
            // Below API 23 this does nothing and triggers no callback. Callers rely on the earlier
            // version checks for that case.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
            if (activity != null && !permissions.isNullOrEmpty()) {
                activity.requestPermissions(permissions.toTypedArray(), requestCode)
            }
        }

        /**
         * Activity的权限结果回调
         */
        fun onRequestPermissionsResult(
            activity: Activity?,
            requestCode: Int,
            permissions: Array<String>?,
            grantResults: IntArray?
        ) {
            // Codes with no stored request are ignored, so unrelated requests of the same Activity
            // pass through untouched.
            if (map[requestCode] == null) return
            if (grantResults == null ||
                permissions.isNullOrEmpty() ||
                activity == null
            ) {
                onFailure(requestCode)
                return
            }

            // Every grant result must be granted for success; the first denied permission decides
            // whether to go to settings.
            val denied = grantResults.indexOfFirst { it != PackageManager.PERMISSION_GRANTED }
            // Example: grantResults [0, 0] gives denied -1 and succeeds. [0, -1] gives denied 1,
            // so the rationale check uses permissions[1]. An empty array also gives -1, but it
            // fails the isNotEmpty test and checks permissions[0]. If no rationale should be
            // shown, the settings dialog opens; otherwise the request fails.
            if (grantResults.isNotEmpty() && denied < 0) {
                onSuccess(requestCode)
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[maxOf(denied, 0)])) {
                gotoSetting(activity, requestCode)
            } else {
                onFailure(requestCode)
            }
        }

        /**
         * Activity的权限结果回调
         */
        fun onActivityResult(
            activity: Activity?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            // resultCode and data are ignored. The outcome comes only from a fresh permission
            // check.
            if (map[requestCode] == null) return
            // Re-checks compatPermission when present, otherwise the single permission field.
            val stored = map[requestCode]
            // Without an Activity the check cannot run, so a null activity always ends in
            // onFailure.
            if (activity != null && (if (!stored?.compatPermission.isNullOrEmpty()) checkMultiPermission(activity, stored?.compatPermission) else checkSelfPermission(activity, stored?.permission))) {
                onSuccess(requestCode)
            } else {
                onFailure(requestCode)
            }
        }

        /**
         * The stored entry stays in map while the dialog is open, so a later onActivityResult with
         * this code can still find it.
         */
        private fun gotoSetting(activity: Activity, requestCode: Int) {
            if (map[requestCode] == null) return
            // Missing GotoSettingUIParam texts become empty strings. titleText is not read here.
            val tips = map[requestCode]?.gotoSettingUIParam?.tipsText ?: ""
            val cancel = map[requestCode]?.gotoSettingUIParam?.cancelButtonText ?: ""
            val confirm = map[requestCode]?.gotoSettingUIParam?.confirmButtonText ?: ""
            PermissionDialogUtils.showTwoButtonDialog(
                activity, tips, cancel, confirm,
                PermissionUtilsCompanionGotoSettingClosure(activity, requestCode),
                PermissionUtilsCompanionGotoSettingClosure2(requestCode)
            )
        }

        private fun onSuccess(requestCode: Int) {
            // The entry is removed before the callback runs, so a callback that starts a new
            // request with the same code keeps that new entry.
            map.remove(requestCode)?.callback?.onSuccess()
        }

        internal fun onFailure(requestCode: Int) {
            // Same order as onSuccess: drop the entry, then notify, so each request is answered
            // at most once.
            map.remove(requestCode)?.callback?.onFailure()
        }

        /**
         * 检查Android 12至13是否有精确闹钟权限
         * 否则无法使用精确闹钟API: AlarmManager#setExact 等
         */
        fun hasAlarmPermission(context: Context): Boolean {
            // Only API 31 through 33 are checked. Any version outside that range returns true
            // without consulting AlarmManager.
            if (Build.VERSION_CODES.S > Build.VERSION.SDK_INT ||
                Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU
            ) {
                // do not have alarm permission need, return directly
                return true
            }

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            return alarmManager?.canScheduleExactAlarms() ?: false
        }
    }

    /**
     * needShowTipDialog is read only by the single-permission path; the compat path always shows
     * its dialog.
     */
    class TipsUIParam(tipsText: String?, buttonText: String?, needShowTipDialog: Boolean = true) {
        var tipsText = tipsText
        var buttonText = buttonText
        var needShowTipDialog = needShowTipDialog

        /**
         * Fills the button text from the localized string table and keeps the dialog enabled.
         */
        constructor(tipsText: String?) : this(
            tipsText = tipsText,
            buttonText = MultiLangManager.getString("tips_button_confirm")
        )

        /**
         * Passing false lets a single-permission request go straight to the system request. With
         * true, the dialog shows empty texts.
         */
        constructor(needShowTipDialog: Boolean) : this(
            tipsText = "",
            buttonText = "",
            needShowTipDialog = needShowTipDialog
        )
    }

    class GotoSettingUIParam(
        titleText: String?,
        tipsText: String?,
        cancelButtonText: String?,
        confirmButtonText: String?
    ) {

        var titleText = titleText

        var tipsText = tipsText

        var cancelButtonText = cancelButtonText

        var confirmButtonText = confirmButtonText


        /**
         * Both buttons take their default localized texts.
         */
        constructor(titleText: String?, tipsText: String?) : this(
            titleText = titleText,
            tipsText = tipsText,
            cancelButtonText = MultiLangManager.getString("file_upload_setting_cancel"),
            confirmButtonText = MultiLangManager.getString("file_upload_setting_confirm")
        )

        /**
         * When isCancelButton is true, buttonText replaces the cancel label and confirm keeps its
         * default. When it is false, buttonText replaces the confirm label and cancel keeps its
         * default.
         */
        constructor(
            titleText: String?,
            tipsText: String?,
            buttonText: String?,
            isCancelButton: Boolean
        ) : this(
            titleText = titleText,
            tipsText = tipsText,
            cancelButtonText = if (isCancelButton) buttonText else MultiLangManager
                .getString("file_upload_setting_cancel"),
            confirmButtonText = if (isCancelButton) MultiLangManager
                .getString("file_upload_setting_confirm") else buttonText
        )

    }

    /**
     * compatPermission is fixed at construction, while the other fields can change after the
     * request is stored in map.
     */
    class RequestPermissionParam(
        var requestCode: Int,
        var permission: String?,
        var callback: RequestPermissionResultCallback?,
        var tipsUIParam: TipsUIParam?,
        var gotoSettingUIParam: GotoSettingUIParam?,
        val compatPermission: List<String>?
    ) {
        /**
         * Builds a single-permission request with compatPermission null, so requestPermission
         * takes the single path.
         */
        constructor(
            requestCode: Int,
            permission: String?,
            callback: RequestPermissionResultCallback?,
            tipsUIParam: TipsUIParam?,
            gotoSettingUIParam: GotoSettingUIParam?
        ) : this(requestCode, permission, callback, tipsUIParam, gotoSettingUIParam, null)
    }

    /**
     * A request that finishes through map removal gets at most one of these calls. Requests
     * answered at once, without storing, call them directly.
     */
    interface RequestPermissionResultCallback {
        fun onSuccess()
        fun onFailure()
    }
}
