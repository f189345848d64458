/*
 * Packs the resolved local image path into a QQ image-share Bundle, with an optional appName and
 * cflag. It then starts the share through QqResultActivity with METHOD_SHARE_TO_QQ.
 */
package com.landaren.sora.share.qq

import android.app.Activity
import android.os.Bundle

internal class QQShareImageTask(private val context: Activity) : BaseShareImageTask(context) {

    override fun onObtainFileUrl(url: String) {
        val bundle = Bundle().apply {
            putInt("req_type", 5)
            putString("imageLocalUrl", url)
            //选填字段：分享内容对应的应用名
            context.applicationInfo?.loadLabel(context.packageManager)?.toString()?.run {
                putString("appName", this)
            }
            //分享标识
            putInt("cflag", 2)
        }
        // 通过代理Activity分享
        QqResultActivity.doShare(context, bundle, QqResultActivity.METHOD_SHARE_TO_QQ)
    }
}
