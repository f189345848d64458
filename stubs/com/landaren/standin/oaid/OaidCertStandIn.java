// Stands in for the OAID certificate service of the SDK's API host (api-sdk.combo-cn.example and
// its overseas twin): fetchOaidCert describes the certificate of the app (its MD5 and where to
// download it, on this server), and /oaid/PACKAGE.cert.pem serves it. Each package gets its own
// certificate text, made from its name. Mounted under "/" + host at those paths only.
package com.landaren.standin.oaid;

import com.landaren.standin.StandInServer;
import com.landaren.standin.StandInService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

public class OaidCertStandIn implements StandInService {
    private static final String[] HOSTS = {"/api-sdk.combo-cn.example", "/api-sdk-os.combo-global.example"};
    /** the app whose certificate this server holds (the host game's package) */
    static final String PACKAGE = "com.landaren.game";

    @Override
    public String prefix() {
        return HOSTS[0] + "/fetchOaidCert";
    }

    @Override
    public List<String> prefixes() {
        List<String> prefixes = new ArrayList<>();
        for (String host : HOSTS) {
            prefixes.add(host + "/fetchOaidCert");
            prefixes.add(host + "/oaid");
        }
        return prefixes;
    }

    /** The certificate text of a package. */
    public static String certificate(String packageName) {
        String body = Base64.getMimeEncoder().encodeToString(("oaid certificate of " + packageName).getBytes(StandardCharsets.UTF_8));
        return "-----BEGIN CERTIFICATE-----\n" + body + "\n-----END CERTIFICATE-----\n";
    }

    @Override
    public Response serve(StandInServer.Request request) {
        String host = request.path.substring(0, request.path.indexOf('/', 1));
        String path = request.path.substring(host.length());
        if (path.equals("/fetchOaidCert")) {
            try {
                String url = StandInServer.get().base() + host + "/oaid/" + PACKAGE + ".cert.pem";
                JSONObject data = new JSONObject().put("md5_value", md5Hex(certificate(PACKAGE)))
                        .put("pem_download_url", url).put("game_biz", request.params.getOrDefault("game_biz", ""))
                        .put("package_name", PACKAGE);
                return StandInServer.json(new JSONObject().put("retcode", 0).put("message", "OK").put("data", data).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        if (path.equals("/oaid/" + PACKAGE + ".cert.pem")) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/x-pem-file", certificate(PACKAGE));
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no certificate at " + path);
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
