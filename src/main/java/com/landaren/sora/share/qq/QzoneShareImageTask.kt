/*
 * Sends the resolved local image to Qzone as a one-item imageUrl list via METHOD_PUBLISH_TO_QZONE.
 * This is the same method QZonePlatform uses for text.
 */
package com.landaren.sora.share.qq

import android.app.Activity
import android.os.Bundle

internal class QzoneShareImageTask(private val context: Activity) :
    BaseShareImageTask(context) {

    override fun onObtainFileUrl(url: String) {
        val bundle = Bundle().apply {
            putInt("req_type", 3)
            putStringArrayList("imageUrl", arrayListOf(url))
            //选填字段：分享内容对应的应用名
            context.applicationInfo?.loadLabel(context.packageManager)?.toString()?.run {
                putString("appName", this)
            }
        }
        // 通过代理Activity分享
        QqResultActivity.doShare(context, bundle, QqResultActivity.METHOD_PUBLISH_TO_QZONE)
    }
}
