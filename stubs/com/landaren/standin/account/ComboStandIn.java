// Stands in for the combo server (the URL ids of server_env_config.json under api-sdk.combo-cn.example and its overseas twin):
// the combo login that verifies a passport session or a guest of the login SDK (comboLogin), the init config (comboConfig: picture notices on), the
// anti-addiction check before entering the game (beforeVerify) and the play-time reports of a
// heartbeat login (antiAddiction), the red points (getRedPoint), order
// creation (comboCreateOrder) and the price tiers of a small goods table (listPriceTier,
// listPriceTierV2, getCurrencyAndCountryByIP) and goods list (listGoods, and the CDN's goods files
// under listGoodsCDN/), and the push alias of each device per region (pushSetAlias, pushDelAlias: signed
// with the app's key). Players are
// those of StandInAccounts; a combo token is handed out by comboLogin and checked by every later call.
// Channels: 1 is the login SDK's (a passport session); VIVO_CHANNEL_ID is the vivo channel, whose
// comboLogin checks a session of the vivo union SDK stand-in (data.authtoken), and whose orders carry
// the vivo pay order (encode_order: app id VIVO_APP_ID, signed with the stand-in's own key).
package com.landaren.standin.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import fi.iki.elonen.NanoHTTPD.Response;

public final class ComboStandIn implements StandInService {

    /** A goods table entry: a product sold at a price tier. */
    public static final class Goods {
        public final String productId;
        public final String tierId;
        public final int price; // hundredths of CNY

        Goods(String productId, String tierId, int price) {
            this.productId = productId;
            this.tierId = tierId;
            this.price = price;
        }
    }

    public static final List<Goods> GOODS = List.of(
            new Goods("gem_60", "Tier_1", 600),
            new Goods("gem_300", "Tier_5", 3000),
            new Goods("monthly_card", "Tier_5", 3000));

    private static final String TIER_VERSION = "tier-v1";
    public static final int VIVO_CHANNEL_ID = 7;
    public static final String VIVO_APP_ID = "vivo-app-1";
    private static final String VIVO_KEY = "vivo-standin-key";
    private static final AtomicInteger ORDERS = new AtomicInteger(1000);
    /** The apps this server knows, by app id: their signing keys. */
    private static final Map<String, String> APP_KEYS = Map.of("1", "app-key");
    /** The push alias of each device (its registration id) in each region: "device_token region" to alias. */
    private static final Map<String, String> ALIASES = new ConcurrentHashMap<>();

    private final Gson gson = new Gson();
    private final boolean pushEnable;

    /** The app's config as the server holds it by default: push switched off. */
    public ComboStandIn() {
        this(false);
    }

    /** pushEnable: the switch the init config hands on for push (a test registers this for itself). */
    public ComboStandIn(boolean pushEnable) {
        this.pushEnable = pushEnable;
    }

    @Override
    public String prefix() {
        return "/api-sdk.combo-cn.example";
    }

    /** The combo server's host and its overseas twin (the env the config picks names one of them). */
    @Override
    public List<String> prefixes() {
        return List.of(prefix(), "/api-sdk-os.combo-global.example");
    }

    @Override
    public Response serve(StandInServer.Request request) {
        JsonObject body = parse(request.body);
        String api = request.path.substring(request.path.indexOf('/', 1));
        if (api.startsWith("/listGoodsCDN/")) {
            // the CDN's goods file of a game, server, currency and language: the whole table
            return answer(0, "OK", goodsList(request));
        }
        switch (api) {
            case "/comboLogin":
                return comboLogin(body);
            case "/comboConfig":
                return comboConfig();
            case "/beforeVerify":
                return beforeVerify(body);
            case "/antiAddiction":
                return antiAddiction(body);
            case "/getRedPoint":
                return redPoint(request);
            case "/comboCreateOrder":
                return createOrder(body);
            case "/listPriceTier":
                return answer(0, "OK", tiers(null));
            case "/listPriceTierV2":
                return answer(0, "OK", tiers(TIER_VERSION));
            case "/listGoods":
            case "/listGoodsCDN":
                return answer(0, "OK", goodsList(request));
            case "/pushSetAlias":
                return pushAlias(body, true);
            case "/pushDelAlias":
                return pushAlias(body, false);
            case "/getCurrencyAndCountryByIP": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("tier_version", TIER_VERSION);
                return answer(0, "OK", data);
            }
            default:
                return answer(-1, "no such api: " + request.path, null);
        }
    }

    private Response comboLogin(JsonObject body) {
        JsonObject data = parse(string(body, "data"));
        if ("true".equals(string(data, "guest"))) {
            return guestLogin(data);
        }
        StandInAccounts.User user;
        if (String.valueOf(VIVO_CHANNEL_ID).equals(string(body, "channel_id"))) {
            String token = string(data, "authtoken");
            user = token != null && token.startsWith("vivo_") ? StandInAccounts.session(token) : null;
        } else {
            user = StandInAccounts.session(string(data, "token"));
            if (user != null && !String.valueOf(user.aid).equals(string(data, "uid"))) {
                user = null;
            }
        }
        if (user == null) {
            return answer(-101, "登录态失效，请重新登录", null);
        }
        Map<String, Object> verifyData = new LinkedHashMap<>();
        verifyData.put("uid", String.valueOf(user.aid));
        verifyData.put("guest", false);
        verifyData.put("realname_status", user.realName ? 1 : 0);
        Map<String, Object> fatigue = new LinkedHashMap<>();
        fatigue.put("enable", true);
        fatigue.put("interval", 60);
        fatigue.put("message", "");
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("combo_id", user.aid);
        entity.put("open_id", String.valueOf(user.aid));
        entity.put("combo_token", StandInAccounts.openSession(user, "combo"));
        entity.put("data", gson.toJson(verifyData));
        entity.put("heartbeat", true); // every player's play time is reported (antiAddiction)
        entity.put("account_type", 1);
        entity.put("fatigue_remind", fatigue);
        return answer(0, "OK", entity);
    }

    /** A guest of the login SDK: his guest token must be his guest id's. */
    private Response guestLogin(JsonObject data) {
        String guestId = StandInAccounts.guest(string(data, "token"));
        if (guestId == null || !guestId.equals(string(data, "uid"))) {
            return answer(-101, "登录态失效，请重新登录", null);
        }
        Map<String, Object> verifyData = new LinkedHashMap<>();
        verifyData.put("uid", guestId);
        verifyData.put("guest", true);
        verifyData.put("realname_status", 0);
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("combo_id", guestId);
        entity.put("open_id", guestId);
        entity.put("combo_token", "combo_guest_" + string(data, "token"));
        entity.put("data", gson.toJson(verifyData));
        entity.put("heartbeat", false); // a guest's play time is not reported
        entity.put("account_type", 0);
        return answer(0, "OK", entity);
    }

    private Response comboConfig() {
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("protocol", true);
        config.put("qr_enabled", true);
        config.put("enable_user_center", true);
        config.put("push_enable", pushEnable);
        config.put("notification_enable", false);
        config.put("disable_ysdk_guard", true);
        config.put("announce_url", "");
        config.put("enable_announce_pic_popup", true);
        config.put("push_alias_type", 0);
        return answer(0, "OK", config);
    }

    private Response beforeVerify(JsonObject body) {
        StandInAccounts.User user = comboUser(string(body, "combo_token"), string(body, "open_id"));
        if (user == null) {
            return answer(-101, "登录态失效，请重新登录", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("realname", !user.realName);
        data.put("guardian", false);
        data.put("heartbeat", false);
        return answer(0, "OK", data);
    }

    /** A play-time report of a logged-in player: the next one is due after interval seconds. */
    private Response antiAddiction(JsonObject body) {
        if (comboUser(string(body, "combo_token"), string(body, "open_id")) == null) {
            return answer(-101, "登录态失效，请重新登录", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("stop", false);
        data.put("interval", 300);
        return answer(0, "OK", data);
    }

    private Response redPoint(StandInServer.Request request) {
        List<Map<String, Object>> infos = new ArrayList<>();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("red_point_type", "user_center");
        info.put("display", true);
        infos.add(info);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("infos", infos);
        return answer(0, "OK", data);
    }

    private Response createOrder(JsonObject body) {
        JsonObject who = body.has("who") && body.get("who").isJsonObject() ? body.getAsJsonObject("who") : new JsonObject();
        JsonObject order = body.has("order") && body.get("order").isJsonObject() ? body.getAsJsonObject("order") : new JsonObject();
        StandInAccounts.User user = comboUser(string(who, "token"), string(who, "account"));
        if (user == null) {
            return answer(-101, "登录态失效，请重新登录", null);
        }
        String productId = string(order, "goods_id");
        for (Goods goods : GOODS) {
            if (goods.productId.equals(productId)) {
                String orderNo = "order" + ORDERS.incrementAndGet();
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("order_no", orderNo);
                data.put("amount", goods.price);
                data.put("foreign_serial", "");
                data.put("encode_order", String.valueOf(VIVO_CHANNEL_ID).equals(string(who, "channel_id"))
                        ? vivoOrder(orderNo, goods, order, user) : "");
                return answer(0, "OK", data);
            }
        }
        return answer(-109, "商品不存在", null);
    }

    /** The vivo pay order of a combo order, signed (MD5 of its sorted fields and the stand-in's key). */
    private String vivoOrder(String orderNo, Goods goods, JsonObject order, StandInAccounts.User user) {
        Map<String, Object> vivo = new java.util.TreeMap<>();
        vivo.put("appId", VIVO_APP_ID);
        vivo.put("cpOrderNumber", orderNo);
        vivo.put("extInfo", orderNo);
        vivo.put("notifyUrl", string(order, "delivery_url") == null ? "" : string(order, "delivery_url"));
        vivo.put("orderAmount", goods.price);
        vivo.put("productDesc", string(order, "goods_extra") == null ? "" : string(order, "goods_extra"));
        vivo.put("productName", string(order, "goods_title") == null ? goods.productId : string(order, "goods_title"));
        vivo.put("extuid", String.valueOf(user.aid));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> entry : vivo.entrySet()) {
            signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5")
                    .digest(signed.append(VIVO_KEY).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            vivo.put("vivoSignature", hex.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return gson.toJson(vivo);
    }

    private Map<String, Object> tiers(String version) {
        Map<String, List<Map<String, Object>>> prices = new LinkedHashMap<>();
        for (Goods goods : GOODS) {
            Map<String, Object> price = new LinkedHashMap<>();
            price.put("price", String.valueOf(goods.price));
            price.put("symbol", "¥");
            price.put("country", "CN");
            price.put("currency", "CNY");
            prices.put(goods.tierId, List.of(price));
        }
        List<Map<String, Object>> tiers = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> entry : prices.entrySet()) {
            Map<String, Object> tier = new LinkedHashMap<>();
            tier.put("tier_id", entry.getKey());
            tier.put("t_price", entry.getValue());
            tiers.add(tier);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (version != null) {
            data.put("tier_version", version);
        }
        data.put("tiers", tiers);
        return data;
    }

    /** The goods of the table, less those whose id or type the query leaves out. */
    private Map<String, Object> goodsList(StandInServer.Request request) {
        String query = request.query == null ? "" : request.query;
        List<String> ids = new ArrayList<>();
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0 && java.net.URLDecoder.decode(part.substring(0, eq), java.nio.charset.StandardCharsets.UTF_8).equals("goods_id_list[]")) {
                ids.add(java.net.URLDecoder.decode(part.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Goods goods : GOODS) {
            if (!ids.isEmpty() && !ids.contains(goods.productId)) {
                continue;
            }
            Map<String, Object> price = new LinkedHashMap<>();
            price.put("amount", String.valueOf(goods.price));
            price.put("amount_decimal", 2);
            price.put("amount_display", String.format(java.util.Locale.ROOT, "%.2f", goods.price / 100.0));
            price.put("currency", "CNY");
            price.put("currency_symbol", "¥");
            price.put("tier", goods.tierId);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("goods_id", goods.productId);
            item.put("goods_name", goods.productId);
            item.put("goods_type", "virtual_currency");
            item.put("purchase_eligible", true);
            item.put("price", price);
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("goods_list", list);
        return data;
    }

    /**
     * pushSetAlias / pushDelAlias: the app's signed request names the device (its registration id), the
     * alias and the region; a set keeps the device's alias in that region, a delete drops it if it is the
     * alias the device holds there, and is refused otherwise.
     */
    private Response pushAlias(JsonObject body, boolean set) {
        String key = APP_KEYS.get(string(body, "app_id"));
        if (key == null || !signed(body, key)) {
            return answer(-10, "签名错误", null);
        }
        String token = string(body, "device_token");
        String alias = string(body, "alias");
        String region = string(body, "region");
        if (token == null || token.isEmpty() || alias == null || alias.isEmpty() || region == null || region.isEmpty()) {
            return answer(-1, "参数错误", null);
        }
        if (set) {
            ALIASES.put(token + " " + region, alias);
        } else if (!ALIASES.remove(token + " " + region, alias)) {
            return answer(-2, "该设备未设置此别名", null);
        }
        return answer(0, "OK", null);
    }

    /** Whether sign is the HMAC-SHA256 (lower-case hex), under the app's key, of "k1=v1&k2=v2..." of the other non-empty fields in key order. */
    private static boolean signed(JsonObject body, String key) {
        StringBuilder content = new StringBuilder();
        for (String name : new java.util.TreeSet<>(body.keySet())) {
            String value = string(body, name);
            if (!name.equals("sign") && value != null && !value.isEmpty()) {
                content.append(content.length() == 0 ? "" : "&").append(name).append('=').append(value);
            }
        }
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(string(body, "sign"));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StandInAccounts.User comboUser(String comboToken, String openId) {
        StandInAccounts.User user = StandInAccounts.session(comboToken);
        return user != null && String.valueOf(user.aid).equals(openId) ? user : null;
    }

    private Response answer(int retcode, String message, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("retcode", retcode);
        map.put("message", message);
        map.put("data", data);
        return StandInServer.json(gson.toJson(map));
    }

    private static JsonObject parse(String body) {
        try {
            return JsonParser.parseString(body == null ? "" : body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonPrimitive() ? body.get(key).getAsString() : null;
    }
}
