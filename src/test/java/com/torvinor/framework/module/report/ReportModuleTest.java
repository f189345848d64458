/*
 * Checks that report_set_info and report_report_event calls reach ReportStandIn. Each test counts
 * the events already there, makes its calls through JobCalls, then advances the main looper until
 * the expected count arrives. It then reads the new event's fields. The info set first supplies
 * the applicationId, applicationName and region that appear in the event reported after it.
 */
package com.torvinor.framework.module.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.torvinor.framework.module.JobCalls;
import com.landaren.standin.report.ReportStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.List;

/** report_set_info and report_report_event, through the report worker to the report server. */
@RunWith(GameHostRunner.class)
public class ReportModuleTest {

    /**
     * Up to 100 rounds. Each one moves the main looper 11 s ahead so a pending batch is sent, then
     * sleeps 50 ms for the delivery. It returns whatever has arrived, whether or not the count was
     * reached, so the caller's size check reports a timeout.
     */
    private static List<JSONObject> awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 100 && ReportStandIn.events().size() < count; i++) {
            // the worker sends a batch 10 s after an event is recorded
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            Thread.sleep(50);
        }
        return ReportStandIn.events();
    }

    @Test
    public void reportedEventReachesTheReportServerWithTheGameInfo() throws Exception {
        GameHost.openGame();
        int before = ReportStandIn.events().size();
        JobCalls.invoke("report_set_info", "{\"applicationId\":3,\"applicationName\":\"game\",\"uid\":\"10001\",\"region\":\"cn_gf01\"}", -1);
        // c_body is itself a JSON string, escaped inside the event's JSON.
        JobCalls.invoke("report_report_event", "{\"event_id\":12,\"event_name\":\"level_up\",\"c_body\":\"{\\\"to\\\":30}\",\"level\":\"30\"}", -1);

        List<JSONObject> events = awaitEvents(before + 1);
        assertEquals(before + 1, events.size());
        JSONObject event = events.get(before);
        assertEquals(3, event.getInt("applicationId"));
        assertEquals("game", event.getString("applicationName"));
        JSONObject content = event.getJSONObject("uploadContent");
        // event_id 12 arrives as log_info action_id, event_name as action_name, and the region
        // comes from the earlier report_set_info.
        assertEquals(12, content.getJSONObject("log_info").getInt("action_id"));
        assertEquals("level_up", content.getJSONObject("log_info").getString("action_name"));
        assertEquals("cn_gf01", content.getJSONObject("log_info").getString("region"));
    }

    @Test
    public void eventsWithoutAnIdOrANameAreDropped() throws Exception {
        GameHost.openGame();
        int before = ReportStandIn.events().size();
        JobCalls.invoke("report_set_info", "{\"applicationId\":3,\"applicationName\":\"game\"}", -1);
        JobCalls.invoke("report_report_event", "{\"event_name\":\"no_id\"}", -1);
        JobCalls.invoke("report_report_event", "{\"event_id\":14}", -1);
        JobCalls.invoke("report_report_event", "{\"event_id\":13,\"event_name\":\"kept\"}", -1);

        List<JSONObject> events = awaitEvents(before + 1);
        // Waits a little after the count is reached, so a dropped event that was sent late would
        // still show up as an extra.
        Thread.sleep(200);
        events = ReportStandIn.events();
        assertEquals(before + 1, events.size());
        assertEquals("kept", events.get(before).getJSONObject("uploadContent").getJSONObject("log_info").getString("action_name"));
    }
}
