/*
 * Loads a native library and exposes AES and RC4 string transforms implemented in it, wrapping
 * each native call in Base64 conversions. Encryption sends the plaintext bytes as unwrapped Base64
 * and re-encodes the native result as line-wrapped Base64. Decryption strips newlines before the
 * native call and decodes its result as UTF-8 text. init must run before any transform; if loading
 * fails the error is only printed, and every later transform returns an empty string.
 */
package com.torvinor.support.base.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;

import java.nio.charset.StandardCharsets;

public class CryptoUtils {
    private static native String AESDecryptNative(String str);

    private static native String AESEncryptNative(String str);

    private static native String RC4DecryptNative(String str);

    private static native String RC4EncryptNative(String str);

    public static void init(Context context) {
        // With a context, ReLinker loads the library and logs under the tag ReLinker; without one,
        // the plain system loader is used.
        ReLinker.Logger logger = message -> Log.i("ReLinker", message);
        try {
            if (context != null) {
                ReLinker.log(logger).loadLibrary(context, "MHYComboCrypto");
            } else {
                System.loadLibrary("MHYComboCrypto");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String RC4Encrypt(String str) {
        try {
            return Base64.encodeToString(Base64.decode(RC4EncryptNative(Base64.encodeToString(str.getBytes(), 2)).getBytes(), 2), 0);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String RC4Decrypt(String str) {
        try {
            return new String(Base64.decode(RC4DecryptNative(str.replace("\n", "")).getBytes(), 2), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String AESEncrypt(String str) {
        try {
            return Base64.encodeToString(Base64.decode(AESEncryptNative(Base64.encodeToString(str.getBytes(), 2)).getBytes(), 2), 0);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String AESDecrypt(String str) {
        try {
            return new String(Base64.decode(AESDecryptNative(str.replace("\n", "")).getBytes(), 2), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
}
