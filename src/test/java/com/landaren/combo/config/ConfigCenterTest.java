/*
 * Tests the environment table that ConfigCenter loads at start: how many entries it has, which one
 * the CN package starts in, and the URLs that point at the local test server. It also tests how
 * loadConfig picks an entry by environment number, and by environment number and game biz
 * together, and falls back to the first entry.
 */
package com.landaren.combo.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landaren.host.GameHostRunner;
import com.landaren.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The URL table the start loads, and how an environment is picked from it. */
@RunWith(GameHostRunner.class)
public class ConfigCenterTest {

    @Test
    public void urlTableIsLoadedAndPointsAtTheStandIns() {
        ConfigCenter center = ConfigCenter.INSTANCE;
        // The table has two entries, and the CN package starts in env 0.
        assertEquals(2, center.configurations().size());
        // combo_sdk_area "cn" (res/values): the China package starts in env 0
        assertEquals(0, center.currentConfig().getEnv());
        assertFalse(center.currentConfig().isOversea());
        assertEquals(StandInServer.get().base() + "/api-sdk.combo-cn.example/languageDownloadAndroid/%s.json",
                center.currentConfig().url("languageDownloadAndroid"));
        assertEquals("game", center.runtimeConfig().game());
    }

    @Test
    public void unknownEnvironmentFallsBackToTheFirstEntryAndSaysSo() {
        EnvConfig config = ConfigCenter.INSTANCE.loadConfig(9);
        // The fallback toast is posted to the main looper, so the looper is run before the toast
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, config.getEnv());
        assertEquals("cannot find env: 9 in runtime configurations.", ShadowToast.getTextOfLatestToast());

        // env and game biz must match together
        assertEquals("game_global", ConfigCenter.INSTANCE.loadConfig(2, "").getGameBiz());
        // Env 2 does not match game_cn, so the pair falls back to the first entry, env 0.
        assertEquals(0, ConfigCenter.INSTANCE.loadConfig(2, "game_cn").getEnv());
    }
}
