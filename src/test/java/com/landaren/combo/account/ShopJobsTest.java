/*
 * Tests the shop calls a logged-in game makes through GameHost.invoke: the product list priced by
 * tier, the goods list with its fallback when the goods service fails, and pay. Before each test,
 * logIn selects environment 2, initialises, and signs in through the login form. Every call goes
 * through the call helper, which shares the index counter with logIn, so each request carries a
 * new index and its reply is matched to it.
 */
package com.landaren.combo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaren.host.GameHost;
import com.landaren.host.GameHostRunner;
import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/** The shop of module "login" for a logged-in player: product list, goods list, pay. */
@RunWith(GameHostRunner.class)
public class ShopJobsTest {
    /**
     * Request index shared by logIn and call. Each call pre-increments it, so login_init uses 1
     * and login_login uses 2, and each test's first call uses 3.
     */
    private int index;

    @Before
    public void logIn() throws Exception {
        GameHost.openGame();
        // Selects environment 2 before init. Index -1 is passed and no reply is awaited.
        GameHost.invoke("all_set_env", "2", -1);
        call("login_init", "");
        GameHost.invoke("login_login", "", ++index);
        GameHost.typeInto("account", "player1");
        GameHost.typeInto("password", "secret1");
        GameHost.click("login");
        // The reply's data field is itself a JSON string, so it is parsed a second time to read
        // ret.
        assertEquals(0, new JSONObject(new JSONObject(GameHost.awaitMessage("OnGetInvokeResponse", 1, 10000)).getString("data")).getInt("ret"));
    }

    private JSONObject call(String funcName, String params) throws Exception {
        // Counts the messages already received before invoking, so the wait below only sees
        // replies that arrive after this call.
        int from = GameHost.received().size();
        GameHost.invoke(funcName, params, ++index);
        String reply = GameHost.awaitMessage("OnGetInvokeResponse", from, 10000);
        assertNotNull(funcName + " answers", reply);
        JSONObject message = new JSONObject(reply);
        // Fails the test if the first reply after the call belongs to a different request.
        assertEquals(index, message.getInt("index"));
        return new JSONObject(message.getString("data"));
    }

    @Test
    public void productListPricesTheGameProductsByTheirTiers() throws Exception {
        // The data field is a JSON array encoded as a string inside the JSON params, hence the
        // double escaping. Three products are sent, and the Tier_99 one is expected to be dropped.
        JSONObject reply = call("login_get_product_list", "{\"currency\":\"CNY\",\"data\":\"["
                + "{\\\"product_id\\\":\\\"gem_60\\\",\\\"price_tier\\\":\\\"Tier_1\\\"},"
                + "{\\\"product_id\\\":\\\"monthly_card\\\",\\\"price_tier\\\":\\\"Tier_5\\\"},"
                + "{\\\"product_id\\\":\\\"gem_x\\\",\\\"price_tier\\\":\\\"Tier_99\\\"}]\"}");
        assertEquals(0, reply.getInt("ret"));
        JSONArray products = reply.getJSONArray("data");
        // Only gem_60 and monthly_card come back, in the order they were sent.
        assertEquals(2, products.length());
        JSONObject gems = products.getJSONObject(0);
        assertEquals("gem_60", gems.getString("productIdentifier"));
        // price is in minor units: "600" is shown as ¥6.00.
        assertEquals("600", gems.getString("price"));
        assertEquals("¥6.00", gems.getString("showPrice"));
        assertEquals("CNY", gems.getString("currencyCode"));
        assertEquals("¥30.00", products.getJSONObject(1).getString("showPrice"));

        // the older call answers the server's tiers as they come
        JSONObject tiers = call("login_get_price_tier", "CNY");
        assertEquals(0, tiers.getInt("ret"));
        assertEquals("Tier_5", tiers.getJSONObject("data").getJSONArray("tiers").getJSONObject(1).getString("tier_id"));
    }

    @Test
    public void goodsListComesFromTheGoodsPlatform() throws Exception {
        // goods_id_list is a JSON array encoded as a string, as in the product list request.
        JSONObject reply = call("login_list_goods", "{\"auth_key\":\"key1\",\"auth_version\":\"1\",\"currency\":\"CNY\","
                + "\"goods_id_list\":\"[\\\"gem_60\\\",\\\"gem_300\\\"]\"}");
        assertEquals(0, reply.getInt("ret"));
        assertEquals(2, reply.getJSONArray("data").length());
        // The reply keeps the requested id order: gem_300 was second in the list.
        assertEquals("gem_300", reply.getJSONArray("data").getJSONObject(1).getString("goods_id"));

        // the goods platform can't be reached: the CDN's goods file, filtered by the game's ids, answered as code 1000
        GameHost.servers().register(new StandInService() {
            @Override
            public String prefix() {
                return "/api-sdk.combo-cn.example/listGoods";
            }

            @Override
            public List<String> prefixes() {
                // prefix() is reused as the first entry, so the CN path and the global path are
                // both covered by this service.
                return List.of(prefix(), "/api-sdk-os.combo-global.example/listGoods");
            }

            @Override
            public Response serve(StandInServer.Request request) {
                return NanoHTTPD.newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, "text/plain", "down");
            }
        });
        JSONObject cdn = call("login_list_goods", "{\"auth_key\":\"key1\",\"auth_version\":\"1\",\"currency\":\"CNY\","
                + "\"goods_id_list\":\"[\\\"monthly_card\\\"]\"}");
        // Code 1000 marks a list that came from the fallback rather than from the goods service.
        assertEquals(1000, cdn.getInt("ret"));
        // Only the requested monthly_card is kept from the fallback list.
        assertEquals(1, cdn.getJSONArray("data").length());
        assertEquals("monthly_card", cdn.getJSONArray("data").getJSONObject(0).getString("goods_id"));
    }

    @Test
    public void payGoesToTheLoginSdkWhichAnswersUnpaid() throws Exception {
        JSONObject reply = call("login_pay", "{\"product_id\":\"gem_60\",\"product_name\":\"60 gems\",\"amount\":600,"
                + "\"currency\":\"CNY\",\"price_tier\":\"Tier_1\",\"order_id\":\"game-order-1\"}");
        // -107 is the code the game gets back for this pay call.
        assertEquals(-107, reply.getInt("ret"));
        // channel 1: no combo order, the login SDK gets the game's own order id
        assertEquals("game-order-1", MiHoYoSDKProxy.getInstance().getLastOrderId());
    }
}
