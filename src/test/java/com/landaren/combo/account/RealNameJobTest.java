/*
 * Runs login_login for three accounts that the passport stops after a correct password, and
 * answers each check the way the screen or web page would. player4 goes through the reactivate
 * dialog and a native real-name form, and player6 through the real-name web page, whose update
 * requests the test sends itself. player5's face check fails, and the login gets no reply. Each
 * test awaits the login_login reply from the message count noted after login_init. Screen lookups
 * return "" until their target shows, so the shared await helper can poll them.
 */
package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.account.LoginChecksStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.function.Supplier;

/**
 * login_login of accounts the passport checks after the password (LoginChecksStandIn): player4, in its
 * deletion cool-off, must be real-named (Porte's reactivate and real-name dialogs); player5 needs a
 * face check (Porte's real-person page and the face SDK); player6 must give its real name again
 * (Porte's real-name page).
 */
@RunWith(GameHostRunner.class)
public class RealNameJobTest {

    @After
    public void tearDown() {
        // Reactivation and the real names given change LoginChecksStandIn's account state, so it
        // is reset before the next test.
        LoginChecksStandIn.reset();
    }

    @Test
    public void deletedAccountIsReactivatedThenRealNamedWithAValidIdNumberAndLogsIn() throws Exception {
        GameHost.openGame();
        GameHost.invoke("all_set_env", "2", -1);
        GameHost.invoke("login_init", "", 1);
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        GameHost.typeInto("account", "player4");
        GameHost.typeInto("password", "secret4");

        // the account is being deleted: the reactivate dialog; cancelling keeps the player out
        GameHost.click("login");
        // The returned text is not checked. await gives "" on timeout without failing, so a
        // missing dialog shows up only in a later step.
        await(() -> find("重新激活"));
        GameHost.click("取消");
        // Cancelling shows some message, and no login reply comes within 200 ms.
        assertFalse(await(RealNameJobTest::message).isEmpty());
        assertNull(GameHost.awaitMessage("OnGetInvokeResponse", from, 200));

        // reactivated, the account must be real-named: a wrong ID number is refused on the dialog
        GameHost.click("login");
        await(() -> find("重新激活"));
        GameHost.click("重新激活");
        await(() -> find("提交"));
        // Reactivating ends the deletion already, before any real name is submitted.
        assertFalse(LoginChecksStandIn.deleting("mid100004"));
        GameHost.typeInto("real_name", "张三");
        // The two ID numbers differ only in the last character: this one is refused on the dialog,
        // and the one ending in X is accepted.
        GameHost.typeInto("id_number", "110105194912310021");
        GameHost.click("submit");
        assertEquals("姓名或身份证号有误", await(() -> find("姓名或身份证号有误")));
        GameHost.typeInto("id_number", "11010519491231002X");
        GameHost.click("submit");

        JSONObject reply = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 10000));
        assertEquals(2, reply.getInt("index"));
        JSONObject login = new JSONObject(reply.getString("data"));
        assertEquals(0, login.getInt("ret"));
        assertEquals("100004", login.getJSONObject("data").getString("uid"));
        // The reply reports realname_status 1, and the passport keeps the name typed on the form.
        assertEquals(1, login.getJSONObject("data").getInt("realname_status"));
        assertEquals("张三", LoginChecksStandIn.realName("mid100004"));
    }

    @Test
    public void faceCheckFailsOnADeviceWithoutTheFaceServiceAndTheLoginStaysOpen() throws Exception {
        GameHost.openGame();
        // No all_set_env call here, unlike the other two tests.
        GameHost.invoke("login_init", "", 1);
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        GameHost.typeInto("account", "player5");
        GameHost.typeInto("password", "secret5");
        GameHost.click("login");

        // the real-person page: its script starts the face check with its token
        await(() -> page() == null ? "" : "page");
        // Sent as the page's script would send it. Its callback name, onFace, is what the
        // answering JavaScript starts with.
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage",
                "{\"type\":\"startRealPersonValidationByToken\",\"data\":{\"token\":\"rp-token-1\"},\"callback\":\"onFace\"}");
        // String.valueOf turns a null last script into "null" so startsWith can run. The lambda
        // gives "" until the last evaluated script is the onFace call.
        String answer = await(() -> String.valueOf(shadowOf(page()).getLastEvaluatedJavascript()).startsWith("onFace(")
                ? shadowOf(page()).getLastEvaluatedJavascript() : "");
        // Strips the call around the JSON: "onFace({...})" loses its first seven characters and
        // its last one, leaving "{...}".
        JSONObject face = new JSONObject(answer.substring("onFace(".length(), answer.length() - 1)).getJSONObject("data");
        assertFalse(face.getBoolean("isRealPerson"));
        assertEquals(2006, face.getInt("failReason"));

        // the page reports the failed check: the login is not let through
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage",
                "{\"type\":\"resultCallback\",\"data\":{\"type\":\"realPerson\",\"retcode\":\"1\"}}");
        // Reporting retcode "1" for the face check shows this message and leaves login_login
        // unanswered.
        assertEquals("实人认证未通过 (-1)", await(RealNameJobTest::message));
        assertNull(GameHost.awaitMessage("OnGetInvokeResponse", from, 200));
    }

    @Test
    public void realNameToGiveAgainIsGivenOnPortesRealNamePage() throws Exception {
        GameHost.openGame();
        GameHost.invoke("all_set_env", "2", -1);
        GameHost.invoke("login_init", "", 1);
        assertNotNull(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000));
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        GameHost.typeInto("account", "player6");
        GameHost.typeInto("password", "secret6");
        GameHost.click("login");

        // the real-name page, opened with its action ticket: its script sends what the player typed
        assertTrue(await(() -> page() == null || shadowOf(page()).getLastLoadedUrl() == null ? ""
                : shadowOf(page()).getLastLoadedUrl()).endsWith("#/rebind/realname"));
        String api = "https://user.account-sdk.example/login-platform/api/realname/update";
        // The first ID number is refused by the update API with -3242.
        assertEquals(-3242, new JSONObject(GameHost.pageFetch(api,
                "{\"realname\":\"李四\",\"identity_card\":\"110105194912310021\"}")).getInt("retcode"));
        // the page reports the failed try and stays open for another
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage", new JSONObject().put("type", "resultCallback")
                .put("data", new JSONObject().put("type", "realName").put("retcode", "-3242")).toString());
        JSONObject done = new JSONObject(GameHost.pageFetch(api, "{\"realname\":\"李四\",\"identity_card\":\"11010519491231002X\"}"));
        assertEquals(0, done.getInt("retcode"));
        // The result's data is the update response's data object passed as a JSON string, not as a
        // nested object.
        JSONObject result = new JSONObject().put("type", "realName").put("retcode", "0").put("data", done.getJSONObject("data").toString());
        GameHost.pageCall("MiHoYoSDKInvoke", "postMessage", new JSONObject().put("type", "resultCallback").put("data", result).toString());

        JSONObject reply = new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", from, 10000));
        JSONObject login = new JSONObject(reply.getString("data"));
        assertEquals(0, login.getInt("ret"));
        assertEquals("100006", login.getJSONObject("data").getString("uid"));
        assertEquals("李四", LoginChecksStandIn.realName("mid100006"));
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
            // Unlike the other files' helper, this skips a "message" view that is hidden or is not
            // a TextView, so a leftover message that is no longer shown does not count.
            if (message instanceof TextView && message.isShown()) {
                return ((TextView) message).getText().toString();
            }
        }
        return "";
    }

    /** The text on screen, if a shown view has it, else "". */
    private static String find(String text) {
        // Returns the searched text itself rather than a boolean so it fits await, which polls
        // until it gets a non-empty string.
        for (View window : GameHost.windows()) {
            if (find(window, text)) {
                return text;
            }
        }
        return "";
    }

    private static boolean find(View view, String text) {
        // Matches the whole text exactly and only on shown views, searching depth-first through
        // view groups.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (find(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
