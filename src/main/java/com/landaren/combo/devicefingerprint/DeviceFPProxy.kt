/*
 * Chooses the device identifier by region: when ConfigCenter's current config reports isOversea
 * the OS lookup is used, else the CN one. Either may return null if that class is absent from the
 * build.
 */
package com.landaren.combo.devicefingerprint

import com.landaren.combo.config.ConfigCenter
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.sdk.devicefp.IDeviceUniqueIdentifier

import kotlin.jvm.JvmStatic

object DeviceFPProxy{

    @JvmField
    var m__m: RuntimeDirector? = null

    @JvmStatic
    fun getInstance(): IDeviceUniqueIdentifier?{
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // The method is static, so null is passed in place of an instance.
            return runtimeDirector.invocationDispatch(0, null, *ArrayHelper.EMPTY) as IDeviceUniqueIdentifier?
        }
        return if (ConfigCenter.currentConfig().isOversea()) {
            DeviceFPHolder.deviceFPOS()
        } else {
            DeviceFPHolder.deviceFPCN()
        }
    }

}
