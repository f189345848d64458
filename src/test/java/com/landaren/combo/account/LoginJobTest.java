package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.platform.h5log.sdk.H5LogFactory;
import com.landaren.platform.h5log.sdk.H5LogTopic;
import com.landaren.standin.h5log.PlatformH5LogStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

/**
 * The game logs a player in through module "login": init, then the login SDK's screen over Porte and the combo login;
 * Porte's h5log reporter sends the login to its collector.
 */
@RunWith(GameHostRunner.class)
public class LoginJobTest {

    @Test
    public void knownUserLogsInOnTheScreenAndTheGameGetsHisIdAndToken() throws Exception {
        // Porte's h5log reporter starts its send loop once a process: each test is a fresh start of it
        java.lang.reflect.Field started = H5LogFactory.getInstance("porte_login").getClass().getDeclaredField("isStart");
        started.setAccessible(true);
        started.setBoolean(H5LogFactory.getInstance("porte_login"), false);
        GameHost.openGame();
        GameHost.invoke("login_init", "", 1);
        JSONObject init = new JSONObject(new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", 0, 5000)).getString("data"));
        assertEquals(0, init.getInt("ret"));

        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", 2);
        // a wrong password is refused on the screen, and the game hears nothing yet
        GameHost.typeInto("账号 / 手机号 / 邮箱", "player1");
        GameHost.typeInto("密码", "wrong");
        GameHost.click("登录");
        GameHost.settle(500, 5000);
        assertNull(GameHost.awaitMessage("OnGetInvokeResponse", from, 200));

        GameHost.typeInto("密码", "secret1");
        GameHost.click("登录");
        String reply = GameHost.awaitMessage("OnGetInvokeResponse", from, 10000);
        assertNotNull(reply);
        JSONObject message = new JSONObject(reply);
        assertEquals(2, message.getInt("index"));
        JSONObject login = new JSONObject(message.getString("data"));
        assertEquals(0, login.getInt("ret"));
        JSONObject data = login.getJSONObject("data");
        assertEquals("100001", data.getString("uid"));
        assertTrue(data.getString("channel_token").startsWith("stoken_"));
        assertTrue(data.getString("combo_token").length() > 0);

        // the reporter sends every 10 s of the device's clock
        JSONObject logged = null;
        for (long end = System.currentTimeMillis() + 20000; logged == null && System.currentTimeMillis() < end; ) {
            for (JSONObject record : PlatformH5LogStandIn.records(H5LogTopic.H5LOG_ACCOUNT_SDK.getValue())) {
                if ("password_login".equals(record.optString("function"))) {
                    logged = record;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertNotNull(logged);
        assertEquals("porte", logged.getString("module"));
        assertEquals("player1", logged.getString("msg"));
    }
}
