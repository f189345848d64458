package com.torvinor.forVivo;

import com.landaRen.support.utils.MD5Utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a vivo order query: the non-empty parameters sorted by name as "k=v" joined by "&", then
 * "&" and the MD5 of the app key, all hashed with MD5.
 */
final class VivoSignUtils {

    private VivoSignUtils() {
    }

    static String getVivoSign(Map<String, String> params, String appKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append(MD5Utils.toMD5(appKey == null ? "" : appKey));
        return MD5Utils.toMD5(text.toString());
    }
}
