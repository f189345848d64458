/*
 * Checks four rules against the Robolectric app and the StandInServer. CallerCustomData skips
 * empty keys, keeps null values as empty strings and drops a value past its size limit.
 * ShenheStorage holds normal events back until a batch is full, puts high ones first and keeps
 * rows across instances. A refused upload is tried three times before onFail. CorrectSystemTime
 * adopts a server time only in the case shown.
 */
package com.landaren.astrolabe

import com.landaren.astrolabe.core.event.IServiceInfo
import com.landaren.astrolabe.core.startup.CorrectSystemTime
import com.landaren.astrolabe.crash_plugin.meta.CallerCustomData
import com.landaren.astrolabe.monitor.DBEvent
import com.landaren.astrolabe.monitor.Priority
import com.landaren.astrolabe.network.ICallback
import com.landaren.astrolabe.network.RequestManager
import com.landaren.astrolabe.shenhe.ShenHeConfig
import com.landaren.astrolabe.shenhe.ShenheStorage
import com.landaren.host.GameHostRunner
import com.landaren.standin.StandInServer
import com.landaren.standin.StandInService
import fi.iki.elonen.NanoHTTPD
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/**
 * Rules the APM jobs rest on: custom key limits, the event store's batching, upload retries and
 * the server time correction.
 */
@RunWith(GameHostRunner::class)
class AstrolabeRulesTest {

    /**
     * Registers a handler for requests under path on the shared server. answer runs on every
     * request, so a captured variable it reads can change between calls.
     */
    private fun serve(path: String, answer: (StandInServer.Request) -> String) {
        StandInServer.get().register(object : StandInService {
            override fun prefix() = path
            override fun serve(request: StandInServer.Request): NanoHTTPD.Response = StandInServer.json(answer(request))
        })
    }

    @Test
    fun customKeysPastTheSizeLimitAreDroppedAndEarlierOnesKept() {
        val data = CallerCustomData()
        data.setCustomKey("level", "3")
        // 6200 characters is past the limit, so this key is dropped while level, set before it,
        // stays.
        data.setCustomKey("big", "x".repeat(6200))
        data.setCustomKey("", "ignored")
        data.setCustomKey("stage", null)
        assertEquals(mapOf("level" to "3", "stage" to ""), data.getCustomKeys())
    }

    @Test
    fun storedEventsOutliveTheStoreAndNormalOnesGoOnlyInFullBatches() {
        val context = RuntimeEnvironment.getApplication()
        val config = ShenHeConfig.Builder().apply { reportUrl = "https://apm-log-upload.apm.example/apm/dataUpload" }.build()
        val storage = ShenheStorage(context, "rules", config)
        repeat(3) { storage.saveData(DBEvent("{\"n\":$it}", Priority.NORMAL)) }
        // fewer normal events than a batch: nothing to send yet
        assertNull(storage.queryData(config.reportSize, Priority.NORMAL))
        // One high event makes the query answer. It comes first and brings the three waiting
        // normal events with it.
        storage.saveData(DBEvent("{\"h\":1}", Priority.HIGH))
        val mixed = storage.queryData(config.reportSize, Priority.NORMAL)!!
        assertEquals(listOf("{\"h\":1}", "{\"n\":0}", "{\"n\":1}", "{\"n\":2}"), mixed.map { it.content })

        // a new store over the same database (the next start) finds what was not yet sent
        storage.delData(mixed.take(2))
        // The delete took the high event and n:0, so the reopened store sees n:1 and n:2 plus
        // eight new ones, ten normal events. The batch is exactly reportSize long and holds the
        // two older ones.
        val reopened = ShenheStorage(context, "rules", config)
        repeat(8) { reopened.saveData(DBEvent("{\"m\":$it}", Priority.NORMAL)) }
        val batch = reopened.queryData(config.reportSize, Priority.NORMAL)!!
        assertEquals(config.reportSize, batch.size)
        assertTrue(batch.map { it.content }.containsAll(listOf("{\"n\":1}", "{\"n\":2}")))
        assertFalse(batch.any { it.content == "{\"h\":1}" })
    }

    @Test
    fun aRefillFromTheDatabaseQueuesEachStoredEventOnce() {
        val config = ShenHeConfig.Builder().apply { reportUrl = "https://apm-log-upload.apm.example/apm/dataUpload" }.build()
        val storage = ShenheStorage(RuntimeEnvironment.getApplication(), "refill", config)
        repeat(3) { storage.saveData(DBEvent("{\"n\":$it}", Priority.NORMAL)) }
        // Loads the stored rows into the store's queue. The sorted check below shows each of the
        // three appears once, not twice.
        storage.fillWithStorage()
        storage.saveData(DBEvent("{\"h\":1}", Priority.HIGH))
        val mixed = storage.queryData(config.reportSize, Priority.NORMAL)!!
        assertEquals(listOf("{\"h\":1}", "{\"n\":0}", "{\"n\":1}", "{\"n\":2}"), mixed.map { it.content }.sorted())
    }

    @Test
    fun anEventWithAnEmptyAppIdIsRefusedTriedThreeTimesThenReportedFailed() {
        val event = JSONObject().put("uploadContent", JSONObject().put("AppInfo", JSONObject().put("AppId", "")))
        val failed = CountDownLatch(1)
        var failure = ""
        RequestManager.instance.buildInternalCall(
            IServiceInfo.switchEnv() + "apm/dataUpload", JSONArray().put(event),
            object : ICallback {
                override fun onSuccess(message: String) {}
                override fun onFail(message: String, exception: Exception?) {
                    failure = message
                    failed.countDown()
                }
            })
        assertTrue(failed.await(20, TimeUnit.SECONDS))
        assertTrue(failure.contains("AppId is empty"))
        // Three requests reached this path, so the call was tried three times before onFail ran.
        assertEquals(3, StandInServer.get().requests().count { it.path.endsWith("apm/dataUpload") })
    }

    @Test
    fun serverTimeCorrectsEventTimesOnlyWhenValidAndFiveMinutesOff() {
        val format = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("GMT")
        }
        // Corrected time minus the local clock in milliseconds, with the corrected string parsed
        // as GMT.
        fun skew() = format.parse(CorrectSystemTime.getCorrectedSystemTime())!!.time - System.currentTimeMillis()

        // A server time of 12345 is not adopted, so the skew stays under two seconds.
        var serverTime = "12345"
        serve("/apm-log-upload.apm.example/_ts") { "{\"code\":0,\"milliTs\":\"$serverTime\"}" }
        CorrectSystemTime.correctTimeWithServer(RuntimeEnvironment.getApplication())
        assertTrue(Math.abs(skew()) < 2000)

        // One minute ahead is not adopted either.
        serverTime = (System.currentTimeMillis() + 60_000).toString()
        CorrectSystemTime.correctTimeWithServer(RuntimeEnvironment.getApplication())
        assertTrue(Math.abs(skew()) < 2000)

        // An hour ahead is adopted, so the corrected time now runs about 3600000 ms ahead of the
        // local clock.
        serverTime = (System.currentTimeMillis() + 3_600_000).toString()
        CorrectSystemTime.correctTimeWithServer(RuntimeEnvironment.getApplication())
        assertTrue(Math.abs(skew() - 3_600_000) < 2000)
    }
}
