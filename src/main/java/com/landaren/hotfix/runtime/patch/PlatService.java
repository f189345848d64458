/*
 * Builds the JSON bodies for the patch check and the step report, sends each through
 * NetClient.post to the host chosen by host(), and turns a check answer into a PatchResult. Both
 * calls catch every exception and only log it. Callers therefore see failure as a null result from
 * checkPatch, or nothing at all from report.
 */
package com.landaren.hotfix.runtime.patch;

import com.landaren.hotfix.runtime.Domain;
import com.landaren.hotfix.runtime.helper.Logger;
import com.landaren.hotfix.runtime.patch.entity.PatchResult;
import com.landaren.hotfix.runtime.patch.http.NetClient;

import org.json.JSONObject;

/**
 * The patch server's two calls: the patch check and the step report. The host follows the base
 * environment set in Domain; the system property "elekto.patch.host" replaces it (runs and tests
 * point it at a local server).
 */
public class PlatService {

    /**
     * The position of each entry is the value Domain.getEnvIndex() returns. An index outside 0 to
     * 3 makes host() throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] HOSTS = {
            "https://elekto-dev.example",
            "https://elekto-pre.example",
            "https://elekto.example",
            "https://elekto-sandbox.example",
    };

    private static final String PATH_CHECK = "/elekto/patch/check";
    private static final String PATH_REPORT = "/elekto/patch/report";

    /**
     * An empty property counts as unset, so the environment host is used.
     */
    static String host() {
        String host = System.getProperty("elekto.patch.host");
        if (host != null && !host.isEmpty()) {
            return host;
        }
        return HOSTS[Domain.getEnvIndex()];
    }

    /**
     * Returns null when the request fails or the server answers a non-zero retcode.
     */
    public static PatchResult checkPatch(int appId, String channel, String deviceId, String appVersion, String versionName) {
        try {
            JSONObject body = new JSONObject();
            body.put("app_id", appId);
            body.put("channel", channel);
            body.put("device_id", deviceId);
            body.put("app_version", appVersion);
            body.put("version_name", versionName);
            String response = NetClient.post(host() + PATH_CHECK, body);
            if (response == null) {
                return null;
            }
            JSONObject json = new JSONObject(response);
            // A missing retcode defaults to -1 and is refused like any other non-zero value.
            if (json.optInt("retcode", -1) != 0) {
                Logger.w("patch check refused: " + json.optString("message"));
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            // A successful answer that carries no data object also yields null, the same as a
            // failure.
            return data == null ? null : PatchResult.fromJson(data);
        } catch (Exception e) {
            Logger.w("patch check failed: " + e.getMessage());
            return null;
        }
    }

    public static void report(String deviceId, int appId, String appVersion, String channel, int strategyId, int step) {
        try {
            JSONObject body = new JSONObject();
            body.put("device_id", deviceId);
            body.put("app_id", appId);
            body.put("app_version", appVersion);
            body.put("channel", channel);
            body.put("strategy_id", strategyId);
            body.put("step", step);
            // The response is ignored. A non-200 status or a failed request is logged only inside
            // NetClient.
            NetClient.post(host() + PATH_REPORT, body);
        } catch (Exception e) {
            Logger.w("patch report failed: " + e.getMessage());
        }
    }
}
