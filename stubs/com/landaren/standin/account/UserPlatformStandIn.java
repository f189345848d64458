// Stands in for the passport's web platform (user.account-sdk.example, Porte's webPlatBaseUrl): the
// page that Porte and the login SDK open for the user center and the binding pages
// (login-platform/mobile.html, its route after '#'), and the API that page's script calls with the
// action ticket it was opened with: send an SMS or e-mail code, bind a phone, bind an e-mail, verify
// the e-mail, bind a real name. Each bind checks the ticket (made for that action, by
// ActionTickets), the code and the value, and writes the user table of StandInAccounts. The page's
// script can't run here: a run plays it (GameHost.pageFetch, GameHost.pageCall).
package com.landaren.standin.account;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public final class UserPlatformStandIn implements StandInService {

    // action ticket -> "mid action_type", until a bind uses it
    private static final Map<String, String> TICKETS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    @Override
    public String prefix() {
        return "/user.account-sdk.example";
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String path = request.path.substring(prefix().length());
        if (path.endsWith(".html")) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
                    "<!doctype html><html><head><meta charset=\"utf-8\"><title>账号中心</title></head>"
                            + "<body><div id=\"app\"></div></body></html>");
        }
        JsonObject body = parse(request.body);
        switch (path) {
            case "/login-platform/api/sendCaptcha":
                return sendCaptcha(body);
            case "/login-platform/api/bindMobile":
                return bindMobile(body);
            case "/login-platform/api/bindEmail":
                return bindEmail(body);
            case "/login-platform/api/verifyEmail":
                return verifyEmail(body);
            case "/login-platform/api/bindRealname":
                return bindRealName(body);
            default:
                return answer(-1, "no such api: " + path, null);
        }
    }

    /** A code to a phone (area_code, mobile) or to an e-mail address (email), for the ticket's user. */
    private Response sendCaptcha(JsonObject body) {
        StandInAccounts.User user = ticketUser(body, null, false);
        if (user == null) {
            return answer(-10, "链接已失效，请重新打开", null);
        }
        String email = string(body, "email");
        String areaCode = string(body, "area_code");
        String to = email.isEmpty() ? string(body, "mobile") : email;
        if (to.isEmpty()) {
            return answer(-11, "请输入手机号或邮箱", null);
        }
        String code = StandInAccounts.sendCaptcha(email.isEmpty() ? areaCode : "email", to);
        System.out.println("[user platform] code for " + (email.isEmpty() ? areaCode + " " : "") + to + ": " + code);
        return answer(0, "OK", null);
    }

    private Response bindMobile(JsonObject body) {
        String areaCode = string(body, "area_code");
        String mobile = string(body, "mobile");
        StandInAccounts.User user = ticketUser(body, "bind_mobile", false);
        if (user == null) {
            return answer(-10, "链接已失效，请重新打开", null);
        }
        if (!user.mobile.isEmpty()) {
            return answer(-12, "账号已绑定手机号", null);
        }
        if (!mobile.matches("1\\d{10}")) {
            return answer(-13, "手机号格式错误", null);
        }
        if (StandInAccounts.byMobile(areaCode, mobile) != null) {
            return answer(-14, "该手机号已绑定其他账号", null);
        }
        if (!StandInAccounts.useCaptcha(areaCode, mobile, string(body, "captcha"))) {
            return answer(-15, "验证码错误", null);
        }
        ticketUser(body, "bind_mobile", true);
        user.areaCode = areaCode;
        user.mobile = mobile;
        return answer(0, "OK", PassportStandIn.userInfo(user));
    }

    private Response bindEmail(JsonObject body) {
        String email = string(body, "email");
        StandInAccounts.User user = ticketUser(body, "bind_email", false);
        if (user == null) {
            return answer(-10, "链接已失效，请重新打开", null);
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return answer(-16, "邮箱格式错误", null);
        }
        for (StandInAccounts.User other : StandInAccounts.users()) {
            if (other != user && email.equalsIgnoreCase(other.email)) {
                return answer(-17, "该邮箱已绑定其他账号", null);
            }
        }
        if (!StandInAccounts.useCaptcha("email", email, string(body, "captcha"))) {
            return answer(-15, "验证码错误", null);
        }
        ticketUser(body, "bind_email", true);
        user.email = email;
        return answer(0, "OK", PassportStandIn.userInfo(user));
    }

    /** The code sent to the user's own e-mail address proves it is his. */
    private Response verifyEmail(JsonObject body) {
        StandInAccounts.User user = ticketUser(body, "verify_email", false);
        if (user == null) {
            return answer(-10, "链接已失效，请重新打开", null);
        }
        if (user.email.isEmpty()) {
            return answer(-18, "账号未绑定邮箱", null);
        }
        if (!StandInAccounts.useCaptcha("email", user.email, string(body, "captcha"))) {
            return answer(-15, "验证码错误", null);
        }
        ticketUser(body, "verify_email", true);
        return answer(0, "OK", PassportStandIn.userInfo(user));
    }

    /** A name and an 18-digit identity number whose check digit (GB 11643) is right. */
    private Response bindRealName(JsonObject body) {
        StandInAccounts.User user = ticketUser(body, "bind_realname", false);
        if (user == null) {
            return answer(-10, "链接已失效，请重新打开", null);
        }
        if (user.realName) {
            return answer(-19, "账号已实名", null);
        }
        if (!string(body, "realname").matches("[\\u4e00-\\u9fa5·]{2,20}")) {
            return answer(-20, "姓名格式错误", null);
        }
        if (!identityValid(string(body, "identity_card"))) {
            return answer(-21, "身份证号错误", null);
        }
        ticketUser(body, "bind_realname", true);
        user.realName = true;
        return answer(0, "OK", PassportStandIn.userInfo(user));
    }

    static boolean identityValid(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** The user the body's action ticket was made for (and for that action, unless null); use ends the ticket. */
    private static StandInAccounts.User ticketUser(JsonObject body, String actionType, boolean use) {
        String ticket = string(body, "action_ticket");
        String entry = TICKETS.get(ticket);
        if (entry == null) {
            return null;
        }
        String[] parts = entry.split(" ", 2);
        if (actionType != null && !actionType.equals(parts[1])) {
            return null;
        }
        if (use) {
            TICKETS.remove(ticket);
        }
        return StandInAccounts.byMid(parts[0]);
    }

    private static Response answer(int retcode, String message, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("retcode", retcode);
        map.put("message", message);
        map.put("data", data);
        return StandInServer.json(GSON.toJson(map));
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

    /**
     * The passport's action tickets (createActionTicketByToken): a logged-in user's session (mid and
     * token) gets a ticket for one action, which the platform's page then acts with.
     */
    public static final class ActionTickets implements StandInService {

        @Override
        public String prefix() {
            return "/passport-api.account-sdk.example/account/ma-cn-verifier/app/createActionTicketByToken";
        }

        @Override
        public Response serve(StandInServer.Request request) {
            JsonObject body = parse(request.body);
            JsonElement token = body.get("token");
            String tokenStr = token == null ? "" : token.isJsonObject() ? string(token.getAsJsonObject(), "token") : token.getAsString();
            StandInAccounts.User user = StandInAccounts.session(tokenStr);
            if (user == null || !user.mid.equals(string(body, "mid"))) {
                return answer(-100, "登录态失效，请重新登录", null);
            }
            String actionType = string(body, "action_type");
            if (actionType.isEmpty()) {
                return answer(-1, "action_type required", null);
            }
            byte[] bytes = new byte[12];
            RANDOM.nextBytes(bytes);
            StringBuilder ticket = new StringBuilder("ticket_");
            for (byte b : bytes) {
                ticket.append(String.format("%02x", b));
            }
            TICKETS.put(ticket.toString(), user.mid + " " + actionType);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ticket", ticket.toString());
            data.put("action_ticket", ticket.toString());
            return answer(0, "OK", data);
        }
    }
}
