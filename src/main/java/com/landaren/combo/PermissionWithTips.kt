/*
 * Requests one runtime permission from an Activity and reports the outcome through a callback,
 * showing a tips dialog while the system prompt is up. requestPermission stores each request in a
 * shared map keyed by its request code and then starts the system request. The host Activity must
 * forward its onRequestPermissionsResult and onActivityResult calls here with the same code,
 * because those calls look the request up in that map. A denial the system will not prompt for
 * again leads to a dialog that can open a settings screen, and the check after the user returns
 * decides the outcome. Every pending request ends in onSuccess or onFailure, which dismiss the
 * tips dialog and remove the map entry.
 */
package com.landaren.combo

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.landaren.combo.dialog.TipsDialog
import com.landaren.combo.dialog.TwoButtonDialog
import com.landaren.combo.language.MultiLangManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * 请求权限，封装处理 未开启，未允许，已允许 三中状态，同时展示提示弹窗给用户
 */
class PermissionWithTips {

    /**
     * Each method here, and each accessor in the nested classes, starts the same way: when m__m is
     * non-null and its isRedirect returns true for that member's index, the call goes to
     * invocationDispatch with that index and the arguments, and the rest of the body is skipped.
     * Indices are numbered separately in each class, so a new member needs an index not already
     * used in its class.
     */
    companion object {
        // Hotfix redirect hook
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Holds the pending requests. Entries are added only by requestPermission and removed only
         * by onSuccess and onFailure. Reusing a request code while a request is still pending
         * overwrites the entry, and the earlier param's callback is then no longer reached through
         * this map.
         */
        @JvmField
        val map: ConcurrentMap<Int, RequestPermissionParam> = ConcurrentHashMap()

        /**
         * Below API 23, or when the permission is already granted, this reports success at once
         * and stores nothing. Otherwise it stores the param, shows the tips dialog and starts the
         * system request, and the result arrives later through onRequestPermissionsResult.
         */
        @Suppress("NAME_SHADOWING")
        fun requestPermission(
            activity: Activity?,
            param: RequestPermissionParam?,
        ) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(0) == true) {
                runtimeDirector.invocationDispatch(
                    0,
                    this,
                    activity,
                    param
                )
                return
            }
            /**
             * android 6 以下无需权限 调用回调直接返回
             */
            if (Build.VERSION.SDK_INT < 23) {
                param?.callback?.onSuccess()
                return
            }
            // The nested lets continue only when activity, param and permission are all non-null.
            // Any null falls through to the failure call at the end. When param itself is null, no
            // callback runs at all.
            val permission = param?.permission
            activity?.let {
                param?.let {
                    permission?.let {
                        if (checkSelfPermission(activity, permission)) {
                            param.callback?.onSuccess()
                        } else {
                            // The entry must be stored before the system request starts, because
                            // the result handlers ignore any code that has no entry.
                            map[param.requestCode] =
                                param
                            // The dialog reference is kept on the param so that onSuccess or
                            // onFailure can dismiss it when the request ends.
                            param.tipsDialog = TipsDialog(activity, param.tipsUIParam.tipsText)
                            param.tipsDialog?.show()
                            requestSelfPermissions(
                                activity,
                                listOf(permission),
                                param.requestCode
                            )
                        }
                        // This return skips the failure report below, which is meant only for null
                        // input.
                        return
                    }
                }
            }
            param?.callback?.onFailure()
        }

        /**
         * Returns true on any device below API 23 and false when either argument is null.
         * Otherwise it compares the platform result with PERMISSION_GRANTED, so a denied
         * permission gives false.
         */
        fun checkSelfPermission(activity: Activity?, permission: String?): Boolean {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(1) == true) {
                return runtimeDirector.invocationDispatch(
                    1,
                    this,
                    activity,
                    permission
                ) as Boolean
            }
            if (Build.VERSION.SDK_INT < 23) {
                return true
            }
            return if (activity == null || permission == null) {
                false
            } else activity.checkSelfPermission(
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Does nothing when the activity is null or the list is null or empty. In that case the
         * stored entry stays pending until a later result for its code arrives.
         */
        private fun requestSelfPermissions(
            activity: Activity?,
            permissions: List<String?>?,
            requestCode: Int,
        ) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(2) == true) {
                runtimeDirector.invocationDispatch(
                    2,
                    this,
                    activity,
                    permissions,
                    requestCode
                )
                return
            }
            if (Build.VERSION.SDK_INT < 23) {
                return
            }
            activity?.let {
                if (!permissions.isNullOrEmpty()) {
                    // Activity.requestPermissions answers asynchronously through the Activity's
                    // own onRequestPermissionsResult, which the host forwards to the method below.
                    activity.requestPermissions(
                        permissions.toTypedArray<String?>(),
                        requestCode
                    )
                    return
                }
            }
        }

        /**
         * Only the first permission and the first grant result are read, which matches the
         * single-permission list that requestPermission sends. For example, with permissions
         * [CAMERA] and grantResults [PERMISSION_GRANTED], the request succeeds.
         */
        fun onRequestPermissionsResult(
            activity: Activity?,
            requestCode: Int,
            permissions: Array<String>?,
            grantResults: IntArray?,
        ) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(3) == true) {
                runtimeDirector.invocationDispatch(
                    3,
                    this,
                    activity,
                    requestCode,
                    permissions,
                    grantResults
                )
                return
            }
            // Ignores codes that this class did not start or has already finished, so the host may
            // forward every result here.
            if (map[requestCode] == null) {
                return
            }
            // Null arrays, or an empty permissions array (Android delivers empty arrays when the
            // request interaction is interrupted), fall through to the failure call at the end.
            grantResults?.let {
                permissions?.let {
                    if (permissions.isNotEmpty()) {
                        activity?.let {
                            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                onSuccess(requestCode)
                            } else {
                                // After a denial, shouldShowRequestPermissionRationale returning
                                // false usually means the system will not show the prompt again.
                                // The user is then offered the settings dialog, and the entry
                                // stays pending. A true result means the app may ask again later,
                                // so the request fails now.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                        activity,
                                        permissions[0]
                                    )
                                ) {
                                    gotoSetting(activity, requestCode)
                                } else {
                                    onFailure(requestCode)
                                }
                            }
                            return
                        }
                    }
                }
            }
            onFailure(requestCode)
        }

        /**
         * Finishes a request that went through the settings dialog. resultCode and data are not
         * read. The outcome depends only on whether the stored permission is granted when the user
         * comes back. A null activity counts as failure.
         */
        fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(4) == true) {
                runtimeDirector.invocationDispatch(
                    4,
                    this,
                    activity,
                    requestCode,
                    resultCode,
                    data
                )
                return
            }
            // Activity results whose codes have no pending entry are left to the host, which also
            // covers results from unrelated screens.
            if (map[requestCode] == null) {
                return
            }
            if (activity != null && checkSelfPermission(
                    activity,
                    map[requestCode]?.permission
                )
            ) {
                onSuccess(requestCode)
            } else {
                onFailure(requestCode)
            }
        }

        /**
         * Shows a two-button dialog for a denial the system will not ask about again. One button
         * fails the request. The other opens the settings screen and leaves the entry pending, so
         * that onActivityResult can decide the outcome later.
         */
        private fun gotoSetting(activity: Activity, requestCode: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(5) == true) {
                runtimeDirector.invocationDispatch(
                    5,
                    this,
                    activity,
                    requestCode
                )
                return
            }
            if (map[requestCode] == null) {
                return
            }
            // The variable is declared before the listener so that the listener's button handlers
            // can dismiss the dialog once it has been assigned below.
            var twoButtonDialog: TwoButtonDialog? = null
            val listener: TwoButtonDialog.OnClickListener = object : TwoButtonDialog.OnClickListener {
                override fun onLeftButtonClick() {
                    onFailure(requestCode)
                    twoButtonDialog?.dismiss()
                }

                override fun onRightButtonClick() {
                    // The entry must still exist when the settings screen returns. dismiss does
                    // not fire the cancel listener, so it does not trigger onFailure.
                    openNotificationSettingForResult(activity, requestCode)
                    twoButtonDialog?.dismiss()
                }
            }
            // The texts come from the stored param. When gotoSettingUIParam is null, all three
            // texts passed here are null.
            twoButtonDialog = TwoButtonDialog(
                activity,
                listener,
                "",
                map[requestCode]?.gotoSettingUIParam?.tipsText,
                map[requestCode]?.gotoSettingUIParam?.cancelButtonText,
                map[requestCode]?.gotoSettingUIParam?.confirmButtonText
            )
            // Touching outside the dialog does nothing, but the back key cancels it. The cancel
            // listener below then treats that as a failure, so the request does not stay pending
            // forever.
            twoButtonDialog.setCanceledOnTouchOutside(false)
            twoButtonDialog.setCancelable(true)
            twoButtonDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    onFailure(requestCode)
                }
            })
            twoButtonDialog.show()
        }

        /**
         * Builds an intent for the app's notification settings. The extras are written under
         * different keys on API 26 and above than below it. It is internal, so it can be called
         * from elsewhere in the module with any request code.
         */
        internal fun openNotificationSettingForResult(activity: Activity, requestCode: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(6) == true) {
                runtimeDirector.invocationDispatch(
                    6,
                    this,
                    activity,
                    requestCode
                )
                return
            }
            val intent = Intent()
            val packageName = activity.applicationContext.applicationContext.packageName
            val uid = activity.applicationContext.applicationInfo.uid
            if (Build.VERSION.SDK_INT >= 26) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", uid)
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", uid)
            }
            // The settings screen's result comes back to the Activity with this same request code,
            // which is how onActivityResult finds the stored entry.
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Dismisses the tips dialog, removes the entry and then reports success, so each request
         * gets at most one callback through this path.
         */
        private fun onSuccess(requestCode: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(7) == true) {
                runtimeDirector.invocationDispatch(
                    7,
                    this,
                    requestCode
                )
                return
            }
            map[requestCode]?.let {
                map[requestCode]?.tipsDialog?.dismiss()
            }
            // The entry is removed before the callback runs, so a callback that starts a new
            // request with the same code keeps that new entry.
            map.remove(requestCode)?.callback?.onSuccess()
        }

        /**
         * Mirrors onSuccess: dismisses the tips dialog, removes the entry and then reports
         * failure, so later results for this code are ignored.
         */
        internal fun onFailure(requestCode: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(8) == true) {
                runtimeDirector.invocationDispatch(
                    8,
                    this,
                    requestCode
                )
                return
            }
            // Calling this with a code that has no entry does nothing, because both the dismiss
            // and the callback are reached only through the map.
            map[requestCode]?.let {
                map[requestCode]?.tipsDialog?.dismiss()
            }
            map.remove(requestCode)?.callback?.onFailure()
        }
    }

    /**
     * Describes a single request and also carries the tips dialog, which requestPermission fills
     * in. Each accessor goes through the redirect check described for the outer companion, using
     * its own index pair.
     */
    class RequestPermissionParam(
        requestCode: Int,
        permission: String?,
        callback: RequestPermissionResultCallback?,
        tipsUIParam: TipsUIParam,
        gotoSettingUIParam: GotoSettingUIParam?,
    ) {
        companion object {
            // Hotfix redirect hook
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        /**
         * Used both as the map key and as the code passed to requestPermissions and
         * startActivityForResult. It must therefore differ from every other pending request and
         * from the host's own codes. Activity.requestPermissions also rejects negative values.
         */
        var requestCode: Int = requestCode
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(2) == true) {
                    return runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Int
                }
                return field
            }
            set(value) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(3) == true) {
                    runtimeDirector.invocationDispatch(3, this, value)
                    return
                }
                field = value
            }
        /**
         * Exactly one permission name. A null value makes requestPermission report failure at
         * once.
         */
        var permission: String? = permission
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(4) == true) {
                    return runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String?
                }
                return field
            }
            set(value) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(5) == true) {
                    runtimeDirector.invocationDispatch(5, this, value)
                    return
                }
                field = value
            }
        /**
         * When null, the request still runs and shows its dialogs, but no outcome is reported.
         */
        var callback: RequestPermissionResultCallback? = callback
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(6) == true) {
                    return runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY) as RequestPermissionResultCallback?
                }
                return field
            }
            set(value) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(7) == true) {
                    runtimeDirector.invocationDispatch(7, this, value)
                    return
                }
                field = value
            }
        /**
         * Its text is shown in the tips dialog for as long as the system prompt is pending.
         */
        var tipsUIParam: TipsUIParam = tipsUIParam
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(8) == true) {
                    return runtimeDirector.invocationDispatch(8, this, *ArrayHelper.EMPTY) as TipsUIParam
                }
                return field
            }
            set(value) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(9) == true) {
                    runtimeDirector.invocationDispatch(9, this, value)
                    return
                }
                field = value
            }
        /**
         * Used only when the settings dialog is shown. Null gives that dialog null texts.
         */
        var gotoSettingUIParam: GotoSettingUIParam? = gotoSettingUIParam
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(10) == true) {
                    return runtimeDirector.invocationDispatch(10, this, *ArrayHelper.EMPTY) as GotoSettingUIParam?
                }
                return field
            }
            set(value) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(11) == true) {
                    runtimeDirector.invocationDispatch(11, this, value)
                    return
                }
                field = value
            }
        /**
         * This is not a constructor argument. It is null until requestPermission creates the
         * dialog, and stays null when the permission was already granted.
         */
        var tipsDialog: TipsDialog? = null
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(0) == true) {
                    return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as TipsDialog?
                }
                return field
            }
            set(value) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(1) == true) {
                    runtimeDirector.invocationDispatch(1, this, value)
                    return
                }
                field = value
            }
    }

    /**
     * Holds the non-null text for the tips dialog. Its accessors use the same redirect check, with
     * indices 0 and 1.
     */
    class TipsUIParam(tipsText: String) {
        companion object {
            // Hotfix redirect hook
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        var tipsText: String = tipsText
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(0) == true) {
                    return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
                }
                return field
            }
            set(value) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(1) == true) {
                    runtimeDirector.invocationDispatch(1, this, value)
                    return
                }
                field = value
            }
    }

    /**
     * Holds the texts for the settings dialog. The primary constructor leaves both button texts
     * null unless they are given. The secondary constructors fill them with strings from
     * MultiLangManager.
     */
    class GotoSettingUIParam(tipsText: String?, cancelButtonText: String? = null, confirmButtonText: String? = null) {
        companion object {
            // Hotfix redirect hook
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        var tipsText: String? = tipsText
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(0) == true) {
                    return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String?
                }
                return field
            }
            set(value) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(1) == true) {
                    runtimeDirector.invocationDispatch(1, this, value)
                    return
                }
                field = value
            }
        var cancelButtonText: String? = cancelButtonText
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(2) == true) {
                    return runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String?
                }
                return field
            }
            set(value) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(3) == true) {
                    runtimeDirector.invocationDispatch(3, this, value)
                    return
                }
                field = value
            }
        var confirmButtonText: String? = confirmButtonText
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(4) == true) {
                    return runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String?
                }
                return field
            }
            set(value) {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(5) == true) {
                    runtimeDirector.invocationDispatch(5, this, value)
                    return
                }
                field = value
            }

        /**
         * Uses the MultiLangManager strings for both buttons. For example,
         * GotoSettingUIParam(text) equals GotoSettingUIParam(text,
         * getString("file_upload_setting_cancel"), getString("file_upload_setting_confirm")).
         */
        constructor(tipsText: String?) : this(
            tipsText,
            MultiLangManager.getString("file_upload_setting_cancel"),
            MultiLangManager.getString("file_upload_setting_confirm")
        )

        /**
         * Replaces one button text and keeps the default for the other. With isCancelButton true,
         * buttonText becomes the cancel text and confirm keeps its MultiLangManager string. With
         * false, the roles are swapped.
         */
        constructor(
            tipsText: String?,
            buttonText: String?,
            isCancelButton: Boolean,
        ) : this(
            tipsText,
            if (isCancelButton) buttonText else MultiLangManager.getString("file_upload_setting_cancel"),
            if (isCancelButton) MultiLangManager.getString("file_upload_setting_confirm") else buttonText
        )
    }

    /**
     * Receives at most one call per request. The paths through the map remove the entry before
     * calling, and the direct calls in requestPermission return right after.
     */
    interface RequestPermissionResultCallback {
        fun onSuccess()
        fun onFailure()
    }
}
