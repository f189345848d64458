// Stand-in for the report server at the URL table's "trackingUrl", where the report module's
// ReportWorker posts its batches of events. It checks a batch as the server does (CONTENT-MD5 of
// the body, and the HMAC-SHA1 Authorization over method, MD5, content type, date and scheme, keyed
// with the key the client is built with), keeps the events of a good batch and answers code 0;
// a batch that fails a check is refused (code -1) and kept nowhere.
package com.landaren.standin.report;

import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import fi.iki.elonen.NanoHTTPD.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ReportStandIn implements StandInService {
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    private static final List<JSONObject> events = new ArrayList<>();

    /** The events received in good batches so far, oldest first. */
    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    @Override
    public String prefix() {
        return "/api-sdk.combo-cn.example/trackingUrl";
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String body = request.body == null ? "" : request.body;
        try {
            String md5 = hex(MessageDigest.getInstance("MD5").digest(body.getBytes(StandardCharsets.UTF_8)));
            if (!md5.equalsIgnoreCase(header(request, "content-md5"))) {
                return refuse("content md5 mismatch");
            }
            String signed = "POST\n" + header(request, "content-md5") + "\n" + header(request, "content-type")
                    + "\n" + header(request, "date") + "\n" + header(request, "cms-signature");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            if (!hex(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))).equals(header(request, "authorization"))) {
                return refuse("bad signature");
            }
            JSONArray batch = new JSONArray(body);
            synchronized (ReportStandIn.class) {
                for (int i = 0; i < batch.length(); i++) {
                    events.add(batch.getJSONObject(i));
                    System.out.println("[report server] " + request.path + " <- " + batch.getJSONObject(i));
                }
            }
            return StandInServer.json(new JSONObject().put("code", 0).put("message", "OK").toString());
        } catch (Exception e) {
            return refuse(String.valueOf(e.getMessage()));
        }
    }

    private static String header(StandInServer.Request request, String name) {
        String value = request.headers.get(name);
        return value == null ? "" : value;
    }

    private static Response refuse(String why) {
        return StandInServer.json("{\"code\":-1,\"message\":" + JSONObject.quote(why) + "}");
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The same server for the oversea URL table. */
    public static class Oversea extends ReportStandIn {
        @Override
        public String prefix() {
            return "/api-sdk-os.combo-global.example/trackingUrl";
        }
    }
}
