/*
 * Sends a signed login verification request for a channel login and turns the server reply into
 * the combo login result given to loginCallback. invoke builds and signs the parameters, shows a
 * progress view and enqueues the "comboLogin" request. On success the verify entity is saved on
 * handler and the user data in SDKData, then success is reported directly or through the user
 * agreement module, whose choice decides success, cancel or logout. On failure the account may be
 * logged out, the message is shown and the failure is reported.
 */
package com.torvinor.module.platform

import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.view.EnsureTipsDialog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.support.ToastUtils
import kotlin.jvm.functions.Function0
import org.json.JSONObject

/**
 * Captures the handler, the channel's login JSON and both listeners so that the verification can
 * run later as a no-argument function.
 */
internal class PlatformHandlerLoginVerifyClosure(
  val handler: PlatformHandler,
  val json: JSONObject,
  val paramsGetListener: PlatformHandler.ParamsGetListener,
  val loginCallback: IAccountModule.ILoginCallback?,
) :
  Function0<Unit> {
  override fun invoke() {
    // 云游台的特殊处理逻辑
    if (handler.cloudLoginCallback != null) {
      handler.justCallbackVerify()
      return
    }

    val verifyParam = hashMapOf<String, Any?>()
    verifyParam.put("app_id", SDKInfo.getEnvInfo().appId)
    verifyParam.put("channel_id", SDKInfo.channelId)
    verifyParam.put("device", SDKInfo.deviceId())
    verifyParam.put("data", json.toString())
    // The sign is computed from the map before "sign" itself is put, so it covers only the four
    // entries above; anything added after this line stays unsigned.
    verifyParam.put("sign", Tools.signNew(verifyParam, SDKInfo.getEnvInfo().appKey))
    // The listener is stored on the singleton instance, not on the handler field used elsewhere
    // here.
    PlatformHandler.getInstance().paramsGetListener = paramsGetListener
    ProgressViewUtils.show(SDKConfig.getInstance().activity)

    // 登录压测打点 请求login_verify
    FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN)
    val accountModule = ComboInternal.accountChannelInternal()
    ComboNetClient.default()
      .requestWithUrlId("comboLogin")
      .withRequestConfig(PlatformHandlerLoginVerifyClosure1x1(verifyParam))
      .enqueue(object : ComboResponseCallback<PlatformApiServer.LoginVerifyEntity>() {
        override fun onSuccess(response: PlatformApiServer.LoginVerifyEntity?) {

          // A null entity is reported as -999, and the success tracker event is not logged.
          if (response == null) {
            loginCallback?.onFailed(-999, RuntimeException("verify error,callback entity is null!"))
            ProgressViewUtils.hide(SDKConfig.getInstance().activity)
            return
          }

          // 登录压测打点,verify接口成功
          response.let {
            // This must come first, because the response entity below reads these values back
            // through handler.loginVerifyEntity!!.
            handler.loginVerifyEntity = it
            FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
            SDKData.getInstance().userData = it.toUserData()
            // Combines the channel token and country code from the login JSON with the openId that
            // was just derived, for the agreement module.
            var uaEntity = mutableMapOf<String, String?>(
              "token" to json.optString("token"),
              "uid" to SDKData.getInstance().userData?.openId,
              "country_code" to json.optString("country_code"),
            )

            // The channel uid comes from the login JSON, and empty verify data becomes an empty
            // JSONObject.
            var comboLoginResponseEntity = IAccountModule.ComboLoginResponseEntity(
              IAccountModule.ChannelLoginResponseEntity(json.optString("uid"), "", false, false),
              handler.loginVerifyEntity!!.openId,
              handler.loginVerifyEntity!!.comboToken,
              SDKInfo.deviceId(),
              SDKInfo.channelId,
              SDKInfo.getEnvInfo().appId,
              handler.loginVerifyEntity!!.accountType,
              if (!TextUtils.isEmpty(handler.loginVerifyEntity!!.data)) {
                JSONObject(handler.loginVerifyEntity!!.data)
              } else {
                JSONObject()
              }
            )

            if (ComboInternal.uaInternal() == null) {
              // no agreement module, treat as success
              loginCallback?.onSuccess("", comboLoginResponseEntity)
              ProgressViewUtils.hide(SDKConfig.getInstance().activity)
              return@let
            }
            // 显示基础协议&隐私框
            ComboInternal.uaInternal()?.showWithToken(
              GsonUtils.toString(uaEntity),
              object : IUAModule.IUACallback {
                // Only the progress view closes here; the result waits for the user's choice.
                override fun onShown() {
                  // close progress
                  ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                }

                override fun onSkip(reason: String) {
                  // skip, treat as success
                  loginCallback?.onSuccess("", comboLoginResponseEntity)
                  // close progress
                  ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                }

                override fun onAccept() {
                  loginCallback?.onSuccess("", comboLoginResponseEntity)
                  // close progress
                  ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                }

                // Refusal is reported as a cancel, and the channel is logged out only when
                // channelId is 1.
                override fun onRefuse() {
                  loginCallback?.onCancel()
                  ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                  // 拒接后自动登出
                  if (SDKInfo.channelId == 1) {
                    accountModule.logout(null)
                  }
                }
              },
            )
          }
        }

        override fun onFailure(errCode: Int, t: Throwable) {
          val msg = t.message
          // 压测打点verify 接口 failed
          FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_FAILED)

          // Logs out unless the module's logout type is LOGOUT_TYPE_OPEN_DIALOG.
          if (accountModule.logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
            accountModule.logout(null)
          }

          // Code -108 gets a non-cancelable dialog, and every other code gets a toast.
          when (errCode) {
            -108 -> {
              // 错误信息提示框
              EnsureTipsDialog(SDKConfig.getInstance().activity, msg, PlatformTools.getString("tips_ok")).apply {
                setEnsureListener(PlatformHandlerLoginVerifyOnFailureClosure1x2x1(this))
                setCancelable(false)
                show()
              }
            }
            else -> {
              ToastUtils.show(msg)
            }
          }

          // close progress
          ProgressViewUtils.hide(SDKConfig.getInstance().activity)
          // A null message falls back to "verify error!".
          loginCallback?.onFailed(errCode, RuntimeException(msg ?: "verify error!"))
        }
      })
  }


}
