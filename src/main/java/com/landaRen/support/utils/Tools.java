package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small helpers of the support layer: reading streams, signing request parameters, the keyboard
 * and button text.
 */
public final class Tools {
    private Tools() { }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readByIs(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            is.close();
        }
    }

    /**
     * Sign of request parameters: HMAC-SHA256 with key of "k1=v1&k2=v2..." over all entries in key
     * order, as lower-case hex.
     */
    public static String sign(Map<String, ?> params, String key) {
        return hmacSha256(joinSorted(params, false), key);
    }

    /**
     * As sign, but over the entries whose value is neither null nor empty, and never over an entry
     * named "sign".
     */
    public static String signNew(Map<String, ?> params, String key) {
        return hmacSha256(joinSorted(params, true), key);
    }

    private static String joinSorted(Map<String, ?> params, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            Object value = entry.getValue();
            if (skipEmpty && ("sign".equals(entry.getKey()) || value == null || String.valueOf(value).isEmpty())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(value == null ? "" : value);
        }
        return sb.toString();
    }

    private static String hmacSha256(String content, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] raw = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(raw.length * 2);
            for (byte b : raw) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.w("sign failed", e);
            return "";
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Sets the text of every Button in the view tree in italics.
     */
    public static void changeButtonTextItalic(View view) {
        if (view instanceof Button) {
            Button button = (Button) view;
            button.setTypeface(button.getTypeface(), Typeface.ITALIC);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                changeButtonTextItalic(group.getChildAt(i));
            }
        }
    }
}
