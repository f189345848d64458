package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The game logs a player in through module "login": init, then the login SDK's screen over Porte and the combo login. */
@RunWith(GameHostRunner.class)
public class LoginJobTest {

    @Test
    public void knownUserLogsInOnTheScreenAndTheGameGetsHisIdAndToken() throws Exception {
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
    }
}
