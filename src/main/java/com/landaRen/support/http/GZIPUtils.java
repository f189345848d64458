package com.landaRen.support.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Gzip decoding of response bodies.
 */
public final class GZIPUtils {
    private GZIPUtils() { }

    /**
     * The gunzipped bytes; null stays null, and data that is not gzip comes back unchanged.
     */
    public static byte[] uncompress(byte[] data) {
        if (data == null || data.length == 0) {
            return data;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return data;
        }
    }
}
