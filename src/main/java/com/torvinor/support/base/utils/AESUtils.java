/*
 * Thin String wrappers over the native AES calls in CryptoUtils, each guarded by its own
 * RuntimeDirector index from 0 to 3. Null or empty input is returned unchanged, so no native call
 * is made for it. Any other input goes to AESEncrypt or AESDecrypt, which return an empty string
 * on any failure instead of throwing. The Context overloads ignore the context and behave exactly
 * like the single-argument ones.
 */
package com.torvinor.support.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class AESUtils {
    public static RuntimeDirector m__m;

    public static String encrypt(Context context, String str) throws Exception {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (String) runtimeDirector.invocationDispatch(0, null, context, str);
        }
        // Returning the input keeps null as null and empty as empty, whereas CryptoUtils would
        // turn a null into an empty string.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return CryptoUtils.AESEncrypt(str);
    }

    public static String encrypt(String str) throws Exception {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (String) runtimeDirector.invocationDispatch(1, null, str);
        }
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return CryptoUtils.AESEncrypt(str);
    }

    public static String decrypt(Context context, String str) throws Exception {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return (String) runtimeDirector.invocationDispatch(2, null, context, str);
        }
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return CryptoUtils.AESDecrypt(str);
    }

    public static String decrypt(String str) throws Exception {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return (String) runtimeDirector.invocationDispatch(3, null, str);
        }
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return CryptoUtils.AESDecrypt(str);
    }
}
