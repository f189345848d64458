/*
 * Serves a local image as a bitmap, a shareable file string or thumbnail bytes; each of these
 * first checks that mPath exists and gives null when it does not.
 */
package com.landaren.sora.share.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.landaren.myssdk.share.utils.Utils
import java.io.File

/**
 * 本地图片
 */
class FileImage(private val mPath: String) : ImageEntity {
    override fun getBitmap(context: Context): Bitmap? {
        return if (File(mPath).exists()) BitmapFactory.decodeFile(mPath) else null
    }

    override fun getFileUrl(
        context: Context,
        useFileProvider: Boolean,
        pkgList: MutableList<String>,
        fileLimit: Long,
        jpegOnly: Boolean
    ): String? {
        if (!File(mPath).exists()) {
            return null
        }
        // A null from Utils.compress also ends in null; the path it gives, under fileLimit, is
        // what the rest returns or wraps.
        val result = Utils.compress(mPath, fileLimit) ?: return null
        return if (!useFileProvider) {
            result
        } else {
            Utils.getFileUrl(context, File(result), pkgList)
        }
    }

    /**
     * A local image has no network address.
     */
    override fun getRemoteUrl(context: Context?): String? = null

    override fun buildThumbData(context: Context): ByteArray? {
        val file = File(mPath)
        if (!file.exists()) {
            return null
        }
        // Files over MAX_SIZE_OF_THUMB are decoded and recompressed by quality toward that size;
        // smaller ones go out as their raw bytes.
        return if (file.length() > ShareConstants.MAX_SIZE_OF_THUMB) {
            Utils.compressByQuality(BitmapFactory.decodeFile(mPath), ShareConstants.MAX_SIZE_OF_THUMB, true)
        } else {
            Utils.file2byte(file)
        }
    }
}
