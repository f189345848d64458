// Stands in for the native library MiHoYoMTRSDK (libMiHoYoMTRSDK.so), which is not here: the
// functions MiHoYoMTRInterface declares native, done in Java on their input. DoMTRSync probes the
// host nMTRCount times (InetAddress.isReachable: ICMP where allowed, else a TCP probe), as a
// route check can without raw sockets: one hop, the destination. CheckUrlUsageSync resolves the
// URL's host, tells whether its addresses hold the reference IP(s), and fetches the URL nCount
// times. Both answer JSON. Under Robolectric the shadow com.landaren.host.ShadowMiHoYoMTRInterface
// (src/test/java) links MiHoYoMTRInterface's native methods to these.
package com.landaren.standin;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MTRNetworkCheck {
    private static final AtomicInteger nextTaskId = new AtomicInteger();
    private static final Set<Integer> stopped = ConcurrentHashMap.newKeySet();
    private static volatile String config = "";
    private static volatile boolean debug;

    private MTRNetworkCheck() {
    }

    public static void EnableDebugLogger(boolean bIsOK) {
        debug = bIsOK;
    }

    public static void SetMTRConfig(String strAllConfig) {
        config = strAllConfig;
    }

    public static int RequestMTRTaskID() {
        return nextTaskId.incrementAndGet();
    }

    public static int RequestUrlUsageTaskID() {
        return nextTaskId.incrementAndGet();
    }

    public static void StopMTRTask(int nTaskID) {
        stopped.add(nTaskID);
    }

    public static void StopUrlUsageTask(int nTaskID) {
        stopped.add(nTaskID);
    }

    public static String DoMTRSync(int nTaskID, String strHost, int nSleepMilliSec, int nMTRCount, float fReceiveTimeout,
                                   int nAbortTimeoutCount, int nMaxTTL) {
        JSONObject result = new JSONObject();
        try {
            result.put("TaskID", nTaskID).put("Host", strHost).put("MaxTTL", nMaxTTL);
            InetAddress address;
            try {
                address = InetAddress.getByName(strHost);
            } catch (Exception e) {
                return result.put("Error", "unknown host").toString();
            }
            result.put("IP", address.getHostAddress());
            JSONArray rtts = new JSONArray();
            int received = 0;
            int timeoutsInRow = 0;
            int sent = 0;
            for (; sent < nMTRCount && !stopped.contains(nTaskID); sent++) {
                long start = System.nanoTime();
                boolean reached = address.isReachable((int) (fReceiveTimeout * 1000));
                if (reached) {
                    rtts.put((System.nanoTime() - start) / 1000000.0);
                    received++;
                    timeoutsInRow = 0;
                } else {
                    rtts.put(JSONObject.NULL);
                    if (++timeoutsInRow >= nAbortTimeoutCount && nAbortTimeoutCount > 0) {
                        sent++;
                        break;
                    }
                }
                sleep(nSleepMilliSec);
            }
            JSONObject hop = new JSONObject().put("IP", address.getHostAddress()).put("Sent", sent)
                    .put("Received", received).put("RTTs", rtts);
            result.put("Hops", new JSONArray().put(hop)).put("Stopped", stopped.remove(nTaskID));
        } catch (Exception e) {
            putQuietly(result, "Error", String.valueOf(e.getMessage()));
        }
        return result.toString();
    }

    public static String CheckUrlUsageSync(int nTaskID, String strUrl, String strRefIP, int nSleepMilliSec, int nCount,
                                           float fReceiveTimeout, int nAbortTimeoutCount, boolean bAllRefIP) {
        JSONObject result = new JSONObject();
        try {
            result.put("TaskID", nTaskID).put("Url", strUrl);
            URL url = new URL(strUrl);
            List<String> resolved = new ArrayList<>();
            try {
                for (InetAddress a : InetAddress.getAllByName(url.getHost())) {
                    resolved.add(a.getHostAddress());
                }
            } catch (Exception e) {
                return result.put("Error", "unknown host").toString();
            }
            result.put("IPs", new JSONArray(resolved));
            // the reference IPs: a comma separated list; bAllRefIP asks that each one is among the
            // resolved addresses, else one is enough
            boolean any = false;
            boolean all = true;
            if (strRefIP != null && !strRefIP.isEmpty()) {
                for (String ref : strRefIP.split(",")) {
                    boolean in = resolved.contains(ref.trim());
                    any |= in;
                    all &= in;
                }
                result.put("RefIPMatched", bAllRefIP ? all : any);
            }
            JSONArray tries = new JSONArray();
            int failuresInRow = 0;
            for (int i = 0; i < nCount && !stopped.contains(nTaskID); i++) {
                JSONObject one = new JSONObject();
                long start = System.nanoTime();
                try {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout((int) (fReceiveTimeout * 1000));
                    connection.setReadTimeout((int) (fReceiveTimeout * 1000));
                    one.put("Code", connection.getResponseCode());
                    connection.disconnect();
                    failuresInRow = 0;
                } catch (Exception e) {
                    one.put("Error", String.valueOf(e.getMessage()));
                    failuresInRow++;
                }
                tries.put(one.put("TimeMs", (System.nanoTime() - start) / 1000000.0));
                if (nAbortTimeoutCount > 0 && failuresInRow >= nAbortTimeoutCount) {
                    break;
                }
                sleep(nSleepMilliSec);
            }
            result.put("Requests", tries).put("Stopped", stopped.remove(nTaskID));
        } catch (Exception e) {
            putQuietly(result, "Error", String.valueOf(e.getMessage()));
        }
        return result.toString();
    }

    private static void sleep(int ms) {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void putQuietly(JSONObject o, String key, String value) {
        try {
            o.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
