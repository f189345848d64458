/*
 * Handles the config-load response. On success it stores the converted init data and passes
 * announcement URLs, the announcement picture switch and the push alias type to their modules. On
 * every outcome it applies the UA and push switches from SDKData's current init data. A null
 * response or a failure skips the store, so initSDKEnv then reads whatever initData already held.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal

class LoadConfigCallback : ComboResponseCallback<PlatformApiServer.InitEntity>() {

    override fun onSuccess(response: PlatformApiServer.InitEntity?) {
        if (response == null) {
            initSDKEnv()
            return
        }
        // Storing must come before initSDKEnv, which reads initData back from SDKData.
        SDKData.getInstance().initData = response.toInitData()
        initSDKEnv()

        //处理公告信息
        ComboInternal.noticeInternal()?.setUrls(response.announceUrl)

        //处理公告详情弹窗开关信息
        ComboInternal.noticeInternal()?.setPicSwitch(response.isEnableAnnouncePicPopup.toString())

        //处理极光的别名信息
        ComboInternal.pushInternal()?.setAliasType(response.pushAliasType.toString())
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        LogUtils.e("getConfig failed:" + errCode + " msg:" + t.message)
        initSDKEnv()
    }

    fun initSDKEnv() {
        ComboInternal.uaInternal()?.setEnable(SDKData.getInstance().initData.protocol)
        ComboInternal.pushInternal()?.pushSwitchConfig(SDKData.getInstance().initData.jPushEnable)
    }
}
