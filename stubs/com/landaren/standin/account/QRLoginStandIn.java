// Stands in for the QR login of the passport and combo servers. Another device (a game on a PC) shows
// a QR code for a ticket (newPassportCode, or newComboCode for the combo server's older code form);
// the phone, logged in, scans it: the passport's scanQRLogin, or first the combo server's panda scan
// ("/scan" under the combo host), which answers with the passport code of the same ticket. Then the
// phone confirms (confirmQRLogin: the account is logged in on the other device, a session opened for
// it) or cancels (cancelQRLogin). The phone's own session (Cookie "stoken=...;mid=...") must be valid;
// an unknown, expired or used ticket is refused.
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
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD.Response;

public final class QRLoginStandIn implements StandInService {

    private static final String PASSPORT = "/passport-api.account-sdk.example/account/ma-cn-passport/app/";
    private static final long LIFETIME_MS = 180_000;

    /** One QR code shown on the other device. */
    public static final class Ticket {
        public final String ticket;
        public final int appId;
        public final String appName;
        final long expiresAt;
        /** Created, Scanned, Confirmed or Canceled. */
        public volatile String state = "Created";
        public volatile String scannedBy;
        /** The session the other device got when the login was confirmed. */
        public volatile String session;
        public volatile String ext;

        Ticket(String ticket, int appId, String appName) {
            this.ticket = ticket;
            this.appId = appId;
            this.appName = appName;
            this.expiresAt = System.currentTimeMillis() + LIFETIME_MS;
        }
    }

    private static final Map<String, Ticket> TICKETS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Gson gson = new Gson();

    /** The other device shows a new passport QR code; answers its text. */
    public static String newPassportCode(int appId, String appName) {
        return passportCode(newTicket(appId, appName).ticket);
    }

    /** The other device shows a new code of the combo server's older form; answers its text. */
    public static String newComboCode(int appId, String appName) {
        Ticket ticket = newTicket(appId, appName);
        return "https://user.landaren.com/qr_code_in_game.html?app_id=" + appId + "&ticket=" + ticket.ticket;
    }

    /** What became of the ticket in a code, or null for an unknown one. */
    public static Ticket ticketOf(String code) {
        String text = code.contains("tk=") ? code.substring(code.indexOf("tk=") + 3) : code.substring(code.indexOf("ticket=") + 7);
        return TICKETS.get(text.split("[&#]")[0]);
    }

    private static Ticket newTicket(int appId, String appName) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            text.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        Ticket ticket = new Ticket(text.toString(), appId, appName);
        TICKETS.put(ticket.ticket, ticket);
        return ticket;
    }

    private static String passportCode(String ticket) {
        return "https://user.landaren.com/login-platform/mobile.html?tk=" + ticket + "&token_types=4#/login/qr";
    }

    @Override
    public String prefix() {
        return PASSPORT + "scanQRLogin";
    }

    @Override
    public List<String> prefixes() {
        return List.of(prefix(), PASSPORT + "confirmQRLogin", PASSPORT + "cancelQRLogin",
                "/api-sdk.combo-cn.example/scan", "/api-sdk-os.combo-global.example/scan");
    }

    @Override
    public Response serve(StandInServer.Request request) {
        JsonObject body = parse(request.body);
        String path = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (path.equals("scan")) {
            return pandaScan(body);
        }
        StandInAccounts.User user = cookieUser(request.headers.get("cookie"));
        if (user == null) {
            return answer(-100, "登录态失效，请重新登录", null);
        }
        Ticket ticket = live(string(body, "ticket"));
        switch (path) {
            case "scanQRLogin":
                if (ticket == null || !ticket.state.equals("Created")) {
                    return answer(-3501, "二维码已过期", null);
                }
                ticket.state = "Scanned";
                ticket.scannedBy = user.mid;
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("app_id", String.valueOf(ticket.appId));
                data.put("app_name", ticket.appName);
                data.put("client_type", 3);
                data.put("created_at", (ticket.expiresAt - LIFETIME_MS) / 1000);
                data.put("account_disp_name", user.accountName);
                data.put("app_icon", "");
                data.put("risk_note", "");
                return answer(0, "OK", data);
            case "confirmQRLogin":
                if (ticket == null || !ticket.state.equals("Scanned") || !user.mid.equals(ticket.scannedBy)) {
                    return answer(-3501, "二维码已过期", null);
                }
                ticket.ext = string(body, "ext");
                ticket.session = StandInAccounts.openSession(user, "stoken");
                ticket.state = "Confirmed";
                System.out.println("[passport] QR login confirmed: " + user.accountName + " on app " + ticket.appId);
                return answer(0, "OK", null);
            default: // cancelQRLogin
                if (ticket == null || !ticket.state.equals("Scanned") || !user.mid.equals(ticket.scannedBy)) {
                    return answer(-3501, "二维码已过期", null);
                }
                ticket.state = "Canceled";
                return answer(0, "OK", null);
        }
    }

    /** The combo server's scan of its older code: the ticket's passport code, for a known app and ticket. */
    private Response pandaScan(JsonObject body) {
        Ticket ticket = live(string(body, "ticket"));
        if (ticket == null || !String.valueOf(ticket.appId).equals(string(body, "app_id"))) {
            return answer(-106, "二维码已过期", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("passport_qr_url", passportCode(ticket.ticket));
        return answer(0, "OK", data);
    }

    private static Ticket live(String text) {
        Ticket ticket = text == null ? null : TICKETS.get(text);
        return ticket != null && ticket.expiresAt > System.currentTimeMillis() ? ticket : null;
    }

    /** The user of a cookie "stoken=TOKEN;mid=MID" whose session is open. */
    private static StandInAccounts.User cookieUser(String cookie) {
        if (cookie == null) {
            return null;
        }
        String token = null;
        String mid = null;
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("stoken")) {
                token = pair[1];
            } else if (pair.length == 2 && pair[0].equals("mid")) {
                mid = pair[1];
            }
        }
        StandInAccounts.User user = StandInAccounts.session(token);
        return user != null && user.mid.equals(mid) ? user : null;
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
