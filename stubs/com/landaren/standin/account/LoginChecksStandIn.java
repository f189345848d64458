// Stands in for the passport server's checks after a login is let in, for the accounts of the user
// table it holds them for (seed: player4, player5, player6): an account whose deletion was asked for
// (player4) is in its cool-off, so its logins answer reactivate_info (required, a ticket) and
// reactivateAccount with that ticket ends the deletion and lets the login through; an account the
// server wants real-named before it plays (player4) answers realname_info
// (add_realname and an action ticket), and addRealname with that ticket, a name and a valid
// mainland ID number (UserPlatformStandIn's check) real-names it and lets the login
// through; an account the server wants a face check for (player5) logs in with
// need_realperson; one whose real name must be given again (player6) answers
// update_realname, and the passport's real-name page (PAGE_API, what its script sends) takes the new
// name and ID number. Names and ID numbers sent by the app arrive RSA-encrypted for PassportStandIn's
// key.
package com.landaren.standin.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD.Response;

public final class LoginChecksStandIn implements StandInService {

    private static final String PASSPORT = "/passport-api.account-sdk.example/account/ma-cn-passport/";
    private static final String PAGE_API = "/user.account-sdk.example/login-platform/api/realname/update";

    // mid -> the reactivate ticket of an account in its deletion cool-off
    private static final Map<String, String> DELETING = new ConcurrentHashMap<>();
    // mid -> the action ticket of an account that must be real-named at login
    private static final Map<String, String> REAL_NAME_NEEDED = new ConcurrentHashMap<>();
    // mid -> the action ticket of an account whose real name must be given again (the web page)
    private static final Map<String, String> REAL_NAME_UPDATE = new ConcurrentHashMap<>();
    // mid -> the name its owner gave (accounts real-named here)
    private static final Map<String, String> REAL_NAMED = new ConcurrentHashMap<>();
    // mid -> whether the user table had the account real-named before it was real-named here
    private static final Map<String, Boolean> REAL_NAMED_BEFORE = new ConcurrentHashMap<>();
    private static final Set<String> REAL_PERSON_NEEDED = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Gson gson = new Gson();

    static {
        seed();
    }

    /** The accounts' states this server starts with. */
    private static void seed() {
        DELETING.put("mid100004", ticket());
        REAL_NAME_NEEDED.put("mid100004", ticket());
        REAL_PERSON_NEEDED.add("mid100005");
        REAL_NAME_UPDATE.put("mid100006", ticket());
    }

    public static boolean deleting(String mid) {
        return DELETING.containsKey(mid);
    }

    /** The name the account was real-named with here, or null. */
    public static String realName(String mid) {
        return REAL_NAMED.get(mid);
    }

    /** Back to the states this server starts with (a test's logins change them). */
    public static void reset() {
        for (Map.Entry<String, Boolean> before : REAL_NAMED_BEFORE.entrySet()) {
            StandInAccounts.byMid(before.getKey()).realName = before.getValue();
        }
        REAL_NAMED_BEFORE.clear();
        REAL_NAMED.clear();
        DELETING.clear();
        REAL_NAME_NEEDED.clear();
        REAL_NAME_UPDATE.clear();
        REAL_PERSON_NEEDED.clear();
        seed();
    }

    static Map<String, Object> reactivateInfo(StandInAccounts.User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        String ticket = DELETING.get(user.mid);
        info.put("required", ticket != null);
        info.put("ticket", ticket == null ? "" : ticket);
        return info;
    }

    /** The realname_info of a login: the given one, unless this account must be real-named now. */
    static Map<String, Object> realNameInfo(StandInAccounts.User user, Map<String, Object> info) {
        String ticket = REAL_NAME_NEEDED.get(user.mid);
        String update = REAL_NAME_UPDATE.get(user.mid);
        if (ticket == null && update == null) {
            return info;
        }
        Map<String, Object> needed = new LinkedHashMap<>();
        needed.put("required", true);
        needed.put("action_type", ticket != null ? "add_realname" : "update_realname");
        ticket = ticket != null ? ticket : update;
        needed.put("action_ticket", ticket);
        return needed;
    }

    static boolean needRealPerson(StandInAccounts.User user) {
        return REAL_PERSON_NEEDED.contains(user.mid);
    }

    @Override
    public String prefix() {
        return PASSPORT + "app/reactivateAccount";
    }

    @Override
    public List<String> prefixes() {
        return List.of(prefix(), PASSPORT + "passport/addRealname", PAGE_API);
    }

    @Override
    public Response serve(StandInServer.Request request) {
        JsonObject body = parse(request.body);
        String ticket = string(body, "action_ticket");
        if (request.path.endsWith("/reactivateAccount")) {
            StandInAccounts.User user = owner(DELETING, ticket);
            if (user == null) {
                return answer(-3240, "激活失败，请重新登录", null);
            }
            DELETING.remove(user.mid);
            return answer(0, "OK", PassportStandIn.loginData(user));
        }
        // addRealname, or the real-name page's update (its script sends the values as typed)
        boolean page = request.path.equals(PAGE_API);
        StandInAccounts.User user = owner(page ? REAL_NAME_UPDATE : REAL_NAME_NEEDED, ticket);
        if (user == null) {
            return answer(-3241, "实名认证已失效，请重新登录", null);
        }
        String name = page ? string(body, "realname") : PassportStandIn.decrypt(body, "realname");
        String identity = page ? string(body, "identity_card") : PassportStandIn.decrypt(body, "identity_card");
        if (name == null || name.trim().isEmpty() || identity == null || !UserPlatformStandIn.identityValid(identity)) {
            return answer(-3242, "姓名或身份证号有误", null);
        }
        (page ? REAL_NAME_UPDATE : REAL_NAME_NEEDED).remove(user.mid);
        REAL_NAMED.put(user.mid, name.trim());
        REAL_NAMED_BEFORE.putIfAbsent(user.mid, user.realName);
        user.realName = true;
        return answer(0, "OK", PassportStandIn.loginData(user));
    }

    private static StandInAccounts.User owner(Map<String, String> tickets, String ticket) {
        if (ticket == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : tickets.entrySet()) {
            if (entry.getValue().equals(ticket)) {
                return StandInAccounts.byMid(entry.getKey());
            }
        }
        return null;
    }

    private static String ticket() {
        StringBuilder text = new StringBuilder("ticket_");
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
