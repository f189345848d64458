// Stands in for the SDK's remote servers (combo, passport, config, notice, log...): one local HTTP
// server (NanoHTTPD) on 127.0.0.1 that hands each request to the stand-in service registered under
// the longest matching path prefix. Services are found through java.util.ServiceLoader
// (stubs/META-INF/services/com.landaren.standin.StandInService) or registered by a test.
// The port comes from the system property "standin.port" (0 or unset: any free port), so builds
// that run at the same time in other checkouts never clash.
package com.landaren.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public final class StandInServer extends NanoHTTPD {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final Map<String, String> params;
        public final String body;

        Request(String method, String path, String query, Map<String, String> headers,
                Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body == null || body.isEmpty() ? "" : " " + body);
        }
    }

    private static StandInServer server;

    private final Map<String, StandInService> services = new ConcurrentHashMap<>();
    private final Map<String, StandInService> loaded = new HashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(int port) {
        super("127.0.0.1", port);
        for (StandInService service : ServiceLoader.load(StandInService.class, StandInServer.class.getClassLoader())) {
            for (String prefix : service.prefixes()) {
                loaded.put(prefix, service);
            }
        }
        services.putAll(loaded);
    }

    /** The running server, started on first use. */
    public static synchronized StandInServer get() {
        if (server == null) {
            StandInServer s = new StandInServer(Integer.getInteger("standin.port", 0));
            try {
                s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server cannot listen", e);
            }
            server = s;
        }
        return server;
    }

    public static synchronized void shutdown() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** "http://127.0.0.1:port", where the stand-in services answer. */
    public String base() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    public void register(StandInService service) {
        for (String prefix : service.prefixes()) {
            services.put(prefix, service);
        }
    }

    /** Back to the services found at start, and no recorded requests. */
    public void reset() {
        services.clear();
        services.putAll(loaded);
        requests.clear();
    }

    /** The requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String body = null;
        Map<String, String> files = new HashMap<>();
        // this request's own query: the session keeps the last one it decoded (a keep-alive connection's
        // previous request's, or a form body's once parsed), while its parameters are this request's
        String query = session.getParameters().isEmpty() ? null : session.getQueryParameterString();
        try {
            if (session.getMethod() == Method.POST) {
                session.parseBody(files);
                body = files.get("postData");
            }
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.getMessage());
        }
        Request request = new Request(session.getMethod().name(), session.getUri(), query,
                new HashMap<>(session.getHeaders()), new HashMap<>(session.getParms()), body);
        requests.add(request);
        StandInService match = null;
        String matched = "";
        for (Map.Entry<String, StandInService> entry : services.entrySet()) {
            String prefix = entry.getKey();
            if ((request.path.equals(prefix) || request.path.startsWith(prefix.endsWith("/") ? prefix : prefix + "/"))
                    && prefix.length() > matched.length()) {
                match = entry.getValue();
                matched = prefix;
            }
        }
        if (match == null) {
            System.out.println("[server] no stand-in for " + request);
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no stand-in for " + request.path);
        }
        return match.serve(request);
    }

    /** A JSON answer, for services. */
    public static Response json(String json) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", json);
    }
}
