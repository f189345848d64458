package com.torvinor.forVivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landaren.host.GameHost;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.info.SDKInfo;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.StandInServer;
import com.landaren.standin.account.ComboStandIn;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The game on the vivo channel: runtime_config.json's jar_name names the vivo plugin, which signs in and pays through the vivo union SDK. */
@RunWith(GameHostRunner.class)
@Config(instrumentedPackages = {"com.landaren.telemetry", "com.torvinor.forVivo"}) // a sandbox of its own: the channel is chosen once
@GameHostRunner.RuntimeExt({"jar_name=com.torvinor.forVivo.PluginImpl", "channel_id=" + ComboStandIn.VIVO_CHANNEL_ID,
        "cp_app_id=" + ComboStandIn.VIVO_APP_ID, "cp_id=cp1", "cp_app_key=vivo-app-key"})
public class VivoChannelJobsTest {
    private int index;

    private JSONObject reply(int from) throws Exception {
        String reply = GameHost.awaitMessage("OnGetInvokeResponse", from, 10000);
        assertNotNull(reply);
        JSONObject message = new JSONObject(reply);
        assertEquals(index, message.getInt("index"));
        return new JSONObject(message.getString("data"));
    }

    private JSONObject call(String funcName, String params) throws Exception {
        int from = GameHost.received().size();
        GameHost.invoke(funcName, params, ++index);
        return reply(from);
    }

    @Test
    public void playerSignsInWithVivoAndPaysUnpaid() throws Exception {
        GameHost.openGame();
        assertEquals(0, call("login_init", "").getInt("ret"));

        int from = GameHost.received().size();
        GameHost.invoke("login_login", "", ++index);
        GameHost.typeInto("vivo_account", "player1");
        GameHost.typeInto("vivo_password", "secret1");
        GameHost.click("vivo_login");
        GameHost.passTime(1500); // the plugin verifies with the combo server a second after vivo's sign-in
        JSONObject login = reply(from);
        assertEquals(0, login.getInt("ret"));
        assertEquals("100001", login.getJSONObject("data").getString("open_id"));
        assertTrue(login.getJSONObject("data").getString("combo_token").length() > 0);
        // vivo gives no account name: the open id is masked, not shown
        assertEquals("1****1", GameHost.invokeReturn("login_get_asterisk_name", ""));

        // a known product: the combo server creates the order, vivo's billing answers unpaid
        JSONObject pay = call("login_pay", "{\"product_id\":\"gem_60\",\"product_name\":\"60 gems\",\"amount\":600,"
                + "\"currency\":\"CNY\",\"price_tier\":\"Tier_1\",\"goods_plat\":\"vivo_store\"}");
        assertEquals(-107, pay.getInt("ret"));
        // the order is signed over every field it carries, the goods platform's too
        StandInServer.Request created = GameHost.servers().requests().stream()
                .filter(request -> request.path.endsWith("/comboCreateOrder")).reduce((first, last) -> last).get();
        JSONObject order = new JSONObject(created.body).getJSONObject("order");
        Map<String, Object> fields = new HashMap<>();
        for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, order.get(key));
        }
        assertEquals("vivo_store", fields.get("goods_plat"));
        assertEquals(Tools.sign(fields, SDKInfo.INSTANCE.envInfo().getAppKey()), new JSONObject(created.body).getString("sign"));
        assertTrue(VivoUnionSDK.lastPay().getCpOrderNo().startsWith("order"));
        assertEquals("600", VivoUnionSDK.lastPay().getOrderAmount());

        // no product: the combo server refuses the order, and the code answers with its create-order failure
        JSONObject none = call("login_pay", "{\"product_id\":\"\",\"amount\":600}");
        assertEquals(-109, none.getInt("ret"));

        // paid (the test's own call): the game hears success with the combo order
        VivoUnionSDK.setPaid(true);
        JSONObject paid = call("login_pay", "{\"product_id\":\"gem_300\",\"amount\":3000}");
        assertEquals(0, paid.getInt("ret"));
        assertEquals("vivo pay successfully orderId: " + VivoUnionSDK.lastPay().getCpOrderNo(), paid.getString("msg"));
    }
}
