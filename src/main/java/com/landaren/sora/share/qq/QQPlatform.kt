/*
 * Routes QQ share requests by shareType. Text is rejected, web pages are packed into a Bundle
 * here, and single images go through QQShareImageTask, which first obtains a local path.
 * Multi-image requests degrade to a single-image share when autoDegrade is set. Each path ends
 * either in a ShareManager dispatch or in QqResultActivity.doShare.
 */
package com.landaren.sora.share.qq

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.UrlImage

/**
 * qq分享
 */
class QQPlatform : Platform {

    override fun init(context: Context) {}

    override fun identity(): String = "2"

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        when (shareType) {

            "1" -> {
                Log.d("QQShare", "qq不支持纯文本分享!")
                ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_QQ_CANNOT_SHARE_TEXT, "qq不支持纯文本分享!")
            }

            "3" -> {
                // Any image other than a UrlImage is reported unsupported, because it is sent as a
                // remote URL. A null image passes, and the imageUrl key is then left out.
                if (data.img != null && data.img !is UrlImage) {
                    ShareManager.dispatchUnSupport(shareType,
                        "qq分享WebPage类型只支持网络图片地址"
                    )
                    return
                }
                // A link is required; a null or empty link fails with ERROR_ARGUMENT before any
                // Bundle is built.
                if (data.link.isNullOrEmpty()) {
                    ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "分享参数异常")
                    return
                }
                val paramExt = Bundle().apply {
                    //分享类型
                    putInt("req_type", 1)
                    //标题
                    putString("title", data.title)
                    //摘要
                    putString("summary", data.content)
                    //点击图文后的跳转链接
                    putString("targetUrl", data.link)
                    //选填字段：分享内容对应图片的链接地址
                    data.img?.getRemoteUrl(activity)?.let {
                        putString("imageUrl", it)
                    }
                    //选填字段：分享内容对应的应用名
                    activity.applicationInfo?.loadLabel(activity.packageManager)?.toString()?.run {
                        putString("appName", this)
                    }
                    //分享标识
                    putInt("cflag", 2)
                }
                // 通过代理Activity分享
                QqResultActivity.doShare(activity, paramExt, QqResultActivity.METHOD_SHARE_TO_QQ)
            }

            "2" -> {
                // The Bundle for this type is built in QQShareImageTask.onObtainFileUrl, once the
                // local path is known.
                QQShareImageTask(activity).execute(data)
            }

            "5" -> {
                // Re-enters share as type "2" with only content and the first of images; title,
                // link and the other fields are dropped. If images is null or empty, img is null
                // and the image task ends in its ERROR_ARGUMENT failure.
                if (data.autoDegrade) {
                    share(
                        activity,
                        "2",
                        ShareData(content = data.content, img = data.images?.firstOrNull())
                    )
                } else {
                    ShareManager.dispatchUnSupport(shareType, "Qq don't support multi-picture.")
                    return
                }
            }
            else -> {
                ShareManager.dispatchUnSupport(shareType, "QQ don't support this shareType!")
                return
            }
        }
    }
}
