/*
 * Drives login_login for player2 after a run of wrong passwords and passes the extra check the
 * passport then asks for. After three wrong passwords, the right one brings up the risk dialog and
 * a captcha whose code the screen shows. After five, it brings up the risk web page, whose SMS
 * requests the test sends itself. Each test awaits the login_login reply from the message count
 * noted after login_init's reply. The find helpers return the whole shown text that starts with a
 * prefix, or "" so that await keeps polling.
 */
package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.account.StandInAccounts;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.function.Supplier;

/** login_login after wrong passwords: Porte's risk check (RiskManager), its dialog, the GeeTest captcha or the risk web page. */
@RunWith(GameHostRunner.class)
public class RiskCheckJobTest {

    @Test
    public void afterWrongPasswordsTheLoginNeedsTheCaptchaAWrongAnswerIsRefusedTheRightOneLetsIn() throws Exception {
        GameHost.openGame();
        GameHost.invoke("all_set_env", "2", -1);
        GameHost.invoke("login_init", "", 1);
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        GameHost.typeInto("account", "player2");
        // Each wrong try must show the -3208 message before the next one; in this test three of
        // them lead to the captcha.
        for (int i = 0; i < 3; i++) {
            GameHost.typeInto("password", "wrong" + i);
            GameHost.click("login");
            assertEquals("账号或密码错误 (-3208)", await(RiskCheckJobTest::message));
        }

        // the right password now needs the second check: the risk dialog, then the captcha
        GameHost.typeInto("password", "secret2");
        GameHost.click("login");
        // The result is unused. await does not fail on timeout, so a missing dialog only shows up
        // in a later step.
        await(() -> find("当前登录存在风险，请完成安全验证"));
        GameHost.click("确定");
        await(() -> find("验证码："));
        GameHost.typeInto("geetest_answer", "0000");
        GameHost.click("验证");
        // The all-zero answer is refused with -3238, and the login stays unanswered for 200 ms.
        assertEquals("验证失败，请重试 (-3238)", await(RiskCheckJobTest::message));
        assertNull(GameHost.awaitMessage("OnGetInvokeResponse", from, 200));

        // again, with the code the captcha shows
        GameHost.click("login");
        await(() -> find("当前登录存在风险，请完成安全验证"));
        GameHost.click("确定");
        // The captcha label holds the code after its prefix, so cutting off the prefix's length
        // leaves just the code to type.
        String code = await(() -> find("验证码：")).substring("验证码：".length());
        GameHost.typeInto("geetest_answer", code);
        GameHost.click("验证");
        JSONObject reply = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 10000));
        assertEquals(2, reply.getInt("index"));
        JSONObject login = new JSONObject(reply.getString("data"));
        assertEquals(0, login.getInt("ret"));
        assertEquals("100002", login.getJSONObject("data").getString("uid"));
    }

    @Test
    public void afterManyWrongPasswordsTheCheckIsTheWebPagesSmsCode() throws Exception {
        GameHost.openGame();
        GameHost.invoke("all_set_env", "2", -1);
        GameHost.invoke("login_init", "", 1);
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        GameHost.typeInto("account", "player2");
        // Five wrong tries instead of three make the check the risk web page rather than the
        // captcha.
        for (int i = 0; i < 5; i++) {
            GameHost.typeInto("password", "wrong" + i);
            GameHost.click("login");
            assertEquals("账号或密码错误 (-3208)", await(RiskCheckJobTest::message));
        }
        GameHost.typeInto("password", "secret2");
        GameHost.click("login");
        await(() -> find("当前登录存在风险，请完成安全验证"));
        GameHost.click("确定");

        // the risk web page (opened with the check's ticket): its script has an SMS code sent to the
        // account's phone; a wrong code is refused, the right one passes, and the page says so
        assertTrue(await(() -> page() == null || shadowOf(page()).getLastLoadedUrl() == null ? ""
                : shadowOf(page()).getLastLoadedUrl()).endsWith("#/security-verification"));
        String api = "https://user.account-sdk.example/login-platform/api/risk/";
        // sendCaptcha must come first, because lastCaptcha reads the code sent to this number. The
        // all-zero code is refused with -3205 before the real one is tried.
        assertEquals(0, new JSONObject(GameHost.pageFetch(api + "sendCaptcha", "{}")).getInt("retcode"));
        assertEquals(-3205, new JSONObject(GameHost.pageFetch(api + "verify", "{\"captcha\":\"000000\"}")).getInt("retcode"));
        String code = StandInAccounts.lastCaptcha("+86", "13800000002");
        assertEquals(0, new JSONObject(GameHost.pageFetch(api + "verify", "{\"captcha\":\"" + code + "\"}")).getInt("retcode"));
        // Posted as the page's script would post it once verification passes; only after this does
        // the login reply come.
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage", "{\"type\":\"verifyCallback\",\"data\":{\"retcode\":\"0\"}}");

        JSONObject reply = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 10000));
        JSONObject login = new JSONObject(reply.getString("data"));
        assertEquals(0, login.getInt("ret"));
        assertEquals("100002", login.getJSONObject("data").getString("uid"));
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls the supplier with GameHost.passTime(200) between tries for up to 15 s of real time,
     * then returns its last value, which may be "".
     */
    private static String await(Supplier<String> value) {
        long end = System.currentTimeMillis() + 15000;
        while (value.get().isEmpty() && System.currentTimeMillis() < end) {
            GameHost.passTime(200);
        }
        return value.get();
    }

    private static String message() {
        for (View window : GameHost.windows()) {
            View message = window.findViewWithTag("message");
            // Takes the first window that has a view tagged "message", casting it without a type
            // check and without checking that it is shown.
            if (message != null) {
                return ((TextView) message).getText().toString();
            }
        }
        return "";
    }

    /** The text on screen that starts with prefix, or "". */
    private static String find(String prefix) {
        for (View window : GameHost.windows()) {
            String found = find(window, prefix);
            if (found != null) {
                return found;
            }
        }
        return "";
    }

    /**
     * Returns the full text of the first shown TextView, depth-first, whose text starts with
     * prefix, or null; an empty prefix matches any shown TextView.
     */
    private static String find(View view, String prefix) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(prefix)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
