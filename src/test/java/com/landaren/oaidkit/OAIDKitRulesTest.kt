/*
 * Checks the OAID kit's answer in its multi-process form when the MSA library is absent, on a
 * device set up as a HUAWEI with a system id present. The service's binder is registered for
 * binding before initOAID runs, the listener collects event names, and waitUntil polls until the
 * finish event arrives.
 */
package com.landaren.oaidkit

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.landaren.host.GameHostRunner
import com.landaren.platform.oaidkit.OAIDInitEvent
import com.landaren.platform.oaidkit.OAIDInitializer
import com.landaren.platform.oaidkit.OAIDLoadService
import com.landaren.platform.oaidkit.interf.IOAIDInitListener
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/**
 * The OAID kit's own process (the multi-process form): its answer reaches the app through the
 * bound service's messages.
 */
@RunWith(GameHostRunner::class)
class OAIDKitRulesTest {

    @Before
    fun freshKit() {
        // the kit inits once a process; each test is a fresh start of it
        OAIDInitializer::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(OAIDInitializer, false)
        // Drops the answer the previous test left.
        OAIDInitializer.clear()
    }

    /**
     * Polls for up to 10 s, idling the main looper each round so the service's messages arrive; on
     * timeout it returns quietly and the assertions fail.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun bindServiceAnswers() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, OAIDLoadService::class.java)
        // Creates the service and takes the binder its onBind gives for this intent.
        val binder = Robolectric.buildService(OAIDLoadService::class.java, intent).create().get().onBind(intent)
        // Any bindService call with a matching intent now receives that binder, so the kit binds
        // to the service within the test.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, OAIDLoadService::class.java), binder)
    }

    @Test
    fun withoutTheMsaLibraryTheServiceAnswersItsErrorEvenForADirectCall() {
        val app = RuntimeEnvironment.getApplication()
        // The maker and the pps_oaid setting prepare the maker's channel, so the error id asserted
        // below shows that channel was passed over.
        ShadowBuild.setManufacturer("HUAWEI")
        Settings.Global.putString(app.contentResolver, "pps_oaid", "hw-oaid-0001")
        bindServiceAnswers()
        val events = CopyOnWriteArrayList<String>()
        OAIDInitializer.initOAID(app, object : IOAIDInitListener {
            override fun onEvent(event: OAIDInitEvent, result: String, msg: String) {
                events.add(event.name)
            }
        }, "cert", true, true)
        waitUntil { events.contains("OAID_INIT_FINISH") }

        // the library check comes before the maker's channel, so the system's id is not read
        assertEquals("error_1008001", OAIDInitializer.getOAID())
        assertTrue(events.toString(), events.contains("OAID_INIT_FINISH"))
        // The error id maps to -2 in the invalid check.
        assertEquals(-2, OAIDInitializer.oaidInvalidCheck(OAIDInitializer.getOAID()))
    }
}
