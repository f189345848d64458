/*
 * Builds a device-fingerprint config from SDKInfo values and hands it to the DeviceFPProxy
 * instance to generate a fingerprint, packaged as a Runnable so it can be scheduled.
 */
package com.landaren.combo.account

import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.info.SDKInfo
import com.landaren.platform.sdk.devicefp.ConfigBuilder
import com.landaren.platform.sdk.devicefp.Env

class DeviceFPInitTask(private val envMapping: HashMap<Int, Env>) : Runnable {

    override fun run() {
        // With no proxy instance the task ends without doing anything.
        val deviceFP = DeviceFPProxy.getInstance() ?: return

        val configBuilder = ConfigBuilder(SDKInfo.gameBiz())
            .deviceId(SDKInfo.deviceId())
            .platform(SDKInfo.clientType.toString())

        // Environment codes missing from the mapping fall back to Env.DEV.
        val env = envMapping[SDKInfo.envInfo.env] ?: Env.DEV

        val config = configBuilder.env(env)
            .sdkVersion(SDKInfo.comboVersion)
            .build()
        deviceFP.generateWithConfig(config)
    }

}
