// Stands in for the attribution (Aerial) servers: the report config of an app
// (/sdk_global/apphub/api/getAttributionReportConfig, which the SDK asks at the root of its config
// host, so it is mounted there), and the upload endpoints (ad-log-upload.studio-cn.example,
// ad-log-upload-os.studio-global.example and their dev twins, /adsdk/dataUpload) that take the
// telemetry reports and keep each attribution event of a known app.
package com.landaren.standin.aerial;

import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public class AerialStandIn implements StandInService {
    static final String CONFIG_PATH = "/sdk_global/apphub/api/getAttributionReportConfig";
    private static final String[] UPLOADS = {"/ad-log-upload.studio-cn.example/adsdk/dataUpload",
            "/ad-log-upload-os.studio-global.example/adsdk/dataUpload", "/devlog-upload.studio-cn.example/adsdk/dataUpload",
            "/devlog-upload-os.studio-global.example/adsdk/dataUpload"};
    /** where the attribution module's own silent-push reports go (a signed JSON array of events) */
    private static final String[] SILENT_PUSH_UPLOADS = {"/ad-log-upload.example/adsdk/dataUpload",
            "/devlog-upload.example/adsdk/dataUpload"};

    /** The apps this server knows (app id -> the device values it may receive). */
    private static final Map<String, String[]> apps = Map.of(
            "aerial-game-1", new String[]{"manufacturer", "os", "android_version", "pkgname", "model", "osversion",
                    "app_version", "androidid", "deviceid", "resolution", "language", "network_type", "oaid", "tz",
                    "carrier", "device_fp", "launch_trace_id", "cps", "register_cps"});

    /** attributionInfo of each report received, oldest first */
    private static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    /** attributionInfo of each silent-push report received, oldest first */
    private static final List<JSONObject> silentPushEvents = Collections.synchronizedList(new ArrayList<>());

    @Override
    public String prefix() {
        return CONFIG_PATH;
    }

    @Override
    public List<String> prefixes() {
        List<String> prefixes = new ArrayList<>(List.of(UPLOADS));
        prefixes.addAll(List.of(SILENT_PUSH_UPLOADS));
        prefixes.add(CONFIG_PATH);
        return prefixes;
    }

    public static List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static List<JSONObject> silentPushEvents() {
        synchronized (silentPushEvents) {
            return new ArrayList<>(silentPushEvents);
        }
    }

    @Override
    public Response serve(StandInServer.Request request) {
        try {
            for (String upload : SILENT_PUSH_UPLOADS) {
                if (request.path.equals(upload)) {
                    return silentPush(request);
                }
            }
            if (request.path.equals(CONFIG_PATH)) {
                String[] fields = apps.get(request.params.get("app_id"));
                if (fields == null) {
                    return answer(-1, "app not found", null);
                }
                JSONObject detail = new JSONObject().put("allowed_fields", new JSONArray(fields));
                return answer(0, "OK", new JSONObject().put("enabled", true).put("report_detail", detail.toString())
                        .put("device_blacklist", "[]").put("report_interval_seconds", 3));
            }
            if (request.path.endsWith("/adsdk/dataUpload") && "POST".equals(request.method)) {
                JSONObject body = new JSONObject(request.body == null ? "{}" : request.body);
                JSONObject info = body.optJSONObject("uploadContent") == null ? null
                        : body.getJSONObject("uploadContent").optJSONObject("attributionInfo");
                if (body.optInt("applicationId") != 900012 || info == null || !apps.containsKey(info.optString("appid"))) {
                    return answer(-1, "unknown application", null);
                }
                if (info.optString("event_name").isEmpty()) {
                    return answer(-2, "event_name is required", null);
                }
                events.add(info);
                return answer(0, "OK", new JSONObject());
            }
        } catch (JSONException e) {
            return answer(-3, "bad request: " + e.getMessage(), null);
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such api: " + request.path);
    }

    /** A signed batch: its CONTENT-MD5 must be the MD5 of the body as sent. */
    private static Response silentPush(StandInServer.Request request) throws JSONException {
        String body = request.body == null ? "" : request.body;
        String md5 = request.headers.get("content-md5");
        if (md5 == null || !md5.equalsIgnoreCase(md5Hex(body))) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "content-md5 does not match");
        }
        JSONArray batch = new JSONArray(body);
        for (int i = 0; i < batch.length(); i++) {
            JSONObject content = batch.getJSONObject(i).optJSONObject("uploadContent");
            if (content != null && content.optJSONObject("attributionInfo") != null) {
                silentPushEvents.add(content.getJSONObject("attributionInfo"));
            }
        }
        return answer(0, "OK", new JSONObject());
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Response answer(int retcode, String message, JSONObject data) {
        try {
            return StandInServer.json(new JSONObject().put("retcode", retcode).put("message", message)
                    .put("data", data == null ? JSONObject.NULL : data).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
