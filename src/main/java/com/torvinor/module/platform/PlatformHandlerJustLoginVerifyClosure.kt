/*
 * Builds the signed login-verify request and queues it on the comboLogin URL. The reply goes to
 * JustLoginVerifyCallback, which uses this closure to reach handler and paramsGetListener.
 */
package com.torvinor.module.platform

import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import org.json.JSONObject

/**
 * 登陆校验。
 */
class PlatformHandlerJustLoginVerifyClosure(
    val handler: PlatformHandler,
    val json: JSONObject,
    val paramsGetListener: PlatformHandler.ParamsGetListener?
) : () -> Unit {

    override fun invoke() {
        val params = hashMapOf<String, Any?>(
                "app_id" to SDKInfo.envInfo.appId,
                "channel_id" to SDKInfo.channelId,
                "device" to SDKInfo.deviceId(),
                //请求data json串
                "data" to json.toString()
        )
        // signNew receives the map while it holds only the four fields above, and sign is added
        // afterwards.
        params["sign"] = Tools.signNew(params, SDKInfo.envInfo.appKey)
        //开始登陆校验
        PlatformHandler.instance.paramsGetListener = paramsGetListener
        ComboNetClient.default().requestWithUrlId("comboLogin")
            .withRequestConfig(JustLoginVerifyRequestConfig(params))
            .enqueue(JustLoginVerifyCallback(this))
    }
}
