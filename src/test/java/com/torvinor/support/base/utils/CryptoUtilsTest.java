/*
 * Encrypts one JSON string with both AES and RC4 through CryptoUtils, checks that each ciphertext
 * differs from the text and from the other, and decrypts each back to the original.
 */
package com.torvinor.support.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.landaren.host.GameHostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** What CryptoUtils encrypts through the MHYComboCrypto library it decrypts again. */
@RunWith(GameHostRunner.class)
public class CryptoUtilsTest {

    @Test
    public void aesAndRc4RoundTrip() {
        // The sample mixes JSON quoting with non-ASCII characters, so a lossy character conversion
        // on either path would break the equality checks below.
        String text = "{\"data\":\"kibana 上报\"}";
        String aes = CryptoUtils.AESEncrypt(text);
        String rc4 = CryptoUtils.RC4Encrypt(text);
        assertFalse(aes.isEmpty());
        assertNotEquals(text, aes);
        assertNotEquals(aes, rc4);
        assertEquals(text, CryptoUtils.AESDecrypt(aes));
        assertEquals(text, CryptoUtils.RC4Decrypt(rc4));
    }
}
