/*
 * Drives module login the way the game does through GameHost: all_set_env, login_init at index 1
 * and login_login at index 2 open the login screen. The screen is filled in and clicked by its
 * visible text, and each call's answer is an OnGetInvokeResponse message whose index, ret and msg
 * reply() checks. Tests cover password and SMS-code logins, the account queries, logout with and
 * without confirmation, saved credentials, role calls with the timers they start, and the progress
 * overlay shown and hidden off the main thread.
 */
package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.landaren.combo.interf.IAccountModule;
import com.landaren.combo.language.MultiLangManager;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.StandInServer;
import com.landaren.standin.account.StandInAccounts;
import com.torvinor.framework.view.FullScreenProgress;
import com.torvinor.framework.view.ProgressViewUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;
import java.time.Duration;

/** The game logs a player in through module "login": init, then the login SDK's screen over Porte and the combo login. */
@RunWith(GameHostRunner.class)
public class LoginJobTest {

    @Test
    public void knownUserLogsInOnTheScreenAndTheQueriesAndLogoutAnswerFromHisAccount() throws Exception {
        // from counts the messages before login_login, so each later reply search starts after
        // them.
        int from = initThenLogin();
        // a wrong password and an empty field are refused on the screen, and the game hears nothing yet
        GameHost.typeInto("账号 / 手机号 / 邮箱", "player1");
        GameHost.typeInto("密码", "wrong");
        GameHost.click("登录");
        assertTrue(GameHost.shows("账号或密码错误 (-3208)"));
        GameHost.typeInto("密码", "");
        GameHost.click("登录");
        assertTrue(GameHost.shows("账号或密码错误 (-3208)"));
        // A short wait that finds nothing shows the refused attempts sent the game no reply.
        assertNull(GameHost.awaitMessage("OnGetInvokeResponse", from, 200));

        GameHost.typeInto("密码", "secret1");
        GameHost.click("登录");
        acceptAgreement();
        JSONObject data = reply(from, 2, 0, "miHoYo sdk login success.").getJSONObject("data");
        assertEquals("100001", data.getString("uid"));
        assertTrue(data.getString("channel_token").startsWith("stoken_"));
        assertTrue(data.getString("combo_token").length() > 0);

        assertEquals("true", GameHost.invokeReturn("login_is_account_real_name", ""));
        assertEquals("true", GameHost.invokeReturn("login_is_account_bind_mobile", ""));
        assertEquals("{\"bind_mobile\":true,\"bind_email\":true,\"real_name\":true}", GameHost.invokeReturn("login_get_bind_state", ""));
        assertEquals("player1", GameHost.invokeReturn("login_get_account_name", ""));
        // Here the masked name keeps the first two and the last character of player1 with four
        // asterisks between.
        assertEquals("pl****1", GameHost.invokeReturn("login_get_asterisk_name", ""));
        assertEquals("true", GameHost.invokeReturn("login_has_user_center", ""));
        assertEquals("false", GameHost.invokeReturn("login_has_customer_service", ""));
        assertEquals("false", GameHost.invokeReturn("login_has_forum", ""));
        assertEquals("true", GameHost.invokeReturn("login_has_scan_func", ""));

        // logout asks first: cancel keeps the player logged in, confirm logs him out
        from = GameHost.received().size();
        GameHost.invoke("login_logout", "", 3);
        assertTrue(GameHost.shows(text("combo_account_ensure_logout")));
        GameHost.click(text("combo_platform_cancel"));
        reply(from, 3, -105, "miHoYo sdk logout cancel");
        assertEquals("player1", GameHost.invokeReturn("login_get_account_name", ""));
        // Counted again before the second logout, so the reply to index 4 is not confused with the
        // earlier one to index 3.
        from = GameHost.received().size();
        GameHost.invoke("login_logout", "", 4);
        GameHost.click(text("combo_platform_ensure"));
        reply(from, 4, 0, "miHoYo sdk logout success.");
        // After the confirmed logout the queries answer with no account: an empty name and false.
        assertEquals("", GameHost.invokeReturn("login_get_account_name", ""));
        assertEquals("false", GameHost.invokeReturn("login_is_account_bind_mobile", ""));
    }

    @Test
    public void closingTheScreenCancelsThenSmsCodeLoginThenLogoutWithoutConfirm() throws Exception {
        int from = initThenLogin();
        // Closing the screen answers the waiting login_login at index 2 with ret -102.
        GameHost.click("关闭");
        reply(from, 2, -102, "login cancel");
        from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        GameHost.typeInto("手机号", "13800000002");
        GameHost.click("获取验证码");
        GameHost.typeInto("验证码", "000000");
        GameHost.click("短信登录");
        assertTrue(GameHost.shows("验证码错误 (-3205)"));
        // StandInAccounts keeps the last code it issued for +86 and this number, so the second try
        // uses the real code after 000000 is refused.
        GameHost.typeInto("验证码", StandInAccounts.lastCaptcha("+86", "13800000002"));
        GameHost.click("短信登录");
        acceptAgreement();
        assertEquals("100002", reply(from, 2, 0, "miHoYo sdk login success.").getJSONObject("data").getString("uid"));
        assertEquals("false", GameHost.invokeReturn("login_is_account_real_name", ""));
        // This SMS account has a mobile bound but neither an email nor a real name, unlike
        // player1.
        assertEquals("{\"bind_mobile\":true,\"bind_email\":false,\"real_name\":false}", GameHost.invokeReturn("login_get_bind_state", ""));
        assertEquals("138****0002", GameHost.invokeReturn("login_get_asterisk_name", ""));

        from = GameHost.received().size();
        GameHost.invoke("login_logout_without_confirm", "", 3);
        reply(from, 3, 0, "logout without confirm success");
        assertEquals("", GameHost.invokeReturn("login_get_account_name", ""));
    }

    @Test
    public void theLoadingShownThenHiddenFromAnotherThreadLeavesNoOverlay() throws Exception {
        Activity game = GameHost.openGame();
        // The static progressBar field is cleared by reflection, so show starts with no bar left
        // by an earlier test.
        Field bar = ProgressViewUtils.class.getDeclaredField("progressBar");
        bar.setAccessible(true);
        bar.set(null, null);
        // show and hide both run on a plain thread. After join, idling the main looper runs any
        // work they posted there, and then no FullScreenProgress may remain in the decor view.
        Thread thread = new Thread(() -> {
            ProgressViewUtils.INSTANCE.show(game);
            ProgressViewUtils.INSTANCE.hide(game);
        });
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            assertFalse(decor.getChildAt(i) instanceof FullScreenProgress);
        }
    }

    @Test
    public void aCloudGameLoginWithoutAStoredVerifyResultFails() {
        GameHost.openGame();
        // With the verify entity cleared, this onSuccess of the closure must end in onFailed with
        // LOGIN_FAILED.
        ComboLoginManager.INSTANCE.setLoginVerifyEntity(null);
        // A one-element array so the anonymous callback can record the code it gets.
        int[] failed = {0};
        new MDKCNModuleLoginClosure(new IAccountModule.ILoginCallback() {
            public void onSuccess(String message, IAccountModule.ComboLoginResponseEntity entity) { }
            public void onCancel() { }
            public void onFailed(int code, Exception e) { failed[0] = code; }
        }).onSuccess("100001", "stoken_1", false, false, true);

        assertEquals(IAccountModule.LOGIN_FAILED, failed[0]);
    }

    @Test
    public void savedCredentialsLogInWithoutTheScreen() throws Exception {
        JSONObject first = loginOnScreen();
        // The uid and channel token from the screen login, together with the account name, are
        // what login_set_account is given.
        JSONObject saved = new JSONObject().put("uid", first.getString("uid"))
                .put("token", first.getString("channel_token")).put("account", "player1");
        GameHost.invoke("login_set_account", saved.toString(), -1);
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 3);
        JSONObject again = reply(from, 3, 0, "miHoYo sdk login success.").getJSONObject("data");
        // The reply came without the text that initThenLogin waits for, so no login screen was
        // opened.
        assertFalse(GameHost.shows("账号登录"));
        assertEquals("100001", again.getString("uid"));
        assertEquals("player1", GameHost.invokeReturn("login_get_account_name", ""));
    }

    @Test
    public void enterGameStartsTheTimersAndPushesTheRedPoint() throws Exception {
        loginOnScreen();
        // The same role JSON goes to both will_enter_game and enter_game. The calls before them
        // use index -1, and no reply to them is awaited.
        String role = "{\"server_id\":\"cn_gf01\",\"role_id\":\"7001\",\"role_name\":\"Lumine\",\"role_level\":\"1\"}";
        GameHost.invoke("login_create_role", role, -1);
        GameHost.invoke("login_set_server_id", "cn_gf01", -1);
        GameHost.invoke("login_level_up", "{\"role_level\":\"2\"}", -1);
        int from = GameHost.received().size();
        GameHost.invoke("login_will_enter_game", role, 3);
        reply(from, 3, 0, "will_enter_game success");
        from = GameHost.received().size();
        GameHost.invoke("login_enter_game", role, 4);
        reply(from, 4, 0, "enter_game success");
        assertTrue(GameHost.awaitMessage("OnNotificationCallback", from, 5000).contains("user_center"));
        // the anti-addiction timer reports play time at once; the fatigue reminder is due after its interval
        // (60 minutes; the clock is not run there, as that would run every other module's delayed work too)
        long end = System.currentTimeMillis() + 5000;
        while (StandInServer.get().requests().stream().noneMatch(r -> r.path.endsWith("/antiAddiction"))) {
            assertTrue("no play-time report", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // The last task posted to the main looper is due 60 minutes from now: its time minus
        // current uptime, for example (now + 3600000) − now = 3600000 ms.
        assertEquals(Duration.ofMinutes(60).toMillis(),
                shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());

        // switch role keeps the account, exit asks first
        from = GameHost.received().size();
        GameHost.invoke("login_switch_role", "", 5);
        reply(from, 5, 0, "miHoYo sdk switch role success.");
        assertEquals("player1", GameHost.invokeReturn("login_get_account_name", ""));
        from = GameHost.received().size();
        GameHost.invoke("login_exit", "", 6);
        assertTrue(GameHost.shows(text("combo_platform_ensure_exit")));
        GameHost.click(text("combo_platform_ensure"));
        reply(from, 6, 0, "exit success.");
    }

    /** Opens the game, login_init (index 1), then login_login (index 2): the login screen shows. */
    private static int initThenLogin() throws Exception {
        GameHost.openGame();
        GameHost.invoke("all_set_env", "0", -1);
        GameHost.invoke("login_init", "", 1);
        // The search starts at message 0, since this game run has sent nothing before the init
        // reply.
        reply(0, 1, 0, "miHoYo sdk init success.");
        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        // Callers type into the screen only after its text is on display.
        assertTrue(GameHost.shows("账号登录"));
        return from;
    }

    private static JSONObject loginOnScreen() throws Exception {
        int from = initThenLogin();
        GameHost.typeInto("账号 / 手机号 / 邮箱", "player1");
        GameHost.typeInto("密码", "secret1");
        GameHost.click("登录");
        acceptAgreement();
        return reply(from, 2, 0, "miHoYo sdk login success.").getJSONObject("data");
    }

    /** The first login of a player shows the user agreement (the combo config turns it on): the player accepts. */
    private static void acceptAgreement() {
        // accept is a key of the language table, so the button is found in whatever language is
        // active.
        GameHost.click(text("accept"));
    }

    /** A string of the SDK's language table (the language a test before may have set). */
    private static String text(String key) {
        return MultiLangManager.INSTANCE.getString(key);
    }

    /** The game's reply to call {@code index} (after {@code from} messages): its ret and msg are checked. */
    private static JSONObject reply(int from, int index, int ret, String msg) throws Exception {
        // Waits up to ten seconds for the first OnGetInvokeResponse after from messages, and fails
        // naming the index if none comes.
        String message = GameHost.awaitMessage("OnGetInvokeResponse", from, 10000);
        assertNotNull("no reply to " + index, message);
        JSONObject json = new JSONObject(message);
        assertEquals(index, json.getInt("index"));
        // The data field is itself a JSON string and is parsed again. Callers read the login
        // result from the object returned.
        JSONObject data = new JSONObject(json.getString("data"));
        assertEquals(msg, data.getString("msg"));
        assertEquals(ret, data.getInt("ret"));
        return data;
    }
}
