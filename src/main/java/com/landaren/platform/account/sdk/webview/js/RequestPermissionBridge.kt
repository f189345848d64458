/*
 * Handles the page's permission request and accepts only a camera request for the realPerson case.
 * It records a tracking event, then on the main thread asks PermissionUtils for the camera
 * permission, passing request code, tip-dialog texts and go-to-settings texts. It answers the page
 * with retcode 0 when the permission is granted and -1 when it is refused.
 */
package com.landaren.platform.account.sdk.webview.js

import android.Manifest
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.landaren.platform.account.sdk.login.realperson.RealPersonManager
import com.landaren.platform.account.sdk.login.realperson.RealPersonTracking
import com.landaren.platform.account.sdk.utils.GotoSettingUIParam
import com.landaren.platform.account.sdk.utils.PermissionTipsUIParam
import com.landaren.platform.account.sdk.utils.PermissionUtils
import com.landaren.platform.account.sdk.utils.RequestPermissionParam
import com.landaren.platform.account.sdk.utils.RequestPermissionResultCallback
import org.json.JSONObject

class RequestPermissionBridge(private val activity: Activity): BaseCallbackBridge() {

    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        val type = data?.optString("type")
        val case = data?.optString("case")
        // Null data, any other type, or any other case is rejected at once with -1 and no dialog;
        // for example, type "camera" with case "login" ends here.
        if (type != "camera" || case != "realPerson") {
            callback(webView, callbackName, -1, "", null)
            return
        }

        // The permission request is posted to the main looper instead of running on the thread
        // that delivered the message.
        Handler(Looper.getMainLooper()).post {
            RealPersonTracking.realPersonCallPermission()
            // 需要请求一下相机权限
            PermissionUtils.requestPermission(activity, RequestPermissionParam(
                RealPersonManager.CAMERA_REQUEST_CODE,
                Manifest.permission.CAMERA,
                PermissionTipsUIParam(
                    "相机权限",
                    "为了正常使用人脸识别功能，需要获取您的相机权限。",
                    "取消",
                    "同意"
                ),
                GotoSettingUIParam(
                    "相机权限",
                    "请在设置-应用中开启相机权限，以正常使用人脸识别功能。",
                    "取消",
                    "去开启"
                ),
                object : RequestPermissionResultCallback {
                // Records the success tracking event, then replies with retcode 0 and empty data.
                override fun onSuccess() {
                    RealPersonTracking.realPersonCallPermissionSucceed()
                    callback(webView, callbackName, 0, "", null)
                }

                // Records the failure tracking event, then replies with retcode -1 and empty data.
                override fun onFailure() {
                    RealPersonTracking.realPersonCallPermissionFailed()
                    callback(webView, callbackName, -1, "", null)
                }
            }))
        }
    }
}
