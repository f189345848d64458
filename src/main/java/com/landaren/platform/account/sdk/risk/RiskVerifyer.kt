/*
 * Public entry point to risk verification that delegates every call to RiskManager. The deprecated
 * setup calls RiskManager.setup with a fixed true flag, and the fingerprint getter and startVerify
 * pass straight through.
 */
package com.landaren.platform.account.sdk.risk

import android.app.Activity
import android.content.Context

import kotlin.ReplaceWith

/**
 *
 * 与风控相关的入口方法
 */
object RiskVerifyer {

    /**
     * 与风控相关的入口方法, 需要先调这个方法
     */
    @Deprecated(
        message = "本方法废弃, 调用Porte.setup即可",
        replaceWith = ReplaceWith("Porte.setup(context, config)")
    )
    fun setup(context: Context) {
        RiskManager.setup(context, true)
    }

    /**
     * 获取设备指纹
     */
    fun getDeviceFp(): String {
        return RiskManager.getDeviceFp()
    }


    /**
     * 开启风控模块的对外方法
     */
    fun startVerify(
        activity: Activity,
        verifyType: VerifyType,
        ticket: String,
        callback: IRiskVerifyCallback
    ) {
        // The enum becomes its string code here, so RiskManager sees values such as "1" for
        // GEETEST.
        RiskManager.startVerify(activity, verifyType.type, ticket, callback)
    }
}
