// Stands in for the passport server that the login layer Porte calls (its LoginApiService): login by
// password, by SMS code and by a game token, the captcha that SMS login sends, the check of a login
// (verify), logout and token exchange, against the user table of StandInAccounts. Account names, passwords and phone
// numbers arrive RSA-encrypted with the client's public key; this stand-in decrypts them with its own
// key pair (publicKeyBase64 is the key a client must encrypt with), so a value it cannot decrypt is
// refused as an unknown account. Mounted at the host that Porte names for the product environment;
// Porte reaches it through its settings, which this class sets when it is loaded.
package com.landaren.standin.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

import fi.iki.elonen.NanoHTTPD.Response;

public final class PassportStandIn implements StandInService {

    static final int TOKEN_TYPE_STOKEN = 1;

    private static final KeyPair KEYS;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KEYS = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public PassportStandIn() {
        // Points Porte at this stand-in (its setting "porte.login_base_url"), on the port the local
        // server listens on; each time a server loads it, as a sandbox's server takes the port over
        // from another sandbox's.
        System.setProperty("porte.login_base_url",
                "http://127.0.0.1:" + Integer.getInteger("standin.port", 0) + "/passport-api.account-sdk.example/");
    }

    private final Gson gson = new Gson();

    /** The X.509 public key (Base64) that values sent to this stand-in must be encrypted with. */
    public static String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    @Override
    public String prefix() {
        return "/passport-api.account-sdk.example";
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String path = request.path.substring(prefix().length());
        JsonObject body = parse(request.body);
        switch (path) {
            case "/account/ma-cn-passport/app/loginByPassword":
                return loginByPassword(body);
            case "/account/ma-cn-verifier/verifier/createLoginCaptcha":
                return createLoginCaptcha(body);
            case "/account/ma-cn-passport/app/loginByMobileCaptcha":
                return loginByMobileCaptcha(body);
            case "/account/ma-cn-session/app/verify":
                return verify(body);
            case "/account/ma-cn-session/app/logout":
                return logout(body);
            case "/account/ma-cn-session/app/exchangeToken":
                return exchangeToken(body);
            case "/account/ma-cn-session/app/getTokenByGameToken":
                return getTokenByGameToken(body);
            default:
                return answer(-1, "no such api: " + path, null);
        }
    }

    private Response loginByPassword(JsonObject body) {
        String name = decrypt(body, "account");
        StandInAccounts.User user = StandInAccounts.checkPassword(name, decrypt(body, "password"));
        if (user == null) {
            RiskStandIn.failed(name);
            return answer(-3208, "账号或密码错误", null);
        }
        String verify = RiskStandIn.checkNeeded(name, user);
        if (verify != null) {
            // after wrong passwords: a second check (RiskStandIn) before the login goes through
            Response response = answer(-3235, "当前登录存在风险，请完成安全验证", null);
            response.addHeader("x-rpc-verify", verify);
            return response;
        }
        return answer(0, "OK", loginData(user));
    }

    private Response createLoginCaptcha(JsonObject body) {
        String areaCode = decrypt(body, "area_code");
        String mobile = decrypt(body, "mobile");
        if (StandInAccounts.byMobile(areaCode, mobile) == null) {
            return answer(-3006, "手机号未注册", null);
        }
        String code = StandInAccounts.sendCaptcha(areaCode, mobile);
        System.out.println("[passport] SMS code for " + areaCode + " " + mobile + ": " + code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sent_new", false);
        data.put("countdown", 60);
        data.put("action_type", "login");
        return answer(0, "OK", data);
    }

    private Response loginByMobileCaptcha(JsonObject body) {
        String areaCode = decrypt(body, "area_code");
        String mobile = decrypt(body, "mobile");
        StandInAccounts.User user = StandInAccounts.byMobile(areaCode, mobile);
        if (user == null || !StandInAccounts.useCaptcha(areaCode, mobile, string(body, "captcha"))) {
            return answer(-3205, "验证码错误", null);
        }
        return answer(0, "OK", loginData(user));
    }

    private Response verify(JsonObject body) {
        StandInAccounts.User user = sessionUser(body);
        if (user == null) {
            return answer(-100, "登录态失效，请重新登录", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_info", userInfo(user));
        data.put("realname_info", realNameInfo(user));
        data.put("need_realperson", false);
        return answer(0, "OK", data);
    }

    private Response logout(JsonObject body) {
        StandInAccounts.User user = sessionUser(body);
        if (user == null) {
            return answer(-100, "登录态失效，请重新登录", null);
        }
        StandInAccounts.closeSession(token(body, "token"));
        return answer(0, "OK", null);
    }

    private Response exchangeToken(JsonObject body) {
        String mid = string(body, "mid");
        StandInAccounts.User user = StandInAccounts.session(token(body, "src_token"));
        if (user == null || !user.mid.equals(mid)) {
            return answer(-100, "登录态失效，请重新登录", null);
        }
        int type = body.has("dst_token_type") ? body.get("dst_token_type").getAsInt() : 0;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", tokenOf(StandInAccounts.openSession(user, "t" + type), type));
        data.put("user_info", userInfo(user));
        data.put("expire_in_seconds", 86400);
        return answer(0, "OK", data);
    }

    private Response getTokenByGameToken(JsonObject body) {
        StandInAccounts.User user = StandInAccounts.session(string(body, "game_token"));
        if (user == null || !String.valueOf(user.aid).equals(string(body, "account_id"))) {
            return answer(-100, "登录态失效，请重新登录", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", tokenOf(StandInAccounts.openSession(user, "stoken"), TOKEN_TYPE_STOKEN));
        data.put("user_info", userInfo(user));
        data.put("realname_info", realNameInfo(user));
        data.put("need_realperson", false);
        return answer(0, "OK", data);
    }

    private StandInAccounts.User sessionUser(JsonObject body) {
        StandInAccounts.User user = StandInAccounts.session(token(body, "token"));
        return user != null && user.mid.equals(string(body, "mid")) ? user : null;
    }

    static Map<String, Object> loginData(StandInAccounts.User user) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", tokenOf(StandInAccounts.openSession(user, "stoken"), TOKEN_TYPE_STOKEN));
        data.put("user_info", userInfo(user));
        data.put("login_ticket", "");
        data.put("reactivate_info", LoginChecksStandIn.reactivateInfo(user));
        data.put("realname_info", LoginChecksStandIn.realNameInfo(user, realNameInfo(user)));
        data.put("need_realperson", LoginChecksStandIn.needRealPerson(user));
        return data;
    }

    private static Map<String, Object> tokenOf(String token, int type) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("token", token);
        map.put("token_type", type);
        return map;
    }

    static Map<String, Object> userInfo(StandInAccounts.User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("account_name", user.accountName);
        info.put("aid", user.aid);
        info.put("mid", user.mid);
        info.put("area_code", user.areaCode);
        info.put("mobile", user.mobile.isEmpty() ? "" : user.mobile.substring(0, 3) + "****" + user.mobile.substring(7));
        info.put("email", user.email);
        info.put("is_email_verify", user.email.isEmpty() ? 0 : 1);
        info.put("realname", user.realName ? "*" : "");
        info.put("identity_code", user.realName ? "****" : "");
        return info;
    }

    private static Map<String, Object> realNameInfo(StandInAccounts.User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("required", false);
        info.put("action_type", user.realName ? "" : "bind_realname");
        info.put("action_ticket", "");
        return info;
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

    private static String token(JsonObject body, String key) {
        if (body.has(key) && body.get(key).isJsonObject()) {
            return string(body.getAsJsonObject(key), "token");
        }
        return null;
    }

    /** The plain value of an encrypted field, or null when it is missing or not encrypted with this key. */
    static String decrypt(JsonObject body, String key) {
        String value = string(body, key);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
