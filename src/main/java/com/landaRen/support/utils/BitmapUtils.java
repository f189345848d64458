/*
 * Decodes base64 text, optionally prefixed like a data URI, into either an in-memory Bitmap or a
 * file on disk. Both methods strip the prefix the same way by splitting on commas, decode with the
 * default Base64 flags, and report failure by logging and returning null or false rather than
 * throwing. Each method first lets the static director take over when its index is redirected.
 */
package com.landaRen.support.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    public static RuntimeDirector m__m;

    public static Bitmap base64String2Bitmap(String base64Str) {
        RuntimeDirector runtimeDirector = BitmapUtils.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (Bitmap) runtimeDirector.invocationDispatch(0, null, base64Str);
        }
        byte[] resultByte = null;
        Bitmap bitmap = null;
        try {
            // Accepts both "data:...;base64,<data>" and plain base64 input
            String[] base64Strs = base64Str.split(",");
            // Exactly two pieces selects the part after the comma, so "data:image/png;base64,AAAA"
            // decodes "AAAA"; any other count, including no comma, uses the first piece.
            String base64Data = base64Strs[base64Strs.length == 2 ? 1 : 0];
            resultByte = Base64.decode(base64Data, Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not a decodable image, so the caller
            // gets null for both bad images and caught exceptions.
            bitmap = BitmapFactory.decodeByteArray(resultByte, 0, resultByte.length);
        } catch (Exception e) {
            // A null input throws at split and lands here, leaving the result null.
            LogUtils.d("base64String2Bitmap", e);
        }
        return bitmap;
    }

    public static boolean decoderBase64File(String base64Code, String targetPath) {
        RuntimeDirector runtimeDirector = BitmapUtils.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (boolean) runtimeDirector.invocationDispatch(1, null, new Object[]{base64Code, targetPath});
        }
        byte[] buffer = null;
        FileOutputStream out = null;
        try {
            // Same prefix stripping as base64String2Bitmap; a null code or bad base64 throws
            // unchecked exceptions, which are logged and return false.
            String[] base64Strs = base64Code.split(",");
            String base64Data = base64Strs[base64Strs.length == 2 ? 1 : 0];
            buffer = Base64.decode(base64Data, Base64.DEFAULT);
            // Opening the stream creates the target file or truncates an existing one before any
            // bytes are written.
            out = new FileOutputStream(targetPath);
            out.write(buffer);
            // True is returned before the finally block closes the stream, and a failed close is
            // only logged, so the result stays true.
            return true;
        } catch (IOException | RuntimeException e) {
            LogUtils.d("decoderBase64File file write error", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.d("decoderBase64File close file failed", e);

                }
            }
        }
    }
}
