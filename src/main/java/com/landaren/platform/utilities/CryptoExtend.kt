/*
 * Extension helpers that turn bytes into single-line Base64 text and back, and hash a string's
 * bytes into lowercase hex MD5.
 */
package com.landaren.platform.utilities

import android.util.Base64
import java.security.MessageDigest

fun ByteArray.toBase64String(): String{
    return Base64.encodeToString(this, Base64.NO_WRAP)
}

fun String.fromBase64(): ByteArray{
    return Base64.decode(this, Base64.NO_WRAP)
}

fun String.md5(): String {
    // Empty input yields an empty string, not a digest.
    if (isEmpty()) return ""

    val md5 = MessageDigest.getInstance("MD5")
    val bytes = md5.digest(toByteArray())
    return bytes.joinToString("") { "%02x".format(it) }
}
