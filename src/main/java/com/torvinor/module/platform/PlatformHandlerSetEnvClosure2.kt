/*
 * Handles the init config reply: on success it stores the converted init data and passes
 * announcement and push settings to optional modules. Every outcome ends with initSDKEnv enabling
 * the agreement module from the stored protocol flag.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.data.SDKData
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal

internal class PlatformHandlerSetEnvClosure2 : ComboResponseCallback<PlatformApiServer.InitEntity>() {
  override fun onSuccess(response: PlatformApiServer.InitEntity?) {
    if (response == null) {
      // With no entity, initData keeps its earlier value, which initSDKEnv then uses.
      initSDKEnv()
      return
    }
    SDKData.getInstance().initData = response.toInitData()
    initSDKEnv()

    ComboInternal.noticeInternal()?.setUrls(response.announceUrl)

    ComboInternal.noticeInternal()?.setPicSwitch(response.isEnableAnnouncePicPopup.toString())
    ComboInternal.pushInternal()?.setAliasType(response.pushAliasType.toString())
  }

  override fun onFailure(errCode: Int, t: Throwable) {
    LogUtils.e("getConfig failed:" + errCode + " msg:" + t.message)
    initSDKEnv()
  }

  fun initSDKEnv() {
    val internalModule = ComboInternal.uaInternal()

    internalModule?.setEnable(SDKData.getInstance().initData.protocol)

  }
}
