/*
 * Forwards a string to CryptoUtils.RC4Encrypt, which yields wrapped Base64, or an empty string on
 * failure, unless the static RuntimeDirector redirects index 0.
 */
package com.torvinor.support.base.utils;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class RC4Utils {
    public static RuntimeDirector m__m;

    public static String encrypt(String str) {
        RuntimeDirector runtimeDirector = m__m;
        return (runtimeDirector == null || !runtimeDirector.isRedirect(0)) ? CryptoUtils.RC4Encrypt(str) : (String) runtimeDirector.invocationDispatch(0, null, str);
    }
}
