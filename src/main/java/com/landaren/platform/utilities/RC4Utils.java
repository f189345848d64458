/*
 * Exposes CryptoUtils RC4 encryption as one static call with no checks on its input.
 */
package com.landaren.platform.utilities;

import com.torvinor.support.base.utils.CryptoUtils;

public class RC4Utils {
    public static String encrypt(String data) {
        return CryptoUtils.RC4Encrypt(data);
    }
}
