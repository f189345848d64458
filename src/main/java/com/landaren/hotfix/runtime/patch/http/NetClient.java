/*
 * Sends a JSON body by HTTP POST over HttpURLConnection and returns the reply decoded as UTF-8,
 * attaching the key stored by init as a request header. The key is static and shared by all
 * callers. Any post made before init, or after init with null, goes out without the header.
 */
package com.landaren.hotfix.runtime.patch.http;

import com.landaren.hotfix.runtime.helper.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to the patch server. Every request carries the key given to init, which names the
 * caller to the server.
 */
public class NetClient {
    /**
     * Used for both connecting and reading, so each phase waits up to 10 seconds before it fails.
     */
    private static final int TIMEOUT_MS = 10000;

    private static String sKey;

    public static void init(String key) {
        sKey = key;
    }

    /**
     * Returns the response body, or null when the request fails or the status is not 200.
     */
    public static String post(String url, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            if (sKey != null) {
                connection.setRequestProperty("x-rpc-elekto_key", sKey);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200 is treated as failure, including other 2xx codes such as
            // 201.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Logger.w("patch server answered " + code + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.w("patch request failed: " + e.getMessage());
            return null;
        } finally {
            // Runs after every path, including the early null returns and caught exceptions, so
            // disconnect is called once a connection was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
