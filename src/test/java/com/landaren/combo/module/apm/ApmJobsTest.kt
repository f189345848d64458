package com.landaren.combo.module.apm

import android.os.Looper
import com.landaren.host.GameHost
import com.landaren.host.GameHostRunner
import com.landaren.standin.ApmStandIn
import com.landaren.standin.StandInServer
import com.landaren.standin.StandInService
import com.torvinor.framework.TorviNor
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import xcrash.TombstoneManager

/**
 * The APM jobs as a game drives them through TorviNor.invoke: config and start with the crash and
 * game log plugins, custom keys and the user id, game log lines sent in a batch, and a Java crash
 * written by xCrash and uploaded, and an unsent dump deleted; and the ANR the game asks for.
 */
@RunWith(GameHostRunner::class)
class ApmJobsTest {

    /** The events of every upload that reached the APM stand-in, one JSON array per request. */
    private fun uploads(): List<JSONArray> = StandInServer.get().requests()
        .filter { it.path.endsWith("/apm/dataUpload") }
        .map { JSONArray(it.body) }

    private fun events(plugin: String): List<JSONObject> = uploads().flatMap { batch ->
        (0 until batch.length()).map { batch.getJSONObject(it).getJSONObject("uploadContent") }
    }.filter { it.getJSONObject("APMInfo").optString("PluginName") == plugin }

    /** A crash event names the crash plugin's id as a number (the start-up trace as a string). */
    private fun isCrashUpload(request: StandInServer.Request) = request.body?.contains("\"PluginId\":1006") == true

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(120) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @Test
    fun configStartGameLogAndJavaCrashReachTheApmServer() {
        // The host's part: an Android runtime ends the app on an uncaught exception; here the
        // host only records it. xCrash hands the crash on to this handler after writing it.
        val uncaught = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(uncaught) { uncaught.add(e) } }
        // The APM server refuses the first crash upload (three tries): the crash stays on disk
        // until the check at start sends it again.
        val refused = AtomicInteger()
        val apm = ApmStandIn()
        StandInServer.get().register(object : StandInService {
            override fun prefix() = apm.prefix()
            override fun serve(request: StandInServer.Request) =
                if (isCrashUpload(request) && refused.getAndIncrement() < 3)
                    StandInServer.json("{\"code\":-500,\"message\":\"busy\"}")
                else apm.serve(request)
        })

        GameHost.openGame()
        GameHost.invoke("apm_config", """{"game_version":"1.2.0","symbol_id":"sym-1","user_id":"u-1"}""", -1)
        GameHost.invoke("apm_start", """{"crash":true,"gamelog":true}""", -1)
        shadowOf(Looper.getMainLooper()).idle()

        TorviNor.invoke("apm_crash_add_custom_key_value", """{"key":"level","value":3}""", -1)
        TorviNor.invoke("apm_set_uid", "u-42", -1)
        TorviNor.invoke("apm_set_aid", "a-7", -1)
        TorviNor.invoke("apm_set_user_device_id", "d-9", -1)
        for (i in 1..3) {
            TorviNor.invoke("apm_gamelog_report",
                """{"title":"t$i","log_type":"error","stack_trace":"at Game.update($i)","priority":0,"gamelog_custom_data":"{\"scene\":\"s$i\"}"}""", -1)
        }

        val game = Thread { TorviNor.invoke("apm_crash_in_java", "boom", -1) }
        game.start()
        game.join()
        assertTrue(synchronized(uncaught) { uncaught.any { it.message == "boom" } })
        val dump = TombstoneManager.getAllTombstones().first()
        val dumpBytes = dump.readBytes()

        // game log lines go out together in one request
        waitFor("the game log batch") { events("GameLogPlugin").size == 3 }
        val batch = uploads().first { it.toString().contains("\"PluginId\":1001") }
        assertEquals(3, batch.length())
        val line = events("GameLogPlugin").first()
        assertEquals("u-42", line.getJSONObject("AppInfo").getString("UserId"))
        assertEquals("a-7", line.getJSONObject("AppInfo").getString("Aid"))
        assertEquals("d-9", line.getJSONObject("AppInfo").getString("UserDeviceId"))
        assertEquals("apm-app-id", line.getJSONObject("AppInfo").getString("AppId"))
        assertEquals("s1", line.getJSONObject("CustomData").getString("scene"))

        // the check at start finds the crash still on disk, uploads it and deletes it
        waitFor("the crash upload at start") { refused.get() > 3 && TombstoneManager.getAllTombstones().isEmpty() }
        val upload = JSONArray(StandInServer.get().requests().last { isCrashUpload(it) }.body)
        assertEquals(1, upload.length())
        assertTrue(upload.getJSONObject(0).getString("dump").isNotEmpty())
        val crash = upload.getJSONObject(0).getJSONObject("uploadContent")
        assertEquals("java", crash.getJSONObject("PluginData").getString("CrashType"))
        assertEquals("3", crash.getJSONObject("CustomData").getString("level"))
        assertEquals("u-42", crash.getJSONObject("AppInfo").getString("UserId"))
        assertEquals("sym-1", crash.getJSONObject("PluginData").getString("SymbolId"))

        // a dump an earlier run left unsent (this crash's, put back) is deleted when the game asks
        dump.writeBytes(dumpBytes)
        assertEquals(1, TombstoneManager.getAllTombstones().size)
        GameHost.invoke("apm_crash_delete_unsent_dump", "", -1)
        assertTrue(TombstoneManager.getAllTombstones().isEmpty())
    }

    @Test
    fun makeAnrHoldsTheMainThreadForTenSeconds() {
        GameHost.openGame()
        val start = System.nanoTime()
        TorviNor.invoke("apm_make_anr", "", -1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(System.nanoTime() - start >= 10_000_000_000L)
    }
}
