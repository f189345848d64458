/*
 * Prepares images for sharing. It downloads a URL's bytes into a cache file named by the URL's MD5
 * hash, writes bitmaps to that cache, shrinks images toward a byte limit by varying JPEG quality,
 * and turns a file into a FileProvider content URI with read access granted to target packages.
 * saveNetImgToFile and saveBitmapToFile both name files through getTempFileJPG, so a given URL
 * always maps to the same file under cacheDir/shareImage, while all bitmaps share one file that
 * each call overwrites. Manifest meta-data read by getMetaDataString lets the host app choose the
 * FileProvider authority.
 */
package com.landaren.myssdk.share.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest

object Utils {

    /**
     * Manifest meta-data key whose value, when present, replaces the default FileProvider
     * authority in getFileUrl.
     */
    const val META_KEY_FILE_PROVIDER = "ShareFileProvider"

    /**
     * Returns the response body only for HTTP 200; a malformed URL, an IO failure or any other
     * status gives null, and an opened connection is disconnected on each of these paths.
     */
    fun getNetImgByteArray(url: String?): ByteArray? {
        var inputStream: InputStream? = null
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            if (connection.responseCode == 200) {
                inputStream = connection.inputStream
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (inputStream == null) {
            connection?.disconnect()
            return null
        }
        // use closes the stream even if reading fails, and the finally block disconnects after
        // that.
        return try {
            inputStream.use { inputStreamToByte(it) }
        } finally {
            connection?.disconnect()
        }
    }

    private fun getTempImageDir(context: Context): String {
        val dir = File(context.cacheDir, "shareImage")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    private fun getTempFileJPG(context: Context, url: String): File {
        // Hashing the key gives a stable, filesystem-safe name, so one URL always reuses one file
        // and the key "bitmap" always maps to the same fixed file.
        return File(getTempImageDir(context), md5(url) + ".jpg")
    }

    fun saveNetImgToFile(context: Context, url: String?): String? {
        if (url != null) {
            val fileJPG = getTempFileJPG(context, url)
            // A non-empty cached file is returned without downloading; a zero-length one, such as
            // one left by a failed download, is fetched again.
            if (fileJPG.exists() && fileJPG.length() > 0) {
                return fileJPG.absolutePath
            }
            if (!fileJPG.exists()) {
                // The file is created before the download, so a failed download leaves it empty
                // and the length check above retries it next time.
                fileJPG.createNewFile()
            }
            val byteArray = getNetImgByteArray(url)
            byteArray?.let {
                byteArrayToFile(it, fileJPG)
                return fileJPG.absolutePath
            }
        }
        return null
    }

    fun saveBitmapToFile(context: Context, bitmap: Bitmap): String? {
        // Long.MAX_VALUE as the limit makes compressByQuality return the full-quality PNG
        // encoding, and recycle=true recycles the caller's bitmap, so it must not be used after
        // this call.
        val byteArray = compressByQuality(bitmap, Long.MAX_VALUE, true)
        if (byteArray != null) {
            val fileJPG = getTempFileJPG(context, "bitmap")
            byteArrayToFile(byteArray, fileJPG)
            return fileJPG.absolutePath
        }
        return null
    }

    fun getFileUrl(context: Context?, file: File, toPackage: List<String>): String? {
        // Returns null for a missing file; without a context only the absolute path can be
        // returned.
        if (!file.exists()) {
            return null
        }
        if (context == null) {
            return file.absolutePath
        }
        val metaDataFileProvider = getMetaDataString(context, META_KEY_FILE_PROVIDER)
        // The authority is the meta-data value, or else the package name plus ".fileProvider";
        // getUriForFile throws if no matching provider covers this file.
        val fileProviderAuthority =
            metaDataFileProvider ?: (context.packageName + ".fileProvider")
        val uri =
            FileProvider.getUriForFile(context, fileProviderAuthority, file)
        // Each listed package is granted read permission on the URI so that app can open it.
        toPackage.forEach {
            context.grantUriPermission(it, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return uri.toString()
    }

    // region file io and byte
    private fun inputStreamToByte(inputStream: InputStream): ByteArray? {
        // Copies one byte at a time until read returns -1; any read failure yields null rather
        // than partial data, and the stream is left for the caller to close.
        return try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            var b: Int
            while (inputStream.read().also { b = it } != -1) {
                byteArrayOutputStream.write(b)
            }
            val data = byteArrayOutputStream.toByteArray()
            byteArrayOutputStream.close()
            data
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks; returns null when the file is missing or a read
     * fails.
     */
    fun file2byte(file: File): ByteArray? {
        var buffer: ByteArray? = null
        try {
            val fis = FileInputStream(file)
            val bos = ByteArrayOutputStream()
            val b = ByteArray(1024)
            var n: Int
            while (fis.read(b).also { n = it } != -1) {
                bos.write(b, 0, n)
            }
            fis.close()
            bos.close()
            buffer = bos.toByteArray()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return buffer
    }

    /**
     * Returns a full-quality PNG when it fits maxByteSize; otherwise a JPEG at quality 0 if even
     * that reaches the limit, or else at the highest quality the search finds within it.
     */
    fun compressByQuality(src: Bitmap, maxByteSize: Long, recycle: Boolean): ByteArray? {
        val baos = ByteArrayOutputStream()
        src.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val result: ByteArray
        if (baos.toByteArray().size <= maxByteSize) {
            result = baos.toByteArray()
        } else {
            baos.reset()
            src.compress(Bitmap.CompressFormat.JPEG, 0, baos)
            // Even quality 0 is at or above the limit, so those bytes are returned as the smallest
            // available.
            if (baos.toByteArray().size >= maxByteSize) {
                result = baos.toByteArray()
            } else {
                var min = 0
                var max = 100
                var quality: Int
                quality = min

                // binary search for the highest JPEG quality that fits into maxByteSize
                while (min <= max) {
                    // Example with a 50 KB limit: quality 50 gives 60 KB so max becomes 49,
                    // quality 24 gives 40 KB so min becomes 25, and so on until min passes max;
                    // assuming size grows with quality, max then holds the highest quality that
                    // fits.
                    val mid = (min + max) / 2
                    quality = mid
                    baos.reset()
                    src.compress(Bitmap.CompressFormat.JPEG, mid, baos)
                    val size = baos.toByteArray().size.toLong()
                    if (size == maxByteSize) {
                        break
                    } else if (size > maxByteSize) {
                        max = mid - 1
                    } else {
                        min = mid + 1
                    }
                }

                // True when the last quality tried was too big, so the stream is filled again at
                // max.
                if (max == quality - 1) {
                    baos.reset()
                    src.compress(Bitmap.CompressFormat.JPEG, max, baos)
                }

                // The stream now holds the last trial that fit, an exact hit left by the break, or
                // the re-encoding at max.
                result = baos.toByteArray()
            }
        }
        // The bitmap is recycled only after the last encoding, since each compress call reads it.
        if (recycle && !src.isRecycled) {
            src.recycle()
        }
        return result
    }

    private fun byteArrayToFile(data: ByteArray, dest: File) {
        // The output stream replaces any existing content, and use closes it even if write throws.
        dest.outputStream().use {
            it.write(data)
            it.flush()
        }
    }
    // endregion

    // region file name
    /**
     * md5加密
     *
     * @param str String
     * @return String
     */
    fun md5(str: String): String {
        // Produces the 32-character lowercase hex MD5 of the string's UTF-8 bytes; getTempFileJPG
        // uses it as a file name.
        val digest = MessageDigest.getInstance("MD5")
        val result = digest.digest(str.toByteArray())
        return toHex(result)
    }

    /**
     * byte数据转string
     *
     * @param byteArray ByteArray
     * @return String
     */
    fun toHex(byteArray: ByteArray): String {
        val hexValue = StringBuilder()
        for (b in byteArray) {
            // Masking with 0xFF maps signed bytes into 0..255, so -1 prints as ff rather than
            // ffffffff.
            val v = 0xFF and b.toInt()
            val hv = Integer.toHexString(v)
            // Single-digit values get a leading zero, so 10 becomes 0a and every byte takes two
            // characters.
            if (hv.length == 1) {
                hexValue.append("0").append(hv)
            } else {
                hexValue.append(hv)
            }
        }
        return hexValue.toString()
    }
    // endregion

    @JvmStatic
    fun getMetaDataString(context: Context, key: String): String? {
        var metaKeyValue: String? = null
        val pm: PackageManager? = context.packageManager
        if (pm != null) {
            val applicationInfo: ApplicationInfo? = pm.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            if (applicationInfo != null) {
                val metaData: Bundle? = applicationInfo.metaData
                if (metaData != null) {
                    // Bundle.get returns any type, so numeric or boolean values come back as their
                    // toString form; a missing key gives null.
                    @Suppress("DEPRECATION")
                    metaKeyValue = metaData[key]?.toString()
                }
            }
        }
        return metaKeyValue
    }

    /**
     * The file itself when it is within limit, else a JPEG copy of lower quality (90 down to 10)
     * beside it that fits; null when the file is missing or nothing fits.
     */
    @JvmStatic
    fun compress(filePath: String, limit: Long): String? {
        val file = File(filePath)
        if (!file.exists()) {
            return null
        }
        if (file.length() <= limit) {
            return filePath
        }
        val bitmap = BitmapFactory.decodeFile(filePath) ?: return null
        // The copy sits beside the original, so photo.png yields compressed_photo.jpg, which is
        // overwritten on each call.
        val target = File(file.parentFile, "compressed_" + file.nameWithoutExtension + ".jpg")
        var quality = 90
        // Qualities tried are 90, 70, 50, 30 and 10, and the first encoding that fits is written.
        while (quality >= 10) {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            if (out.size() <= limit) {
                byteArrayToFile(out.toByteArray(), target)
                return target.absolutePath
            }
            quality -= 20
        }
        return null
    }

    /**
     * 应用图标, drawn into a bitmap; the system's default icon when the manifest names none.
     */
    @JvmStatic
    fun getAppIcon(context: Context): Bitmap? {
        val drawable = context.packageManager.getApplicationIcon(context.applicationInfo)
        // Drawables with no intrinsic size, such as a colour drawable reporting -1, are drawn at
        // 96 by 96 pixels.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 96
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 96
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Bounds must be set before drawing, because a drawable's default bounds are empty and it
        // would paint nothing.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }
}
