package com.landaren.devicefp

import com.landaren.combo.account.DeviceFPInitTask
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.info.SDKInfo
import com.landaren.host.GameHost
import com.landaren.host.GameHostRunner
import com.landaren.platform.sdk.devicefp.Env
import com.landaren.standin.devicefp.DeviceFpStandIn
import org.robolectric.RuntimeEnvironment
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
        // what all_set_env does for the fingerprint (InfoModule.setEnvInternal); the game's
        // asynchronous calls and the env change wait for the login module's place in the build
        DeviceFPProxy.getInstance()!!.init(RuntimeEnvironment.getApplication())
        // what the game's init success runs (ComboLoginManager.initDeviceFP posts this task);
        // the start's default env is the overseas one (2)
        DeviceFPInitTask(hashMapOf(SDKInfo.envInfo.env to Env.RELEASE_OS)).run()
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
