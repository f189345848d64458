package com.landaren.host;

import com.landaren.standin.ComboCrypto;
import com.torvinor.support.base.utils.CryptoUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Links CryptoUtils' native methods to the stand-in of the native library MHYComboCrypto
 * (stubs: ComboCrypto), as loading the library would on a device.
 */
@Implements(CryptoUtils.class)
public class ShadowCryptoUtils {
    @Implementation
    protected static String AESEncryptNative(String str) {
        return ComboCrypto.AESEncryptNative(str);
    }

    @Implementation
    protected static String AESDecryptNative(String str) {
        return ComboCrypto.AESDecryptNative(str);
    }

    @Implementation
    protected static String RC4EncryptNative(String str) {
        return ComboCrypto.RC4EncryptNative(str);
    }

    @Implementation
    protected static String RC4DecryptNative(String str) {
        return ComboCrypto.RC4DecryptNative(str);
    }
}
