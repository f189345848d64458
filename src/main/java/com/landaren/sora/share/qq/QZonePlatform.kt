/*
 * Maps Qzone share requests onto QqResultActivity.doShare calls. Text goes to
 * METHOD_PUBLISH_TO_QZONE, web pages to METHOD_SHARE_TO_QZONE, and single images through
 * QzoneShareImageTask to obtain a local path. Multi-image requests either degrade to one image or
 * are reported unsupported. Argument problems end in a ShareManager failure or unsupported
 * dispatch instead of a share.
 */
package com.landaren.sora.share.qq

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.UrlImage

/**
 * qzone分享
 */
class QZonePlatform : Platform {

    override fun init(context: Context) {}

    override fun identity(): String = "6"

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        when (shareType) {

            "1" -> {
                // A text share needs content; null or empty content fails with ERROR_ARGUMENT.
                if (data.content.isNullOrEmpty()) {
                    ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "分享参数异常")
                    return
                }
                // Text goes as a publish request carrying only the summary and an optional
                // appName, with no title, link or image.
                val paramExt = Bundle().apply {
                    //分享类型
                    putInt("req_type", 3)
                    //摘要
                    putString("summary", data.content)
                    //选填字段：分享内容对应的应用名
                    activity.applicationInfo?.loadLabel(activity.packageManager)?.toString()?.run {
                        putString("appName", this)
                    }
                }
                QqResultActivity.doShare(activity, paramExt, QqResultActivity.METHOD_PUBLISH_TO_QZONE)
            }

            "3" -> {
                // Same image rule as the QQ web page share: only a UrlImage or no image is
                // accepted.
                if (data.img != null && data.img !is UrlImage) {
                    ShareManager.dispatchUnSupport(
                        shareType,
                        "qq分享WebPage类型只支持网络图片地址"
                    )
                    return
                }
                if (data.link.isNullOrEmpty()) {
                    ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "分享参数异常")
                    return
                }
                // Unlike the QQ web page Bundle, imageUrl here is a string list holding the single
                // remote URL, and no cflag is set.
                val paramExt = Bundle().apply {
                    //分享类型
                    putInt(
                        "req_type",
                        1
                    )
                    //标题
                    putString("title", data.title)
                    //摘要
                    putString("summary", data.content)
                    //点击图文后的跳转链接
                    putString("targetUrl", data.link)
                    //选填字段：分享内容图片数组
                    data.img?.getRemoteUrl(activity)?.let {
                        putStringArrayList(
                            "imageUrl",
                            arrayListOf(it)
                        )
                    }
                    //选填字段：分享内容对应的应用名
                    activity.applicationInfo?.loadLabel(activity.packageManager)?.toString()?.run {
                        putString("appName", this)
                    }
                }
                QqResultActivity.doShare(
                    activity,
                    paramExt,
                    QqResultActivity.METHOD_SHARE_TO_QZONE
                )
            }

            "2" -> {
                // The Bundle for this type is built in QzoneShareImageTask, once the local path is
                // known.
                QzoneShareImageTask(activity).execute(data)
            }

            "5" -> {
                // Degrades to type "2" with content and the first of images. With no images, img
                // is null and the image task fails with ERROR_ARGUMENT.
                if (data.autoDegrade) {
                    share(
                        activity,
                        "2",
                        ShareData(content = data.content, img = data.images?.firstOrNull())
                    )
                } else {
                    ShareManager.dispatchUnSupport(
                        shareType,
                        "Qzone don't support multi-picture!"
                    )
                    return
                }
            }
            else -> {
                ShareManager.dispatchUnSupport(
                    shareType,
                    "Qzone don't support this shareType!"
                )
                return
            }
        }
    }
}
