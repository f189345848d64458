package com.landaren.oaidkit

import android.os.Looper
import android.os.Message
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.host.GameHost
import com.landaren.host.GameHostRunner
import com.landaren.platform.oaidkit.OAIDInitializer
import com.landaren.standin.ComboApiServer
import com.landaren.standin.oaid.OaidCertStandIn
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import com.torvinor.support.base.utils.CryptoUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * launch_enable_oaid, then the OAID module as the client config switches it on: without the MSA library the kit computes
 * its own error id, the module raises the oaid_invalid alarm 5 s later, and the app's certificate
 * is downloaded for the next init.
 */
@RunWith(GameHostRunner::class)
class OAIDJobTest {

    /** The h5log batches the SDK's server received since [from], decrypted. */
    private fun h5logSince(from: Int) = ComboApiServer.uploads().drop(from).map {
        CryptoUtils.RC4Decrypt(JSONObject(it).getString("data"))
    }

    @Test
    fun theKitsErrorIdIsTheAnswerAndItIsReportedAsInvalid() {
        // the kit inits once a process (and keeps its answer): each test is a fresh start of it
        OAIDInitializer::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(OAIDInitializer, false)
        OAIDInitializer.clear()
        GameHost.openGame()
        val uploadsBefore = ComboApiServer.uploads().size
        // the game allows OAID, then all_set_env: its config pull switches OAID on (enable_oaid)
        GameHost.invoke("launch_enable_oaid", "true", 1)
        GameHost.invoke("all_set_env", "0", 2)
        // the h5log reporter's send loop starts once a process, on its own thread's clock, which the
        // host resets between tests: a send is asked of it through its own handler
        KibanaDataReport.getInstance().kibanaHandler.let { Message.obtain(it, KibanaDataReport.WHAT_REPORT, null).sendToTarget() }
        val end = System.currentTimeMillis() + 20_000
        val cert = java.io.File(RuntimeEnvironment.getApplication().filesDir, "oaid/combo-oaid.cert.pem")
        while ((h5logSince(uploadsBefore).none { it.contains("oaid_invalid") } || !cert.exists()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
        }

        assertEquals("error_1008001", OAIDInitializer.getOAID())
        // the certificate the SDK's server describes is downloaded for the next init
        assertEquals(OaidCertStandIn.certificate("com.landaren.game"), cert.readText())
        val alarm = h5logSince(uploadsBefore).map { JSONObject(it).getJSONArray("data") }
            .flatMap { batch -> (0 until batch.length()).map { batch.getJSONObject(it) } }
            .first { it.optString("tk_message") == "oaid_invalid" }
        assertEquals("error_1008001", alarm.getString("msg"))
        assertEquals(-2, alarm.getInt("code"))
    }
}
