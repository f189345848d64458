// Stands in for the device-fingerprint server (fp-api.example and its dev/pts/pre and overseas
// twins): getExtList names the device values it wants, getFp issues a fingerprint for the device
// those values describe (the same device id, seed and values get the same fingerprint back) and
// keeps what each request sent. Mounted under "/" + host (see README, "Stand-in servers").
package com.landaren.standin.devicefp;

import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public class DeviceFpStandIn implements StandInService {
    private static final String[] HOSTS = {"/fp-api.example", "/dev-fp-api.example", "/pts-fp-api.example",
            "/pre-fp-api.example", "/fp-api-os.example", "/dev-fp-api-os.example", "/pts-fp-api-os.example",
            "/pre-fp-api-os.example"};

    /** The device values asked for, as the SDK names them; the CN hosts ask for the OAID ids too. */
    static final String[] EXT_LIST = {"androidId", "board", "hardware", "cpuType", "deviceType", "productName",
            "buildFingerprint", "buildTime", "screenSize", "packageSdkVersion"};
    static final String[] EXT_LIST_CN = {"oaid", "vaid", "aaid"};

    /** fingerprint issued, by app name + device id + seed id + values */
    private static final Map<String, String> issued = new ConcurrentHashMap<>();
    /** the last fingerprint issued to each device id */
    private static final Map<String, String> lastByDevice = new ConcurrentHashMap<>();
    /** the getFp bodies received, oldest first */
    private static final List<JSONObject> fpRequests = Collections.synchronizedList(new ArrayList<>());

    @Override
    public String prefix() {
        return HOSTS[0];
    }

    @Override
    public List<String> prefixes() {
        return List.of(HOSTS);
    }

    /** The fingerprint last issued to the device, or null. */
    public static String issuedTo(String deviceId) {
        return lastByDevice.get(deviceId);
    }

    public static List<JSONObject> fpRequests() {
        synchronized (fpRequests) {
            return new ArrayList<>(fpRequests);
        }
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String host = request.path.substring(0, request.path.indexOf('/', 1));
        String path = request.path.substring(host.length());
        try {
            if (path.equals("/device-fp/api/getExtList")) {
                String platform = request.params.get("platform");
                String appName = request.params.get("app_name");
                if (platform == null || platform.isEmpty() || appName == null || appName.isEmpty()) {
                    return answer(-100, "platform and app_name are required", null);
                }
                JSONArray list = new JSONArray();
                for (String key : EXT_LIST) {
                    list.put(key);
                }
                if (!host.contains("-os.")) {
                    for (String key : EXT_LIST_CN) {
                        list.put(key);
                    }
                }
                return answer(0, "OK", new JSONObject().put("code", 200).put("msg", "ok").put("ext_list", list));
            }
            if (path.equals("/device-fp/api/getFp") && "POST".equals(request.method)) {
                JSONObject body = new JSONObject(request.body == null ? "{}" : request.body);
                fpRequests.add(body);
                String deviceId = body.optString("device_id");
                String seedId = body.optString("seed_id");
                String appName = body.optString("app_name");
                String ext = body.optString("ext_fields");
                if (seedId.isEmpty() || appName.isEmpty()) {
                    return answer(-100, "seed_id and app_name are required", null);
                }
                // the values must be a JSON object of the asked-for keys
                new JSONObject(ext.isEmpty() ? "{}" : ext);
                String key = appName + "|" + deviceId + "|" + seedId + "|" + ext;
                String fp = issued.computeIfAbsent(key, DeviceFpStandIn::fingerprint);
                lastByDevice.put(deviceId, fp);
                return answer(0, "OK", new JSONObject().put("device_fp", fp).put("code", 200).put("msg", "ok"));
            }
        } catch (JSONException e) {
            return answer(-101, "bad request: " + e.getMessage(), null);
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such api: " + path);
    }

    /** 13 hex digits of the SHA-256 of what describes the device. */
    private static String fingerprint(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.substring(0, 13);
        } catch (NoSuchAlgorithmException e) {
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
