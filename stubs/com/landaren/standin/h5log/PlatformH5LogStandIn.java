// Stands in for the h5log collector of the platform libraries' reporter (H5LogReport):
// log-cn.example, log-os.example and their test twins, /common/h5log/log/batch?topic=TOPIC. A batch
// is {"data": RC4 of {"data": [records]}} under MHYComboCrypto's key (see ComboCrypto); the records
// of a batch that decrypts are kept by topic, any other batch is refused.
package com.landaren.standin.h5log;

import com.landaren.standin.ComboCrypto;
import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public class PlatformH5LogStandIn implements StandInService {
    private static final String PATH = "/common/h5log/log/batch";
    private static final String[] HOSTS = {"/log-cn.example", "/log-cn-test.example", "/log-os.example", "/log-os-test.example"};

    private static final Map<String, List<JSONObject>> records = new ConcurrentHashMap<>();

    @Override
    public String prefix() {
        return HOSTS[0] + PATH;
    }

    @Override
    public List<String> prefixes() {
        List<String> prefixes = new ArrayList<>();
        for (String host : HOSTS) {
            prefixes.add(host + PATH);
        }
        return prefixes;
    }

    /** The records received under a topic, oldest first. */
    public static List<JSONObject> records(String topic) {
        List<JSONObject> list = records.get(topic);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String topic = request.params.get("topic");
        if (!"POST".equals(request.method) || topic == null || topic.isEmpty()) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "POST with a topic");
        }
        JSONArray batch;
        try {
            String sealed = new JSONObject(request.body == null ? "{}" : request.body).optString("data");
            String plain = new String(Base64.getMimeDecoder().decode(ComboCrypto.RC4DecryptNative(sealed.replace("\n", ""))),
                    StandardCharsets.UTF_8);
            batch = new JSONObject(plain).getJSONArray("data");
        } catch (JSONException | IllegalArgumentException e) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "batch unreadable: " + e.getMessage());
        }
        List<JSONObject> list = records.computeIfAbsent(topic, t -> java.util.Collections.synchronizedList(new ArrayList<>()));
        for (int i = 0; i < batch.length(); i++) {
            JSONObject record = batch.optJSONObject(i);
            if (record != null) {
                list.add(record);
            }
        }
        return StandInServer.json("{\"retcode\":0,\"message\":\"OK\"}");
    }
}
