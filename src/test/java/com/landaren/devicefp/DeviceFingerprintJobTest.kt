package com.landaren.devicefp

import com.landaren.combo.account.DeviceFPInitTask
import com.landaren.combo.info.SDKInfo
import com.landaren.host.GameHost
import com.landaren.host.GameHostRunner
import com.landaren.platform.sdk.devicefp.Env
import com.landaren.standin.devicefp.DeviceFpStandIn
import com.torvinor.framework.DispatchModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith

/**
 * info_get_device_fingerprint, as the game calls it, after the SDK has asked the fingerprint
 * server.
 */
@RunWith(GameHostRunner::class)
class DeviceFingerprintJobTest {

    @Test
    fun infoAnswersTheFingerprintTheServerIssuedToThisDevice() {
        GameHost.openGame()
        // all_set_env's work (the game's asynchronous calls wait for the login module's place in the build)
        DispatchModule.setEnvironmentForInit("0")
        // what the game's init success runs (ComboLoginManager.initDeviceFP posts this task)
        DeviceFPInitTask(hashMapOf(0 to Env.RELEASE)).run()
        val deviceId = SDKInfo.deviceId()
        val end = System.currentTimeMillis() + 10_000
        var answer = GameHost.invokeReturn("info_get_device_fingerprint", "")
        while (answer != DeviceFpStandIn.issuedTo(deviceId) && System.currentTimeMillis() < end) {
            GameHost.settle(50, 200)
            answer = GameHost.invokeReturn("info_get_device_fingerprint", "")
        }
        assertNotNull(DeviceFpStandIn.issuedTo(deviceId))
        assertEquals(DeviceFpStandIn.issuedTo(deviceId), answer)
        assertEquals(13, answer.length)
    }
}
