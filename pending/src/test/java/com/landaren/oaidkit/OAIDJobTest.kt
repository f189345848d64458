package com.landaren.oaidkit

import android.os.Looper
import com.landaren.combo.framework.ModulesManager
import com.landaren.host.GameHost
import com.landaren.host.GameHostRunner
import com.landaren.platform.oaidkit.OAIDInitializer
import com.landaren.standin.ComboApiServer
import com.landaren.standin.StandInServer
import java.time.Duration
import com.torvinor.support.base.utils.CryptoUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The OAID module as the client config switches it on: without the MSA library the kit computes
 * its own error id, and the module raises the oaid_invalid alarm 5 s later.
 */
@RunWith(GameHostRunner::class)
class OAIDJobTest {

    /** The h5log batches the SDK's server received since [from], decrypted. */
    private fun h5logSince(from: Int) = ComboApiServer.uploads().drop(from).map {
        CryptoUtils.RC4Decrypt(JSONObject(it).getString("data"))
    }

    @Test
    fun theKitsErrorIdIsTheAnswerAndItIsReportedAsInvalid() {
        GameHost.openGame()
        val uploadsBefore = ComboApiServer.uploads().size
        // all_set_env: its config pull switches OAID on (enable_oaid)
        GameHost.invoke("all_set_env", "0", 1)
        val end = System.currentTimeMillis() + 20_000
        while (h5logSince(uploadsBefore).none { it.contains("oaid_invalid") } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
        }

        assertEquals("error_1008001", OAIDInitializer.getOAID())
        // the certificate is asked of the SDK's server (which has none for this game), once more on failure
        assertTrue(StandInServer.get().requests().count { it.path.endsWith("/fetchOaidCert") } >= 2)
        val alarm = h5logSince(uploadsBefore).map { JSONObject(it).getJSONArray("data") }
            .flatMap { batch -> (0 until batch.length()).map { batch.getJSONObject(it) } }
            .first { it.optString("tk_message") == "oaid_invalid" }
        assertEquals("error_1008001", alarm.getString("msg"))
        assertEquals(-2, alarm.getInt("code"))
    }
}
