package com.landaren.attribution

import com.landaren.combo.attribution.AttributionModule
import com.landaren.combo.framework.ModulesManager
import com.landaren.host.GameHost
import com.landaren.host.GameHostRunner
import com.landaren.standin.aerial.AerialStandIn
import com.unity3d.player.UnityPlayer
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

/**
 * attribution_report_event and attribution_set_cps_info, through the module's Dispatcher as the
 * SDK registered it, once the client config has switched attribution on and the game has started.
 */
@RunWith(GameHostRunner::class)
// a sandbox (the host's process) of its own: the attribution reporter (AerialCN) starts once a process,
// and AerialReportRulesTest watches that start in one of its own
@Config(instrumentedPackages = ["com.landaren.combo.attribution"])
class AttributionJobTest {

    @Before
    fun startGame() {
        GameHost.openGame()
        // all_set_env: the CN env; its config pull switches attribution on (enable_attribution)
        GameHost.invoke("all_set_env", "0", 1)
        // the game's init success, which the login module hands to every module
        AttributionModule.onGameInitSuccess()
        // Aerial starts 3 s after that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
    }

    private fun awaitEvent(name: String): JSONObject? {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            AerialStandIn.events().lastOrNull { it.optString("event_name") == name }?.let { return it }
            GameHost.settle(50, 200)
        }
        return null
    }

    private fun attribution(function: String, params: String, index: Int = -1) {
        ModulesManager.dispatchers()["attribution"]!!.invoke(function, params, index)
        GameHost.settle()
    }

    @Test
    fun aReportedEventReachesTheAttributionServerWithTheCpsSetBefore() {
        attribution("set_cps_info", """{"register_cps":"reg_cps_1","cps":"cps_7"}""")
        attribution("report_event", """{"event_name":"event_level_up","level":"3","score":12}""")

        val sent = awaitEvent("event_level_up")!!
        assertEquals("3", sent.getString("level"))
        // only string values are reported
        assertTrue(!sent.has("score"))
        assertEquals("cps_7", sent.getString("cps"))
        assertEquals("reg_cps_1", sent.getString("register_cps"))
        assertEquals("aerial-game-1", sent.getString("appid"))
        assertEquals(android.os.Build.MODEL, sent.getString("model"))
    }

    @Test
    fun anEmptyFunctionNameGetsTheModulesNoSuchMethodAnswer() {
        val from = UnityPlayer.received().size
        attribution("", "{}", 5)
        val answer = JSONObject(JSONObject(GameHost.received()[from][2]).getString("data"))
        assertEquals(-10, answer.getInt("ret"))
        assertEquals("no such method:  found in combo.", answer.getString("msg"))
    }

}
