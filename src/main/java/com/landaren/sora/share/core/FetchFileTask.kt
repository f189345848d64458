package com.landaren.sora.share.core

import android.app.Activity
import android.os.Build

/**
 * 获取分享图片的本地文件: in the background, the image as a file under fileLimit (any size when
 * compress is false); from Android N on as a content uri that the apps of pkgList may read, below
 * N as a file path. The callback runs on the main thread, with null when the image could not be
 * had.
 */
class FetchFileTask(
    private val activity: Activity,
    private val pkgList: ArrayList<String>,
    private val fileLimit: Long = Long.MAX_VALUE,
    private val compress: Boolean = true,
    private val callback: (String?) -> Unit
) : RxTask<ImageEntity, String>() {

    override fun doInBackground(input: ImageEntity): String? {
        return input.getFileUrl(
            activity,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N,
            pkgList,
            if (compress) fileLimit else Long.MAX_VALUE
        )
    }

    override fun doInMainThread(result: String?) {
        callback(result)
    }
}
