package com.landaren.astrolabe.crypto

import android.util.Base64

/**
 * RC4 in plain Kotlin for the APM's stored events and monitor uploads: "unsafe" because the key
 * stands in the code (a placeholder here), unlike com.torvinor.support.base.utils.CryptoUtils
 * whose keys are inside its native library. Cipher text is Base64 without line breaks.
 */
object CryptoUtils {

    private val KEY = "YOUR_RC4_KEY".toByteArray()

    private fun rc4(data: ByteArray): ByteArray {
        val s = IntArray(256) { it }
        var j = 0
        for (i in 0 until 256) {
            j = (j + s[i] + (KEY[i % KEY.size].toInt() and 0xff)) and 0xff
            val t = s[i]; s[i] = s[j]; s[j] = t
        }
        val out = ByteArray(data.size)
        var i = 0
        j = 0
        for (k in data.indices) {
            i = (i + 1) and 0xff
            j = (j + s[i]) and 0xff
            val t = s[i]; s[i] = s[j]; s[j] = t
            out[k] = (data[k].toInt() xor s[(s[i] + s[j]) and 0xff]).toByte()
        }
        return out
    }

    @JvmStatic
    fun RC4EncryptUnSafe(content: String): String {
        return Base64.encodeToString(rc4(content.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Null when the input is not Base64.
     */
    @JvmStatic
    fun RC4DecryptUnSafe(content: String): String? {
        return try {
            String(rc4(Base64.decode(content, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}
