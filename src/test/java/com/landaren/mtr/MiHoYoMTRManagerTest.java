package com.landaren.mtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** The network check as a game calls it: the result reaches the callback under the task's id. */
@RunWith(GameHostRunner.class)
public class MiHoYoMTRManagerTest {

    @Test
    public void urlCheckFetchesTheUrlAndMatchesTheReferenceIp() throws Exception {
        String url = GameHost.servers().base() + "/mtr-check";
        CompletableFuture<String[]> answer = new CompletableFuture<>();
        int taskId = MiHoYoMTRManager.CheckUrlUsage(url, "127.0.0.1", 0, 2, 1f, 1, false, new MiHoYoMTRCallback() {
            @Override
            public void MTRCallback(int nTaskID, String strMTRResult) {
            }

            @Override
            public void UrlUsageCallback(int nTaskID, String strUrlUsageResult) {
                answer.complete(new String[] {String.valueOf(nTaskID), strUrlUsageResult});
            }
        });
        // Times out with a TimeoutException after 10 s instead of hanging if no callback comes.
        String[] got = answer.get(10, TimeUnit.SECONDS);
        assertEquals(String.valueOf(taskId), got[0]);
        JSONObject result = new JSONObject(got[1]);
        assertTrue(result.getBoolean("RefIPMatched"));
        JSONArray requests = result.getJSONArray("Requests");
        assertEquals(2, requests.length());
        assertTrue(requests.getJSONObject(0).has("Code"));
        assertEquals(2, GameHost.servers().requests().stream().filter(r -> r.path.endsWith("/mtr-check")).count());
    }
}
