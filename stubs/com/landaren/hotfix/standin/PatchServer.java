/*
 * Stand-in for the hotfix patch server that PlatService calls (patch check, step report) and that
 * PatchDownloader downloads patch files from. It offers the patches it is given: a check from an
 * app whose version is a patch's target version gets that patch (action 1, with its download URL
 * and the file's MD5), a withdrawn patch is answered with action 2 (uninstall), anything else with
 * strategy 0 (nothing to do). Every step report is kept. Mounted under "/elekto.example", the host
 * PlatService names for release; PlatService reaches it through the system property
 * "elekto.patch.host" (the test runner sets it to this mount).
 */
package com.landaren.hotfix.standin;

import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class PatchServer implements StandInService {
    public static final String PREFIX = "/elekto.example";

    private static class Offer {
        int strategyId;
        String patchVersion;
        String targetAppVersion;
        String fileName;
        byte[] file;
        boolean withdrawn;
    }

    private final List<Offer> offers = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private final List<JSONObject> checks = new ArrayList<>();
    private int nextStrategyId = 1;

    @Override
    public String prefix() {
        return PREFIX;
    }

    private static String baseUrl() {
        return StandInServer.get().base() + PREFIX;
    }

    /** Offers a patch file to apps of the given version; returns its strategy id. */
    public synchronized int offer(String patchVersion, String targetAppVersion, String fileName, byte[] file) {
        Offer offer = new Offer();
        offer.strategyId = nextStrategyId++;
        offer.patchVersion = patchVersion;
        offer.targetAppVersion = targetAppVersion;
        offer.fileName = fileName;
        offer.file = file;
        offers.add(0, offer);
        return offer.strategyId;
    }

    /** Later checks are told to uninstall this patch version. */
    public synchronized void withdraw(String patchVersion) {
        for (Offer offer : offers) {
            if (offer.patchVersion.equals(patchVersion)) {
                offer.withdrawn = true;
            }
        }
    }

    /** The step reports received so far, oldest first. */
    public synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The patch checks received so far, oldest first. */
    public synchronized List<JSONObject> checks() {
        return new ArrayList<>(checks);
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String path = request.path.substring(PREFIX.length());
        try {
            if (path.startsWith("/elekto/patch/file/")) {
                return file(path.substring("/elekto/patch/file/".length()));
            }
            JSONObject body = new JSONObject(request.body == null ? "{}" : request.body);
            if (path.equals("/elekto/patch/check")) {
                return StandInServer.json(check(body).toString());
            } else if (path.equals("/elekto/patch/report")) {
                synchronized (this) {
                    reports.add(body);
                }
                return StandInServer.json(new JSONObject().put("retcode", 0).put("message", "OK").toString());
            }
        } catch (Exception e) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e.getMessage()));
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
    }

    private synchronized JSONObject check(JSONObject request) throws Exception {
        checks.add(request);
        String appVersion = request.optString("app_version");
        JSONObject data = new JSONObject().put("strategy_id", 0);
        for (Offer offer : offers) {
            if (!offer.targetAppVersion.equals(appVersion)) {
                continue;
            }
            data.put("strategy_id", offer.strategyId).put("patch_version", offer.patchVersion);
            if (offer.withdrawn) {
                data.put("action", 2);
            } else {
                data.put("action", 1)
                        .put("file_name", offer.fileName)
                        .put("download_url", baseUrl() + "/elekto/patch/file/" + offer.fileName)
                        .put("md5", md5(offer.file));
            }
            break;
        }
        return new JSONObject().put("retcode", 0).put("message", "OK").put("data", data);
    }

    private synchronized Response file(String name) {
        for (Offer offer : offers) {
            if (offer.fileName.equals(name) && !offer.withdrawn) {
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        new ByteArrayInputStream(offer.file), offer.file.length);
            }
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such patch file");
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
