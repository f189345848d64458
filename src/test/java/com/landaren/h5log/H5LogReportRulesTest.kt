package com.landaren.h5log

import android.os.Looper
import com.landaren.host.GameHostRunner
import com.landaren.platform.h5log.sdk.BaseParamsBuilder
import com.landaren.platform.h5log.sdk.H5LogEnv
import com.landaren.platform.h5log.sdk.H5LogFactory
import com.landaren.platform.h5log.sdk.H5LogTopic
import com.landaren.platform.h5log.sdk.ReportConfig
import com.landaren.standin.h5log.PlatformH5LogStandIn
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The platform h5log reporter: records are stored encrypted, then sent in a batch with the device
 * fingerprint current at sending time.
 */
@RunWith(GameHostRunner::class)
class H5LogReportRulesTest {

    @Test
    fun anAlarmReachesTheCollectorWithTheFingerprintSetAfterIt() {
        val topic = H5LogTopic.H5LOG_ACCOUNT_SDK.value
        // Counting first lets the loop spot this test's record even when earlier tests left
        // records under the same topic.
        val before = PlatformH5LogStandIn.records(topic).size
        val report = H5LogFactory.getInstance("rules_test")
        report.setUp(
            RuntimeEnvironment.getApplication(),
            ReportConfig(H5LogEnv.DEV_CN, H5LogTopic.H5LOG_ACCOUNT_SDK),
            BaseParamsBuilder().appId("4").gameBiz("game_cn").deviceId("device-1").deviceFp("old-fp").build()
        )
        report.alarm(-101, "login failed", "login", "loginByPassword", mapOf("account" to "player1"))
        // The alarm was made under "old-fp", yet the record must carry "new-fp". So the
        // fingerprint is read when the batch is sent, not when the alarm is stored.
        report.setDeviceFp("new-fp")
        val end = System.currentTimeMillis() + 20_000
        // Each pass moves the looper's clock on 1 s, so the send interval comes up after about ten
        // passes. The 20 s of real time covers the background send.
        while (PlatformH5LogStandIn.records(topic).size == before && System.currentTimeMillis() < end) {
            // the reporter sends every 10 s of the device's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
        }

        // last() is this test's alarm, the one record added since the count.
        val record = PlatformH5LogStandIn.records(topic).last()
        assertEquals(-101, record.getInt("tk_code"))
        assertEquals("login failed", record.getString("tk_message"))
        assertEquals("loginByPassword", record.getString("function"))
        // An entry of the alarm's extra map arrives as a top-level field of the record.
        assertEquals("player1", record.getString("account"))
        assertEquals("device-1", record.getString("device_id"))
        assertEquals("new-fp", record.getString("device_fp"))
    }
}
