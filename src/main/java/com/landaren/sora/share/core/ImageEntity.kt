package com.landaren.sora.share.core

import android.content.Context
import android.graphics.Bitmap

/**
 * 分享的图片: a network image (UrlImage) or a local file (FileImage), fetched as the platform
 * needs it.
 */
interface ImageEntity {

    fun getBitmap(context: Context): Bitmap?

    /**
     * The image as a local file, compressed under fileLimit; with useFileProvider, as a content
     * uri that the apps of pkgList may read.
     */
    fun getFileUrl(
        context: Context,
        useFileProvider: Boolean = false,
        pkgList: MutableList<String> = mutableListOf(),
        fileLimit: Long = Long.MAX_VALUE,
        jpegOnly: Boolean = false
    ): String?

    fun getRemoteUrl(context: Context?): String?

    /**
     * 缩略图, at most 32000 bytes.
     */
    fun buildThumbData(context: Context): ByteArray?

    companion object {
        @JvmStatic
        fun ofUrl(url: String): ImageEntity = UrlImage(url)

        @JvmStatic
        fun ofFile(path: String): ImageEntity = FileImage(path)
    }
}
