// Stands in for the SDK's own API server (api-sdk.combo-cn.example, and its overseas twin
// api-sdk-os.combo-global.example) for the calls the start path makes: the language and
// region-language tables (version, then the table of a language the SDK ships in its assets), the client config center and the gray-release switches (comboDrmSwitch), the
// font list and the h5log batch upload of KibanaDataReport. Mounted at those paths only, under
// "/" + host as the URL table names it (see README); the host's other calls are other services'.
package com.landaren.standin;

import android.content.res.AssetManager;

import com.torvinor.openapi.ComboApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public class ComboApiServer implements StandInService {
    /** The version of the language tables this server holds. */
    static final int LANGUAGE_VERSION = 1;

    private static final List<String> uploads = Collections.synchronizedList(new ArrayList<>());

    private static final String[] HOSTS = {"/api-sdk.combo-cn.example", "/api-sdk-os.combo-global.example"};
    private static final String[] PATHS = {"/languageVersionAndroid", "/languageDownloadAndroid", "/ipRegionLangVersion",
            "/ipRegionLangDownload", "/comboConfigCenter", "/comboDrmSwitch", "/getFont", "/h5log"};

    @Override
    public String prefix() {
        return HOSTS[0];
    }

    @Override
    public List<String> prefixes() {
        List<String> prefixes = new ArrayList<>();
        for (String host : HOSTS) {
            for (String path : PATHS) {
                prefixes.add(host + path);
            }
        }
        return prefixes;
    }

    /** Bodies of the h5log batch uploads received, oldest first. */
    public static List<String> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String path = request.path.substring(request.path.indexOf('/', 1));
        try {
            if (path.equals("/languageVersionAndroid") || path.equals("/ipRegionLangVersion")) {
                return StandInServer.json(new JSONObject().put("version", LANGUAGE_VERSION).toString());
            }
            if (path.startsWith("/languageDownloadAndroid/") || path.startsWith("/ipRegionLangDownload/")) {
                String lang = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
                return StandInServer.json(table(lang));
            }
            if (path.equals("/comboConfigCenter")) {
                // the client config of every game: attribution (with AppsFlyer, an empty device blacklist) and
                // OAID switched on, h5log upload on from level Info (a JSON text, as the log module reads it)
                return ok(new JSONObject().put("vals", new JSONObject().put("enable_attribution", true).put("enable_oaid", true)
                        .put("appsflyer_config", new JSONObject().put("enabled", true).put("device_blacklist", "[]"))
                        .put("h5log_config", "{\"enable\":1,\"level\":\"Info\"}")));
            }
            if (path.equals("/comboDrmSwitch")) {
                // no gray switches are set for any game: an empty "vals"
                return ok(new JSONObject().put("vals", new JSONObject()));
            }
            if (path.equals("/getFont")) {
                // no fonts to download: the SDK keeps its bundled ones
                return ok(new JSONObject().put("fonts", new org.json.JSONArray()));
            }
            if (path.equals("/h5log")) {
                uploads.add(request.body == null ? "" : request.body);
                // the reporter reads the answer's data as a string: there is none
                return StandInServer.json(new JSONObject().put("retcode", 0).put("message", "OK").put("data", JSONObject.NULL).toString());
            }
        } catch (JSONException | IOException e) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.getMessage());
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such api: " + path);
    }

    private static Response ok(JSONObject data) throws JSONException {
        return StandInServer.json(new JSONObject().put("retcode", 0).put("message", "OK").put("data", data).toString());
    }

    /**
     * The language's table as the SDK ships it (sdk/s/LANG.json in the app's packaged assets); a language
     * it ships none for gets the Chinese table (zh-*) or the English one.
     */
    private static String table(String lang) throws IOException {
        AssetManager assets = ComboApplication.getContext().getAssets();
        try (InputStream in = assets.open("sdk/s/" + lang + ".json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            try (InputStream in = assets.open("sdk/s/" + (lang.startsWith("zh") ? "zh-cn" : "en") + ".json")) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }
}
