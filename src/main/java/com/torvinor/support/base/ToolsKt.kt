/*
 * Computes a file's MD5 digest as a lowercase hex string, first checking its own file-level m__m
 * redirect under index 0 with a null receiver. The file is streamed in 8192-byte chunks. An
 * IOException or a missing MD5 algorithm yields an empty string.
 */
@file:JvmName("ToolsKt")

package com.torvinor.support.base

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@JvmField
var m__m: RuntimeDirector? = null

/**
 * 计算文件 md5
 *
 * @receiver File
 * @return String
 */
fun File.getMd5(): String {
    if (m__m?.isRedirect(0) == true) {
        return m__m?.invocationDispatch(0, null, *arrayOf(this)) as String
    }
    return try {
        FileInputStream(this).use { fis ->
            val md = MessageDigest.getInstance("MD5") // 获得MD5摘要算法的 MessageDigest 对象
            var length = 0
            val buffer = ByteArray(8192) // 使用指定的字节更新摘要
            while (fis.read(buffer).also { length = it } > 0) {
                md.update(buffer, 0, length)
            }
            val raw = md.digest() // 获得密文
            val sb = StringBuilder(raw.size * 2)
            for (aRaw in raw) {
                // High nibble first: byte 0xA7 (-89) sign-extends, shifts right by 4 and masks
                // with 15 to give 10, which is 'A'. The low nibble gives '7'.
                sb.append(hexCode[aRaw.toInt() shr 4 and 15])
                sb.append(hexCode[aRaw.toInt() and 15])
            }
            // hexCode is uppercase, so lowercasing turns "A7" into "a7".
            sb.toString().lowercase()
        }
    } catch (e: IOException) {
        e.printStackTrace()
        ""
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        ""
    }
}

@JvmField
val hexCode = "0123456789ABCDEF".toCharArray()
