package com.torvinor.module.hoyolink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.sdk.hoyolink.protocol.HoYoLinkProtocolActivity;
import com.landaren.standin.report.ReportStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A marketing link opens the game through the deep-link entry, and the back button shows. */
@RunWith(GameHostRunner.class)
public class HoYoLinkModuleTest {

    @Test
    public void linkOpensTheGameWithItsBackButton() throws Exception {
        // the module takes its area (mainland) from the package's combo_sdk_area at init
        GameHost.openGame();
        // The backurl value is percent-encoded, so it travels as a single query parameter.
        Activity entry = GameHost.openLink("hoyolink://open?channel=bili&backurl=bilibili%3A%2F%2Fvideo%2F1");
        assertEquals(HoYoLinkProtocolActivity.class, entry.getClass());
        // The entry activity only hands the link on and closes itself.
        assertTrue(entry.isFinishing());
        TextView label = findText(GameHost.game().getWindow().getDecorView(), "返回哔哩哔哩");
        assertNotNull("back button on the game's screen", label);
        // the launch is reported to the log server
        long end = System.currentTimeMillis() + 5000;
        JSONObject report = null;
        while (report == null && System.currentTimeMillis() < end) {
            // A later matching event overwrites an earlier one, so the last hoyolink event is the
            // one checked.
            for (JSONObject event : ReportStandIn.events()) {
                if ("hoyolink".equals(event.optString("applicationName"))) {
                    report = event;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(report);
        // cBody is a JSON string nested in the event, so it is parsed a second time to read its
        // type.
        String body = report.getJSONObject("uploadContent").getJSONObject("logInfo").getString("cBody");
        assertEquals("start", new JSONObject(body).getString("type"));
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares the view's CharSequence, whatever its span type, with the wanted
        // text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first over the view tree, where the first match wins and null means no view
            // shows the text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
