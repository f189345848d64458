package com.landaren.aerial

import android.os.Looper
import com.landaren.aerial.cn.AerialCN
import com.landaren.aerial.core.AerialConfig
import com.landaren.aerial.core.SDKParam
import com.landaren.aerial.core.api.IAerialEventListener
import com.landaren.aerial.core.api.IExtraParamProvider
import com.landaren.aerial.core.bean.AerialEvent
import com.landaren.host.GameHostRunner
import com.landaren.standin.aerial.AerialStandIn
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The attribution reporter: its config from the server decides what is reported, and events wait
 * until init has succeeded.
 */
@RunWith(GameHostRunner::class)
// a sandbox (the host's process) of its own: the reporter starts once a process, and in the China
// package's env other tests start it in the shared one
@Config(instrumentedPackages = ["com.landaren.aerial"])
class AerialReportRulesTest {

    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun anEventReportedBeforeInitIsSentWithTheDeviceParametersOnceTheConfigArrives() {
        val events = CopyOnWriteArrayList<AerialEvent>()
        val config = AerialConfig.Builder(
            RuntimeEnvironment.getApplication(),
            mutableListOf<IExtraParamProvider>(object : IExtraParamProvider {
                override fun init(context: android.content.Context) {}
                override val key = "device_fp"
                override val value = "fp-under-test"
            }),
            SDKParam("aerial-game-1")
        ).setEnv("prod").setArea("cn").registerListener(object : IAerialEventListener {
            override fun onReceiveEvent(event: AerialEvent, msg: String) {
                events.add(event)
            }
        }).build()
        val before = AerialStandIn.events().size
        // the reporter alone: the combo side's tracker (set when the app started) is left out
        AerialCN.trackAttribution { _, _ -> }
        AerialCN.reportAttribution(mapOf("event_name" to "event_login", "aid" to "42"))
        AerialCN.init(config)
        // this test's event (reports that earlier tests in the JVM queued before init may go out first)
        waitUntil { AerialStandIn.events().drop(before).any { it.optString("aid") == "42" } }

        assertTrue(events.contains(AerialEvent.SDK_INIT_SUCCESS))
        val sent = AerialStandIn.events().last { it.optString("aid") == "42" }
        assertEquals("event_login", sent.getString("event_name"))
        assertEquals("42", sent.getString("aid"))
        assertEquals("aerial-game-1", sent.getString("appid"))
        assertEquals(android.os.Build.MODEL, sent.getString("model"))
        // a provider the config allows is sent; a collected field it does not allow stays empty
        assertEquals("fp-under-test", sent.getString("device_fp"))
        assertEquals("+08:00", sent.getString("tz"))
        assertEquals("", sent.getString("ua"))
    }
}
