// Stands in for the APM servers (astrolabe): server time (GET _ts), the plugins' remote config
// (GET apm/config) and event upload (POST apm/dataUpload, a JSON array of events signed with the
// cms-signature headers), under the hosts the code names for cn, overseas and dev; and the log
// server's batch endpoint that the APM's self-monitor posts to (common/h5log/log/batch).
// Uploads are checked as a server would: the body must match its CONTENT-MD5 and Authorization
// headers, and every event must name its AppId; otherwise the answer is an error code.
package com.landaren.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD.Response;

public class ApmStandIn implements StandInService {
    /** The signing key the client holds (a placeholder in the code, the same here). */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private final String host;

    public ApmStandIn() {
        this("apm-log-upload.apm.example");
    }

    ApmStandIn(String host) {
        this.host = host;
    }

    public static class Overseas extends ApmStandIn {
        public Overseas() {
            super("apm-log-upload-os.apm.example");
        }
    }

    public static class Dev extends ApmStandIn {
        public Dev() {
            super("devlog-upload.apm.example");
        }
    }

    /** The log server's batch endpoint: answers retcode 0 to a body with a "data" field. */
    public static class MonitorLog implements StandInService {
        private final String host;

        public MonitorLog() {
            this("log-cn.example");
        }

        MonitorLog(String host) {
            this.host = host;
        }

        @Override
        public String prefix() {
            return "/" + host + "/common/h5log/log/batch";
        }

        @Override
        public Response serve(StandInServer.Request request) {
            try {
                boolean ok = request.body != null && new JSONObject(request.body).has("data");
                return StandInServer.json(ok ? "{\"retcode\":0,\"message\":\"OK\"}" : "{\"retcode\":-1,\"message\":\"no data\"}");
            } catch (Exception e) {
                return StandInServer.json("{\"retcode\":-1,\"message\":\"bad body\"}");
            }
        }
    }

    public static class MonitorLogOverseas extends MonitorLog {
        public MonitorLogOverseas() {
            super("log-os.example");
        }
    }

    @Override
    public String prefix() {
        return "/" + host;
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String path = request.path.substring(prefix().length());
        switch (path) {
            case "/_ts":
                return StandInServer.json("{\"code\":0,\"message\":\"OK\",\"milliTs\":\"" + System.currentTimeMillis() + "\"}");
            case "/apm/config":
                return StandInServer.json("{\"code\":0,\"message\":\"OK\",\"data\":{\"query_interval\":600,\"plugin_list\":{}}}");
            case "/apm/dataUpload": {
                String answer = upload(request);
                System.out.println("[apm server] " + describe(request.body) + " -> " + answer);
                return StandInServer.json(answer);
            }
            default:
                return StandInServer.json("{\"code\":-404,\"message\":\"no such path\"}");
        }
    }

    private static String upload(StandInServer.Request request) {
        String body = request.body == null ? "" : request.body;
        try {
            String md5 = hex(MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8)));
            if (!md5.equals(request.headers.get("content-md5"))) {
                return "{\"code\":-2,\"message\":\"content md5 mismatch\"}";
            }
            String toSign = "POST\n" + request.headers.get("content-md5") + "\n" + request.headers.get("content-type")
                    + "\n" + request.headers.get("date") + "\n" + request.headers.get("cms-signature");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            if (!hex(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8))).equals(request.headers.get("authorization"))) {
                return "{\"code\":-3,\"message\":\"signature mismatch\"}";
            }
            JSONArray events = new JSONArray(body);
            for (int i = 0; i < events.length(); i++) {
                JSONObject appInfo = events.getJSONObject(i).getJSONObject("uploadContent").optJSONObject("AppInfo");
                if (appInfo == null || appInfo.optString("AppId").isEmpty()) {
                    return "{\"code\":-4,\"message\":\"AppId is empty\"}";
                }
            }
            return "{\"code\":0,\"message\":\"OK\",\"data\":{\"count\":" + events.length() + "}}";
        } catch (Exception e) {
            return "{\"code\":-1,\"message\":\"bad request: " + e.getClass().getSimpleName() + "\"}";
        }
    }

    /** The events of an upload as "eventName plugin (user)", for the log. */
    private static String describe(String body) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray events = new JSONArray(body);
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                JSONObject content = event.getJSONObject("uploadContent");
                JSONObject apm = content.optJSONObject("APMInfo");
                JSONObject app = content.optJSONObject("AppInfo");
                sb.append(i == 0 ? "" : ", ").append(event.optString("eventName"))
                        .append(apm == null ? "" : " " + apm.optString("PluginName", "")).append(" (user ")
                        .append(app == null ? "" : app.optString("UserId")).append(")");
                JSONObject custom = content.optJSONObject("CustomData");
                if (custom != null) {
                    sb.append(" ").append(custom);
                }
            }
        } catch (Exception e) {
            return "unreadable upload";
        }
        return sb.toString();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
