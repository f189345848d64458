// Stand-in for the log server at the URL table's "h5log", where the telemetry library's Kibana
// service posts the logs that the h5log module uploads: each body must be JSON; it is kept with the
// telemetry headers it came with (x-rpc-*), and answered code 0.
package com.landaren.standin.report;

import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import fi.iki.elonen.NanoHTTPD.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class H5LogStandIn implements StandInService {
    private static final List<JSONObject> logs = new ArrayList<>();

    /** The logs received so far, oldest first: {"log": body, "headers": {x-rpc-*}}. */
    public static synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    @Override
    public String prefix() {
        return "/api-sdk.combo-cn.example/h5log";
    }

    @Override
    public Response serve(StandInServer.Request request) {
        try {
            JSONObject log = new JSONObject(request.body == null ? "" : request.body);
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                if (header.getKey().startsWith("x-rpc-")) {
                    headers.put(header.getKey(), header.getValue());
                }
            }
            synchronized (H5LogStandIn.class) {
                logs.add(new JSONObject().put("log", log).put("headers", headers));
            }
            return StandInServer.json("{\"code\":0,\"message\":\"OK\"}");
        } catch (Exception e) {
            return StandInServer.json("{\"code\":-1,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    /** The same server for the oversea URL table. */
    public static class Oversea extends H5LogStandIn {
        @Override
        public String prefix() {
            return "/api-sdk-os.combo-global.example/h5log";
        }
    }
}
