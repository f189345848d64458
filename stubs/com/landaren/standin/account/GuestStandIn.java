// Stands in for the login SDK's own guest server (the SDK is not to be had, nor its host): a device
// logs in as a guest (guest/login: its guest id and a guest token), and a guest binds a phone
// (guest/sendCaptcha, then guest/bind with the SMS code), which makes the phone a new account of the
// user table (StandInAccounts) and logs it in (a passport session token). A phone that already has
// an account, a wrong code or an ended guest token is refused. The login SDK stand-in reaches it
// through the setting "mdk.guest_base_url", which this class sets when it is loaded.
package com.landaren.standin.account;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import java.util.LinkedHashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD.Response;

public final class GuestStandIn implements StandInService {

    static {
        System.setProperty("mdk.guest_base_url",
                "http://127.0.0.1:" + Integer.getInteger("standin.port", 0) + "/guest.login-sdk.example/");
    }

    private final Gson gson = new Gson();

    @Override
    public String prefix() {
        return "/guest.login-sdk.example";
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String path = request.path.substring(prefix().length());
        JsonObject body = parse(request.body);
        switch (path) {
            case "/guest/login": {
                String device = string(body, "device");
                if (device.isEmpty()) {
                    return answer(-1, "device required", null);
                }
                String[] guest = StandInAccounts.openGuest(device);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("guest_id", guest[0]);
                data.put("token", guest[1]);
                return answer(0, "OK", data);
            }
            case "/guest/sendCaptcha": {
                if (StandInAccounts.guest(string(body, "token")) == null) {
                    return answer(-100, "游客登录已失效", null);
                }
                String areaCode = string(body, "area_code");
                String mobile = string(body, "mobile");
                if (!mobile.matches("1\\d{10}")) {
                    return answer(-13, "手机号格式错误", null);
                }
                String code = StandInAccounts.sendCaptcha(areaCode, mobile);
                System.out.println("[guest server] SMS code for " + areaCode + " " + mobile + ": " + code);
                return answer(0, "OK", null);
            }
            case "/guest/bind":
                return bind(body);
            default:
                return answer(-1, "no such api: " + path, null);
        }
    }

    private Response bind(JsonObject body) {
        String token = string(body, "token");
        String guestId = StandInAccounts.guest(token);
        String areaCode = string(body, "area_code");
        String mobile = string(body, "mobile");
        if (guestId == null) {
            return answer(-100, "游客登录已失效", null);
        }
        if (StandInAccounts.byMobile(areaCode, mobile) != null) {
            return answer(-14, "该手机号已注册", null);
        }
        if (!StandInAccounts.useCaptcha(areaCode, mobile, string(body, "captcha"))) {
            return answer(-15, "验证码错误", null);
        }
        StandInAccounts.endGuest(token);
        StandInAccounts.User user = StandInAccounts.addUser(areaCode, mobile);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("guest_id", guestId);
        data.put("aid", String.valueOf(user.aid));
        data.put("token", StandInAccounts.openSession(user, "stoken"));
        return answer(0, "OK", data);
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
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
