/*
 * Encrypts a string with an embedded RSA public key and returns the ciphertext as Base64. The
 * public method encodes the text, decodes the key from Base64 and passes both to the byte-array
 * overload, which builds the key through a KeyFactory and runs one PKCS#1-padded cipher pass. Any
 * exception is printed and turned into an empty string, so callers see failure only as empty
 * output.
 */
package com.landaren.platform.account.sdk.utils

import android.os.Build

import com.landaren.platform.utilities.fromBase64
import com.landaren.platform.utilities.toBase64String

import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

object RSAUtils {

    /**
     * Base64 of an X.509-encoded public key, decoded on every call and read through
     * X509EncodedKeySpec.
     */
    private const val RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
    private const val TRANSFORMATION = "RSA/None/PKCS1Padding"

    /**
     * 公钥加密
     *
     * @param data 待加密数据
     */
    fun encryptByPublicKey(data: String): String {
        return try {
            // Kotlin's toByteArray encodes the text as UTF-8 by default.
            val bytes = data.toByteArray()
            encryptByPublicKey(
                bytes,
                RSA_PUBLIC_KEY.fromBase64()
            ).toBase64String()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @Throws(Exception::class)
    private fun encryptByPublicKey(data: ByteArray, publicKey: ByteArray): ByteArray {
        // 得到公钥
        val keySpec =
            X509EncodedKeySpec(publicKey)
        // API 28 and above use the default RSA provider; older versions request the "BC" provider
        // by name.
        val kf = if (Build.VERSION.SDK_INT >= 28) {
            KeyFactory.getInstance("RSA")
        } else {
            KeyFactory.getInstance("RSA", "BC")
        }
        val keyPublic = kf.generatePublic(keySpec)
        // 加密数据
        val cp =
            Cipher.getInstance(TRANSFORMATION)
        cp.init(Cipher.ENCRYPT_MODE, keyPublic)
        // doFinal encrypts a single block, so input longer than the key length minus the PKCS#1
        // padding overhead throws and the public overload returns an empty string.
        return cp.doFinal(data)
    }

    @Throws(java.lang.Exception::class)
    private fun decryptByPrivateKey(encrypted: ByteArray, privateKey: ByteArray): ByteArray {
        // 得到私钥
        val keySpec =
            PKCS8EncodedKeySpec(privateKey)
        val kf = KeyFactory.getInstance("RSA")
        val keyPrivate = kf.generatePrivate(keySpec)
        // 解密数据
        val cp =
            Cipher.getInstance(TRANSFORMATION)
        cp.init(Cipher.DECRYPT_MODE, keyPrivate)

        return cp.doFinal(encrypted)
    }
}
