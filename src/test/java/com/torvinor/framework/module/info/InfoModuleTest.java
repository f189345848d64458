/*
 * Calls the info module's queries and the "all" and "info" setters through GameHost, the way the
 * game does, then checks what they change. Synchronous queries go through invokeReturn and come
 * back as strings. Setters go through invoke with an index, and the test then reads their effect
 * from SDKInfo, ConfigCenter, MultiLangManager, InfoModule or WebViewVolume. Some tests also check
 * the requests StandInServer recorded, using GameHost.settle to wait for background work. Env,
 * language and prefix settings live in singletons that outlast a test, so tests that change them
 * set them back or reset InfoModule.isSetEnv.
 */
package com.torvinor.framework.module.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.info.SDKInfo;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.StandInServer;
import com.torvinor.support.base.utils.DeviceUtils;
import com.torvinor.support.basewebview.WebViewVolume;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The info queries, and the "all" settings they answer after, as the game calls them. */
@RunWith(GameHostRunner.class)
public class InfoModuleTest {

    @Before
    public void openGame() {
        // Runs before every test, so each query starts from an opened game.
        GameHost.openGame();
    }

    @Test
    public void channelIdsComeFromTheRuntimeConfig() {
        assertEquals("1", GameHost.invokeReturn("info_get_channel_id", ""));
        assertEquals("1", GameHost.invokeReturn("info_get_sub_channel_id", ""));
    }

    @Test
    public void deviceIdIsTheOneTheDeviceStoredUntilTheGameSetsOne() {
        // before the game's init only a stored id is read (none on a fresh device)
        String stored = DeviceUtils.INSTANCE.getDeviceID(RuntimeEnvironment.getApplication());
        // Compared with whatever DeviceUtils reads rather than a fixed value, so the check holds
        // whether or not an id was stored.
        assertEquals(stored, GameHost.invokeReturn("info_get_device_id", ""));

        // The answer form-URL-encodes the id the game set: the space in "game device/1" becomes
        // "+" and the slash becomes "%2F", giving "game+device%2F1".
        GameHost.invoke("all_set_device_id", "game device/1", 1);
        // the id the game set wins, URL-encoded
        assertEquals("game+device%2F1", GameHost.invokeReturn("info_get_device_id", ""));
    }

    @Test
    public void nativeDeviceInfoDescribesThisDevice() throws Exception {
        // The answer is a JSON string; model and sdk_int are matched against the Build values of
        // the runner's configured device, not fixed numbers.
        JSONObject info = new JSONObject(GameHost.invokeReturn("info_get_native_device_info", ""));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, info.getInt("sdk_int"));
        assertEquals("Speaker", GameHost.invokeReturn("info_get_output_port_type", ""));
    }

    @Test
    public void regionStringTheTablesLackIsEmpty() {
        // no region table on the device nor in the assets yet
        assertEquals("", GameHost.invokeReturn("info_get_region_multiple_language", "region_name_unknown"));
    }

    @Test
    public void unknownQueryIsRefused() throws Exception {
        JSONObject result = new JSONObject(GameHost.invokeReturn("info_get_nothing", ""));
        // An unknown function name is not thrown; it is answered with a JSON object whose ret is
        // the string "-10".
        assertEquals("-10", result.getString("ret"));
    }

    @Test
    public void setEnvSwitchesTheUrlTableToThatEnvironment() {
        GameHost.invoke("all_set_env", "0", 1);
        assertEquals(0, ConfigCenter.INSTANCE.currentConfig().getEnv());
        assertEquals("game_cn", SDKInfo.INSTANCE.gameBiz());
        // The URL table is rooted at StandInServer's base URL, so the prefix check holds for
        // whatever address the server took.
        assertTrue(ConfigCenter.INSTANCE.currentConfig().url("comboConfigCenter")
                .startsWith(StandInServer.get().base() + "/api-sdk.combo-cn.example/"));

        // Env 2 is the same table's other entry, and it switches the game biz to game_global.
        GameHost.invoke("all_set_env", "2", 2);
        assertEquals("game_global", SDKInfo.INSTANCE.gameBiz());

        // an env and game biz the table does not hold together falls back to its first entry
        GameHost.invoke("all_set_env_and_gamebiz", "{\"env\":\"2\",\"game_biz\":\"game_cn\"}", 3);
        // Env "2" with "game_cn" is not a pair the table holds, so the config drops back to its
        // first entry, whose env is 0.
        assertEquals(0, ConfigCenter.INSTANCE.currentConfig().getEnv());
    }

    @Test
    public void gameSettingsAreHeldForTheSdk() {
        // Each setter gets its own index, and the values are read right after the calls, so these
        // setters have taken effect by the time invoke returns.
        GameHost.invoke("info_set_game_version", "1.2.3", 1);
        GameHost.invoke("info_set_game_parameters", "{\"game\":\"g1\",\"game_biz\":\"g1_cn\"}", 2);
        GameHost.invoke("info_web_view_animation_enable", "true", 3);
        assertEquals("1.2.3", SDKInfo.INSTANCE.callerInfo().getGameVersion());
        assertEquals("g1", SDKInfo.INSTANCE.game());
        assertEquals("g1_cn", SDKInfo.INSTANCE.gameBiz());
        assertTrue(InfoModule.INSTANCE.getWebviewAnimationEnable());
        // a domain prefix is taken only before the env is set (the module outlives one test's app)
        InfoModule.isSetEnv = false;
        GameHost.invoke("info_set_domain_prefix", "pre", 4);
        assertEquals("pre", SDKInfo.INSTANCE.domainPrefix());
        // Setting the env closes the window for a domain prefix, so the later "late" is ignored
        // and "pre" stays.
        GameHost.invoke("all_set_env", "0", 5);
        GameHost.invoke("info_set_domain_prefix", "late", 6);
        assertEquals("pre", SDKInfo.INSTANCE.domainPrefix());
    }

    @Test
    public void setLanguageSetsTheCallersLanguageAndFetchesItsTable() {
        GameHost.invoke("all_set_language", "en-us", 1);
        // "en-us" comes back as "en": the caller info keeps only the language part.
        assertEquals("en", SDKInfo.INSTANCE.callerInfo().getLanguage());
        // Gives the SDK time to ask StandInServer for the language version before the requests are
        // checked.
        GameHost.settle(500, 3000);
        assertTrue(StandInServer.get().requests().stream()
                .anyMatch(r -> r.path.endsWith("/languageVersionAndroid")));
        // the table that arrives (the English one the SDK ships) replaces the SDK's whole table
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s, settling 50 ms at a time, and stops as soon as the table download
        // is seen; a timeout only shows as the assertion below failing.
        while (StandInServer.get().requests().stream().noneMatch(r -> r.path.endsWith("/en-us.json"))
                && System.currentTimeMillis() < end) {
            GameHost.settle(50, 100);
        }
        // The downloaded table must be applied before a string is read from it.
        GameHost.settle(200, 1000);
        assertEquals("User Agreement", MultiLangManager.INSTANCE.getString("user_agreement_title"));
    }

    @Test
    public void infoSetLanguageOverseasAlsoFetchesTheRegionStrings() {
        GameHost.invoke("all_set_env", "2", 1);
        GameHost.invoke("info_set_language", "en-us", 2);
        assertEquals("en", SDKInfo.INSTANCE.callerInfo().getLanguage());
        GameHost.settle(500, 3000);
        // After the overseas language call settles, the region key "combo_platform_ensure"
        // resolves to "OK"; compare the empty answer for an unknown key in
        // regionStringTheTablesLackIsEmpty.
        assertEquals("OK", GameHost.invokeReturn("info_get_region_multiple_language", "combo_platform_ensure"));
        // Puts the env back to 0, because ConfigCenter keeps it for the tests that follow.
        GameHost.invoke("all_set_env", "0", 3);
    }

    @Test
    public void volumeReachesTheWebPagesAndAFullGameVersionIsTaken() {
        GameHost.invoke("all_set_volume", "30", 1);
        // The value 30 reaches WebViewVolume unchanged.
        assertEquals(30, WebViewVolume.INSTANCE.getSWebViewVolume());
        // the full game version is taken without a refusal (nothing in the SDK reads it)
        int before = GameHost.received().size();
        GameHost.invoke("info_set_full_game_version", "1.2.3_4567", 2);
        // Counting messages first makes awaitMessage look only at messages after this call; null
        // after 300 ms means no response was sent.
        assertNull(GameHost.awaitMessage("OnGetInvokeResponse", before, 300));
    }
}
