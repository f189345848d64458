/*
 * Wraps the CryptoUtils AES calls in static helpers that return a null or empty string unchanged
 * instead of passing it on; every other value goes to CryptoUtils and any exception it throws
 * reaches the caller.
 */
package com.landaren.platform.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.torvinor.support.base.utils.CryptoUtils;

public class AESUtils {
    /**
     * The context argument is not used, so this overload gives the same result as encrypt(String).
     */
    public static String encrypt(Context context, String data) throws Exception {
        if (TextUtils.isEmpty(data)) return data;
        return CryptoUtils.AESEncrypt(data);
    }
    public static String encrypt(String data) throws Exception {
        if (TextUtils.isEmpty(data)) return data;
        return CryptoUtils.AESEncrypt(data);
    }


    /**
     * Like the encrypt overload, this ignores its context and behaves exactly like
     * decrypt(String).
     */
    public static String decrypt(Context context, String data) throws Exception {
        if (TextUtils.isEmpty(data)) return data;
        return CryptoUtils.AESDecrypt(data);
    }
    public static String decrypt( String data) throws Exception {
        if (TextUtils.isEmpty(data)) return data;
        return CryptoUtils.AESDecrypt(data);
    }
}
