/*
 * Drives the login screens through the game host: game-side calls go in with GameHost.invoke, and
 * each answer comes back as an OnGetInvokeResponse message carrying the call's index. Each test
 * waits for the login_init reply before calling login_login. It notes how many messages have
 * arrived by then, so later waits see only replies to the login. Helpers poll the screen: await
 * repeats a lookup until it yields text, message reads the view tagged "message", and page finds
 * the web view a page is loaded into.
 */
package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.landaRen.sdk.platform.module.trace.MDKInternalTracker;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.account.StandInAccounts;
import com.landaren.standin.account.TapLoginStandIn;
import com.taptap.sdk.TapTapSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.function.Supplier;

/** login_login's one-key and TapTap logins: on a host with no SIM card and no TapTap app, then with TapTap. */
@RunWith(GameHostRunner.class)
public class OneKeyAndTapTapJobTest {

    @After
    public void tearDown() {
        // Cleared after each test so that a TapTap user set by one test is not seen by the next.
        System.clearProperty(TapTapSdk.USER_SETTING);
    }

    @Test
    public void withoutSimOrTapTapBothFailOnTheScreenAndClosingCancelsTheLogin() throws Exception {
        GameHost.openGame();
        GameHost.invoke("login_init", "", 1);
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        // Messages before this index belong to login_init; awaitMessage is given it so that only
        // the login_login reply can match.
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);

        // one-key: the login screen's pre-fetch of the number fails (traced), and so does the button:
        // the carrier SDK starts, but with no SIM there is no number to log in with
        await(() -> MDKInternalTracker.INSTANCE.events().stream().filter(e -> e.startsWith("onekey type=1")).findFirst().orElse(""));
        assertTrue(MDKInternalTracker.INSTANCE.events().stream().anyMatch(e -> e.startsWith("onekey type=1") && e.contains("code:-20063")));
        GameHost.click("本机号码一键登录");
        assertEquals("get phone info failed, sim count is 0 (-20063)", await(OneKeyAndTapTapJobTest::message));

        // TapTap: the TapTap app is not there
        GameHost.click("TapTap 登录");
        assertEquals("登录失败 (-22002)", await(OneKeyAndTapTapJobTest::message));
        // With both logins failed, no reply to login_login comes within 200 ms, so the login
        // screen stays open.
        assertNull(GameHost.awaitMessage("OnGetInvokeResponse", from, 200));

        GameHost.click("关闭");
        // Closing the screen is what answers the login_login call (index 2), with ret -102 in its
        // data.
        JSONObject reply = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 5000));
        assertEquals(2, reply.getInt("index"));
        assertEquals(-102, new JSONObject(reply.getString("data")).getInt("ret"));
    }

    @Test
    public void tapTapUserWithoutAPhoneBindsOneOnPortesPageThenLogsIn() throws Exception {
        // Set before openGame, and cleared in tearDown so later tests run without a TapTap user.
        System.setProperty(TapTapSdk.USER_SETTING, "tapper");
        GameHost.openGame();
        GameHost.invoke("all_set_env", "2", -1);
        GameHost.invoke("login_init", "", 1);
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        GameHost.click("TapTap 登录");

        // not bound yet: Porte's bind page, opened with its action ticket; the page's script sends
        // the SMS code, a wrong code is refused, the right one binds
        assertTrue(await(() -> page() == null || shadowOf(page()).getLastLoadedUrl() == null ? "" : shadowOf(page()).getLastLoadedUrl()).endsWith("#/bind/third"));
        String api = "https://user.account-sdk.example/login-platform/api/thirdparty/";
        String phone = "\"area_code\":\"+86\",\"mobile\":\"13800000001\"";
        assertEquals(0, new JSONObject(GameHost.pageFetch(api + "sendCaptcha", "{" + phone + "}")).getInt("retcode"));
        // The all-zero code is refused with -3205. The real code is then read back for the same
        // area code and number, so this must come after sendCaptcha.
        assertEquals(-3205, new JSONObject(GameHost.pageFetch(api + "bindMobile", "{" + phone + ",\"captcha\":\"000000\"}")).getInt("retcode"));
        String code = StandInAccounts.lastCaptcha("+86", "13800000001");
        assertEquals(0, new JSONObject(GameHost.pageFetch(api + "bindMobile", "{" + phone + ",\"captcha\":\"" + code + "\"}")).getInt("retcode"));
        // Posted the way the page's script would post it. The login reply is awaited only after
        // this callback.
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage", "{\"type\":\"bindThirdCallback\",\"data\":{\"retcode\":\"0\"}}");

        JSONObject reply = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 10000));
        assertEquals(2, reply.getInt("index"));
        JSONObject login = new JSONObject(reply.getString("data"));
        assertEquals(0, login.getInt("ret"));
        assertEquals("100001", login.getJSONObject("data").getString("uid"));
        assertEquals("mid100001", TapLoginStandIn.boundTo("tapper"));
    }

    private static WebView page() {
        for (View window : GameHost.windows()) {
            WebView found = webView(window);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Calls the supplier until it gives a non-empty string, calling GameHost.passTime(200) between
     * tries, for at most 15 s of real time. On timeout it returns whatever the supplier last
     * gives, often "", and the caller's assertion then fails.
     */
    private static String await(Supplier<String> value) {
        long end = System.currentTimeMillis() + 15000;
        while (value.get().isEmpty() && System.currentTimeMillis() < end) {
            GameHost.passTime(200);
        }
        return value.get();
    }

    /**
     * Returns the text of the first window's view tagged "message", or "" if there is none. The
     * cast assumes that view is a TextView, and the text is returned even when the view is not
     * shown.
     */
    private static String message() {
        for (View window : GameHost.windows()) {
            View message = window.findViewWithTag("message");
            if (message != null) {
                return ((TextView) message).getText().toString();
            }
        }
        return "";
    }
}
