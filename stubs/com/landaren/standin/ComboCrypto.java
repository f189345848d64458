// Stands in for the native library MHYComboCrypto (libMHYComboCrypto.so), which is not here: the
// four functions CryptoUtils declares native, done in Java. Each takes and returns Base64 (no
// wrap) text, as the library does: AES (AES/CBC/PKCS5Padding) and RC4 under this stand-in's own
// keys, so that what it encrypts it decrypts. Under Robolectric, ShadowCryptoUtils (src/test/java)
// links CryptoUtils' native methods to these.
package com.landaren.standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ComboCrypto {
    private static final byte[] AES_KEY = "stand-in-aes-key".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] AES_IV = "stand-in-aes-iv.".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] RC4_KEY = "stand-in-rc4-key".getBytes(StandardCharsets.US_ASCII);

    private ComboCrypto() {
    }

    public static String AESEncryptNative(String base64) {
        return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, Base64.getDecoder().decode(base64)));
    }

    public static String AESDecryptNative(String base64) {
        return Base64.getEncoder().encodeToString(aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(base64)));
    }

    public static String RC4EncryptNative(String base64) {
        return Base64.getEncoder().encodeToString(rc4(Base64.getDecoder().decode(base64)));
    }

    public static String RC4DecryptNative(String base64) {
        return Base64.getEncoder().encodeToString(rc4(Base64.getMimeDecoder().decode(base64)));
    }

    private static byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] rc4(byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (RC4_KEY[i % RC4_KEY.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
