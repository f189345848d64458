package com.landaren.platform.account.sdk.utils

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts what Porte keeps on the device (tokens, queued report events) with an AES key of this
 * app: initKeyset makes the key once and keeps it in the app's private preferences. Before
 * initKeyset, or when a value cannot be processed, encrypt and decrypt return null.
 */
internal object CryptoUtils {

    private const val SP_NAME = "porte_sdk_keyset"
    private const val KEY_NAME = "aes_key"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_SIZE = 12
    private const val TAG_BITS = 128

    @Volatile
    private var key: SecretKey? = null

    fun initKeyset(context: Context) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val stored = sp.getString(KEY_NAME, null)
        key = if (stored != null) {
            SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        } else {
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
                sp.edit().putString(KEY_NAME, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).apply()
            }
        }
    }

    /**
     * Base64 of the random IV followed by the cipher text.
     */
    fun encrypt(plain: String?): String? {
        val key = key ?: return null
        plain ?: return null
        return try {
            val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
            Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning("encrypt failed: ${e.message}")
            null
        }
    }

    fun decrypt(encrypted: String?): String? {
        val key = key ?: return null
        encrypted ?: return null
        return try {
            val bytes = Base64.decode(encrypted, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
            String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE), Charsets.UTF_8)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning("decrypt failed: ${e.message}")
            null
        }
    }
}
