package com.torvinor.framework.module.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.ComboApiServer;
import com.torvinor.framework.module.JobCalls;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** h5log_upload: the game's log goes through the telemetry library to the h5log server. */
@RunWith(GameHostRunner.class)
public class LogModuleTest {

    private static long uploadsContaining(String text, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        long count;
        do {
            GameHost.settle(50, 200);
            List<String> uploads = ComboApiServer.uploads();
            count = uploads.stream().filter(u -> u.contains(text)).count();
        } while (count == 0 && System.currentTimeMillis() < end);
        return count;
    }

    @Test
    public void uploadedLogReachesTheLogServer() throws Exception {
        GameHost.openGame();
        JobCalls.invoke("h5log_upload", "{\"log_level\":\"Warning\",\"msg\":\"pay page white screen\"}", -1);
        assertEquals(1, uploadsContaining("pay page white screen", 10000));
    }

    @Test
    public void logsBelowTheConfiguredLevelAreDropped() throws Exception {
        GameHost.openGame();
        JobCalls.invoke("h5log_upload", "{\"log_level\":\"Debug\",\"msg\":\"debug only line\"}", -1);
        JobCalls.invoke("h5log_upload", "{\"msg\":\"no level counts as info\"}", -1);
        assertEquals(1, uploadsContaining("no level counts as info", 10000));
        assertEquals(0, uploadsContaining("debug only line", 500));
    }
}
