// Stands in for the passport server's risk checks (its verifier service). After MAX_FAILURES wrong
// passwords for an account, the next password login with the right one is not let in at once: it
// answers "needs a second check" (-3235) with the header x-rpc-verify (an action ticket, and a
// captcha ticket of verify type 1, GeeTest). The client then asks for the captcha of that ticket
// (createBySmartCaptchaTicket: a challenge), sends the player's answer (checkSmartCaptcha: the
// GeeTest result, Base64 JSON, whose geetest_validate must be the code the captcha showed for that
// challenge, GeeTest stand-in's answerFor), and last asks whether the action ticket passed
// (checkRiskVerified: the login's data, as a login answers it). From WEB_CHECK_FAILURES wrong
// passwords on, the check is a web page instead (verify type 2, the passport's web platform): an SMS
// code to the account's phone, sent and checked through the page's API (PAGE_API).
package com.landaren.standin.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD.Response;

public final class RiskStandIn implements StandInService {

    static final int MAX_FAILURES = 3;
    /** From this many wrong passwords on, the check is the web page's (an SMS code to the account's phone). */
    static final int WEB_CHECK_FAILURES = 5;
    private static final String VERIFIER = "/passport-api.account-sdk.example/account/ma-cn-verifier/app/";
    private static final String PAGE_API = "/user.account-sdk.example/login-platform/api/risk";

    /** One risk check: the login it holds back and its captcha. */
    private static final class Check {
        final String actionTicket;
        final String captchaTicket;
        final String name;
        final StandInAccounts.User user;
        volatile String challenge;
        volatile boolean passed;

        Check(String actionTicket, String captchaTicket, String name, StandInAccounts.User user) {
            this.actionTicket = actionTicket;
            this.captchaTicket = captchaTicket;
            this.name = name;
            this.user = user;
        }
    }

    // account name -> wrong passwords since its last login
    private static final Map<String, Integer> FAILURES = new ConcurrentHashMap<>();
    // action ticket or captcha ticket -> its check
    private static final Map<String, Check> CHECKS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Gson gson = new Gson();

    /** A wrong password for that account name. */
    static void failed(String name) {
        if (name != null) {
            FAILURES.merge(name, 1, Integer::sum);
        }
    }

    /**
     * For a right password: null when the login may go on, else the value of the x-rpc-verify
     * header of a new check the login must pass first.
     */
    static String checkNeeded(String name, StandInAccounts.User user) {
        int failures = FAILURES.getOrDefault(name, 0);
        if (failures < MAX_FAILURES) {
            FAILURES.remove(name);
            return null;
        }
        Check check = new Check(random("act_"), random("cap_"), name, user);
        CHECKS.put(check.actionTicket, check);
        CHECKS.put(check.captchaTicket, check);
        JsonObject verify = new JsonObject();
        verify.addProperty("ticket", check.captchaTicket);
        verify.addProperty("verify_type", failures >= WEB_CHECK_FAILURES ? "2" : "1");
        JsonObject header = new JsonObject();
        header.addProperty("action_ticket", check.actionTicket);
        header.addProperty("verify_str", verify.toString());
        return header.toString();
    }

    @Override
    public String prefix() {
        return VERIFIER + "createBySmartCaptchaTicket";
    }

    @Override
    public List<String> prefixes() {
        return List.of(prefix(), VERIFIER + "checkSmartCaptcha", VERIFIER + "checkRiskVerified", PAGE_API);
    }

    @Override
    public Response serve(StandInServer.Request request) {
        JsonObject body = parse(request.body);
        if (request.path.startsWith(PAGE_API + "/")) {
            return page(request.path.substring(PAGE_API.length() + 1), body);
        }
        switch (request.path.substring(request.path.lastIndexOf('/') + 1)) {
            case "createBySmartCaptchaTicket": {
                Check check = CHECKS.get(String.valueOf(string(body, "ticket")));
                if (check == null || !check.captchaTicket.equals(string(body, "ticket"))) {
                    return answer(-3237, "验证已失效，请重新登录", null);
                }
                check.challenge = random("");
                JsonObject gt = new JsonObject();
                gt.addProperty("success", 1);
                gt.addProperty("gt", "gt-standin");
                gt.addProperty("challenge", check.challenge);
                gt.addProperty("new_captcha", true);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("data", gt.toString());
                data.put("mmt_type", 1);
                data.put("session_id", check.captchaTicket);
                return answer(0, "OK", data);
            }
            case "checkSmartCaptcha": {
                Check check = CHECKS.get(String.valueOf(string(body, "ticket")));
                if (check == null || check.challenge == null) {
                    return answer(-3237, "验证已失效，请重新登录", null);
                }
                JsonObject result;
                try {
                    result = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(
                            String.valueOf(string(body, "check_data"))), StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    result = new JsonObject();
                }
                if (!check.challenge.equals(string(result, "geetest_challenge"))
                        || !com.geetest.sdk.GT3GeetestUtils.answerFor(check.challenge).equals(string(result, "geetest_validate"))) {
                    // a wrong answer uses the challenge up: the next try needs a new login
                    CHECKS.remove(check.actionTicket);
                    CHECKS.remove(check.captchaTicket);
                    return answer(-3238, "验证失败，请重试", null);
                }
                check.passed = true;
                return answer(0, "OK", null);
            }
            default: { // checkRiskVerified
                Check check = CHECKS.get(String.valueOf(string(body, "action_ticket")));
                if (check == null || !check.passed) {
                    return answer(-3236, "未完成验证", null);
                }
                CHECKS.remove(check.actionTicket);
                CHECKS.remove(check.captchaTicket);
                FAILURES.remove(check.name);
                return answer(0, "OK", PassportStandIn.loginData(check.user));
            }
        }
    }

    /**
     * The web page of the check (verify type 2, opened with the captcha ticket): sendCaptcha sends an
     * SMS code to the account's phone, verify checks it (a wrong code is refused) and passes the check.
     */
    private Response page(String api, JsonObject body) {
        Check check = CHECKS.get(String.valueOf(string(body, "action_ticket")));
        if (check == null || !check.captchaTicket.equals(string(body, "action_ticket"))) {
            return answer(-3237, "验证已失效，请重新登录", null);
        }
        if (api.equals("sendCaptcha")) {
            String code = StandInAccounts.sendCaptcha(check.user.areaCode, check.user.mobile);
            System.out.println("[passport] SMS code for " + check.user.areaCode + " " + check.user.mobile + ": " + code);
            return answer(0, "OK", null);
        }
        if (!StandInAccounts.useCaptcha(check.user.areaCode, check.user.mobile, string(body, "captcha"))) {
            return answer(-3205, "验证码错误", null);
        }
        check.passed = true;
        return answer(0, "OK", null);
    }

    private static String random(String prefix) {
        StringBuilder text = new StringBuilder(prefix);
        for (int i = 0; i < 16; i++) {
            text.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return text.toString();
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
