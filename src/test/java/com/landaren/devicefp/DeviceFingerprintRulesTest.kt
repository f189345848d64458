package com.landaren.devicefp

import android.os.Looper
import com.landaren.host.GameHostRunner
import com.landaren.platform.sdk.devicefp.ConfigBuilder
import com.landaren.platform.sdk.devicefp.Env
import com.landaren.platform.sdk.devicefp.IFingerprintChangedListener
import com.landaren.platform.sdk.devicefp.cn.DeviceUniqueIdentifierCN
import com.landaren.standin.devicefp.DeviceFpStandIn
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The fingerprint's two server calls and what the device keeps when they fail.
 */
@RunWith(GameHostRunner::class)
class DeviceFingerprintRulesTest {

    private fun generate(appName: String): String? {
        val context = RuntimeEnvironment.getApplication()
        // Wiping the shared preferences first stops a fingerprint kept by an earlier test from
        // being reported instead of a new one.
        DeviceUniqueIdentifierCN.clearSharePreference(context)
        DeviceUniqueIdentifierCN.init(context, false)
        // The listener may run off the test thread, so the value goes through an AtomicReference.
        val changed = AtomicReference<String?>()
        DeviceUniqueIdentifierCN.registerFingerprintChangeListener(object : IFingerprintChangedListener {
            override fun onDeviceFingerprintChange(deviceFingerprint: String) = changed.set(deviceFingerprint)
        })
        DeviceUniqueIdentifierCN.generateWithConfig(ConfigBuilder(appName).deviceId("device-1").env(Env.DEV).build())
        val end = System.currentTimeMillis() + 10_000
        // The wait ends as soon as a fingerprint arrives. After 10 s it gives up and returns null,
        // and the tests' !! then fails.
        while (changed.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return changed.get()
    }

    @Test
    fun theServerIssuesTheFingerprintForTheDeviceValuesItAskedFor() {
        val fp = generate("game_cn")
        val sent = DeviceFpStandIn.fpRequests().last()
        // ext_fields is a JSON string inside the request, so it is parsed a second time.
        val ext = JSONObject(sent.getString("ext_fields"))
        assertEquals(android.os.Build.BOARD, ext.getString("board"))
        assertTrue(ext.has("oaid"))
        assertEquals(13, fp!!.length)
        assertEquals(fp, DeviceUniqueIdentifierCN.obtain())
    }

    @Test
    fun aRefusedRequestLeavesAnElevenDigitErrorId() {
        val fp = generate("")
        assertEquals(11, fp!!.length)
        assertTrue(fp.all { it.isDigit() })
        assertEquals(fp, DeviceUniqueIdentifierCN.obtain())
    }
}
