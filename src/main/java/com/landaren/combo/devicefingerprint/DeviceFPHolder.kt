/*
 * Returns one of two device identifier singletons, each referenced inside a try that catches
 * NoClassDefFoundError, so a build lacking that class yields null rather than crashing. Both
 * methods first check the shared m__m director, with index 0 for the CN lookup and 1 for the OS
 * lookup.
 */
package com.landaren.combo.devicefingerprint

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.sdk.devicefp.IDeviceUniqueIdentifier
import com.landaren.platform.sdk.devicefp.cn.DeviceUniqueIdentifierCN
import com.landaren.platform.sdk.devicefp.os.DeviceUniqueIdentifierOS

object DeviceFPHolder{

    @JvmField
    var m__m: RuntimeDirector? = null

    fun deviceFPCN(): IDeviceUniqueIdentifier?{
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as IDeviceUniqueIdentifier?
        }
        // Stays null when touching the singleton fails to load its class.
        var instance:IDeviceUniqueIdentifier? = null

        try{
            // 排除海外jar包中不存在 deviceFP 的问题
            instance = DeviceUniqueIdentifierCN
        }catch (ex:NoClassDefFoundError){
            // The error is only printed, so callers must handle a null result.
            ex.printStackTrace()
        }
        return instance
    }

    fun deviceFPOS(): IDeviceUniqueIdentifier?{
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as IDeviceUniqueIdentifier?
        }
        var instance:IDeviceUniqueIdentifier? = null
        try {
            // 排除国内jar包中不存在 deviceFP 的问题
            instance = DeviceUniqueIdentifierOS
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }
        return instance
    }

}
