/*
 * Runs the overseas package's consent flow. An attribution event is reported before consent, the
 * banner is shown and accepted by a click, and the test checks the banner's reply. It then checks
 * that AppsFlyer received both the held event and a later one. The OverseasPackage annotation
 * selects that build, and the instrumented package setting gives the attribution code a process of
 * its own.
 */
package com.torvinor.framework.module.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;

/** The overseas package's consent banner: the player's choice starts AppsFlyer. */
@RunWith(GameHostRunner.class)
@GameHostRunner.OverseasPackage
// a sandbox (the host's process) of its own: AppsFlyer starts once a process
@Config(instrumentedPackages = "com.landaren.combo.attribution.appsFlyer")
public class ConsentBannerTest {

    @Test
    public void acceptedBannerStartsAppsFlyerWithTheCachedAndLaterEvents() throws Exception {
        GameHost.openGame();
        // its config pull switches AppsFlyer on (appsflyer_config)
        GameHost.invoke("all_set_env", "2", -1);
        GameHost.invoke("attribution_report_event", "{\"event_name\":\"event_tutorial\"}", -1);
        // Before consent, the reported event is held back and AppsFlyer has recorded nothing.
        assertTrue(AppsFlyerLib.getInstance().events().isEmpty());

        // The message count taken here makes awaitMessage return the banner's reply, not an
        // earlier message.
        int from = GameHost.received().size();
        GameHost.invoke("launch_show_consent_banner", "{\"level\":\"loc1\"}", 2);
        GameHost.click("Accept");
        JSONObject reply = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 5000));
        JSONObject data = new JSONObject(reply.getString("data"));
        assertEquals(0, data.getInt("ret"));
        // Accepting answers ret 0, and the inner data has shouldShowEdit set to true.
        assertTrue(data.getJSONObject("data").getBoolean("shouldShowEdit"));

        GameHost.invoke("attribution_report_event", "{\"event_name\":\"event_level_up\"}", -1);
        List<String> events = AppsFlyerLib.getInstance().events();
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("event_tutorial ")));
        // The held event may sit anywhere in the list, but the event reported after consent must
        // be last, so the held ones were sent before it.
        assertTrue(events.toString(), events.get(events.size() - 1).startsWith("event_level_up "));
    }
}
