/*
 * Runs a runtime permission request as a flow keyed by request code. requestPermission succeeds at
 * once when the platform is below M or the permission is already held. Otherwise it stores the
 * RequestPermissionParam in the shared map and either asks the system directly or first shows a
 * tips dialog through PorteCustomUIHelper.dialogHandler. The host activity must forward
 * onRequestPermissionsResult and onActivityResult here. A denial with no rationale to show leads
 * to a settings dialog and then to the app details screen. Every finished path goes through
 * onSuccess or onFailure, which remove the map entry before invoking the callback, so later
 * results for that code are ignored.
 */
package com.landaren.platform.account.sdk.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.landaren.platform.account.sdk.ui.IPorteDialogEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomDialogType
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * @description 权限工具类
 *
 */
object PermissionUtils {

    /*
    * 用于保存申请权限的当前请求 map 发起权限请求时加入 map 请求完成移除
    */
    private val map: ConcurrentMap<Int, RequestPermissionParam> = ConcurrentHashMap()

    /**
     * 请求权限的代理方法，内部回先检查权限是否已经被授权
     *
     * @param activity activity，用于请求权限或者显示 dialog
     * @param param 请求权限的参数，详见 [RequestPermissionParam]
     */
    fun requestPermission(activity: Activity, param: RequestPermissionParam) {
        // Below M, permissions are granted at install time, so the callback succeeds without
        // anything being stored in the map.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            param.callback?.onSuccess()
            return
        }

        // Already granted: success is reported at once and nothing is stored, so a later result
        // with this code is ignored.
        if (checkSelfPermission(activity, param.permission)) {
            param.callback?.onSuccess()
            return
        }

        //权限未被授权则记录请求，并显示权限说明弹窗
        map[param.requestCode] = param

        // With no dialog handler set, the system prompt is requested directly and the result
        // comes back through onRequestPermissionsResult.
        if (PorteCustomUIHelper.dialogHandler == null) {
            // The entry is stored before asking so that the system result can find it; storing
            // under a code that is still pending replaces the earlier entry, whose callback then
            // never gets a result.
            requestSelfPermissions(activity, arrayListOf(param.permission), param.requestCode)
            return
        }
        // The tips dialog always uses the camera permission dialog type, whatever permission is
        // requested, and takes its texts from tipsUIParam.
        PorteCustomUIHelper.dialogHandler?.invoke(
            activity,
            PorteCustomDialogType.CAMERA_PERMISSION_DIALOG,
            param.tipsUIParam.titleText,
            param.tipsUIParam.tipsText,
            param.tipsUIParam.cancelButtonText,
            param.tipsUIParam.confirmButtonText,
            object : IPorteDialogEventListener {
                // Declining the tips removes the entry and reports failure without asking the
                // system.
                override fun onNegativeButtonClick() {
                    onFailure(param.requestCode)
                }

                // Only confirming leads to the system prompt; its answer arrives later through
                // onRequestPermissionsResult with the same request code.
                override fun onPositiveButtonClick() {
                    requestSelfPermissions(activity, arrayListOf(param.permission), param.requestCode)
                }
            }
        )
    }

    /**
     * 检查权限是否已经被授权
     *
     * @param permission 权限名
     *
     * @return true 已经被授权； false 尚未被授权；
     */
    fun checkSelfPermission(activity: Activity?, permission: String?): Boolean {
        // Matches requestPermission: below M every permission counts as granted, and a null
        // activity or permission counts as not granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        return if (activity != null && permission != null) activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED else false
    }

    /**
     * 发起权限申请
     *
     * @param activity activity
     * @param permissions 权限名称 [List]
     * @param requestCode 请求码
     */
    fun requestSelfPermissions(activity: Activity?, permissions: List<String>?, requestCode: Int) {
        //6.0以下不允许调用Permission相关方法
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        // A null or empty list is ignored silently, so no result arrives and any entry stored for
        // requestCode stays pending.
        if (activity != null && permissions != null && permissions.isNotEmpty()) {
            activity.requestPermissions(
                permissions.toTypedArray(),
                requestCode // 自定义常量,onRequestPermissionsResult回调使用
            )
        }
    }

    /**
     * 权限请求结果处理方法，授权成功回调 onSuccess 方法，拒绝则回调 onFailure 方法
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?
    ) {
        // Results for codes that were never stored, or that have already finished, are ignored, so
        // the host can forward every result here.
        if (map[requestCode] == null) return
        // A missing result or an empty permissions array ends the request as a failure.
        if (grantResults == null || permissions == null || permissions.isEmpty()) {
            onFailure(requestCode)
            return
        }
        // Only the first permission and its grant result are checked, matching the single
        // permission that requestPermission sends.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onSuccess(requestCode)
        } else {
            // A denial with no rationale to show is treated as "don't ask again", so the user is
            // offered the settings screen instead of failing at once.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                //不再提示
                gotoSetting(activity, requestCode)
            } else {
                //执行原有逻辑
                onFailure(requestCode)
            }
        }
    }

    /**
     * 设置页 onActivityResult 回调结果处理方法
     *
     * @param activity [Activity]
     * @param requestCode 请求码
     * @param resultCode 结果码
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {
        // Called when the settings screen returns; resultCode is not used, and the outcome is
        // decided by checking the permission again.
        if (map[requestCode] == null) return
        val param = map[requestCode]
        if (checkSelfPermission(activity, param?.permission)) {
            onSuccess(requestCode)
        } else {
            onFailure(requestCode)
        }
    }

    /**
     * 跳转权限设置页，需要在跳转失败后进行失败处理
     *
     * @param activity [Activity]
     * @param requestCode 请求码
     */
    private fun gotoSetting(activity: Activity, requestCode: Int) {
        if (map[requestCode] == null) return

        // With no dialog handler set, the settings dialog cannot be shown, so the request fails.
        if (PorteCustomUIHelper.dialogHandler == null) {
            onFailure(requestCode)
            return
        }
        // Missing gotoSettingUIParam texts fall back to empty strings, and the dialog type is
        // always the camera settings one.
        PorteCustomUIHelper.dialogHandler?.invoke(
            activity,
            PorteCustomDialogType.CAMERA_GO_SETTING_DIALOG,
            map[requestCode]?.gotoSettingUIParam?.titleText ?: "",
            map[requestCode]?.gotoSettingUIParam?.tipsText ?: "",
            map[requestCode]?.gotoSettingUIParam?.cancelButtonText ?: "",
            map[requestCode]?.gotoSettingUIParam?.confirmButtonText ?: "",
            object : IPorteDialogEventListener {
                // Declining the trip to settings ends the request as a failure.
                override fun onNegativeButtonClick() {
                    onFailure(requestCode)
                }

                // Opens this app's details page for result under the same request code, so the
                // host's onActivityResult must pass that code back to onActivityResult here; the
                // entry stays in the map until then.
                override fun onPositiveButtonClick() {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    val uri = Uri.fromParts("package", activity.packageName, null)
                    intent.data = uri
                    activity.startActivityForResult(intent, requestCode)
                }
            }
        )
    }

    /**
     * 权限授权成功回调
     *
     * @param requestCode
     */
    private fun onSuccess(requestCode: Int) {
        // The entry is read before removal so its callback can still run; because removal comes
        // first, a callback that starts a new request with the same code keeps its new entry.
        val param = map[requestCode]

        //清空记录请求回调
        map.remove(requestCode)

        if (param != null) {
            param.callback?.onSuccess()
        }
    }

    /**
     * 权限授权失败回调
     *
     * @param requestCode 权限请求码
     */
    internal fun onFailure(requestCode: Int) {
        // Follows the same order as onSuccess; it is internal rather than private, so other code
        // in the module can also end a pending request as failed.
        val param = map[requestCode]
        //清空记录请求回调
        map.remove(requestCode)

        if (param != null) {
            param.callback?.onFailure()
        }
    }
}
