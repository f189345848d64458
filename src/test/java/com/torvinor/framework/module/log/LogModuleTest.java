package com.torvinor.framework.module.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.ComboApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * h5log_upload: the game's log goes through the telemetry library to the h5log server once the
 * client config (pulled by all_set_env) switches upload on from level Info.
 */
@RunWith(GameHostRunner.class)
public class LogModuleTest {

    private static long uploadsContaining(int from, String text, long waitMs) {
        long end = System.currentTimeMillis() + waitMs;
        long count;
        do {
            GameHost.settle(50, 200);
            List<String> uploads = ComboApiServer.uploads();
            count = uploads.subList(from, uploads.size()).stream().filter(u -> u.contains(text)).count();
        } while (count == 0 && System.currentTimeMillis() < end);
        return count;
    }

    @Test
    public void uploadedLogsAtOrAboveTheConfiguredLevelReachTheLogServer() {
        GameHost.openGame();
        // the env's client config starts the upload to the env's h5log URL (the module and the
        // telemetry library keep what an earlier config in this JVM set, for another env's URL)
        GameHost.invoke("all_set_env", "0", 1);
        long end = System.currentTimeMillis() + 5000;
        while (GameHost.servers().requests().stream().noneMatch(r -> r.path.endsWith("/comboConfigCenter"))
                && System.currentTimeMillis() < end) {
            GameHost.settle(50, 200);
        }
        GameHost.settle();
        int from = ComboApiServer.uploads().size();
        GameHost.invoke("h5log_upload", "{\"log_level\":\"Warning\",\"msg\":\"pay page white screen\"}", -1);
        GameHost.invoke("h5log_upload", "{\"log_level\":\"Debug\",\"msg\":\"debug only line\"}", -1);
        GameHost.invoke("h5log_upload", "{\"msg\":\"no level counts as info\"}", -1);

        // (each Application the host started in this JVM left its invoke interceptor: a log may be sent more than once)
        assertTrue(uploadsContaining(from, "pay page white screen", 10000) > 0);
        assertTrue(uploadsContaining(from, "no level counts as info", 10000) > 0);
        assertEquals(0, uploadsContaining(from, "debug only line", 500));
    }
}
