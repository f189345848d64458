/*
 * Wraps a network image address as an ImageEntity and turns it into a bitmap, a shareable file URL
 * or thumbnail bytes. Every method except getRemoteUrl first passes the stored URL to
 * Utils.saveNetImgToFile and then works from the local file path it returns. The URL is the only
 * state kept, so each call downloads through that helper again.
 */
package com.landaren.sora.share.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.landaren.myssdk.share.utils.Utils
import java.io.File

class UrlImage(private val mUrl: String) : ImageEntity {
    override fun getBitmap(context: Context): Bitmap? {
        val filePath: String? = Utils.saveNetImgToFile(context, mUrl)
        // A null path or a missing file yields null; BitmapFactory.decodeFile also returns null
        // for data it cannot decode.
        return if (filePath != null && File(filePath).exists()) {
            BitmapFactory.decodeFile(filePath)
        } else {
            null
        }
    }

    override fun getFileUrl(
        context: Context,
        useFileProvider: Boolean,
        pkgList: MutableList<String>,
        fileLimit: Long,
        jpegOnly: Boolean
    ): String? {
        // The image is fetched to a local file on every call; a failed download makes the whole
        // result null.
        val filePath = Utils.saveNetImgToFile(context, mUrl) ?: return null
        // Compression is capped by fileLimit and may itself return null.
        val result = Utils.compress(filePath, fileLimit)
        // Without a file provider the compressed path is returned as is, without checking that the
        // file exists.
        return if (!useFileProvider) {
            result
        } else {
            if (result != null) {
                if (File(result).exists()) {
                    Utils.getFileUrl(context, File(result), pkgList)
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    /**
     * Returns the stored address directly, with no download.
     */
    override fun getRemoteUrl(context: Context?): String {
        return mUrl;
    }

    override fun buildThumbData(context: Context): ByteArray? {
        return Utils.saveNetImgToFile(context, mUrl).let {
            if (it != null && File(it).exists()) {
                File(it).let { file ->
                    if (file.length() > ShareConstants.MAX_SIZE_OF_THUMB) {
                        Utils.compressByQuality(
                            BitmapFactory.decodeFile(file.absolutePath),
                            ShareConstants.MAX_SIZE_OF_THUMB,
                            true
                        )
                    } else {
                        Utils.file2byte(file)
                    }
                }
            } else {
                null
            }
        }
    }
}
