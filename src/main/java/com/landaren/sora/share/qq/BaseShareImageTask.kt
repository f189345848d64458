/*
 * Resolves the ShareData image to a local file path under the QQ file limit, then hands a non-null
 * path to the subclass's onObtainFileUrl. A null path, as when img is null, becomes an
 * ERROR_ARGUMENT failure instead.
 */
package com.landaren.sora.share.qq

import android.app.Activity
import com.landaren.sora.share.core.RxTask
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager

/**
 * qq & qzone 分享本地图片的任务
 */
internal abstract class BaseShareImageTask(private val context: Activity) :
    RxTask<ShareData, String>() {

    /**
     * 获取图片的本地路径
     */
    override fun doInBackground(input: ShareData): String? {
        if (input == null) {
            return null
        }
        return input.img?.getFileUrl(context, false, mutableListOf(), ShareConstants.FileLimit.QQ)
    }

    override fun doInMainThread(result: String?) {
        if (result == null) {
            ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "获取图片本地路径失败")
            return
        }
        onObtainFileUrl(result)
    }

    abstract fun onObtainFileUrl(url: String)

}
