/*
 * Performs the Weibo SDK share call inside a dedicated activity. doShare packs a WeiboMultiMessage
 * into a Bundle extra and starts this activity. onCreate rebuilds the message and sends it through
 * WeiboApiHolder.gWbApi, which WeiboPlatform must have registered first. The SDK result comes back
 * through onActivityResult into doResultIntent, with this activity passed as the callback, and
 * each callback method reports to ShareManager and finishes the activity.
 */
package com.landaren.sora.share.weibo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Bundle
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareManager
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.share.WbShareCallback

class WeiboShareActivity : Activity(), WbShareCallback {

    companion object {

        const val KEY_MESSAGE = "key_message"

        fun doShare(context: Context, message: WeiboMultiMessage) {

            val intent = Intent(context, WeiboShareActivity::class.java)
            intent.putExtra(KEY_MESSAGE, message.writeToBundle(Bundle()))
            context.startActivity(intent)

        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getBundleExtra returns null when the activity is started without the extra that doShare
        // puts under KEY_MESSAGE.
        val bundleExtra = intent.getBundleExtra(KEY_MESSAGE)
        if (bundleExtra == null) {
            // Each failure path here calls finish before returning, so the activity closes.
            ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "分享数据错误")
            finish()
            return
        }
        val msg = WeiboMultiMessage()
        msg.readFromBundle(bundleExtra)

        val gWbApi = WeiboApiHolder.gWbApi
        if (gWbApi == null) {
            ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_CALL_INIT_FIRST, "没有初始化")
            finish()
            return
        }

        // The image path set by WeiboPlatform is decoded here into bitmap data on the main thread,
        // and the path is then set to an empty string. BitmapFactory.decodeFile returns null when
        // the file cannot be decoded.
        if (msg.imageObject != null) {
            msg.imageObject.setImageData(BitmapFactory.decodeFile(msg.imageObject.imagePath))
            msg.imageObject.setImagePath("")
        }

        // 调用 Share API 发送消息给微博
        gWbApi.shareMessage(this, msg, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passing this as the callback routes the SDK result to onComplete, onCancel or onError
        // below.
        WeiboApiHolder.gWbApi?.doResultIntent(data, this)
    }

    override fun onComplete() {
        ShareManager.dispatchShareSuccess()
        finish()
    }

    override fun onCancel() {
        ShareManager.dispatchShareCancel()
        finish()
    }

    /**
     * A null error falls back to ERROR_UNKNOWN with the text "error unknown", and the activity is
     * finished in either case.
     */
    override fun onError(error: UiError?) {
        ShareManager.dispatchShareFailure(
            error?.errorCode ?: ShareConstants.ShareError.ERROR_UNKNOWN,
            error?.errorDetail ?: "error unknown"
        )
        finish()
    }

}
