package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

/**
 * Internal to this module. Callers outside it reach ad reporting only through code in this module.
 */
interface IAdReportInternal : IComboModuleInterfaceRoot {

    /**
     * 检查并展示用户同意弹窗
     * @param level loc1代表是loc1策略，
     * @param callback 回调是否授权以及获取授权失败的Exception
     */
    fun checkAndShowConsentBanner(level: String, callback: IInvokeCallback)

    /**
     * 获取Firebase的instanceId
     * @param timeout 超时时间，毫秒为单位
     */
    fun getFirebaseAppInstanceId(timeout: Long): String

    /**
     * 更新黑名单AB开关与配置版本
     */
    fun refreshBlacklistConfig(enableBlacklist: Boolean, blacklistVersion: Int)

}
