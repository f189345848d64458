// Stands in for the passport server's TapTap login and the web platform page that binds a TapTap
// account to a phone. loginByThirdparty takes the TapTap token (Base64 JSON: kid, mac_key, client_id),
// asks TapTap whose it is (the TapTap stand-in, TapTapSdk.userOf) and logs in the passport account
// that TapTap user is bound to, or answers "not bound" (-3304). Then
// createThirdpartyBindMobileActionTicket gives an action ticket for the bind page; on that page the
// player has an SMS code sent to the phone of a passport account (thirdparty/sendCaptcha) and binds
// with it (thirdparty/bindMobile: a wrong code is refused); loginByThirdpartyBindMobileTicket with
// the ticket then logs that account in, and later TapTap logins of that user go straight in.
package com.landaren.standin.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;
import com.taptap.sdk.TapTapSdk;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD.Response;

public final class TapLoginStandIn implements StandInService {

    private static final String PASSPORT = "/passport-api.account-sdk.example/account/";
    private static final String PAGE_API = "/user.account-sdk.example/login-platform/api/thirdparty";

    // TapTap user -> mid of the passport account it is bound to
    private static final Map<String, String> BOUND = new ConcurrentHashMap<>();
    // action ticket -> TapTap user, and once bound, the mid after a space
    private static final Map<String, String> TICKETS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Gson gson = new Gson();

    /** The mid the TapTap user is bound to, or null. */
    public static String boundTo(String tapUser) {
        return BOUND.get(tapUser);
    }

    @Override
    public String prefix() {
        return PASSPORT + "ma-cn-passport/app/loginByThirdparty";
    }

    @Override
    public List<String> prefixes() {
        return List.of(prefix(), PASSPORT + "ma-cn-verifier/app/createThirdpartyBindMobileActionTicket",
                PASSPORT + "ma-cn-passport/app/loginByThirdpartyBindMobileTicket", PAGE_API);
    }

    @Override
    public Response serve(StandInServer.Request request) {
        JsonObject body = parse(request.body);
        String api = request.path.substring(request.path.lastIndexOf('/') + 1);
        switch (api) {
            case "loginByThirdparty": {
                String tapUser = tapUser(body);
                if (tapUser == null) {
                    return answer(-3303, "TapTap授权已失效，请重新授权", null);
                }
                String mid = BOUND.get(tapUser);
                if (mid == null) {
                    return answer(-3304, "该TapTap账号未绑定手机号", null);
                }
                return answer(0, "OK", PassportStandIn.loginData(StandInAccounts.byMid(mid)));
            }
            case "createThirdpartyBindMobileActionTicket": {
                String tapUser = tapUser(body);
                if (tapUser == null || BOUND.containsKey(tapUser)) {
                    return answer(-3303, "TapTap授权已失效，请重新授权", null);
                }
                StringBuilder ticket = new StringBuilder("tap_ticket_");
                for (int i = 0; i < 16; i++) {
                    ticket.append(Integer.toHexString(RANDOM.nextInt(16)));
                }
                TICKETS.put(ticket.toString(), tapUser);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("action_ticket", ticket.toString());
                return answer(0, "OK", data);
            }
            case "loginByThirdpartyBindMobileTicket": {
                String entry = TICKETS.get(String.valueOf(string(body, "action_ticket")));
                if (entry == null || !entry.contains(" ")) {
                    return answer(-3305, "绑定未完成", null);
                }
                TICKETS.remove(string(body, "action_ticket"));
                return answer(0, "OK", PassportStandIn.loginData(StandInAccounts.byMid(entry.substring(entry.indexOf(' ') + 1))));
            }
            default: { // the bind page: sendCaptcha, bindMobile
                String ticket = String.valueOf(string(body, "action_ticket"));
                String entry = TICKETS.get(ticket);
                if (entry == null || entry.contains(" ")) {
                    return answer(-10, "链接已失效，请重新打开", null);
                }
                String areaCode = string(body, "area_code");
                String mobile = string(body, "mobile");
                StandInAccounts.User user = StandInAccounts.byMobile(areaCode, mobile);
                if (user == null) {
                    return answer(-3006, "手机号未注册", null);
                }
                if (api.equals("sendCaptcha")) {
                    String code = StandInAccounts.sendCaptcha(areaCode, mobile);
                    System.out.println("[passport] SMS code for " + areaCode + " " + mobile + ": " + code);
                    return answer(0, "OK", null);
                }
                if (!StandInAccounts.useCaptcha(areaCode, mobile, string(body, "captcha"))) {
                    return answer(-3205, "验证码错误", null);
                }
                BOUND.put(entry, user.mid);
                TICKETS.put(ticket, entry + " " + user.mid);
                return answer(0, "OK", null);
            }
        }
    }

    /** The TapTap user of the request's TapTap token, or null when TapTap did not issue it. */
    private static String tapUser(JsonObject body) {
        try {
            JsonObject info = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(
                    String.valueOf(string(body, "token"))), StandardCharsets.UTF_8)).getAsJsonObject();
            return TapTapSdk.userOf(string(info, "kid"), string(info, "client_id"));
        } catch (RuntimeException e) {
            return null;
        }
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
